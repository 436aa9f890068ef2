/*
 * Shows the contacts tab: a pull-to-refresh list of the logged-in user's cloud contacts, with a
 * letter index bar and search headers, plus a second adapter fed from the device's address book.
 * Two cursor loaders, told apart by the DIALOG_MODE ids, fill the two adapters, and the circle
 * query is filtered by the current login id. Resuming the tab builds a friend index for the
 * device-contact adapter on a worker thread, and starts a cloud sync when the list is empty or the
 * last sync has expired. Sync progress and friend actions (delete, blacklist) come back through
 * listener callbacks that reload the loaders. ViewState carries the login id and the reload flag
 * between onCreate and onCreateView, so a view rebuilt for the same user reuses the existing
 * adapters.
 */
package cc.velroro.circle.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.ContactCursorAdapter;
import cc.velroro.circle.adapter.ContactCursorAdapter2;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactActions;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.ContactListHelper;
import cc.velroro.circle.contacts.ContactSyncManager;
import cc.velroro.circle.contacts.ContactsUris;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.group.GroupListActivity;
import cc.velroro.circle.manager.ContactManager;
import cc.velroro.circle.manager.EventManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.progress.ProgressCallbacks;
import cc.velroro.circle.ui.AddFriendActivity;
import cc.velroro.circle.ui.UserCircleActivity;
import cc.velroro.circle.ui.base.BaseFragment;
import cc.velroro.circle.util.ContactUtils;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.view.ContactSearchView;
import cc.velroro.circle.view.LetterListView;
import cc.velroro.circle.view.OverallSearchView;
import cc.velroro.circle.view.QLXListView;

