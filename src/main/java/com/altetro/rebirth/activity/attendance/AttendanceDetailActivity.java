/*
 * Shows one attendance record. onCreate reads the record id from the launching intent, binds three
 * text views, then queryAttendanceDetail posts that id to the detail endpoint. On success the
 * response data is parsed into an AttendanceInfo, and its type, status, memo, user name and
 * timestamp fill the views; on failure the message is shown as a toast. The views must be found
 * before the request is sent, because the callback writes to them.
 */
package com.altetro.rebirth.activity.attendance;

import android.os.Bundle;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.AttendanceInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttendanceDetailActivity extends BaseActivity {
    private String attendanceId;
    private TextView tv_attendance_date;
    private TextView tv_attendance_desc;
    private TextView tv_attendance_memo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_detail);
        // The id extra is the request's only parameter; if the intent carries no id,
        // getStringExtra yields null and that null is put into the parameter map.
        this.attendanceId = getIntent().getStringExtra("id");
        this.tv_title.setText("考勤详情");
        this.tv_attendance_memo = (TextView) findViewById(R.id.tv_attendance_memo);
        this.tv_attendance_date = (TextView) findViewById(R.id.tv_attendance_date);
        this.tv_attendance_desc = (TextView) findViewById(R.id.tv_attendance_desc);
        queryAttendanceDetail();
    }

    private void queryAttendanceDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", this.attendanceId);
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_ATTENDANCE_DETAIL, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                AttendanceInfo attendanceInfo = GsonUtil.fromJson(VolleyUtil.getData(response), AttendanceInfo.class);
                // A null parse result leaves every view unchanged, and nothing is shown to the
                // user in that case.
                if (attendanceInfo != null) {
                    // Map the record type to its check-in/check-out label
                    String type;
                    if (attendanceInfo.type == 1) {
                        type = "上午进校";
                    } else if (attendanceInfo.type == 2) {
                        type = "上午离校";
                    } else if (attendanceInfo.type == 3) {
                        type = "下午进校";
                    } else if (attendanceInfo.type == 4) {
                        type = "下午离校";
                    } else if (attendanceInfo.type == 6) {
                        type = "晚修进校";
                    } else {
                        type = "晚修离校";
                    }
                    // Status 0 gets the green badge. Any other status gets gray when the memo
                    // equals the literal compared below, and pink otherwise.
                    if (attendanceInfo.status != 0) {
                        if ("未打卡".equals(attendanceInfo.memo)) {
                            AttendanceDetailActivity.this.tv_attendance_memo.setBackgroundResource(R.drawable.shape_circle_graybfbfbf);
                        } else {
                            AttendanceDetailActivity.this.tv_attendance_memo.setBackgroundResource(R.drawable.shape_circle_pink);
                        }
                    } else {
                        AttendanceDetailActivity.this.tv_attendance_memo.setBackgroundResource(R.drawable.shape_circle_green);
                    }
                    // The label and the memo are joined with no separator, so the memo follows the
                    // type label directly; the description line puts the user name in front of the
                    // same text.
                    AttendanceDetailActivity.this.tv_attendance_memo.setText(type + attendanceInfo.memo);
                    AttendanceDetailActivity.this.tv_attendance_date.setText(DateUtils.timestamp2String(attendanceInfo.timeStamp, "yyyy-MM-dd HH:mm"));
                    AttendanceDetailActivity.this.tv_attendance_desc.setText(attendanceInfo.userName + type + attendanceInfo.memo);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(AttendanceDetailActivity.this, msg);
            }
        });
    }
}
