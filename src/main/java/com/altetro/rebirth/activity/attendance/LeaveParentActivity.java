/*
 * Shows a student's leave requests for one calendar month and offers a button that opens
 * LeaveAddActivity. onCreate and the month picker set startDate, endDate and pageNum, and
 * queryLeaveList reads them and merges each response into leaveList. A first page replaces the
 * list and any later page is appended. The student id comes from the "studentId" extra, or else
 * from the stored child_id. Coming back from the add screen with the matching request code and
 * RESULT_CANCELED reloads the list from page 1.
 */
package com.altetro.rebirth.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.attendance.adapter.LeaveAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Leave;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.XListView;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请假条家长端
 */
public class LeaveParentActivity extends BaseActivity {

	private final static String TAG = LeaveParentActivity.class.getSimpleName();
	/**
	 * Matched in onActivityResult to spot a return from LeaveAddActivity.
	 */
	private final static int REQUEST_LEAVE_ADD = 0;
    private ImageView iv_right;
    private TextView tv_date;
    private RelativeLayout rl_date;
    private XListView lv_leave;
    private LeaveAdapter adapter;
    /**
     * Builds up across pages and is handed whole to the adapter after each response.
     */
    private List<Leave> leaveList = new ArrayList<Leave>();

    private TimePickerView pickerView;
    private String startDate;
    private String endDate;
    /**
     * One-based. A value of 1 makes the next response clear leaveList instead of appending to it.
     */
    private int pageNum = 1;
	private int pageSize = 20;
	private String studentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_leave);
		// Null when the extra is missing; queryLeaveList then falls back to the stored child_id.
		studentId = getIntent().getStringExtra("studentId");
        initUI();
		// initUI has to run first, because tv_date is looked up there and is used on the next
		// line; the starting range is the current month.
		startDate = DateUtils.getFirstDayOfMonth(new Date());
		endDate = DateUtils.getLastDayOfMonth(new Date());
		tv_date.setText(DateUtils.dateToString(new Date(), "yyyy年MM月"));
		queryLeaveList();
    }


	private void initUI() {
		tv_title.setText("请假条");
		iv_right = (ImageView)findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setBackgroundResource(R.drawable.nav_add);
		iv_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeaveParentActivity.this, LeaveAddActivity.class);
				startActivityForResult(intent, REQUEST_LEAVE_ADD);
			}
		});
		tv_date = (TextView) findViewById(R.id.tv_date);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		rl_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerView.show();
			}
		});
		pickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
		pickerView.setCancelable(true);
		pickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// After picking a month, startDate and endDate cover the whole chosen month,
				// matching the full-month range used in onCreate.
				startDate = DateUtils.getFirstDayOfMonth(date);
				endDate = DateUtils.getLastDayOfMonth(date);
				tv_date.setText(DateUtils.dateToString(date, "yyyy年MM月"));
				// Going back to page 1 makes the new month's results replace the old list rather
				// than add to it.
				pageNum = 1;
				queryLeaveList();
			}
		});
		lv_leave = (XListView) findViewById(R.id.lv_leave);
		// Passes false for the flag that the teacher screen sets from showOperate.
		adapter = new LeaveAdapter(this,false);
		lv_leave.setPullRefreshEnable(false);
		lv_leave.setAdapter(adapter);
	}

    private void queryLeaveList(){
    	Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// A non-empty studentId from the intent wins over the stored child_id.
		if(!Utils.isEmpty(studentId)) {
			params.put("stId", studentId);
		}else {
			params.put("stId", spu.getString("child_id"));
		}
		VolleyUtil.requestJSONObject(this, Method.GET, HttpUrl.URL_QUERY_LEAVE_PARENT, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				// Stops the list's refresh and load-more indicators before any parsing.
				onLoad();
				String list = VolleyUtil.getList(response);
				List<Leave> tempList = GsonUtil.toArrayListfromJson(list, new TypeToken<ArrayList<Leave>>(){}.getType());
				// Only a first-page response clears the list; later pages are added after what is
				// already there.
				if(pageNum==1){
					leaveList.clear();
				}
				// A full page suggests more rows exist. With pageSize 20, 20 items turns
				// pull-to-load on and 7 turns it off.
				if(!Utils.listIsNullOrEmpty(tempList)&&pageSize<=tempList.size()){
					lv_leave.setPullLoadEnable(true);
				}else{
					lv_leave.setPullLoadEnable(false);
				}
				leaveList.addAll(tempList);
				adapter.setList(leaveList);
			}
			
			@Override
			public void fail(String msg) {
				onLoad();
				// After a failure, further loading stays off until a later success turns it back
				// on.
				lv_leave.setPullLoadEnable(false);
				ToastUtil.showToast(LeaveParentActivity.this, msg);
			}
		});
    }

	/**
	 * Resets the XListView header and footer and sets the refresh label to "刚刚".
	 */
	private void onLoad() {
		lv_leave.stopRefresh();
		lv_leave.stopLoadMore();
		lv_leave.setRefreshTime("刚刚");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload runs after a one-second Thread.sleep. thread.run() runs the Runnable directly
		// on the calling thread, so no new thread is started.
		if(resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_LEAVE_ADD){
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					pageNum = 1;
					queryLeaveList();
				}
			});
			try {
				Thread.sleep(1000);
				thread.run();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
