/*
 * Base adapter whose per-row swipe switch defaults to on; SwipeMenuListView asks it for each row.
 */
package com.altetro.rebirth.view.swipemenulistview;

import android.widget.BaseAdapter;

/** Adapter of a SwipeMenuListView that may refuse the swipe menu for some rows. */
public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position) {
		return true;
	}
}
