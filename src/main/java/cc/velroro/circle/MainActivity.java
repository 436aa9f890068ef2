package cc.velroro.circle;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import cc.velroro.circle.bo.User;
import cc.velroro.circle.comment.InquiryCallback;
import cc.velroro.circle.comment.InquiryNewCommentsResp2;
import cc.velroro.circle.comment.InquiryNewCommentsTask2;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactSyncManager;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.manager.ActivityStateTracker;
import cc.velroro.circle.manager.BootImageManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.ContentChangeWatcher;
import cc.velroro.circle.manager.TabHost;
import cc.velroro.circle.share.ContactDetailNavigator;
import cc.velroro.circle.share.ImServerLoader;
import cc.velroro.circle.share.Navigator;
import cc.velroro.circle.task.MessageHandler;
import cc.velroro.circle.ui.base.BaseFragment;
import cc.velroro.circle.ui.base.BaseFragmentActivity;
import cc.velroro.circle.ui.tab.ContactTabFragment;
import cc.velroro.circle.ui.tab.ImTabFragment;
import cc.velroro.circle.ui.tab.TabInfo;
import cc.velroro.circle.ui.tab.TabItemIds;
import cc.velroro.circle.ui.tab.TabManager;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.util.location.CloudCallPositionServiceUtils;

