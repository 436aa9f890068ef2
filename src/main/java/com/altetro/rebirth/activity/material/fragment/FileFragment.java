/*
 * Shows the user's resource files in a pull-to-refresh grid, filtered by one of three audit-status
 * tabs. Tab clicks, pull-down, a successful upload broadcast and a changed detail screen all reset
 * pageNum to 1 and call queryMaterialList. Pull-up increments pageNum first. On success the
 * request replaces the shared materialList for page 1 and appends to it for later pages, then sets
 * the grid mode according to whether a full page came back. The broadcast receiver is registered
 * in onActivityCreated and released in onDestroy.
 */
package com.altetro.rebirth.activity.material.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.FileDetailActivity;
import com.altetro.rebirth.activity.material.adapter.MaterialAdapter;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.activity.material.bean.Param;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  资源库列表
 */
public class FileFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Lets onActivityResult recognise a return from the detail screen.
	 */
	private static final int REQUEST_CODE_FILE_DETAIL = 2;
	
	private GridView actualGridView;
	private PullToRefreshGridView gv_file;
	private MaterialAdapter mAdapter;
	/**
	 * Holds every page loaded so far; the same list object is handed to the adapter after each
	 * success.
	 */
	private List<Material> materialList = new ArrayList<Material>();
	/**
	 * One-based page index sent with each request. The success handler reads it to decide between
	 * replacing and appending.
	 */
	private int pageNum = 1;
	private int pageSize = 40;
	
	private LinearLayout ll_to_publish;// 待发布
	private View v_line_to_publish;
	private LinearLayout ll_published;// 已发布
	private View v_line_published;
	private LinearLayout ll_under_carriage;// 已下架
	private View v_line_under_carriage;
	
	/**
	 * Set by the tab click handler before each query and copied into Param.auditStatus.
	 */
	private String auditStatus; // 0-待发布 1-已发布 2-已下架
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_file, null);
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		// Must stay paired with the unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("action_material_upload_finish"));
		// Requests page 1 for the status chosen by the default tab click inside initUI.
		queryMaterialList();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean result = intent.getBooleanExtra("result", false);
			if (result) {
				// Reloads only on a successful upload, starting again from the first page.
				pageNum = 1;
				queryMaterialList();
			}
		}
	};
	
	private void initUI() {
		ll_to_publish = (LinearLayout) findViewById(R.id.ll_to_publish);
		v_line_to_publish = findViewById(R.id.v_line_to_publish);
		ll_to_publish.setOnClickListener(this);
		ll_published = (LinearLayout) findViewById(R.id.ll_published);
		v_line_published = findViewById(R.id.v_line_published);
		ll_published.setOnClickListener(this);
		ll_under_carriage = (LinearLayout) findViewById(R.id.ll_under_carriage);
		v_line_under_carriage = findViewById(R.id.v_line_under_carriage);
		ll_under_carriage.setOnClickListener(this);
		
		gv_file = (PullToRefreshGridView) findViewById(R.id.gv_file);
		// BOTH allows pull-down refresh and pull-up load-more. The success handler narrows this
		// once a short page arrives.
		gv_file.setMode(PullToRefreshBase.Mode.BOTH);
		gv_file.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNum = 1;
				queryMaterialList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// pageNum is incremented before the request and is rolled back on failure.
				pageNum++;
				queryMaterialList();
			}
		});
		actualGridView = gv_file.getRefreshableView();
		// The transparent selector hides the default highlight on touched grid items.
		actualGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new MaterialAdapter(getActivity());
		gv_file.setOnItemClickListener(this);
		gv_file.setAdapter(mAdapter);
		
		// Runs onClick for the to-publish tab, so auditStatus starts as "0" with its underline
		// shown. It must come after the listeners and the adapter are set, because onClick issues
		// a query.
		ll_to_publish.callOnClick(); // default
	}
	
	/**
	 * 查询文件列表
	 */
	private void queryMaterialList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		params.put("userId", spu.getString("userId"));
		// The stored token is passed through TokenUtil.generateNewToken for each request. userId
		// goes both at the top level and inside args.
		Param param = new Param(TokenUtil.generateNewToken(spu.getString("token")), spu.getString("userId"),
				spu.getString("class_id"), spu.getString("school_id"));
		param.auditStatus = auditStatus;
		params.put("args", VolleyUtil.convertListToJsonObject(param, false));
		VolleyUtil.requestJSONObject(getActivity(), Method.POST, HttpUrl.URL_MATERIAL_FILE_LIST, params,
				new VolleyUtil.IData() {

					@Override
					public void success(JSONObject response) {
						gv_file.onRefreshComplete();
						String listJson = VolleyUtil.getList(response);
						List<Material> tempList = GsonUtil.toArrayListfromJson(listJson,
								new TypeToken<ArrayList<Material>>() {
								}.getType());
						// Page 1 means a fresh load, so the earlier results are dropped before the
						// new ones are added.
						if (pageNum == 1) {
							materialList.clear();
						}
						// With pageSize 40, a response of exactly 40 items keeps load-more
						// enabled, while 25 items or a null list switch to pull-down only. If the
						// total is a multiple of 40, the next pull-up returns fewer items and
						// load-more is then turned off.
						if (tempList == null || tempList.size() != pageSize) {
							gv_file.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							gv_file.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// A null or empty page adds nothing, but the list is still handed to the
						// adapter, so an empty first page clears the grid.
						if (!Utils.listIsNullOrEmpty(tempList)) {
							materialList.addAll(tempList);
						}
						mAdapter.setList(materialList);
					}

					@Override
					public void fail(String msg) {
						// The refresh indicator is completed and a failed load-more page is rolled back.
						gv_file.onRefreshComplete();
						// For example, a failed load of page 3 resets pageNum to 2, so the next
						// pull-up asks for page 3 again. Page 1 is never decremented.
						if (pageNum > 1) {
							pageNum--;
						}
						ToastUtil.showToast(getActivity(), msg);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tapped Material is passed as a Serializable extra. The result is awaited so that a
		// change can trigger a reload.
		Material item = (Material) adapterView.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), FileDetailActivity.class);
		intent.putExtra("material", item);
		startActivityForResult(intent, REQUEST_CODE_FILE_DETAIL);
	}

	@Override
	public void onClick(View v) {
		// Each tab hides all underlines, shows its own, sets its status and reloads from page 1.
		int id = v.getId();
		if (id == R.id.ll_to_publish) {
			clearSelected();
			v_line_to_publish.setVisibility(View.VISIBLE);
			auditStatus = Material.AUDIT_STATUS_TO_PUBLISH;
			pageNum = 1;
			queryMaterialList();
		} else if (id == R.id.ll_published) {
			clearSelected();
			v_line_published.setVisibility(View.VISIBLE);
			auditStatus = Material.AUDIT_STATUS_PUBLISHED;
			pageNum = 1;
			queryMaterialList();
		} else if (id == R.id.ll_under_carriage) {
			clearSelected();
			v_line_under_carriage.setVisibility(View.VISIBLE);
			auditStatus = Material.AUDIT_STATUS_UNDER_CARRIAGE;
			pageNum = 1;
			queryMaterialList();
		}
	}
	
	private void clearSelected() {
		v_line_to_publish.setVisibility(View.GONE);
		v_line_published.setVisibility(View.GONE);
		v_line_under_carriage.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the detail screen finishes without a result intent. Only a hasChange
		// of true causes a reload.
		if (requestCode == REQUEST_CODE_FILE_DETAIL && data != null) {
			boolean hasChange = data.getBooleanExtra("hasChange", false);
			if (hasChange) {
				pageNum = 1;
				queryMaterialList();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

}
