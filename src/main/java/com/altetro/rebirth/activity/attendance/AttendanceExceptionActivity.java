/*
 * Lists a class's exceptional attendance records for a single day, with a date picker to change
 * that day. The launching intent supplies the class id and a yyyyMMdd day string. initUI formats
 * that day for display, primes the picker with it, attaches the adapter and sends the first query.
 * Each query is answered through the handler, which either toasts an error or replaces the
 * adapter's list with the parsed records; choosing a new date updates curTime and queries again.
 */
package com.altetro.rebirth.activity.attendance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.attendance.adapter.AttendanceExceptionAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.AttendanceInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceExceptionActivity extends BaseActivity {
    private static final String TAG = "AttendanceExceptionActivity";
    private AttendanceExceptionAdapter adapter;
    private String classId;
    /**
     * Day in yyyyMMdd form. It is both shown on screen and sent as the query's start and end, and
     * the picker callback overwrites it.
     */
    private String curTime;
    private List<AttendanceInfo> list;
    private ListView lv_exception;
    private TimePickerView pvTime;
    private TextView tv_date;
    /**
     * Runs on the thread that created the activity. 100 and -100 are the success and failure codes
     * passed with each request, and 1003 is shown as a no-network toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -100:
                    ToastUtil.showToast(AttendanceExceptionActivity.this, (String) msg.obj);
                    return;
                case 100:
                    String data = VolleyUtil.getData(msg.obj);
                    // The list is replaced rather than appended to, so each query shows only the
                    // chosen day's records.
                    AttendanceExceptionActivity.this.list = GsonUtil.toArrayListfromJson(data, new TypeToken<ArrayList<AttendanceInfo>>() {
                    }.getType());
                    AttendanceExceptionActivity.this.adapter.setList(AttendanceExceptionActivity.this.list);
                    return;
                case 1003:
                    ToastUtil.showToast(AttendanceExceptionActivity.this, Integer.valueOf(R.string.request_no_net));
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_exception);
        this.curTime = getIntent().getStringExtra("curTime");
        this.classId = getIntent().getStringExtra("classId");
        initUI();
    }

    private void initUI() {
        this.tv_title.setText("考勤异常");
        this.tv_date = (TextView) findViewById(R.id.tv_date);
        this.tv_date.setText(DateUtils.convertDateString(this.curTime, "yyyyMMdd", "yyyy年MM月dd日") + ">>");
        // The listener reads pvTime only when tapped, so building the picker after this point is
        // fine.
        this.tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceExceptionActivity.this.pvTime.show();
            }
        });
        this.pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        this.pvTime.setTime(DateUtils.stringToDate(this.curTime, "yyyyMMdd"));
        this.pvTime.setCancelable(true);
        this.pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                AttendanceExceptionActivity.this.tv_date.setText(DateUtils.dateToString(date, "yyyy年MM月dd日") + ">>");
                AttendanceExceptionActivity.this.curTime = DateUtils.dateToString(date, "yyyyMMdd");
                AttendanceExceptionActivity.this.queryAttendanceException();
            }
        });
        this.lv_exception = (ListView) findViewById(R.id.lv_exception);
        this.adapter = new AttendanceExceptionAdapter(this);
        this.lv_exception.setAdapter(this.adapter);
        // The query runs last so that the adapter the handler writes to already exists.
        queryAttendanceException();
    }

    protected void queryAttendanceException() {
        Map<String, Object> params = new HashMap<>();
        params.put("classId", this.classId);
        // Using the same value for openTime and endTime limits the query to one day.
        params.put("openTime", this.curTime);
        params.put("endTime", this.curTime);
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_QUERY_EXCEPTION_ATTENDANCE, params, this.handler, 100, -100);
    }
}
