/*
 * Asks for a square of radius plus one button size. Child 0, the main button, sits in the
 * bottom-right corner and the rest sit on an arc around it. setButtonDatas builds one oval
 * ImageView per ButtonData. Each click goes to onButtonClick, which toggles or closes the fan
 * through setExpanded and then reports the index to the listener. The expanded flag is the only
 * state, and building, clicking and visibility all use it.
 */
package com.altetro.rebirth.view.sectormenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * A round main button in the bottom-right corner; a tap fans the other buttons out on a quarter
 * circle (from the left to straight up), a tap on one of them reports its index and folds them in.
 */
public class SectorMenuButton extends ViewGroup {

	private final int buttonSize, radius;
	private ButtonEventListener listener;
	private boolean expanded;

	public SectorMenuButton(Context context) {
		this(context, null);
	}

	public SectorMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 48 dp buttons and a 110 dp radius, converted to pixels and truncated.
		buttonSize = (int) (48 * density);
		radius = (int) (110 * density);
	}

	public void setButtonEventListener(ButtonEventListener listener) {
		this.listener = listener;
	}

	public void setButtonDatas(List<ButtonData> datas) {
		removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			ButtonData data = datas.get(i);
			ImageView button = new ImageView(getContext());
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.OVAL);
			bg.setColor(data.backgroundColor);
			button.setBackground(bg);
			button.setImageResource(data.iconResId);
			button.setPadding(data.iconPaddingPx, data.iconPaddingPx, data.iconPaddingPx, data.iconPaddingPx);
			// The main button is always visible; sub buttons start hidden unless the fan is
			// already open.
			button.setVisibility(i == 0 || expanded ? VISIBLE : GONE);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClick(index);
				}
			});
			addView(button);
		}
	}

	private void onButtonClick(int index) {
		if (index == 0) {
			setExpanded(!expanded);
		} else {
			// A sub button always closes the fan before its index is reported.
			setExpanded(false);
		}
		if (listener != null) {
			listener.onButtonClicked(index);
		}
	}

	private void setExpanded(boolean expand) {
		// If the state does not change, visibility stays as it is and no expand or collapse event
		// fires.
		if (expand == expanded) {
			return;
		}
		expanded = expand;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(expand ? VISIBLE : GONE);
		}
		if (listener != null) {
			if (expand) {
				listener.onExpand();
			} else {
				listener.onCollapse();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int spec = MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// At density 2: 96 px buttons and a 220 px radius give 316 px, so the leftmost and topmost
		// sub buttons touch the edges exactly.
		int size = radius + buttonSize;
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Centre of the main button, half a button in from the bottom-right corner.
		int cx = getWidth() - buttonSize / 2, cy = getHeight() - buttonSize / 2;
		int subs = getChildCount() - 1;
		for (int i = 0; i < getChildCount(); i++) {
			int x = cx, y = cy;
			if (i > 0) {
				// Angles run from π (left) to 1.5π, which is straight up because screen y grows
				// downward; three sub buttons get π, 1.25π and 1.5π. A single sub button goes to
				// 1.25π, up and to the left, which also avoids dividing by subs - 1 = 0.
				double angle = subs == 1 ? Math.PI * 1.25 : Math.PI + (Math.PI / 2) * (i - 1) / (subs - 1);
				x += (int) (radius * Math.cos(angle));
				y += (int) (radius * Math.sin(angle));
			}
			getChildAt(i).layout(x - buttonSize / 2, y - buttonSize / 2, x + buttonSize / 2, y + buttonSize / 2);
		}
	}
}
