/*
 * Binds group rows from a cursor into list items showing the group name with its member count, and
 * a group avatar loaded from the thumbnail URL with a default group portrait as fallback.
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

import com.velroro.utils.ImageLoaderUtils;

public final class GroupChooseAdapter extends CursorAdapter {
	public GroupChooseAdapter(Context context, Cursor c) {
		super(context, null);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		int nameColumn = cursor.getColumnIndex("NAME");
		int mcColumn = cursor.getColumnIndex("MEMBERCOUNT");
		int picColumn = cursor.getColumnIndex("PORTRAIT_THUMBNAIL_URL");

		String gname = cursor.getString(nameColumn);
		String au = cursor.getString(picColumn);

		TextView tvGroup = (TextView) view.findViewById(R.id.tv_group);

		// An empty or null name shows the fallback string resource.
		if (TextUtils.isEmpty(gname)) {
			tvGroup.setText(R.string.noconferencename);
		} else {
			tvGroup.setText(gname);
		}
		int gc = cursor.getInt(mcColumn);
		// The count is appended to whatever text was set, fallback included; a group named Team
		// with 5 members shows "Team  (5)".
		tvGroup.setText(tvGroup.getText().toString() + "  (" + gc + ")");
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		ImageLoaderUtils.displayGroupContactAvatar(context, ivIcon, au,
				R.drawable.group_default_portrait);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.conference_grouopchoose_item,
				null);
	}
	
}
