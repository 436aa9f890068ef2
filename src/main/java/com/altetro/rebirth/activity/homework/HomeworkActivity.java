/*
 * Shows the user's homework as a paged, pull-to-refresh list with swipe-to-delete, batch delete
 * and a search popup. onCreate reads the role, then initView wires the views and starts the first
 * load: teachers go through the school/class tabs, and parents and students load directly.
 * loadData posts the page number, role and class to the server, and success handlers rebuild
 * homeWorkList through buildList. homeWorkList and searchList are held by reference by the two
 * adapters, so each change is pushed with setList. Add, detail and delete flows end by resetting
 * to page 1 and loading again.
 */
package com.altetro.rebirth.activity.homework;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.homework.bean.HomeWork;
import com.altetro.rebirth.adapter.HomeworkAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.DialogUtil;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshSwipeListView;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenu;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuCreator;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuItem;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类名称：HomeworkActivity
 * 类描述：教学互动-- 作业
 */
public class HomeworkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HomeworkAdapter.OnBatchDeleteListener {
    /**
     * Tab for the whole-school view. Clicking it sets type 1.
     */
    private TextView tv_teach;
    /**
     * Tab for the class view. Clicking it sets type 2.
     */
    private TextView tv_class;
    private PullToRefreshSwipeListView list_homework;
    private HomeworkAdapter adapter;
    /**
     * Loaded rows, including the header copies made by buildList. Page 1 clears it and later pages
     * append to it.
     */
    private List<HomeWork> homeWorkList = new ArrayList<HomeWork>();
    /**
     * Filtered rows for the search popup. It is refilled in place and handed to searchAdapter.
     */
    private List<HomeWork> searchList = new ArrayList<HomeWork>();
    private ImageView iv_right;
    private LinearLayout ll_title;
    /**
     * 1 = whole school, 2 = own class. Stays 0 for parents and students, and only teachers send it
     * to the server.
     */
    private int type;
    private String roleId;
    /**
     * Also the threshold for paging: a reply with fewer rows than this turns pull-up loading off.
     */
    private int pageSize = 10;//每页的行数
    private int pageNum = 1;// 从1开始
    private static final int REQUEST_HOMEWORK_ADD = 0;//添加作业
    private static final int REQUESTCODE_HOMEWORK_DETAIL = 1;// 查看详情
    private PopupWindow popupWindow;
    private EditText et_search;
    private TextView tv_cancel;
    private RelativeLayout rl_search;
    private HomeworkAdapter searchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        // Must be read before initView, which chooses the teacher or parent/student layout from
        // it.
        roleId = spu.getString("role_id");
        initView();
    }

    private void initView() {
        tv_title.setText("家庭作业");
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_teach = (TextView) findViewById(R.id.tv_teach);
        tv_teach.setOnClickListener(this);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_class.setOnClickListener(this);
        list_homework = (PullToRefreshSwipeListView) findViewById(R.id.list_homework);
        ((ViewGroup) list_homework.getParent()).addView(noDataView);
        ((ViewGroup) list_homework.getParent()).addView(noNetView);
        adapter = new HomeworkAdapter(this, homeWorkList);
        adapter.setOnBatchDeleteListener(this);//设置批量删除回调
        // Starts with pull-down only, and loadData enables pull-up once a full page arrives.
        list_homework.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_homework.setAdapter(adapter);
        list_homework.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Incremented before the request. If the request fails, pageNum is stepped back
                // so the same page is requested again.
                pageNum++;
                loadData();
            }
        });
        list_homework.setOnItemClickListener(this);

        SwipeMenuListView actualListView = list_homework.getRefreshableView();
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows whose view type is 1 get a delete menu. Other types get an empty menu.
                switch (menu.getViewType()) {
                    case 1:
                        createMenu(menu);
                        break;
                    default:
                        break;
                }
            }
        };
        // set creator
        actualListView.setMenuCreator(creator);

        // step 2. listener item click event
        actualListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (menu.getViewType()) {
                    case 1:
                        int mPos = position;
                        // Captured as final so the dialog callback deletes the row that was
                        // swiped, even if the list changes before confirmation.
                        final HomeWork item = homeWorkList.get(mPos);
                        DialogUtil dialogUtil = new DialogUtil(HomeworkActivity.this, false);
                        dialogUtil.showDialog("确定删除吗？", "", new DialogUtil.OnDialogSureClickListener() {
                            @Override
                            public void onDialogSureBtnClick() {
                                homeworkDelete(item.id);
                            }
                        });
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against opening the popup twice while it is already showing.
                if (popupWindow == null || (!popupWindow.isShowing())) {
                    showPopupWindow(v);
                }
            }
        });


        // Parents and students see a plain title with no tabs or add button, and load at once with
        // type left at 0.
        if (Utils.isParentOrStudent(roleId)) {// @desp:家长和学生没有右上角添加按钮
            tv_title.setVisibility(View.VISIBLE);
            ll_title.setVisibility(View.GONE);
            loadData();
        } else {// 老师
            iv_right = (ImageView) findViewById(R.id.iv_right);
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setBackgroundResource(R.drawable.nav_add);
            iv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeworkActivity.this, HomeworkAddActivity.class);
                    // The result comes back to onActivityResult under REQUEST_HOMEWORK_ADD, which
                    // triggers a refresh.
                    startActivityForResult(intent, REQUEST_HOMEWORK_ADD);
                }
            });
            tv_title.setVisibility(View.GONE);
            ll_title.setVisibility(View.VISIBLE);
            // Runs onClick as if the school tab were tapped, which sets type 1 and performs the
            // first load.
            tv_teach.callOnClick();// @desp:老师默认点击全校
        }
    }

    /**
     * Builds the single red "删除" item, 90dp wide, that the swipe menu shows for deletable rows.
     */
    private void createMenu(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                getApplicationContext());
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                0x3F, 0x25)));
        // set item width
        deleteItem.setWidth(Utils.dip2px(HomeworkActivity.this, 90));
        // set item title
        deleteItem.setTitle("删除");
        // set item title fontsize
        deleteItem.setTitleSize(18);
        // set item title font color
        deleteItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onClick(View v) {
        // Both tabs share this handler. The selected state is flipped so exactly one tab is
        // highlighted before the list is reloaded with the new type.
        int id = v.getId();
        switch (id) {
            case R.id.tv_teach:
                tv_teach.setSelected(true);
                tv_class.setSelected(false);
                type = 1;

                break;
            case R.id.tv_class:
                tv_teach.setSelected(false);
                tv_class.setSelected(true);
                type = 2;
                break;
        }
        // The adapter is told the type as well, so rows can render for the chosen scope.
        adapter.setType(type);
        loadData();
    }

    /**
     * 添加作业页返回后刷新页面
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_HOMEWORK_ADD) {
                // The Runnable is invoked with run(), not start(), so refresh happens on the
                // current thread after the one-second pause.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });

                try {
                    Thread.sleep(1000);
                    thread.run();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUESTCODE_HOMEWORK_DETAIL) {
                // Returning from a detail page reloads from page 1 so the list reflects edits or
                // deletions made there.
                refresh();
            }
        }
        // Other request codes, and any non-OK result, fall through with no reload.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadData() {

        /**
         * pageSize :每页的行数
         * pageNum  :当前页码  从1开始
         */
        Map<String, Object> params = new HashMap<String, Object>();
        // Numbers are sent as strings, e.g. "10" and "1" on the first load.
        params.put("pageSize", pageSize + "");
        params.put("pageNum", pageNum + "");
        params.put("loginUserId", spu.getString("userId"));
        if (!Utils.isParentOrStudent(roleId)) {//老师
            // Teachers map type 1 to isQueryAll 0 and type 2 to isQueryAll 1. Parents and students
            // omit the key.
            if (type == 1) {//全校
                params.put("isQueryAll", 0);

            } else {
                params.put("isQueryAll", 1);
            }
        }
        params.put("userType", roleId);
        List<String> classIdList = new ArrayList<String>();
        // Only the stored class id is sent, wrapped as a one-element JSON array.
        classIdList.add(spu.getString("class_id"));
        params.put("classIdList", VolleyUtil.convertListToJsonArray(classIdList, false));
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_QUERY_JXHD_HOMEWORK, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // The pull indicator and loading dialog are closed first on both success and
                // failure, so neither stays up whatever the reply.
                list_homework.onRefreshComplete();
                loadingDialogUtil.hide();
                String listJson = VolleyUtil.getList(response);
                List<HomeWork> tempList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<HomeWork>>() {
                }.getType());
                // Page 1 replaces the list, while later pages append. Example: a refresh after
                // three pages keeps only the new first page.
                if (pageNum == 1) {
                    homeWorkList.clear();
                }
                // Uses the raw row count before headers are added. With pageSize 10, a reply of 7
                // rows leaves pull-down only, while 10 rows enables pull-up for the next page.
                if (Utils.listIsNullOrEmpty(tempList) || pageSize > tempList.size()) {
                    list_homework.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    list_homework.setMode(PullToRefreshBase.Mode.BOTH);
                }

                if (!Utils.listIsNullOrEmpty(tempList)) {
                    homeWorkList.addAll(buildList(tempList));
                }
                // The no-data view is only set when nothing at all is loaded, so an empty later
                // page leaves earlier rows visible.
                if (Utils.listIsNullOrEmpty(homeWorkList)) {
                    noDataView.setVisibility(View.VISIBLE);
                    noNetView.setVisibility(View.GONE);
                    list_homework.setEmptyView(noDataView);
                }
                adapter.setList(homeWorkList);
            }

            @Override
            public void fail(String msg) {
                list_homework.onRefreshComplete();
                loadingDialogUtil.hide();
                // Page 1 is never decremented below 1. Later pages step back so the next pull-up
                // asks for the same page again.
                if (pageNum > 1) {
                    pageNum--;
                }
                noDataView.setVisibility(View.GONE);
                noNetView.setVisibility(View.VISIBLE);
                list_homework.setEmptyView(noNetView);
                ToastUtil.showToast(HomeworkActivity.this, msg);
            }
        });
    }

    @Override
    protected void refresh() {
        // Resets paging so loadData's success path clears the old rows before adding the new ones.
        pageNum = 1;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows inserted by buildList do not open a detail page. The position counts the
        // list's own header row, so the item is read through the list.
        HomeWork homework = (HomeWork) parent.getItemAtPosition(position);
        if (!homework.isHeader) {
            Intent intent = new Intent(this, HomeWorkDetailActivity.class);
            intent.putExtra("homework", homework);
            // Passes the position modulo 4. For example, position 6 sends index 2.
            intent.putExtra("index", position % 4);
            startActivityForResult(intent, REQUESTCODE_HOMEWORK_DETAIL);
        }
    }

    /**
     * 查询Popupwindow
     */
    private void initPopupWindow() {
        // Built once on first use. The views, watcher and searchAdapter below are reused on every
        // later opening.
        popupWindow = new PopupWindow();
        View contenctView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_search, null);
        ListView lv_content = (ListView) contenctView.findViewById(R.id.lv_content);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header check is needed here because searchList never holds header copies.
                HomeWork homework = (HomeWork) parent.getItemAtPosition(position);
                Intent intent = new Intent(HomeworkActivity.this, HomeWorkDetailActivity.class);
                intent.putExtra("homework", homework);
                startActivityForResult(intent, REQUESTCODE_HOMEWORK_DETAIL);
            }
        });
        et_search = (EditText) contenctView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Empty text clears the results instead of matching every row.
                if (Utils.isEmpty(text)) {
                    searchList.clear();
                    searchAdapter.setList(searchList);
                } else {
                    searchList.clear();
                    // Searches only the rows already loaded, skipping header copies, which
                    // duplicate their item's text. Matching uses String.contains, so it is
                    // case-sensitive.
                    for (HomeWork homeWork : homeWorkList) {
                        if (!homeWork.isHeader && (homeWork.taskContent.contains(text) || homeWork.subjectName.contains(text))) {
                            searchList.add(homeWork);
                        }
                    }
                    searchAdapter.setList(searchList);
                }
            }
        });
        tv_cancel = (TextView) contenctView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses. The search text is cleared on the next opening instead.
                popupWindow.dismiss();
            }
        });

        // Created after the watcher is registered but before any text change can reach it, so
        // afterTextChanged never sees it null.
        searchAdapter = new HomeworkAdapter(this, searchList);
        lv_content.setAdapter(searchAdapter);
        popupWindow.setContentView(contenctView);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set along with outside-touchable, so touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 点击显示PopupWindow
     */
    private void showPopupWindow(View v) {
        if (popupWindow == null) {
            initPopupWindow();
        }
        // Setting empty text also fires afterTextChanged, which takes its empty branch.
        et_search.setText("");//每次打开PopupWindow搜索框为空
        searchList.clear();
        searchAdapter.setList(searchList);
        // Anchored to the search bar, shifted right by half the screen width and up by 50dp.
        popupWindow.showAsDropDown(v, BaseApplication.screenWidth / 2, Utils.dip2px(HomeworkActivity.this, -50));

    }

    @Override
    public void onBatchdelete(final long delTime) {
        DialogUtil dialogUtil = new DialogUtil(HomeworkActivity.this, false);
        dialogUtil.showDialog("确定删除吗？", "", new DialogUtil.OnDialogSureClickListener() {
            @Override
            public void onDialogSureBtnClick() {
                deleteBatch(delTime);
            }
        });
    }

    /**
     * 批量删除
     *
     * @param delTime
     */
    public void deleteBatch(long delTime) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The timestamp goes through DateUtils.getTimeZero before sending, and the server deletes
        // by that value rather than by ids.
        params.put("delTime", DateUtils.getTimeZero(delTime));
        params.put("userId", spu.getString("userId"));
        params.put("userType", spu.getString("role_id"));
        params.put("classId", spu.getString("class_id"));
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_HOMEWORK_DELETE_BATCH, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                ToastUtil.showToast(HomeworkActivity.this, "删除成功");
                // Same effect as refresh(): reload from page 1 so deleted rows disappear.
                pageNum = 1;
                loadData();
            }

            @Override
            public void fail(String msg) {
                // On failure the list is left untouched and only the message is shown.
                ToastUtil.showToast(HomeworkActivity.this, msg);
            }
        });
    }

    /**
     * 显示列表时间显示
     *
     * @param list
     * @return
     */
    private List<HomeWork> buildList(List<HomeWork> list) {
        // Returns a new list and leaves the input unchanged. Null or empty input gives an empty
        // list.
        List<HomeWork> distList = new ArrayList<HomeWork>();
        if (!Utils.listIsNullOrEmpty(list)) {
            for (HomeWork item : list) {
                // Each item with a day label is preceded by a header copy carrying the same
                // subject, text, label and time. Example: [A(day "x"), B(no day)] becomes
                // [A-header, A, B].
                if (!Utils.isEmpty(item.groupByDayStr)) {
                    HomeWork homeWork = new HomeWork();
                    homeWork.subjectName = item.subjectName;
                    homeWork.taskContent = item.taskContent;
                    homeWork.groupByDayStr = item.groupByDayStr;
                    homeWork.createTime = item.createTime;
                    // The flag is what lets the click handler and the search skip these copies.
                    homeWork.isHeader = true;

                    distList.add(homeWork);
                    distList.add(item);
                } else {
                    distList.add(item);
                }
            }
        }
        return distList;
    }

    /**
     * 单个删除作业
     *
     * @param id
     */
    private void homeworkDelete(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        params.put("homeworkId", id);
        params.put("userType", roleId);
        // A single delete is sent as GET with the homework id, while batch delete uses POST.
        VolleyUtil.requestJSONObject(this, Request.Method.GET,
                HttpUrl.URL_HOMEWORK_DELETE, params, new VolleyUtil.IData() {
                    @Override
                    public void success(JSONObject response) {
                        ToastUtil.showToast(HomeworkActivity.this, "删除成功");
                        // Reloads from page 1 so the deleted row disappears and paging restarts.
                        refresh();
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.showToast(HomeworkActivity.this, msg);
                    }
                });

    }
}
