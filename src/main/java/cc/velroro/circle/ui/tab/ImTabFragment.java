/*
 * Shows the logged-in user's chat sessions in a list fed by a CursorLoader over the cloud-numbers
 * URI, newest first, and opens a chat or circle notification screen when a row is tapped. onCreate
 * records which user was last seen logged in, so onCreateView knows whether to rebuild the
 * adapter, add sessions for groups that have no messages yet, and restart the loader. A long press
 * offers deleting one session or all of them through MessageStore on TaskExecutor. While its view
 * exists, the fragment is registered with MainActivity for navigation double-clicks, which scroll
 * the list back to the top.
 */
package cc.velroro.circle.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.MainActivity;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.MessageListAdapter;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactsUris;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.CloudcallNumberChooseActivity;
import cc.velroro.circle.ui.RegisterActivity;
import cc.velroro.circle.ui.base.BaseFragment;
import cc.velroro.circle.ui.circle.CircleNotificationActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.PopupHelper;
import cc.velroro.circle.view.OverallSearchView;
import cc.velroro.circle.xmpp.ChatActivity;
import cc.velroro.circle.xmpp.CircleMessageCodec;
import cc.velroro.circle.xmpp.XMPPMessageWapper;
import cc.velroro.im.xmpp.IXMPPMessage;

import com.velroro.common.thread.TaskExecutor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 聊天视图
 */
public class ImTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, MainActivity.NavigationDoubleClickListener {

	private final String logTag = ImTabFragment.class.getSimpleName();

	/**
	 * Created once per fragment instance in onCreate and kept when the view is recreated;
	 * needsRefresh makes the next onCreateView rebuild the adapter, and lastUserId holds the user
	 * id seen at the last check.
	 */
	private LoginState loginState;
	private final class LoginState {
		boolean needsRefresh;
		String lastUserId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (loginState == null) {
			loginState = new LoginState();
			loginState.needsRefresh = true;
			loginState.lastUserId = LoginUserManager.getLoginedUserId(configuration);
		}
		this.configuration = new AndroidConfiguration(getActivity());
		user = LoginUserManager.getLoginedUser(configuration);

		// On a later onCreate of the same instance, a refresh is forced when a different user is
		// now logged in, or when nobody is logged in but someone was; e.g. lastUserId "a" and
		// current id "b" sets needsRefresh and stores "b".
		if (!loginState.needsRefresh) {
			if (LoginUserManager.isLogined(configuration)) {
				if (!LoginUserManager.getLoginedUserId(configuration).equals(loginState.lastUserId)) {
					loginState.needsRefresh = true;
					loginState.lastUserId = LoginUserManager.getLoginedUserId(configuration);
				}
			} else if (!TextUtils.isEmpty(loginState.lastUserId)) {
				loginState.needsRefresh = true;
				loginState.lastUserId = null;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String tag = logTag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_tab_im, null);

		((MainActivity) getActivity()).addNavigationDoubleClickListener(this);

		// Dialog Util
		dialogUtil = new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication());

		view.findViewById(R.id.btn_create_groupchat).setOnClickListener(this);
		view.findViewById(R.id.bt_login).setOnClickListener(this);
		view.findViewById(R.id.bt_registr).setOnClickListener(this);

		// 初始化控件,并设置属性
		listView = (ListView) view.findViewById(R.id.lv_im_log);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setOnItemLongClickListener(this);
		// 搜索视图
		listView.addHeaderView(new OverallSearchView(getActivity(), getActivity()));
		noLoginView = view.findViewById(R.id.im_no_login);
		titleView = view.findViewById(R.id.rl_title);

		// Only the first creation or a login change builds a new adapter, adds group sessions and
		// restarts the loader; otherwise the existing adapter is reused, and the loader restarts
		// only if that adapter's cursor has been closed.
		if (loginState.needsRefresh || adapter == null) {
			adapter = new MessageListAdapter(getActivity(), null);
			addMissingGroupSessions();
			getActivity().getSupportLoaderManager().restartLoader(SESSION_CURSOR_LOADER, null, loaderCallbacks);

		} else {
			if (adapter.getCursor() != null) {
				if (adapter.getCursor().isClosed()) {
					getActivity().getSupportLoaderManager().restartLoader(SESSION_CURSOR_LOADER, null, loaderCallbacks);
				}
			}
		}
		listView.setAdapter(adapter);
		// 性能优化
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		// Cleared so that a view rebuilt without a login change keeps the current adapter.
		loginState.needsRefresh = false;
		return view;
	}

