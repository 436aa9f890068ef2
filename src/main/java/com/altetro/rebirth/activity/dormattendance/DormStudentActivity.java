/*
 * Shows one student's dormitory attendance records for a chosen month in a paged pull-to-refresh
 * list, filtered by attendance status and by period. Three header bars open pickers. Each
 * selection updates the shared filter fields (beginTime, endTime, status, period), resets pageNum
 * to 1 and calls queryDormList, which posts every filter plus the page number to the server. The
 * response callbacks either rebuild or extend mList, hand it to the adapter and switch the list
 * between pull-down-only and pull-both modes, or they show the no-network view on failure.
 * Pull-down and refresh restart at page 1, while pull-up asks for the next page.
 */
package com.altetro.rebirth.activity.dormattendance;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.dormattendance.adapter.StudentDormAdapter;
import com.altetro.rebirth.activity.dormattendance.bean.StudentDormInfo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.CustomBar;
import com.altetro.rebirth.view.NoDataView;
import com.altetro.rebirth.view.NoNetView;
import com.altetro.rebirth.view.pickerview.OptionsPickerView;
import com.altetro.rebirth.view.pickerview.TimePickerView;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DormStudentActivity extends BaseActivity implements
        NoNetView.ReloadListener {

    private PullToRefreshListView lv_dorm_student;

    private CustomBar cb_date, cb_status, cb_period;

    /**
     * Both come from the launching Intent and may be null; when they are, the title and the
     * queried user fall back to stored preferences.
     */
    private String childId, childName;

    /**
     * Bounds of the queried month, built from its first and last day as yyyyMMdd strings turned
     * into timestamps; they start at the current month and change only through the month picker.
     */
    private long beginTime, endTime;

    /**
     * Zero-based picker indexes sent as dormAttendanceType and scheduleType; both start at 0, the
     * first entry 全部, as int defaults.
     */
    private int status, period;

    private OptionsPickerView pv_status;

    private TimePickerView pv_time;

    private OptionsPickerView pv_period;

    private StudentDormAdapter mAdapter;

    /**
     * Accumulates every loaded page; this same list object goes to the adapter after each response
     * and is cleared only when page 1 arrives.
     */
    private List<StudentDormInfo> mList = new ArrayList<StudentDormInfo>();

    private ArrayList<String> statusList = new ArrayList<>();

    private ArrayList<String> periodList = new ArrayList<>();

    private int pageNum = 1;

    /**
     * Also the threshold for guessing whether another page exists: a reply with at least this many
     * rows enables pull-up.
     */
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorm_student);

        childId = getIntent().getStringExtra("studentId");
        childName = getIntent().getStringExtra("studentName");

        // The default range is the whole current month, so the first query matches the month label
        // that initUI sets.
        Date date = new Date();
        beginTime = DateUtils.getTimestampsFromString(
                DateUtils.getFirstDayOfMonth(date), "yyyyMMdd");
        endTime = DateUtils.getTimestampsFromString(
                DateUtils.getLastDayOfMonth(date), "yyyyMMdd");

        // initUI must run first, because the request callbacks use lv_dorm_student, noNetView and
        // noDataView, which are created there.
        initUI();
        queryDormList();
    }

    private void initUI() {

        // The title prefers the Intent's name; without it, the stored child_name is used, then
        // userName when that is empty, each followed by the same suffix.
        if (Utils.isEmpty(childName)) {
            tv_title.setText((Utils.isEmpty(spu.getString("child_name")) ? spu
                    .getString("userName") : spu.getString("child_name"))
                    + "的宿舍考勤");
        } else {
            tv_title.setText(childName + "的宿舍考勤");
        }

        cb_date = (CustomBar) findViewById(R.id.cb_date);
        cb_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pv_time is created further down in this method; the handler reads it only when
                // tapped, after initUI has finished.
                pv_time.show();
            }
        });

        cb_date.setTxt(DateUtils.dateToString(new Date(), "MM月"));

        pv_time = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
        pv_time.setTime(new Date());
        pv_time.setCancelable(true);
        // The upper bound keeps future months out of the picker.
        pv_time.setMaxTime(new Date());
        pv_time.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                cb_date.setTxt(DateUtils.dateToString(date, "MM月"));
                // The picked date only chooses a month: the range spans that month's first to last
                // day, so any day within it gives the same query.
                beginTime = DateUtils.getTimestampsFromString(
                        DateUtils.getFirstDayOfMonth(date), "yyyyMMdd");
                endTime = DateUtils.getTimestampsFromString(
                        DateUtils.getLastDayOfMonth(date), "yyyyMMdd");
                pageNum = 1;
                queryDormList();
            }
        });

        cb_status = (CustomBar) findViewById(R.id.cb_status);
        cb_status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pv_status.show();
            }
        });
        pv_status = new OptionsPickerView(this);
        pv_status.setCancelable(true);
        statusList.add("全部");
        statusList.add("正常");
        statusList.add("缺勤");
        statusList.add("请假");
        // Entry order matters, because the selected index itself becomes status and is sent as
        // dormAttendanceType; picking the third entry, 缺勤, sends 2.
        pv_status.setPicker(statusList);
        pv_status.setCyclic(false);
        pv_status
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2,
                                                int options3) {
                        cb_status.setTxt(statusList.get(options1));
                        // Blue text and the alternate arrow mark the bar as chosen; picking 全部
                        // again keeps this style while status returns to 0.
                        cb_status.setTxtColor(getResources().getColor(
                                R.color.application_blue));
                        cb_status.setDrawable(R.drawable.suse_sanjiao);
                        status = options1;
                        pageNum = 1;
                        queryDormList();
                    }
                });

        cb_period = (CustomBar) findViewById(R.id.cb_period);
        cb_period.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pv_period.show();
            }
        });
        pv_period = new OptionsPickerView(this);
        pv_period.setCancelable(true);
        periodList.add("全部");
        periodList.add("早上离开");
        periodList.add("中午进来");
        periodList.add("中午离开");
        periodList.add("晚上进来");
        // As with status, the index is the value sent as scheduleType: 早上离开 is 1 through 晚上进来 as
        // 4, the same numbering DormDetailAdapter uses to label rows.
        pv_period.setPicker(periodList);
        pv_period.setCyclic(false);
        pv_period
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2,
                                                int options3) {
                        cb_period.setTxt(periodList.get(options1));
                        cb_period.setTxtColor(getResources().getColor(
                                R.color.application_blue));
                        cb_period.setDrawable(R.drawable.suse_sanjiao);
                        period = options1;
                        pageNum = 1;
                        queryDormList();
                    }
                });

        noDataView = new NoDataView(this);
        noNetView = new NoNetView(this);
        noNetView.setReloadListener(this);

        lv_dorm_student = (PullToRefreshListView) findViewById(R.id.lv_dorm_student);
        // Starts with pull-down only; the success callback enables pull-up once a full page has
        // arrived.
        lv_dorm_student.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_dorm_student
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pageNum = 1;
                        queryDormList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The increment happens before the request; fail() undoes it, so pageNum
                        // keeps pointing at the last page that loaded.
                        ++pageNum;
                        queryDormList();
                    }
                });
        mAdapter = new StudentDormAdapter(this);
        lv_dorm_student.setAdapter(mAdapter);
    }

    /**
     * Builds the request from the current fields, so callers set filters and pageNum first;
     * results arrive later in success or fail.
     */
    private void queryDormList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("schoolId", spu.getString("school_id"));
        params.put("userType", "1");
        // The user is chosen in this order: the Intent's studentId, else the stored child_id when
        // role_id is "2", else the stored userId.
        if (Utils.isEmpty(childId)) {
            if ("2".equals(spu.getString("role_id"))) {
                params.put("userId", spu.getString("child_id"));
            } else {
                params.put("userId", spu.getString("userId"));
            }
        } else {
            params.put("userId", childId);
        }
        params.put("queryBeginTime", beginTime);
        params.put("queryEndTime", endTime);
        params.put("scheduleType", period);
        params.put("dormAttendanceType", status);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        VolleyUtil.requestJSONObject(this, 1,
                HttpUrl.URL_DORM_DETAIL, params, new VolleyUtil.IData() {

                    @Override
                    public void success(JSONObject response) {
                        // The no-data view becomes the empty view even when rows arrive, so an
                        // empty result shows it instead of the no-network view left by an earlier
                        // failure.
                        lv_dorm_student.onRefreshComplete();
                        noNetView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        lv_dorm_student.setEmptyView(noDataView);
                        String jsonRelation = VolleyUtil.getList(response,
                                "stuAtndRecordList");
                        List<StudentDormInfo> list = GsonUtil
                                .toArrayListfromJson(
                                        jsonRelation,
                                        new TypeToken<ArrayList<StudentDormInfo>>() {
                                        }.getType());
                        // Page 1 replaces earlier rows and later pages append; a null or empty
                        // parse adds nothing. For example, page 1 with 20 rows gives 20 rows and
                        // enables pull-up, then page 2 with 5 rows gives 25 and turns pull-up off.
                        if (pageNum == 1)
                            mList.clear();
                        // A full page means more may follow, so allow pulling up for the next one
                        if (!Utils.listIsNullOrEmpty(list)
                                && pageSize <= list.size()) {
                            lv_dorm_student
                                    .setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lv_dorm_student
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        if (!Utils.listIsNullOrEmpty(list))
                            mList.addAll(list);
                        // The same mList is passed each time, so the adapter sees rows from every
                        // loaded page.
                        mAdapter.setList(mList);
                    }

                    @Override
                    public void fail(String msg) {
                        // On failure the no-network view becomes the empty view; rows already in
                        // mList stay in the adapter untouched.
                        noNetView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        lv_dorm_student.onRefreshComplete();
                        lv_dorm_student.setEmptyView(noNetView);
                        ToastUtil.showToast(DormStudentActivity.this, msg);
                        // A failed later page is requested again on the next pull-up.
                        if (pageNum > 1)
                            --pageNum;
                    }
                });
    }

    @Override
    protected void refresh() {
        // Restarts at page 1 with the current filters.
        pageNum = 1;
        queryDormList();
    }

}
