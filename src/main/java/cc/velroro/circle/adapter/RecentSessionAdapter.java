/*
 * Binds recent conversation rows from a cursor into contact-style list items, choosing a title and
 * an avatar for group chats, the team account and one-to-one chats. For a one-to-one chat without
 * a known portrait, it starts one contact fetch per number through ContactActions. It also records
 * the number in requestedPortraits so later binds do not repeat the fetch. onContactFetched then
 * either refreshes the list or clears that record so the number can be requested again; the map is
 * the state bindView and the callback share.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.bo.NearbyUserInfo;
import cc.velroro.circle.contacts.ContactActions;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.im.xmpp.IXMPPMessage;

import com.velroro.utils.ImageLoaderUtils;

import java.util.HashMap;

public final class RecentSessionAdapter extends CursorAdapter implements
		ContactActions.ContactInfoListener

{

	private Configuration configuration;

	private final ContactActions portraitLoader;
	/**
	 * Maps numbers to portrait URLs; an empty value marks a fetch already started.
	 */
	private final HashMap<String, String> requestedPortraits;

	public RecentSessionAdapter(Context context,
			Configuration configuration, Cursor c) {
		super(context, c);

		this.configuration = configuration;

		this.requestedPortraits = new HashMap<String, String>();

		this.portraitLoader = new ContactActions(context);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		View rllTitle = view
				.findViewById(R.id.linkman_title_layout);
		// Hides the section header and the extra layout of the shared contact item, which this
		// list does not use.
		rllTitle.setVisibility(View.GONE);
		View linearLayout1 = view
				.findViewById(R.id.linearLayout1);

		linearLayout1.setVisibility(View.GONE);

		TextView tvIcon = (TextView) view.findViewById(R.id.tv_icon);

		// name
		int rosternameIndex = cursor
				.getColumnIndex("ROSTERNAME");

		// number
		int rosternumberIndex = cursor
				.getColumnIndex("ROSTERNUMBER");
		int lastmessageIndex = cursor
				.getColumnIndex("LASTMESSAGE");
		int groupColumn = cursor
				.getColumnIndex("GROUPID");
		int typeColumn = cursor
				.getColumnIndex("MESSAGETYPE");
		String lastMag = cursor.getString(lastmessageIndex);
		String dbLastMag = cursor.getString(lastmessageIndex);
		if (lastMag == null) {
			// A null last message becomes empty so the startsWith check below cannot fail.
			lastMag = "";
		}

		String groupId = cursor.getString(groupColumn);
		int messageType = cursor.getInt(typeColumn);
		String number = cursor.getString(rosternumberIndex);
		// Title order: the cached contact name for the number, then ROSTERNAME, then the number
		// itself; group rows use GROUPNAME instead.
		String name = CircleDataCache.getContactName(number,
				LoginUserManager.getLoginedUserId(this.configuration));
		if (TextUtils.isEmpty(name)) {
			name = cursor.getString(rosternameIndex);
		}

		if (groupId != null) {
			name = cursor.getString(cursor
					.getColumnIndex("GROUPNAME"));
		} else if (TextUtils.isEmpty(name)) {
			name = number;
		}

		// Verify-type messages whose text starts with "#Circle" show a fixed notification title
		// instead of a name.
		if (lastMag.startsWith("#Circle")
				&& messageType == IXMPPMessage.MessageCategory.VERIFY.getCode()) {
			((TextView) view.findViewById(cc.velroro.circle.R.id.linkman_text))
					.setText(context
							.getString(cc.velroro.circle.R.string.circle_message_notify));
		} else {
			((TextView) view.findViewById(cc.velroro.circle.R.id.linkman_text))
					.setText(name);
		}

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		// Group rows show the cached group portrait, or the default group portrait when none is
		// cached.
		if (groupId != null) {
			tvIcon.setVisibility(View.GONE);
			ivIcon.setVisibility(View.VISIBLE);
			LoginUserManager.getLoginedUserId(this.configuration);
			String au = CircleDataCache.getGroupPortrait(groupId);
			if (!TextUtils.isEmpty(au)) {
				ImageLoaderUtils.displayGroupContactAvatar(context, ivIcon, au,
						R.drawable.group_default_portrait);
			} else {
				ivIcon.setImageResource(R.drawable.group_default_portrait);
			}
		} else if (number.equals(this.mContext
				.getString(R.string.imsdk_team_id))) {
			ivIcon.setImageResource(R.drawable.icon);
			tvIcon.setVisibility(View.VISIBLE);
			ivIcon.setVisibility(View.VISIBLE);
		} else {
			// The cached value found for the number is used as the portrait URL; when it is empty,
			// the requestedPortraits entry is tried.
			String portraitUrl = CircleDataCache.getNickname(number,
					LoginUserManager.getLoginedUserId(this.configuration));
			if (TextUtils.isEmpty(portraitUrl)) {
				portraitUrl = this.requestedPortraits.get(number);
			}
			if (TextUtils.isEmpty(portraitUrl)) {
				// Only the first bind for a number starts a fetch; the empty marker put first
				// keeps later binds from starting more, and the letter avatar stands in meanwhile.
				if (!this.requestedPortraits.containsKey(number)) {
					this.requestedPortraits.put(number, "");
					this.portraitLoader.fetchContact(
							LoginUserManager.getLoginedUserId(configuration),
							number, this);
				}

				CommonUtils2.setAvatarText(context, tvIcon, ivIcon, name);
			} else {
				ImageLoaderUtils.displayCloudContactAvatar(context, ivIcon,
						tvIcon, name, portraitUrl, R.drawable.btn_default_colour);
			}
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.contact_main_item, null);
	}

	@Override
	public final void onContactFetched(boolean isSuccess, NearbyUserInfo result,
			String id) {
		// A returned contact refreshes the list so rows bind again; a success without a contact
		// removes the marker so a later bind retries, while a failure keeps it and no retry
		// follows.
		if (result != null)
			notifyDataSetChanged();
		else if (isSuccess) {
			this.requestedPortraits.remove(id);
		}
	}
}
