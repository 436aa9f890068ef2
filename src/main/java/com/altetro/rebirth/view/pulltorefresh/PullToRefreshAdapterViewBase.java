/*
 * Adapts the pull-to-refresh container to a list or grid. It passes the adapter, the item click
 * listener and the empty view on to the wrapped view, and it decides when a pull may begin. A pull
 * from the start needs the first row at the top padding, and a pull from the end needs the last
 * row inside the bottom padding. An empty or not yet laid out list allows both.
 */
package com.altetro.rebirth.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Pull-to-refresh around a list or grid; adapter, clicks and the empty view go to that view. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The ListView variants keep an empty header row, so their data rows start at position 1. */
	static <L extends ListView> L withHeaderRow(L list) {
		View row = new View(list.getContext());
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		list.addHeaderView(row, null, false);
		return list;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** Shows this view in place of the list while the list is empty. */
	public void setEmptyView(View emptyView) {
		// Moves the empty view into refreshableWrapper, filling it. The view is removed from any
		// other parent first, because a view cannot be added while it has one. It is not added
		// again when it is already there.
		if (emptyView.getParent() != refreshableWrapper) {
			if (emptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}
			refreshableWrapper.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		getRefreshableView().setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		// No items or no laid-out children counts as being at the edge.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// The first row must be fully in view. For example, with a top padding of 8, a top of 8 is
		// ready and a top of -3 is not.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T list = getRefreshableView();
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last item must be the last visible one, and its bottom must not pass the bottom
		// padding.
		return list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
