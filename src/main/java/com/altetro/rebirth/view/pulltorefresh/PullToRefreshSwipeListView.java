/*
 * Pull-to-refresh container whose refreshable view is a SwipeMenuListView, built with the
 * container's attributes and passed through withHeaderRow.
 */
package com.altetro.rebirth.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.altetro.rebirth.view.swipemenulistview.SwipeMenuListView;

/** Pull-to-refresh around a SwipeMenuListView. */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		return withHeaderRow(new SwipeMenuListView(context, attrs));
	}
}
