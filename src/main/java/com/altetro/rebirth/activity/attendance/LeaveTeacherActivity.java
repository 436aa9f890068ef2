/*
 * Teacher-side list of a class's leave requests for a chosen month, with pull-to-refresh,
 * load-more paging and approve or reject actions. showOperate is decided once in onCreate, from a
 * "classId" extra or a role_id of "32", and is passed to LeaveAdapter. Through the OnClickListener
 * interface, the adapter calls back approve or reject. startDate, endDate and pageNum are shared:
 * refresh resets the page to 1, onLoadMore advances it, and queryLeaveList reads all three. A
 * confirmed decision goes through leaveAduit with status 1 or 2, and a success reloads from page
 * 1.
 */
package com.altetro.rebirth.activity.attendance;

import android.os.Bundle;
import android.view.View;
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
import com.altetro.rebirth.utils.ui.DialogUtil;
import com.altetro.rebirth.view.XListView;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请假条教师端
 */
public class LeaveTeacherActivity extends BaseActivity implements LeaveAdapter.OnClickListener {

	private final static String TAG = LeaveTeacherActivity.class.getSimpleName();
    private TextView tv_date;
    private RelativeLayout rl_date; 
    private XListView lv_leave;
    private LeaveAdapter adapter;
    private List<Leave> leaveList = new ArrayList<Leave>();

    private TimePickerView pickerView;
    private String startDate;
    private String endDate;
	private int pageNum = 1;
	private int pageSize = 20;
	/**
	 * Null when the extra is missing, and the stored class_id is used in its place.
	 */
	private String classId;
	/**
	 * false by default. It must be set before initUI, because the adapter reads it only when it is
	 * constructed.
	 */
	private boolean showOperate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_leave);
		classId = getIntent().getStringExtra("classId");
		// A non-empty classId extra turns on the approve and reject operations.
		if(!Utils.isEmpty(classId)){
			showOperate = true;
		}else if("32".equals(spu.getString("role_id"))){
			//角色为32时也显示审批操作
			showOperate = true;
		}
        // Runs after showOperate is settled and before tv_date is used below.
        initUI();
		startDate = DateUtils.getFirstDayOfMonth(new Date());
		endDate = DateUtils.getLastDayOfMonth(new Date());
		tv_date.setText(DateUtils.dateToString(new Date(), "yyyy年MM月"));
		queryLeaveList();
    }


	private void initUI() {
		tv_title.setText("请假条");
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
				// The range covers the full month of the picked date, as set in onCreate.
				startDate = DateUtils.getFirstDayOfMonth(date);
				endDate = DateUtils.getLastDayOfMonth(date);
				tv_date.setText(DateUtils.dateToString(date, "yyyy年MM月"));
				// refresh sets pageNum back to 1, so the new month replaces the list.
				refresh();
			}
		});
		lv_leave = (XListView) findViewById(R.id.lv_leave);
		adapter = new LeaveAdapter(this,showOperate);
		// Loading is on at first; each query result then turns it on or off based on how full the
		// page was.
		lv_leave.setPullLoadEnable(true);
		lv_leave.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
			@Override
			public void onLoadMore() {
				// pageNum moves forward before the query, so the request asks for the next page
				// and the result is appended.
				pageNum++;
				queryLeaveList();
			}
		});
		lv_leave.setAdapter(adapter);
		adapter.setOnClickListener(this);
	}
	    
	private void onLoad() {
		lv_leave.stopRefresh();
		lv_leave.stopLoadMore();
		lv_leave.setRefreshTime("刚刚");
	}

	/**
	 * Overrides BaseActivity's refresh. It restarts paging at 1 so the response clears leaveList.
	 */
	@Override
	protected void refresh() {
		pageNum =1;
		queryLeaveList();
	}


    private void queryLeaveList(){
    	Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// A non-empty classId from the intent wins over the stored class_id.
		if(!Utils.isEmpty(classId)){
			params.put("classId", classId);
		}else{
			params.put("classId", spu.getString("class_id"));
		}
		VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_QUERY_LEAVE_TEACHER, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				onLoad();
				String list = VolleyUtil.getList(response);
				List<Leave> tempList = GsonUtil.toArrayListfromJson(list, new TypeToken<ArrayList<Leave>>(){}.getType());
				if(pageNum==1){
					leaveList.clear();
				}
				// With pageSize 20, a full page of 20 keeps load-more on, and a short page such as
				// 12 turns it off.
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
				// A failed query stops the indicators, disables load-more and shows the server's
				// message.
				onLoad();
				lv_leave.setPullLoadEnable(false);
				ToastUtil.showToast(LeaveTeacherActivity.this, msg);
			}
		});
    }

	@Override
	public void approve(final String id) {
		DialogUtil dialogUtil = new DialogUtil(this,false);
		dialogUtil.showDialog("确定通过吗？", "", new DialogUtil.OnDialogSureClickListener() {
			@Override
			public void onDialogSureBtnClick() {
				leaveAduit(id,1);
			}
		});
	}

	@Override
	public void reject(final String id) {
		DialogUtil dialogUtil = new DialogUtil(this,false);
		dialogUtil.showDialog("确定拒绝吗？", "", new DialogUtil.OnDialogSureClickListener() {
			@Override
			public void onDialogSureBtnClick() {
				leaveAduit(id,2);
			}
		});
	}

	/**
	 * Sends the leave id, the current userId and the status (1 approves, 2 rejects) under the
	 * "approve" key.
	 */
	private void leaveAduit(String id, int status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("userId", spu.getString("userId"));
		params.put("approve", status);
		VolleyUtil.requestJSONObject(this, Method.GET, HttpUrl.URL_LEAVE_AUDIT, params, new VolleyUtil.IData() {

			@Override
			public void success(JSONObject response) {
				ToastUtil.showToast(LeaveTeacherActivity.this, "操作成功");
				// Reloads the list from the first page.
				refresh();
			}

			@Override
			public void fail(String msg) {
				// A failure shows only a toast, and the list is not reloaded.
				ToastUtil.showToast(LeaveTeacherActivity.this, msg);
			}
		});
	}
}
