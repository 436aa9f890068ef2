/*
 * Shows the join requests for the user's classes and lets the user clear them. onCreate inflates
 * the layout, wires the clear button and the list adapter, then fires the list request. The list
 * request and the clear request both report back through the shared handler, which parses the JSON
 * reply into Newcomer objects for NewcomerAdapter. A successful clear triggers a fresh list
 * request, so the screen reloads from the server rather than emptying locally.
 */
package com.altetro.rebirth.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.contact.adapter.NewcomerAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Newcomer;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/***
 * 新的成员
 * 
 * 
 */
public class NewcomerActivity extends BaseActivity {

	private static final String TAG = "NewcomerActivity";
	/**
	 * The four what-codes pair a success and a failure code for each request. They are passed to
	 * VolleyUtil together with handler and come back as msg.what, so each value must stay distinct
	 * within this handler.
	 */
	private static final int SUCCESS_NEW_COMER_LIST = 100;
	private static final int FAIL_NEW_COMER_LIST = -100;
	private static final int SUCCESS_EMPTY_APPLY_LIST = 101;
	private static final int FAIL_EMPTY_APPLY_LIST = -101;
	private NewcomerAdapter adapter;
	private ListView lv_newcomer;
	private TextView tv_no_data;
	private TextView tv_right;// 清空列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_newcomer);
		initUI();

		queryNewcomerList();
	}

	private void initUI() {
		tv_title.setText("新的成员");

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("清空");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearApplyList();
			}
		});

		lv_newcomer = (ListView) findViewById(R.id.lv_newcomer);
		adapter = new NewcomerAdapter(this);
		lv_newcomer.setAdapter(adapter);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
	}

	/**
	 * Shared between the request and the handler. The handler replaces this reference with the
	 * parsed result, so the adapter ends up holding whichever list was parsed last.
	 */
	List<Newcomer> newcomerList = new ArrayList<Newcomer>();
	
	/**
	 * 获取新成员列表
	 */
	private void queryNewcomerList() {
		newcomerList.clear();
		
		// 获取新成员列表
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", "1");
		// Only page 1 with a size of 1000 is asked for, and no further pages are ever requested.
		params.put("pageSize", "1000");
		params.put("userId", spu.getString("userId"));
		
		String classIds = spu.getString("charge_class");
		// The stored charge_class has its final character dropped before sending, e.g. "12,13," is
		// sent as "12,13". An empty value is sent unchanged.
		if(!Utils.isEmpty(classIds))
			classIds = classIds.substring(0, classIds.length() - 1);
		
		params.put("classIds", classIds);

		VolleyUtil.requestJSONObject(this, Method.POST,
				HttpUrl.URL_NEW_MEMBER_LIST, params, handler,
				SUCCESS_NEW_COMER_LIST, FAIL_NEW_COMER_LIST);
	}

	/**
	 * 清空申请列表
	 */
	private void clearApplyList() {
		progressDialogUtil.show("清空申请...");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", spu.getString("userId"));
		VolleyUtil.requestJSONObject(this, Method.GET,
				HttpUrl.URL_EMPTY_APPLY_LIST, params, handler,
				SUCCESS_EMPTY_APPLY_LIST, FAIL_EMPTY_APPLY_LIST);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The dialog is hidden for every message, including list results, even though only the
			// clear request shows it.
			progressDialogUtil.hide();

			switch (msg.what) {
			case 1003:
				// 网络不良
				ToastUtil.showToast(NewcomerActivity.this,
						R.string.request_no_net);
				break;
			case FAIL_NEW_COMER_LIST: // 获取新成员列表失败
				ToastUtil.showToast(NewcomerActivity.this,
						R.string.request_server_error);
				break;
			case SUCCESS_NEW_COMER_LIST:{
				// 获取新成员列表成功
				newcomerList.clear();

				JSONObject obj = (JSONObject) msg.obj;
				JSONObject data = obj.optJSONObject("data");
				// The list arrives as a JSON string inside data. Gson parses it with a TypeToken
				// so that the generic element type survives erasure.
				String list = data.optString("list");
				Type type = new TypeToken<ArrayList<Newcomer>>() {
				}.getType();
				newcomerList = GsonUtil.toArrayListfromJson(list, type);

				if (Utils.listIsNullOrEmpty(newcomerList)) {
					// When the result is empty the adapter is given an empty list, so its count
					// drops to zero and the empty view appears.
					newcomerList = new ArrayList<Newcomer>();
					adapter.setList(newcomerList);
					lv_newcomer.setEmptyView(tv_no_data);
				} else {
					adapter.setList(newcomerList);
				}
			}
				break;
			case FAIL_EMPTY_APPLY_LIST:// 清空申请列表失败(服务器返回)
				ToastUtil.showToast(NewcomerActivity.this, (String) msg.obj);
				break;
			case SUCCESS_EMPTY_APPLY_LIST:// 清空申请列表成功
				// Success only reloads the list, so the cleared state shown comes from the
				// server's reply.
				queryNewcomerList();
				break;

			}
		}
	};

}
