/*
 * Shows the signed-in user's resources from the server in two tabs: published items (with locally
 * recorded videos listed ahead of them) and collected items. Tab clicks, search edits, pull
 * gestures, the upload-finished broadcast, a returned recording and a server-side delete all set
 * flag and pageNum, then call queryMyResourceList. That method fetches one page and hands
 * resourceList (and videoList on the publish tab) to the tab's adapter. Swipe menus on each row
 * publish or delete, and taps open a viewer or toggle a local upload. initUI must attach both
 * adapters before its closing callOnClick, because that click issues the first query.
 */
package com.altetro.rebirth.activity.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.resource.adapter.ResourceUploadAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.bean.ResourceInfo;
import com.altetro.rebirth.dao.FileDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.DialogUtil;
import com.altetro.rebirth.utils.upload.FileUploadTask;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshSwipeListView;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenu;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuCreator;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuItem;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的资源
 */

public class MyResourceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the recording screen; onActivityResult reloads the local video list only
	 * for this code with RESULT_OK.
	 */
	public static final int REQUEST_CODE_VIDEO_RECORD = 1;

	private TextView tv_right;//拍摄微课
	private ImageView iv_clear;
	private EditText et_search;
	/**
	 * Current search text, null until the first edit; it is sent as the keyword only on the
	 * publish tab.
	 */
	private String content;

	private LinearLayout ll_tab;
	private TextView tv_upload;//我的发布
	private TextView tv_store;//我的收藏
	private View v_line_upload;
	private View v_line_store;

	private PullToRefreshSwipeListView lv_resource;
	private SwipeMenuListView actualListView;

	/**
	 * The first adapter serves the publish tab (local videos followed by resources), the second
	 * the collection tab (resources only); onClick swaps which one the list shows.
	 */
	private ResourceUploadAdapter resourceUploadAdapter,resourceUploadAdapter2;
	/**
	 * Shared by both tabs: page 1 results replace it, later pages append, and on the publish tab a
	 * blank entry is put at index 0 as the search-box header.
	 */
	private List<ResourceInfo> resourceList=new ArrayList<>();
	/**
	 * Locally stored recordings from FileDao; after a recording, a blank entry heads the list when
	 * it is non-empty.
	 */
	private List<FileInfo> videoList=new ArrayList<>();


	/**
	 * One-based page counter: reset to 1 on refresh, search or tab switch, raised on pull-up, and
	 * lowered again when a later page fails.
	 */
	private int pageNum = 1;//页数
	private int pageSize = 10;//每页条数
	private int flag=1;//1-我的发布 2-我的收藏
	private String userType;

	private FileDao mFileDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_my);

		userType = spu.getString("userType");
		this.mFileDao = new FileDao(this);


		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered in onResume and unregistered in onStop, so upload-finished
		// broadcasts reload the list only while the screen is in that window.
		registerReceiver(mUploadFinishRecevier, new IntentFilter("action_resource_upload_finish"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mUploadFinishRecevier);
	}

	private void initUI() {
		tv_right = (TextView) findViewById(R.id.tv_right);//拍摄微课
		tv_right.setText("拍摄微课");
		tv_right.setOnClickListener(this);


		et_search = (EditText) findViewById(R.id.et_search);
		// Every text change resets to page 1 and sends a new request, so each keystroke queries
		// the server.
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				content = text;
				if (Utils.isEmpty(text)) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
				pageNum = 1;
				queryMyResourceList();
			}
		});
		// The watcher reads iv_clear only when text changes, which is after this assignment, so
		// attaching it first still works.
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_clear.setVisibility(View.GONE);
		iv_clear.setOnClickListener(this);


		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);

		tv_upload = (TextView) findViewById(R.id.tv_upload);//我的发布
		tv_upload.setOnClickListener(this);

		tv_store = (TextView) findViewById(R.id.tv_store);//我的收藏
		tv_store.setOnClickListener(this);

		v_line_upload = findViewById(R.id.v_line_upload);
		v_line_store = findViewById(R.id.v_line_store);
		v_line_store.setVisibility(View.GONE);

		lv_resource = (PullToRefreshSwipeListView) findViewById(R.id.lv_resource);
		// Starts allowing both pulls; a successful query narrows this to pull-down only when a
		// page comes back short.
		lv_resource.setMode(PullToRefreshBase.Mode.BOTH);
		lv_resource.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				pageNum = 1;
				queryMyResourceList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// The page number is raised before the request, and the fail callback lowers it so
				// a failed load can be retried.
				pageNum++;
				queryMyResourceList();
			}
		});
		actualListView = lv_resource.getRefreshableView();

		// Rows of view type 1 get publish and delete, type 2 gets delete only, and any other type
		// gets no menu.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
					case 1:
						createMenu1(menu);
						break;
					case 2:
						createMenu2(menu);
						break;
				}
			}
		};

		actualListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (menu.getViewType()){
					case 1:
						// Resource rows follow the video rows, so the resource index is the
						// position minus the video count; for example, 3 video entries and
						// position 5 give resourceList index 2.
						final ResourceInfo resourceInfo=resourceList.get(position - videoList.size());
						switch (index){
							case 0:
								// Index 0 is the publish item built first in createMenu1; any
								// other index is delete, which runs only after the dialog is
								// confirmed.
								videoLaunch(resourceInfo);
								break;
							default:
								DialogUtil dialogUtil=new DialogUtil(MyResourceActivity.this,false);
								dialogUtil.showDialog("确定删除吗？","",new DialogUtil
										.OnDialogSureClickListener(){
									@Override
									public void onDialogSureBtnClick() {
										resourceDelete(resourceInfo);
									}
								});
								break;
						}
						break;
					case 2:
						// Removes a local recording from the database and from the list, then
						// redraws; no server call is made.
						FileInfo videoInfo = videoList.get(position);

						mFileDao.deletetVideo(videoInfo.path);
						videoList.remove(position);
						resourceUploadAdapter.setList(resourceList,videoList);
						break;
				}
				return false;
			}
		});
		actualListView.setMenuCreator(creator);

		resourceUploadAdapter = new ResourceUploadAdapter(this);
		resourceUploadAdapter2=new ResourceUploadAdapter(this);
		actualListView.setAdapter(resourceUploadAdapter);
		lv_resource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (flag == 1) {
					// The position counts one leading row of the pull-to-refresh list, so position
					// - 1 is compared with the video count to tell resource rows from local video
					// rows.
					if (position - 1 >= videoList.size()) {
						Object obj = parent.getItemAtPosition(position);
						if (obj instanceof ResourceInfo) {
							ResourceInfo item = (ResourceInfo) obj;
							// Rows with fileId 0 open nothing, and only convertState 1 opens a
							// viewer.
							if (item.fileId == 0)
								return;
							if (item.convertState != 1) {
								ToastUtil.showToast(MyResourceActivity.this, "资源正在转码，请稍后查看！");
							} else {
								Intent intent = new Intent();
								// fileFlag picks the viewer: 0 video, 1 or 2 document, 3 or 4
								// other; the flag, id and preview URL go along as extras.
								if (item.fileFlag == 0) {
									intent.setClass(MyResourceActivity.this, ResourceVideoActivity
											.class);
								} else if (item.fileFlag == 1 || item.fileFlag == 2) {
									intent.setClass(MyResourceActivity.this,
											ResourceDocActivity.class);
								} else if (item.fileFlag == 3 || item.fileFlag == 4) {
									intent.setClass(MyResourceActivity.this,
											ResourceOtherActivity.class);
								}
								intent.putExtra("fileFlag", item.fileFlag);
								intent.putExtra("fileId", item.fileId);
								intent.putExtra("previewUrl", item.picUrl);
								startActivity(intent);
							}
						}
					} else {
						Object obj = parent.getItemAtPosition(position);
						if (obj instanceof FileInfo) {
							FileInfo item = (FileInfo) obj;
							// Tapping a local video toggles its stored status: 0 becomes 1, any
							// other value becomes 0 and an upload starts with a newly generated
							// token.
							if (!Utils.isEmpty(item.path)) {
								FileInfo fileInfo = mFileDao.getOneByPath(item.path);
								if (fileInfo.status == 0) {
									mFileDao.updateStatus(item.path, 1);
								} else {
									mFileDao.updateStatus(item.path, 0);
									FileUploadTask uploadTask = new FileUploadTask
											(MyResourceActivity.this, fileInfo.path, TokenUtil
													.generateNewToken(spu.getString("token")));
									uploadTask.upload();
								}
								resourceUploadAdapter.setList(resourceList,videoList);
							}
						}
					}
				} else {//我的收藏
					// On the collection tab every row is cast to ResourceInfo directly, since its
					// adapter gets no video list.
					ResourceInfo item = (ResourceInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent();
					if (item.fileFlag == 0) {
						intent.setClass(MyResourceActivity.this, ResourceVideoActivity.class);
					} else if (item.fileFlag == 1 || item.fileFlag == 2) {
						intent.setClass(MyResourceActivity.this, ResourceDocActivity.class);
					} else if (item.fileFlag == 3 || item.fileFlag == 4) {
						intent.setClass(MyResourceActivity.this, ResourceOtherActivity.class);
					}
					intent.putExtra("fileFlag", item.fileFlag);
					intent.putExtra("fileId", item.fileId);
					intent.putExtra("previewUrl", item.picUrl);
					startActivity(intent);
				}
			}
		});
		// This local variable shadows the field. userType "3" or role_id "32" shows the record
		// button and the publish tab; otherwise the tab bar is hidden and only the collection tab
		// loads.
		String userType = spu.getString("userType");
		if ("3".equals(userType)||"32".equals(spu.getString("role_id"))) {
			tv_title.setText("我的资源");
			tv_right.setVisibility(View.VISIBLE);
			tv_upload.callOnClick();
		} else {
			tv_title.setText("我的收藏");
			ll_tab.setVisibility(View.GONE);
			tv_store.callOnClick();
		}
	}

	/**
	 * Builds two 90 dp items, gray publish then red delete; their order fixes the index values
	 * checked in the click listener.
	 */
	private void createMenu1(SwipeMenu menu) {
		SwipeMenuItem openItem = new SwipeMenuItem(
				getApplicationContext());
		openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
		openItem.setWidth(Utils.dip2px(this,90));
		openItem.setTitle("发布");
		openItem.setTitleSize(18);
		openItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(openItem);

		SwipeMenuItem deleteItem = new SwipeMenuItem(
				getApplicationContext());
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
				0x3F, 0x25)));
		deleteItem.setWidth(Utils.dip2px(this, 90));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(18);
		deleteItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(deleteItem);
	}

	/**
	 * One red delete item, index 0, for local video rows.
	 */
	private void createMenu2(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(
				this);
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
					0x3F, 0x25)));
		deleteItem.setWidth(Utils.dip2px(this, 90));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(18);
		deleteItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(deleteItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads recordings matching condition "1", turns a null result into an empty list, adds
		// the header entry when non-empty, and clicks the publish tab to requery.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_VIDEO_RECORD:
					videoList=mFileDao.queryListByCondition("1");
					if (videoList == null) {
						videoList = new ArrayList<>();
					}

					if (!Utils.listIsNullOrEmpty(videoList)) {
						videoList.add(0, new FileInfo());
					}
					tv_upload.callOnClick();
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but each view has a single id, so only one branch runs per
		// click.
		int id = v.getId();
		if (id == R.id.tv_right) {//拍摄微课
			Intent intent = new Intent(this, ResourceVideoRecordActivity.class);
			startActivityForResult(intent, REQUEST_CODE_VIDEO_RECORD);
		}
		if (id == R.id.iv_clear) {
			// Clearing the text fires afterTextChanged, which hides this button and reloads page 1
			// with an empty keyword.
			et_search.setText("");
		}
		if (id == R.id.tv_upload) {//我的发布
			v_line_upload.setVisibility(View.VISIBLE);
			v_line_store.setVisibility(View.GONE);
			// Each tab swaps the adapter and resets to page 1 before querying, so pages from the
			// other tab are never appended.
			actualListView.setAdapter(resourceUploadAdapter);
			tv_upload.setBackgroundResource(R.color.application_white);
			tv_store.setBackgroundResource(R.color.application_gray);
			flag=1;
			pageNum=1;
			queryMyResourceList();
		}
		if (id == R.id.tv_store) {//我的收藏
			v_line_store.setVisibility(View.VISIBLE);
			v_line_upload.setVisibility(View.GONE);
			actualListView.setAdapter(resourceUploadAdapter2);
			tv_store.setBackgroundResource(R.color.application_white);
			tv_upload.setBackgroundResource(R.color.application_gray);
			flag=2;
			pageNum=1;
			queryMyResourceList();
		}
	}

	/**
	 * On the publish tab it reloads page 1; on the collection tab it switches to the publish tab,
	 * which reloads as well.
	 */
	BroadcastReceiver mUploadFinishRecevier = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			if (flag == 1) {
				pageNum = 1;
				queryMyResourceList();
			} else {
				tv_upload.callOnClick();
			}
		}
	};

	/**
	 * 我的资源查询
	 */
	private void queryMyResourceList() {
		Map<String, Object> params = new HashMap<>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);

		String userType=spu.getString("userType");
		// A stored userType of "3" is sent as "4"; other values pass through unchanged.
		if("3".equals(userType)){
			userType="4";
		}
		String url;
		if (flag == 1) {//我的上传
			url = HttpUrl.URL_RESOURCE_MY_UPLOAD;
			params.put("keyword",content);
			params.put("ownerId", spu.getString("userId"));
			params.put("ownerType", userType);
		} else {//我的收藏
			url = HttpUrl.URL_RESOURCE_MY_STORE;
			params.put("ownerId", spu.getString("userId"));
			params.put("roleType", userType);
			params.put("schoolId",spu.getString("school_id"));
		}
		VolleyUtil.requestJSONObject(this, 1, url, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				lv_resource.onRefreshComplete();
				List<ResourceInfo> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(response), new TypeToken<ArrayList<ResourceInfo>>() {
				}.getType());
				// Page 1 replaces the list and later pages append to it.
				if (pageNum == 1) {
					resourceList.clear();
				}
				if (!Utils.listIsNullOrEmpty(tempList)) {
					resourceList.addAll(tempList);
				}
				// Only a full page keeps pull-up enabled; with pageSize 10, a reply of 7 items or
				// none leaves pull-down only.
				if (tempList != null && tempList.size() == pageSize) {
					lv_resource.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					lv_resource.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}

				if (flag == 1) {
					if (!Utils.listIsNullOrEmpty(resourceList)) {
						// The blank header goes in only on page 1 with results, so 10 returned
						// items give a list of 11 and shift later resource positions by one.
						if (pageNum == 1) {//头部是搜索框
							resourceList.add(0, new ResourceInfo());
						}
					}
					resourceUploadAdapter.setList(resourceList,videoList);
				} else {
					// Every collected item is marked stored before display, and an empty video
					// list keeps no video rows ahead of the resources.
					for (ResourceInfo resourceInfo : resourceList) {
						resourceInfo.isStore = true;
					}
					resourceUploadAdapter2.setList(resourceList,new ArrayList<FileInfo>());
				}
			}

			@Override
			public void fail(String msg) {
				lv_resource.onRefreshComplete();
				// On a first-page failure the resource list is emptied after the refresh indicator
				// stops; a later page failure steps the page number back.
				if (pageNum > 1) {
					pageNum--;
				} else {
					resourceList.clear();
				}
				ToastUtil.showToast(MyResourceActivity.this, msg);
			}
		});
	}

	/**
	 * 发布资源
	 */
	private void videoLaunch(ResourceInfo resourceInfo) {
		Map<String, Object> params = new HashMap<>();
		// Role "64" sends school_id as the class id; every other role sends class_id.
		if ("64".equals(spu.getString("role_id"))) {
			params.put("classId", spu.getString("school_id"));
		} else {
			params.put("classId", spu.getString("class_id"));
		}
		// The server receives the resource's file id, preview picture, title and the current user
		// id.
		params.put("ercFileId", resourceInfo.fileId);
		params.put("previewImage", resourceInfo.picUrl);
		params.put("title", resourceInfo.title);
		params.put("userId", spu.getString("userId"));
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_VIDEO_LAUNCH, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				ToastUtil.showToast(MyResourceActivity.this, "发布成功");
			}

			@Override
			public void fail(String msg) {
				ToastUtil.showToast(MyResourceActivity.this, msg);
			}
		});
	}

	/**
	 * 删除资源
	 */
	private void resourceDelete(ResourceInfo resourceInfo) {
		Map<String, Object> params = new HashMap<>();
		params.put("fileId", resourceInfo.fileId);
		// On success the list is reloaded from page 1 rather than changed locally; on failure only
		// a toast is shown.
		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_RESOURCE_DELETE, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				pageNum = 1;
				queryMyResourceList();
			}

			@Override
			public void fail(String msg) {
				ToastUtil.showToast(MyResourceActivity.this, msg);
			}
		});
	}
}
