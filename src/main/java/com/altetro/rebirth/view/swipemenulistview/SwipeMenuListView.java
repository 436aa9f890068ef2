/*
 * Wraps the caller's adapter in MenuAdapter so that each row becomes a SwipeMenuLayout, then feeds
 * touches from both onInterceptTouchEvent and onTouchEvent through swipe. swipe picks the row
 * under the down point and closes any other open row. Once a horizontal drag passes touchSlop it
 * takes the gesture, moves the row's offset, and on release snaps the row open or shut. The
 * touched and opened fields are shared by swipe, onMenuClick and MenuAdapter.getView, which clears
 * opened when an open row is rebound.
 */
package com.altetro.rebirth.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left to show a menu made by the SwipeMenuCreator (one menu per view
 * type). A menu button reports the row's adapter position; the row closes unless the listener
 * returns true. Rows for which a BaseSwipListAdapter says no do not slide.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private SwipeMenuLayout touched, opened;
	private float downX, downY;
	private int downOffset;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null clears the adapter instead of being wrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	void onMenuClick(SwipeMenuLayout row, int index) {
		boolean keepOpen = menuItemClickListener != null
				&& menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		if (!keepOpen) {
			row.setOffset(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// swipe runs first in both handlers; the list's own handling runs only when swipe does not
		// claim the event.
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a sideways drag on a row; true while it owns the gesture. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new down while a swipe is still marked keeps the gesture with the swipe.
			if (swiping) {
				return true;
			}
			downX = ev.getX();
			downY = ev.getY();
			// pointToPosition gives -1 when no row is hit, and getChildAt then returns null, so
			// touched becomes null.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touched = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			// Touching anything but the open row closes it.
			if (opened != null && opened != touched) {
				opened.setOffset(0);
				opened = null;
			}
			// The row's current offset is the base, so an open row at 200 dragged 50 px to the
			// right goes to 150.
			downOffset = touched == null ? 0 : touched.getOffset();
			return false;
		case MotionEvent.ACTION_MOVE:
			// dx is positive when the finger moves left.
			float dx = downX - ev.getX();
			if (!swiping && touched != null && touched.canSwipe() && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// A copy of the event turned into a cancel ends the list's own press or scroll
				// before the row starts moving.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touched.setOffset((int) (downOffset + dx));
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// The row snaps at half the menu: with menuWidth 200, offset 101 opens it and 100
			// closes it.
			boolean open = touched.getOffset() > touched.menuWidth / 2;
			touched.setOffset(open ? touched.menuWidth : 0);
			opened = open ? touched : null;
			return true;
		default:
			return swiping;
		}
	}

	/** Wraps each row of the caller's adapter in a SwipeMenuLayout. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it is a SwipeMenuLayout and the wrapped adapter
			// returns the same content view for it.
			SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			// A new content view needs a new row, with a menu built for this position's view type.
			if (row == null || row.content != content) {
				SwipeMenu menu = new SwipeMenu(getContext(), adapter.getItemViewType(position));
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeMenuLayout(getContext(), content, menu, SwipeMenuListView.this);
			}
			// A rebound row now shows another position, so it is closed and no longer counts as
			// open.
			if (row == opened) {
				opened = null;
			}
			row.setOffset(0);
			row.position = position;
			// Rows can swipe unless the wrapped adapter is a BaseSwipListAdapter that refuses this
			// position.
			row.swipeEnabled = !(adapter instanceof BaseSwipListAdapter)
					|| ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged, so recycled rows return for the same type and the
			// menu built for that type still fits.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
