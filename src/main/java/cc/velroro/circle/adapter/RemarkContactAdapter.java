/*
 * Binds user rows from a cursor into contact list items whose title is the remark, else a cached
 * contact name looked up by user id and cloud number, else the username. The avatar is loaded from
 * the thumbnail URL or drawn as a letter from the shown title. A letter header from the spellchar
 * column appears when it differs from the previous row's. getDisplayedName reads that title back
 * from a bound row.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.database.Cursor;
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

import com.velroro.utils.ImageLoaderUtils;

public final class RemarkContactAdapter extends CursorAdapter {

	public RemarkContactAdapter(Context context, Cursor c) {
		super(context, null);
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void bindView(View view, Context context, Cursor cursor) {
		View linearLayout1 = view
				.findViewById(R.id.linearLayout1);
		// The shared item layout's extra section is not used in this list.
		linearLayout1.setVisibility(View.GONE);

		int remarkColumn = cursor.getColumnIndex("remark");
		int nameColumn = cursor.getColumnIndex("username");
		int userIdColumn = cursor.getColumnIndex("user_id");

		int cloudUserNumberColumn = cursor.getColumnIndex("cloudusernumber");
		int picColumn = cursor.getColumnIndex("potraitthumbnailurl");
		int spellcharColumn = cursor.getColumnIndex("spellchar");
		String userId = cursor.getString(userIdColumn);
		String name = cursor.getString(nameColumn);
		String remark = cursor.getString(remarkColumn);

		String cloudUserNumber = cursor.getString(cloudUserNumberColumn);
		String spellChar = cursor.getString(spellcharColumn);
		String au = cursor.getString(picColumn);
		if (TextUtils.isEmpty(remark)) {
			remark = CircleDataCache.getContactName(userId,cloudUserNumber);
		}
		if (!TextUtils.isEmpty(remark)) {
			TextView tv = (TextView) view.findViewById(R.id.linkman_text);
			tv.setText(remark);
			// The shown title also feeds the letter avatar below, so both match.
			name = remark;
		} else {
			TextView tv = (TextView) view.findViewById(R.id.linkman_text);
			tv.setText(name);
		}
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvIcon = (TextView) view.findViewById(R.id.tv_icon);
		if (TextUtils.isEmpty(au)) {
			CommonUtils2.setAvatarText(context, tvIcon, ivIcon, name);
		} else {

			ImageLoaderUtils.displayCloudContactAvatar(context, ivIcon, tvIcon,
					name, au, R.drawable.btn_default_colour);
		}

		LinearLayout rllTitle = (LinearLayout) view
				.findViewById(R.id.linkman_title_layout);

		// A null or empty spellchar means no header for this row.
		boolean hasTitle = !TextUtils.isEmpty(spellChar);

		if (hasTitle) {
			TextView tvTitle = (TextView) view
					.findViewById(R.id.linkman_title);

			tvTitle.setText(spellChar);

			String previousTitle = null;

			// Reads the previous row's spellchar and steps back to the bound row; with A, A, B the
			// header shows on the first and third rows.
			if (!cursor.isFirst()) {
				cursor.moveToPrevious();

				previousTitle = cursor.getString(spellcharColumn);

				cursor.moveToNext();
			}

			if (previousTitle != null && spellChar.equals(previousTitle)) {
				rllTitle.setVisibility(View.GONE);
			} else {
				rllTitle.setVisibility(View.VISIBLE);
			}
			return;
		}
		rllTitle.setVisibility(View.GONE);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.contact_main_item, null);
	}

	/**
	 * Works on any row view this adapter has bound and returns the title bindView set there: the
	 * remark, the cached name or the username.
	 */
	public static String getDisplayedName(View view) {
		TextView nameTextView = (TextView) view
				.findViewById(R.id.linkman_text);
		return nameTextView.getText().toString();
	}

}