import com.velroro.common.thread.TaskExecutor;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.ui.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ContactTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, 
										AdapterView.OnItemLongClickListener,RadioGroup.OnCheckedChangeListener,
										ContactActions.DeleteFriendListener, ContactActions.BlacklistListener,
										ProgressCallbacks.ProgressListener, QLXListView.OnRefreshListener{

	private final String className = ContactTabFragment.class.getName();

	protected QLXListView listView;
	private LinearLayout syncLayout;
	private LinearLayout searchLayout;
	private ContactSearchView contactSearchView;
	private OverallSearchView overallSearchView;
	private LetterListView letterListView;
	/** 添加朋友按钮 */
	private Button addContactButton;
	/**
	 * Created once in onCreate. onCreateView reads needsReload to choose between building new
	 * adapters and reusing the current ones.
	 */
	private ViewState viewState;
	
	/*************************Adapter Datas*********************************/
	protected ContactCursorAdapter2 contactsAdapter = null;
	protected ContactCursorAdapter circleAdapter = null;
	/**
	 * Created in onCreate and then bound twice: to the list and index bar in onActivityCreated,
	 * and again with the circle mode in onCreateView.
	 */
	private ContactListHelper loaderHelper = null;
	
	/**
	 * Projection for the circle query. onItemClick and onItemLongClick read username, lookupkey,
	 * CONTACTID, user_id and gender from it by name, so renaming a column here breaks those
	 * lookups.
	 */
	private static final String[] contactColumns = {
		"_id",
		"user_id",                // Cloud user_id
		"username",               // name_raw_contact  
		"phone",                  // number
		"lookupkey",
		"CONTACTID",
		"cloudusernumber",        // peer_username 登录帐号，即当前登录用户
		"spellchar",              // name_raw_contact_id_sort_key 拼音或者字母
		"gender",
		"potraitthumbnailurl",    // contact_thumbnailurl
		"portraiturl",
		"remark"                     // contact_remark
	};

	/**
	 * Holds the value of whichever DIALOG_MODE is shown. It starts equal to DIALOG_MODE_CIRCLE,
	 * and onItemLongClick uses it to pick the lookup-key column.
	 */
	protected int listMode = 0x78;
	private Configuration configuration;
	private boolean clickLocked = false;
	/**
	 * Time the last automatic sync was started from onResume, or null before the first one. It is
	 * used to throttle syncs.
	 */
	private final AtomicReference<Date> lastSyncTime = 
		new AtomicReference<Date>();

	@Override
	public void onCreate(Bundle save) {
		super.onCreate(save);
		// Fresh state always forces a reload. If a ViewState already exists, the block below
		// checks whether the login changed since the lists were filled.
		if (viewState == null) {
			viewState = new ViewState();
			viewState.needsReload = true;
			configuration = new AndroidConfiguration(getActivity());
			viewState.userId = LoginUserManager.getLoginedUserId(configuration);
		}
		
		loaderHelper = ContactListHelper.create();
		EventManager.getInstance().addListener(this);

    	// 通知界面刷新
		if (!viewState.needsReload) {
			if (LoginUserManager.isLogined(configuration)) {
				// A different logged-in user means the cached cursors belong to someone else, so
				// the stored id is replaced and a reload is forced.
				if (!LoginUserManager.getLoginedUserId(configuration).equals(viewState.userId)) {
					viewState.needsReload = true;
					viewState.userId = LoginUserManager.getLoginedUserId(configuration);
				}
			} else {
				// Logging out after a user's lists were shown also forces a reload and clears the
				// stored id.
				if (!TextUtils.isEmpty(viewState.userId)) {
					viewState.needsReload = true;
					viewState.userId = null;
				}
			}
		}
	}
	
	/**
	 * Per-fragment view data. needsReload is cleared at the end of onCreateView. userId is the
	 * login id the current lists were loaded for (null when logged out).
	 */
	private final class ViewState {
		boolean needsReload;
		Parcelable restoreState;
		Parcelable saveState;
		String userId;
	}

	@Override
	public void onActivityCreated(Bundle save) {
		super.onActivityCreated(save);
		loaderHelper.bind(getActivity(), listView, letterListView, circleAdapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle save) {
		super.onSaveInstanceState(save);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle save) {
        final View view = inflater.inflate(R.layout.contact, null, false);
        // 列表视图
		listView = (QLXListView) view.findViewById(R.id.listview);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		/** 加载列表点击监听 */
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setRefreshModes(false, true);
		listView.getFooterView().setVisibility(View.GONE);
		/** 滚动隐藏键盘 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/** 当滑屏幕时，强制隐藏键盘 */
		        if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
		            View v = getActivity().getCurrentFocus();
		            if ( v != null) {
		                v.clearFocus();
		            }
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		/** 同步联系人布局 */
		syncLayout = (LinearLayout)view.findViewById(R.id.synchronous);
        syncLayout.setOnClickListener(this);
        
		overallSearchView = new OverallSearchView(getActivity(), getActivity());
		searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);
		searchLayout.addView(overallSearchView);
		// 搜索栏
		contactSearchView = new ContactSearchView(getActivity());
		contactSearchView.setListeners(null, searchListener);
		contactSearchView.getSearchLayout().setVisibility(View.GONE);
		contactSearchView.getHelperLayout().setVisibility(View.GONE);
		contactSearchView.setGroupAndCircleVisible(false);
		// The search view is added as a list header, so adapter positions are offset by it. Header
		// rows are not Cursors, which is why both click handlers check instanceof Cursor.
		listView.addHeaderView(contactSearchView);
		/** 列表项长按监听 */
		listView.setOnItemLongClickListener(this);
		// 字母索引列表
		letterListView = (LetterListView) view.findViewById(R.id.letterlistview);
		/** 填充宽度30dp */
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ContextUtils.convertDIP2PX(getActivity(), 30),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		/** 居右 */
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Offsets the index bar from the top by the search layout's height so the letters line up
		// with the rows.
		lp.setMargins(0, contactSearchView.getSearchLayoutHeight(), 0, 0);
		letterListView.setLayoutParams(lp);

		// 添加朋友
		addContactButton = (Button)view.findViewById(R.id.btn_add_contact);
		addContactButton.setOnClickListener(this);

        // 填充列表数据
        if (viewState.needsReload) {
            // Both adapters start with no cursor. The contacts loader is always restarted, while
            // the circle loader runs only for a logged-in user, since its query needs the login
            // id.
            contactsAdapter = new ContactCursorAdapter2(getActivity(), null);
            circleAdapter = new ContactCursorAdapter(getActivity(), null);
            // 加载联系人（包括本地联系人）
            getActivity().getSupportLoaderManager().restartLoader(DIALOG_MODE_CONTACTS, null, loaderCallbacks);
            // 已登录时加载贴圈通讯录
			if (LoginUserManager.isLogined(configuration)) {
	            getActivity().getSupportLoaderManager().restartLoader(DIALOG_MODE_CIRCLE, null, loaderCallbacks);
			}
		} else {
			/**覆盖这个类的cursor为空就重新填充  */
			if (contactsAdapter.getCursor() == null ||
					(contactsAdapter.getCursor() != null &&
							contactsAdapter.getCursor().isClosed())) {
				/** 清空旧的cursor */
				contactsAdapter.swapCursor(null);
				/**重新加载这个类要的cursor  */
				getActivity().getSupportLoaderManager().restartLoader(DIALOG_MODE_CONTACTS, null, loaderCallbacks);
			}
			// Reuse path: a loader is restarted only when its adapter has no cursor or a closed
			// one. Adapters that still hold open data are kept as they are.
			if (circleAdapter.getCursor() == null ||
					(circleAdapter.getCursor() != null &&
							circleAdapter.getCursor().isClosed())) {
				circleAdapter.swapCursor(null);
				if (LoginUserManager.isLogined(configuration)) {
					getActivity().getSupportLoaderManager().restartLoader(DIALOG_MODE_CIRCLE, null, loaderCallbacks);
				}
			}
		}
        
        viewState.saveState = listView.onSaveInstanceState();
        // 默认显示贴友列表
        listMode = DIALOG_MODE_CIRCLE;
		// The circle list is always the one shown first, whatever listMode held before this call.
		listView.setAdapter(circleAdapter); /**显示贴友信息  */
		// 执行列表状态恢复
		if (viewState.restoreState != null) {
			listView.onRestoreInstanceState(viewState.restoreState);
		}
		// 开启下拉刷新
		listView.setRefreshEnabled(true);
		// 初始化联系人loader
        loaderHelper.bindAt(getActivity(), listView, letterListView, circleAdapter, DIALOG_MODE_CIRCLE);
        // 数据已加载
        viewState.needsReload = false;
        
        return view;
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// Logged out: empties the circle list and turns on the search view's shortcuts.
		if (!LoginUserManager.isLogined(configuration)) {
			if (circleAdapter != null) {
				circleAdapter.changeCursor(null);
			}
			
			if (contactsAdapter != null) {
				contactsAdapter.notifyDataSetChanged();
			}
			overallSearchView.setShortcutsVisible(true);
		} else {		
			// 填加索引，（在子线程中执行）
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// 如果是登录用户，加载朋友索引列表
					final List<String> friendIds = new ArrayList<String>();
					final HashMap<String, String> portraitUrls = new HashMap<String, String>();

					List<CloudContact> list= ContactDao.listContacts(getActivity(), LoginUserManager.getLoginedUserId(configuration));
					if (list != null && list.size() > 0) {
						for (CloudContact contact : list) {
							if (!TextUtils.isEmpty(contact.getContactLookupKey())) {
								friendIds.add(contact.getContactLookupKey());
								portraitUrls.put(contact.getContactLookupKey(), contact.getThumbPortraitUrl());
							}
						}
					}
					// Adapter changes are posted through mainHandler, so they run on the thread
					// that created the fragment rather than on the worker.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							contactsAdapter.setFriendIds(friendIds);
							contactsAdapter.setPortraitUrls(portraitUrls);
							contactsAdapter.notifyDataSetChanged();
						}
					});
				}
			});
			
			// A sync starts when the circle list is empty, no sync has run yet, or checkExpire
			// reports the last start as expired. The timestamp is set before startSync, so resumes
			// inside the window do not start another one.
			Date last = lastSyncTime.get();
			// 初次加载或上次同步已过期时同步
			if (circleAdapter.getCount() == 0
					|| last == null
					|| DateTimeUtils.checkExpire(last, 10)) {
				lastSyncTime.set(new Date());
		        ContactSyncManager syncManager = new ContactSyncManager(getActivity(), configuration);
		        syncManager.startSync(true);
			}
			overallSearchView.setShortcutsVisible(false);
		}
	}

	protected static void onSearchCleared()
	{
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the addListener call in onCreate.
		EventManager.getInstance().removeListener(this);
	}
	/**
	 * Routes both loaders. The id passed to restartLoader or initLoader picks the query, and
	 * onLoadFinished picks the adapter from the same id.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
		new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (loader.getId() == DIALOG_MODE_CIRCLE) {
				// A circle result that arrives after logout is not shown. Every id other than
				// DIALOG_MODE_CIRCLE goes to the device-contact adapter.
				if (circleAdapter != null && LoginUserManager.isLogined(configuration)) {
					circleAdapter.swapCursor(data);
				}
			} else if (contactsAdapter != null) {
				contactsAdapter.swapCursor(data);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader;
			// Circle query: rows with IDENTITY 0 that belong to the logged-in user, sorted by
			// spellchar so the letter index follows the list order.
			if (id == DIALOG_MODE_CIRCLE) {
				/** 查询贴通讯录：identity=0 并且属于当前登录用户 */
	            String selection = "IDENTITY = ? AND cloudusernumber =?";

				String selectionArgs[] = new String[] {
						"0",
						LoginUserManager.getLoginedUserId(configuration) };

				cursorLoader =  new CursorLoader(
						getActivity(),
						ContactsUris.getCloudContactsUri(getActivity()),
						contactColumns,
						selection,
						selectionArgs,
						"spellchar");
			} else {
				// Any other id queries the device address book, using the helper's projection and
				// sort order.
				cursorLoader = new CursorLoader(
						getActivity(),
						ContactsContract.Contacts.CONTENT_URI, 
						loaderHelper.getProjection(),
						null,
						null, 
						loaderHelper.getSortOrder());
			}

	        return cursorLoader;
		}
	};

	/**
	 * Sync progress callback. Any positive percent while logged in requeries the circle list, so
	 * it can reload several times during one sync. The pull-to-refresh indicator is ended on every
	 * call.
	 */
	@Override
	public final void onProgress(int percent) {
		// 由贴通讯录同步事件通知界面刷新
		if (LoginUserManager.isLogined(configuration) && percent > 0) {
			getActivity().getSupportLoaderManager().restartLoader(DIALOG_MODE_CIRCLE, null, loaderCallbacks);
		}
		
		listView.onRefreshComplete();
	}
	
	/** 搜索框点击事件监听 */
	private ContactSearchView.OnSearchActionListener searchListener = new ContactSearchView.OnSearchActionListener() {

		@Override
		public void onHelperClick() {
			ContactTabFragment.onSearchCleared();
		}

		@Override
		public void onCircleClick() {
			// Each shortcut needs a login; without one it shows the login dialog instead.
			if (LoginUserManager.isLogined(configuration)) {
				Intent intent = new Intent(getActivity(), UserCircleActivity.class);
				startActivity(intent);	
			} else {
				new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication()).showLoginDialog();
			}
		}

		@Override
		public void onGroupClick() {
			if (LoginUserManager.isLogined(configuration)) {
				Intent intent = new Intent(getActivity(), GroupListActivity.class);
				/** 在创建群组分组页面显示创建群组按钮 */
				intent.putExtra("extra_group_create_visible",true);
				getActivity().startActivity(intent);
			} else {
				new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication()).showLoginDialog();
			}
		}
	};

	/**
	 * Pull-to-refresh and the sync row both end here. Each early exit ends the refresh animation
	 * itself, because no sync will run to report progress.
	 */
	@Override
	public final void onRefresh() {
		if (!LoginUserManager.isLogined(configuration)) {
			new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication()).showLoginDialog();
			listView.onRefreshComplete();
			return;
		}
		boolean isConnNet = ContextUtils.getNetWorkState(getActivity());
		if (!isConnNet) {
			Toast.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
			listView.onRefreshComplete();
			return;
		}

        ContactSyncManager syncManager = new ContactSyncManager(getActivity(), configuration);
        // Passes false where the automatic sync in onResume passes true. Completion is reported
        // back through onProgress.
        syncManager.startSync(false);
	}

	@Override
	public final void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		/** 同步 */
		if(v.getId() == R.id.synchronous){
			/** 同步联系人 */
			onRefresh();
		} else if (v.getId() == R.id.btn_add_contact) {
			if (LoginUserManager.isLogined(configuration)) {
				Intent intent = new Intent(getActivity(), AddFriendActivity.class);
				startActivity(intent);
			} else {
				new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication()).showLoginDialog();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * On success, the friend row, its chat session and its messages are removed for the given ids.
	 * On failure, only a toast is shown.
	 */
	@Override
	public final void onFriendDeleted(String loginedUserId, String buddyId,
			Boolean operateSuccess) {
		if (!operateSuccess) {
			ToastUtil.showShortToast(getActivity(), getActivity().getResources().getString(R.string.del_friend_fail), Toast.LENGTH_SHORT);
		}else{
			ToastUtil.showShortToast(getActivity(), getActivity().getResources().getString(R.string.del_friend_success), Toast.LENGTH_SHORT);
			/** 删除好友数据库数据 */
			ContactDao.deleteContact(getActivity(), buddyId, LoginUserManager.getLoginedUserId(configuration));
			MessageStore.deleteContactSession(getActivity(), loginedUserId, buddyId);
			MessageStore.deleteContactMessages(getActivity(), loginedUserId, buddyId);
		}
		
		if (contactsAdapter != null) {
			// initLoader, unlike restartLoader, keeps an existing loader with the same id instead
			// of starting a new query.
			getActivity().getSupportLoaderManager().initLoader(DIALOG_MODE_CONTACTS, null, loaderCallbacks);
		}
		
		if (circleAdapter != null) {
			getActivity().getSupportLoaderManager().initLoader(DIALOG_MODE_CIRCLE, null, loaderCallbacks);
		}
	}

	@Override
	public final void onBlacklistUpdated(String loginedUserId, String buddyId,
			Boolean isBlock, Boolean operateSuccess) {
		if (!operateSuccess) {
			ToastUtil.showShortToast(getActivity(), getActivity().getResources().getString(R.string.block_fail), Toast.LENGTH_SHORT);
		}else{
			ToastUtil.showShortToast(getActivity(), getActivity().getResources().getString(R.string.block_success), Toast.LENGTH_SHORT);
			/** 删除好友数据库数据 */
			String userId = LoginUserManager.getLoginedUserId(configuration);
			// The contact is read before its row is deleted, because the lookup after
			// deleteContact would find nothing to hand to ContactManager.saveContact.
			CloudContact user = ContactDao.getContactByUserId(getActivity(), buddyId, userId);
			ContactManager.saveContact(getActivity(), user, userId);
			ContactDao.deleteContact(getActivity(), buddyId, userId);
			MessageStore.deleteContactSession(getActivity(), loginedUserId, buddyId);
			MessageStore.deleteContactMessages(getActivity(), loginedUserId, buddyId);
		}
	}

	/**
	 * Chooses an action from the row. Mode 1 deletes a cloud friend, mode 3 blacklists a contact
	 * that also has a lookup-key match, and mode 0 means there is nothing to act on. Example: a
	 * circle row whose lookupkey matches an address-book entry gets mode 3, and one without a
	 * match gets mode 1 and uses its user_id column.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (clickLocked) {
			return true;
		}
		final String loginedUserId = LoginUserManager.getLoginedUserId(configuration);

		Object item = adapterView.getItemAtPosition(position);
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;

			cursor.getColumnNames();
			String lookup_key;

			if (listMode == DIALOG_MODE_CIRCLE) {
				lookup_key = cursor.getString(cursor
						.getColumnIndex("lookupkey"));
			} else {
				// The address-book cursor names the column "lookup" (ContactsContract's
				// LOOKUP_KEY), not "lookupkey" as in the circle projection.
				lookup_key = cursor.getString(cursor.getColumnIndex("lookup"));
			}

			int mode = 0;
			// In contacts mode, only a lookup key found in the friend index built by onResume
			// gives mode 3. Every other row stays at mode 0, and mode 1 is never chosen here.
			if (listMode == DIALOG_MODE_CONTACTS) {
				if (contactsAdapter.getFriendIds() != null
						&& contactsAdapter.getFriendIds().contains(lookup_key)) {
					mode = 3; // 添加为好友或者拉入黑名单
				}
			} else if (!TextUtils.isEmpty(lookup_key)
					&& ContactUtils.getContactByLookup(getActivity(), lookup_key) != null) {
				mode = 3; // 在通讯录中有记录
			} else {
				mode = 1;
			}
			
			final String userId;
			if (mode == 1) { // 删除好友
				userId = cursor.getString(cursor.getColumnIndex("user_id"));
			} else if (mode == 3) { // 拉入黑名单
				CloudContact contact = ContactDao.findByLookupKey(getActivity(), lookup_key, loginedUserId);
				// With no cloud contact for the key, there is no user id to blacklist, so the row
				// falls back to mode 0.
				if (contact != null) {
					userId = contact.getUserId();
				} else {
					userId = "";
					mode = 0;
				}
			} else { // mode == 0 本地联系人
				userId = "";
			}

			/** 判断是否登录 */
			if (LoginUserManager.isLogined(configuration)) {
				if(mode == 1){
					new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication())
							.showNormalDialog(getString(R.string.del_tip), new Lib_DialogUtil.ConfirmCallback() {
						@Override
						public void onConfirm(boolean isConfirmed) {
							// 删除好友
							if (isConfirmed) {
								ContactActions.DeleteFriendTask task = new ContactActions.DeleteFriendTask(getActivity(), loginedUserId, userId,  ContactTabFragment.this);
								task.execute();
							}
						}
					});
				} else if (mode == 3) { // 拉入黑名单
					new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication())
							.showNormalDialog(getString(R.string.del_contact_tip), new Lib_DialogUtil.ConfirmCallback() {
						@Override
						public void onConfirm(boolean isConfirmed) {
							 // 拉入黑名单
							if (isConfirmed) {								
								ContactActions.BlacklistTask task = new ContactActions.BlacklistTask(getActivity(), loginedUserId, userId, true, ContactTabFragment.this);
								task.execute();
							}
						}
					});
				} else if(mode == 0){
					ToastUtil.showShortToast(getActivity(), getActivity().getResources().getString(R.string.del_loc_tip), Toast.LENGTH_SHORT);
				}
			} else {
				new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication()).showLoginDialog();
			}
		}

		// Always reports the long press as handled, including for header rows and when clicks are
		// locked.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (clickLocked) {
			return;
		}

		Object item = adapterView.getItemAtPosition(position);
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;
			String name;
			Intent intent; // 弹出界面类型

			int nameIdx = cursor.getColumnIndex("username");

			// Only rows whose cursor has a username column open a detail screen. Other rows do
			// nothing.
			if (nameIdx >= 0) {
				String lookup_key = cursor.getString(cursor.getColumnIndex("lookupkey"));
				int idIdx = cursor.getColumnIndex("CONTACTID");
				int useridIdx = cursor.getColumnIndex("user_id");
				int genderIdx = cursor.getColumnIndex("gender");
				// A null CONTACTID is sent as 0. The user id extra is added only when it is not
				// null.
				int id0 = cursor.isNull(idIdx) ? 0 : cursor.getInt(idIdx);
				String userId = cursor.getString(useridIdx);
				name = cursor.getString(nameIdx);

				// The application chooses the detail screen from the row's user id.
				Class<?> activityClass = ((CCMainApplication)getActivity().getApplication()).getContactDetailActivity(userId);
				intent = new Intent(getActivity(), activityClass);

				intent.putExtra("cloudconstant_name", name);
				intent.putExtra("cloudconstant_key", lookup_key);
				if (userId != null) {
					intent.putExtra("cloudconstant_userid", userId);
				}
				intent.putExtra("cloudconstant_id", id0);
				intent.putExtra("grender", cursor.getString(genderIdx));
				startActivity(intent);
			}

			ContactSearchView.noop();
			return;
		}
	}
	
	/*************************static info*********************************/
	protected final static int DIALOG_MODE_CONTACTS = 0x6E;
	/**
	 * Loader ids, also used as listMode values. Each of the two values names one query in
	 * loaderCallbacks.
	 */
	protected final static int DIALOG_MODE_CIRCLE = 0x78;
	
	/**
	 * Runs posted runnables from onResume and treats message 0 as a request to refresh.
	 */
	private final Handler mainHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 0) {
				onRefresh();
			}
		}
	};
}
