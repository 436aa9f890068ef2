/*
 * Shows one album's photos in a paged pull-to-refresh grid and lets permitted roles upload, retry,
 * delete, pin and drag-sort them. onCreate reads role and dept ids from stored preferences, and
 * initUI builds a normal grid and an edit grid that share one adapter. queryPhoto fills albumList,
 * editAlbumList and extraPhotoList from the server, while AlbumDao supplies the local upload rows
 * for this album. Uploads run as one AlbumUploadAsyncTask per photo, and each result either moves
 * a row out of uploadAlbumList into the loaded lists or marks it failed in memory and in the DAO.
 * Server-side changes end by reloading page one, while a successful upload inserts its record
 * locally.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ImageLoaderUtils;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.album.adapter.AlbumPhoto2Adapter;
import com.altetro.rebirth.activity.album.bean.Album;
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
import com.altetro.rebirth.view.NoPhotoView;
import com.altetro.rebirth.view.draggrid.DynamicGridView;
import com.altetro.rebirth.view.popmenu.DropMenuPhotoUtil;
import com.altetro.rebirth.view.popmenu.DropPopMenu;
import com.altetro.rebirth.view.popmenu.MenuItem;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshDynamicGridView;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshHeaderGridView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.lang.reflect.Type;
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
 * Serves as the item click listener of both grids and as the click listener of the header upload
 * button, the edit bar buttons, the title bar controls and the empty view's upload action.
 */
