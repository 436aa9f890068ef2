/*
 * Shows a student's attendance for one month, viewed either by the student or by a parent. initUI
 * uses the stored userType to pick the header name and decide whether the leave-note button is
 * shown, then sets up a year-month picker and the list adapter; onCreate then queries the current
 * month. queryAttendanceByStudentId turns any date into a first-to-last-day range, chooses whose
 * id to send, shows a loading dialog and posts the request. The handler hides the dialog, parses
 * the records and refills the list, and picking a month reruns the same query.
 */
package com.altetro.rebirth.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceParentActivity extends BaseActivity {
    private static final String TAG = "AttendanceParentActivity";
    private AttendaceAdapter adapter;
    private List<Attendance> attendanceList;
    private ListView lv_parent_attendance;
    private TimePickerView pvTime;
    private TextView tv_date;
    private TextView tv_name;
    private TextView tv_right;
    /**
     * Every message, success or failure, first hides the loading dialog that was opened before the
     * request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AttendanceParentActivity.this.loadingDialogUtil.hide();
            switch (msg.what) {
                case -100:
                    ToastUtil.showToast(AttendanceParentActivity.this, (String) msg.obj);
                    return;
                case 100:
                    String data = VolleyUtil.getData(msg.obj);
                    AttendanceParentActivity.this.attendanceList = GsonUtil.toArrayListfromJson(data, new TypeToken<ArrayList<Attendance>>() {
                    }.getType());
                    // An empty or null result still reaches setList below, so the previous month's
                    // rows are replaced, and the toast explains the empty view.
                    if (Utils.listIsNullOrEmpty(AttendanceParentActivity.this.attendanceList)) {
                        ToastUtil.showToast(AttendanceParentActivity.this, "没有考勤记录");
                    }
                    AttendanceParentActivity.this.adapter.setList(AttendanceParentActivity.this.attendanceList);
                    return;
                case 1003:
                    ToastUtil.showToast(AttendanceParentActivity.this, Integer.valueOf(R.string.request_no_net));
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_parent);
        // initUI must run first, because the handler writes to the adapter it creates.
        initUI();
        queryAttendanceByStudentId(new Date());
    }

    private void initUI() {
        this.tv_title.setText("考勤");
        this.tv_right = (TextView) findViewById(R.id.tv_right);
        this.tv_right.setText("请假条");
        this.tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leave-note screen is reachable only for userType 2, since the button is
                // hidden for every other value.
                Intent intent = new Intent(AttendanceParentActivity.this, LeaveParentActivity.class);
                AttendanceParentActivity.this.startActivity(intent);
            }
        });
        this.tv_name = (TextView) findViewById(R.id.tv_name);
        String userType = this.spu.getString("userType");
        // userType 2 shows the leave button and the child's name. Every other value, including a
        // missing one, hides the button and shows the user's own name.
        if ("2".equals(userType)) {
            this.tv_right.setVisibility(View.VISIBLE);
            this.tv_name.setText(this.spu.getString("child_name"));
        } else {
            this.tv_right.setVisibility(View.GONE);
            this.tv_name.setText(this.spu.getString("userName"));
        }
        this.tv_date = (TextView) findViewById(R.id.tv_date);
        this.tv_date.setText(DateUtils.dateToString(new Date(), "yyyy年MM月") + ">>");
        this.tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceParentActivity.this.pvTime.show();
            }
        });
        // YEAR_MONTH picks a month. The day inside the chosen date does not matter, because the
        // query spans the whole month.
        this.pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
        this.pvTime.setTime(new Date());
        this.pvTime.setCancelable(true);
        this.pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                AttendanceParentActivity.this.tv_date.setText(DateUtils.dateToString(date, "yyyy年MM月") + ">>");
                AttendanceParentActivity.this.queryAttendanceByStudentId(date);
            }
        });
        this.lv_parent_attendance = (ListView) findViewById(R.id.lv_attendance);
        this.adapter = new AttendaceAdapter(this);
        this.lv_parent_attendance.setAdapter(this.adapter);
    }

    private void queryAttendanceByStudentId(Date date) {
        // Both bounds come from the chosen date's month, so any day within a month yields the same
        // range.
        String openTime = DateUtils.getFirstDayOfMonth(date);
        String endTime = DateUtils.getLastDayOfMonth(date);
        Map<String, Object> params = new HashMap<>();
        params.put("openTime", openTime);
        params.put("endTime", endTime);
        params.put("classId", this.spu.getString("class_id"));
        String userType = this.spu.getString("userType");
        // userType 1 sends the user's own id as studentId, and any other value sends the stored
        // child id. This matches the name shown in initUI only for types 1 and 2.
        if ("1".equals(userType)) {
            params.put("studentId", this.spu.getString("userId"));
        } else {
            params.put("studentId", this.spu.getString("child_id"));
        }
        // The dialog is opened here and closed in the handler on any response message.
        this.loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_QUERY_ATTENDANCE_PARENT, params, this.handler, 100, -100);
    }
}
