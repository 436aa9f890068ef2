/*
 * Pages through album items for the user's school or class in a pull-to-refresh grid, forty items
 * per request. Pull-down goes back to page 1 and clears the list once the response arrives.
 * Pull-up asks for the next page and appends it. The size of each response decides whether pull-up
 * stays enabled, and a failed request for a later page rolls the page counter back. Tapping an
 * item opens a preview with the whole list; if the preview reports changes, its returned list
 * replaces the current one.
 */
package com.altetro.rebirth.activity.album.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.ImagePreviewActivity;
import com.altetro.rebirth.activity.album.adapter.PhotoAdapter;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * The accumulator shared across pages. After setList, the adapter holds this same reference.
	 */
	private List<AlbumInfo> photoList = new ArrayList<AlbumInfo>();// 图片内容

	private TextView tv_right;

	private PullToRefreshGridView gv_album;
	private PhotoAdapter mAdapter;
	private GridView actualGridView;
	/**
	 * pageNum is raised before the request is sent, so the failure handler can undo it. pageSize
	 * also decides whether more pages may exist.
	 */
	private int pageNum = 1;
	private int pageSize = 40;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_photo, null);

		return mainView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		queryPhotoList();
	}

	private void initUI() {
		gv_album = (PullToRefreshGridView) findViewById(R.id.gv_album);
		gv_album.setMode(PullToRefreshBase.Mode.BOTH);
		gv_album
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						pageNum = 1;
						queryPhotoList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						pageNum++;
						queryPhotoList();
					}
				});
		actualGridView = gv_album.getRefreshableView();
		// A transparent selector hides the grid's default highlight on tapped cells.
		actualGridView.setSelector(new ColorDrawable(0));
		mAdapter = new PhotoAdapter(getActivity());
		gv_album.setOnItemClickListener(this);
		gv_album.setAdapter(mAdapter);
		tv_right = (TextView) findViewById(R.id.tv_right);
	}

	private void queryPhotoList() {
		Map<String, Object> params = new HashMap<String, Object>();
		// id is school_id for role_id "64" and class_id otherwise, the same rule as the album list
		// query.
		if ("64".equals(spu.getString("role_id"))) {
			params.put("id", spu.getString("school_id"));
		} else
			params.put("id", spu.getString("class_id"));
		// The page keys are named pageN and pageS and are sent with a GET request.
		params.put("pageN", pageNum);
		params.put("pageS", pageSize);
		// 0: GET
		VolleyUtil.requestJSONObject(getActivity(), 0,
				HttpUrl.URL_ALBUM_QUERY_BY_PAGE, params, new VolleyUtil.IData() {

					@Override
					public void success(JSONObject response) {
						gv_album.onRefreshComplete();
						String listJson = VolleyUtil.getList(response);
						List<AlbumInfo> tempList = GsonUtil
								.toArrayListfromJson(listJson,
										new TypeToken<ArrayList<AlbumInfo>>() {
										}.getType());
						// The list is cleared only for page 1, and only once the response arrives,
						// so the old items stay visible while a refresh is loading.
						if (pageNum == 1) {
							photoList.clear();
						}
						// A full page means more may follow, so pull-up stays on. A short or null
						// page, such as 25 of 40, turns it off. When the total is an exact
						// multiple of 40, one extra pull-up is allowed and returns an empty page.
						if (tempList != null && tempList.size() == pageSize) {
							gv_album.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							gv_album.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						if (!Utils.listIsNullOrEmpty(tempList)) {
							photoList.addAll(tempList);
						}
						mAdapter.setList(photoList);
					}

					@Override
					public void fail(String msg) {
						gv_album.onRefreshComplete();
						// Undoes the pull-up increment so that the next pull asks for the same
						// page again. Page 1 is never decremented.
						if (pageNum > 1) {
							pageNum--;
						}
						ToastUtil.showToast(getActivity(), msg);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
		// photoList is an ArrayList wherever it is assigned, so it can go as a Serializable extra.
		// The position indexes into this same list.
		intent.putExtra("extra_photo_list",
				(Serializable) photoList);
		intent.putExtra("extra_selected_index", position);
		intent.putExtra("allAuth", hasAllAuth());
		// onActivityResult checks neither this request code nor the result code, only the
		// hasChange extra.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			boolean hasChange = intent.getBooleanExtra("hasChange", false);
			if (hasChange) {
				// 图片数据有变化
				if (hasChange) {
					// The returned list replaces photoList, so later pull-ups append to it.
					// pageNum is not changed.
					photoList = (ArrayList<AlbumInfo>) intent
							.getSerializableExtra("extraPhotoList");
					mAdapter.setList(photoList);
				}
			}
		}
	}

	/**
	 * 是否拥有所有权限
	 */
	private boolean hasAllAuth() {
		String roleId = spu.getString("role_id");
		// True only for role_id "32" or "64"; the preview receives it as allAuth.
		return ("32".equals(roleId) || "64"
				.equals(roleId));
	}
}
