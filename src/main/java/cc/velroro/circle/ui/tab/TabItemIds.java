/*
 * Tab bar item ids for the IM and contact tabs.
 */
package cc.velroro.circle.ui.tab;

import cc.velroro.circle.R;

public final class TabItemIds {
	public static final int imItemId			= R.id.tab_item_im;
	public static final int contactItemId		    = R.id.tab_item_contact;
}
