/*
 * Lists the user's resource folders in a grid that supports pull-down refresh only. Each request
 * asks for page 1 of 40 and replaces the whole list. When the preference "addFolder" is true, grid
 * position 0 acts as a new-folder entry. The same flag is given to the adapter. The list reloads
 * after each upload broadcast and on return from the add and file screens.
 */
package com.altetro.rebirth.activity.material.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request.Method;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.AlbumCatalogActivity;
import com.altetro.rebirth.activity.material.FileActivity;
import com.altetro.rebirth.activity.material.FolderAddActivity;
import com.altetro.rebirth.activity.material.adapter.FolderAdapter;
import com.altetro.rebirth.activity.material.bean.Folder;
import com.altetro.rebirth.activity.material.bean.Param;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  文件夹列表
 */
public class FolderFragment extends BaseFragment{
	
	/**
	 * Both request codes are checked only in onActivityResult to trigger a reload.
	 */
	public static final int REQUEST_CODE_FOLDER_ADD = 1; // 新建文件夹
	public static final int REQUEST_CODE_FILE = 2;
	
	private PullToRefreshGridView gv_album;
	private FolderAdapter mAdapter;
	/**
	 * Replaced as a whole on each success rather than appended to.
	 */
	private List<Folder> materialList;
	private int pageSize = 40;
	/**
	 * Never changed in this class, so every request asks for the first page.
	 */
	private int pageNum = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_album, null);
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("action_material_upload_finish"));
		queryFolderList();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads on every broadcast with this action, whatever its "result" extra holds.
			queryFolderList();
		}
	};
	
	private void initUI() {
		gv_album = (PullToRefreshGridView) findViewById(R.id.gv_album);
		// Only pull-down is enabled, so there is no load-more and pageNum stays 1.
		gv_album.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gv_album.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				queryFolderList();
			}
		});
		// The flag is read again at click time. Adapter positions and the click handling agree
		// only while the preference is unchanged.
		mAdapter = new FolderAdapter(getActivity(), spu.getBoolean("addFolder", false));
		gv_album.setAdapter(mAdapter);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// When the flag is true, position 0 opens the new-folder screen. When it is false,
				// position 0 is an ordinary folder.
				if (position == 0 && spu.getBoolean("addFolder", false)) { // 新建文件夹
					Intent intent = new Intent(getActivity(), FolderAddActivity.class);
					startActivityForResult(intent, REQUEST_CODE_FOLDER_ADD);
				} else {
					Folder item = (Folder) adapterView.getItemAtPosition(position);
					// Album folders open the album catalog without awaiting a result. Other
					// folders are passed to the file screen, and its return triggers a reload.
					if (item.folderType == Folder.FOLDER_TYPE_ALBUM) {
						Intent intent = new Intent(getActivity(), AlbumCatalogActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), FileActivity.class);
						intent.putExtra("folder", item);
						startActivityForResult(intent, REQUEST_CODE_FILE);
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for either code regardless of resultCode or data.
		if (requestCode == REQUEST_CODE_FOLDER_ADD) {
			queryFolderList();
		} else if (requestCode == REQUEST_CODE_FILE) {
			queryFolderList();
		}
	}

	private void queryFolderList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		params.put("userId", spu.getString("userId"));
		params.put("args", VolleyUtil.convertListToJsonObject(new Param(
				TokenUtil.generateNewToken(spu.getString("token")),
				spu.getString("userId"), spu.getString("class_id"), spu.getString("school_id")), false));
		VolleyUtil.requestJSONObject(getActivity(), Method.POST, HttpUrl.URL_MATERIAL_FOLDER_LIST_BY_PAGE, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject response) {
				gv_album.onRefreshComplete();
				String listJson = VolleyUtil.getList(response);
				// The parsed list replaces the previous one entirely.
				materialList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Folder>>(){}.getType());
				mAdapter.setList(materialList);
			}
			
			@Override
			public void fail(String msg) {
				gv_album.onRefreshComplete();
				ToastUtil.showToast(getActivity(), msg);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in onActivityCreated.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

}
