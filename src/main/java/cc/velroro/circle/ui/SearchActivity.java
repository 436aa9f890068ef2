/*
 * Runs a live search over the logged-in user's chat sessions and opens the chosen chat or contact.
 * Each text edit in the input queues a delayed tick on the handler, and a newer edit cancels the
 * older tick, so only the latest text is searched. The tick restarts the session loader, and its
 * callback rebuilds the shared results list that backs the adapter. After a session load the
 * contact loader is restarted with the same text, but the callback returns at once for its
 * results. A worker thread fills a lookup-key to thumbnail map from local cloud contacts when the
 * activity starts.
 */
package cc.velroro.circle.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.SearchResultAdapter;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.UserProfile;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.ContactListHelper;
import cc.velroro.circle.contacts.ContactsUris;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseFragmentActivity;
import cc.velroro.circle.util.AndroidVersion;
import cc.velroro.circle.util.InputMethodUtil;
import cc.velroro.circle.xmpp.ChatActivity;
import cc.velroro.im.xmpp.IXMPPMessage;
import com.velroro.common.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, LoginUserManager.LogoutListener {

	/**
	 * Bundle key that carries the search text from the text watcher, through the handler tick, to
	 * the loader callbacks.
	 */
	private final String searchKey = "KEY_SEARCH_CONTENT";

	/**
	 * Columns read from the cloud contacts URI by the contact loader.
	 */
	private static final String[] projection = new String[] {
			"_id",
			"user_id",
			"username",
			"phone",
			"lookupkey",
			"CONTACTID",
			"cloudusernumber",
			"spellchar",
			"gender",
			"potraitthumbnailurl",
			"portraiturl",
			"remark" };

	/**
	 * Loader ids; the index constants indexTwo to indexFour are unused here.
	 */
	final int contactLoaderId = 0;
	final int sessionLoaderId = 1;
	final int indexTwo = 2;
	final int indexThree = 3;
	final int indexFour = 4;
	/**
	 * Honeycomb and later sort by the primary sort key; older platforms fall back to the display
	 * name.
	 */
	@SuppressLint("InlinedApi")
	static final String sortKeyColumn = AndroidVersion.isHoneycombOrLater() ? ContactsContract.Contacts.SORT_KEY_PRIMARY
			: ContactsContract.Contacts.DISPLAY_NAME;

	@SuppressLint("InlinedApi")
	final String[] sortColumns = new String[] { Contacts._ID,
			Contacts.LOOKUP_KEY,
			AndroidVersion.isHoneycombOrLater() ? Contacts.DISPLAY_NAME_PRIMARY
					: Contacts.DISPLAY_NAME, sortKeyColumn, };

	// 联系人查询条件，姓名不为空；
	@SuppressLint("InlinedApi")
	final String selection = (AndroidVersion.isHoneycombOrLater() ? Contacts.DISPLAY_NAME_PRIMARY
			: Contacts.DISPLAY_NAME)
			+ "<>'' AND "
			+ Contacts.IN_VISIBLE_GROUP + "=1";
	private Configuration configuration;
	private boolean firstResult;
	private ContactListHelper contactSelection = null;
	// 搜索结果
	private List<UserProfile> results = new ArrayList<UserProfile>();
	private final String className = SearchActivity.class.getName();
	private SearchResultAdapter resultAdapter;
	ListView listView;
	private EditText searchInput;
	String searchText;
	boolean emptyQuery;
	boolean searching;

	/**
	 * 存储本地联系人 LookupKey 键和头像缩略图url 值
	 */
	final HashMap<String, String> nameMap = new HashMap<String, String>();
	final List<String> keys = new ArrayList<String>();

	/**
	 * Message 3 is the debounced search tick; its obj is a Bundle holding the text under
	 * searchKey.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				// If no search is flagged, the tick copies the same text into a fresh message and
				// polls again every 200 ms until searching turns true.
				if (searching) {
					getSupportLoaderManager().restartLoader(sessionLoaderId,
							(Bundle) msg.obj, loaderCallbacks);
				} else {
					Bundle bundle = new Bundle();
					Message message = handler.obtainMessage(3);
					bundle.putString(searchKey,
							((Bundle) msg.obj).getString(searchKey));
					message.obj = bundle;
					handler.sendMessageDelayed(message, 200);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		configuration = new AndroidConfiguration(this);
		contactSelection = ContactListHelper.create();

		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.b_Erase).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lv_content);
		searchInput = (EditText) findViewById(R.id.et_content);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				searchText = editable.toString();
				// Empty text hides the list and runs no query; the old results stay in the adapter
				// until the next search.
				if (TextUtils.isEmpty(searchText)) {
					emptyQuery = true;
					listView.setVisibility(View.GONE);
				} else {
					emptyQuery = false;
					listView.setVisibility(View.VISIBLE);
					// Dropping the pending tick means only the last edit within 200 ms is
					// searched; typing "a" then "b" 100 ms apart sends one query for "ab".
					if (handler.hasMessages(3)) {
						handler.removeMessages(3);
					}
					Bundle bundle = new Bundle();
					Message message = handler.obtainMessage(3);
					bundle.putString(searchKey, searchText);
					message.obj = bundle;
					handler.sendMessageDelayed(message, 200);
					// Set after posting, so when the tick fires 200 ms later it goes straight to
					// the loader restart.
					searching = true;
				}
			}
		});
		listView.setOnItemClickListener(this);
		// The keyboard is shown 500 ms after creation, through the same handler.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodUtil.showKeyboard(SearchActivity.this);
			}
		}, 500);
		resultAdapter = new SearchResultAdapter(SearchActivity.this, results,
				LoginUserManager.getLoginedUserId(configuration));
		listView.setAdapter(resultAdapter);
		LoginUserManager.addLogoutListener(this);

		// Runs off the main thread; contacts with an empty lookup key are skipped, and a repeated
		// key is added to keys again while its map entry is overwritten.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				List<CloudContact> datas = ContactDao.listContacts(
						SearchActivity.this,
						LoginUserManager.getLoginedUserId(configuration));

				if (datas != null && datas.size() > 0) {
					for (CloudContact vo : datas) {
						if (!TextUtils.isEmpty(vo.getContactLookupKey())) {
							keys.add(vo.getContactLookupKey());
							nameMap.put(vo.getContactLookupKey(),
									vo.getThumbPortraitUrl());
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.b_Erase:
			// Clearing the text fires afterTextChanged, which hides the list.
			searchInput.setText("");
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued ticks so none restarts a loader after the activity is gone.
		handler.removeMessages(3);
		LoginUserManager.removeLogoutListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Positions index results directly, since the adapter was built on the same list.
		UserProfile result = results.get(position);
		if (result == null) {
			return;
		}

		// State 0 opens the contact detail screen picked by the application from the user id in
		// province; state 1 opens a chat; any other state does nothing.
		if (result.getState() == 0) {
			Class contactDetailActivity = ((CCMainApplication) getApplication()).getContactDetailActivity(result.getProvince());
			Intent intent = new Intent(this, contactDetailActivity);
			
			intent.putExtra("cloudconstant_name", result.getSchool());
			intent.putExtra("cloudconstant_key", result.getJob());
			intent.putExtra("cloudconstant_userid",
					result.getProvince());
			intent.putExtra("cloudconstant_id",
					result.getGender());
			intent.putExtra("grender",
					result.getHometown());
			startActivity(intent);
		} else if (result.getState() == 1) {
			Intent intent = new Intent();
			String groupId = result.getCity();
			intent.setClass(this, ChatActivity.class);
			intent.putExtra("cloudconstant_name", result.getSchool());
			// No group id means a one-to-one chat keyed by contact id and user id; otherwise the
			// group id opens a group chat.
			if (groupId == null || TextUtils.isEmpty(groupId)) {
				intent.putExtra("cloudconstant_contactid",
						result.getGender());
				intent.putExtra("cloudconstant_userid",
						result.getProvince());
			} else {
				intent.putExtra("cloudconstant_id", groupId);
				intent.putExtra("group_chat", true);
			}
			startActivity(intent);
		}

	}

	static final Uri contactFilterUri = ContactsContract.Contacts.CONTENT_FILTER_URI;

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Shared by both loaders and kept between calls, so a restart without args reuses the last
		// search text.
		private String searchContent;

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			if (args != null) {
				searchContent = args.getString(searchKey);
			}
			CursorLoader cursorLoader = null;
			if (id == contactLoaderId) {
				// Wraps the text for a SQL LIKE substring match, for example "ann" becomes
				// "%ann%"; the pattern fills the first two placeholders and the user id fills the
				// third.
				String query = "%" + searchContent + "%";
				Uri contentUri = ContactsUris.getCloudContactsUri(SearchActivity.this);
				cursorLoader = new CursorLoader(SearchActivity.this, contentUri,
						projection, contactSelection.getSelection(),
						new String[] { query, query,
								LoginUserManager.getLoginedUserId(configuration) },
						"spellchar");

			} else if (id == sessionLoaderId) {
				Uri contentUri = ContactsUris.getCloudNumbersUri(SearchActivity.this);
				String query = "%" + searchContent + "%";
				// One-to-one sessions match on roster name or last message; group sessions also
				// match on group name. The six placeholders take the user id first, then the
				// pattern five times.
				String query1 = "(userid  = ? AND ((GROUPID IS NULL AND (ROSTERNAME like ? OR LASTMESSAGE like ?)"
						+ ")OR (GROUPID IS NOT NULL AND (GROUPNAME like ? OR ROSTERNAME like ? OR LASTMESSAGE like ?))))";
				// Newest chats come first, and _id descending orders rows with the same chat time.
				cursorLoader = new CursorLoader(SearchActivity.this, contentUri,
						MessageStore.SESSION_COLUMNS, query1, new String[] {
								LoginUserManager.getLoginedUserId(configuration),
								query, query, query, query, query },
						"LASTCHATTIME DESC,_id DESC");
			}

			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

			// Contact loader results end here and never reach the list.
			if (loader == null || loader.getId() == 0) {
				return;
			}
			if (loader.getId() != 1) {
				return;
			} else if (cursor != null) {
				// The list is rebuilt only when the cursor is non-null; searching clears unless a
				// newer tick is still pending.
				results.clear();
				// Stays true only if a newer tick is already queued, so the handler keeps the next
				// restart going.
				searching = handler.hasMessages(3);
				// Only the first kept row gets visible set to true.
				firstResult = true;
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						UserProfile pi = null;
						int messageType = cursor.getInt(cursor
								.getColumnIndex("MESSAGETYPE"));
						// Rows of other message categories are skipped and leave no entry in
						// results.
						if (messageType == IXMPPMessage.MessageCategory.NORMAL.getCode()
								|| messageType == IXMPPMessage.MessageCategory.GROUPRECV
										.getCode()
								|| messageType == IXMPPMessage.MessageCategory.GROUPSEND
										.getCode()) {
							String lastMessage = cursor.getString(cursor
									.getColumnIndex("LASTMESSAGE"));
							String groupId = cursor.getString(cursor
									.getColumnIndex("GROUPID"));
							int contactId = cursor.getInt(cursor
									.getColumnIndex("CONTACTID"));
							String remoteUserId = cursor.getString(cursor
									.getColumnIndex("ROSTERNUMBER"));
							int fileType = cursor.getInt(cursor
									.getColumnIndex("FILETYPE"));
							// UserProfile holds a search result: province = user id, school = name,
							// city = group id, gender = contact id, level = content type, signature =
							// content, remark = sub type, visible = first result.
							pi = new UserProfile();
							pi.setState(1);
							pi.setGender(contactId);
							pi.setCity(groupId);

							String name = null;
							// Group sessions are titled by the group name, one-to-one sessions by
							// the roster name.
							if (groupId != null) {
								name = cursor.getString(cursor
										.getColumnIndex("GROUPNAME"));
							} else {
								name = cursor.getString(cursor
										.getColumnIndex("ROSTERNAME"));
							}

							pi.setRemark(cursor.getString(cursor
									.getColumnIndex("TEXT_TYPE")));
							pi.setLevel(fileType);
							pi.setSchool(name);
							pi.setProvince(remoteUserId);
							pi.setSignature(lastMessage);
							pi.setVisible(firstResult);
							firstResult = false;
							results.add(pi);
						}
						cursor.moveToNext();

					}
					resultAdapter.notifyDataSetChanged();
				}
			}
			// Runs for every session load, even with a null cursor, and restarts the contact
			// loader with the same text.
			Bundle bundle = new Bundle();
			bundle.putString(searchKey, searchContent);
			getSupportLoaderManager().restartLoader(contactLoaderId, bundle,
					loaderCallbacks);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	/**
	 * Closes the search once the user logs out; the listener is added in onCreate and removed in
	 * onDestroy.
	 */
	@Override
	public final void onLogout() {
		finish();
	}

}
