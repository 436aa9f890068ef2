/*
 * Shows one learning resource's detail page with a comment list, and lets the user like, store,
 * share and comment on it. onCreate reads the file id from the intent, builds the views, then
 * sends the detail request and the first comment-page request through VolleyUtil. Each request
 * hands VolleyUtil the shared handler plus a pair of success and failure ids, and the reply comes
 * back as a message carrying one of those ids. resourceDetail stays null until the detail reply
 * arrives, and the like, store and share actions wait for it. Comments load five per page, with
 * pageNum and flag_query_comments tracking the current load.
 */
package com.altetro.rebirth.activity.resource;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.resource.adapter.CommentAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.CommentInfo;
import com.altetro.rebirth.bean.ResourceDetail;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.UmengShareUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.XListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: RRT-Android
 * @Package com.altetro.rebirth.activity.resource
 */
public class ResourceOtherActivity extends BaseActivity implements View.OnClickListener,
        UmengShareUtil.CompleteListener {

    /**
     * fileId is sent with every request, and fileFlag only decides whether the tip view shows.
     */
    private int fileId, fileFlag;
    private String videoUrl, previewUrl;

    private ImageView iv_back, iv_praise, iv_share, iv_store;
    private TextView tv_title, tv_owner_name, tv_create_time, tv_content, tv_tip;
    private TextView tv_brows_num, tv_comment;
    private EditText et_comment;

    private XListView lv_comment;
    private CommentAdapter commentAdapter;
    /**
     * Holds every page loaded so far; after each page the adapter gets this whole list.
     */
    private List<CommentInfo> commentList = new ArrayList<>();
    /**
     * One-based page to request next; it is reset to 1 after a comment is posted so the reply
     * replaces the list instead of appending to it.
     */
    private int pageNum = 1;
    private int pageSize = 5;
    /**
     * True while a comment-list request is outstanding; queryCommentList sets it, and the list
     * success, list failure and network-failure branches clear it.
     */
    private boolean flag_query_comments = false;

    private LinearLayout ll_share, ll_praise, ll_store;

    private UmengShareUtil umengShareUtil;

    /**
     * Null until the detail query succeeds; after that, its donePraised and doneStored flags are
     * toggled locally after each successful like or store request.
     */
    private ResourceDetail resourceDetail;
    /**
     * Replies arrive here with what set to the id the request was given; failure branches cast obj
     * to String and show it as a toast.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case R.id.success_resource_detail:
                    // 资源详情查询成功
                    resourceDetail = GsonUtil.fromJson(
                            VolleyUtil.getData(msg.obj), ResourceDetail.class);
                    // If parsing gives null, nothing on screen changes and resourceDetail remains
                    // null, so like, store and share stay inert.
                    if (resourceDetail != null) {
                        // A flag of 1 picks the selected icon; any other value shows the normal
                        // one.
                        if (resourceDetail.donePraised == 1) { // 已点赞
                            iv_praise.setImageResource(R.drawable.icon_resource_fav_seleted);
                        } else {
                            iv_praise.setImageResource(R.drawable.icon_resource_fav_normal);
                        }
                        if (resourceDetail.doneStored == 1) { // 已收藏
                            iv_store.setImageResource(R.drawable.icon_resource_store_selected);
                        } else {
                            iv_store.setImageResource(R.drawable.icon_resource_store_normal);
                        }
                        tv_brows_num.setText("浏览次数" + resourceDetail.browseNum + "次");
                        tv_title.setText(resourceDetail.title);
                        tv_owner_name.setText("资源来源："
                                + (Utils.isEmpty(resourceDetail.provider) ? "" : resourceDetail.provider));
                        tv_create_time.setText("上传时间："
                                + DateUtils.timestamp2String(resourceDetail.createTime, "yyyy-MM-dd"));
                        tv_content.setText("简介："
                                + (Utils.isEmpty(resourceDetail.content) ? "" : resourceDetail.content));
                    }
                    break;
                case R.id.fail_resource_detail:
                    // 资源详情查询失败

                    ToastUtil.showToast(ResourceOtherActivity.this, (String) msg.obj);
                    break;

                // The new state is the inverse of the local flag rather than a value read from the
                // server, so the flag must match the server before the tap. It is null until the
                // detail query succeeds, and a tap before then is ignored.
                case R.id.success_resource_praise:
                    // 点赞，取消点赞成功
                    if (resourceDetail.donePraised == 1) {
                        resourceDetail.donePraised = 0;
                        iv_praise.setImageResource(R.drawable.icon_resource_fav_normal);
                        ToastUtil.showToast(ResourceOtherActivity.this, "取消点赞成功");
                    } else {
                        resourceDetail.donePraised = 1;
                        iv_praise.setImageResource(R.drawable.icon_resource_fav_seleted);
                        ToastUtil.showToast(ResourceOtherActivity.this, "点赞成功");
                    }
                    break;
                case R.id.fail_resource_praise:
                    // 点赞，取消点赞失败

                    ToastUtil.showToast(ResourceOtherActivity.this, (String) msg.obj);
                    break;

                // Applies the same inverse-flag update as the like branch, this time to doneStored
                // and the store icon.
                case R.id.success_resource_store:
                    // 收藏，取消收藏成功
                    if (resourceDetail.doneStored == 1) {
                        resourceDetail.doneStored = 0;
                        iv_store.setImageResource(R.drawable.icon_resource_store_normal);
                        ToastUtil.showToast(ResourceOtherActivity.this, "取消收藏成功");
                    } else {
                        resourceDetail.doneStored = 1;
                        iv_store.setImageResource(R.drawable.icon_resource_store_selected);
                        ToastUtil.showToast(ResourceOtherActivity.this, "收藏成功");
                    }
                    break;
                case R.id.fail_resource_store:
                    // 收藏，取消收藏失败

                    ToastUtil.showToast(ResourceOtherActivity.this, (String) msg.obj);
                    break;

                case R.id.fail_resource_share:
                    // 分享失败

                    ToastUtil.showToast(ResourceOtherActivity.this, (String) msg.obj);
                    break;

                case R.id.success_resource_comment_add:
                    // 评论成功
                    ToastUtil.showToast(ResourceOtherActivity.this, "评论成功");
                    // Starting again at page 1 makes the list branch clear old comments before
                    // adding the fresh first page.
                    pageNum = 1;
                    queryCommentList();
                    break;
                case R.id.fail_resource_comment_add:
                    // 评论失败

                    ToastUtil.showToast(ResourceOtherActivity.this, (String) msg.obj);
                    break;

                case R.id.success_resource_comment_list:
                    // 资源详情评论列表查询成功
                    List<CommentInfo> tempList = GsonUtil.toArrayListfromJson(
                            VolleyUtil.getList(msg.obj), new TypeToken<ArrayList<CommentInfo>>() {
                            }.getType());
                    // Page 1 replaces the list; every later page appends to it.
                    if (pageNum == 1) {
                        commentList.clear();
                    }
                    if (!Utils.listIsNullOrEmpty(tempList)) {
                        commentList.addAll(tempList);
                    }
                    // Only a page holding exactly pageSize items keeps pull-to-load on, since more
                    // may follow; for example 5 items keeps it on, while 3 items, none, or a null
                    // list turns it off.
                    if (tempList != null && tempList.size() == pageSize) { // 数据满一页，可能还有更多
                        lv_comment.setPullLoadEnable(true);
                    } else { // 数据返回完毕
                        lv_comment.setPullLoadEnable(false);
                    }
                    // onLoad then stops the list's loading indicator now that the page has
                    // arrived.
                    commentAdapter.setList(commentList);
                    onLoad();
                    flag_query_comments = false;
                    break;
                case R.id.fail_resource_comment_list:
                    // 资源详情评论列表查询失败

                    ToastUtil.showToast(ResourceOtherActivity.this, (String) msg.obj);
                    lv_comment.setPullLoadEnable(false);
                    flag_query_comments = false;
                    break;


                // This code carries no request-specific id, so it only touches the list state when
                // a comment query is outstanding, turning off paging and clearing the flag before
                // the toast.
                case 1003:
                    // 获取网络失败
                    if (flag_query_comments) {
                        lv_comment.setPullLoadEnable(false);
                        flag_query_comments = false;
                    }

                    ToastUtil.showToast(ResourceOtherActivity.this,
                            Integer.valueOf(R.string.request_no_net));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_video);

        // Missing extras give fileId 0 and fileFlag -1. fileFlag must be read before initUI, which
        // uses it to show or hide the tip.
        fileId = getIntent().getIntExtra("fileId", 0);
        previewUrl = getIntent().getStringExtra("previewUrl");
        fileFlag = getIntent().getIntExtra("fileFlag", -1);

        // The views must exist before either query is sent, because the handler writes into them
        // when the replies arrive.
        initUI();

        queryResourceDetail();

        queryCommentList();

        // Registering this activity as the complete listener means a finished share calls
        // complete(), which reports the share through toShare.
        umengShareUtil = new UmengShareUtil(this);
        umengShareUtil.initSocialSSO();
        umengShareUtil.setCompleteListener(this);
    }

    private void initUI() {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        // Only fileFlag 0 hides the tip; any other value, including the missing-extra default of
        // -1, shows it.
        if (fileFlag == 0) {
            tv_tip.setVisibility(View.GONE);
        } else {
            tv_tip.setVisibility(View.VISIBLE);
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
        ll_praise.setOnClickListener(this);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        ll_store = (LinearLayout) findViewById(R.id.ll_store);
        ll_store.setOnClickListener(this);
        iv_store = (ImageView) findViewById(R.id.iv_store);
        tv_brows_num = (TextView) findViewById(R.id.tv_brows_num);
        // 评论列表初始化
        lv_comment = (XListView) findViewById(R.id.lv_comment);
        commentAdapter = new CommentAdapter(this);
        lv_comment.setAdapter(commentAdapter);
        // 设置上拉加载，不设置下拉刷新
        lv_comment.setPullLoadEnable(true);
        lv_comment.setPullRefreshEnable(false);
        // Only load-more is wired: each pull advances pageNum and fetches that page. onRefresh
        // stays empty because pull-refresh is disabled just above.
        lv_comment.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // 上拉加载更多
                pageNum++;
                queryCommentList();
            }
        });
        // The resource's title, source, date and description live in a header row of the comment
        // list, so they scroll with the comments; this class's tv_title points into that header.
        View header = LayoutInflater.from(this)
                .inflate(R.layout.layout_resource_comment_header, null);
        tv_title = (TextView) header.findViewById(R.id.tv_title);
        tv_owner_name = (TextView) header.findViewById(R.id.tv_owner_name);
        tv_create_time = (TextView) header.findViewById(R.id.tv_create_time);
        tv_content = (TextView) header.findViewById(R.id.tv_content);
        lv_comment.addHeaderView(header);

        et_comment = (EditText) findViewById(R.id.et_comment);
        // tv_comment is looked up below this registration; the watcher reads it only on later
        // edits, and by then it has been set.
        et_comment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The send button is enabled and turned blue only while the box has text;
                // Utils.isEmpty decides what counts as empty.
                if (Utils.isEmpty(content)) {
                    tv_comment.setEnabled(false);
                    tv_comment.setBackgroundResource(R.drawable.shape_rectangle_radius_solid_grayefefef);
                } else {
                    tv_comment.setEnabled(true);
                    tv_comment.setBackgroundResource(R.drawable.shape_rectangle_radius_solid_blue);
                }
            }
        });
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_comment.setOnClickListener(this);
        // Starts disabled because the comment box is empty when the screen opens.
        tv_comment.setEnabled(false);
        tv_comment.setBackgroundResource(R.drawable.shape_rectangle_radius_solid_grayefefef);
    }

    /**
     * 分享完成回调
     */
    @Override
    public void complete() {
        // Runs after Umeng reports a finished share and records that share with the server.
        toShare();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_share:
                // 分享
                showShare();
                break;
            // Like and store both need the detail loaded first; a tap before then does nothing.
            case R.id.ll_praise:
                // 点赞，取消点赞
                if (resourceDetail != null) {
                    toPraise();
                }
                break;
            case R.id.ll_store:
                // 收藏，取消收藏
                if (resourceDetail == null) {
                    break;
                }
                // Storing goes ahead only when isShare is 1; any other value shows a refusal
                // toast.
                if (resourceDetail.isShare == 1) {
                    toStore();
                } else {
                    ToastUtil.showToast(this, "不允许收藏");
                }
                break;
            case R.id.tv_comment:
                addComment();
                break;
        }
    }

    /**
     * Umeng分享
     */
    private void showShare() {
        if (resourceDetail == null) {
            return;
        }
        // The shared link is built from the configured domain and the fileId in the loaded detail,
        // not the intent extra.
        String url = BaseApplication.domain + "/ecloud/Home/Resource/getResource?rid="
                + resourceDetail.fileId;
        umengShareUtil.setShareContent("宜教通-学习资源", "海量学习资源，随时随地学习", url, null);
        umengShareUtil.openShare();
    }

    /**
     * 资源详情查询
     */
    private void queryResourceDetail() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileId", fileId);
        params.put("schoolId", spu.getString("school_id"));
        // The role sent to the server is the stored userType, which defaults to "-1" and is sent
        // as "4" when it is "3"; toPraise, toShare and toStore repeat this mapping.
        String userType = spu.getString("userType", "-1");
        if ("3".equals(userType)) {
            userType = "4";
        }
        params.put("roleType", userType);
        params.put("ownerId", spu.getString("userId"));
        params.put("device", 1);
        // The reply goes to the handler's detail branch, which fills the header and sets the like
        // and store icons.
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_RESOURCE_DETAIL,
                params, handler, R.id.success_resource_detail, R.id.fail_resource_detail);
    }

    /**
     * 点赞操作
     */
    private void toPraise() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileId", fileId);
        params.put("schoolId", spu.getString("school_id"));
        String userType = spu.getString("userType", "-1");
        if ("3".equals(userType)) {
            userType = "4";
        }
        params.put("roleType", userType);
        params.put("ownerId", spu.getString("userId"));
        // One endpoint serves both like and unlike; on success the handler flips donePraised.
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_RESOURCE_PRAISE,
                params, handler, R.id.success_resource_praise, R.id.fail_resource_praise);
    }

    /**
     * 分享操作
     */
    private void toShare() {
        // Reached only through the share-complete callback, so it tells the server about shares
        // that Umeng reported as finished.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileId", fileId);
        params.put("schoolId", spu.getString("school_id"));
        String userType = spu.getString("userType", "-1");
        if ("3".equals(userType)) {
            userType = "4";
        }
        params.put("roleType", userType);
        params.put("ownerId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_RESOURCE_SHARE,
                params, handler, R.id.success_resource_share, R.id.fail_resource_share);
    }

    /**
     * 收藏/取消收藏操作
     */
    private void toStore() {
        Map<String, Object> params = new HashMap<String, Object>();
        String url;
        // The current doneStored picks the endpoint: 1 calls the cancel URL and any other value
        // the store URL. The handler then flips the flag on success.
        if (resourceDetail.doneStored == 1) { // 已收藏，取消收藏
            url = HttpUrl.URL_RESOURCE_STORE_CANCEL;
        } else { // 未收藏,收藏
            url = HttpUrl.URL_RESOURCE_STORE;
        }
        params.put("schoolId", spu.getString("school_id"));
        params.put("fileId", fileId);
        String userType = spu.getString("userType", "-1");
        if ("3".equals(userType)) {
            userType = "4";
        }
        params.put("roleType", userType);
        params.put("ownerId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 1, url, params, handler,
                R.id.success_resource_store, R.id.fail_resource_share);
    }

    /**
     * 评论操作
     */
    private void addComment() {
        String comment = et_comment.getText().toString();
        if (Utils.isEmpty(comment)) {
            ToastUtil.showToast(this, "评论内容不能为空");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fileId", fileId);
            params.put("content", comment);
            params.put("fromOwnerId", spu.getString("userId"));
            // Clearing the box before the request returns also disables the send button through
            // the text watcher, so the same text cannot be sent twice while waiting.
            et_comment.setText("");
            VolleyUtil.requestJSONObject(this, 1,
                    HttpUrl.URL_RESOURCE_COMMENT_ADD, params, handler,
                    R.id.success_resource_comment_add, R.id.fail_resource_comment_add);
        }
    }

    /**
     * 评论列表
     */
    private void queryCommentList() {
        // Set before sending so the network-failure branch can tell that a list load is in flight.
        flag_query_comments = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileId", fileId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        VolleyUtil.requestJSONObject(this, 1,
                HttpUrl.URL_RESOURCE_COMMENT_LIST, params, handler,
                R.id.success_resource_comment_list, R.id.fail_resource_comment_list);
    }

    // 下拉加载停止
    private void onLoad() {
        // Stops both the refresh and the load-more indicators, so this works whichever one was
        // active.
        lv_comment.stopRefresh();
        lv_comment.stopLoadMore();
        lv_comment.setRefreshTime("刚刚");
    }

    /**
     * Umeng分享回调函数
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result to the SSO handler registered for this request code so sign-in started
        // during sharing can finish; when no handler matches the code, the result is ignored.
        UMSsoHandler ssoHandler = umengShareUtil.getmController().getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
