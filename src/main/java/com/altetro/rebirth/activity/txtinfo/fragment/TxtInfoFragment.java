/*
 * Shows one type's articles in a pull-to-refresh list and loads them 40 at a time. A pull, the
 * host activity's refresh callback, or a result coming back from the detail screen resets to page
 * 1. A load-more first advances pageNum and then calls the same query. The query's success
 * callback replaces or extends txtInfoList, and the size of the page decides whether load-more
 * stays enabled. typeId must arrive through newInstance's arguments before onActivityCreated runs.
 */
package com.altetro.rebirth.activity.txtinfo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.txtinfo.TxtInfoActivity;
import com.altetro.rebirth.activity.txtinfo.TxtInfoDetailActivity;
import com.altetro.rebirth.activity.txtinfo.adapter.TxtInfoAdapter;
import com.altetro.rebirth.activity.txtinfo.entity.TxtInfo;
import com.altetro.rebirth.base.BaseFragment;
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

import org.json.JSONObject;

/**类描述 时文资讯
 * */
public class TxtInfoFragment extends BaseFragment implements TxtInfoActivity.OnRefreshListener{
	
	private XListView  lv_txt_info;
	private TxtInfoAdapter mAdapter;
	private List<TxtInfo> txtInfoList = new ArrayList<TxtInfo>();
	private static final int REQUEST_CODE_DETIAL = 1;
	/**
	 * A page that returns exactly this many items turns load-more on. Any shorter page turns it
	 * off.
	 */
	private int pageSize = 40;
	/**
	 * One-based page index, shared by the refresh, load-more, success and failure paths.
	 */
	private int pageNum = 1;
	private String typeId;
	/**
	 * Stores typeId in the arguments Bundle, where onActivityCreated reads it back.
	 */
	public static TxtInfoFragment newInstance(String typeId){
		TxtInfoFragment fragment = new TxtInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("typeId", typeId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_txt_info, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() is null when the fragment was built without newInstance, so this line
		// throws in that case.
		typeId = getArguments().getString("typeId");
		initUI();
		queryTxtInfoList();
	}
	/** 初始化UI*/
	private void initUI() {
		lv_txt_info = (XListView) findViewById(R.id.lv_txt_info);
		mAdapter = new TxtInfoAdapter(getActivity());
		// Load-more stays off until a full page has come back.
		lv_txt_info.setPullLoadEnable(false);
		lv_txt_info.setAdapter(mAdapter);
		lv_txt_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				TxtInfo txtInfo = (TxtInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),TxtInfoDetailActivity.class);
				// TxtInfo is Serializable, so the whole item rides in the intent. Any returned
				// data later reloads the list through onActivityResult.
				intent.putExtra("txtInfo", txtInfo);
				startActivityForResult(intent, REQUEST_CODE_DETIAL);
			}
		});
		lv_txt_info.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				queryTxtInfoList();
			}
			@Override
			public void onLoadMore() {
				// The page advances before the request is sent; if it fails, pageNum is
				// stepped back so the next load-more asks for the same page.
				pageNum = pageNum + 1;
				queryTxtInfoList();
			}
		});
	}
	/***查询时文列表*/
	private void queryTxtInfoList() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Paging values go at the top level of the request, and the filters go in a nested args
		// map.
		params.put("userId", spu.getString("userId"));
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", "");
		args.put("typeId", typeId);
		args.put("userId", spu.getString("userId"));
		String roleId = spu.getString("role_id");
		// Role "64" sends a school id. Every other role sends a classIds list that holds only the
		// one stored class_id.
		if("64".equals(roleId)){
			//是校长，设置schoolId
			args.put("schoolId", spu.getString("school_id"));
		}else{
			//非校长，则为老师/家长/学生，设置班级班级id
			List<String> classIdList = new ArrayList<String>();
			classIdList.add(spu.getString("class_id"));
			args.put("classIds", classIdList);
		}
		params.put("args", args);
		
		VolleyUtil.requestJSONObject(
				getActivity(), 
				Request.Method.POST, 
				HttpUrl.URL_TXTINFO_LIST,
				params,
				new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						// Both indicators are stopped, because this callback can't tell whether a
						// refresh or a load-more started the request.
						lv_txt_info.stopRefresh();
						lv_txt_info.stopLoadMore();
						String json = VolleyUtil.getList(response);
						List<TxtInfo> tempList = GsonUtil.toArrayListfromJson(json, new TypeToken<ArrayList<TxtInfo>>(){}.getType());
						// A first page replaces the list, and later pages append to it. For
						// example, page 1 returns 40 items, which enables load-more, and page 2
						// returns 15, which disables it and leaves 55 rows.
						if(pageNum == 1){
							txtInfoList.clear();
						}
						// A null or empty page leaves the load-more setting as it was. On page 1
						// the list still ends up cleared.
						if(!Utils.listIsNullOrEmpty(tempList)){
							if(tempList.size() == pageSize){
								lv_txt_info.setPullLoadEnable(true);
							}else{
								lv_txt_info.setPullLoadEnable(false);
							}
							txtInfoList.addAll(tempList);
						}
						// The adapter gets the list even when nothing was added, so an empty first
						// page shows an empty list.
						mAdapter.setList(txtInfoList);
					}
					
					@Override
					public void fail(String msg) {
						// Page 1 is never stepped below 1, so a failed refresh keeps pageNum at 1.
						if(pageNum > 1){
							pageNum = pageNum - 1;
						}
						lv_txt_info.stopRefresh();
						lv_txt_info.stopLoadMore();
						ToastUtil.showToast(getActivity(), msg);
					}
				}
		);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//有返回数据时刷新
		if(data!=null){
			//重新查询数据
			onRefresh();
		}
	}

	/**
	 * Called by the host activity through the listener registered in onAttach, and also from
	 * onActivityResult.
	 */
	@Override
	public void onRefresh() {
		pageNum = 1;
		queryTxtInfoList();
	}
	
	/**
	 * The host must be a TxtInfoActivity, or the cast throws. The fragment registers itself as the
	 * host's refresh listener before calling super.
	 */
	@Override
	public void onAttach(Activity activity) {
		((TxtInfoActivity)activity).setOnRefreshListener(this);
		super.onAttach(activity);
	}
}
