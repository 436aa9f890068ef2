/*
 * Shows one class's attendance summary and records for a single day, for a teacher. onCreate takes
 * the day and class from the launching intent when isPush is set, or otherwise from today and the
 * stored class id, and finishes early if the day is empty. queryAttendance posts the class and
 * day. The handler hides the loading dialog, fills the normal, leave and exception counts,
 * animates a progress ring up to the normal-attendance percentage and refills the record list. The
 * date picker reruns the query for the chosen day, and the exception row opens the exception list
 * for the same class and day.
 */
package com.altetro.rebirth.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.adapter.AttendaceAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Attendance;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.RoundProgressBar;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AttendanceTeacherActivity extends BaseActivity {
    private static final String TAG = "PhotoAttendanceTeacherActivity";
    /**
     * Equals 24 × 60 × 60 × 1000, the number of milliseconds in one day.
     */
    public static long ONE_DAY_MILLSECONDS = 86400000;
    private AttendaceAdapter adapter;
    /**
     * Whole-number percentage, from 0 to 100 when normal does not exceed studentNumber. It is the
     * target the ring animation counts up to.
     */
    private int attendancePercent;
    private String classId;
    private String curTime;
    private int exception;
    private boolean isPush;
    private int leave;
    private LinearLayout ll_attendance_info;
    private LinearLayout ll_exception;
    private ListView lv_attendance;
    private int normal;
    TimePickerView pvTime;
    private RoundProgressBar roundProgressBar;
    private int studentNumber;
    private TextView tv_date;
    private TextView tv_exception;
    private TextView tv_leave;
    private TextView tv_normal;
    private TextView tv_right;
    private List<Attendance> attendanceList = new ArrayList<>();
    /**
     * Current ring value during the animation. It is shared with the animation thread and reset
     * only by the date click.
     */
    private int progress = 0;
    /**
     * Codes 100 and -100 are the ones passed with each request, and 1003 is handled as a
     * no-network toast. The loading dialog is hidden before any of them is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AttendanceTeacherActivity.this.loadingDialogUtil.hide();
            switch (msg.what) {
                case -100:
                    ToastUtil.showToast(AttendanceTeacherActivity.this, (String) msg.obj);
                    return;
                case 100:
                    JSONObject data = ((JSONObject) msg.obj).optJSONObject("data");
                    AttendanceTeacherActivity.this.studentNumber = data.optInt("studentNumber", 0);
                    // The server's record field is the normal count, used both for its label and
                    // for the percentage.
                    AttendanceTeacherActivity.this.normal = data.optInt("record", 0);
                    AttendanceTeacherActivity.this.leave = data.optInt("leave", 0);
                    AttendanceTeacherActivity.this.exception = data.optInt("error", 0);
                    AttendanceTeacherActivity.this.tv_normal.setText("" + AttendanceTeacherActivity.this.normal);
                    AttendanceTeacherActivity.this.tv_leave.setText("" + AttendanceTeacherActivity.this.leave);
                    AttendanceTeacherActivity.this.tv_exception.setText("" + AttendanceTeacherActivity.this.exception);
                    // The percentage is computed only when studentNumber is positive, which avoids
                    // dividing by zero; otherwise the previous percentage stays. For 27 normal out
                    // of 30 students, 27 / 30 × 100 gives 90.
                    if (AttendanceTeacherActivity.this.studentNumber > 0) {
                        AttendanceTeacherActivity.this.attendancePercent = Math.round((((float) AttendanceTeacherActivity.this.normal) / AttendanceTeacherActivity.this.studentNumber) * 100.0f);
                    }
                    // The ring is drawn back at 0 before animating. The count itself starts from
                    // the progress field, which the date click sets to 0 before a new day is
                    // picked.
                    AttendanceTeacherActivity.this.roundProgressBar.setProgress(0);
                    AttendanceTeacherActivity.this.setAttendancePercent();
                    String kaoqing = data.optString("kaoQingRecordList");
                    // The record list comes from a string field inside data, and the parsed result
                    // replaces the list that was cleared when the query began.
                    AttendanceTeacherActivity.this.attendanceList = GsonUtil.toArrayListfromJson(kaoqing, new TypeToken<ArrayList<Attendance>>() {
                    }.getType());
                    if (Utils.listIsNullOrEmpty(AttendanceTeacherActivity.this.attendanceList)) {
                        ToastUtil.showToast(AttendanceTeacherActivity.this, "没有考勤记录");
                    }
                    AttendanceTeacherActivity.this.adapter.setList(AttendanceTeacherActivity.this.attendanceList);
                    // The summary block is visible only when the list is non-empty and its first
                    // entry has records of its own; otherwise it is hidden.
                    if (!Utils.listIsNullOrEmpty(AttendanceTeacherActivity.this.attendanceList) && !Utils.listIsNullOrEmpty(AttendanceTeacherActivity.this.attendanceList.get(0).getKaoQingRecord())) {
                        AttendanceTeacherActivity.this.ll_attendance_info.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        AttendanceTeacherActivity.this.ll_attendance_info.setVisibility(View.GONE);
                        return;
                    }
                case 1003:
                    ToastUtil.showToast(AttendanceTeacherActivity.this, Integer.valueOf(R.string.request_no_net));
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_teacher);
        this.classId = getIntent().getStringExtra("classId");
        this.curTime = getIntent().getStringExtra("curTime");
        this.isPush = getIntent().getBooleanExtra("isPush", false);
        // Without isPush, the intent's values are ignored, and today's date in yyyyMMdd form plus
        // the stored class id are used instead.
        if (!this.isPush) {
            this.curTime = Utils.formatDate(new Date(), "yyyyMMdd");
            this.classId = this.spu.getString("class_id");
        }
        // This stops before any view is bound or any request is sent, since both the date display
        // and the picker parse curTime.
        if (Utils.isEmpty(this.curTime)) {
            ToastUtil.showToast(this, "数据错误");
            finish();
            return;
        }
        initUI();
        queryAttendance();
    }

    private void initUI() {
        this.tv_title.setText("考勤");
        this.tv_right = (TextView) findViewById(R.id.tv_right);
        this.tv_right.setText("请假条");
        this.tv_right.setVisibility(View.VISIBLE);
        this.tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendanceTeacherActivity.this, LeaveTeacherActivity.class);
                AttendanceTeacherActivity.this.startActivity(intent);
            }
        });
        this.tv_date = (TextView) findViewById(R.id.tv_date);
        this.tv_date.setText(DateUtils.convertDateString(this.curTime, "yyyyMMdd", "yyyy年MM月dd日"));
        this.pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // The picker opens on the same day the screen shows.
        this.pvTime.setTime(DateUtils.stringToDate(this.curTime, "yyyyMMdd"));
        this.pvTime.setCancelable(true);
        this.pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                AttendanceTeacherActivity.this.tv_date.setText(DateUtils.dateToString(date, "yyyy年MM月dd日"));
                AttendanceTeacherActivity.this.curTime = DateUtils.dateToString(date, "yyyyMMdd");
                AttendanceTeacherActivity.this.queryAttendance();
            }
        });
        this.tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing both fields makes the animation call a no-op, and lets the next result
                // animate from 0 rather than from the old value.
                AttendanceTeacherActivity.this.progress = 0;
                AttendanceTeacherActivity.this.attendancePercent = 0;
                AttendanceTeacherActivity.this.setAttendancePercent();
                AttendanceTeacherActivity.this.pvTime.show();
            }
        });
        this.tv_normal = (TextView) findViewById(R.id.tv_normal);
        this.tv_leave = (TextView) findViewById(R.id.tv_leave);
        this.tv_exception = (TextView) findViewById(R.id.tv_exception);
        this.ll_exception = (LinearLayout) findViewById(R.id.ll_exception);
        this.ll_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the day and class currently shown, so the exception list matches the day
                // on screen.
                Intent intent = new Intent(AttendanceTeacherActivity.this, AttendanceExceptionActivity.class);
                intent.putExtra("curTime", AttendanceTeacherActivity.this.curTime);
                intent.putExtra("classId", AttendanceTeacherActivity.this.classId);
                AttendanceTeacherActivity.this.startActivity(intent);
            }
        });
        this.lv_attendance = (ListView) findViewById(R.id.lv_attendance);
        this.adapter = new AttendaceAdapter(this);
        this.lv_attendance.setAdapter(this.adapter);
        this.roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        this.ll_attendance_info = (LinearLayout) findViewById(R.id.ll_attendance_info);
    }

    private void queryAttendance() {
        this.attendanceList.clear();
        // The dialog stays open until the handler hides it on the response.
        this.loadingDialogUtil.showUnCancelDialog("");
        Map<String, Object> params = new HashMap<>();
        params.put("classId", this.classId);
        // dayTime carries the yyyyMMdd string held in curTime.
        params.put("dayTime", this.curTime);
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_QUERY_ATTENDANCE_TEACHER, params, this.handler, 100, -100);
    }

    // Animates the progress ring step by step up to the attendance percentage
    public void setAttendancePercent() {
        new Thread() {
            @Override
            public void run() {
                // Each step adds 1 and sleeps 10 ms, so going from 0 to 90 takes about 900 ms. If
                // progress already meets or exceeds the target, the loop does nothing.
                while (AttendanceTeacherActivity.this.progress < AttendanceTeacherActivity.this.attendancePercent) {
                    AttendanceTeacherActivity.this.progress++;
                    AttendanceTeacherActivity.this.roundProgressBar.setProgress(AttendanceTeacherActivity.this.progress);
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AttendanceTeacherActivity.this.roundProgressBar.setProgress(AttendanceTeacherActivity.this.progress);
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
