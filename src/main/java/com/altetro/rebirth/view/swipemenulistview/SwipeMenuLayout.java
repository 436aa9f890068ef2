/*
 * Child 0 is the row content, and children 1 onward are one TextView per menu item, placed in a
 * line starting at the right edge, outside the row. Sliding translates every child left by the
 * offset, so the buttons come into view as the content moves out. SwipeMenuListView sets offset,
 * position and swipeEnabled, and each button calls back into its onMenuClick.
 */
package com.altetro.rebirth.view.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A row of a SwipeMenuListView: the adapter's view, with the menu buttons off its right edge. */
class SwipeMenuLayout extends ViewGroup {

	final View content;
	final SwipeMenu menu;
	final int menuWidth;
	int position;
	boolean swipeEnabled;
	private int offset;

	SwipeMenuLayout(Context context, View content, SwipeMenu menu, final SwipeMenuListView list) {
		super(context);
		this.content = content;
		this.menu = menu;
		// A view can have only one parent, so content is detached from any previous one first.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		addView(content);
		int width = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setText(item.title);
			button.setTextSize(item.titleSize);
			button.setTextColor(item.titleColor);
			button.setBackground(item.background);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.onMenuClick(SwipeMenuLayout.this, index);
				}
			});
			addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			width += item.width;
		}
		// menuWidth is the sum of the item widths, e.g. 120 + 80 = 200, and is the furthest the
		// row can slide.
		menuWidth = width;
	}

	boolean canSwipe() {
		return swipeEnabled && menuWidth > 0;
	}

	int getOffset() {
		return offset;
	}

	/** How far the row is pulled left, 0 (closed) to menuWidth (open). */
	void setOffset(int offset) {
		// With menuWidth 200, 250 becomes 200 and -30 becomes 0.
		this.offset = Math.max(0, Math.min(menuWidth, offset));
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationX(-this.offset);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// A positive fixed height in the content's params is kept; otherwise the content measures
		// at its natural height, and the buttons then match that height.
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = content.getMeasuredHeight();
		for (int i = 1; i < getChildCount(); i++) {
			View button = getChildAt(i);
			button.measure(MeasureSpec.makeMeasureSpec(button.getLayoutParams().width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		content.layout(0, 0, r - l, b - t);
		int x = r - l;
		for (int i = 1; i < getChildCount(); i++) {
			View button = getChildAt(i);
			// Each button starts where the previous one ended, the first at the row's right edge.
			button.layout(x, 0, x + button.getMeasuredWidth(), b - t);
			x += button.getMeasuredWidth();
		}
	}
}
