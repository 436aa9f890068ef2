/*
 * An immutable record that ties a tab fragment to the view ids of its tab bar item, icon, label
 * and badge; the four-argument constructor sets the badge id to 0.
 */
package cc.velroro.circle.ui.tab;

import cc.velroro.circle.ui.base.BaseFragment;

public class TabInfo {
	public final BaseFragment fragment;
	public final int itemViewID;
	public final int logoViewID;
	public final int textViewID;
	public final int redPointID;

	public TabInfo(int itemViewId, int logoViewId, int textViewId, int redPoint, BaseFragment fragment) {
		this.fragment = fragment;
		this.itemViewID = itemViewId;
		this.logoViewID = logoViewId;
		this.textViewID = textViewId;
		this.redPointID = redPoint;
	}

	public TabInfo(int itemViewId, int logoViewId, int textViewId, BaseFragment fragment) {
		this(itemViewId, logoViewId, textViewId, 0, fragment);
	}
}
