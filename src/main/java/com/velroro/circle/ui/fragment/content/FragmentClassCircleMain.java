/*
 * Runs the class circle list page: a child list view built reflectively from UIParserUtil shows
 * rows read from the local database, and this fragment drives it with Handler messages whose what
 * codes are the constants below. Pull-to-refresh and load-more each wait 500 ms, then request
 * messages through CircleTaskManager.loadFC, whose answer arrives in completedTask(LoadFCResp), or
 * read the database straight away when offline. refresh() acts on flags other fragments put in the
 * shared data map for FRAGMENT_CONTENT_CIRCLE_MAIN, and the lifecycle callbacks start or stop the
 * child view's handler.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameResp;
import com.velroro.circle.beans.httpentity.LoadFCResp;
import com.velroro.circle.beans.httpentity.MsgDetailResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.GetUserCompletedListener;
import com.velroro.circle.managers.http.callback.LoadFCCompletedListener;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.view.qlxlistview.QLXListView;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FragmentClassCircleMain extends BaseFragment implements
		LoadFCCompletedListener, QLXListView.IXListViewListener,
		GetUserCompletedListener {

	public static final String DATA_PAGE = "data_page"; // 当前页
	public static final String DATA_OPTYPE = "data_opType"; // 操作类型

	/**
	 * Codes sent to the child view's handler in this class: 1 picture paths, 2 data loaded, 3
	 * scroll to top, 4 stop, 5 start, 6 portrait, 8 loading started.
	 */
	public static final int LIST_SCROLL_TO_TOP = 3; // listview滚至顶部
	public static final String DATA_CONTENT = "data_content";
	public static final String BUNDLEKEY_PICFILEPATHS = "KEY_PICFILEPATHS";

	// common
	// 班级圈详细消息监听器
	public static final String ONCLICKDETAILLISTENER = "OnClickDetailListener";
	public static final String IXLISTVIEWLISTENER = "IXListViewListener";
	public static final String NOTIFY_DATA_SET_CHANGED_TX = "NOTIFY_DATA_SET_CHANGED_TX";
	public static final String NOTIFY_LIST_REFRESH = "NOTIFY_LIST_REFRESH";

	public static final String LOCCLICKLISTENER = "locClickListener";
	public static final String IMGCLICKLISTENER = "imgClickListener";

	public static final int STOP_HANDEL = 4; // 停止handel
	public static final int START_HANDEL = 5; // 开始handel

	public static int MSG_REFRESH_PORTRAIT = 6; // 更新头像

	public static int NOTIFY_DATA_SET_CHANGED = 7;
	public static final int START_GET_DATA = 8;
	/**
	 * Has the same value 8 as START_GET_DATA. The two stay apart because NO_NET_WORK goes only to
	 * this fragment's own handler and START_GET_DATA only to the child view's.
	 */
	public static int NO_NET_WORK = 8; // 网络不可用

	public static final int SUCCESS_GET_DATA = 2; // 成功获取消息
	/**
	 * Set to 1 by pull-to-refresh and 0 by load-more, passed to loadFC and echoed in the
	 * SUCCESS_GET_DATA bundle; -1 before either has run.
	 */
	private int mOpType = -1; // 获取消息的操作类型
	/**
	 * Reset to 1 on refresh and raised by one on each load-more, online or not.
	 */
	private int page = 1; // 消息的当前页
	private ArrayList<String> picFilePaths; // 选中的照片文件路径
	/**
	 * Timestamp of the last message in the most recent non-empty network result, sent as the
	 * cursor of the next loadFC call; 0 until one arrives.
	 */
	private long mMsgTs;
	public static int MSG_REFRESH = 1; // 刷新本地的消息
	public static String BUNDLEKEY_USERURL = "KEY_USERURL";
	public static String BUNDLEKEY_USERNAME = "KEY_USERNAME";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == NO_NET_WORK) {
				Toast.makeText(appContext,
						appContext.getString(R.string.nonetword),
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 从数据库中获取数据
	 * 
	 */
	private void getData() {

		// Loads up to page*20 rows newest-first from the start, e.g. page 3 gives LIMIT 60. Each
		// page reloads all earlier rows rather than only the next 20. The login user ID must be
		// one whole entry of the comma-separated VISIBLEUSERID.
		List<MsgDetailInfo> msgDetailInfos = MsgDetailDBManager
				.findAll(
						appContext,
						"',' || VISIBLEUSERID || ',' like ?", // 本人可见
						new String[] { "%," + CircleApplicationCache.getInstance()
										.getLoginUserID() + ",%" },
						"MSGTS desc LIMIT "
								+ String.valueOf(page * 20)); // 降序
		Message msg = Message.obtain();
		msg.what = SUCCESS_GET_DATA;
		Bundle promptMessage = new Bundle();
		promptMessage.putInt(DATA_OPTYPE, mOpType);
		promptMessage.putSerializable(DATA_CONTENT,
				(Serializable) msgDetailInfos); // 放入本地数据
		msg.setData(promptMessage);
		// Before onCreateView has built the child view, the result is dropped.
		if (baseChildView != null) {
			baseChildView.getHandler().sendMessage(msg);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 初始化childView
		try {
			Class<?> historyMsgClass = UIParserUtil.getClassCircleListView();
			Constructor<?> constructor = historyMsgClass
					.getDeclaredConstructor(BaseFragment.class);
			constructor.setAccessible(true);
			baseChildView = (BaseChildView) constructor.newInstance(this);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Hands this fragment to the child view as its pull-to-refresh and load-more listener.
			dataMap.put(IXLISTVIEWLISTENER, this);
			baseChildView.setDataMap(dataMap);
			// Consumes every touch so it does not pass to views underneath.
			baseChildView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			baseChildView.initView();

		} catch (Exception e) {
			e.printStackTrace();
			// Empty placeholder so onCreateView still returns a view when reflection or
			// initialisation fails.
			baseChildView = new BaseChildView(this) {
				@Override
				public Handler setHandler() {
					return null;
				}

				@Override
				public void initView() {

				}
			};
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("KEY_CLASSDETAILMAIN_TITLE",
				appContext.getString(R.string.class_circle_title));
		systemBaseFrag.setOrUpdateFragmentBundle(
				FragmentType.FRAGMENT_TOP_SUSPEND, map);
		systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_TOP_SUSPEND);
		// The login user's icon and name come back through completedTask(GetUserIconAndNameResp).
		CircleApplicationCache.getInstance().getLoginUserInfo(this);
		// Shows the first 20 stored rows at once, before any network load.
		getData();
		return baseChildView;
	}

	@Override
	public void completedTask(LoadFCResp result) {
		// Whether or not the load succeeded, the list is then rebuilt from the database, not from
		// the result's messages.
		if (result != null) {
			List<MsgDetailResp> msgDetailResps = result.getMsgList();
			// 获取最后一条消息的时间
			if (msgDetailResps != null && msgDetailResps.size() > 0) {
				// For messages with timestamps 500, 420, 380 in that order this keeps 380; an
				// empty list leaves mMsgTs unchanged.
				mMsgTs = msgDetailResps.get(msgDetailResps.size() - 1).getMsgts();
			}

		}
		else {
			// 提示用户无网络
			Message msg = Message.obtain();
			// A null result is taken to mean no network.
			msg.what = NO_NET_WORK;
			handler.sendMessage(msg);
		}
		getData();

	}

	// 下拉刷新
	@Override
	public void onListViewRefresh() {
		// 开始处理数据
		Message msg = Message.obtain();
		// Tells the child view loading has begun, before the 500 ms delay below.
		msg.what = START_GET_DATA;
		if (baseChildView != null) {
			baseChildView.getHandler().sendMessage(msg);
		}

		CircleApplicationCache.getInstance().getLoginUserInfo(this);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mOpType = 1; // 刷新
				page = 1;
				// Offline, the list is reloaded from the database at page 1, that is 20 rows.
				if (ContextUtils.getNetWorkState(appContext))
					getCircleDetail();
				else {
					ToastUtil.showSynShortToast(appContext,
							appContext.getString(R.string.nonetwordremindtext),
							0);
					getData();
				}
			}
		}, 500);
	}

	private void getCircleDetail() {
		CircleTaskManager.loadFC(this, mOpType, null, mMsgTs);
	}

	@Override
	public void onListViewLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mOpType = 0; // 加载下一页
				// Page rises even offline, so the database read grows; for example, page 2 becomes
				// 3 and the read grows from 40 to 60 rows.
				page = page + 1;
				if (ContextUtils.getNetWorkState(appContext))
					getCircleDetail();
				else {
					ToastUtil.showSynShortToast(appContext,
							appContext.getString(R.string.nonetwordremindtext),
							0);
					getData();
				}
			}
		}, 500);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh() {
		// 接受publish返回的数据
		Map<String, Object> dataMap = systemBaseFrag
				.getFragmentBundle(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
		// Flags are not removed here, so each one acts again on every later refresh until other
		// code changes the map.
		if (dataMap != null) {
			if (dataMap.containsKey("KEY_PUBLISH_SELECTEDPICTURE")) {
				// Paths chosen on the publish page are forwarded to the child view as MSG_REFRESH.
				picFilePaths = (ArrayList<String>) dataMap
						.get("KEY_PUBLISH_SELECTEDPICTURE");
				sendDataToView();
			}

			//判断是否需要移动到顶部
			if (dataMap
					.containsKey("KEY_TOP_LIST")
					&& (Boolean) dataMap
							.get("KEY_TOP_LIST")) {
				Message msg = new Message();
				msg.what = LIST_SCROLL_TO_TOP;
				baseChildView.getHandler().sendMessage(msg);
			}

			// 判断是否文字发生改变
			if (dataMap
					.containsKey(FragmentClassCircleMain.NOTIFY_DATA_SET_CHANGED_TX)
					&& (Boolean) dataMap
							.get(FragmentClassCircleMain.NOTIFY_DATA_SET_CHANGED_TX)) {
				// Rereads the database at the current page so edited text shows.
				getData();
			}

			// 刷新的回调
			if (dataMap
					.containsKey(FragmentClassCircleMain.NOTIFY_LIST_REFRESH)
					&& (Boolean) dataMap
							.get(FragmentClassCircleMain.NOTIFY_LIST_REFRESH)) {
				// Runs the same path as a user pull-to-refresh, including the loading message and
				// the 500 ms delay.
				onListViewRefresh();
			}

		}
		super.refresh();
	}

	@Override
	public void onResume() {
		Message msg = new Message();
		msg.what = START_HANDEL;
		baseChildView.getHandler().sendMessage(msg);
		super.onResume();
	}

	@Override
	public void onStop() {
		Message msg = new Message();
		// STOP_HANDEL is sent from onStop, onDestroyView and onDestroy, so the child view can
		// receive it more than once per teardown.
		msg.what = STOP_HANDEL;
		baseChildView.getHandler().sendMessage(msg);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Message msg = new Message();
		msg.what = STOP_HANDEL;
		baseChildView.getHandler().sendMessage(msg);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Message msg = new Message();
		msg.what = STOP_HANDEL;
		baseChildView.getHandler().sendMessage(msg);
		super.onDestroyView();
	}

	/**
	 * 发送选中照片的文件路径给子视图
	 */
	private void sendDataToView() {
		Message msg = new Message();
		msg.what = MSG_REFRESH;
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(BUNDLEKEY_PICFILEPATHS, picFilePaths);
		msg.setData(bundle);
		baseChildView.getHandler().sendMessage(msg);
	}

	/**
	 * 发送头像和昵称
	 */
	@Override
	public void completedTask(GetUserIconAndNameResp result) {
		// Uses only the first entry of info_list; an empty list throws IndexOutOfBoundsException.
		UserInfo loginUserInfo = result.getInfo_list().get(0);
		String URL = loginUserInfo.getIconURL();
		String userName = loginUserInfo.getName();

		Message msg = new Message();
		msg.what = MSG_REFRESH_PORTRAIT;
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLEKEY_USERURL, URL);
		bundle.putString(BUNDLEKEY_USERNAME, userName);
		msg.setData(bundle);
		baseChildView.getHandler().sendMessage(msg);
	}
}
