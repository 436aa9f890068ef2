/*
 * Pull-to-refresh container whose refreshable view is a DynamicGridView built from the container's
 * own context and attributes.
 */
package com.altetro.rebirth.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.altetro.rebirth.view.draggrid.DynamicGridView;

/** Pull-to-refresh around a DynamicGridView. */
public class PullToRefreshDynamicGridView extends PullToRefreshAdapterViewBase<DynamicGridView> {

	public PullToRefreshDynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected DynamicGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new DynamicGridView(context, attrs);
	}
}
