/*
 * Shows a paged, filterable list of dormitory attendance records and opens a detail screen for a
 * tapped dormitory. Filters live in fields: a single day, attendance status, time period and a
 * typed room name. Each filter change resets pageNum to 1 and calls queryDormList, which posts the
 * filters plus school, user and role to the dorm list URL. On success it clears dormList for page
 * 1, appends the rows, hands the list to DormAdapter and turns pull-up loading on or off by page
 * fullness; on failure it shows the no-network view and steps the page back.
 */
package com.altetro.rebirth.activity.dormattendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.dormattendance.adapter.DormAdapter;
import com.altetro.rebirth.activity.dormattendance.bean.DormInfo;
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

/**
 * Description:宿舍查勤页面 
 */
public class DormActivity extends BaseActivity implements NoNetView.ReloadListener{
	/**
	 * Rows of every page loaded so far for the current filters; cleared when page 1 succeeds and
	 * passed to the adapter after every success.
	 */
	private List<DormInfo> dormList = new ArrayList<DormInfo>();//宿舍信息
	private DormAdapter mAdapter;
	private PullToRefreshListView lv_dorm;//查勤信息
	private NoDataView noDataView;//没有数据的页面
	private NoNetView noNetView;//没有网络的页面
	//查询条件
	private String roleId;//角色id
	private long beginTime;//开始时间,时间戳
	private long endTime;//结束时间,时间戳
	/**
	 * Index chosen in the status picker, sent unchanged as dormAttendanceType; 0 is the first
	 * entry, meaning all, and is also the starting value.
	 */
	private int status;//考勤状态(查询)
	/**
	 * Index chosen in the period picker, sent as scheduleType and passed to the detail screen;
	 * starts at 0, the all entry.
	 */
	private int period;//考勤时段(查询)
	/**
	 * Null until the search box is first edited; sent as roomName.
	 */
	private String dormitoryName;//查询条件，宿舍名称
	private ArrayList<String> statusList = new ArrayList<String>();
	private ArrayList<String> periodList = new ArrayList<String>();
	private CustomBar cb_date;//时间弹窗控制器
	private CustomBar cb_status;//考勤状态弹窗控制器
	private CustomBar cb_period;//考勤时段弹窗控制器
	private TimePickerView pv_time;//选择时间弹窗
	private OptionsPickerView pv_status;//考勤状态
	private OptionsPickerView pv_period;//考勤时段
	
	/**
	 * Page to request next: reset to 1 by every filter change, pull-down and refresh, raised by
	 * pull-up, and lowered again when a later page fails.
	 */
	private int pageNum = 1;// 页数
	private int pageSize = 20;// 每页显示多少条数据
	
