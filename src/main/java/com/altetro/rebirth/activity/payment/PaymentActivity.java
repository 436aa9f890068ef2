/*
 * Shows a school's payment records as a paged, pull-to-refresh list split into two tabs, with a
 * sliding underline marking the chosen tab. onCreate builds the views, sizes the underline to half
 * the screen and sends a one-off member registration request. Each tab click, refresh or load-more
 * sets flag and pageNum and then calls queryPaymentList. queryPaymentList posts to the server, and
 * the handler merges the returned page into paymentList and gives it to the adapter. Tapping a row
 * opens the detail screen, and a successful result from that screen selects the second tab.
 */
package com.altetro.rebirth.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.payment.adapter.PaymentAdapter;
import com.altetro.rebirth.activity.payment.bean.Payment;
import com.altetro.rebirth.adapter.FragmentAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缴费列表
 */
public class PaymentActivity extends BaseActivity {
	/**
	 * User and class identifiers read from preferences in initUI; queryPaymentList uses them to
	 * pick request fields. userType "2" also changes the tab labels, the flag values and the row
	 * extras.
	 */
	private String schoolId;
	private String classId;
	private String userId;
	private String roleId;
	private String userType;

	private ViewPager view_pager;

	/**
	 * Request code for the detail screen; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_PAYMENT_DETAIL = 41001;

	private FragmentAdapter mFragmentAdapter;

	private TextView tv_not_payment;
	private TextView tv_already_payment;
	private View view_tab_line;

	private XListView lv_payment;
	private PaymentAdapter mAdapter;

	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private List<Payment> paymentList = new ArrayList<Payment>();
	private List<Payment> unpaymentList = new ArrayList<Payment>();

	private int currentIndex;
	/**
	 * Width from the display metrics, used only to size the tab line; the slide offsets use
	 * BaseApplication.screenWidth instead.
	 */
	private int screenWidth;

	// 标记查询缴费记录，0未缴费，1缴费中，2历史缴费
	private int flag;
	// 标记页数
	private int pageNum = 1;
	/**
	 * A page holding exactly this many rows enables load-more in the handler.
	 */
	private int pageSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		// initUI must run first because it assigns view_tab_line, which initTabLineWidth resizes.
		initUI();
		// 设置tabLine的宽度
		initTabLineWidth();

