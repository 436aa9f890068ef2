/*
 * Shows an album's photos in a pull-to-refresh grid, loading pageSize photos per page, and saves
 * the tapped photo as the album's cover. The refresh listener and the request callbacks share
 * pageNum and photoList, so each success either replaces or extends the list depending on the page
 * it fetched. A successful cover request returns the chosen AlbumInfo as the "cover" extra with
 * RESULT_OK and finishes.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.adapter.PhotoAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CoverSettingActivity extends BaseActivity { 
	private PullToRefreshGridView gv_photo;
	private PhotoAdapter mAdapter;
	private GridView actualGridView; 

	private String albumId;
	/**
	 * Holds every page loaded so far, and the same list object is handed to the adapter after each
	 * load.
	 */
	private List<AlbumInfo> photoList = new ArrayList<AlbumInfo>();

	private int pageNum = 1;
	/**
	 * Also serves as the full-page test that decides whether pull-up stays enabled.
	 */
	private int pageSize = 40;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_cover_setting);
		
		// initUI runs first so gv_photo and mAdapter exist before queryPhotoList's callback uses
		// them.
		initUI();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		albumId = getIntent().getStringExtra("id"); 
		queryPhotoList();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// 顶部标题
		tv_title.setText("设置封面");

		// 照片列表
		gv_photo = (PullToRefreshGridView)findViewById(R.id.gv_photo);  
		// 上拉、下拉均可刷新
		gv_photo.setMode(PullToRefreshBase.Mode.BOTH); 
		// 设置刷新监听
		gv_photo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Resetting to page 1 makes the success callback clear the old photos before
				// adding the fresh ones.
				pageNum = 1;
				queryPhotoList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// pageNum advances before the request and is rolled back if the request fails, so
				// the next pull up asks for the same page again.
				pageNum++;
				queryPhotoList();
			}  
		});  
		actualGridView = gv_photo.getRefreshableView();
		// Colour 0 is fully transparent, so tapped cells show no selector highlight.
		actualGridView.setSelector(new ColorDrawable(0));
		mAdapter = new PhotoAdapter(this);
		gv_photo.setAdapter(mAdapter);
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlbumInfo ai = (AlbumInfo)parent.getItemAtPosition(position);
				// Guards against a position with no item behind it, so only a real photo triggers
				// the cover request.
				if (ai != null) {
					coverChange(ai);
				}
			}
		});
	} 

	/**
	 * 查询相册照片列表
	 */
	private void queryPhotoList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", albumId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_ALBUM_PHOTO_LIST, params,
				new VolleyUtil.IData() {
			@Override
			public void success(JSONObject json) {
				// Stops the refresh indicator before the result is processed, and the fail branch
				// does the same.
				gv_photo.onRefreshComplete();
				String list = VolleyUtil.getList(json);
				List<AlbumInfo> tempList = GsonUtil
						.toArrayListfromJson(list,
								new TypeToken<ArrayList<AlbumInfo>>() {}.getType());

				// 第一页数据，清空照片列表
				if (pageNum == 1) {
					// Clearing here rather than when the pull starts keeps the old photos on
					// screen until new data arrives.
					photoList.clear();
				}
				
				// 判断是否有下一页数据
				if (tempList != null
						&& tempList.size() == pageSize) {
					gv_photo.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					gv_photo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				
				// 有照片数据，加入列表
				if (!Utils.listIsNullOrEmpty(tempList)) {
					photoList.addAll(tempList);
				}
				// The adapter receives the list even when the page was empty, so a first-page
				// refresh with no photos clears the grid.
				mAdapter.setList(photoList);
			}
			@Override
			public void fail(String msg) {
				gv_photo.onRefreshComplete();
				if (pageNum > 1) {
					pageNum--;
				}
				ToastUtil.showToast(CoverSettingActivity.this, msg);
			}
		});
	}
	
	/**
	 * 设置相片为封面
	 */
	private void coverChange(final AlbumInfo coverItem) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The photo's own id is sent, with the album id as its parent and the stored userId.
		params.put("id", coverItem.getId());
		params.put("parentId", albumId);
		params.put("userId", spu.getString("userId"));
		params.put("cover", 1); 
		params.put("title", "");
		VolleyUtil.requestJSONObject(this, 1,
				HttpUrl.URL_ALBUM_COVER_CHANGE, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject json) {
				ToastUtil.showToast(CoverSettingActivity.this, "设置成功");
				Intent intent = new Intent();
				// AlbumEditActivity reads this extra and displays its small URL as the new cover.
				intent.putExtra("cover", coverItem); 
				setResult(RESULT_OK, intent);
				finish();
			} 
			@Override
			public void fail(String msg) {
				ToastUtil.showToast(CoverSettingActivity.this, msg);
			}
		});
	}
}
