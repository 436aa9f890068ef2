/*
 * After the list draws its rows, dispatchDraw paints a cached copy of the current group's header
 * over the top, built from the adapter's getGroupView.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the group row of the top visible child pinned at its top, pushed up
 * by the next group row as it arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private View pinned;
	private int pinnedGroup = -1;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		// Pins only when the top row is a child row; when a group row is at the top, that row
		// already shows itself.
		if (adapter == null || getChildCount() == 0 || getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
			return;
		}
		// The header is rebuilt only when the group changes, reusing the old view as convertView.
		// It is measured to the list's exact width and its own natural height.
		if (pinned == null || group != pinnedGroup) {
			pinnedGroup = group;
			pinned = adapter.getGroupView(group, true, pinned, this);
			pinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
		}
		int top = 0;
		int nextGroupPos = getFlatListPosition(getPackedPositionForGroup(group + 1));
		View next = getChildAt(nextGroupPos - getFirstVisiblePosition());
		// A visible next group row higher than the header's height pushes the header up: height 60
		// and a next top of 40 give top = -20.
		if (group + 1 < adapter.getGroupCount() && next != null && next.getTop() < pinned.getHeight()) {
			top = next.getTop() - pinned.getHeight();
		}
		canvas.save();
		canvas.translate(0, top);
		pinned.draw(canvas);
		canvas.restore();
	}
}
