/*
 * Loads and shows one dorm room's attendance detail for a time span, then lets the user act on
 * each student record. onCreate reads the query keys from the intent, initUI binds the views and
 * the row adapter, and getDormDetail posts the query, filling the header counts and the record
 * list. Tapping a row's operate control reaches toOperate, which remembers that record and opens
 * one of two bottom popups. getChildView wires each popup's buttons to preview, dial, push or
 * modifyStatus. A successful status change reloads the whole detail, and ParentAdapter feeds the
 * contact list in the dial dialog.
 */
package com.altetro.rebirth.activity.dormattendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.ImagePreviewActivity;
import com.altetro.rebirth.activity.dormattendance.adapter.DormDetailAdapter;
import com.altetro.rebirth.activity.dormattendance.bean.DormInfo;
import com.altetro.rebirth.activity.dormattendance.bean.StudentDormInfo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.UserInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.ListDialogUtil;
import com.altetro.rebirth.view.popup.CommonPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives row operate callbacks from DormDetailAdapter and popup inflation callbacks from
 * CommonPopupWindow, so both listeners are this activity.
 */
public class DormDetailActivity extends BaseActivity implements
		DormDetailAdapter.OperateListener, CommonPopupWindow.ViewInterface {

	/**
	 * Query keys taken from the intent extras. Missing numeric extras default to 0, and a missing
	 * dormitoryId stays null. period is sent to the server as scheduleType.
	 */
	private String dormitoryId;
	private int period;
	private long beginTime;
	private long endTime;

	private ListView lv_student_dorm;
	private DormDetailAdapter mAdapter;
	private TextView tv_time;
	private TextView tv_dormitory_name;
	private TextView tv_teacher;
	private TextView tv_total;
	private TextView tv_normal;
	private TextView tv_absent;
	private TextView tv_leave;

	/**
	 * The popup built most recently; every button handler dismisses through this field before
	 * acting.
	 */
	private CommonPopupWindow commonPopupWindow;
	/**
	 * The record the open popup acts on, set in toOperate before a popup is created.
	 */
	private StudentDormInfo operateItem;

	/**
	 * Replaced with a new adapter on every dial call.
	 */
	private ParentAdapter parentAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorm_detail);

		dormitoryId = getIntent().getStringExtra("dormitoryId");
		period = getIntent().getIntExtra("period", 0);
		beginTime = getIntent().getLongExtra("beginTime", 0L);
		endTime = getIntent().getLongExtra("endTime", 0L);
		// initUI must run before getDormDetail, because the success callback writes into the text
		// views and mAdapter that initUI assigns.
		initUI();
		getDormDetail();
	}

	private void initUI() {
		tv_title.setText("宿舍考勤详情");
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_dormitory_name = (TextView) findViewById(R.id.tv_dormitory_name);
		tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_normal = (TextView) findViewById(R.id.tv_normal);
		tv_absent = (TextView) findViewById(R.id.tv_absent);
		tv_leave = (TextView) findViewById(R.id.tv_leave);
		lv_student_dorm = (ListView) findViewById(R.id.lv_student_dorm);
		mAdapter = new DormDetailAdapter(this);
		mAdapter.setOperateListener(this);
		lv_student_dorm.setAdapter(mAdapter);
	}

	private void getDormDetail() {
		Map<String, Object> params = new HashMap<>();
		// User id and role come from the inherited preferences helper; the role is sent under the
		// key userType.
		params.put("userId", spu.getString("userId"));
		params.put("userType", spu.getString("role_id"));
		params.put("roomId", dormitoryId);
		params.put("queryBeginTime", beginTime);
		params.put("queryEndTime", endTime);
		params.put("scheduleType", period);
		// Only the first page of at most 100 records is requested, so rows past the hundredth are
		// never loaded.
		params.put("pageNum", 1);
		params.put("pageSize", 100);

		VolleyUtil.requestJSONObject(this,
				Request.Method.POST,
				HttpUrl.URL_DORM_DETAIL,
				params, new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						// The data object fills the header. Each count gets a unit suffix, e.g.
						// normalTotal 12 shows as "12人次".
						String dataJson = VolleyUtil.getData(response);
						DormInfo dormInfo = GsonUtil.fromJson(dataJson, DormInfo.class);
						tv_time.setText(dormInfo.statisticDateStr);
						tv_dormitory_name.setText(dormInfo.dormitoryName);
						tv_teacher.setText(dormInfo.managerName);
						tv_total.setText(dormInfo.totalPeople + "人");
						tv_normal.setText(dormInfo.normalTotal + "人次");
						tv_absent.setText(dormInfo.notPunchTotal + "人次");
						tv_leave.setText(dormInfo.leaveTotal + "人次");

						// The record list is read separately under stuAtndRecordList. setList
						// replaces the adapter contents, so a reload after a status change redraws
						// every row.
						String listJson = VolleyUtil.getList(response, "stuAtndRecordList");
						List<StudentDormInfo> tempList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<StudentDormInfo>>() {
						}.getType());
						mAdapter.setList(tempList);
					}

					@Override
					public void fail(String msg) {
						// On failure only a toast appears, and the screen keeps whatever it showed
						// before.
						ToastUtil.showToast(DormDetailActivity.this, msg);
					}
				});
	}

	/**
	 * 操作
	 */
	@Override
	public void toOperate(View view, StudentDormInfo studentDormInfo) {
		// An attendState of 1 opens the normal layout; any other value, including 0 and 2, opens
		// the exception layout.
		operateItem = studentDormInfo;
		if (studentDormInfo.attendState == 1) {
			// 正常考勤
			showNormalPopupWindow(view);
		} else {
			// 异常或请假
			showExceptionPopupWindow(view);
		}
	}

	/**
	 * 转为异常考勤
	 */
	private void toException(String recordId) {
		// Status codes sent to the server: toException 0, toNormal 1, toLeave 2. The 1 matches the
		// check in toOperate.
		modifyStatus(recordId, 0);
	}

	/**
	 * 转为正常考勤
	 */
	private void toNormal(String recordId) {
		modifyStatus(recordId, 1);
	}

	/**
	 * 转为请假考勤
	 */
	private void toLeave(String recordId) {
		modifyStatus(recordId, 2);
	}

	/**
	 * push
	 */
	private void push(String recordId) {
		Map<String, Object> params = new HashMap<>();
		// The record id goes out as atndInfoId. Success only toasts and does not reload, since
		// push does not touch attendState.
		params.put("atndInfoId", recordId);
		VolleyUtil.requestJSONObject(this,
				Request.Method.POST,
				HttpUrl.URL_DORM_PUSH,
				params, new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						ToastUtil.showToast(DormDetailActivity.this, "推送成功");
					}

					@Override
					public void fail(String msg) {
						ToastUtil.showToast(DormDetailActivity.this, msg);
					}
				});
	}

	/**
	 * 修改状态
	 */
	private void modifyStatus(String recordId, int status) {
		// The id and new state are sent with a GET request. On success getDormDetail runs again,
		// so the header counts and rows are refreshed from the server rather than adjusted
		// locally.
		Map<String, Object> requestBody = new HashMap<>();
		requestBody.put("id", recordId);
		requestBody.put("attendState", status);
		VolleyUtil.requestJSONObject(this,
				Request.Method.GET,
				HttpUrl.URL_DORM_UPDATE_STATUS,
				requestBody, new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						ToastUtil.showToast(DormDetailActivity.this, "操作成功");
						getDormDetail();
					}

					@Override
					public void fail(String msg) {
						ToastUtil.showToast(DormDetailActivity.this, msg);
					}
				});
	}

	/**
	 * 拨打电话
	 */
	private void dial(List<UserInfo> mobileList) {
		// Each dial builds a fresh adapter over the row's mobileList. A click reads the UserInfo
		// at that position and passes its mobile to the inherited call method.
		parentAdapter = new ParentAdapter(this, mobileList);
		ListDialogUtil listDialogUtil = new ListDialogUtil(this);
		listDialogUtil.showDialog("拨打电话给", parentAdapter, new ListDialogUtil.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				UserInfo item = (UserInfo) adapterView.getItemAtPosition(position);
				call(item.mobile);
			}
		});
	}

	/**
	 * 预览
	 */
	private void preview(String url) {
		// ImagePreviewActivity receives the image address under the extra key remotepath; the
		// normal popup passes the record's kaoQinUrl.
		Intent intent = new Intent(this, ImagePreviewActivity.class);
		intent.putExtra("remotepath", url);
		startActivity(intent);
	}

	/**
	 * 正常考勤操作页面
	 */
	private void showNormalPopupWindow(View view) {
		// A new popup is built only when none exists or the last one is no longer showing, so a
		// second tap never stacks two popups.
		if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
			commonPopupWindow = new CommonPopupWindow.Builder(this)
					.setView(R.layout.activity_operate_normal)
					.setOutsideTouchable(true)
					.setBackGroundLevel(0.5f)
					.setViewOnclickListener(this)
					.create();
			// Anchored at the bottom centre with the background dimmed to 0.5. Touching outside
			// dismisses it.
			commonPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 异常或者请假操作页面
	 */
	private void showExceptionPopupWindow(View view) {
		// Same guard and placement as the normal popup, but with the exception layout.
		if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
			commonPopupWindow = new CommonPopupWindow.Builder(this)
					.setView(R.layout.activity_operate_exception)
					.setOutsideTouchable(true)
					.setBackGroundLevel(0.5f)
					.setViewOnclickListener(this)
					.create();
			commonPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void getChildView(View view, int layoutResId) {
		// Wires the buttons of whichever popup layout was inflated. Every handler reads operateItem,
		// which toOperate sets before the popup opens, so actions always apply to the row last
		// tapped.
		if (layoutResId == R.layout.activity_operate_normal) {
			// Normal layout buttons: tv_1 previews the attendance image, tv_2 marks the record as
			// exception, tv_3 marks it as leave.
			TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
			tv_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					preview(operateItem.kaoQinUrl);
				}
			});

			TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
			tv_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					toException(operateItem.atndInfoId);
				}
			});
			TextView tv_3 = (TextView) view.findViewById(R.id.tv_3);
			tv_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					toLeave(operateItem.atndInfoId);
				}
			});
		} else if (layoutResId == R.layout.activity_operate_exception) {
			// Exception layout buttons: tv_1 dials a contact, tv_2 pushes, tv_3 marks normal, tv_4
			// marks leave.
			TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
			tv_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					dial(operateItem.mobileList);
				}
			});
			TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
			tv_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					push(operateItem.atndInfoId);
				}
			});
			TextView tv_3 = (TextView) view.findViewById(R.id.tv_3);
			tv_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					toNormal(operateItem.atndInfoId);
				}
			});
			TextView tv_4 = (TextView) view.findViewById(R.id.tv_4);
			tv_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					toLeave(operateItem.atndInfoId);
				}
			});
		} else {
			// Any other layout id gets dial, push, mark normal, and mark exception on tv_1 to
			// tv_4.
			TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
			tv_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					dial(operateItem.mobileList);
				}
			});
			TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
			tv_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					push(operateItem.atndInfoId);
				}
			});
			TextView tv_3 = (TextView) view.findViewById(R.id.tv_3);
			tv_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					toNormal(operateItem.atndInfoId);
				}
			});
			TextView tv_4 = (TextView) view.findViewById(R.id.tv_4);
			tv_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonPopupWindow.dismiss();
					toException(operateItem.atndInfoId);
				}
			});
		}

		// Every layout passed here must contain tv_cancel. findViewById returns null otherwise,
		// and setting the listener would throw.
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				commonPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Lists each contact's name and mobile in the dial dialog.
	 */
	public class ParentAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<UserInfo> mList;

		public ParentAdapter(Context context, List<UserInfo> list) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = list;
		}

		public void setList(List<UserInfo> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows, so the dialog shows nothing rather than
			// failing.
			return Utils.listIsNullOrEmpty(mList) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null only for a null or empty list. Otherwise the position must be in range,
			// or List.get throws.
			return Utils.listIsNullOrEmpty(mList) ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the dialog click resolves the contact by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none can be reused. The holder is stored in the
			// view's tag so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_dialog, null);
				holder = new ViewHolder();
				holder.tv_parent = (TextView) convertView.findViewById(R.id.tv_parent);
				holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The item is non-null here because the list only asks for positions below getCount.
			UserInfo userInfo = (UserInfo) getItem(position);
			holder.tv_parent.setText(userInfo.userName);
			holder.tv_mobile.setText(userInfo.mobile);
			return convertView;
		}

		/**
		 * Caches the two text views of one dialog row.
		 */
		public class ViewHolder {
			public TextView tv_parent;
			public TextView tv_mobile;
		}
	}
}
