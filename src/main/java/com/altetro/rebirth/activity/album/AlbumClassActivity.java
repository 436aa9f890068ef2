/*
 * Shows a class photo album, or a school one for role id "64", in a pull-to-refresh drag grid.
 * Users with role id "32" or "64", or "3" for their own photos, can also upload, delete, pin,
 * reorder and sync photos. queryAlbum loads server photos page by page into albumList, rebuilds
 * editAlbumList and extraPhotoList from it, and reloads pending uploads from AlbumDao. The adapter
 * receives the pending list and the photo list. Picked photos go through uploadAlbum, which stores
 * them in AlbumDao and starts one AlbumUploadAsyncTask each. Each task's onPostExecute either
 * moves a success to the front of the three photo lists or marks a failure with state -1. The
 * editable and uploading flags decide what taps and menus do.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.album.adapter.AlbumPhotoAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.dao.AlbumDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.DialogUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;
import com.altetro.rebirth.view.draggrid.DynamicGridView;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshDynamicGridView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级相册
 */
public class AlbumClassActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Local store of uploads the server has not accepted yet; created in initData before the first
	 * query returns.
	 */
	private AlbumDao albumDao;
	/**
	 * Every server photo loaded so far across pages; cleared only when page 1 comes back, and
	 * successful uploads are inserted at index 0.
	 */
	private ArrayList<AlbumInfo> albumList = new ArrayList<AlbumInfo>(); // 相册列表
	/**
	 * Subset shown in edit mode: all of albumList for role "32" or "64", otherwise only photos
	 * that hasPartAuth accepts.
	 */
	private ArrayList<AlbumInfo> editAlbumList = new ArrayList<AlbumInfo>(); // 编辑中相册列表
	/**
	 * Pending or failed uploads shown ahead of the server photos; onPostExecute matches entries by
	 * identity, so they must be the same instances handed to the tasks.
	 */
	private ArrayList<AlbumInfo> uploadAlbumList = new ArrayList<AlbumInfo>(); // 上传中相册列表
	/**
	 * Mirror of albumList passed to ImagePreviewActivity; grid taps are turned into indexes into
	 * this list.
	 */
	private ArrayList<AlbumInfo> extraPhotoList = new ArrayList<AlbumInfo>(); // 从相册预览的相册列表

	/**
	 * Filled from the launching intent or from SelectPicActivity's result, and emptied by
	 * uploadAlbum once the paths become AlbumInfo items.
	 */
	private ArrayList<String> selectPhotoList = new ArrayList<String>(); // 待上传的图片路径
	/**
	 * Applied as the description of every photo in the next uploadAlbum batch.
	 */
	private String des = ""; // 描述

	private ImageView iv_right;
	private LinearLayout ll_eidt;
	private TextView tv_right;
	private TextView tv_top;
	private TextView tv_delete;
	private PopupWindow popupWindow; // 相册上传完菜单
	private PopupWindow popupWindow_more; // 右上角菜单

	private PullToRefreshDynamicGridView gv_album;
	private DynamicGridView actualGridView;
	private AlbumPhotoAdapter adapter;
	/**
	 * Pending item last tapped; the retry-one and delete buttons of popupWindow act on it.
	 */
	private AlbumInfo uploadItem;

	/**
	 * Counts finished tasks of the current batch; when it reaches uploadSize the batch is over.
	 * Example: 3 photos give uploadSize 3, and the third onPostExecute resets the title and the
	 * uploading flag.
	 */
	private int uploadCount = 0;
	private int uploadSize = 0;

	private String classId;
	private String schoolId;
	private String roleId;

	/**
	 * True between the "编辑" menu item and the "完成" button; it switches the grid to editAlbumList
	 * and turns taps into selection toggles.
	 */
	private boolean editable = false;
	/**
	 * While true, the picker and the retry popup are blocked, and queryAlbum keeps the in-memory
	 * pending list instead of reloading it from AlbumDao.
	 */
	private boolean uploading = false;

	/**
	 * One-based page number; pageSize also decides whether pull-up paging stays available.
	 */
	private int pageNum = 1;
	private int pageSize = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_class);
		// Role and ids must be read before initUI, because hasAllAuth and the adapter setup depend
		// on roleId.
		classId = spu.getString("class_id");
		schoolId = spu.getString("school_id");
		roleId = spu.getString("role_id");
		initUI();
		initData();
		initlistener();

		// These extras are not uploaded here; queryAlbum's success handler starts uploadAlbum when
		// selectPhotoList is non-empty.
		des = getIntent().getStringExtra("extra_description");
		selectPhotoList = (ArrayList<String>) getIntent().getSerializableExtra("image_path_list");
	}

	private void initlistener() {
		gv_album.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<DynamicGridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<DynamicGridView> refreshView) {
				// Pull-down returns to page 1, which makes the success handler replace albumList
				// rather than append to it.
				pageNum = 1;
				queryAlbum();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<DynamicGridView> refreshView) {
				// Pull-up advances the page; the fail handler steps it back so the same page is
				// requested next time.
				pageNum++;
				queryAlbum();
			}
		});
		gv_album.setOnItemClickListener(this);
		// tv_top's listener is set in initUI, while tv_right and iv_right get listeners only for
		// authorized roles.
		tv_delete.setOnClickListener(this);
	}

	/**
	 * 初始化布局
	 */
	private void initUI() {
		tv_title.setText("相册");

		gv_album = (PullToRefreshDynamicGridView) findViewById(R.id.gv_album);
		// Starts with both directions; queryAlbum narrows it to pull-down only when a page comes
		// back short.
		gv_album.setMode(PullToRefreshBase.Mode.BOTH);
		actualGridView = gv_album.getRefreshableView();
		actualGridView.setSelector(new ColorDrawable(0x00000000));
		// The boolean is the same permission test used for the header icons below.
		adapter = new AlbumPhotoAdapter(this, 4, hasAllAuth() || "3".equals(roleId));
		gv_album.setAdapter(adapter);

		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// Only role "32", "64" or "3" gets the more menu and the done button.
		if (hasAllAuth() || "3".equals(roleId)) {
			iv_right.setImageResource(R.drawable.btn_more);
			iv_right.setVisibility(View.VISIBLE);
			iv_right.setOnClickListener(this);
			tv_right.setText("完成");
			tv_right.setOnClickListener(this);
		}

		// Drag reordering is wired up only for role "32" or "64".
		if (hasAllAuth()) {
			actualGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
				@Override
				public void onActionDrop() {
					// Dropping a photo on itself, which has the same id, sends nothing; otherwise
					// both orderTime values go to sortAlbum. Edit mode is stopped in either case.
					if (adapter.clickAlbum != null && adapter.targetAlbum != null && adapter.clickAlbum.getId() != adapter.targetAlbum.getId()) {
						sortAlbum(adapter.clickAlbum.getOrderTime(), adapter.targetAlbum.getOrderTime());
					}
					actualGridView.stopEditMode();
				}
			});

			actualGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Always returns true so the long press is consumed; dragging starts only
					// while editable.
					if (hasAllAuth() && editable) {
						actualGridView.startEditMode(position);
					}
					return true;
				}
			});
		}

		ll_eidt = (LinearLayout) findViewById(R.id.ll_edit);

		tv_top = (TextView) findViewById(R.id.tv_top);
		// Grey marks the disabled state; onItemClick recolours the buttons blue or red once
		// something is selected.
		tv_top.setTextColor(0xFF999999);
		tv_top.setOnClickListener(this);
		// Pinning is hidden for everyone but role "32" and "64".
		if (!hasAllAuth()) {
			tv_top.setVisibility(View.GONE);
		}

		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setTextColor(0xFF999999);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The DAO must exist before queryAlbum's success handler reads pending uploads.
		albumDao = new AlbumDao(this);
		pageNum = 1;
		queryAlbum();
	}

	@Override
	public void onClick(View v) {
		// Leaves edit mode: the full list returns and both action buttons are disabled; the
		// adapter's selection is cleared on the next entry to edit mode instead.
		if (v.getId() == R.id.tv_right) {
			adapter.setEditable(false);
			adapter.setList(albumList);
			adapter.notifyDataSetChanged();
			editable = false;
			tv_right.setVisibility(View.GONE);
			iv_right.setVisibility(View.VISIBLE);
			ll_eidt.setVisibility(View.GONE);
			tv_top.setEnabled(false);
			tv_delete.setEnabled(false);
			tv_top.setTextColor(0xFF999999);
			tv_delete.setTextColor(0xFF999999);
		} else if (v.getId() == R.id.iv_right) {
			showMorePopupWindow(v);
		} else if (v.getId() == R.id.tv_delete) {
			DialogUtil dialogUtil = new DialogUtil(this, false);
			dialogUtil.showDialog("确定删除吗？", "", new DialogUtil.OnDialogSureClickListener() {
				@Override
				public void onDialogSureBtnClick() {
					// Ids are collected from the adapter's selection when the dialog is confirmed,
					// not when it opens.
					List<AlbumInfo> selectList = adapter.getSelectList();
					ArrayList<Integer> idList = new ArrayList<Integer>();
					for (int i = 0; i < selectList.size(); i++) {
						idList.add(selectList.get(i).getId());
					}
					deleteAlbum(idList);
				}
			});
		} else if (v.getId() == R.id.tv_top) {
			DialogUtil dialogUtil = new DialogUtil(this, false);
			dialogUtil.showDialog("确定置顶吗？", "", new DialogUtil.OnDialogSureClickListener() {
				@Override
				public void onDialogSureBtnClick() {
					List<AlbumInfo> selectList = adapter.getSelectList();
					ArrayList<Integer> idList = new ArrayList<Integer>();
					for (int i = 0; i < selectList.size(); i++) {
						idList.add(selectList.get(i).getId());
					}
					topAlbum(idList);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Three branches: authorized users not editing, authorized users editing, and everyone
		// else. For authorized users, position 0 is the add cell, then come pending uploads, then
		// photos. Example: with 2 pending items, position 1 gives i 0, the first pending item;
		// position 3 gives i 2 and photoIndex 0, the first server photo.
		if (hasAllAuth() || "3".equals(roleId)) {
			if (!editable) {
				// Opens the picker with request code 1, handled in onActivityResult; ignored while
				// an upload batch runs.
				if (position == 0) {
					if (!uploading) {
						Intent intent = new Intent(this, SelectPicActivity.class);
						intent.putExtra("show_des", true);
						intent.putExtra("multi_photo", true);
						startActivityForResult(intent, 1);
					}
				} else {
					int i = position - 1;
					// Tapping a pending or failed item opens the retry/delete popup for it, but
					// not during a batch.
					if (i < uploadAlbumList.size()) {
						if (!uploading) {
							uploadItem = uploadAlbumList.get(i);
							showPopupWindow(view);
						}
					} else {
						int photoIndex = i - uploadAlbumList.size();
						Intent intent = new Intent(this, ImagePreviewActivity.class);
						intent.putExtra("extra_photo_list", extraPhotoList);
						intent.putExtra("extra_selected_index", photoIndex);
						intent.putExtra("allAuth", hasAllAuth());
						startActivityForResult(intent, 2);
					}
				}
			} else {
				// In edit mode a tap toggles the item in the adapter's selection. Delete is
				// enabled for any selection, but pin only for role "32" or "64".
				AlbumInfo item = (AlbumInfo) parent.getItemAtPosition(position);
				if (adapter.getSelectList().contains(item)) {
					adapter.getSelectList().remove(item);
				} else {
					adapter.getSelectList().add(item);
				}
				if (editable) {
					if (Utils.listIsNullOrEmpty(adapter.getSelectList())) {
						tv_top.setEnabled(false);
						tv_delete.setEnabled(false);
						tv_top.setTextColor(0xFF999999);
						tv_delete.setTextColor(0xFF999999);
					} else {
						if (hasAllAuth()) {
							tv_top.setEnabled(true);
							tv_top.setTextColor(0xFF49A3F8);
						}
						tv_delete.setEnabled(true);
						tv_delete.setTextColor(0xFFFE0808);

					}
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			// Other users get no add cell or pending cells, so the position is used directly as
			// the index into extraPhotoList.
			Intent intent = new Intent(this, ImagePreviewActivity.class);
			intent.putExtra("extra_photo_list", extraPhotoList);
			intent.putExtra("extra_selected_index", position);
			startActivity(intent);
		}
	}

	/**
	 * 判断有无权限
	 * 
	 * @return
	 */
	private boolean hasAllAuth() {
		// A string comparison, so a null roleId yields false.
		return "32".equals(roleId) || "64".equals(roleId);
	}

	/**
	 * 判断有无部分权限
	 * 
	 * @param albumInfo
	 * @return
	 */
	private boolean hasPartAuth(AlbumInfo albumInfo) {
		// False for full-authority roles; true only under role "3" when the stored userId equals
		// the photo's owner id.
		boolean auth = false;
		if (!hasAllAuth()) {
			String userId = spu.getString("userId");
			if ("3".equals(roleId) && userId.equals(albumInfo.getUserId())) {
				auth = true;
			}
		}
		return auth;
	}

	/**
	 * 翻页获取数据
	 * 
	 */
	private void queryAlbum() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Role "64" pages by schoolId and others by classId; sortAlbum, syncUpdate and the upload
		// task follow the same rule.
		if ("64".equals(roleId)) {
			params.put("id", schoolId);
		} else {
			params.put("id", classId);
		}
		params.put("pageN", pageNum);
		params.put("pageS", pageSize);

		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_ALBUM_QUERY_BY_PAGE, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				gv_album.onRefreshComplete();
				String listJson = VolleyUtil.getList(response);
				List<AlbumInfo> tempList = GsonUtil.toArrayListfromJson(listJson,
						new TypeToken<ArrayList<AlbumInfo>>() {
						}.getType());
				// Page 1 replaces the list; later pages append to it.
				if (pageNum == 1) {
					albumList.clear();
				}
				// A full page keeps pull-up enabled. Example: 40 items give BOTH; 17 items or a
				// null list give PULL_FROM_START, so paging stops after a short page.
				if (tempList != null && tempList.size() == pageSize) {
					gv_album.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					gv_album.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				if (!Utils.listIsNullOrEmpty(tempList)) {
					albumList.addAll(tempList);
				}

				// Both derived lists are rebuilt from the whole albumList on every page, so their
				// order always follows albumList.
				editAlbumList.clear();
				extraPhotoList.clear();
				for (AlbumInfo albumInfo : albumList) {
					extraPhotoList.add(albumInfo);
					if ("64".equals(roleId)) {
						editAlbumList.add(albumInfo);
					} else if (hasAllAuth()) {
						editAlbumList.add(albumInfo);
					} else if (hasPartAuth(albumInfo)) {
						editAlbumList.add(albumInfo);
					}
				}
				// Pending and failed uploads are kept in the local database in state -1, so they
				// survive a restart and are shown again before the server photos; they are reloaded
				// only while no upload is running, so running items keep their list entries.
				if (!uploading) {
					uploadAlbumList = albumDao.queryListByState(-1, classId);
				}
				// The adapter gets the pending list first, then the edit subset or the full list
				// depending on the mode.
				adapter.setSelectPhotoList(uploadAlbumList);
				if (editable) {
					adapter.setList(editAlbumList);
				} else {
					adapter.setList(albumList);
				}

				// Queued paths start uploading after the list is shown; uploadAlbum clears them,
				// so a later refresh does not upload them again.
				if (!Utils.listIsNullOrEmpty(selectPhotoList)) {
					tv_right.setClickable(false);
					tv_title.setText("上传相册中...");
					uploadAlbum();
				}
				// Every successful load resets pin and delete to disabled and grey.
				tv_top.setEnabled(false);
				tv_delete.setEnabled(false);
				tv_top.setTextColor(0xFF999999);
				tv_delete.setTextColor(0xFF999999);
			}

			@Override
			public void fail(String msg) {
				gv_album.onRefreshComplete();
				// Undoes the pull-up increment; page 1 is never decremented.
				if (pageNum > 1) {
					pageNum--;
				}
				ToastUtil.showToast(AlbumClassActivity.this, msg);
			}
		});
	}

	/**
	 * 删除相册
	 * 
	 * @param idList
	 */
	private void deleteAlbum(ArrayList<Integer> idList) {
		// The id list is turned into Gson JSON text and then parsed into a JSONArray, so "listInt"
		// is sent as a JSON array; if conversion fails, the request goes out without it.
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			String idstr = GsonUtil.toJson(idList);
			JSONArray idJsonArray = new JSONArray(idstr);
			params.put("listInt", idJsonArray);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		progressDialogUtil.show("操作中，请稍等...");
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_ALBUM_PHOTO_DELETE, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				ToastUtil.showToast(AlbumClassActivity.this, "删除成功");
				// Success clears the selection and reloads from page 1, which drops any pages
				// appended before.
				adapter.clearSelect();
				pageNum = 1;
				queryAlbum();
			}

			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(AlbumClassActivity.this, msg);
			}
		});
	}

	/**
	 * 相册置顶
	 * 
	 * @param idList
	 */
	private void topAlbum(ArrayList<Integer> idList) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			String idstr = GsonUtil.toJson(idList);
			JSONArray idJsonArray = new JSONArray(idstr);
			params.put("listInt", idJsonArray);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The first loaded photo's orderTime is sent as "openTime" along with the selected ids.
		params.put("openTime", albumList.get(0).getOrderTime());
		progressDialogUtil.show("操作中，请稍等...");
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_ALBUM_TO_TOP, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				ToastUtil.showToast(AlbumClassActivity.this, "置顶成功");
				adapter.clearSelect();
				pageNum = 1;
				queryAlbum();
			}

			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(AlbumClassActivity.this, msg);
			}
		});
	}

	/**
	 * 相册拖拽排序
	 * 
	 * @param clickPicture
	 *            源相册的ordertime
	 * @param targetPicture
	 *            目标相册的ordertime
	 */
	public void sortAlbum(long clickPicture, long targetPicture) {
		// Example: dragging the photo with orderTime A onto the one with orderTime B sends
		// clickePicture=A and targetPicture=B. The grid is refetched from page 1 on success.
		progressDialogUtil.show("操作中，请稍等...");
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("clickePicture", clickPicture);
		params.put("targetPicture", targetPicture);
		if ("64".equals(roleId)) {
			params.put("deptId", schoolId);
		} else {
			params.put("deptId", classId);
		}

		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_ALBUM_SORT, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				ToastUtil.showToast(AlbumClassActivity.this, "排序成功");
				pageNum = 1;
				queryAlbum();
			}

			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(AlbumClassActivity.this, msg);
			}
		});
	}

	/**
	 * 同步更新
	 */
	protected void syncUpdate() {
		// Sends the department id under "classId"; the grid is not reloaded afterwards.
		progressDialogUtil.show("同步中，请稍等...");
		Map<String, Object> params = new HashMap<String, Object>();
		if ("64".equals(roleId)) {
			params.put("classId", schoolId);
		} else {
			params.put("classId", classId);
		}

		VolleyUtil.requestJSONObject(AlbumClassActivity.this, 1, HttpUrl.URL_ALBUM_SYNC, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				ToastUtil.showToast(AlbumClassActivity.this, "同步成功");
			}

			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(AlbumClassActivity.this, "同步失败");
			}
		});
	}

	/**
	 * 上传相册
	 */
	public void uploadAlbum() {
		// Starts a new batch: the counter resets, uploadSize becomes the number of new paths, and
		// uploading is set before any task runs. Example: 3 paths give 3 AlbumInfo items and 3
		// tasks.
		uploadCount = 0;
		uploading = true;
		uploadSize = selectPhotoList.size();

		ArrayList<AlbumInfo> newList = new ArrayList<AlbumInfo>();
		for (String path : selectPhotoList) {
			newList.add(new AlbumInfo(0, des, path, classId, 0));
		}
		// New items are appended to the pending list, and the whole list, older failed items
		// included, is handed to AlbumDao.addList.
		uploadAlbumList.addAll(newList);
		albumDao.addList(uploadAlbumList);
		// Cleared so that the queryAlbum success handler does not start the same paths again.
		selectPhotoList.clear();

		adapter.setSelectPhotoList(uploadAlbumList);
		adapter.set(albumList);
		// Only the new items get tasks; each task keeps its own AlbumInfo instance for matching in
		// onPostExecute.
		for (AlbumInfo albumInfo : newList) {
			new AlbumUploadAsyncTask(albumInfo).execute();
		}
	}

	/**
	 * Uploads one photo as a multipart POST on a background thread; onPostExecute runs on the main
	 * thread and updates the lists and the adapter.
	 */
	public class AlbumUploadAsyncTask extends AsyncTask<String, Void, String> {
		private AlbumInfo albumInfo;

		public AlbumUploadAsyncTask(AlbumInfo albumInfo) {
			this.albumInfo = albumInfo;
		}

		@Override
		protected String doInBackground(String... params) {
			BasicHttpParams httpParams = new BasicHttpParams();
			// Allows 10 s to connect and 60 s between reads.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost post = new HttpPost(HttpUrl.URL_ALBUM_UPLOAD);

			MultipartEntity entity = new MultipartEntity();

			try {
				// A fresh token is derived from the stored one for every request; deptId follows
				// the same school-or-class rule as queryAlbum.
				entity.addPart("token", new StringBody(TokenUtil.generateNewToken(spu.getString("token")), Charset.forName("UTF-8")));
				if ("64".equals(roleId)) {
					entity.addPart("deptId", new StringBody(schoolId, Charset.forName("UTF-8")));
				} else {
					entity.addPart("deptId", new StringBody(classId, Charset.forName("UTF-8")));
				}
				entity.addPart("userId", new StringBody(spu.getString("userId"), Charset.forName("UTF-8")));
				entity.addPart("descp", new StringBody(albumInfo.getDescp(), Charset.forName("UTF-8")));
				// The title is the last path segment. Example: "/sdcard/DCIM/a.jpg" gives "a.jpg".
				String[] pathParts = albumInfo.getUrl().split("/");
				entity.addPart("title", new StringBody(pathParts[pathParts.length - 1], Charset.forName("UTF-8")));
				// The file sent is the copy returned by BitmapUtil.resizePhoto, not the original
				// path.
				entity.addPart("fileInput", new FileBody(new File(BitmapUtil.resizePhoto(AlbumClassActivity.this, albumInfo.getUrl(), R.id.default_application_sdpath))));

				post.setEntity(entity);
				HttpResponse resp = client.execute(post);
				// Returns the response body text; any exception leads to null, which onPostExecute
				// treats as a failure.
				return EntityUtils.toString(resp.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				try {
					return null;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Every finished task counts, whatever its outcome; tv_right is clickable again after
			// each one.
			uploadCount++;
			if (uploadCount == uploadSize) {
				tv_title.setText("相册");
				uploading = false;
				uploadCount = 0;
			}
			tv_right.setClickable(true);

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String rescode = jsonObject.optString("rescode");
					// On rescode "12088", a dialog whose confirm button finishes the main
					// activity, logs out of IM and the app, opens LoginActivity and closes this
					// screen; the item stays pending unchanged.
					if ("12088".equals(rescode)) {
						LibDailogUtil libDailogUtil = new LibDailogUtil(AlbumClassActivity.this);
						libDailogUtil.showOkDialog(AlbumClassActivity.this, "温馨提示", "由于您长时间未操作，您的登录信息已过期，请重新登录。",
								new LibDailogUtil.OnDialogSureClickListener() {
									@Override
									public void onDialogSureClick() {
										if (MainIMActivity.sMainActivity != null) {
											MainIMActivity.sMainActivity.finish();
										}
										IMHelper.getInstance().logout(true, null);
										BaseApplication.getInstance().logout();
										Intent intent = new Intent(AlbumClassActivity.this, LoginActivity.class);
										startActivity(intent);
										finish();
									}
								});
					} else if ("10000".equals(rescode)) {
						String data = VolleyUtil.getData(jsonObject);
						AlbumInfo temp = GsonUtil.fromJson(data, AlbumInfo.class);
						uploadAlbumList.remove(albumInfo);
						albumDao.deleteByAlbumId(albumInfo.getAlbumId());
						albumList.add(0, temp);
						editAlbumList.add(0, temp);
						extraPhotoList.add(0, temp);
						adapter.setSelectPhotoList(uploadAlbumList);
						adapter.set(albumList);
					} else {
						// Any other rescode marks the item failed with state -1, both in memory
						// and in AlbumDao, so the retry popup can offer it.
						for (AlbumInfo temp : uploadAlbumList) {
							if (temp == albumInfo) {
								temp.setState(-1);
								albumDao.updateStateByAlbumId(-1, temp.getAlbumId());
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An unparseable response is handled like a rejected upload: state -1 in
					// memory and in the DAO.
					for (AlbumInfo temp : uploadAlbumList) {
						if (temp == albumInfo) {
							temp.setState(-1);
							albumDao.updateStateByAlbumId(-1, temp.getAlbumId());
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				// A null result, from any exception in doInBackground, is also recorded as state
				// -1.
				for (AlbumInfo temp : uploadAlbumList) {
					if (temp == albumInfo) {
						temp.setState(-1);
						albumDao.updateStateByAlbumId(-1, temp.getAlbumId());
					}
				}
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 comes from SelectPicActivity; only RESULT_OK with data replaces the paths and
		// description and starts a batch.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && intent != null) {
				tv_right.setClickable(false);
				selectPhotoList = intent.getStringArrayListExtra("select_photo_list");
				des = intent.getStringExtra("extra_description");
				tv_title.setText("上传相册中...");
				uploadAlbum();
			}
		} else if (requestCode == 2) {
			// Request 2 comes from ImagePreviewActivity; the result code is ignored, and the grid
			// reloads from page 1 only when "has_delete" is true.
			if (intent != null) {
				boolean has_delete = intent.getBooleanExtra("has_delete", false);
				if (has_delete) {
					pageNum = 1;
					queryAlbum();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 显示菜单
	 * 
	 * @param view
	 */
	private void showMorePopupWindow(View view) {
		// Built once on first use, then reused.
		if (popupWindow_more == null) {
			initMorePopupWindow();
		}
		popupWindow_more.showAsDropDown(view, 0, ContextUtils.convertPX2DIP(AlbumClassActivity.this, 50));
	}

	/**
	 * 初始化菜单
	 */
	public void initMorePopupWindow() {
		View contentView = LayoutInflater.from(AlbumClassActivity.this).inflate(R.layout.popupwindow_individualalbum, null);

		// Width is two fifths of the screen, divided first in integers. Example: 1080 / 5 * 2 =
		// 432.
		popupWindow_more = new PopupWindow(contentView, BaseApplication.screenWidth / 5 * 2, LayoutParams.WRAP_CONTENT, true);

		TextView tvNavUpdate = (TextView) contentView.findViewById(R.id.cancel_tv);
		tvNavUpdate.setText("同步更新");
		tvNavUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();
				syncUpdate();
			}
		});
		// Sync stays visible only for role "32" or "64".
		if (!hasAllAuth() && !"64".equals(roleId)) {
			tvNavUpdate.setVisibility(View.GONE);
		}

		TextView tv_eidt = (TextView) contentView.findViewById(R.id.msg_tv);
		tv_eidt.setText("编辑");
		tv_eidt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();
				// Editing is refused while uploadAlbumList holds anything, failed items included;
				// those must be uploaded or deleted first.
				if (!Utils.listIsNullOrEmpty(uploadAlbumList) && uploadAlbumList.size() > 0) {
					ToastUtil.showToast(AlbumClassActivity.this, "正在上传，请稍后编辑");
				} else {
					iv_right.setVisibility(View.GONE);
					tv_right.setVisibility(View.VISIBLE);
					// Entering edit mode starts with an empty selection and the editable subset.
					adapter.getSelectList().clear();
					adapter.setEditable(true);
					adapter.setList(editAlbumList);
					adapter.notifyDataSetChanged();
					editable = true;
					ll_eidt.setVisibility(View.VISIBLE);
					tv_top.setTextColor(0xFF999999);
					tv_delete.setTextColor(0xFF999999);
					if (hasAllAuth()) {
						ToastUtil.showToast(AlbumClassActivity.this, "长按可拖动图片，进行排序");
					}
				}
			}
		});

		popupWindow_more.setFocusable(true);
		popupWindow_more.setOutsideTouchable(true);
		popupWindow_more.setTouchable(true);
		// Outside-touch dismissal on PopupWindow depends on a background drawable being set.
		popupWindow_more.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param view
	 */
	private void showPopupWindow(View view) {
		// Built once on first use; shows the actions for uploadItem.
		if (popupWindow == null) {
			initPopupWindow();
		}
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 初始化弹出菜单
	 */
	public void initPopupWindow() {
		View contentView = LayoutInflater.from(AlbumClassActivity.this).inflate(R.layout.pop_four_selection, null);

		popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

		// Touching the dimmed backdrop only dismisses the popup.
		RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(R.id.rl_pop_bg);
		rl_content.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return true;
			}
		});
		Button btn_upload_all = (Button) contentView.findViewById(R.id.btn_1);
		btn_upload_all.setText("全部重新上传");
		btn_upload_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				// Retry-all makes the whole pending list the batch: uploadSize becomes its size,
				// every state is reset to 0, and one task starts per item.
				uploadSize = uploadAlbumList.size();
				for (AlbumInfo albumInfo : uploadAlbumList) {
					albumInfo.setState(0);
				}
				adapter.setSelectPhotoList(uploadAlbumList);
				adapter.set(albumList);

				uploading = true;
				tv_title.setText("上传相册中...");
				for (AlbumInfo albumInfo : uploadAlbumList) {
					new AlbumUploadAsyncTask(albumInfo).execute();
				}
			}
		});

		Button btn_upload_again = (Button) contentView.findViewById(R.id.btn_2);
		btn_upload_again.setText("重新上传");
		btn_upload_again.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				// Retry-one makes a batch of one; the state reset matches by albumId, while the
				// task is given uploadItem itself.
				uploadSize = 1;
				for (AlbumInfo albumInfo : uploadAlbumList) {
					if (albumInfo.getAlbumId() == uploadItem.getAlbumId()) {
						albumInfo.setState(0);
					}
				}
				adapter.setSelectPhotoList(uploadAlbumList);
				adapter.set(albumList);

				uploading = true;
				tv_title.setText("上传相册中...");
				new AlbumUploadAsyncTask(uploadItem).execute();
			}
		});

		Button btn_upload_delete = (Button) contentView.findViewById(R.id.btn_3);
		btn_upload_delete.setText("删除");
		btn_upload_delete.setTextColor(0xFFFE0808);
		btn_upload_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				// Removes the pending item from AlbumDao and from memory only; nothing is sent to
				// the server.
				albumDao.deleteByAlbumId(uploadItem.getAlbumId());
				uploadAlbumList.remove(uploadItem);
				adapter.setSelectPhotoList(uploadAlbumList);
				adapter.set(albumList);
			}
		});

		Button btn_cancel = (Button) contentView.findViewById(R.id.btn_4);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
}