import com.velroro.common.thread.TaskExecutor;
import com.velroro.utils.ContextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主窗体
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity implements ContentChangeWatcher.ObserverCallback {
	private final String tag=MainActivity.class.getSimpleName(); 
	public static final String PREF_FIRST_LAUNCH = "pref_first_launch";
	private Configuration configuration;
	
	
	// 导航功能
	private TabHost navigationManager;  
	private SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
	
	private AppPreferences settingsHelper;
	private Navigator sipImServiceHelper;
	/**
	 * Holds the most recently created MainActivity; it is set in onCreate and never cleared.
	 */
	private static volatile MainActivity sInstance;
	
	public static final int UPDATE_IM = 1;
	public static final String BUNDLE_IM_UNREAD_COUNT = "im_unread_count";
	public static final String BUNDLE_CALLLOG_UNREAD_COUNT = "calllog_unread_count";
	
	private boolean ready = false;
	
	public static final int UPDATE_CONTACT = 2;
	public static final String EXTRA_TO_IM_TAB = "extra_current_page";
	private ContentChangeWatcher messageManager;
	private FragmentManager fragmentManager;
	private MessageHandler reconnectHandler;
	private List<NavigationDoubleClickListener> navigationDoubleClickListeners;

	@SuppressLint("HandlerLeak")
	private final Handler imHandler = new Handler() {

		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_IM:
				int imUnreadCount = msg.getData().getInt(BUNDLE_IM_UNREAD_COUNT);
				updateImMessageCount(imUnreadCount);
				
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	public void onObserverCallBack(int cmd, boolean isSuccess) {
		// Observer commands are ignored while logged out. Command 0 refreshes the IM badge,
		// command 3 resyncs contacts, and commands 1 and 2 queue empty work.
		if (LoginUserManager.isLogined(configuration)) {
			if (cmd == 2) {
				TaskExecutor.execute(new Runnable() {
					public void run() {
					}
				});
			} else if (cmd == 3) {
				ContactSyncManager contactsManager = new ContactSyncManager(
						MainActivity.this, configuration);
				contactsManager.startSync(true);
			} else if (cmd == 0) {
				TaskExecutor.execute(new Runnable() {
					public void run() {
						// Reads the unread count off the UI thread and posts it back through
						// imHandler, which updates the badge on the main thread.
						int imUnreadCount = MessageStore.getUnreadCount(MainActivity.this,
								LoginUserManager.getLoginedUserId(configuration));

						Bundle imReadcount = new Bundle();
						imReadcount.putInt(BUNDLE_IM_UNREAD_COUNT,
								imUnreadCount);
						Message imMsg = imHandler.obtainMessage(UPDATE_IM);
						imMsg.setData(imReadcount);
						imHandler.sendMessage(imMsg);
					}
				});
			} else if (cmd == 1) {
				TaskExecutor
					.getThreadPool()
					.execute(new Runnable() {
						public void run() {
						}
					});
			}
		}
		
	}
	
	
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		private long currentClickTime;
		private long previousClickTime;
		@Override
		public final void onClick(View v) {
			int id = v.getId();
			previousClickTime = currentClickTime;
			currentClickTime = System.currentTimeMillis();
			// A second tap on the current tab within 300 ms counts as a double-click. The first
			// click after creation compares against 0, so it never qualifies.
			if(currentClickTime - previousClickTime < 300
					&& id == navigationManager.getCurrentTab()
					&& navigationDoubleClickListeners != null){
				//触发双击
				for (int i = 0; i < navigationDoubleClickListeners.size(); i++) {
					navigationDoubleClickListeners.get(i).onNavigationDoubleClick(id);
				}
			} 
			// Tapping the tab that is already selected never reselects it.
			if(id == navigationManager.getCurrentTab()
					|| id == navigationManager.getCurrentTab()){
				return;
			}
			navigationManager.selectTab(id);
		}
	};

	private LoginUserManager.LogoutListener logoutListener = new LoginUserManager.LogoutListener() {

		public final void onLogout() {
			runOnUiThread(new Runnable() {
				public final void run() {
					navigationManager.hideBadge(TabItemIds.imItemId);
				}
			});
		}
	};

	/**
	 * 是否已创建全局唯一的instance
	 */
	public static final boolean isInstanciated() {
		return sInstance != null;
	}

	/**
	 * 获取全局唯一的instance
	 */
	public static final MainActivity instance() {
		if (sInstance == null)
			throw new RuntimeException("IMSDKMainActivity not instantiated yet");
		return sInstance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ready = CommonUtils2.isFeatureEnabled();
		
		// This is always null on a fresh instance, since the field starts unset.
		if (navigationDoubleClickListeners != null) {
			navigationDoubleClickListeners.clear();
		}
		
		this.navigationDoubleClickListeners = new ArrayList<NavigationDoubleClickListener>();
		
		this.fragmentManager = getSupportFragmentManager();

		TabInfo[] tabInfos = getTabInfos();
		for (TabInfo tabInfo : tabInfos) {
			fragments.put(tabInfo.itemViewID, tabInfo.fragment);
		}

		View bottomView = findViewById(R.id.bottom_menu);
		this.navigationManager = new TabManager(this, bottomView,fragmentManager, R.id.main_activity_content,fragments);
		
		for (TabInfo tabInfo : tabInfos) {
			if(tabInfo.redPointID>0){
				navigationManager.addTab(tabInfo.itemViewID, tabInfo.logoViewID, tabInfo.textViewID, tabInfo.redPointID);
			}else{
				navigationManager.addTab(tabInfo.itemViewID, tabInfo.logoViewID, tabInfo.textViewID);
			}
		}

		for (TabInfo tabInfo : tabInfos) {
			findViewById(tabInfo.itemViewID).setOnClickListener(tabClickListener);
		}

		// select default tab
		int defaultTabId = getDefaultTabId();
		navigationManager.selectTab(defaultTabId);

		// Set only after the tabs exist, so instance() callers get a usable navigationManager.
		sInstance = this;
		LoginUserManager.addLogoutListener(logoutListener);

		settingsHelper = new AppPreferences(this);
		configuration = new AndroidConfiguration(this);

		sipImServiceHelper = new ContactDetailNavigator(this);

		messageManager = new ContentChangeWatcher(this, imHandler);
		messageManager.setObserverCallback(this);
		messageManager.registerObservers();

		// reconnectHandler stays null when no user is logged in; onReconnectServer then throws.
		if (LoginUserManager.getLoginedUser(configuration) != null) {
			this.reconnectHandler = new MessageHandler(MainActivity.this,
					sipImServiceHelper);

			ActivityStateTracker.register(this);
		}
		
		Bundle extras = getIntent().getExtras();
		// A login-error launch skips tab switching, cache refresh and the comment-count timer.
		if (extras != null
				&& extras.getBoolean("constants_login_error",
						false)) {
		} else {
			if (extras != null
					&& extras.getBoolean(EXTRA_TO_IM_TAB)) {
				navigationManager.selectTab(TabItemIds.imItemId);
			}
			
			if (LoginUserManager.isLogined(configuration)) {
				CircleDataCache.clearAll();
				CircleDataCache.refreshAll(this,
						LoginUserManager.getLoginedUserId(configuration));
			}
			
			Timer timer = new Timer();  
			  
			// 定时查询新评论数
			final TimerTask inquiryCommentsCountTask = new TimerTask() {  
			            @Override  
			            public void run() {  
			            	InquiryNewCommentsTask2 task = new InquiryNewCommentsTask2(getApplicationContext(), new InquiryCallback() {
								public void onResult(InquiryNewCommentsResp2 resp) {
									if (null != resp && resp.isSuccess())
									{
										String comCount = resp.getCount();
										// An empty count is treated as zero. A non-numeric count
										// would throw from Integer.valueOf.
										if (comCount.isEmpty())
										{
											comCount = "0";
										}
										
										Message m = new Message();
										// The comment count travels in msg.what; tabHandler treats
										// 0 as "hide badge".
										m.what = Integer.valueOf(comCount);
										
										tabHandler.sendMessage(m);
									}
								}
							}, null, null);
			            	task.execute();
			            }  
			        };  
			// Polls every 30 s, starting 30 s after creation. The timer is never cancelled in
			// onDestroy.
			timer.schedule(inquiryCommentsCountTask, 30000, 30000);
		}
		
	}
	
	/**
	 * 获取底部导航的tab信息,子类可以通过覆盖本函数修改
	 */
	protected TabInfo[] getTabInfos() {
		return new TabInfo[] {
				new TabInfo(R.id.tab_item_im, R.id.tab_iv_im, R.id.tab_tv_im,R.id.tab_tv_im_redpoint, new ImTabFragment()),
				new TabInfo(R.id.tab_item_contact, R.id.tab_iv_contact,R.id.tab_tv_contact, new ContactTabFragment()) };
	}
	
	/**
	 * 构造哪一个tab启动时别选中,子类可以通过覆盖本函数，修改默认tab
	 */
	protected int getDefaultTabId() {
		return R.id.tab_item_contact;
	}

	/**
	 * 获取TabManager对象
	 */
	public TabHost getNavigationManager(){
		return navigationManager;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getExtras() != null) {
			ActivityStateTracker.handleIntent(this, intent);
		}
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.getBoolean("constants_login_error", false)) {
			if (intent != null && intent.getBooleanExtra(EXTRA_TO_IM_TAB, false)) {
				navigationManager.selectTab(TabItemIds.imItemId);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// 存储选中项
		super.onSaveInstanceState(outState);
		// Despite the key name, this stores the current tab's view id, not a position.
		outState.putInt("restore_tab_index",navigationManager.getCurrentTab());
	}
	
	/**
	 * 恢复选中的tab
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int currentTabIndex = savedInstanceState.getInt("restore_tab_index");
		// 0 means no saved tab; otherwise the id restores the previously selected tab.
		if (currentTabIndex != 0) {
			navigationManager.selectTab(currentTabIndex);
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();

		Calendar calendar = Calendar.getInstance();
		boolean isNetWorkAvailable = ContextUtils.getNetWorkState(this);
		if (isNetWorkAvailable) {
			// 比较当天日期与记录的更新日期
			String nowDate = String.valueOf(calendar.get(Calendar.DATE));
			String checkDate = settingsHelper.getUpdateDay();
			// The comparison result is discarded, so this block has no effect.
			nowDate.equals(checkDate);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onStop() 
	{
		super.onStop();
		// Only when the whole app goes to background does it reload the IM server and the boot
		// image.
		if (ContextUtils.isApplicationBroughtToBackground(MainActivity.this)) {
            try {  
                TaskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						ImServerLoader.loadImServer(MainActivity.this, configuration);
					}
				});
            } catch (Exception e) {  
                e.printStackTrace();
            }  

	        if (LoginUserManager.isLogined(configuration)){
	        	User user = LoginUserManager.getLoginedUser(configuration);
	        	BootImageManager.getInstance(this).loadBootImage(user.getCode());
	        }
		}
	}
	
	public void onReconnectServer() {
		// Posts message 1 to the reconnect handler after a 1 s delay.
		reconnectHandler.sendEmptyMessageDelayed(1, 1000L);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		navigationDoubleClickListeners.clear();
		
		LoginUserManager.removeLogoutListener(logoutListener);
		CircleDataCache.clearAll();
		ActivityStateTracker.unregister(this);
		CloudCallPositionServiceUtils.getInstance(MainActivity.this).release();
		messageManager.unregisterObservers();
		// Drops pending unread-count updates so none reach the destroyed activity.
		imHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean hasIntercept = false;
		// The fragments map is keyed by tab view id, so the current tab id looks up its fragment.
		BaseFragment tabFragment = ((TabManager) navigationManager).getFragments()
				.get(navigationManager.getCurrentTab());
		if (tabFragment != null) {
			hasIntercept = tabFragment.onKeyDown(event.getKeyCode(), event);
		}
		if (hasIntercept) {
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			moveTaskToBack(true);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	public void updateImMessageCount(final int msgcount) 
	{
		if (msgcount > 0) {
			navigationManager.setBadgeCount(TabItemIds.imItemId, msgcount);
		} else {
			navigationManager.hideBadge(TabItemIds.imItemId);
		}
	}

	
	/**
	 * 添加带有<tt>NaviItem.getTabItemId()</tt>监听的双击事件.
	 * 
	 * @param listener
	 */
	public void addNavigationDoubleClickListener(NavigationDoubleClickListener listener){
		if(navigationDoubleClickListeners != null){
			// Uses non-short-circuit &, but contains on null is harmless here. Null and duplicate
			// listeners are not added.
			boolean addFlag = listener != null & !navigationDoubleClickListeners.contains(listener);
			if(addFlag){
				navigationDoubleClickListeners.add(listener);
			}
		}
	}
	
	/**
	 * 移除带有<tt>NaviItem.getTabItemId()</tt>监听的双击事件.
	 * 
	 * @param listener
	 */
	public void removeNviationDoubleClickListener(NavigationDoubleClickListener listener){
		if(navigationDoubleClickListeners != null){
			navigationDoubleClickListeners.remove(listener);
		}
	}
	
	/**
	 * 隐藏或显示底部菜单
	 * @param visible 隐藏或显示标识,true显示
	 */
	public void setBottomVisible(boolean visible){
		if(visible){
			navigationManager.showTabs();
		}else{
			navigationManager.hideTabs();
		}
	}
	

    Handler tabHandler = new Handler(){
        public void handleMessage(Message msg) {
        	if (msg.what == 0)
        	{
        		navigationManager.hideBadge(R.id.tab_item_cirle);
        	} else
        	{
        		navigationManager.setBadgeCount(R.id.tab_item_cirle, msg.what);
        	}
        	
            super.handleMessage(msg);
        }
    };
	
	/**
	 * 隐藏底部红点
	 * @param itemId 隐藏底部领点id
	 */
	public void hideRedPoint(int itemId){
		// itemId is ignored; this always hides the circle tab badge.
		navigationManager.hideBadge(R.id.tab_item_cirle);
	}
	
	/**
	 * 设置选中tab
	 * @param tabId tabId
	 */
	public void setSelectTab(int tabId){
		navigationManager.selectTab(tabId);
	}

	public Navigator getSipImServiceHelper() {
		return sipImServiceHelper;
	}
	

	public static interface NavigationDoubleClickListener {
		/**
		 * 响应底部导航上的双击事件
		 * 
		 * @param navigationId
		 */
		public void onNavigationDoubleClick(int navigationId);
	}
	
}
