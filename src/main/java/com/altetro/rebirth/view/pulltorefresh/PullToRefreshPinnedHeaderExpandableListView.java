/*
 * Pull-to-refresh container whose refreshable view is a PinnedHeaderExpandableListView built from
 * the container's context and attributes, so XML attributes reach the list too.
 */
package com.altetro.rebirth.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.altetro.rebirth.view.PinnedHeaderExpandableListView;

/** Pull-to-refresh around a PinnedHeaderExpandableListView. */
public class PullToRefreshPinnedHeaderExpandableListView extends PullToRefreshAdapterViewBase<PinnedHeaderExpandableListView> {

	public PullToRefreshPinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PinnedHeaderExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		return new PinnedHeaderExpandableListView(context, attrs);
	}
}
