/*
 * Holds the ordered items that SwipeMenuLayout turns into buttons, plus the view type that
 * MenuAdapter passes when it creates the menu.
 */
package com.altetro.rebirth.view.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The items shown behind one kind of row (its adapter view type). */
public class SwipeMenu {

	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<>();
	private final int viewType;

	SwipeMenu(Context context, int viewType) {
		this.context = context;
		this.viewType = viewType;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// The live list is returned, so callers can change the menu's items through it.
		return items;
	}

	public int getViewType() {
		return viewType;
	}
}