	private Cursor cursor;
	/**
	 * Used with the activity's LoaderManager, so this loader belongs to the activity rather than
	 * to the fragment.
	 */
	private static final int SESSION_CURSOR_LOADER = 10;
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
			final String tag = logTag;
			String logins = LoginUserManager.getLoginedUserId(configuration);
			// With no logged-in user the id falls back to "-1", so the selection argument is never
			// null.
			if (logins == null) {
				logins = "-1";
			}
			// Selects the user's one-to-one sessions (no GROUPID) and those group sessions that
			// have a GROUPNAME, sorted by LASTCHATTIME, newest first, with a higher _id breaking
			// ties.
			CursorLoader loader = new CursorLoader(getActivity(), ContactsUris.getCloudNumbersUri(getActivity()),
					MessageStore.SESSION_COLUMNS,
					"userid  = ? AND (GROUPID IS NULL OR (GROUPID IS NOT NULL AND GROUPNAME IS NOT NULL))", new String[] {
						logins }, "LASTCHATTIME DESC,_id DESC");
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (adapter != null && cursor != null) {
				// A null cursor or a missing adapter leaves the list as it is; otherwise the field
				// keeps a reference to the cursor now shown.
				adapter.swapCursor(cursor);
				ImTabFragment.this.cursor = cursor;

			}
		}

		// Nothing is released on reset, so the adapter keeps the last cursor it received.
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};

	// 为没有会话记录的群组补一条占位会话
	private void addMissingGroupSessions() {
		// For each group the user has with type 1 and no last group message, saves one outgoing
		// empty text message with a fixed calendar time, giving that group a session row the
		// loader can list. Any exception is swallowed, which also skips the remaining groups.
		try {
			List<GroupInfo> groups = ContactGroupDao.listGroupsByType(getActivity(), user.getUserId(), 1);
			for (GroupInfo g : groups) {
				Date date = MessageStore.getLastGroupMessage(getActivity(), user.getUserId(), g.getGroupId());
				if (date == null) {
					Date date2 = new Date();
					GregorianCalendar calendar = new GregorianCalendar();
					calendar.set(java.util.Calendar.YEAR, 2013);
					calendar.set(java.util.Calendar.MONTH, 8);
					calendar.set(java.util.Calendar.DAY_OF_MONTH, 29);
					calendar.set(java.util.Calendar.HOUR_OF_DAY, 5);
					calendar.set(java.util.Calendar.MINUTE, 7);
					calendar.set(java.util.Calendar.SECOND, 6);
					calendar.set(java.util.Calendar.MILLISECOND, 200);
					date2 = calendar.getTime();
					XMPPMessageWapper message = new XMPPMessageWapper(IXMPPMessage.MessageDirection.OUT, date2);
					message.getXMPPMessage().setServerDate(date2);
					message.getXMPPMessage().setContent("");
					message.getXMPPMessage().setContentType(IXMPPMessage.MessageType.MESSAGE);
					message.getXMPPMessage().setSender("              ");
					message.getXMPPMessage().setSenderName("              ");
					message.getXMPPMessage().setReceiver(g.getGroupId());
					message.getXMPPMessage().setReceiverName(g.getName());
					message.getXMPPMessage().setGroupId(g.getGroupId());
					message.getXMPPMessage().setMessageKind(IXMPPMessage.MessageCategory.GROUPSEND);
					message.setCircle(true);
					message.getXMPPMessage().setTitle("");
					message.getXMPPMessage().setMessageType("text");
					message.setSendStatus(CircleMessageCodec.SendState.SENDED);
					// The saved message is keyed by the current time in milliseconds.
					MessageStore.saveGroupMessage(getActivity(), user.getUserId(), String.valueOf(new Date().getTime()), message,
							g.getGroupId(), g.getName());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void checkLoginStatus(boolean need) {
		// true shows the session list; false clears the adapter's cursor, hides the list and shows
		// the login dialog.
		if (need) {
			listView.setVisibility(View.VISIBLE);
		} else {
			adapter.changeCursor(null);
			listView.setVisibility(View.GONE);
			dialogUtil.showLoginDialog();
		}
	}

	private MessageListAdapter adapter = null;
	private View noLoginView;
	private View titleView;
	private ListView listView;
	private Configuration configuration;
	private User user;
	private Lib_DialogUtil dialogUtil;

	@Override
	public void onDetach() {
		super.onDetach();
		String tag = logTag;
	}

	@Override
	public void onDestroyView() {
		// Unregisters the double-click listener added in onCreateView, so MainActivity stops
		// calling a fragment that has no list.
		super.onDestroyView();
		((MainActivity) getActivity()).removeNviationDoubleClickListener(this);
		String tag = logTag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		String tag = logTag;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_login:
			break;
		case R.id.bt_registr:
			startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("registerType", 2));
			break;
		case R.id.btn_create_groupchat:
			// Creating a group chat needs a logged-in user; otherwise a new dialog helper shows
			// the login prompt.
			if (LoginUserManager.isLogined(configuration)) {
				Intent intent = new Intent(getActivity(), CloudcallNumberChooseActivity.class);
				intent.putExtra("type", "chat");
				startActivity(intent);
			} else {
				new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication()).showLoginDialog();
			}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View itemView, int pos, long id) {
		// Rows of the search header are not Cursor items, so they are ignored, but the long press
		// is still consumed.
		Object object = parent.getItemAtPosition(pos);
		if (object instanceof Cursor) {
			Cursor cursor = (Cursor) object;
			int rostNumberIndex = cursor.getColumnIndex("ROSTERNUMBER");
			int groupIdIndex = cursor.getColumnIndex("GROUPID");
			final String rosterNumber = cursor.getString(rostNumberIndex);
			final String groupId = cursor.getString(groupIdIndex);
			final String userId = LoginUserManager.getLoginedUserId(configuration);
			String[] genterArray = new String[] { getString(R.string.del_session), getString(R.string.del_all_session),
					getString(R.string.cancel) };
			// The popup indexes are 0 for deleting this session, 1 for deleting all sessions and 2
			// for cancel, which onSelect does not handle.
			PopupHelper genderPicker = new PopupHelper(getActivity());
			genderPicker.showGenderSelector(itemView, genterArray, new PopupHelper.OnSelectListener() {

				@Override
				public void onSelect(int action) {
					if (action == 0) { // 删除会话
						TaskExecutor.execute(new Runnable() {
							public void run() {
								// A row without GROUPID is a one-to-one session, so both its
								// session and the contact's messages are removed; a group row only
								// removes its group session.
								if (TextUtils.isEmpty(groupId)) {
									MessageStore.deleteContactSession(getActivity(), userId, rosterNumber);
									MessageStore.deleteContactMessages(getActivity(), userId, rosterNumber);
								} else {
									MessageStore.deleteGroupSession(getActivity(), userId, groupId);
								}
							}
						});
					} else if (action == 1) { // 删除所有会话

						TaskExecutor.execute(new Runnable() {
							public void run() {
								// Removes the user's sessions and contact messages; the extra
								// deleteUserSessions call runs only when the long-pressed row was
								// a group.
								MessageStore.deleteUserSessionsOnly(getActivity(), userId);
								MessageStore.deleteAllContactMessages(getActivity(), userId);
								if (!TextUtils.isEmpty(groupId)) {
									MessageStore.deleteUserSessions(getActivity(), userId);
								}
							}
						});
					}
				}
			});
		}

		// Returning true consumes the long press, so onItemClick is not also triggered.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		Object obj = parent.getItemAtPosition(postion);
		// The search header added in onCreateView does not return a Cursor item, so tapping it
		// does nothing.
		if (!(obj instanceof Cursor)) {
			return;
		}
		Cursor cursorTemp = (Cursor) obj;
		int titleIndex = cursorTemp.getColumnIndex("ROSTERNAME");
		String title;
		int contactIdIndex = cursorTemp.getColumnIndex("CONTACTID");
		int groupIdNumberIndex = cursorTemp.getColumnIndex("GROUPID");
		int groupNameNumberIndex = cursorTemp.getColumnIndex("GROUPNAME");
		String groupNameString;
		int rosterNumberIndex = cursorTemp.getColumnIndex("ROSTERNUMBER");
		int lastMsgColumnIndex = cursorTemp.getColumnIndex("LASTMESSAGE");
		int lastMessageType = cursorTemp.getColumnIndex("MESSAGETYPE");
		String lastMessage = cursorTemp.getString(lastMsgColumnIndex);
		int msgType = cursorTemp.getInt(lastMessageType);
		int unreadMessageIndex = cursorTemp.getColumnIndex("UNREADMESSAGECOUNT");
		final int unreadMessage = cursorTemp.getInt(unreadMessageIndex);

		Intent intent = new Intent();
		// A last message starting with "#Circle" whose MESSAGETYPE equals the VERIFY category code
		// opens the circle notification screen, with no extras.
		if (lastMessage != null && lastMessage.startsWith("#Circle")
				&& msgType == IXMPPMessage.MessageCategory.VERIFY.getCode()) {
			intent.setClass(getActivity(), CircleNotificationActivity.class);
		} else {
			String groupId = cursorTemp.getString(groupIdNumberIndex);
			title = cursorTemp.getString(titleIndex);
			int contactId = cursorTemp.getInt(contactIdIndex);
			String roster = cursorTemp.getString(rosterNumberIndex);

			intent.setClass(getActivity(), ChatActivity.class);

			// Group rows pass the group id and use GROUPNAME as the title; contact rows pass
			// CONTACTID and ROSTERNUMBER and keep ROSTERNAME as the title.
			if (!TextUtils.isEmpty(groupId)) {
				// group chat
				groupNameString = cursorTemp.getString(groupNameNumberIndex);
				title = groupNameString;
				intent.putExtra("cloudconstant_id", groupId);
				intent.putExtra("group_chat", true);
			} else {
				intent.putExtra("cloudconstant_contactid", contactId);
				intent.putExtra("cloudconstant_userid", roster);
			}
			intent.putExtra("cloudconstant_name", title);
		}

		// The unread count is cleared through TaskExecutor by the session's _id; rows without
		// unread messages skip this write.
		if (unreadMessage > 0) {
			final int sessionId = cursorTemp.getInt(cursorTemp.getColumnIndex("_id"));
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					MessageStore.clearUnreadById(getActivity(), sessionId);
				}
			});
		}
		startActivity(intent);
	}

	@Override
	public final void onNavigationDoubleClick(int itemId) {
		// Only a double-click on the IM tab scrolls to the top, and only once the list has child
		// views.
		if (itemId == TabItemIds.imItemId && listView != null && listView.getChildCount() > 0)
			listView.setSelection(0);
	}

}
