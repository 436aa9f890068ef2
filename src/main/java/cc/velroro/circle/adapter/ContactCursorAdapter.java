/*
 * Binds contact rows from a cursor to list items that show a display name, an avatar and an
 * alphabetic section header. The display name is the row's remark if present, then a name from
 * CircleDataCache, then the username column. A header appears when a row's spellchar differs from
 * the previous row's, which bindView checks by moving the cursor back one row and returning. The
 * message icon holds a reusable ContactTag with the row's ids, which a shared click listener reads
 * to open ChatActivity.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.xmpp.ChatActivity;

import com.velroro.utils.ImageLoaderUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录联系人适配器
 * 
 * */
public final class ContactCursorAdapter extends CursorAdapter {
	private boolean showTitles;
	private final Map<String, WeakReference<Bitmap>> imageCache;

	public ContactCursorAdapter(Context context, Cursor cursor) {
		super(context, null);
		this.imageCache = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
		this.showTitles = true;
	}

	/**
	 * One instance lives on each message icon view and is overwritten on every bind, so the
	 * listener always reads the row currently shown.
	 */
	private final class ContactTag {
		String number, name, userId;
		int contactId;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int indexUserId = cursor.getColumnIndex("user_id");
		int indexNumber = cursor.getColumnIndex("cloudusernumber");
		int indexName = cursor.getColumnIndex("username");
		int indexRemak = cursor.getColumnIndex("remark");
		int indexCloudUserTel = cursor.getColumnIndex("phone");
		int indexContactId = cursor.getColumnIndex("CONTACTID");
		int indexSpellName = cursor.getColumnIndex("spellchar");
		int indexThumbPortrait = cursor.getColumnIndex("potraitthumbnailurl");
		int indexPortrait = cursor.getColumnIndex("portraiturl");

		// A null CONTACTID becomes 0, and the click listener treats 0 as having no contact id.
		int cIdInt = (cursor.isNull(indexContactId) ? 0 : cursor
				.getInt(indexContactId));
		String name = cursor.getString(indexName);
		String remark = cursor.getString(indexRemak);
		String number = cursor.getString(indexCloudUserTel);
		String userId = cursor.getString(indexUserId);
		String sortKey = cursor.getString(indexSpellName);
		String portraitThumbnailUrl = cursor.getString(indexThumbPortrait);
		String portraitUrl = cursor.getString(indexPortrait);
		String cloudNumber = cursor.getString(indexNumber);

		LinearLayout mainTitle = (LinearLayout) view
				.findViewById(R.id.linkman_title_layout);

		// When there is no remark, the cached contact name is tried before falling back to the
		// username column.
		if (TextUtils.isEmpty(remark)) {
			remark = CircleDataCache.getContactName(userId, cloudNumber);
		}

		if (!TextUtils.isEmpty(remark)) {
			((TextView) view.findViewById(R.id.linkman_text)).setText(remark);
			// The display name replaces name, so the avatar text and the chat intent use the same
			// label the row shows.
			name = remark;
		} else {
			((TextView) view.findViewById(R.id.linkman_text)).setText(name);
		}

		// 头像绑定
		ImageView avatarImage = (ImageView) view.findViewById(R.id.iv_icon);
		// 消息图标
		ImageView msgImageView = (ImageView) view.findViewById(R.id.iv_message);
		// 头像第二层
		final TextView smallIcon = (TextView) view.findViewById(R.id.tv_icon);
		// The message icon is hidden on every bind.
		msgImageView.setVisibility(View.GONE);
		ContactTag contactTag = (ContactTag) msgImageView.getTag();
		if (contactTag == null) {
			contactTag = new ContactTag();
			msgImageView.setTag(contactTag);
		}

		contactTag.contactId = cIdInt;
		contactTag.name = name;
		contactTag.number = number;
		contactTag.userId = userId;

		// 设置点击监听
		msgImageView.setOnClickListener(itemClickListener);

		// Neither URL present gives a text avatar. Otherwise the thumbnail is preferred, and the
		// full portrait is used only when the thumbnail is empty.
		if (TextUtils.isEmpty(portraitThumbnailUrl)
				&& TextUtils.isEmpty(portraitUrl)) {
			CommonUtils2.setAvatarText(context, smallIcon, avatarImage, name);
		} else if (!TextUtils.isEmpty(portraitThumbnailUrl)) {
			ImageLoaderUtils.displayCloudContactAvatar(context, avatarImage,
					smallIcon, name, portraitThumbnailUrl,
					R.drawable.btn_default_colour);
		} else if (!TextUtils.isEmpty(portraitUrl)) {
			ImageLoaderUtils.displayCloudContactAvatar(context, avatarImage,
					smallIcon, name, portraitUrl, R.drawable.btn_default_colour);
		}

		if (!TextUtils.isEmpty(sortKey)) {
			((TextView) view.findViewById(R.id.linkman_title)).setText(sortKey);
			// Example: keys A, A, B show headers on the first and third rows. The first row has no
			// previous key, so it always shows its header when its key is non-empty.
			String preKey = null;
			if (!cursor.isFirst()) {
				// Moving back and then forward returns the cursor to the row being bound, which
				// CursorAdapter expects to stay positioned there.
				cursor.moveToPrevious();
				preKey = cursor.getString(indexSpellName);
				cursor.moveToNext();
			}
			// sortKey is non-empty here. A null key on the previous row also shows the header.
			if (preKey == null || (sortKey != null && !sortKey.equals(preKey))) {

				mainTitle.setVisibility(View.VISIBLE);

			} else {
				mainTitle.setVisibility(View.GONE);
			}
		} else {
			mainTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.contact_main_item, null);
	}

	/**
	 * 点击打开聊天窗口
	 * */
	private final android.view.View.OnClickListener itemClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactTag contactTag = (ContactTag) v.getTag();
			// mContext is the context CursorAdapter holds from the constructor.
			Context context = mContext;
			Intent intent = new Intent(context, ChatActivity.class);
			// REORDER_TO_FRONT brings an already running ChatActivity in the task to the front
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("initData", true);
			intent.putExtra("cloudconstant_userid", contactTag.userId);
			// Optional extras are added only when present: a contact id only if positive, and
			// number and name only if non-null.
			if (contactTag.contactId > 0) {
				intent.putExtra("cloudconstant_contactid", contactTag.contactId);
			}
			if (contactTag.number != null) {
				intent.putExtra("cloudconstant_number", contactTag.number);
			}
			if (contactTag.name != null) {
				intent.putExtra("cloudconstant_name", contactTag.name);
			}
			context.startActivity(intent);
		}
	};
}
