/*
 * Lists a class's abnormal attendance records for one day. onCreate takes the starting day, a
 * yyyyMMdd string, from the intent, builds the date label, picker and list in initUI, then fetches
 * the records. Picking a date in the picker updates the label and curTime and fetches again.
 * curTime is the state all three share, so it must stay in yyyyMMdd form. Each successful response
 * replaces the adapter's whole list, and a failure only shows a toast.
 */
package com.altetro.rebirth.activity.photoattendance;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.photoattendance.adapter.AbnormalRecordAdapter;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceRecord;
import com.altetro.rebirth.base.BaseActivity;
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

import org.json.JSONObject;

/**
 * 考勤异常
 *
 */
public class AbnormalRecordActivity extends BaseActivity {

    private ListView lv_exception;
    private AbnormalRecordAdapter adapter;
    private TextView tv_date;
    private TimePickerView pvTime;
    private String curTime;
    private List<PhotoAttendanceRecord> mList;
    private String classId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_exception);
        curTime = getIntent().getStringExtra("curTime");
        classId = getIntent().getStringExtra("classId");
        // initUI must run before the first query, because the success callback hands the result to
        // the adapter that initUI creates.
        initUI();
        queryAbnormalRecord();
    }

    private void initUI() {
        tv_title.setText("考勤异常");
        tv_date = (TextView) findViewById(R.id.tv_date);
        // The yyyyMMdd value is reformatted as year年month月day日, followed by >> to mark the label
        // as tappable.
        tv_date.setText(DateUtils.convertDateString(curTime, "yyyyMMdd", "yyyy年MM月dd日") + ">>");
        tv_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pvTime is assigned further down in initUI, but this handler runs only on a tap,
                // after initUI has finished.
                pvTime.show();
            }
        });

        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // The picker opens on the same day the label shows.
        pvTime.setTime(DateUtils.stringToDate(curTime, "yyyyMMdd"));
        pvTime.setCancelable(true);

        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                tv_date.setText(DateUtils.dateToString(date, "yyyy年MM月dd日") + ">>");
                // curTime is updated before the query runs, because queryAbnormalRecord reads it
                // to build the request date.
                curTime = DateUtils.dateToString(date, "yyyyMMdd");
                queryAbnormalRecord();
            }
        });
        lv_exception = (ListView) findViewById(R.id.lv_exception);
        adapter = new AbnormalRecordAdapter(this);
        lv_exception.setAdapter(adapter);
    }

    private void queryAbnormalRecord() {
        Map<String, Object> params = new HashMap<>();
        // Operator and class are read from stored preferences under the keys userId and class_id.
        params.put("operaterId", spu.getString("userId"));
        params.put("classId", spu.getString("class_id"));
        // The request sends curTime as a timestamp converted from its yyyyMMdd form.
        params.put("date", DateUtils.getTimestampsFromString(curTime, "yyyyMMdd"));
        // 1 = POST
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_PHOTO_ATTENDANCE_ABNORMAL_RECORD, params, new VolleyUtil.IData() {

            @Override
            public void success(JSONObject response) {
                String listJson = VolleyUtil.getList(response);
                // The list JSON is parsed into a fresh ArrayList, which replaces mList and becomes
                // the adapter's data.
                mList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<PhotoAttendanceRecord>>() {}.getType());
                adapter.setList(mList);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(AbnormalRecordActivity.this, msg);
            }
        });
    }
}
