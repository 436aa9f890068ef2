/*
 * Shows the albums of the user's school or class in a pull-to-refresh grid. Each load posts one
 * request for up to 1000 albums, parses the list with Gson and replaces the adapter's data. For
 * users who pass canAdmin, tapping position 0 starts album creation. Any other tap opens that
 * album's photos by id. Returning from either screen reloads the list.
 */
package com.altetro.rebirth.activity.album.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.AlbumAddActivity;
import com.altetro.rebirth.activity.album.PhotoActivity;
import com.altetro.rebirth.activity.album.adapter.AlbumAdapter;
import com.altetro.rebirth.activity.album.bean.Album;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AlbumFragment extends BaseFragment {
	/**
	 * Request codes for startActivityForResult. onActivityResult reloads the list for both,
	 * whatever the result code.
	 */
	public static final int REQUEST_CODE_ALBUM_ADD = 1;
	public static final int REQUEST_CODE_PHOTO = 2;
	
	private PullToRefreshGridView gv_album;
	private List<Album> albumList;
	private AlbumAdapter mAdapter;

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
		queryAlbumList();
	}
	
	private void initUI() {
		gv_album = (PullToRefreshGridView) findViewById(R.id.gv_album);
		// Only pull-down is enabled, because the whole list comes back in a single page.
		gv_album.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gv_album.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				queryAlbumList();
			}
		});
		// The permission flag is read once, when the adapter is created.
		mAdapter = new AlbumAdapter(getActivity(), canAdmin());
		gv_album.setAdapter(mAdapter);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// For those users, a tap at position 0 never reads an Album from the adapter.
				// Every other tap casts the adapter item to Album.
				if (position == 0 && canAdmin()) {
					Intent intent = new Intent(getActivity(), AlbumAddActivity.class);
					startActivityForResult(intent, REQUEST_CODE_ALBUM_ADD);
				} else {
					Album item = (Album) adapterView.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(), PhotoActivity.class);
					intent.putExtra("id", item.id);
					startActivityForResult(intent, REQUEST_CODE_PHOTO);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ALBUM_ADD) {
			queryAlbumList();
		} else if (requestCode == REQUEST_CODE_PHOTO) {
			queryAlbumList();
		}
	}
	
	private void queryAlbumList() {
		Map<String, Object> params = new HashMap<String, Object>();
		// deptId comes from school_id when role_id is "64", and from class_id otherwise.
		String roleId = spu.getString("role_id");
		if ("64".equals(roleId)) {
			params.put("deptId", spu.getString("school_id"));
		} else { 
			params.put("deptId", spu.getString("class_id"));
		}
		// A single page of 1000 items; albums beyond that are never requested.
		params.put("pageSize", 1000);
		params.put("pageNum", 1);
		// 1: POST
		VolleyUtil.requestJSONObject(getActivity(), 1, HttpUrl.URL_ALBUM_LIST
				, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject response) {
				// The refresh indicator is stopped in both outcomes so that the pull gesture works
				// again.
				gv_album.onRefreshComplete();
				String listJson = VolleyUtil.getList(response);
				// The parsed list replaces albumList outright; nothing is merged with earlier
				// results.
				albumList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Album>>(){}.getType());
				mAdapter.setList(albumList);
			}
			
			@Override
			public void fail(String msg) {
				gv_album.onRefreshComplete();
				ToastUtil.showToast(getActivity(), msg);
			}
		});
	}
	
	/**
	 * 是否有权限新建相册
	 */
	private boolean canAdmin() {
		// True only for role_id "32" or "64". Any other value, including null, returns false.
		String roleId = spu.getString("role_id");
		return ("32".equals(roleId) || "64".equals(roleId));
	}

}
