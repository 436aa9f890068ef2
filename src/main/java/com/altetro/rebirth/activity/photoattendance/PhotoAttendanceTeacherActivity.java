/*
 * Shows a teacher one class's photo attendance for a single day: a date picker chooses the day,
 * and `queryAttendance` posts it to the server. It then fills the summary counters and the
 * per-student photo list. The chosen day lives in `curTime` as a yyyyMMdd string. It is read by
 * the date label, the picker, the query and the intents that open the record and abnormal-record
 * screens, so all of them always work on the same day.
 */
package com.altetro.rebirth.activity.photoattendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.photoattendance.adapter.PhotoAttendanceAdapter;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendance;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @类名: PhotoAttendanceTeacherActivity
 * @描述: 拍照考勤教师端
 */
public class PhotoAttendanceTeacherActivity extends BaseActivity {

    private static final String TAG = "PhotoAttendanceTeacherActivity";

    private ImageView iv_right;

    private TextView tv_date;
    TimePickerView pvTime;

    private TextView tv_attendance_percent;
    private TextView tv_normal;
    private TextView tv_leave;
    private TextView tv_abnormal;

    private RelativeLayout rl_leave;
    private RelativeLayout rl_abnormal;

    private ListView lv_attendance;
    private PhotoAttendanceAdapter adapter;

    /**
     * Set in onCreate to today and replaced by each picker selection; every date the screen sends
     * or shows is derived from this string, so it must stay in yyyyMMdd form.
     */
    private String curTime;  //yyyyMMdd

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_attendance_teacher);
        // `curTime` has to be set before `initUI`, because `initUI` formats it into the date label
        // and seeds the picker with it.
        curTime = DateUtils.dateToString(new Date(), "yyyyMMdd");
        initUI();
        // Called after `initUI` because the response handler writes straight into the views and
        // adapter that `initUI` creates.
        queryAttendance();
    }


    private void initUI() {
        tv_title.setText("拍照考勤");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.icon_photo_attendance_record);
        iv_right.setVisibility(View.VISIBLE);
        // The record screen receives the currently selected day, not today, so a teacher who
        // picked an earlier date sees that date's records.
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoAttendanceTeacherActivity.this, PhotoAttendanceTeacherRecordActicity.class);
                intent.putExtra("curTime", curTime);
                startActivity(intent);
            }
        });

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setText(DateUtils.convertDateString(curTime, "yyyyMMdd", "yyyy-MM-dd"));
        // The picker starts on the same day the label shows; a selection rewrites both the label
        // and `curTime`, and then reloads the data.
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(DateUtils.stringToDate(curTime, "yyyyMMdd"));
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_date.setText(DateUtils.dateToString(date, "yyyy-MM-dd"));
                // `curTime` is updated before `queryAttendance` runs, because the query reads it
                // to build the date parameter.
                curTime = DateUtils.dateToString(date, "yyyyMMdd");
                queryAttendance();
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvTime.show();
            }
        });

        tv_attendance_percent = (TextView) findViewById(R.id.tv_attendance_percent);
        tv_normal = (TextView) findViewById(R.id.tv_normal);
        tv_leave = (TextView) findViewById(R.id.tv_leave);
        tv_abnormal = (TextView) findViewById(R.id.tv_abnormal);

        rl_leave = (RelativeLayout) findViewById(R.id.rl_leave);
        rl_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl_abnormal = (RelativeLayout) findViewById(R.id.rl_abnormal);
        rl_abnormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the record button, this passes the selected day along, so the abnormal list
                // matches the counters shown here.
                Intent intent = new Intent(PhotoAttendanceTeacherActivity.this, AbnormalRecordActivity.class);
                intent.putExtra("curTime", curTime);
                startActivity(intent);
            }
        });

        lv_attendance = (ListView) findViewById(R.id.lv_attendance);

        // The adapter starts with no list and so shows no rows until the first successful response
        // calls `setList`.
        adapter = new PhotoAttendanceAdapter(this);
        lv_attendance.setAdapter(adapter);
    }

    /**
     * Posts the class id, operator id and the selected day, converted to a timestamp, and shows a
     * dialog the user cannot cancel until a reply arrives.
     */
    private void queryAttendance() {
        loadingDialogUtil.showUnCancelDialog("");
        Map<String, Object> params = new HashMap<>();
        params.put("classId", spu.getString("class_id"));
        params.put("operaterId", spu.getString("userId"));
        params.put("date", DateUtils.getTimestampsFromString(curTime, "yyyyMMdd"));

        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_PHOTO_ATTENDANCE_CLASS, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                loadingDialogUtil.hide();
                PhotoAttendance photoAttendance = GsonUtil.fromJson(VolleyUtil.getData(response), PhotoAttendance.class);

                // The server's attendance value is shown as-is with a percent sign, so 95 becomes
                // "出勤率95%"; no rounding or scaling happens here.
                tv_attendance_percent.setText("出勤率" + photoAttendance.attendance + "%");
                tv_normal.setText("" + photoAttendance.normalTotal);
                tv_leave.setText("" + photoAttendance.leaveTotal);
                tv_abnormal.setText("" + photoAttendance.abnormalTotal);

                // Replaces the adapter's whole list; a later day's response fully overwrites the
                // previous day's rows.
                adapter.setList(photoAttendance.studentAttendRecordList);
            }

            @Override
            public void fail(String msg) {
                // On failure only the dialog is hidden, so the counters and list keep whatever the
                // last successful query put there.
                loadingDialogUtil.hide();
            }
        });
    }


}