		registerInvisibleMember();
	}

	/**
	 * 初始化UI和数据
	 */
	private void initUI() {
		// Fetches the user, class and role identifiers from preferences before any listener or
		// query needs them.
		schoolId = spu.getString("school_id");
		classId = spu.getString("class_id");
		userId = spu.getString("userId");
		userType = spu.getString("userType");
		roleId = spu.getString("role_id");
		
		tv_title.setText("缴费列表");

		tv_not_payment = (TextView) findViewById(R.id.tv_not_payment);
		tv_not_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A left position of 0 means this tab is already selected, so the animation and
				// the reload are skipped.
				if (view_tab_line.getLeft() != 0) {
					// A TranslateAnimation only moves the drawing, so onAnimationEnd clears it and
					// sets leftMargin to make the new position stick.
					Animation animation = new TranslateAnimation(0, -BaseApplication.screenWidth / 2, 0, 0);
					animation.setInterpolator(new OvershootInterpolator());
					animation.setDuration(200);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view_tab_line.clearAnimation();
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_tab_line.getLayoutParams();
							lp.leftMargin = 0;
							view_tab_line.setLayoutParams(lp);
						} 
					});
					view_tab_line.startAnimation(animation);

					// For userType "2" the first tab asks for status 0 (unpaid), and for everyone
					// else it asks for 1 (paying), following the flag comment.
					if ("2".equals(userType)) {
						flag = 0;
					} else {
						flag = 1;
					}
					// A tab switch always restarts at page 1, so the handler clears the old rows
					// before adding the new ones.
					pageNum = 1;
					queryPaymentList();
				}
			}
		});
		tv_already_payment = (TextView) findViewById(R.id.tv_already_payment);
		tv_already_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tab line sits at half the screen width when the second tab is selected; for
				// example, with a 1080-pixel screen it is at 540.
				if (view_tab_line.getLeft() != BaseApplication.screenWidth / 2) {
					Animation animation = new TranslateAnimation(0, BaseApplication.screenWidth / 2, 0, 0);
					animation.setInterpolator(new OvershootInterpolator());
					animation.setDuration(200);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view_tab_line.clearAnimation();
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_tab_line.getLayoutParams();
							lp.leftMargin = BaseApplication.screenWidth / 2;
							view_tab_line.setLayoutParams(lp);
						}
					});
					view_tab_line.startAnimation(animation);

					// For userType "2" the second tab asks for status 1, and for everyone else it
					// asks for 2 (history).
					if ("2".equals(userType)) {
						flag = 1;
					} else {
						flag = 2;
					}
					pageNum = 1;
					queryPaymentList();
				}
			}
		});
		view_tab_line = this.findViewById(R.id.view_tab_line);

		if ("2".equals(userType)) {
			tv_not_payment.setText("未缴费");
			tv_already_payment.setText("历史缴费");
		} else {
			tv_not_payment.setText("缴费中");
			tv_already_payment.setText("历史缴费");
		}
		
		lv_payment = (XListView) this.findViewById(R.id.lv_payment);
		// Load-more stays off until the handler sees a full page.
		lv_payment.setPullLoadEnable(false);
		lv_payment.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNum = 1;
				queryPaymentList();
			}

			@Override
			public void onLoadMore() {
				// Increments before the request; the handler steps pageNum back if the request
				// fails, so the next load-more asks for the same page again.
				pageNum++;
				queryPaymentList();
			}
		});
		mAdapter = new PaymentAdapter(this, userType);
		lv_payment.setAdapter(mAdapter);

		lv_payment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is never opened; the row is read from the list's adapter only for
				// later positions.
				if (position > 0) {
					Payment item = (Payment) parent.getItemAtPosition(position);
					if (item != null) {
						Intent intent = new Intent(PaymentActivity.this, PaymentDetailActivity.class);
						// 家长进入缴费明细，发送订单id，管理则发送缴费信息id
						if ("2".equals(userType)) {
							intent.putExtra("orderId", item.orderId);
						} else {
							intent.putExtra("payInfoId", item.payInfoId);
						}
						startActivityForResult(intent, REQUEST_PAYMENT_DETAIL);
					}
				}
			}
		});


		// Sets the starting flag to match the first tab, which is selected on entry.
		if ("2".equals(userType)) {
			flag = 0;
		} else {
			flag = 1;
		}
		queryPaymentList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_PAYMENT_DETAIL == requestCode && RESULT_OK == resultCode) {
			boolean success = data.getBooleanExtra("success", false);
			if (success) {

				// Simulates a tap on the history tab to reload; if that tab is already selected
				// its position check skips the reload.
				tv_already_payment.callOnClick();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化滑动的tab线的宽度
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_tab_line.getLayoutParams();
		// The tab line fills half the width because there are two tabs.
		lp.width = screenWidth / 2;
		view_tab_line.setLayoutParams(lp);
	}

	/**
	 * 注册隐性成员
	 */
	private void registerInvisibleMember() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("schoolId", spu.getString("school_id"));
		params.put("userId", spu.getString("userId"));
		params.put("appType", 1);
		// The response goes to a plain Handler that does not act on it, so the outcome of the
		// registration is not used.
		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_PAYMENT_REG_INVISIBLE_MEMBER, 
				params, new Handler(), 100, -100);
	}

	/**
	 * 获取缴费列表
	 */
	private void queryPaymentList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNumber", pageNum);
		params.put("pageSize", pageSize);
		// Role "64" sends thisPayStatus and the school id and no class list. Other users send a
		// class-level or user-level status together with a one-element classIds array.
		if("64".equals(roleId)) {
			params.put("userType", 64);
			params.put("userId", userId);
			params.put("thisPayStatus", flag);
			params.put("schoolId", schoolId);
		} else {
			if ("3".equals(userType)) {
				params.put("userType", 3);
				params.put("userId", userId);
				params.put("classPayStatus", flag);
			} else if ("2".equals(userType)) {
				params.put("userType", 1);
				params.put("userId", spu.getString("child_id"));
				params.put("userPayStatus", flag);
			} else {
				params.put("userType", 1);
				params.put("userId", userId);
				params.put("userPayStatus", flag);
			}
			List<String> classList = new ArrayList<String>();
			classList.add(classId);
			params.put("classIds", VolleyUtil.convertListToJsonArray(classList, false));
		}
		
		loadingDialogUtil.show("");
		// The handler receives what 100 on success and -100 on failure; 1003 is handled as no
		// network.
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_PAYMENT_LIST, params, handler, 100, -100);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply hides the loading dialog shown in queryPaymentList, whatever its
			// outcome.
			loadingDialogUtil.hide();
			switch (msg.what) {
			case 100:
				// 填充缴费列表
				String list = VolleyUtil.getList(msg.obj);
				List<Payment> tempList = GsonUtil.toArrayListfromJson(list, new TypeToken<ArrayList<Payment>>() {}.getType());
				// Page 1 replaces the list; later pages append to it.
				if (pageNum == 1) {
					paymentList.clear();
				}

				if(!Utils.listIsNullOrEmpty(tempList)) {
					paymentList.addAll(tempList);
				}
				// 如果list返回的数量正好等于pageSize，则认为还有分页，否则没分页
				if(tempList != null && tempList.size() == pageSize) {
					lv_payment.setPullLoadEnable(true);
				} else {
					lv_payment.setPullLoadEnable(false);
				}
				mAdapter.setList(paymentList);
				onLoad();
				break;
			case 1003:
				ToastUtil.showToast(PaymentActivity.this, R.string.request_no_net);
				// Undoes the increment from onLoadMore; for example, a failed page 3 sets pageNum
				// back to 2.
				if (pageNum > 1) pageNum--;
				onLoad();
				break;
			case -100:
				ToastUtil.showToast(PaymentActivity.this, (String) msg.obj);
				if (pageNum > 1) pageNum--;
				onLoad();
				break;
			}
		}
	};

	/**
	 * 结束刷新
	 */
	private void onLoad() {
		// Stops both indicators, because the caller may have been either a refresh or a load-more.
		lv_payment.stopRefresh();
		lv_payment.stopLoadMore();
		lv_payment.setRefreshTime("刚刚");
	}
}
