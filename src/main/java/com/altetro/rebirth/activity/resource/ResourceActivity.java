/*
 * Drives a screen that browses shared teaching resources: a type popup picks one of up to four
 * resource scopes, a full-screen catalog popup narrows results through a cascade of grids, and a
 * search box filters by title. Each selection writes to shared filter fields (resourceType,
 * learnPeroid, subject, edition, gradeMeterial, content, pageNum), and queryResourceList turns
 * them into a paged request. Catalog requests report back through one success code, so the
 * whichCatalog field, set before each request, decides which grid the answer fills. All network
 * replies arrive as Messages on the handler, which updates the lists and stops the XListView
 * refresh and load indicators.
 */
package com.altetro.rebirth.activity.resource;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.resource.adapter.ResourceAdapter;
import com.altetro.rebirth.activity.resource.adapter.ResourceCatalogAdapter;
import com.altetro.rebirth.activity.resource.adapter.ResourceTypeAdapter;
import com.altetro.rebirth.activity.resource.po.ResourceType;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.ResourceCatalog;
import com.altetro.rebirth.bean.ResourceInfo;
import com.altetro.rebirth.dao.ClassDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.XListView;
import com.altetro.rebirth.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceActivity extends BaseActivity implements OnClickListener {

	private String userId;

	// view
	private TextView tv_title, tv_choose, tv_right;
	private ImageView iv_arrow;
	private EditText et_search;
	private ImageView iv_clear;
	private ListView lv_resource_type;
	private XListView lv_resource;
	private GridView gv_learn_peroid, gv_subject, gv_edition, gv_grade_meterial;
	private TextView tv_learn_peroid, tv_subject, tv_edition, tv_grade_meterial;

	// data
	private List<ResourceInfo> resourceList = new ArrayList<ResourceInfo>();
	private List<ResourceType> resourceTypeList = new ArrayList<ResourceType>();
	private List<ResourceCatalog> learnPeroidList = new ArrayList<ResourceCatalog>();
	private List<ResourceCatalog> subjectList = new ArrayList<ResourceCatalog>();
	private List<ResourceCatalog> editionList = new ArrayList<ResourceCatalog>();
	private List<ResourceCatalog> gradeMeterialList = new ArrayList<ResourceCatalog>();
	private List<ResourceCatalog> classCatalogList = new ArrayList<ResourceCatalog>();
	private String content = "";

	/**
	 * Starts at 3 to match the first entry initData always adds to the type list, so the screen
	 * opens on that scope.
	 */
	private int resourceType = 3;
	private String learnPeroid = "all";
	private String subject = "all";
	private String edition = "all";
	private String gradeMeterial = "all";
	/**
	 * Lets the very first pick in the type popup apply even when it equals the current type, so
	 * catalogs are reset and the list re-queried at least once.
	 */
	private boolean isFirst = true;
	/**
	 * Read when a catalog response arrives: 0 fills the learn-period grid, 1 the subject grid, 2
	 * edition and 3 grade material. A click on level N sets it to N so the reply fills level N+1.
	 */
	private int whichCatalog = 0;

	/**
	 * pageNum is 1-based; pageSize is also the test for whether another page may exist.
	 */
	private int pageNum = 1, pageSize = 20;

	// adapter
	private ResourceAdapter resourceAdapter;
	private ResourceTypeAdapter resourceTypeAdapter;
	private ResourceCatalogAdapter learnPeroidAdapter, subjectAdapter, editionAdapter, gradeMeterialAdapter;

	// popup window
	private PopupWindow resourceTypePopup, resourceCatalogPopup;

	// dao
	private ClassDao classDao;

	// 所在位置宽高
	private Rect mRect = new Rect();
	/**
	 * Reused buffer for getLocationOnScreen, holding x then y in screen pixels.
	 */
	private final int[] mLocation = new int[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource);
		userId = spu.getString("userId");

		classDao = new ClassDao(this);
		// Each joined class becomes a leaf catalog entry keyed by class id; this list replaces the
		// learn-period options whenever resource type 0 is active.
		List<ClassInfo> classList = classDao.queryListByLoginUserId(userId);
		if (!Utils.listIsNullOrEmpty(classList)) {
			for (ClassInfo classInfo : classList) {
				ResourceCatalog resourceCatalog = new ResourceCatalog();
				resourceCatalog.code = classInfo.getClassId();
				resourceCatalog.hasChildren = 0;
				resourceCatalog.name = classInfo.getClassName();
				classCatalogList.add(resourceCatalog);
			}
		}

		// Order matters: initData fills resourceTypeAdapter and its catalog reply writes to
		// learnPeroidAdapter, and both adapters only exist after the two popup initialisers have
		// run.
		initUI();
		initResourceTypePopup();
		initResourceCatalogPopup();
		initData();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("公开资源");
		tv_title.setOnClickListener(this);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		iv_arrow.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_choose = (TextView) findViewById(R.id.tv_choose);
		tv_choose.setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including the clear button setting empty text, resets to page 1 and
				// sends a fresh request with the new title filter.
				String text = s.toString();
				content = text;
				if (Utils.isEmpty(text)) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
				pageNum = 1;
				queryResourceList();
			}
		});
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_clear.setVisibility(View.GONE);
		iv_clear.setOnClickListener(this);

		lv_resource = (XListView) findViewById(R.id.lv_resource);
		// 初始化adapter
		resourceAdapter = new ResourceAdapter(ResourceActivity.this);
		lv_resource.setAdapter(resourceAdapter);
		lv_resource.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("ResourceActivity", "position = " + position);
				// Position 0 is never opened; other rows are resolved through
				// parent.getItemAtPosition rather than resourceList directly.
				if (position > 0) {
					ResourceInfo item = (ResourceInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent();
					// fileFlag picks the viewer: 0 video, 1 or 2 document, 3 or 4 the generic
					// screen; the same flag, file id and preview URL go along as extras.
					if (item.fileFlag == 0) {
						intent.setClass(ResourceActivity.this, ResourceVideoActivity.class);
					} else if (item.fileFlag == 1 || item.fileFlag == 2) {
						intent.setClass(ResourceActivity.this, ResourceDocActivity.class);
					} else if (item.fileFlag == 3 || item.fileFlag == 4) {
						intent.setClass(ResourceActivity.this, ResourceOtherActivity.class);
					}
					intent.putExtra("fileFlag", item.fileFlag);
					intent.putExtra("fileId", item.fileId);
					intent.putExtra("previewUrl", item.picUrl);
					startActivity(intent);
				}

			}
		});
		lv_resource.setPullRefreshEnable(true);
		// Load-more stays off until a reply returns a full page of pageSize items.
		lv_resource.setPullLoadEnable(false);
		lv_resource.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNum = 1;
				queryResourceList();

			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request; failure handling in the handler steps
				// it back so a retry asks for the same page.
				pageNum += 1;
				queryResourceList();
			}
		});
	}

	private void initData() {
		resourceTypeList.add(new ResourceType(3, "公开资源", false));
		// The three scoped types (2, 1, 0) are offered only when a class id is stored; otherwise
		// the list holds just the public type 3.
		if (!Utils.isEmpty(spu.getString("class_id"))) {
			resourceTypeList.add(new ResourceType(2, "区本资源", false));
			resourceTypeList.add(new ResourceType(1, "校本资源", false));
			resourceTypeList.add(new ResourceType(0, "班本资源", false));
		}
		resourceTypeAdapter.setList(resourceTypeList);

		// Runs while whichCatalog is still 0, so the reply fills the learn-period grid with the
		// root catalog for code "1".
		queryResourceCatalogList("1");

		queryResourceList();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			showResourceTypePopup(v);
			break;
		case R.id.iv_arrow:
			showResourceTypePopup(v);
			break;
		case R.id.tv_right:
			Intent intent = new Intent(this, MyResourceActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_choose:
			showResourceCatalogPopup(v);
			break;
		case R.id.iv_clear:
			et_search.setText("");
			break;
		default:
			break;
		}

	}

	@SuppressLint("InlinedApi")
	private void initResourceTypePopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_resource_type, null);
		lv_resource_type = (ListView) contentView.findViewById(R.id.lv_resource_type);
		lv_resource_type.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				resourceTypePopup.dismiss();
				ResourceType item = (ResourceType) parent.getItemAtPosition(position);
				// Equivalent to isFirst or a changed type; reselecting the active type later does
				// nothing but close the popup.
				if (isFirst || (!isFirst && (resourceType != item.type))) {
					resourceType = item.type;
					// Deeper levels are cleared before the first level is rebuilt so no stale
					// subject, edition or grade filter survives a type change.
					resetGradeMeterial();
					resetEdition();
					resetSubject();
					// Type 0 swaps the first grid to the user's classes and loads subjects by
					// class; other types use the shared learn-period catalog.
					if (resourceType == 0) {
						// 班本资源
						if (!Utils.listIsNullOrEmpty(classCatalogList)) {
							learnPeroidAdapter.setSelected(classCatalogList.get(0).code);
							// If the user has no classes, learnPeroid keeps its previous value and
							// that value is sent as the class id.
							learnPeroid = classCatalogList.get(0).code;
						}
						tv_learn_peroid.setText("班级");
						learnPeroidAdapter.setList(classCatalogList);
						whichCatalog = 1;
						queryResourceCatalogByClass(learnPeroid);
					} else {
						// 其它资源
						if (!Utils.listIsNullOrEmpty(learnPeroidList)) {
							learnPeroidAdapter.setSelected(learnPeroidList.get(0).code);
							learnPeroid = learnPeroidList.get(0).code;
						}
						tv_learn_peroid.setText("学段");
						// An empty learn-period list means the root catalog was never loaded, so
						// it is requested again with the same code initData uses.
						if (Utils.listIsNullOrEmpty(learnPeroidList)) {
							queryResourceCatalogList("1");
						} else {
							learnPeroidAdapter.setList(learnPeroidList);
						}
					}

					tv_title.setText(item.name);
					pageNum = 1;
					queryResourceList();
				}
				isFirst = false;
			}
		});
		resourceTypeAdapter = new ResourceTypeAdapter(this);
		lv_resource_type.setAdapter(resourceTypeAdapter);

		// Width is 200dp so that the x offset used when showing it centres the popup on screen.
		resourceTypePopup = new PopupWindow(contentView, Utils.dip2px(this, 200), LayoutParams.WRAP_CONTENT);
		resourceTypePopup.setFocusable(true);
		resourceTypePopup.setTouchable(true);
		resourceTypePopup.setOutsideTouchable(true);
		// A background drawable is what lets PopupWindow dismiss on an outside touch or the back
		// key.
		resourceTypePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	@SuppressLint("InlinedApi")
	private void showResourceTypePopup(View view) {
		if (resourceTypePopup == null) {
			initResourceTypePopup();
		}
		view.getLocationOnScreen(mLocation);
		// Bottom edge is the view's bottom plus 30 px, giving a small gap under the tapped title.
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1] + view.getHeight() + 30);
		// With a 1080 px screen at density 3, 100dp is 300 px, so x = 540 - 300 = 240 and the 600
		// px popup spans 240 to 840, centred.
		resourceTypePopup.showAtLocation(view, Gravity.NO_GRAVITY, BaseApplication.screenWidth / 2 - Utils.dip2px(this, 100), mRect.bottom);
	}

	private void initResourceCatalogPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_resource_catalog, null);
		gv_learn_peroid = (GridView) contentView.findViewById(R.id.gv_learn_peroid);
		gv_learn_peroid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a learn period clears every deeper level and requests its children;
				// subjects come by class for type 0, by catalog code otherwise.
				whichCatalog = 1;
				ResourceCatalog item = (ResourceCatalog) parent.getItemAtPosition(position);
				learnPeroid = item.code;
				learnPeroidAdapter.setSelected(item.code);
				learnPeroidAdapter.notifyDataSetChanged();
				resetGradeMeterial();
				resetEdition();
				resetSubject();

				if (resourceType == 0) {
					// 班本资源
					queryResourceCatalogByClass(learnPeroid);
				} else {
					// 其它资源
					queryResourceCatalogList(item.code);
				}
			}
		});
		learnPeroidAdapter = new ResourceCatalogAdapter(this);
		gv_learn_peroid.setAdapter(learnPeroidAdapter);

		gv_subject = (GridView) contentView.findViewById(R.id.gv_subject);
		gv_subject.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				whichCatalog = 2;
				ResourceCatalog item = (ResourceCatalog) parent.getItemAtPosition(position);
				subject = item.code;
				subjectAdapter.setSelected(item.code);
				subjectAdapter.notifyDataSetChanged();
				resetGradeMeterial();
				resetEdition();
				// For type 0 the cascade stops at subject, so no edition request is sent from
				// here.
				if (resourceType != 0) {
					queryResourceCatalogList(item.code);
				}
			}
		});
		subjectAdapter = new ResourceCatalogAdapter(this);
		gv_subject.setAdapter(subjectAdapter);

		gv_edition = (GridView) contentView.findViewById(R.id.gv_edition);
		gv_edition.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				whichCatalog = 3;
				ResourceCatalog item = (ResourceCatalog) parent.getItemAtPosition(position);
				edition = item.code;
				editionAdapter.setSelected(item.code);
				editionAdapter.notifyDataSetChanged();
				resetGradeMeterial();
				// Unlike subject clicks, an edition click requests grade materials whatever the
				// resource type.
				queryResourceCatalogList(item.code);
			}
		});
		editionAdapter = new ResourceCatalogAdapter(this);
		gv_edition.setAdapter(editionAdapter);

		gv_grade_meterial = (GridView) contentView.findViewById(R.id.gv_grade_meterial);
		gv_grade_meterial.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grade material is the leaf level: it only records the choice and sends no
				// catalog request.
				ResourceCatalog item = (ResourceCatalog) parent.getItemAtPosition(position);
				gradeMeterial = item.code;
				gradeMeterialAdapter.setSelected(item.code);
				gradeMeterialAdapter.notifyDataSetChanged();
			}
		});
		gradeMeterialAdapter = new ResourceCatalogAdapter(this);
		gv_grade_meterial.setAdapter(gradeMeterialAdapter);

		tv_learn_peroid = (TextView) contentView.findViewById(R.id.tv_learn_peroid);
		// Only the first level's label shows at start; the others appear when their catalog reply
		// holds at least one entry.
		tv_learn_peroid.setVisibility(View.VISIBLE);
		tv_subject = (TextView) contentView.findViewById(R.id.tv_subject);
		tv_subject.setVisibility(View.GONE);
		tv_edition = (TextView) contentView.findViewById(R.id.tv_edition);
		tv_edition.setVisibility(View.GONE);
		tv_grade_meterial = (TextView) contentView.findViewById(R.id.tv_grade_meterial);
		tv_grade_meterial.setVisibility(View.GONE);

		TextView tv_reset = (TextView) contentView.findViewById(R.id.tv_reset);
		tv_reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets deepest level first, then restores the first grid; the list itself is
				// only re-queried when confirm is pressed.
				resetGradeMeterial();
				resetEdition();
				resetSubject();
				resetLearnPeriod();
			}
		});
		TextView tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Grid picks change the filter fields immediately, but this is the point where
				// they are applied, starting again from page 1.
				resourceCatalogPopup.dismiss();
				pageNum = 1;
				queryResourceList();
			}
		});

		resourceCatalogPopup = new PopupWindow(contentView);
		resourceCatalogPopup.setFocusable(true);
		resourceCatalogPopup.setTouchable(true);
		resourceCatalogPopup.setOutsideTouchable(true);
		resourceCatalogPopup.setBackgroundDrawable(new BitmapDrawable());
		resourceCatalogPopup.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Fills the screen under the anchor, so the grid panel covers the result list while open.
		resourceCatalogPopup.setWidth(LayoutParams.MATCH_PARENT);
		resourceCatalogPopup.setHeight(LayoutParams.MATCH_PARENT);
	}

	private void resetLearnPeriod() {
		// For type 0 the first class is reselected and its subjects fetched again; other types
		// fall back to "all", whose entry the catalog reply put at the front of learnPeroidList.
		if (resourceType == 0) {
			if (!Utils.listIsNullOrEmpty(classCatalogList)) {
				learnPeroid = classCatalogList.get(0).code;
				learnPeroidAdapter.setSelected(classCatalogList.get(0).code);
				queryResourceCatalogByClass(classCatalogList.get(0).code);
			}
			learnPeroidAdapter.setList(classCatalogList);
		} else {
			learnPeroid = "all";
			learnPeroidAdapter.setSelected("all");
			learnPeroidAdapter.setList(learnPeroidList);
		}

	}

	private void resetSubject() {
		tv_subject.setVisibility(View.GONE);
		subject = "all";
		// The field list is emptied in place and handed to the adapter so the grid shows nothing
		// until a new reply replaces the list.
		subjectList.clear();
		subjectAdapter.setList(subjectList);
	}

	private void resetEdition() {
		tv_edition.setVisibility(View.GONE);
		edition = "all";
		editionList.clear();
		editionAdapter.setList(editionList);
	}

	private void resetGradeMeterial() {
		tv_grade_meterial.setVisibility(View.GONE);
		gradeMeterial = "all";
		gradeMeterialList.clear();
		gradeMeterialAdapter.setList(gradeMeterialList);
	}

	@SuppressLint("InlinedApi")
	private void showResourceCatalogPopup(View v) {
		if (resourceCatalogPopup == null) {
			initResourceCatalogPopup();
		}
		resourceCatalogPopup.showAsDropDown(v, 0, Utils.dip2px(this, 14));
	}

	private void queryResourceCatalogList(String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		// The reply is routed by whichCatalog, so callers set that field before calling this.
		VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_RESOURCE_CATALOG_CODE, params, handler, R.id.success_resource_catalog_code,
				R.id.fail_resource_catalog_code);
	}

	private void queryResourceCatalogByClass(String classId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_RESOURCE_CATALOG_BYCLASS, params, handler, R.id.success_resource_catalog_byclass,
				R.id.fail_resource_catalog_byclass);
	}

	private void queryResourceList() {
		String url = HttpUrl.URL_RESOURCE_LIST;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		params.put("title", content);
		// For type 0 learnPeroid holds a class id, sent below as classId instead of as a
		// learn-period filter.
		if (resourceType != 0) {
			if (!"all".equals(learnPeroid)) {
				params.put("learnPeroid", learnPeroid);
			}
		}
		// Any filter still at "all" is left out of the request, so the server applies no
		// constraint for it.
		if (!"all".equals(subject)) {
			params.put("subject", subject);
		}
		if (!"all".equals(edition)) {
			params.put("edition", edition);
		}
		if (!"all".equals(gradeMeterial)) {
			params.put("gradeMeterial", gradeMeterial);
		}
		String schoolId = spu.getString("school_id");
		// Example: type 1, learnPeroid "p", the rest "all" gives pageSize 20, pageNum, title,
		// learnPeroid p, auditingType 1 and schoolId, posted to the general list URL; type 3 alone
		// goes to the public URL with resourceType 2.
		if (resourceType == 3) {
			url = HttpUrl.URL_RESOURCE_PUBLIC_LIST;
			params.put("resourceType", 2);
		} else if (resourceType == 2) {
			params.put("auditingType", resourceType);
			params.put("areaCode", "");
			// Types 0 to 2 need a stored school id; without one a toast is shown and no request is
			// sent.
			if (Utils.isEmpty(schoolId)) {
				ToastUtil.showToast(this, "请先加入班级");
				return;
			}
		} else if (resourceType == 1) {
			params.put("auditingType", resourceType);
			params.put("schoolId", schoolId);
			if (Utils.isEmpty(schoolId)) {
				ToastUtil.showToast(this, "请先加入班级");
				return;
			}
		} else if (resourceType == 0) {
			params.put("auditingType", resourceType);
			params.put("classId", learnPeroid);
			if (Utils.isEmpty(schoolId)) {
				ToastUtil.showToast(this, "请先加入班级");
				return;
			}
		}
		VolleyUtil.requestJSONObject(this, Request.Method.POST, url, params, handler, R.id.success_resource_list, R.id.fail_resource_list);
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on that thread's looper, the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.success_resource_list:
				List<ResourceInfo> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(msg.obj), new TypeToken<ArrayList<ResourceInfo>>() {
				}.getType());
				// Page 1 replaces the shown list; later pages append to it.
				if (pageNum == 1) {
					resourceList.clear();
				}
				if (!Utils.listIsNullOrEmpty(tempList)) {
					resourceList.addAll(tempList);
				}
				// Exactly pageSize items suggests more may follow: 20 enables load-more, 7
				// disables it, and a full last page is followed by an empty one that switches it
				// off.
				if (tempList != null && tempList.size() == pageSize) {
					lv_resource.setPullLoadEnable(true);
				} else {
					lv_resource.setPullLoadEnable(false);
				}
				resourceAdapter.setList(resourceList);
				onLoad();
				break;
			case R.id.fail_resource_list:
				String errorMsg = (String) msg.obj;
				ToastUtil.showToast(ResourceActivity.this, errorMsg);
				// Undoes the increment from onLoadMore so the next pull asks for the same page
				// again.
				if (pageNum > 1) {
					pageNum -= 1;
				}
				onLoad();
				break;
			case R.id.success_resource_catalog_code:
				if (whichCatalog == 0) {
					learnPeroidList = GsonUtil.toArrayListfromJson(VolleyUtil.getData(msg.obj), new TypeToken<ArrayList<ResourceCatalog>>() {
					}.getType());
					// Each non-empty catalog reply gets an "all" entry inserted at the front and
					// selected, so no filter is applied at that level by default.
					learnPeroidList.add(0, new ResourceCatalog("all"));
					learnPeroidAdapter.setSelected(learnPeroidList.get(0).code);
					learnPeroidAdapter.setList(learnPeroidList);
				} else if (whichCatalog == 1) {
					subjectList = GsonUtil.toArrayListfromJson(VolleyUtil.getData(msg.obj), new TypeToken<ArrayList<ResourceCatalog>>() {
					}.getType());
					if (!Utils.listIsNullOrEmpty(subjectList)) {
						tv_subject.setVisibility(View.VISIBLE);
						subjectList.add(0, new ResourceCatalog("all"));
						subjectAdapter.setSelected("all");
						subjectAdapter.setList(subjectList);
					}
				} else if (whichCatalog == 2) {
					editionList = GsonUtil.toArrayListfromJson(VolleyUtil.getData(msg.obj), new TypeToken<ArrayList<ResourceCatalog>>() {
					}.getType());
					if (!Utils.listIsNullOrEmpty(editionList)) {
						tv_edition.setVisibility(View.VISIBLE);
						editionList.add(0, new ResourceCatalog("all"));
						editionAdapter.setSelected("all");
						editionAdapter.setList(editionList);
					}
				} else if (whichCatalog == 3) {
					gradeMeterialList = GsonUtil.toArrayListfromJson(VolleyUtil.getData(msg.obj), new TypeToken<ArrayList<ResourceCatalog>>() {
					}.getType());
					if (!Utils.listIsNullOrEmpty(gradeMeterialList)) {
						tv_grade_meterial.setVisibility(View.VISIBLE);
						gradeMeterialList.add(0, new ResourceCatalog("all"));
						gradeMeterialAdapter.setSelected("all");
						gradeMeterialAdapter.setList(gradeMeterialList);
					}
				}
				break;
			case R.id.fail_resource_catalog_code:
				String errorMsg2 = (String) msg.obj;
				ToastUtil.showToast(ResourceActivity.this, errorMsg2);
				break;
			case R.id.success_resource_catalog_byclass:
				// Class-based catalog replies always fill the subject grid, whatever whichCatalog
				// holds.
				subjectList = GsonUtil.toArrayListfromJson(VolleyUtil.getData(msg.obj), new TypeToken<ArrayList<ResourceCatalog>>() {
				}.getType());
				if (!Utils.listIsNullOrEmpty(subjectList)) {
					tv_subject.setVisibility(View.VISIBLE);
					subjectList.add(0, new ResourceCatalog("all"));
					subjectAdapter.setSelected("all");
					subjectAdapter.setList(subjectList);
				}
				break;
			case R.id.fail_resource_catalog_byclass:
				String errorMsg3 = (String) msg.obj;
				ToastUtil.showToast(ResourceActivity.this, errorMsg3);
				break;
			case 1003:
				ToastUtil.showToast(ResourceActivity.this, R.string.request_no_net);
				// The catalog requests share this code, so the page is stepped back only while a
				// load-more is pending, i.e. the list holds no more than pageNum - 1 full pages.
				if (pageNum > 1 && resourceList.size() <= (pageNum - 1) * pageSize) {
					pageNum -= 1;
				}
				onLoad();
				break;
			default:
				break;
			}

		}

	};

	private void onLoad() {
		// Both indicators are stopped because the handler does not know whether a refresh or a
		// load-more started the request.
		lv_resource.stopRefresh();
		lv_resource.stopLoadMore();
		lv_resource.setRefreshTime("刚刚");
	}
}
