/*
 * Collects one leave request for the current child and posts it to the server. A four-entry
 * options picker sets the type, two date-time pickers set the start and end, and the reason comes
 * from a text field. The picker callbacks fill leaveType, startTime and endTime, and submit reads
 * them, so a submit is refused until each has been chosen. The request result comes back through
 * handler as message codes: 100 for success and -100 for an error text, as passed to VolleyUtil,
 * and 1003, which shows the request_no_net string.
 */
package com.altetro.rebirth.activity.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.pickerview.OptionsPickerView;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 新增请假申请
 * @ClassName: LeaveAddActivity
 */
public class LeaveAddActivity extends BaseActivity {

	private final static String TAG = LeaveAddActivity.class.getSimpleName();
	private TextView tv_name;
	private TextView tv_leave_type;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private EditText et_leave_reason;
	private TextView tv_right;
	
	/**
	 * Holds 0 until a type is picked, and submit treats 0 as not chosen. The picker stores the
	 * zero-based index plus one, so the four options map to 1 through 4.
	 */
	private int leaveType;
	/**
	 * Stays null until the start picker confirms a time; submit checks for null before using it.
	 */
	private Date startTime;
	/**
	 * Stays null until the end picker confirms a time; submit checks for null before using it.
	 */
	private Date endTime;

	/**
	 * A type's position in this list is its code minus one, so the order of the add calls fixes
	 * the value sent as "type".
	 */
	private ArrayList<String> optionsItems = new ArrayList<String>();
	private OptionsPickerView<String> pickOption;// 单项picker
	private TimePickerView pickTime1;
	private TimePickerView pickTime2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_leave_add);
		initUI();
	}

	private void initUI(){
		tv_title.setText("新增");
		tv_right =(TextView) findViewById(R.id.tv_right);
		tv_right.setText("提交");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		//姓名
		tv_name = (TextView) findViewById(R.id.tv_name);
		// Shows the name stored under child_name in spu; the screen has no field to edit it.
		tv_name.setText(spu.getString("child_name"));
		
		//请假类型
		optionsItems.add("事假");
		optionsItems.add("病假");
		optionsItems.add("休学");
		optionsItems.add("其他");
		
		pickOption = new OptionsPickerView<String>(this);
		pickOption.setPicker(optionsItems);
		pickOption.setCyclic(false);
		pickOption.setCancelable(true);
		pickOption
		.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2,
					int options3) {
					// Adding one keeps 0 free to mean "none chosen". For example, picking 病假 at
					// index 1 stores 2.
					leaveType = options1+1;
				// The label uses the same index into optionsItems, so the text shown and the code
				// stored always match.
				tv_leave_type.setText(optionsItems.get(options1));
			}
		});
		tv_leave_type = (TextView) findViewById(R.id.tv_leave_type);
		tv_leave_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickOption.show();
			}
		});

		//开始时间
		pickTime1 = new TimePickerView(this, TimePickerView.Type.ALL);
		// The wheel opens at the current moment, but startTime stays null until the user confirms.
		pickTime1.setTime(new Date());
		pickTime1.setCancelable(true);
		pickTime1.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Only the label uses the formatted text; the Date object itself is kept for the
				// epoch value in submit.
				tv_start_time.setText(DateUtils.dateToString(date, "yyyy年MM月dd日 HH:mm"));
				startTime = date;
			}
		});
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime1.show();
			}
		});
		
		//结束时间
		pickTime2 = new TimePickerView(this, TimePickerView.Type.ALL);
		// As with the start picker, endTime stays unset until the user confirms a time.
		pickTime2.setTime(new Date());
		pickTime2.setCancelable(true);
		pickTime2.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				tv_end_time.setText(DateUtils.dateToString(date, "yyyy年MM月dd日 HH:mm"));
				endTime = date;
			}

		});
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime2.show();
			}
		});
		
		et_leave_reason = (EditText) findViewById(R.id.et_leave_reason);
	}
	
	/**
	 * Checks type, then start, then end, then reason, and shows a toast for the first one that
	 * fails. A request is sent only when all four pass.
	 */
	protected void submit() {
		if(leaveType==0){
			ToastUtil.showToast(this, "请选择请假类型");
		}else if(startTime==null){
			ToastUtil.showToast(this, "请选择开始时间");
		}else if(endTime==null){
			ToastUtil.showToast(this, "请选择结束时间");
		}else{
			String cause = et_leave_reason.getText().toString();
			// An empty reason or one longer than 500 String.length() units is refused with a
			// single combined message.
			if(Utils.isEmpty(cause)||cause.length()>500){
				ToastUtil.showToast(this, "请假原因不能为空且不能超过500字");
			}else{
				Map<String, Object>params = new HashMap<String, Object>();
				// Each value is sent as a string. The times go as milliseconds since the epoch
				// from Date.getTime.
				params.put("type", leaveType+"");
				params.put("stId", spu.getString("child_id"));
				params.put("paId", spu.getString("userId"));
				params.put("openTime", startTime.getTime()+"");
				params.put("endTime", endTime.getTime()+"");
				params.put("classId", spu.getString("class_id"));
				params.put("cause", cause);
				// 100 and -100 are the message codes for success and error that handler switches
				// on.
				VolleyUtil.requestJSONObject(LeaveAddActivity.this, Request.Method.POST, HttpUrl.URL_LEAVE_ADD, params, handler, 100, -100);
			}
		}
	}

	/**
	 * Created when the activity is constructed, so it is bound to that thread's Looper, and
	 * handleMessage runs there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				ToastUtil.showToast(LeaveAddActivity.this, "新增成功");
				finish();
				setResult(Activity.RESULT_OK);
				break;
			case 1003:
				ToastUtil.showToast(LeaveAddActivity.this, R.string.request_no_net);
				break;
			case -100:
				// For the -100 code, msg.obj carries the error text, which is shown as it is.
				String obj = (String) msg.obj;
				ToastUtil.showToast(LeaveAddActivity.this, obj);
				break;
			}
		}
		
	};
}
