/*
 * Shows one student's photo attendance for a chosen month as a flat list of date headers, each
 * followed by that day's clock-in records, with pickers for month, attendance state and schedule
 * type. onCreate picks the student from the intent extras, defaults the month to today and builds
 * the pickers. It then fires two independent requests: one fills the schedule-type picker and one
 * loads the list. Each picker selection updates the shared fields year, month, status or
 * scheduleType and re-runs the list query, whose response buildList flattens into mList for the
 * adapter. Tapping a record's photo opens a preview, and the top-right icon opens the monthly
 * punch record screen.
 */
package com.altetro.rebirth.activity.photoattendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.ImagePreviewActivity;
import com.altetro.rebirth.activity.photoattendance.adapter.PhotoAttendanceStudentAdapter;
import com.altetro.rebirth.activity.photoattendance.po.DayAttendance;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceRecord;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拍照考勤（学生）
 */
public class PhotoAttendanceStudentActivity extends BaseActivity implements PhotoAttendanceStudentAdapter.OnPreviewListener {

    private ImageView iv_right;
    private CustomBar cb_date;
    private TimePickerView pv_time;
    private OptionsPickerView pv_status;
    private OptionsPickerView pv_period;
    private CustomBar cb_status;
    private CustomBar cb_schedule_type;
    private PullToRefreshListView lv_photo_attendance_student;
    private List<PhotoAttendanceRecord> mList = new ArrayList<>();
    private PhotoAttendanceStudentAdapter mAdapter;
    /**
     * Student given by the studentId extra; when empty, the query falls back to the stored child
     * id or user id, and the title falls back the same way.
     */
    private String childId;
    private String childName;
    /**
     * Kept as query strings: year has four digits and month has no leading zero, so the third
     * month is "3" rather than "03"; the record screen receives both parsed with Integer.valueOf.
     */
    private String year;
    private String month;
    /**
     * Index chosen in the state picker, with 0 (全部) meaning no state filter; the index itself is
     * sent as the state value, so reordering statusList changes what is sent.
     */
    private int status;
    /**
     * Server schedule code looked up through scheduleCodeList, with 0 meaning no filter.
     */
    private int scheduleType;
    // 状态
    private ArrayList<String> statusList = new ArrayList<String>();
    //排课
    private ArrayList<String> scheduleTypeList = new ArrayList<String>();
    //排课代码，与 scheduleTypeList 一一对应
    private ArrayList<Integer> scheduleCodeList = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_attendance_student);
        childId = getIntent().getStringExtra("studentId");
        childName = getIntent().getStringExtra("studentName");
        Date today = new Date();
        year = DateUtils.dateToString(today, "yyyy");
        month = DateUtils.dateToString(today, "M");
        initUI();
        // The list query does not wait for the schedule codes, because scheduleType starts at 0
        // and is then left out of the request.
        queryScheduleType();
        queryPhotoAttendanceStudentList();
    }

    private void initUI() {
        // With no name extra, the title uses the stored child_name, or the userName when that is
        // empty too.
        if (Utils.isEmpty(childName)) {
            tv_title.setText((Utils.isEmpty(spu.getString("child_name")) ? spu.getString("userName") : spu.getString("child_name")) + "的拍照考勤");
        } else {
            tv_title.setText(childName + "的拍照考勤");
        }
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.icon_photo_attendance_record);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoAttendanceStudentActivity.this, PhotoAttendanceStudentRecordActicity.class);
                // year and month are held as strings, so they are parsed to ints here for the
                // record screen's getIntExtra.
                intent.putExtra("year", Integer.valueOf(year));
                intent.putExtra("month", Integer.valueOf(month));
                startActivity(intent);
            }
        });
        cb_date = (CustomBar) findViewById(R.id.cb_date);
        cb_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pv_time.show();
            }
        });
        // The bar shows a two-digit month such as "03月", while the month field sent to the server
        // stays "3".
        cb_date.setTxt(DateUtils.dateToString(new Date(), "MM月"));
        pv_time = new TimePickerView(PhotoAttendanceStudentActivity.this, TimePickerView.Type.YEAR_MONTH);
        // 控制时间范围
        pv_time.setTime(new Date());
        pv_time.setCancelable(true);
        // Months after the current one cannot be picked.
        pv_time.setMaxTime(new Date());
        pv_time.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                cb_date.setTxt(DateUtils.dateToString(date, "MM月"));
                year = DateUtils.dateToString(date, "yyyy");
                month = DateUtils.dateToString(date, "M");
                queryPhotoAttendanceStudentList();
            }
        });
        cb_status = (CustomBar) findViewById(R.id.cb_status);
        cb_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pv_status.show();
            }
        });
        pv_status = new OptionsPickerView<String>(PhotoAttendanceStudentActivity.this);
        pv_status.setCancelable(true);
        statusList.add("全部");
        statusList.add("正常");
        statusList.add("未打卡");
        statusList.add("迟到");
        statusList.add("早退");
        pv_status.setPicker(statusList);
        pv_status.setCyclic(false);
        pv_status.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                cb_status.setTxt(statusList.get(options1));
                cb_status.setTxtColor(getResources().getColor(R.color.application_blue));
                cb_status.setDrawable(R.drawable.suse_sanjiao);
                // Choosing 迟到, the fourth item, stores 3, and the next query sends state=3.
                status = options1;
                queryPhotoAttendanceStudentList();
            }
        });
        cb_schedule_type = (CustomBar) findViewById(R.id.cb_schedule_type);
        cb_schedule_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pv_period.show();
            }
        });
        pv_period = new OptionsPickerView<String>(PhotoAttendanceStudentActivity.this);
        pv_period.setCancelable(true);
        // 全部 is paired with code 0 so that index 0 clears the filter; queryScheduleType appends
        // the server codes after it.
        scheduleTypeList.add("全部");
        scheduleCodeList.add(0);
        pv_period.setPicker(scheduleTypeList);
        pv_period.setCyclic(false);
        pv_period.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                cb_schedule_type.setTxt(scheduleTypeList.get(options1));
                cb_schedule_type.setTxtColor(getResources().getColor(R.color.application_blue));
                cb_schedule_type.setDrawable(R.drawable.suse_sanjiao);
                // Translates the picked index into the server code, which differs from the index
                // whenever the server list skips codes; for example, codes [3, 5] give lists [全部,
                // 下午进校, 晚上进校] and [0, 3, 5], so index 1 maps to 3.
                scheduleType = scheduleCodeList.get(options1);
                queryPhotoAttendanceStudentList();
            }
        });

        noDataView = new NoDataView(PhotoAttendanceStudentActivity.this);
        noNetView = new NoNetView(this);
        noNetView.setReloadListener(this);
        lv_photo_attendance_student = (PullToRefreshListView) findViewById(R.id.lv_photo_attendance_student);
        // Pull gestures are off; both refresh callbacks re-run the same full query, and no paging
        // state is kept.
        lv_photo_attendance_student.setMode(PullToRefreshBase.Mode.DISABLED);
        lv_photo_attendance_student.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryPhotoAttendanceStudentList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryPhotoAttendanceStudentList();
            }
        });
        // The adapter reports photo taps back to this activity through onPreview.
        mAdapter = new PhotoAttendanceStudentAdapter(this);
        mAdapter.setOnPreviewListener(this);
        lv_photo_attendance_student.setAdapter(mAdapter);
    }

    /**
     * Builds the POST body from stored session values and the current picker state, then replaces
     * the whole list with the response; there is no paging, so each call reloads the full month.
     */
    private void queryPhotoAttendanceStudentList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("schoolId", spu.getString("school_id"));
        params.put("operaterId", spu.getString("userId"));
        // Student id priority: the intent's studentId, then the stored child_id for role_id "2",
        // otherwise the logged-in userId.
        if (Utils.isEmpty(childId)) {
            if ("2".equals(spu.getString("role_id"))) {
                params.put("studentId", spu.getString("child_id"));
            } else {
                params.put("studentId", spu.getString("userId"));
            }
        } else {
            params.put("studentId", childId);
        }
        params.put("year", year);
        params.put("month", month);
        // Filters equal to 0 are left out of the request entirely rather than sent as 0.
        if (status != 0) {
            params.put("state", status);
        }
        if (scheduleType != 0) {
            params.put("scheduleType", scheduleType);
        }
        VolleyUtil.requestJSONObject(this, Request.Method.POST,
                HttpUrl.URL_PHOTO_ATTENDANCE_STUDENT, params, new VolleyUtil.IData() {
                    @Override
                    public void success(JSONObject response) {
                        // On success the no-data view becomes the empty view, so a month with no
                        // records shows it instead of a no-net view left from an earlier failed
                        // call.
                        lv_photo_attendance_student.onRefreshComplete();
                        noNetView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        lv_photo_attendance_student.setEmptyView(noDataView);
                        String listJson = VolleyUtil.getList(response);
                        List<DayAttendance> tempList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<DayAttendance>>() {
                        }.getType());
                        List<PhotoAttendanceRecord> photoAttendanceRecordList = buildList(tempList);
                        // mList is cleared first so the result replaces the old rows rather than
                        // appending to them; an empty build leaves the list empty.
                        mList.clear();
                        if (!Utils.listIsNullOrEmpty(photoAttendanceRecordList)) {
                            mList.addAll(photoAttendanceRecordList);
                        }
                        mAdapter.setList(mList);
                    }

                    @Override
                    public void fail(String msg) {
                        noNetView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        lv_photo_attendance_student.onRefreshComplete();
                        // A failure swaps in the no-net view, whose reload listener is this
                        // activity, and leaves the adapter's previous rows in place.
                        lv_photo_attendance_student.setEmptyView(noNetView);
                        ToastUtil.showToast(PhotoAttendanceStudentActivity.this, msg);
                    }
                }
        );
    }

    /**
     * 刷新
     */
    @Override
    protected void refresh() {
        // Re-runs the list query with the current year, month and filters.
        queryPhotoAttendanceStudentList();
    }

    /**
     * Flattens the server's per-day groups into one list in which each day contributes a header
     * record holding only attendanceDateStr, followed by copies of that day's records. For
     * example, day D1 with two records and day D2 with one give [D1 header, r1, r2, D2 header,
     * r3]. Empty days are removed from the passed list itself first, so they get no header, and
     * null or empty input returns an empty list.
     */
    private List<PhotoAttendanceRecord> buildList(List<DayAttendance> tempList) {
        List<PhotoAttendanceRecord> distList = new ArrayList<>();
        if (!Utils.listIsNullOrEmpty(tempList)) {
            //去除没有考勤记录的日期
            for (Iterator<DayAttendance> iterator = tempList.iterator(); iterator.hasNext(); ) {
                DayAttendance dayAttendance = iterator.next();
                if (Utils.listIsNullOrEmpty(dayAttendance.oneDayAttendanceList)) {
                    iterator.remove();
                }
            }
            Long attendDate = null;
            for (DayAttendance dayAttendance : tempList) {
                // A header is added only when this entry's timestamp differs from the previous
                // entry's, so consecutive entries with the same attendDate share one header; the
                // Long values are compared by value through compareTo.
                if (attendDate == null || dayAttendance.attendDate.compareTo(attendDate) != 0) {
                    PhotoAttendanceRecord photoAttendanceRecord = new PhotoAttendanceRecord();
                    photoAttendanceRecord.attendanceDateStr = DateUtils.timestamp2String(dayAttendance.attendDate, "MM-dd");
                    distList.add(photoAttendanceRecord);
                }
                if (!Utils.listIsNullOrEmpty(dayAttendance.oneDayAttendanceList)) {
                    for (PhotoAttendanceRecord item : dayAttendance.oneDayAttendanceList) {
                        // Copies five fields into a fresh record and leaves attendanceDateStr
                        // unset, unlike the header rows.
                        PhotoAttendanceRecord photoAttendanceRecord = new PhotoAttendanceRecord();
                        photoAttendanceRecord.imageUrl = item.imageUrl;
                        photoAttendanceRecord.attendTime = item.attendTime;
                        photoAttendanceRecord.attendScheduleType = item.attendScheduleType;
                        photoAttendanceRecord.attendanceState = item.attendanceState;
                        photoAttendanceRecord.attendanceStateType = item.attendanceStateType;

                        distList.add(photoAttendanceRecord);
                    }
                }
                // Stored after the day's records so that the next entry is compared against it.
                attendDate = dayAttendance.attendDate;
            }
        }
        return distList;
    }

    /**
     * Fetches the schedule codes the school uses and appends one label and code per entry to the
     * schedule picker; until it returns, the picker offers only 全部.
     */
    private void queryScheduleType() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("schoolId", spu.getString("school_id"));
        VolleyUtil.requestJSONObject(this, Request.Method.GET,
                HttpUrl.URL_PHOTO_ATTENDANCE_SCHEDULE_TYPE, params, new VolleyUtil.IData() {
                    @Override
                    public void success(JSONObject response) {
                        // This endpoint's payload is read through getData, not through getList as
                        // in the list query.
                        String listJson = VolleyUtil.getData(response);
                        List<Integer> distList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Integer>>() {
                        }.getType());
                        for (Integer integer : distList) {
                            String scheduleType = "";
                            switch (integer) {
                                case 1:
                                    scheduleType = "上午进校";
                                    break;
                                case 2:
                                    scheduleType = "上午离校";
                                    break;
                                case 3:
                                    scheduleType = "下午进校";
                                    break;
                                case 4:
                                    scheduleType = "下午离校";
                                    break;
                                case 5:
                                    scheduleType = "晚上进校";
                                    break;
                                case 6:
                                    scheduleType = "晚上离校";
                                    break;
                            }
                            // Each code is appended in server order next to its label, so the
                            // picker index maps to the server code through scheduleCodeList.
                            // A code outside 1–6 adds an empty entry.
                            scheduleTypeList.add(scheduleType);
                            scheduleCodeList.add(integer);
                            // The picker is reset after every append, so it holds the full list
                            // once the loop ends.
                            pv_period.setPicker(scheduleTypeList);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        // On failure the picker keeps only 全部, and a toast shows the message.
                        ToastUtil.showToast(PhotoAttendanceStudentActivity.this, msg);
                    }
                }
        );
    }

    @Override
    public void onPreview(PhotoAttendanceRecord item) {
        Intent intent = new Intent(PhotoAttendanceStudentActivity.this, ImagePreviewActivity.class);
        intent.putExtra("remotepath", item.imageUrl);
        startActivity(intent);
    }
}
