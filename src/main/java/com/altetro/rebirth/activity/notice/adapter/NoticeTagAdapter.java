/*
 * Shows each NoticeTag as a TickListAdapter row labelled with its name, ticked when the selected
 * list holds an equal tag.
 */
package com.altetro.rebirth.activity.notice.adapter;

import android.content.Context;

import com.altetro.rebirth.activity.notice.bean.NoticeTag;

/**
 * Notice tags; the chosen one is ticked.
 */
public class NoticeTagAdapter extends TickListAdapter<NoticeTag> {

	public NoticeTagAdapter(Context context) {
		super(context);
	}

	@Override
	protected String label(NoticeTag item) {
		return item.name;
	}
}
