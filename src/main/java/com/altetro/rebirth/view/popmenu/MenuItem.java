/*
 * Holds one menu row's icon resource, the id reported as the adapter's item id, and its title; an
 * icon of 0 draws nothing.
 */
package com.altetro.rebirth.view.popmenu;

/** One entry of a DropPopMenu: icon, id (an R.id) and title. */
public class MenuItem {

	private final int icon;
	private final int itemId;
	private final String title;

	public MenuItem(int icon, int itemId, String title) {
		this.icon = icon;
		this.itemId = itemId;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public int getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}
}
