/*
 * Lists the logged-in user's cloud contacts from a content provider through a loader, sorted by
 * spellchar. The host activity's search view sits as the list header, and a side letter bar jumps
 * through the list. searchContacts restarts the same loader with a query in its arguments,
 * onCreateLoader picks the filtered or unfiltered selection, and onLoadFinished swaps the new
 * cursor into the adapter. Tapping a row hands its user_id and displayed name to the host
 * ForwardActivity; onCreate casts its activity to that type, so the fragment must be attached to
 * one.
 */
package cc.velroro.circle.ui.fragment;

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
import android.widget.RelativeLayout;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.RemarkContactAdapter;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactListHelper;
import cc.velroro.circle.contacts.ContactsUris;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.ForwardActivity;
import cc.velroro.circle.ui.base.BaseFragment;
import cc.velroro.circle.view.LetterListView;
import cc.velroro.circle.view.QLXListView;

import com.velroro.utils.ContextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		LetterListView.OnLetterChangedListener {

	private View rootView;
	private QLXListView listView;


	private RemarkContactAdapter contactAdapter;
	private ForwardActivity forwardActivity;
	private final String tag = ContactFragment.class.getSimpleName();

	private Configuration configuration;
	private LetterListView letterListView;

	private ContactListHelper contactsManager;

	/**
	 * Columns read back by name elsewhere, spellchar in onLetterChanged and user_id in
	 * onItemClick, must stay in this projection.
	 */
	private static final String[] contactProjection = { "_id",// 记录ID
			"user_id", // 用户号
			"username",// 用户姓名
			"phone",// 手机号
			"lookupkey",// 全局查询key
			"CONTACTID",// 本机联系人ID
			"cloudusernumber", // 本地用户号
			"spellchar",// 姓名拼音首字母
			"gender",// 性别
			"potraitthumbnailurl", // 用户头像缩略图
			"portraiturl", // 用户头像原图
			"remark", // 联系人本地备注


	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configuration = new AndroidConfiguration(getActivity());
		forwardActivity = (ForwardActivity) getActivity();

		// The adapter starts with no cursor; rows appear once the loader delivers one.
		contactAdapter = new RemarkContactAdapter(getActivity(), null);


		contactsManager = ContactListHelper.create();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations. A view can have only one parent, so
		// it is detached from its old container before being returned again, and the setup below
		// runs only once.
		if (rootView != null) {

			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_contact, null);

			letterListView = (LetterListView) rootView.findViewById(R.id.letterlistview);
			// The letter bar is pinned to the right edge, full height and 30dp wide converted to
			// pixels.
			RelativeLayout.LayoutParams letterParams = new RelativeLayout.LayoutParams(
					ContextUtils.convertDIP2PX(getActivity(), 30), RelativeLayout.LayoutParams.MATCH_PARENT);
			letterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			letterListView.setLayoutParams(letterParams);
			letterListView.setOnLetterChangedListener(this);

			listView = (QLXListView) rootView.findViewById(R.id.lv);
			listView.setPullLoadEnable(false, false);
			listView.setPullRefreshEnable(false);

			listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

			// On older platform versions addHeaderView throws if called after setAdapter, so the
			// search header is added first.
			listView.addHeaderView(forwardActivity.getContactSearchView());
			listView.setAdapter(contactAdapter);
			listView.setOnItemClickListener(this);

			// Loader id 2 must match the id restarted in searchContacts so that searches replace
			// this loader's cursor.
			getActivity().getSupportLoaderManager().initLoader(2, null, loaderCallbacks);
			contactsManager.bindAt(getActivity(), listView, letterListView, contactAdapter, 120);

		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 加载联系人 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Loader<Cursor> loader = null;

			// 搜索内容
			String query = null;
			if (args != null) {
				query = args.getString("cloudconstant_key");
			}

			final String deletedSelection = "IDENTITY = ? AND cloudusernumber =?";
			// Unfiltered rows are those with IDENTITY 0 whose cloudusernumber is the logged-in
			// user's id.
			String[] deletedSelectionArgs = new String[] { "0", LoginUserManager.getLoginedUserId(configuration) };
			if (TextUtils.isEmpty(query)) {
				loader = new CursorLoader(getActivity(), ContactsUris.getCloudContactsUri(getActivity()),
						contactProjection, deletedSelection, deletedSelectionArgs,
						"spellchar");
			} else {

				// The query is wrapped in % as a pattern, e.g. "an" becomes "%an%". The same
				// pattern fills the first two placeholders of the helper's selection and the user
				// id fills the third, so that selection must expect these three arguments in this
				// order.
				query = "%" + query + "%";
				loader = new CursorLoader(getActivity(), ContactsUris.getCloudContactsUri(getActivity()),
						contactProjection,contactsManager.getSelection(),
						new String[] { query, query, LoginUserManager.getLoginedUserId(configuration) }, "spellchar");


			}

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			Cursor cursor = data;
			if (contactAdapter != null) {
				// swapCursor does not close the previous cursor; the loader owns the cursors it
				// delivers and closes them itself.
				contactAdapter.swapCursor(cursor);
			}

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if (contactAdapter != null) {
				// Dropping the cursor here keeps the adapter from reading one the loader is about
				// to close.
				contactAdapter.swapCursor(null);
			}

		}
	};

	/** ListView 字母拉动改变监听 */
	@Override
	public void onLetterChanged(char letter) {
		// There is nothing to jump to in an empty list.
		if (listView.getCount() <= 0) {
			return;
		}
		// '#' always scrolls to the very top.
		if (letter == '#') {
			listView.setSelection(0);
		} else {
			Cursor cursor = contactAdapter.getCursor();
			if (cursor == null) {
				return;
			}
			int oldPos = cursor.getPosition();
			int spellCharIndex = cursor.getColumnIndex("spellchar");
			// A cursor still before its first row (position -1) is not scanned at all.
			if (oldPos >= 0) {
				if (cursor.moveToFirst()) {
					// Walks rows from the first until one whose spellchar starts with the letter;
					// if none matches, the list stays where it is.
					do {

						char spellChar = cursor.getString(spellCharIndex).charAt(0);
						if (spellChar == letter) {
							int pos = cursor.getPosition();// moveToFirst之后pos=0

							listView.setSelection(pos);
							break;
						}
					} while (cursor.moveToNext());
				}
				cursor.moveToPosition(oldPos);// 恢复遍历前的位置
			}

		}

	}

	/** ListView条目点击监听 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object itemObj = parent.getItemAtPosition(position);
		// Anything that is not a Cursor, including null, is ignored, so only contact rows forward.
		if (itemObj instanceof Cursor) {
			Cursor cursor = (Cursor) itemObj;
			final String number = cursor.getString(cursor.getColumnIndex("user_id"));
			// The name is read back from the row view rather than the cursor, so it matches what
			// the user saw when tapping.
			final String contactName = RemarkContactAdapter.getDisplayedName(view);
			forwardActivity.forwardTo(number, false, contactName);
		}
	}

	/** 联系人搜索 */
	public final void searchContacts(String query) {
		Bundle bundle = new Bundle();
		bundle.putString("cloudconstant_key", query);
		// Restarting drops the previous loader's data and reruns onCreateLoader with the query in
		// the bundle; a null or empty query falls back to the full contact list.
		forwardActivity.getSupportLoaderManager().restartLoader(2, bundle, loaderCallbacks);
	}

}