public class PhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private static final String TAG = "PhotoActivity";
	
	/**
	 * Results for this code with isDelete set close the screen, and a null result reloads the
	 * photos.
	 */
	public static final int REQUEST_CODE_ALBUM_EDIT = 101;
	
	private PullToRefreshHeaderGridView gv_photo;
	private GridViewWithHeaderAndFooter actualGridView;
	private AlbumPhoto2Adapter adapter;
	private NoPhotoView noPhotoView;
	
	private View headerView;
	private ImageView iv_cover;
	private Button btn_upload;
	private TextView tv_description;
	
	private ImageView iv_right;
	private TextView tv_right,tv_top,tv_delete;
	
	//编辑相关
	private PullToRefreshDynamicGridView gv_photo_edit;
	private DynamicGridView dynamicGridView;
	private LinearLayout ll_eidt;
	
	/**
	 * Album id sent as id or parentId in the requests and used to scope the local upload rows read
	 * from AlbumDao.
	 */
	private String id;
	
	/**
	 * Photos loaded from the server, page after page; the normal grid shows this list.
	 */
	private ArrayList<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
	/**
	 * Subset of albumList that the current role may edit, shown while editable is true.
	 */
	private ArrayList<AlbumInfo> editAlbumList = new ArrayList<AlbumInfo>();
	/**
	 * Local upload rows (failed -1 and pending 0) read from AlbumDao plus newly queued paths; grid
	 * positions below its size open the retry popup.
	 */
	private ArrayList<AlbumInfo> uploadAlbumList = new ArrayList<AlbumInfo>();
	/**
	 * Same records as albumList, handed to ImagePreviewActivity as the list to page through.
	 */
	private ArrayList<AlbumInfo> extraPhotoList = new ArrayList<AlbumInfo>();
	
	/**
	 * Local file paths waiting to be queued; uploadAlbum empties it so a later refresh does not
	 * queue them again.
	 */
	private ArrayList<String> selectPhotoList = new ArrayList<String>();
	
	private String des = "";//相册描述
	
	private int uploadCount = 0;//已完成的上传数
	/**
	 * Number of tasks in the current batch; when uploadCount reaches it the title returns to the
	 * album name and uploading is cleared.
	 */
	private int uploadSize = 0;
	
	private boolean editable = false;//是否在编辑状态
	private boolean uploading = false;
	
	/**
	 * Upload row tapped last; the retry and delete buttons of the popup act on it.
	 */
	private AlbumInfo uploadItem;
	
	private PopupWindow popupWindow;
	private PopupWindow popupWindow_more;
	
	/**
	 * Page requested next: pull-down resets it to 1, pull-up increments it, and a failed request
	 * steps it back.
	 */
	private int pageNum = 1;
	private int pageSize = 40;
	
	private String classId;
	private String schoolId;
	private String roleId;
	
	private Album album;
	
	private AlbumDao albumDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		
		// Role and dept ids decide the permissions below and which dept id goes to sort, sync and
		// upload requests.
		classId = spu.getString("class_id");
		schoolId = spu.getString("school_id");
		roleId = spu.getString("role_id");
		
		id = getIntent().getStringExtra("id");
		
		des = getIntent().getStringExtra("extra_description");
		// Paths handed over at launch are uploaded after the first page has loaded, inside
		// queryPhoto's success handler.
		selectPhotoList = (ArrayList<String>) getIntent().getSerializableExtra("image_path_list");
		
		initUI();
		initData();
		
	}

	private void initUI() {
		gv_photo = (PullToRefreshHeaderGridView) findViewById(R.id.gv_photo);
		noPhotoView = new NoPhotoView(this);
		noPhotoView.setUploadListener(this);
		
		// Only roles with upload rights get the empty view with its upload action.
		if (hasAllAuth() || "3".equals(roleId)) {
			gv_photo.setEmptyView(noPhotoView);
		}
		
		gv_photo.setMode(PullToRefreshBase.Mode.BOTH);
		actualGridView = gv_photo.getRefreshableView();
		actualGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_photo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// Pull-down restarts at page 1, which makes queryPhoto replace albumList instead
				// of appending to it.
				PhotoActivity.this.pageNum = 1;
				PhotoActivity.this.queryPhoto();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// Incremented before loading, so fail() has to undo it when the request does not
				// succeed.
				PhotoActivity.this.pageNum++;
				PhotoActivity.this.queryPhoto();
			}
			
		});
		
		headerView = LayoutInflater.from(this).inflate(R.layout.layout_album_photo_header, null);
		iv_cover = (ImageView) headerView.findViewById(R.id.iv_cover);
		// The cover is screen width wide and 50dp shorter than that: a 1080px screen at density 3
		// gives 1080 by 930.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BaseApplication.screenWidth, BaseApplication.screenWidth - Utils.dipToPx(this, 50));
		iv_cover.setLayoutParams(layoutParams);
		btn_upload = (Button) headerView.findViewById(R.id.btn_upload);
		tv_description = (TextView) headerView.findViewById(R.id.tv_description);
		iv_cover.setImageResource(R.drawable.layer_list_default_pic);
		actualGridView.addHeaderView(headerView);
		
		if (!hasAllAuth() && !"3".equals(roleId)) {
			btn_upload.setVisibility(View.GONE);
		} else {
			btn_upload.setVisibility(View.VISIBLE);
		}
		
		// One adapter serves both grids; switching between normal and edit mode swaps grid
		// visibility and the adapter's list.
		adapter = new AlbumPhoto2Adapter(this, 3, hasAllAuth() || "3".equals(roleId));
		gv_photo.setOnItemClickListener(this);
		gv_photo.setAdapter(adapter);
		
		gv_photo_edit = (PullToRefreshDynamicGridView) findViewById(R.id.gv_photo_eidt);
		gv_photo_edit.setMode(PullToRefreshBase.Mode.BOTH);
		gv_photo_edit.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<DynamicGridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<DynamicGridView> refreshView) {
				PhotoActivity.this.pageNum = 1;
				PhotoActivity.this.queryPhoto();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<DynamicGridView> refreshView) {
				PhotoActivity.this.pageNum++;
				PhotoActivity.this.queryPhoto();
			}
		});
		dynamicGridView = gv_photo_edit.getRefreshableView();
		dynamicGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_photo_edit.setOnItemClickListener(this);
		gv_photo_edit.setAdapter(adapter);
		
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		
		if (hasAllAuth()) {
			iv_right.setImageResource(R.drawable.btn_more);
			iv_right.setVisibility(View.VISIBLE);
			iv_right.setOnClickListener(this);
			
			tv_right.setText("完成");
			tv_right.setOnClickListener(this);
		}
		
		if (hasAllAuth()) {
			dynamicGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
				
				@Override
				public void onActionDrop() {
					// A sort request needs two different photos; dropping a photo on itself or
					// with no target only ends the drag.
					if (adapter.clickAlbum != null && adapter.targetAlbum != null && 
							adapter.clickAlbum.getId() != adapter.targetAlbum.getId()) {
						sortAlbum(adapter.clickAlbum.getOrderTime(), adapter.targetAlbum.getOrderTime());
					}
					dynamicGridView.stopEditMode();
				}
			});
			dynamicGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Dragging starts only in edit mode; returning true consumes the long press
					// either way.
					if (hasAllAuth() && editable) {
						dynamicGridView.startEditMode(position);
					}
					return true;
				}
			});
		}
		ll_eidt = (LinearLayout) findViewById(R.id.ll_edit);
		tv_top = (TextView) findViewById(R.id.tv_top);
		// Top and delete start in the color used whenever they are disabled; onItemClick changes
		// them when the selection changes.
		tv_top.setTextColor(-6710887);
		if (!hasAllAuth()) {
			tv_top.setVisibility(View.GONE);
		}
		
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setTextColor(-6710887);
		
		// The normal grid is shown first; manage mode in the drop menu swaps in the edit grid.
		gv_photo_edit.setVisibility(View.GONE);
		gv_photo.setVisibility(View.VISIBLE);
		
		btn_upload.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		tv_top.setOnClickListener(this);
		
	}

	private void initData() {
		albumDao = new AlbumDao(this);
		pageNum = 1;
		queryPhoto();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves edit mode: the adapter gets albumList back, the edit bar hides and both actions
		// are disabled. The adapter's selection is cleared only when edit mode is entered again.
		case R.id.tv_right:
			adapter.setEditable(false);
			adapter.setList(albumList);
			adapter.notifyDataSetChanged();
			editable = false;
			tv_right.setVisibility(View.GONE);
			iv_right.setVisibility(View.VISIBLE);
			ll_eidt.setVisibility(View.GONE);
			tv_top.setEnabled(false);
			tv_delete.setEnabled(false);
			tv_top.setTextColor(-6710887);
			tv_delete.setTextColor(-6710887);
			
			gv_photo_edit.setVisibility(View.GONE);
			gv_photo.setVisibility(View.VISIBLE);
			
			break;
		case R.id.tv_top:
			final DialogUtil topDialogUtil = new DialogUtil(this,false);
			topDialogUtil.showDialog("确定置顶吗？", "",new DialogUtil.OnDialogSureClickListener() {
				
				@Override
				public void onDialogSureBtnClick() {
					// Ids are collected when the dialog is confirmed, so the selection at that
					// moment is used.
					List<AlbumInfo> selectList = adapter.getSelectList();
					ArrayList<Integer> idList = new ArrayList<Integer>();
					for (int i = 0; i < selectList.size(); i++) {
						idList.add(selectList.get(i).getId());
					}
					topAlbum(idList);
				}
			});
			break;
		case R.id.tv_delete:
			DialogUtil dialogUtil = new DialogUtil(this,false);
			dialogUtil.showDialog("确定删除吗？", "",new DialogUtil.OnDialogSureClickListener() {
				
				@Override
				public void onDialogSureBtnClick() {
					List<AlbumInfo> selectList = adapter.getSelectList();
					ArrayList<Integer> idList = new ArrayList<Integer>();
					for (int i = 0; i < selectList.size(); i++) {
						idList.add(selectList.get(i).getId());
					}
					deleteAlbum(idList);
				}
			});
			break;
		case R.id.iv_right:
			showMorePopupWindow(v);
			break;
		case R.id.btn_upload:
			// Request code 1 brings the chosen paths and description back to onActivityResult.
			Intent intent = new Intent(this, SelectPicActivity.class);
			intent.putExtra("show_des", true);
			intent.putExtra("multi_photo", true);
			intent.putExtra("album", album);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Roles with upload rights get preview, retry or selection; other roles always open the
		// preview at the tapped position.
		if (hasAllAuth() || "3".equals(roleId)) {
			if (!editable) {//预览大图
				// Upload rows take the first positions. With 2 upload rows, position 5 opens
				// extraPhotoList index 3, and position 1 opens the retry popup for the second
				// upload row.
				if (position >= uploadAlbumList.size()) {
					int i = position - uploadAlbumList.size();
					Intent intent = new Intent(this, ImagePreviewActivity.class);
					intent.putExtra("extra_photo_list", extraPhotoList);
					intent.putExtra("extra_selected_index", i);
					intent.putExtra("allAuth", hasAllAuth());
					startActivityForResult(intent, 2);
				} else {
					// The retry popup is not offered while a batch is running.
					if (!uploading) {
						uploadItem = uploadAlbumList.get(position);
						showPopupWindow(view);
					}
				}
				
			} else {
				// Each tap adds the item to the adapter's selection or removes it again.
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
						tv_top.setTextColor(-6710887);
						tv_delete.setTextColor(-6710887);
					} else {
						// Pinning is enabled only for roles passing hasAllAuth; deleting is
						// enabled for any non-empty selection.
						if (hasAllAuth()) {
							tv_top.setEnabled(true);
							tv_top.setTextColor(-11951112);
						}
						tv_delete.setEnabled(true);
						tv_delete.setTextColor(-129016);
					}
				}
				
				adapter.notifyDataSetChanged();
			}
			
		} else {
			Intent intent = new Intent(this, ImagePreviewActivity.class);
			intent.putExtra("extra_photo_list", extraPhotoList);
			intent.putExtra("extra_selected_index", position);
			startActivity(intent);
		}
	}
	
	/**
	 * True only for role ids "32" and "64".
	 */
	private boolean hasAllAuth() {
		if ("32".equals(roleId) || "64".equals(roleId)) {
			return true;
		}
		return false;
	}
	
	/**
	 * For role "3" outside hasAllAuth, grants edit rights only on records whose userId equals the
	 * stored userId.
	 */
	private boolean hasPartAuth(AlbumInfo albumInfo) {
		if (!hasAllAuth()) {
			String userId = spu.getString("userId");
			if ("3".equals(roleId) && userId.equals(albumInfo.getUserId())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Posts id, pageNum and pageSize; the success handler rebuilds every derived list from the
	 * whole albumList, so each call brings the screen in line with all pages loaded so far.
	 */
	private void queryPhoto() {
		noPhotoView.setVisibility(View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_ALBUM_PHOTO_LIST, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject response) {
				noPhotoView.setVisibility(View.GONE);
				gv_photo.onRefreshComplete();
				gv_photo_edit.onRefreshComplete();
				
				String dataJson = VolleyUtil.getData(response);
				album = GsonUtil.fromJson(dataJson, Album.class);
				
				String listJson = VolleyUtil.getList(response);
				Type type = new TypeToken<ArrayList<AlbumInfo>>(){}.getType();
				List<AlbumInfo> tempList = (List<AlbumInfo>) GsonUtil.<AlbumInfo>toArrayListfromJson(listJson, type);
				
				// Page 1 replaces albumList; later pages append to it.
				if (pageNum == 1) {
					albumList.clear();
				}
				// A page shorter than pageSize ends paging: with 40 per page, 40 results keep
				// pull-up on, while 17 or none leave pull-down only.
				if (tempList == null || tempList.size() != pageSize) {
					gv_photo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					gv_photo_edit.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					gv_photo.setMode(PullToRefreshBase.Mode.BOTH);
					gv_photo_edit.setMode(PullToRefreshBase.Mode.BOTH);
				}
				
				if (!Utils.listIsNullOrEmpty(tempList)) {
					albumList.addAll(tempList);
				}
				editAlbumList.clear();
				extraPhotoList.clear();
				// editAlbumList and extraPhotoList are rebuilt from all of albumList, not only
				// from the new page.
				for (AlbumInfo albumInfo : albumList) {
					extraPhotoList.add(albumInfo);
					if ("64".equals(roleId)) {
						editAlbumList.add(albumInfo);
						
					} else {
						if (hasAllAuth()) {
							editAlbumList.add(albumInfo);
						} else if (hasPartAuth(albumInfo)) {
							editAlbumList.add(albumInfo);
						}
					}
				}
				
				// The local list is rebuilt as failed (-1) rows followed by pending (0) rows for
				// this album. Any in-memory list is replaced, and running tasks find their entries
				// by albumId.
				uploadAlbumList = albumDao.queryListByState(-1, id);
				List<AlbumInfo> uploadingList = albumDao.queryListByState(0, id);
				uploadAlbumList.addAll(uploadingList);
				// While pending rows exist, the title keeps the uploading text instead of the
				// album name.
				if (album != null && Utils.listIsNullOrEmpty(uploadingList)) {
					//超过8个字，显示...
					if (album.name.length() > 8) {
						tv_title.setText(album.name.substring(0, 7) + "...");
					} else {
						tv_title.setText(album.name);
					}
					
		            ImageLoaderUtils.displayImg(PhotoActivity.this, iv_cover, album.coverPictureUrl, null, R.drawable.layer_list_default_pic);
		            	tv_description.setText(album.descp);
				} else {
					tv_title.setText("正在上传...");
				}
				
				adapter.setSelectPhotoList(uploadAlbumList);
				// With nothing loaded and nothing uploading, roles with upload rights see the
				// empty view instead of the header.
				if (Utils.listIsNullOrEmpty(albumList) && Utils.listIsNullOrEmpty(uploadAlbumList)) {
					if (!hasAllAuth() && !"3".equals(roleId)) {
						headerView.setVisibility(View.VISIBLE);
					} else {
						headerView.setVisibility(View.GONE);
					}
				} else {
					headerView.setVisibility(View.VISIBLE);
				}
				
				if (editable) {
					adapter.setList(editAlbumList);
				} else {
					adapter.setList(albumList);
				}
				
				// Launch paths are uploaded once: uploadAlbum clears selectPhotoList, so later
				// reloads skip this branch.
				if (!Utils.listIsNullOrEmpty(selectPhotoList)) {
					tv_right.setClickable(false);
					tv_title.setText("正在上传...");
					uploadAlbum();
				}
				
				// Every reload returns the edit buttons to their disabled state.
				tv_top.setEnabled(false);
				tv_delete.setEnabled(false);
				tv_top.setTextColor(-6710887);
				tv_delete.setTextColor(-6710887);
			}
			
			@Override
			public void fail(String msg) {
				gv_photo.onRefreshComplete();
				gv_photo_edit.onRefreshComplete();
				// Undoes the pull-up increment so the next pull-up asks for the same page again.
				if (pageNum > 1) {
					pageNum--;
				}
				ToastUtil.showToast(PhotoActivity.this, msg);
			}
		});
		
	}
	
	private void deleteAlbum(ArrayList<Integer> idList) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// Ids pass through Gson into a JSONArray under listInt; if conversion throws, the
			// request is still sent without listInt.
			String idstr = GsonUtil.toJson(idList);
			JSONArray idJsonArray = new JSONArray(idstr);
			params.put("listInt", idJsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		progressDialogUtil.show("操作中，请稍等...");
		VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_ALBUM_PHOTO_DELETE, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				ToastUtil.showToast(PhotoActivity.this, "删除成功");
				// The selection is cleared and page 1 reloaded, which also rebuilds editAlbumList.
				adapter.clearSelect();
				pageNum = 1;
				queryPhoto();
				
			}
			
			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(PhotoActivity.this, msg);
			}
		});
	}
	
	private void topAlbum(ArrayList<Integer> idList) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			String idstr = GsonUtil.toJson(idList);
			JSONArray idJsonArray = new JSONArray(idstr);
			params.put("listInt", idJsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// openTime is taken from the first loaded photo, so albumList must hold at least one
		// photo; selections come from editAlbumList, which is built from albumList.
		params.put("openTime", albumList.get(0).getOrderTime());
		
		progressDialogUtil.show("操作中，请稍等...");
		VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_ALBUM_TO_TOP, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				ToastUtil.showToast(PhotoActivity.this, "置顶成功");
				adapter.clearSelect();
				pageNum = 1;
				queryPhoto();
				
			}
			
			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(PhotoActivity.this, msg);
			}
		});
	}
	
	
	
	/**
	 * Sends the order times of the dragged and target photos; the dept id is the school id for
	 * role "64" and the class id otherwise. Success reloads page 1 to show the new order.
	 */
	public void sortAlbum(long clickPicture, long targetPicture) {
		progressDialogUtil.show("操作中，请稍等...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clickePicture", clickPicture);
		params.put("targetPicture", targetPicture);
		if ("64".equals(roleId)) {
			params.put("deptId", schoolId);
		} else {
			params.put("deptId", classId);
		}
		
		VolleyUtil.requestJSONObject(this, Method.GET, HttpUrl.URL_ALBUM_SORT, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				ToastUtil.showToast(PhotoActivity.this, "排序成功");
				pageNum = 1;
				queryPhoto();
				
			}
			
			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(PhotoActivity.this, msg);
			}
		});
	}
	
	/**
	 * Uses the same dept choice as sortAlbum but sends it under the key classId; it only reports
	 * the result and does not reload photos.
	 */
	protected void syncUpdate() {
		progressDialogUtil.show("同步中，请稍等...");
		Map<String, Object> params = new HashMap<String, Object>();
		if ("64".equals(roleId)) {
			params.put("classId", schoolId);
		} else {
			params.put("classId", classId);
		}
		
		VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_ALBUM_SYNC, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				ToastUtil.showToast(PhotoActivity.this, "同步成功");
			}
			
			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(PhotoActivity.this, "同步失败");
			}
		});
	}
	
	
	/**
	 * Queues every path in selectPhotoList as a local record (state 0) and starts one upload task
	 * per new entry. Earlier failed (-1) and pending (0) rows already in uploadAlbumList are not
	 * sent again, so uploadSize matches the number of tasks started.
	 */
	public void uploadAlbum() {
		// The completion counter restarts with each new batch.
		uploadCount = 0;
		uploading = true;
		uploadSize = selectPhotoList.size();
		for (String path : selectPhotoList) {
			uploadAlbumList.add(new AlbumInfo(0, des, path, id, 0));
		}
		// Rows are stored with state 0 before any task runs, so a queryPhoto during the upload
		// still lists them as pending.
		albumDao.addList(uploadAlbumList);
		
		selectPhotoList.clear();
		adapter.setSelectPhotoList(uploadAlbumList);
		adapter.set(albumList);
		
		// Only the last uploadSize rows are new: with 2 failed rows and 3 new paths the list holds
		// 5 entries and tasks start for indexes 2 to 4.
		for (int i = uploadAlbumList.size() - uploadSize; i < uploadAlbumList.size(); i++) {
			new AlbumUploadAsyncTask(uploadAlbumList.get(i)).execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 comes from SelectPicActivity, request 2 from ImagePreviewActivity and
		// REQUEST_CODE_ALBUM_EDIT from AlbumEditActivity.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && intent != null) {
				// The done button stays unclickable until a task finishes; onPostExecute makes it
				// clickable again.
				tv_right.setClickable(false);
				
				selectPhotoList = intent.getStringArrayListExtra("select_photo_list");
				des = intent.getStringExtra("extra_description");
				tv_title.setText("正在上传...");
				uploadAlbum();
				if (Utils.listIsNullOrEmpty(albumList) && Utils.listIsNullOrEmpty(uploadAlbumList)) {
					if (! hasAllAuth() && !"3".equals(roleId)) {
						headerView.setVisibility(View.VISIBLE);
					} else {
						headerView.setVisibility(View.GONE);
					}
				} else {
					headerView.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == 2) {
			if (intent != null) {
				boolean hasChange = intent.getBooleanExtra("hasChange", false);
				if (hasChange) {
					extraPhotoList = (ArrayList<AlbumInfo>) intent.getSerializableExtra("extraPhotoList");
					// A changed preview list becomes the adapter's list directly; albumList keeps
					// its old content until the next reload.
					adapter.setList(extraPhotoList);
				}
				
			}
		} else if (requestCode == REQUEST_CODE_ALBUM_EDIT) {	
			if (intent != null) {
				boolean isDelete = intent.getBooleanExtra("isDelete", false);
				// A deleted album closes this screen and reports RESULT_OK to its caller.
				if (isDelete) {
					setResult(RESULT_OK);
					finish();
				}
			} else {
				queryPhoto();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	
	private void showMorePopupWindow(View view) {
        initMorePopupWindow();
    }
	
	/**
	 * Uploads one local row as a multipart POST in the background and applies the server's answer
	 * on the UI thread. Every finished task counts toward uploadCount, whether it succeeded or
	 * failed.
	 */
	public class AlbumUploadAsyncTask extends AsyncTask<String, Void, String> {
		private AlbumInfo albumInfo;
		public AlbumUploadAsyncTask(AlbumInfo albumInfo) {
			this.albumInfo = albumInfo;
		}
		
		@Override
		protected String doInBackground(String... params) {
			BasicHttpParams httpParams = new BasicHttpParams();
			// 10 seconds to connect and 60 seconds without data while reading the response.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost post = new HttpPost(HttpUrl.URL_ALBUM_UPLOAD);

			MultipartEntity entity = new MultipartEntity();
			try {
				entity.addPart("token", new StringBody(TokenUtil.generateNewToken(spu.getString("token")), Charset.forName("UTF-8")));
				if ("64".equals(roleId)) {
					entity.addPart("deptId", new StringBody(schoolId, Charset.forName("UTF-8")));
				} else {
					entity.addPart("deptId", new StringBody(classId, Charset.forName("UTF-8")));
				}
				entity.addPart("userId", new StringBody(spu.getString("userId"), Charset.forName("UTF-8")));
				entity.addPart("descp", new StringBody(albumInfo.getDescp(), Charset.forName("UTF-8")));
				String [] urlSegments = albumInfo.getUrl().split("/");
				// The title part is the name after the last slash, so /sdcard/DCIM/a.jpg gives
				// a.jpg.
				entity.addPart("title", new StringBody(urlSegments[urlSegments.length - 1], Charset.forName("UTF-8")));
				// The file sent is the one BitmapUtil.resizePhoto returns for the local path, not
				// the picked file itself.
				entity.addPart("fileInput", new FileBody(new File(BitmapUtil.resizePhoto(PhotoActivity.this, albumInfo.getUrl(), R.id.default_application_sdpath))));
				entity.addPart("parentId", new StringBody(id, Charset.forName("UTF-8")));
				post.setEntity(entity);
				HttpResponse resp = client.execute(post);
				// Any exception ends here with a null result, which onPostExecute treats as a
				// failed upload.
				return EntityUtils.toString(resp.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			uploadCount++;
			// Only the last task of a batch restores the album name and clears uploading; earlier
			// tasks leave the uploading text.
			if (uploadCount == uploadSize) {
				if (album != null) {
					//超过8个字，显示...
					if (album.name.length() > 8) {
						tv_title.setText(album.name.substring(0, 7) + "...");
					} else {
						tv_title.setText(album.name);
					}
				}
				uploading = false;
				uploadCount = 0;
			}
			tv_right.setClickable(true);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String rescode = jsonObject.optString("rescode");
					// rescode 12088 shows a dialog whose confirm button logs out of IM and the
					// app, opens LoginActivity and finishes this screen.
					if("12088".equals(rescode)){
            			final LibDailogUtil libDailogUtil = new LibDailogUtil(PhotoActivity.this);
            			libDailogUtil.showOkDialog(PhotoActivity.this,"温馨提示", "由于您长时间未操作，您的登录信息已过期，请重新登录。", new LibDailogUtil.OnDialogSureClickListener() {
							@Override
							public void onDialogSureClick() {
            				if(MainIMActivity.sMainActivity != null){
            					MainIMActivity.sMainActivity.finish();
            				}
            				IMHelper.getInstance().logout(true,null);
							BaseApplication.getInstance().logout();
            				Intent intent = new Intent(PhotoActivity.this, LoginActivity.class);
            				startActivity(intent);
            			    finish();
							}
						}); 
            		}else if("10000".equals(rescode)){
            			// For rescode 10000 the server's record replaces the local row: the row
            			// leaves memory and the DAO, and the record is put first in the three
            			// loaded lists.
            			String data = VolleyUtil.getData(jsonObject);
						AlbumInfo temp = GsonUtil.fromJson(data, AlbumInfo.class);
						for (AlbumInfo item : uploadAlbumList) {
							if (item.getAlbumId() == albumInfo.getAlbumId()) {
								// Stopping at the first match keeps the for-each loop from
								// stepping on after the list has changed.
								uploadAlbumList.remove(item);
								break;
							}
						}
						albumDao.deleteByAlbumId(albumInfo.getAlbumId());

						// Inserting at index 0 shows the new photo first without reloading the
						// page.
						albumList.add(0, temp);
						editAlbumList.add(0, temp);
						extraPhotoList.add(0, temp);
						adapter.setSelectPhotoList(uploadAlbumList);
						adapter.set(albumList);
            		}else {
            			// Any other rescode marks the row as failed (-1) in memory and in the DAO,
            			// so the retry popup can send it again.
            			for (AlbumInfo temp : uploadAlbumList) {
    						// Entries are matched by albumId, because a refresh may have replaced
    						// the objects in uploadAlbumList.
    						if (temp.getAlbumId() == albumInfo.getAlbumId()) {
    							temp.setState(-1);
    							albumDao.updateStateByAlbumId(-1, temp.getAlbumId());
    						}
    					}
    					adapter.notifyDataSetChanged();
            		}
				} catch (Exception e) {
					e.printStackTrace();
					// A response that is not valid JSON is handled like a failed upload.
					for (AlbumInfo temp : uploadAlbumList) {
						if (temp.getAlbumId() == albumInfo.getAlbumId()) {
							temp.setState(-1);
							albumDao.updateStateByAlbumId(-1, temp.getAlbumId());
						}
					}
					adapter.notifyDataSetChanged();
				}
				
			} else {//失败，提示重传
				for (AlbumInfo temp : uploadAlbumList) {
					if (temp.getAlbumId() == albumInfo.getAlbumId()) {
						temp.setState(-1);
						albumDao.updateStateByAlbumId(-1, temp.getAlbumId());
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	private DropPopMenu dropPopMenu;

	  /**
	   * Builds the drop menu once, but sets its items and listener again on every call before
	   * showing it below iv_right.
	   */
	  public void initMorePopupWindow() {
	        // 初始化工具类
	        if (dropPopMenu == null) {
	        	dropPopMenu = new DropPopMenu(this);
	        	dropPopMenu.setIsShowIcon(true);
	        	dropPopMenu.setItemTextColor(getResources().getColor(R.color.color_gray_96a8b8));
	        }
	        dropPopMenu.setMenuList(DropMenuPhotoUtil.getMenuList());
	        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, MenuItem menuItem) {
	                switch (menuItem.getItemId()) {
	                case R.id.menu_album_edit:
	                	Intent intent = new Intent(PhotoActivity.this, AlbumEditActivity.class);
	                	intent.putExtra("album", album);
	                	startActivityForResult(intent, REQUEST_CODE_ALBUM_EDIT);
						break;
					case R.id.menu_album_manage:
						// Manage mode is refused while any upload row exists, failed rows
						// included.
						if (!Utils.listIsNullOrEmpty(uploadAlbumList) && uploadAlbumList.size() > 0) {
							ToastUtil.showToast(PhotoActivity.this, "正在上传，请稍后编辑");
						} else {
							iv_right.setVisibility(View.GONE);
							tv_right.setVisibility(View.VISIBLE);
							// Edit mode starts with an empty selection and the editable subset of
							// photos.
							adapter.getSelectList().clear();
							adapter.setEditable(true);
							adapter.setList(editAlbumList);
							adapter.notifyDataSetChanged();
							
							editable = true;
							ll_eidt.setVisibility(View.VISIBLE);
							
							tv_top.setTextColor(-6710887);
							tv_delete.setTextColor(-6710887);
							
							gv_photo_edit.setVisibility(View.VISIBLE);
							gv_photo.setVisibility(View.GONE);
							
							if (hasAllAuth()) {
								ToastUtil.showToast(PhotoActivity.this, "长按可拖动图片，进行排序");
							}
						}
						
						break;
					case R.id.menu_album_refresh:
						syncUpdate();
						break;

	                }
	            }
	        });

	        dropPopMenu.show(iv_right);
	    }
	
	private void showPopupWindow(View view) {
		
		// The retry popup is built once and reused; its buttons read uploadItem at click time, so
		// they act on the latest tapped row.
		if (popupWindow == null) {
			initPopupWindow();
		}
		
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void initPopupWindow() {
	    // 初始化布局
	    View contentView = LayoutInflater.from(this).inflate(R.layout.pop_four_selection, null);
	    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
	    true);
	    
	    RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(R.id.rl_pop_bg);
	    // Touching the popup's background area dismisses it.
	    rl_content.setOnTouchListener(new View.OnTouchListener() {
	    	
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		popupWindow.dismiss();
	    		return true;
	    	}
		});
	    
	    Button btn_upload_all = (Button) contentView.findViewById(R.id.btn_1);
	    btn_upload_all.setText("全部重新上传");
	    btn_upload_all.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		popupWindow.dismiss();
	    		// Retrying all makes the whole upload list one batch and starts a task for every
	    		// row, failed and pending alike.
	    		uploadSize = uploadAlbumList.size();
	    		for (AlbumInfo albumInfo : uploadAlbumList) {
	    			albumInfo.setState(0);
	    		}
			
				adapter.setSelectPhotoList(uploadAlbumList);
				adapter.set(albumList);
				
				uploading = true;
				tv_title.setText("正在上传...");
				for (AlbumInfo albumInfo : uploadAlbumList) {
					new AlbumUploadAsyncTask(albumInfo).execute();
				}
	    	}
	    });
	    
	    Button btn_upload_again = (Button) contentView.findViewById(R.id.btn_2);
	    btn_upload_again.setText("重新上传");
	    btn_upload_again.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		popupWindow.dismiss();
	    		// A single retry is a batch of one, so its completion restores the title.
	    		uploadSize = 1;
	    		for (AlbumInfo albumInfo : uploadAlbumList) {
	    			// State is reset on the list row with the same albumId, while the task itself
	    			// is handed uploadItem.
	    			if (albumInfo.getAlbumId() == uploadItem.getAlbumId()) {
	    				albumInfo.setState(0);
	    			}
	    		}
				
				adapter.setSelectPhotoList(uploadAlbumList);
				adapter.set(albumList);
				
				uploading = true;
				tv_title.setText("正在上传...");
				new AlbumUploadAsyncTask(uploadItem).execute();
	    	}
	    });
	    
	    Button btn_upload_delete = (Button) contentView.findViewById(R.id.btn_3);
	    btn_upload_delete.setText("删除");
	    btn_upload_delete.setTextColor(-129016);
	    btn_upload_delete.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		popupWindow.dismiss();
	    		// Deleting a failed or pending row removes it from the DAO and from memory without
	    		// any server call.
	    		albumDao.deleteByAlbumId(uploadItem.getAlbumId());
	    		uploadAlbumList.remove(uploadItem);
	    		adapter.setSelectPhotoList(uploadAlbumList);
				adapter.set(albumList);
	    		
	    	}
	    });
	    
	    Button btn_cancel = (Button) contentView.findViewById(R.id.btn_4);
	    btn_cancel.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		popupWindow.dismiss();
	    		
	    	}
	    });
	    
	    popupWindow.setFocusable(true);
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setTouchable(true);
	    // A background drawable is set so the outside-touch setting can dismiss the window.
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

}
