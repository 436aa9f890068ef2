/*
 * Shows how one payment item stands for a single class: the orders and the completed and
 * unfinished counts, taken from the payInfoId extra and the saved class id.
 * queryPaymentClassDetail loads the data, and the handler fills the adapter and footer and shows
 * the edit button only when allowCash is 1. In edit mode the adapter calls payUnderline or
 * rollback for an order. Success codes 100 and 102 call queryPaymentClassDetail again, so the rows
 * and counts are reloaded from the server.
 */
package com.altetro.rebirth.activity.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.payment.adapter.PaymentClassAdapter;
import com.altetro.rebirth.activity.payment.bean.Order;
import com.altetro.rebirth.activity.payment.bean.Payment;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级缴费明细
 */
public class PaymentClassDetailActivity extends BaseActivity implements PaymentClassAdapter.ClickListener {
	private ListView lv_payment_class;

	private TextView tv_right;
	private TextView tv_time;
	private TextView tv_finish_num;
	private TextView tv_unfinish_num;

	// 班级id
	private String classId;
	// 缴费信息id
	private int payInfoId;

	private PaymentClassAdapter mAdapter;
	private List<Order> orderList = new ArrayList<Order>();
	private int finishNum;
	private int unfinishNum;
	// 编辑按钮的标识位
	private boolean isEditing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_class_detail);

		// Defaults to 0 if the caller sent no payInfoId extra.
		payInfoId = getIntent().getIntExtra("payInfoId", 0);
		classId = spu.getString("class_id");

		// The views must exist before the query, because the handler writes to them.
		initUI();
		queryPaymentClassDetail();
	}

	/**
	 * 初始化界面UI
	 */
	private void initUI() {
		tv_title.setText("缴费明细");

		// 第一次进入时，编辑按钮不可点击，只有查找到payment为allowCash=1的时候，编辑按钮才显示
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("编辑");
		tv_right.setVisibility(View.GONE);
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the adapter's edit mode and redraws the same orderList; the header
				// column label switches between time and action.
				if (isEditing) {
					isEditing = false;
					tv_right.setText("编辑");
					tv_time.setText("时间");
					mAdapter.setEditable(false);
					mAdapter.setList(orderList);
				} else {
					isEditing = true;
					tv_right.setText("确定");
					tv_time.setText("操作");
					mAdapter.setEditable(true);
					mAdapter.setList(orderList);
				}
			}
		});

		tv_time = (TextView) findViewById(R.id.tv_time);

		View view = LayoutInflater.from(this).inflate(R.layout.layout_payment_footer, null);
		tv_finish_num = (TextView) view.findViewById(R.id.tv_finish_num);
		tv_unfinish_num = (TextView) view.findViewById(R.id.tv_unfinish_num);

		lv_payment_class = (ListView) this.findViewById(R.id.lv_payment_class);
		mAdapter = new PaymentClassAdapter(this);
		mAdapter.setClickListener(this);
		// The footer holding the count views is added before setAdapter.
		lv_payment_class.addFooterView(view);
		lv_payment_class.setAdapter(mAdapter);
	}

	@Override
	public void payUnderline(int orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		params.put("userId", spu.getString("userId"));

		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_PAYMENT_UNDERLINE, 
				params, handler, 100, -100);
	}

	@Override
	public void rollback(int orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		params.put("userId", spu.getString("userId"));
		params.put("handleUser", spu.getString("userId"));

		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_PAYMENT_UNDERLINE_ROLLBACK, 
				params, handler, 102, -102);
	}

	/**
	 * 获取班级缴费列表
	 */
	private void queryPaymentClassDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("payInfoId", payInfoId);
		params.put("classId", classId);

		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_PAYMENT_CLASS_DETAIL, 
				params, handler, 101, -101);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 101:
				// Replaces orderList with the order list from the response, so edit toggles redraw
				// the latest data.
				Payment payment = GsonUtil.fromJson(VolleyUtil.getData(msg.obj), Payment.class);
				orderList = payment.getOrderList();
				finishNum = payment.payCompleteNum;
				unfinishNum = payment.payUnfinishedNum;

				tv_finish_num.setText("" + finishNum);
				tv_unfinish_num.setText("" + unfinishNum);

				mAdapter.setList(orderList);

				// Evaluated on every reload, so the edit button can appear or disappear after a
				// change.
				tv_right.setVisibility(payment.allowCash == 1 ? View.VISIBLE : View.GONE);
				break;
			case 1003:
				ToastUtil.showToast(PaymentClassDetailActivity.this, R.string.request_no_net);
				break;
			case -100:
				ToastUtil.showToast(PaymentClassDetailActivity.this, (String) msg.obj);
				break;
			case -101:
				ToastUtil.showToast(PaymentClassDetailActivity.this, (String) msg.obj);
				break;
			case 100:
				queryPaymentClassDetail();
				break;
			case 102:
				queryPaymentClassDetail();
				break;
			case -102:
				ToastUtil.showToast(PaymentClassDetailActivity.this, (String) msg.obj);
				break;
			}
		}
	};
}
