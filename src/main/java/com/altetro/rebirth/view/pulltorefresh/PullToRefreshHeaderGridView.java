/*
 * Pull-to-refresh container around a grid that can hold header and footer views; its click
 * listener shifts positions so callers see item positions only.
 */
package com.altetro.rebirth.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/** Pull-to-refresh around a GridViewWithHeaderAndFooter. */
public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		return new GridViewWithHeaderAndFooter(context, attrs);
	}

	/** The listener gets positions among the adapter's items: the header rows' cells come first in the grid and are not handed on. */
	@Override
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one header view and 3 columns, positions 0 to 2 are header cells and
				// position 5 becomes item 2; negative results are dropped.
				int item = position - getRefreshableView().getHeaderViewCount() * getRefreshableView().getNumColumns();
				if (item >= 0) {
					listener.onItemClick(parent, view, item, id);
				}
			}
		});
	}
}
