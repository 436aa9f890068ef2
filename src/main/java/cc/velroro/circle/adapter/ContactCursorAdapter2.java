/*
 * Binds rows of a contacts cursor into list items that show the contact's name, an avatar, a
 * friend tag and an alphabetical section header. Each row's lookup-key column is the key into
 * portraitUrls, which picks a loaded portrait over a letter avatar. It is also the key into
 * friendIds, which adds the tag only while a user is logged in. The row count is cached in count
 * whenever a cursor is changed or swapped, so getCount can still answer when the cursor is null or
 * closed. getView stores the list position in a field that bindView then reads, so bindView relies
 * on being reached through getView.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.util.ContactUtils;

import com.velroro.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContactCursorAdapter2 extends CursorAdapter {
	private final Context context;
	private final String logTag = "ContactCursorAdapter";
	/**
	 * Held for the adapter's whole life; setFriendIds replaces its contents in place, so the list
	 * returned by getFriendIds stays the live one.
	 */
	private final List<String> friendIds;
	/**
	 * Maps lookup keys to portrait URLs; it may be set to null, in which case every row gets a
	 * letter avatar.
	 */
	private HashMap<String, String> portraitUrls;
	private String keyword = "";

	private Configuration configuration;
	/**
	 * Maps list positions to cursor rows for bindView, which consults it only when it has an entry
	 * for the current position.
	 */
	private List<Integer> positions = new ArrayList<Integer>();
	private List<String> cachedNames = new ArrayList<String>();
	/**
	 * Last position passed to getView, read by bindView to consult positions.
	 */
	int position = 0;
	/**
	 * Last known row count, kept so getCount can answer while the cursor is null or closed.
	 */
	int count = 0;
	private boolean enabled = false;

	@SuppressWarnings("deprecation")
	public ContactCursorAdapter2(Context context, Cursor c) {
		super(context, null);
		this.context = context;
		this.friendIds = new ArrayList<String>();
		this.portraitUrls = new HashMap<String, String>();
		// Used by bindView to check the login state before drawing friend tags.
		this.configuration = new AndroidConfiguration(context);
	}

	public final List<String> getFriendIds() {
		return friendIds;
	}
	/**
	 * Stores the given map itself rather than a copy and returns it, so later changes by the
	 * caller show on the next bind.
	 */
	public final HashMap<String, String>  setPortraitUrls(HashMap<String, String>  portraitUrls) {
		this.portraitUrls = portraitUrls;
		return this.portraitUrls;
	}
	public final void setFriendIds(List<String> friendIds) {
		this.friendIds.clear();
		// Copies the entries, so later changes to the caller's list do not reach this adapter.
		this.friendIds.addAll(friendIds);
	}


	@Override
	public final void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Caches the new cursor's row count after the base class has taken it over; a null or
		// closed cursor leaves the old count in place.
		if (null != cursor && !cursor.isClosed()) {
			this.count = cursor.getCount();
		}
	}

	@Override
	public final Cursor swapCursor(Cursor newCursor) {
		// The count is read before the base class takes the cursor; unlike changeCursor, the old
		// cursor is returned rather than closed.
		if (null != newCursor && !newCursor.isClosed()) {
			this.count = newCursor.getCount();
		}

		return super.swapCursor(newCursor);
	}

	@Override
	public final int getCount() {
	// With no cursor or a closed one, the last cached count is reported; after a 12-row cursor is
	// closed, the list still reports 12.
	if (null == this.getCursor())
	{
	return this.count;
	}
		
	if (this.getCursor().isClosed())
	{
		return this.count;
	}
		
	int cursorCount = this.getCursor().getCount();
	// an empty result is reported as is instead of the last known count
	if (cursorCount == 0)
	{
		return cursorCount;
	}

	  // A non-empty count replaces the cache, so the fallbacks above report the latest non-empty
	  // count seen here.
	  this.count = cursorCount ;
	
		return this.count;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		return super.getView(position, convertView, parent);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// When positions maps the current list position, the cursor moves to that row; a row past
		// the end is clamped to the last row, so with 5 rows a mapped 7 becomes row 4, and with
		// one or no rows it falls to row 0.
		if (this.positions.size() > 0 && this.positions.size() > this.position) {
			if (cursor.getCount() > this.positions.get(this.position)) {
				cursor.moveToPosition(this.positions.get(this.position));
			} else {
				if (cursor.getCount() - 1 > 0) {
					cursor.moveToPosition(cursor.getCount() - 1);
				} else {
					cursor.moveToPosition(0);
				}
			}
		}
		int idColumn = cursor.getColumnIndex("_id");
		int nameColumn = cursor.getColumnIndex("display_name");
		int sortKeyColumn = cursor.getColumnIndex("sort_key");
		int lookupColumn = cursor
				.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

		String name = cursor.getString(nameColumn);
		// Holds the lookup key rather than a phone number; it is the key into both portraitUrls
		// and friendIds.
		String number = cursor.getString(lookupColumn);
		int id = cursor.getInt(idColumn);

		LinearLayout rllTitle = (LinearLayout) view
				.findViewById(R.id.linkman_title_layout);
		TextView tvName = (TextView) view.findViewById(R.id.linkman_text);
		tvName.setText(name);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvIcon = (TextView) view.findViewById(R.id.tv_icon);
		if(portraitUrls != null){
			String portraitUrl = portraitUrls.get(number);
			if (TextUtils.isEmpty(portraitUrl)) {
				CommonUtils2.setAvatarText(context, tvIcon, ivIcon, name);
			} else {
				ImageLoaderUtils.displayCloudContactAvatar(context, ivIcon,tvIcon, name,portraitUrl, R.drawable.btn_default_colour);
			}
		}else{
			CommonUtils2.setAvatarText(context, tvIcon, ivIcon, name);
		}

		// The friend tag is drawn at the right end of the name only for a logged-in user whose
		// friendIds contain this key; every other case clears it so recycled rows do not keep a
		// stale tag.
		if (LoginUserManager.isLogined(this.configuration)){
			if (this.friendIds.contains(number))
				tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.tag_imsdk_firend, 0);
			else {
				tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
			}
		} else {
			tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		if (sortKeyColumn >= 0) {
			String curTitle = ContactUtils.getSortLetter(cursor, sortKeyColumn);
			TextView tvTitle = (TextView) view
					.findViewById(R.id.linkman_title);
			tvTitle.setText(curTitle);
			String previousTitle = null;
			// Peeks at the previous row's sort letter and steps back, leaving the cursor on the
			// bound row; with letters A, A, B the header shows on the first and third rows only.
			if (!cursor.isFirst()) {
				cursor.moveToPrevious();
				previousTitle = ContactUtils
						.getSortLetter(cursor, sortKeyColumn);
				cursor.moveToNext();
			}
			if (previousTitle != null && curTitle.equals(previousTitle)) {
				rllTitle.setVisibility(View.GONE);
			} else {
				rllTitle.setVisibility(View.VISIBLE);
			}
		} else {
			// Without a sort_key column there are no sections, so the header is hidden.
			rllTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public final CharSequence convertToString(Cursor cursor) {
		// Returns sort_key when that column exists, otherwise display_name, and an empty string
		// for a null cursor.
		String name;
		if (cursor == null) {
			name = "";
		} else {
			int daNameColumn = cursor.getColumnIndex("sort_key");
			if (daNameColumn >= 0)
				name = cursor.getString(daNameColumn);
			else {
				name = cursor
						.getString(cursor.getColumnIndex("display_name"));
			}
		}
		return name;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent; bindView fills in every field.
		return View.inflate(context, R.layout.contact_main_item, null);
	}

	private View.OnClickListener inviteClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			boolean isInvite = v.getId() == R.id.tv_invite;
			if (isInvite)
				CommonUtils2.openSharePlatform(context);
		}
	};

	
}