	private RelativeLayout rl_search_unreal;// 假的搜索条目
	private RelativeLayout rl_search;
	private EditText et_search;// 搜索框
	private TextView tv_cancel;// 取消按钮
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorm);
		// Optional; when missing or empty, queryDormList falls back to the role_id stored in spu.
		roleId = getIntent().getStringExtra("roleId");
		Date date = new Date();
		// Both bounds are the start of the chosen day, here today; the time picker sets them the
		// same way.
		beginTime = DateUtils.getDateBeginTime(date);// 默认查当天的数据
		endTime = DateUtils.getDateBeginTime(date);// 默认查当天的数据
		initUI();
		queryDormList();// 查询宿舍考勤列表
	}
	
	/**
	 * @Description:初始化页面
	 */
	private void initUI() {
		tv_title.setText("宿舍考勤");
		
		rl_search_unreal = (RelativeLayout) findViewById(R.id.rl_search_unreal);
		// Tapping the placeholder bar hides it and reveals the real search row.
		rl_search_unreal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				rl_search_unreal.setVisibility(View.GONE);
				rl_search.setVisibility(View.VISIBLE);
			}
		});
		
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit, including the clearing done by the cancel button, reloads from page
				// 1 with the new name, so each keystroke sends a request.
				dormitoryName = editable.toString();
				pageNum = 1;
				queryDormList();
			}
		});
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clearing the text fires afterTextChanged, which reloads the list with an empty
				// room name before the search row is hidden.
				et_search.setText("");
				rl_search.setVisibility(View.GONE);
				rl_search_unreal.setVisibility(View.VISIBLE);
			}
		});
		
		// 选择时间
		cb_date = (CustomBar) findViewById(R.id.cb_date);
		cb_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pv_time.show();
			}
		});
		
		cb_date.setTxt(DateUtils.dateToString(new Date(), "MM-dd"));
		pv_time = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		// The picker opens on today and cannot go past today, so only the current or earlier days
		// can be queried.
		pv_time.setTime(new Date());
		pv_time.setCancelable(true);
		// 控制时间范围
		pv_time.setMaxTime(new Date());
		// 时间选择后回调
		pv_time.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				cb_date.setTxt(DateUtils.dateToString(date, "MM-dd"));
				// 选择完时间,需要获取当天的时间戳
				beginTime = DateUtils.getDateBeginTime(date);// 获取当天的开始时间
				endTime = DateUtils.getDateBeginTime(date);// 结束时间同样取当天的开始时间
				pageNum = 1;
				queryDormList();
			}
		});
		
		cb_status = (CustomBar) findViewById(R.id.cb_status);
		cb_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pv_status.show();
			}
		});
		pv_status = new OptionsPickerView<String>(this);
		pv_status.setCancelable(true);
		// The order of these entries defines the status codes: the chosen index, 0 to 3, is stored
		// in status as it is.
		statusList.add("全部");
		statusList.add("正常");
		statusList.add("缺勤");
		statusList.add("请假");

		pv_status.setPicker(statusList);
		pv_status.setCyclic(false);
		pv_status.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				cb_status.setTxt(statusList.get(options1));
				// After any pick the bar keeps the highlight colour and icon, even if the all
				// entry is chosen again.
				cb_status.setTxtColor(getResources().getColor(R.color.application_blue));
				cb_status.setDrawable(R.drawable.suse_sanjiao);
				status = options1;
				pageNum = 1;
				queryDormList();
			}
		});
		
		cb_period = (CustomBar) findViewById(R.id.cb_period);
		cb_period.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pv_period.show();
			}
		});
		pv_period = new OptionsPickerView<String>(this);
		pv_period.setCancelable(true);
		// As with status, the index 0 to 4 of the chosen entry becomes period.
		periodList.add("全部");
		periodList.add("早上离开");
		periodList.add("中午进来");
		periodList.add("中午离开");
		periodList.add("晚上进来");
		pv_period.setPicker(periodList);
		pv_period.setCyclic(false);
		pv_period.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				cb_period.setTxt(periodList.get(options1));
				cb_period.setTxtColor(getResources().getColor(R.color.application_blue));
				cb_period.setDrawable(R.drawable.suse_sanjiao);
				period = options1;
				pageNum = 1;
				queryDormList();
			}
		});
		
		// 初始化暂无数据
		noDataView = new NoDataView(this);
		noNetView = new NoNetView(this);
		noNetView.setReloadListener(this);
		lv_dorm = (PullToRefreshListView) findViewById(R.id.lv_dorm);
		// 设置只能下拉刷新
		lv_dorm.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Pull-up only becomes reachable after a success switches the mode to BOTH, that is after
		// a full page of pageSize rows came back.
		lv_dorm.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
				pageNum = 1;// 页数
				queryDormList();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载更多
				pageNum ++ ;
				queryDormList();
			}
		});
		lv_dorm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DormInfo dormInfo = (DormInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(DormActivity.this,DormDetailActivity.class);
				// The detail screen gets the same day range and period plus the dormitory id; the
				// status filter is not passed.
				intent.putExtra("beginTime", beginTime);// 开始时间
				intent.putExtra("endTime", endTime);// 结束时间
				intent.putExtra("dormitoryId", dormInfo.dormitoryId);// 宿舍id
				intent.putExtra("period", period);// 时段
				startActivity(intent);
			}
		});
		mAdapter = new DormAdapter(this);
		lv_dorm.setAdapter(mAdapter);
	}

	/**
	 * @Description:查询宿舍查勤列表
	 */
	private void queryDormList() {
		// Values still null, such as dormitoryName before any search, go into the map as they are.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("queryBeginTime", beginTime);
		params.put("queryEndTime", endTime);
		
		params.put("scheduleType", period);
		params.put("dormAttendanceType", status);
		params.put("roomName", dormitoryName);
		
		params.put("schoolId", spu.getString("school_id"));
		params.put("userId", spu.getString("userId"));
		// A role passed in the intent takes precedence over the stored role_id.
		if (Utils.isEmpty(roleId)) {
			params.put("userType", spu.getString("role_id"));
		} else {
			params.put("userType", roleId);
		}
		
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_DORM_LIST, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				lv_dorm.onRefreshComplete();// 结束刷新
				noNetView.setVisibility(View.GONE);
				// The no-data view is registered as the list's empty view, so it appears only when
				// the adapter has no rows.
				noDataView.setVisibility(View.VISIBLE);
				lv_dorm.setEmptyView(noDataView);
				String json = VolleyUtil.getList(response);
				List<DormInfo> orignList = GsonUtil.toArrayListfromJson(json, new TypeToken<ArrayList<DormInfo>>() {}.getType());
				// A first page replaces the list; later pages are appended to what is already
				// there.
				if (pageNum == 1) {// 每次刷新重新加载dormList
					dormList.clear();
				}
				// With pageSize 20, a reply of 7 rows or none means there is no further page, so
				// only pull-down stays; exactly 20 rows enables pull-up for the next page.
				if (Utils.listIsNullOrEmpty(orignList) || pageSize > orignList.size()) {
					lv_dorm.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					lv_dorm.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if (!Utils.listIsNullOrEmpty(orignList)) {
					dormList.addAll(orignList);
				}
				// The same dormList instance is handed to the adapter on every success.
				mAdapter.setList(dormList);
			}
			@Override
			public void fail(String msg) {
				noNetView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				lv_dorm.onRefreshComplete();// 结束刷新
				// Undoes the pull-up increment so the next pull-up asks for the same page again: a
				// failed page 3 leaves pageNum at 2, and the retry requests page 3.
				if (pageNum > 1) {
					pageNum--;
				}
				lv_dorm.setEmptyView(noNetView);
				ToastUtil.showToast(DormActivity.this,msg);
			}
		});
	}

	@Override
	protected void refresh() {
		// Reloads from the first page with the current filters.
		pageNum = 1;
		queryDormList();
	}

}
