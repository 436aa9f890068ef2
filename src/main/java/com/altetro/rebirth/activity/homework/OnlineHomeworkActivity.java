/*
 * Shows a paged list of online homework for the signed-in user, narrowed by search text and by
 * filters chosen in a popup, and opens a detail screen when a row is tapped. onCreate builds the
 * list and the popup, loads the first level of filter options, then requests page 1. Every later
 * query reads the shared fields pageNum, content and the four selected filter codes. For role id
 * "64" the popup is a chain: learn period, then grade, then class, then subject. Choosing a level
 * clears every level below it and fetches the next one; other roles only pick a subject for their
 * own stored class. Each option list starts with an "all" entry. "all" codes are left out of the
 * list query or sent as "0" to the option queries.
 */
package com.altetro.rebirth.activity.homework;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.homework.adapter.OnlineHomeworkAdapter;
import com.altetro.rebirth.activity.resource.adapter.ResourceCatalogAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Grade;
import com.altetro.rebirth.bean.LearnPeriod;
import com.altetro.rebirth.bean.OnlineHomework;
import com.altetro.rebirth.bean.ResourceCatalog;
import com.altetro.rebirth.bean.Subject;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在线作业
 */
public class OnlineHomeworkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping this label opens the filter popup through onClick.
     */
    private TextView tv_choose;
    private ImageView iv_clear;
    private EditText et_search;

    private XListView lv_online_homework;
    private OnlineHomeworkAdapter mAdapter;
    /**
     * Rows gathered across every page loaded so far; page 1 replaces them and later pages append,
     * and the adapter is handed this same list after each load.
     */
    private List<OnlineHomework> onlineHomeworkList = new ArrayList<OnlineHomework>();

    /**
     * Built once in onCreate; showConditionPopup rebuilds it only if it is null.
     */
    private PopupWindow conditionPopup;

    /**
     * Section labels inside the popup. Grade and class labels become visible only when their
     * option query succeeds, and the reset methods hide them again.
     */
    private TextView tv_learn_peroid, tv_grade, tv_class, tv_subject,tv_confirm, tv_reset;

    //学段
    private GridView gv_learn_peroid;
    private ResourceCatalogAdapter learnPeriodAdapter;
    /**
     * Once loaded, index 0 is the "all" entry and the server's periods follow; the grade, class
     * and subject lists use the same layout.
     */
    private List<ResourceCatalog> learnPeriodList = new ArrayList<>();
    //年级
    private GridView gv_grade;
    private ResourceCatalogAdapter gradeAdapter;
    private List<ResourceCatalog> gradeList = new ArrayList<>();
    //班级
    private GridView gv_class;
    private ResourceCatalogAdapter classAdapter;
    private List<ResourceCatalog> classList = new ArrayList<>();
    //科目
    private GridView gv_subject;
    private ResourceCatalogAdapter subjectAdapter;
    private List<ResourceCatalog> subjectList = new ArrayList<>();

    /**
     * One-based page to request next; onLoadMore increments it, fail rolls it back, and refresh,
     * search and confirm set it to 1.
     */
    private int pageNum = 1;
    /**
     * Also decides paging: a response with exactly this many rows enables load more.
     */
    private int pageSize = 20;
    /**
     * Selected filter codes; "all" means that level does not narrow the query.
     */
    private String learnPeriod = "all";
    private String gradeId = "all";
    private String classId = "all";
    private String subjectId = "all";

    /**
     * Read once from preferences; "64" switches on the chained filter path everywhere in this
     * class.
     */
    private String roleType;

    // 搜索的内容
    private String content = "";

    /**
     * Shown only around the homework list request; the option queries run without it.
     */
    private LoadingDialogUtil loadingDialogUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_homework);

        roleType = spu.getString("role_id");

        // initUI must run first because the list query below uses the list view and mAdapter. The
        // popup is built next because the option-query callbacks write to its adapters and labels.
        initUI();
        initConditionPopup();
        // Role "64" starts the chain at learn periods; other roles load subjects for their stored
        // class straight away.
        if ("64".equals(roleType)){
            queryLearnPeriod();
        }else{
            querySubject();
        }
        queryOnlineHomework();
    }

    private void initUI() {
        loadingDialogUtil = new LoadingDialogUtil(this);

        tv_title.setText("在线作业");

        tv_choose = (TextView) findViewById(R.id.tv_choose);
        tv_choose.setOnClickListener(this);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action runs the query, starting again from page 1; returning
                // false leaves the key event to normal handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNum = 1;
                    queryOnlineHomework();
                }
                return false;
            }
        });

        // Only toggles the clear icon; typing alone never starts a query.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (Utils.isEmpty(str)) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts hidden; the watcher above shows it once the field holds text.
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);

        lv_online_homework = (XListView) findViewById(R.id.lv_online_homework);
        // Load more stays off until a page comes back full.
        lv_online_homework.setPullLoadEnable(false);
        lv_online_homework.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is the OnlineHomework object from the adapter; only its id and
                // surfaceUrl are passed on to the detail screen.
                OnlineHomework onlineHomework = (OnlineHomework) parent.getItemAtPosition(position);

                Intent intent = new Intent(OnlineHomeworkActivity.this, OnlineWorkDetailActivity.class);
                intent.putExtra("workId", onlineHomework.id);
                intent.putExtra("surfaceUrl", onlineHomework.surfaceUrl);
                startActivity(intent);
            }
        });
        // Refresh restarts at page 1. Load more asks for the next page, and a failed load-more
        // request undoes the increment in fail.
        lv_online_homework.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                queryOnlineHomework();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                queryOnlineHomework();
            }
        });
        mAdapter = new OnlineHomeworkAdapter(this);
        lv_online_homework.setAdapter(mAdapter);
    }

    /**
     * Builds the POST body from the stored school, user and role ids, the paging fields, the
     * search text and the role-specific filters. On success it fills or extends the list and
     * decides whether more pages may exist.
     */
    private void queryOnlineHomework() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("schoolId", spu.getString("school_id"));
        params.put("userId", spu.getString("userId"));
        params.put("roleId", spu.getString("role_id"));
        // The search text is read when page 1 is requested, so later pages keep the same search
        // text.
        if (pageNum == 1) {
            content = et_search.getText().toString();
        }
        params.put("workName", content);

        // Role "64" sends the period only when one is chosen; grade is never sent directly. A
        // class list goes out only if class options are loaded. With classId "all" it holds every
        // real class code, so options [all, c1, c2] give ["c1","c2"]; otherwise it holds just the
        // chosen class. With no class options the parameter is omitted.
        List<String> classIdList = new ArrayList<>();
        if ("64".equals(roleType)){
            if (!"all".equals(learnPeriod)) {
                params.put("period", learnPeriod);
            }
            if (!Utils.listIsNullOrEmpty(classList)) {
                if ("all".equals(classId)) {
                    for (ResourceCatalog resourceCatalog : classList) {
                        if (!"all".equals(resourceCatalog.code)) {
                            classIdList.add(resourceCatalog.code);
                        }
                    }
                } else {
                    classIdList.add(classId);
                }
                params.put("classIdList", VolleyUtil.convertListToJsonArray(classIdList, false));
            }
            if (!"all".equals(subjectId)) {
                params.put("subjectId", subjectId);
            }
        }else {
            classIdList.add(spu.getString("class_id"));
            params.put("classIdList", VolleyUtil.convertListToJsonArray(classIdList, false));

            if (!"all".equals(subjectId)) {
                params.put("subjectId", subjectId);
            }
        }
        // Both callbacks hide the dialog again.
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_ONLINE_HOMEWORK_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jsonObject) {
                loadingDialogUtil.hide();
                // Stops both the refresh and the load-more indicator, whichever one started this
                // request.
                onLoaded();
                // Page 1 replaces the rows; later pages are appended below those already shown.
                if (pageNum == 1) {
                    onlineHomeworkList.clear();
                }

                Type type = new TypeToken<ArrayList<OnlineHomework>>() {
                }.getType();
                List<OnlineHomework> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(jsonObject),type);

                if (!Utils.listIsNullOrEmpty(tempList)) {
                    onlineHomeworkList.addAll(tempList);

                    // With pageSize 20, a page of 20 rows enables load more, while 7 rows or an
                    // empty page disables it.
                    if (tempList.size() == pageSize) {
                        lv_online_homework.setPullLoadEnable(true);
                    } else {
                        lv_online_homework.setPullLoadEnable(false);
                    }
                } else {
                    lv_online_homework.setPullLoadEnable(false);
                }


                mAdapter.setList(onlineHomeworkList);
            }

            @Override
            public void fail(String error) {
                loadingDialogUtil.hide();
                onLoaded();
                // Puts back the page that onLoadMore advanced, so the next load-more retries the
                // same page; page 1 stays at 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                ToastUtil.showToast(OnlineHomeworkActivity.this, error);
            }
        });
    }

    /**
     * Called from both list-query callbacks so the pull indicators never stay spinning.
     */
    private void onLoaded() {
        lv_online_homework.stopLoadMore();
        lv_online_homework.stopRefresh();
    }

    /**
     * Inflates the popup, gives each of the four grids its own ResourceCatalogAdapter, and wires
     * clicks so that a selection stores its code and cascades downward. Reset and confirm buttons
     * are added last, then the window itself.
     */
    private void initConditionPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_condition_popup, null);

        gv_learn_peroid = (GridView) view.findViewById(R.id.gv_learn_peroid);
        gv_learn_peroid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceCatalog resourceCatalog = (ResourceCatalog) parent.getItemAtPosition(position);
                // Stores the chosen period, clears grade, class and subject, then fetches grades.
                // queryGrade sends nothing for "all", so the grade section then stays hidden.
                learnPeriod = resourceCatalog.code;
                learnPeriodAdapter.setSelected(resourceCatalog.code);
                learnPeriodAdapter.setList(learnPeriodList);
                learnPeriodAdapter.notifyDataSetChanged();

                resetGrade();
                resetClass();
                resetSubject();
                queryGrade();
            }
        });
        learnPeriodAdapter = new ResourceCatalogAdapter(this);
        gv_learn_peroid.setAdapter(learnPeriodAdapter);

        gv_grade = (GridView) view.findViewById(R.id.gv_grade);
        gv_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceCatalog resourceCatalog = (ResourceCatalog) parent.getItemAtPosition(position);
                // Clears class and subject before fetching classes for this grade; choosing "all"
                // fetches nothing.
                gradeId = resourceCatalog.code;
                gradeAdapter.setSelected(resourceCatalog.code);
                gradeAdapter.notifyDataSetChanged();

                resetClass();
                resetSubject();
                queryClass();
            }
        });
        gradeAdapter = new ResourceCatalogAdapter(this);
        gv_grade.setAdapter(gradeAdapter);

        gv_class = (GridView) view.findViewById(R.id.gv_class);
        gv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceCatalog resourceCatalog = (ResourceCatalog) parent.getItemAtPosition(position);
                // Clears subject before fetching subjects. For role "64", querySubject returns
                // early when the class is "all".
                classId = resourceCatalog.code;
                classAdapter.setSelected(resourceCatalog.code);
                classAdapter.notifyDataSetChanged();

                resetSubject();
                querySubject();
            }
        });
        classAdapter = new ResourceCatalogAdapter(this);
        gv_class.setAdapter(classAdapter);

        gv_subject = (GridView) view.findViewById(R.id.gv_subject);
        gv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceCatalog resourceCatalog = (ResourceCatalog) parent.getItemAtPosition(position);
                // Subject is the last level: it only records the code, and the list is not
                // reloaded until confirm.
                subjectId = resourceCatalog.code;
                subjectAdapter.setSelected(resourceCatalog.code);
                subjectAdapter.notifyDataSetChanged();
            }
        });
        subjectAdapter = new ResourceCatalogAdapter(this);
        gv_subject.setAdapter(subjectAdapter);


        tv_learn_peroid = (TextView) view.findViewById(R.id.tv_learn_peroid);
        tv_grade = (TextView) view.findViewById(R.id.tv_grade);
        tv_class = (TextView) view.findViewById(R.id.tv_class);
        tv_subject = (TextView) view.findViewById(R.id.tv_subject);

        // Starting visibility: role "64" sees only learn periods and other roles only subjects.
        // The remaining labels appear when their option queries succeed.
        if ("64".equals(roleType)){
            tv_learn_peroid.setVisibility(View.VISIBLE);
            tv_grade.setVisibility(View.GONE);
            tv_class.setVisibility(View.GONE);
            tv_subject.setVisibility(View.GONE);
        }else{
            tv_learn_peroid.setVisibility(View.GONE);
            tv_grade.setVisibility(View.GONE);
            tv_class.setVisibility(View.GONE);
            tv_subject.setVisibility(View.VISIBLE);
        }




        tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role "64" clears from the bottom up and reselects the first learn period, which
                // is "all" once loaded. Other roles only set the subject back to "all". Reset
                // never reloads the list; confirm does.
                if ("64".equals(roleType)){
                    resetSubject();
                    resetClass();
                    resetGrade();
                    resetLearnPeriod();
                }else{
                    resetSubject();
                }

            }
        });

        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the current filter codes by reloading from page 1.
                conditionPopup.dismiss();

                pageNum = 1;
                queryOnlineHomework();
            }
        });

        // Full-screen, focusable popup. Outside touches are allowed and a background drawable is
        // set, so touching outside it dismisses it.
        conditionPopup = new PopupWindow(view);
        conditionPopup.setFocusable(true);
        conditionPopup.setTouchable(true);
        conditionPopup.setOutsideTouchable(true);
        conditionPopup.setBackgroundDrawable(new BitmapDrawable());
        conditionPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        conditionPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        conditionPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Selects the first entry, "all", and does nothing if periods have not loaded yet.
     */
    private void resetLearnPeriod() {
        if (!Utils.listIsNullOrEmpty(learnPeriodList)) {
            learnPeriod = learnPeriodList.get(0).code;
            learnPeriodAdapter.setSelected(learnPeriod);
            learnPeriodAdapter.setList(learnPeriodList);
        }
    }

    /**
     * Hides the grade section and empties its options, so it reappears only after a new period is
     * chosen.
     */
    private void resetGrade() {
        tv_grade.setVisibility(View.GONE);
        gradeId = "all";
        gradeList.clear();
        gradeAdapter.setList(gradeList);
    }

    private void resetClass() {
        tv_class.setVisibility(View.GONE);
        classId = "all";
        classList.clear();
        classAdapter.setList(classList);
    }

    /**
     * For role "64" subjects depend on the chosen class, so they are cleared and hidden. Other
     * roles keep the subjects loaded once for their class and only reselect "all".
     */
    private void resetSubject() {
        if ("64".equals(roleType)){
            tv_subject.setVisibility(View.GONE);
            subjectId = "all";
            subjectList.clear();
            subjectAdapter.setList(subjectList);
        }else{
            tv_subject.setVisibility(View.VISIBLE);
            subjectId = "all";
            subjectAdapter.setSelected(subjectId);
            subjectAdapter.setList(subjectList);
        }

    }

    /**
     * GET request for the school's learn periods. The list is rebuilt as "all" followed by each
     * period, using period as the code and periodName as the name; an empty response leaves only
     * "all".
     */
    private void queryLearnPeriod() {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", spu.getString("school_id"));
        VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_QUERY_LEARN_PERIOD, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jsonObject) {
                learnPeriodList.clear();
                learnPeriodList.add(0,new ResourceCatalog("all"));//第一项为全部
                //学段默认选择全部
                learnPeriodAdapter.setSelected(learnPeriodList.get(0).code);

                Type type = new TypeToken<ArrayList<LearnPeriod>>() {
                }.getType();
                List<LearnPeriod> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(jsonObject), type);
                if (!Utils.listIsNullOrEmpty(tempList)) {
                    for (LearnPeriod learnPeriod : tempList) {
                        ResourceCatalog resourceCatalog = new ResourceCatalog();
                        resourceCatalog.code = learnPeriod.period;
                        resourceCatalog.name = learnPeriod.periodName;
                        learnPeriodList.add(resourceCatalog);
                    }
                }
                learnPeriodAdapter.setList(learnPeriodList);
            }

            @Override
            public void fail(String error) {
                ToastUtil.showToast(OnlineHomeworkActivity.this, error);
            }
        });
    }

    /**
     * Fetches grades for the chosen period and sends no request when the period is "all". Each
     * grade maps deptId to code and deptName to name behind a leading "all".
     */
    private void queryGrade() {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", spu.getString("school_id"));
        if (!"all".equals(learnPeriod)) {
            params.put("period", convertStr(learnPeriod));
            VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_QUERY_GRADE, params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject jsonObject) {
                    tv_grade.setVisibility(View.VISIBLE);

                    gradeList.clear();
                    gradeList.add(0, new ResourceCatalog("all"));
                    //年级默认选择全部
                    gradeAdapter.setSelected(gradeList.get(0).code);

                    Type type = new TypeToken<ArrayList<Grade>>() {
                    }.getType();
                    List<Grade> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(jsonObject), type);
                    if (!Utils.listIsNullOrEmpty(tempList)) {
                        for (Grade grade : tempList) {
                            ResourceCatalog resourceCatalog = new ResourceCatalog();
                            resourceCatalog.code = grade.getDeptId();
                            resourceCatalog.name = grade.getDeptName();
                            gradeList.add(resourceCatalog);
                        }
                    }
                    gradeAdapter.setList(gradeList);
                }

                @Override
                public void fail(String error) {
                    ToastUtil.showToast(OnlineHomeworkActivity.this, error);
                }
            });
        }
    }

    /**
     * Fetches classes only when a specific grade is chosen, sending period and grade through
     * convertStr. The rows are parsed as Grade objects and their dept id and name are used.
     */
    private void queryClass() {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", spu.getString("school_id"));
        if (!"all".equals(gradeId)) {
            params.put("period", convertStr(learnPeriod));
            params.put("deptId", convertStr(gradeId));
            VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_QUERY_CLASS, params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject jsonObject) {
                    tv_class.setVisibility(View.VISIBLE);
                    classList.clear();
                    classList.add(0, new ResourceCatalog("all"));
                    //班级默认选择全部
                    classAdapter.setSelected(classList.get(0).code);
                    Type type = new TypeToken<ArrayList<Grade>>() {
                    }.getType();
                    List<Grade> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(jsonObject), type);
                    if (!Utils.listIsNullOrEmpty(tempList)) {
                        for (Grade grade : tempList) {
                            ResourceCatalog resourceCatalog = new ResourceCatalog();
                            resourceCatalog.code = grade.getDeptId();
                            resourceCatalog.name = grade.getDeptName();
                            classList.add(resourceCatalog);
                        }
                    }
                    classAdapter.setList(classList);
                }

                @Override
                public void fail(String error) {
                    ToastUtil.showToast(OnlineHomeworkActivity.this, error);
                }
            });
        }
    }

    /**
     * For role "64" a specific class is required, and period, grade and class all go through
     * convertStr. Other roles send only their stored class_id. On success the list is rebuilt as
     * "all" followed by each subject.
     */
    private void querySubject() {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", spu.getString("school_id"));
        if ("64".equals(roleType)){
            if (!"all".equals(classId)) {
                params.put("period", convertStr(learnPeriod));
                params.put("deptId", convertStr(gradeId));
                params.put("classId", convertStr(classId));
            }else{
                return;
            }
        }else{
            params.put("classId", spu.getString("class_id"));
        }

        VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_QUERY_SUBJECT, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jsonObject) {
                L.i(TAG, "response科目返回json--" + jsonObject.toString());
                tv_subject.setVisibility(View.VISIBLE);

                subjectList.clear();
                subjectList.add(0, new ResourceCatalog("all"));
                //科目默认选择全部
                subjectAdapter.setSelected(subjectList.get(0).code);

                Type type = new TypeToken<ArrayList<Subject>>() {
                }.getType();
                List<Subject> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(jsonObject), type);
                L.i(TAG, "response科目返回tempList--" + tempList.toString());
                if (!Utils.listIsNullOrEmpty(tempList)) {
                    for (Subject subject : tempList) {
                        ResourceCatalog resourceCatalog = new ResourceCatalog();
                        // The code comes from getSubjectId and the label from subjectDetailName.
                        resourceCatalog.code = subject.getSubjectId();
                        resourceCatalog.name = subject.subjectDetailName;
                        subjectList.add(resourceCatalog);
                    }
                }
                L.i(TAG, "科目数据--" + subjectList.toString());
                subjectAdapter.setList(subjectList);
            }

            @Override
            public void fail(String error) {
                ToastUtil.showToast(OnlineHomeworkActivity.this, error);
            }
        });
    }

    /**
     * Rebuilds the popup if needed. From API 24 it is placed by screen location at the anchor's
     * visible bottom plus 14dp; on older versions it drops down 14dp below the anchor.
     */
    private void showConditionPopup(View view) {
        if (null == conditionPopup) {
            initConditionPopup();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect frame = new Rect();
            view.getLocalVisibleRect(frame);
            conditionPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, frame.bottom + Utils.dip2px(this, 14));
        } else {
            conditionPopup.showAsDropDown(view, 0, Utils.dip2px(this, 14));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_choose:
                showConditionPopup(view);
                break;
            case R.id.iv_clear:
                // Emptying the text makes the watcher hide this icon again; the list is not
                // re-queried until the next search or refresh.
                et_search.setText("");
                break;
        }
    }

    /**
     * Maps the "all" sentinel to "0" for the option queries and passes any other code through, so
     * "all" gives "0" and "p2" gives "p2".
     */
    private String convertStr(String str){
        return "all".equals(str) ? "0" : str;
    }

}
