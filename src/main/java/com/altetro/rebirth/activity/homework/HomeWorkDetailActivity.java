/*
 * Shows one homework's detail, lets permitted users edit or delete it, and shows how many users
 * have read it. onCreate reads either a HomeWork object or a bare id from the intent, along with a
 * list position. It also loads the user, class and role from spu and this teacher's subjects for
 * the class. initView sets up the views and always re-fetches the detail by id: getHomeworkDetial
 * stores the reply and refreshData fills the views. readHomework separately loads the read and
 * unread statistics. Editing goes through RichTextActivity, then onActivityResult, then
 * homeworkEdit, then a fresh detail fetch. Every request uses the shared id field, so id must be
 * set before they are sent.
 */
package com.altetro.rebirth.activity.homework;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.homework.bean.HomeWork;
import com.altetro.rebirth.activity.notice.ReadSumActivity;
import com.altetro.rebirth.activity.txtinfo.RichTextActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.bean.User;
import com.altetro.rebirth.dao.TeachSubjectDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeWorkDetailActivity extends BaseActivity{

    /**
     * Compared in onActivityResult; it equals the literal 1 that the edit click handler passes to
     * startActivityForResult.
     */
    private static final int REQUEST_CODE_EDIT_CONTENT = 1;
    private static final String TAG = "HomeWorkDetailActivity";
    private TextView tv_homework_icon;
    private TextView tv_subject;
    private TextView tv_finish_time;
    private TextView tv_info;
    private WebView wv_content;
    private String id;
    private TextView tv_read_statistic;
    /**
     * Counts and user lists are filled by readHomework and handed to ReadSumActivity; until a
     * reply arrives they stay at zero and empty.
     */
    private int readNum;
    private int unreadNum;
    private List<User> readUserList = new ArrayList<>();
    private List<User> unreadUserList = new ArrayList<>();

    /**
     * Four icon backgrounds picked by the list position, so an index of 2 selects the green shape.
     */
    private int[] resIds = new int[]{R.drawable.shape_rectangle_yellowfcbd25, R.drawable.shape_rectangle_pinkff806f, R.drawable.shape_rectangle_green70db57, R.drawable.shape_rectangle_blue4a9fff};
    private PopupWindow popupWindow_more;
    private ImageView iv_right;
    private String userId;
    private String roleId;
    private TeachSubjectDao teachSubjectDao;
    private List<TeachSubject> teachSubjectList = new ArrayList<>();
    private String classId;
    //首页作业传过来的位置，用于选择图标背景
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);
        //传入的可能是homework对象，也可能只有id
        homework = (HomeWork) getIntent().getSerializableExtra("homework");
        id = getIntent().getStringExtra("id");
        // Defaults to 0 when no position is passed, which selects the first (yellow) background.
        index = getIntent().getIntExtra("index",0);
        classId = spu.getString("class_id");
        userId = spu.getString("userId");
        roleId = spu.getString("role_id");
        teachSubjectDao = new TeachSubjectDao(this);
        // These subjects feed Utils.isTeaching in refreshData, which decides whether the more
        // button appears.
        teachSubjectList = teachSubjectDao.queryListByUserIdAndClassId(userId,classId);
        initView();
    }

    private void initView() {
        tv_title.setText("作业详情");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.btn_more);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopupWindow(v);
            }
        });
        tv_homework_icon = (TextView) findViewById(R.id.tv_homework_icon);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
        tv_read_statistic = (TextView) findViewById(R.id.tv_read_statistic);
        // Shown straight away; its text is set only after the read-statistics request succeeds.
        tv_read_statistic.setVisibility(View.VISIBLE);
        tv_read_statistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeWorkDetailActivity.this, ReadSumActivity.class);
                intent.putExtra("readNum", readNum);
                intent.putExtra("unreadNum", unreadNum);
                // The casts select the Serializable overload of putExtra so the lists can travel
                // in the intent.
                intent.putExtra("readList", (Serializable) readUserList);
                intent.putExtra("unreadList", (Serializable) unreadUserList);
                startActivity(intent);
            }
        });
        wv_content = (WebView) findViewById(R.id.wv_content);
        // Returning true means the WebView itself never receives touch events, so the content
        // cannot be scrolled, zoomed or tapped inside it.
        wv_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费所有触摸事件
                return true;
            }
        });
        wv_content.getSettings().setDefaultTextEncodingName("utf-8");
        wv_content.getSettings().setUseWideViewPort(true);
        wv_content.getSettings().setJavaScriptEnabled(false);
        // Removes a bridge object that some older platform versions add by themselves, so no
        // interface object is exposed to the page.
        wv_content.removeJavascriptInterface("searchBoxJavaBridge_");
        // The TEXT_AUTOSIZING constant exists only from API level 19; older devices fall back to
        // NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // A plain WebViewClient keeps any navigation inside this WebView instead of passing URLs
        // to another app.
        wv_content.setWebViewClient(new WebViewClient());
        // A passed object is used only for its id; the displayed data always comes from the fresh
        // server reply.
        if (homework != null) {
            id = homework.id;
            getHomeworkDetial();
        } else if(!Utils.isEmpty(id)) {
            getHomeworkDetial();
        }

        // Sent alongside the detail request; the two callbacks update different views, so the
        // order of the replies does not matter.
        readHomework();

    }


    /**
     * 刷新页面数据的函数
     */
    private void refreshData() {
        //角色为32，或角色为3且是作业发布者，或是该科目老师时显示更多按钮
        if("32".equals(roleId) || "3".equals(roleId) && userId.equals(homework.userId) || Utils.isTeaching(teachSubjectList, homework.subjectId)) {
            // && binds tighter than ||, so a role-3 user qualifies only as the poster, while role
            // 32 or a subject teacher always qualifies. This method only ever makes the button
            // visible and never hides it.
            iv_right.setVisibility(View.VISIBLE);
        }

        tv_subject.setText(homework.subjectName + "作业");
        // 限制图片宽度不超过页面
        String imageStyle = "<style>img{max-width:100%;height:auto;}</style>";
        // Null content becomes an empty string, so only the image style rule is loaded.
        String taskContent = homework.taskContent == null ? "" : homework.taskContent;
        // loadDataWithBaseURL takes the HTML as-is, so "%" and "#" in the content need no
        // escaping.
        wv_content.loadDataWithBaseURL(null, imageStyle + taskContent, "text/html", "utf-8", null);

        // The poster name is shortened by Utils.shortText with a limit of 8, then followed by the
        // formatted creation time.
        tv_info.setText(Utils.shortText(homework.userName, 8) + " " + DateUtils.getTimestampString(homework.createTime));
        // A value of zero or below means no finish time was given, so the line is hidden.
        if (homework.homeworkTime > 0) {
            tv_finish_time.setVisibility(View.VISIBLE);
            String format_finish_time = getResources().getString(R.string.format_finish_time);
            // The number is turned into a string and substituted into the format_finish_time
            // resource.
            tv_finish_time.setText(String.format(format_finish_time, homework.homeworkTime + ""));
        }else {
            tv_finish_time.setVisibility(View.GONE);
        }
        // The background comes from resIds at the position received from the list.
        tv_homework_icon.setBackgroundResource(resIds[index]);
        // The icon shows the first character of the subject name, or "未" when the name is empty.
        if(Utils.isEmpty(homework.subjectName)) {
            tv_homework_icon.setText("未");
        }else {
            tv_homework_icon.setText(homework.subjectName.substring(0,1));
        }
    }

    /**
     * Holds the intent extra at first and is replaced by each successful detail reply; refreshData
     * and the edit handler read it.
     */
    private HomeWork homework;

    //region 获取数据
    private void getHomeworkDetial() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("isNewVersion",1);
        // The loading dialog is hidden in both the success and failure callbacks.
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(this, 0x00, HttpUrl.URL_GET_JXHD_HOMEWORK, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                loadingDialogUtil.hide();
                String data = VolleyUtil.getData(response);
                // A null parse result from the returned data string leaves the previous object
                // untouched and shows a "加载失败" toast.
                HomeWork home = GsonUtil.fromJson(data, HomeWork.class);
                if (home != null) {
                    homework = home;
                    refreshData();
                } else {
                    ToastUtil.showToast(HomeWorkDetailActivity.this, "加载失败");
                }
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(HomeWorkDetailActivity.this, msg);
            }
        });
    }

    private void readHomework() {
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkId", id);
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 0x01, HttpUrl.URL_NUMBER_READ_APP, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // optInt yields 0 for a missing key and optString yields an empty string, so
                // absent fields become zero counts.
                JSONObject result = response.optJSONObject("data");
                readNum = result.optInt("readNumber");
                unreadNum = result.optInt("notReadNumber");
                String readList = result.optString("readList");
                String unreadList = result.optString("unReadList");
                readUserList = GsonUtil.toArrayListfromJson(readList, new TypeToken<ArrayList<User>>() {
                }.getType());
                unreadUserList = GsonUtil.toArrayListfromJson(unreadList, new TypeToken<ArrayList<User>>() {
                }.getType());
                // For example, readNum 5 and unreadNum 3 produce "5人已读，3人未读>>".
                tv_read_statistic.setText(readNum + "人已读，" + unreadNum + "人未读>>");
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(HomeWorkDetailActivity.this, msg);
            }
        });
    }

    private void showMorePopupWindow(View view) {
        // The popup is built on first use and reused afterwards, so its listeners are attached
        // only once.
        if (popupWindow_more == null) {
            initMorePopupWindow();
        }
        popupWindow_more.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Halves the window alpha; the dismiss listener restores it whichever way the popup
        // closes.
        setBackgroundAlpha(0.5f);
    }

    public void initMorePopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_bottom_select, null);
        // The popup is created focusable, so it takes key focus while shown.
        popupWindow_more = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView tv_1 = (TextView) contentView.findViewById(R.id.tv_1);
        tv_1.setText("编辑");
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_more.dismiss();
                //跳转到编辑页面
                Intent intent = new Intent(HomeWorkDetailActivity.this, RichTextActivity.class);
                //传递原数据
                intent.putExtra("content", homework.taskContent);
                // Sends the current content with index 0; the edited text returns through
                // onActivityResult.
                intent.putExtra("index", 0);
                startActivityForResult(intent, 1);
            }
        });
        TextView tv_2 = (TextView) contentView.findViewById(R.id.tv_2);
        tv_2.setText("删除");
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open behind the confirmation dialog and is dismissed only when
                // the user confirms.
                DialogUtil dialogUtil = new DialogUtil(HomeWorkDetailActivity.this, false);
                dialogUtil.showDialog("确定删除吗？", "", new DialogUtil.OnDialogSureClickListener() {
                    @Override
                    public void onDialogSureBtnClick() {
                        popupWindow_more.dismiss();
                        homeworkDelete();
                    }
                });
            }
        });
        LinearLayout ll_3 = (LinearLayout) contentView.findViewById(R.id.ll_3);
        // The third option row is hidden, leaving only edit, delete and cancel.
        ll_3.setVisibility(View.GONE);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setText("取消");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_more.dismiss();
            }
        });

        popupWindow_more.setFocusable(true);
        popupWindow_more.setOutsideTouchable(true);
        popupWindow_more.setTouchable(true);
        // A non-null background lets touches outside the popup dismiss it on older platform
        // versions.
        popupWindow_more.setBackgroundDrawable(new BitmapDrawable());

        popupWindow_more.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
    }

    public void setBackgroundAlpha(float bgAlpha) {
        // Changing the window's alpha attribute dims the whole activity window while the popup is
        // open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 删除作业接口
     */
    private void homeworkDelete() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", spu.getString("userId"));
        // The role is sent as userType together with the user and homework ids.
        params.put("homeworkId", id);
        params.put("userType", roleId);
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(this, 0x00, HttpUrl.URL_HOMEWORK_DELETE, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                loadingDialogUtil.hide();
                // RESULT_OK tells the caller the homework was deleted before this screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(HomeWorkDetailActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or missing data is ignored, and no request is sent.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_CONTENT) {
                String content = data.getStringExtra("content");
                homeworkEdit(content);
            }
        }
    }

    /**
     * 编辑作业接口
     */
    private void homeworkEdit(String content) {
        Map<String, Object> params = new HashMap<>();
        // Unlike the other requests, the edit shows no loading dialog.
        params.put("id", id);
        params.put("userId", spu.getString("userId"));
        params.put("taskContent", content);
        VolleyUtil.requestJSONObject(this, 0x01, HttpUrl.URL_HOMEWORK_EDIT, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // After a successful save the detail is fetched again, so refreshData reloads the
                // WebView with the saved content.
                getHomeworkDetial();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(HomeWorkDetailActivity.this, msg);
            }
        });
    }
    //endregion
}
