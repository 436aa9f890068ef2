/*
 * Shows a paged, pull-to-refresh list of notices fetched from the server for the stored class and
 * school, plus a popup that filters the already-loaded notices by title. queryNoticeList builds
 * its request from page_num and the ids read in onCreate. Its success callback replaces the list
 * on page 1 or appends on later pages, and turns on load-more only when a full page came back.
 * refresh resets page_num to 1; it runs on pull-down and after the add or detail screen returns
 * RESULT_OK. The search popup is built on first open and only searches pages already held in
 * noticeList.
 */
package com.altetro.rebirth.activity.notice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.notice.adapter.NoticeAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.Notice;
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

/**
 * 通知新闻界面
 */
public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request codes that onActivityResult uses to tell a return from the add screen from a return
	 * from the detail screen.
	 */
	private static final int REQUEST_NOTICE_ADD = 0;
	private static final int REQUESTCODE_NOTICE_DETAIL = 1;

	private XListView list_notice;
	private NoticeAdapter adapter, searchAdapter;

	private PopupWindow popupWindow;
	private ImageView iv_right;
	private String classId, schoolId, roleId;

	private static final int PAGE_SIZE = 10;
	/**
	 * One-based page index: onLoadMore increments it, refresh sets it back to 1, and the success
	 * callback clears the list when it is 1.
	 */
	private int page_num = 1;

	/**
	 * Holds every page loaded so far; the same list object is handed to adapter.setList after each
	 * response and is the source for title search.
	 */
	private ArrayList<Notice> noticeList = new ArrayList<Notice>();
	/**
	 * Reused for every search; it is cleared before each filter pass rather than replaced.
	 */
	private List<Notice> searchList = new ArrayList<Notice>();
	private RelativeLayout rl_search;
	private EditText et_search;
	private TextView tv_cancel;
	private String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		// The ids must be read before initView, because initView ends by calling queryNoticeList,
		// which reads them.
		classId = spu.getString("class_id");
		schoolId = spu.getString("school_id");
		roleId = spu.getString("role_id");

		initView();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		tv_title.setText("通知新闻");
		// Only role ids "3", "32" and "64" get the add button; for any other role iv_right is
		// never looked up and stays null.
		if ("3".equals(roleId) || "32".equals(roleId)
				|| "64".equals(roleId)) {
			iv_right = (ImageView) findViewById(R.id.iv_right);
			iv_right.setVisibility(View.VISIBLE);
			iv_right.setBackgroundResource(R.drawable.nav_add);
			iv_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NoticeActivity.this, NoticeAddActivity.class);
					startActivityForResult(intent, REQUEST_NOTICE_ADD);
				}
			});
		}

		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops a second tap from reopening the popup while it is already showing.
				if (popupWindow == null || !popupWindow.isShowing()) {
					showPopupWindow(v);
				}
			}
		});

		list_notice = (XListView) findViewById(R.id.list_notice);
		((ViewGroup) list_notice.getParent()).addView(noDataView);
		((ViewGroup) list_notice.getParent()).addView(noNetView);
		// Load-more stays off until the first response shows whether a full page exists.
		list_notice.setPullLoadEnable(false);

		adapter = new NoticeAdapter(this);
		list_notice.setAdapter(adapter);

		list_notice.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				page_num++;
				queryNoticeList();
			}
		});
		list_notice.setOnItemClickListener(this);

		// Initial load of page 1.
		queryNoticeList();
	}

	/**
	 * 查询通知列表数据
	 */
	private void queryNoticeList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", PAGE_SIZE);
		params.put("pageNum", page_num);
		// noticeType is always sent as 0, and the page size is fixed at 10.
		params.put("noticeType", 0);

		// The class and school filters are each sent only when the stored id is non-empty, as a
		// one-element list turned into a JSON array.
		if (!Utils.isEmpty(classId)) {
			ArrayList<String> classList = new ArrayList<String>();
			classList.add(classId);
			params.put("classIdList", VolleyUtil.convertListToJsonArray(classList, false));
		}
		if (!Utils.isEmpty(schoolId)) {
			ArrayList<String> schoolIdList = new ArrayList<String>();
			schoolIdList.add(schoolId);
			params.put("schoolIdList", VolleyUtil.convertListToJsonArray(schoolIdList, false));
		}

		// Both callbacks hide this dialog and call onLoad, so the spinner and the pull indicators
		// end whatever the outcome.
		loadingDialogUtil.show("");
		VolleyUtil.requestJSONObject(NoticeActivity.this, 1, HttpUrl.URL_QUERY_JXHD_NOTICE, params,
				new VolleyUtil.IData() {

					@Override
					public void success(JSONObject response) {
						loadingDialogUtil.hide();
						onLoad();
						String listJson = VolleyUtil.getList(response);
						List<Notice> tempList = GsonUtil.toArrayListfromJson(listJson,
								new TypeToken<ArrayList<Notice>>() {
								}.getType());
						// On page 1 the old items are dropped first, so a refresh replaces the
						// list instead of adding duplicates.
						if (page_num == 1) {
							noticeList.clear();
						}
						// With PAGE_SIZE 10, a response of 10 items turns load-more on and 7 items
						// turns it off. If the last page holds exactly 10, the next request
						// returns nothing and turns it off then.
						if (!Utils.listIsNullOrEmpty(tempList) && PAGE_SIZE <= tempList.size()) {
							list_notice.setPullLoadEnable(true);
						} else {
							list_notice.setPullLoadEnable(false);
						}
						if (!Utils.listIsNullOrEmpty(tempList)) {
							noticeList.addAll(tempList);
						}
						// The no-data view is shown only when nothing at all has been loaded, not
						// when just the latest page is empty.
						if (Utils.listIsNullOrEmpty(noticeList)) {
							noDataView.setVisibility(View.VISIBLE);
							noNetView.setVisibility(View.GONE);
							list_notice.setEmptyView(noDataView);
						}

						adapter.setList(noticeList);
					}

					@Override
					public void fail(String msg) {
						loadingDialogUtil.hide();
						onLoad();
						// On failure load-more is turned off and the no-network view becomes the
						// empty view; items already shown stay in the adapter.
						list_notice.setPullLoadEnable(false);
						noDataView.setVisibility(View.GONE);
						noNetView.setVisibility(View.VISIBLE);
						list_notice.setEmptyView(noNetView);
						ToastUtil.showToast(NoticeActivity.this, msg);
					}
				});
	}

	/**
	 * Ends both the pull-down refresh and the load-more indicators and stamps the refresh label.
	 */
	private void onLoad() {
		list_notice.stopRefresh();
		list_notice.stopLoadMore();
		list_notice.setRefreshTime("刚刚");
	}

	@Override
	protected void refresh() {
		page_num = 1;
		queryNoticeList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not an adapter item in this list, so taps there are ignored and other
		// positions are shifted down by one to get the adapter index.
		if (position > 0) {
			Notice notice = adapter.getItem(position - 1);
			Intent intent = new Intent(this, NoticeDetailActivity.class);
			intent.putExtra("id", notice.getId());
			startActivityForResult(intent, REQUESTCODE_NOTICE_DETAIL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_NOTICE_ADD) {
				// run() is called directly, not start(), so no new thread begins. refresh executes
				// on the calling thread after the one-second sleep, which holds that thread for
				// the whole second.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						refresh();
					}
				});
				try {
					Thread.sleep(1000);
					thread.run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUESTCODE_NOTICE_DETAIL) {
				// Returning OK from the detail screen also reloads from page 1.
				refresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化SearchPopupWindow
	 */
	@SuppressLint("InflateParams")
	private void initPopupWindow() {
		// Built once; showPopupWindow calls this only while popupWindow is still null.
		popupWindow = new PopupWindow();
		View contenctView = LayoutInflater.from(this).inflate(R.layout.popupwindow_search, null);
		ListView lv_content = (ListView) contenctView.findViewById(R.id.lv_content);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup uses a plain ListView, so unlike the main list no position offset is
				// applied.
				Notice notice = (Notice) parent.getItemAtPosition(position);
				Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
				intent.putExtra("id", notice.getId());
				startActivityForResult(intent, REQUESTCODE_NOTICE_DETAIL);
			}
		});

		et_search = (EditText) contenctView.findViewById(R.id.et_search);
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
				// Empty text shows no results rather than all notices.
				if (Utils.isEmpty(text)) {
					searchList.clear();
					searchAdapter.setList(searchList);
				} else {
					searchList.clear();
					// Case-sensitive substring match with String.contains on each title, covering
					// only pages already loaded into noticeList.
					for (Notice notice : noticeList) {
						if (notice.getNoticeTitle().contains(text)) {
							searchList.add(notice);
						}
					}
					searchAdapter.setList(searchList);
				}
			}
		});
		tv_cancel = (TextView) contenctView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Created here, before showPopupWindow's setText("") fires afterTextChanged, which calls
		// searchAdapter.setList.
		searchAdapter = new NoticeAdapter(this);
		lv_content.setAdapter(searchAdapter);

		popupWindow.setContentView(contenctView);
		// Focusable lets the search field take keyboard input, and the background drawable
		// together with outside-touchable lets a tap outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 显示SearchPopupWindow
	 */
	private void showPopupWindow(View view) {
		if (popupWindow == null) {
			initPopupWindow();
		}

		// Each opening starts from an empty query and empty results; setText("") also fires
		// afterTextChanged, which clears the list as well.
		et_search.setText("");
		searchList.clear();
		searchAdapter.setList(searchList);

		// The popup is anchored to the search bar, shifted right by half the screen width and up
		// by 50dp converted to pixels.
		popupWindow.showAsDropDown(view, BaseApplication.screenWidth / 2, Utils.dip2px(this, -50));
	}
}
