/*
 * Lists the groups of the logged-in user in a ListView backed by a CursorLoader over the group
 * content URI, with a search box as the list header that restarts loader 0 with a LIKE keyword.
 * Tapping a row either returns the group id and name as the activity result, when the
 * extra_get_info extra is true, or opens ChatActivity as a group chat carrying the group's
 * members. onCreate creates the configuration and adapter before calling initLoader, because the
 * loader callbacks read both, and then asks GroupOperator to sync groups. The add button, shown
 * only when extra_group_create_visible is set, opens the number chooser or a login dialog.
 */
package cc.velroro.circle.group;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.GroupChooseAdapter;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.CloudcallNumberChooseActivity;
import cc.velroro.circle.ui.base.BaseFragmentActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.view.ContactSearchView;
import cc.velroro.circle.xmpp.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ListView listView;
	/**
	 * Starts with no cursor; the loader callbacks swap each new result in and clear it on reset.
	 */
	private GroupChooseAdapter adapter = null;

	/**
	 * Read by the search listener and by onCreateLoader for the login state and the user id, so it
	 * must be set before initLoader runs.
	 */
	private Configuration configuration;
	private ContactSearchView searchView;
	private ImageView emptyImage;
	private TextView emptyText;
	/**
	 * Built with null as its second argument, and used here only for the group sync in onCreate.
	 */
	private GroupOperator groupManager;
	/**
	 * Chooses the row-tap behaviour: true returns the picked group to the caller, false opens a
	 * chat.
	 */
	boolean getInfoMode;

	/**
	 * Does nothing when no user is logged in. A non-empty query restarts loader 0 with the keyword
	 * under "cloudconstant_key", and an empty query restarts it with null args, which brings back
	 * the unfiltered list. Because the same id is restarted, each new query replaces the previous
	 * result.
	 */
	private ContactSearchView.OnSearchTextListener searchListener = new ContactSearchView.OnSearchTextListener() {
		@Override
		public final void onQueryChanged(String query) {
			if (LoginUserManager.isLogined(configuration)) {
				if (!TextUtils.isEmpty(query)) {
					Bundle data = new Bundle();
					data.putString("cloudconstant_key", query);
					getSupportLoaderManager().restartLoader(0, data, loaderCallbacks);
				} else {
					getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_choose);
		groupManager = new GroupOperator(this, null);
		getInfoMode = getIntent().getBooleanExtra("extra_get_info", false);

		findViewById(R.id.btn_back).setOnClickListener(this);
		emptyImage = (ImageView) findViewById(R.id.iv_empty);
		emptyImage.setImageResource(R.drawable.chat_f214);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		Button addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
		// The empty-state text differs so that the user is told to create a group only when
		// creation is offered.
		if (getIntent().getBooleanExtra("extra_group_create_visible", false)) {
			addButton.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.no_group_to_create);
		} else {
			addButton.setVisibility(View.GONE);
			emptyText.setText(R.string.no_group);
		}
		searchView = new ContactSearchView(this);
		searchView.setTextListener(searchListener);
		searchView.getSearchInput().setHint(R.string.search_space);
		listView = (ListView) findViewById(R.id.listview);
		// The header is added before setAdapter, which older Android versions require, and it
		// shifts row positions by one.
		listView.addHeaderView(searchView);
		
		configuration = new AndroidConfiguration(this);
		adapter = new GroupChooseAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// For the search header, getItemAtPosition does not return a Cursor, so this check
				// ignores taps on it.
				if (item instanceof Cursor) {
					Cursor cursor = (Cursor) item;
					String groupId = cursor.getString(cursor.getColumnIndex("GROUPID"));
					String name = cursor.getString(cursor.getColumnIndex("NAME"));
					
					if (getInfoMode) {
						Intent data = new Intent();
						data.putExtra("extra_group_id", groupId);
						data.putExtra("extra_group_name", name);
						setResult(RESULT_OK, data);
						finish();
					} else {
						// 点击某个群聊进入ChatActivity
						Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
						// An existing ChatActivity instance is brought to the front instead of a
						// new one being stacked.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("cloudconstant_id", groupId);
						intent.putExtra("cloudconstant_name", name);
						intent.putExtra("group_chat", true);
						intent.putExtra("initData", true);
						intent.putExtra("cloudconstant_number", groupId);
						List<GroupMember> members = ContactGroupDao.getGroupMembers(GroupListActivity.this, groupId);
						// putParcelableArrayListExtra needs an ArrayList, so this cast relies on
						// getGroupMembers returning one.
						intent.putParcelableArrayListExtra("cloudconstant_data", (ArrayList<GroupMember>)members);
						startActivity(intent);
					}
				}
			}
		});
		// Null args give the unfiltered query; id 0 is the same loader that searches restart.
		getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
		groupManager.syncGroups((ProgressBar)null);
	}

	/**
	 * Field initializers run during construction, before onCreate, so this object already exists
	 * when initLoader is called.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader loader = null;
			Uri uri = ContactGroupDao.getGroupUri(GroupListActivity.this);
			String extra_keyword = null;
			if (args != null) {
				extra_keyword = args.getString("cloudconstant_key");
			}
			String userId = LoginUserManager.getLoginedUserId(configuration);
			// Unfiltered: rows with extends type "0" that belong to this user and are either
			// public or founded by this user, ordered by _id. The user id fills three of the four
			// placeholders.
			if (extra_keyword == null) {
				loader = new CursorLoader(GroupListActivity.this, uri, ContactGroupDao.GROUP_COLUMNS,
						"GROUP_EXTENDS_TYPE =? AND ((USERID=? AND GROUP_TYPE='public') OR (USERID=? AND GROUPFOUNDER=?) )", 
								new String[] {"0", userId, userId, userId },
							"_id ASC");
			} else {
				// Wraps the keyword for a substring match: "ab" becomes "%ab%", which matches
				// "xaby". The keyword is bound as a selection argument, but any % or _ the user
				// types still acts as a LIKE wildcard.
				extra_keyword = "%" + extra_keyword + "%";
				// The search filter applies the same extends-type, public and founder conditions
				// as the unfiltered list, plus the NAME match.
				loader = new CursorLoader(GroupListActivity.this, uri, ContactGroupDao.GROUP_COLUMNS,
						"GROUP_EXTENDS_TYPE =? AND ((USERID=? AND GROUP_TYPE='public') OR (USERID=? AND GROUPFOUNDER=?) ) AND NAME like ?",
						new String[] {"0", userId, userId, userId, extra_keyword }, "_id ASC");
			}
			return loader;
		}

		@Override
		public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The empty-state views are shown when no rows match. The header is inside the list,
			// so the list stays visible to keep the search box available.
			if (adapter != null) {
				adapter.swapCursor(data);
				if (adapter.getCount() != 0) {
					emptyImage.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					emptyImage.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public final void onLoaderReset(Loader<Cursor> loader) {
			if (adapter != null) {
				adapter.swapCursor(null);
			}
		}
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_add) {
			if (LoginUserManager.isLogined(configuration)) {
				Intent intent = new Intent(this, CloudcallNumberChooseActivity.class);
				intent.putExtra("type", "chat");
				intent.putExtra("extra_show_select", false);
				startActivity(intent);
			} else {
				// Casting getApplication requires the application class to be CCMainApplication.
				Lib_DialogUtil lib_DialogUtil = new Lib_DialogUtil(this, (CCMainApplication) getApplication());
				lib_DialogUtil.showLoginDialog();
			}
		}
	}

}
