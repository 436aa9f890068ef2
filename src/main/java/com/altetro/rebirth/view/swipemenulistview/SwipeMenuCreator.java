/*
 * Callback that MenuAdapter calls once for each new row layout it builds.
 */
package com.altetro.rebirth.view.swipemenulistview;

/** Fills the menu of a row; menu.getViewType() tells which kind of row it is for. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
