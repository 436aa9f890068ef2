/*
 * Settings that SwipeMenuLayout copies into one TextView when it builds a row; changes made after
 * that do not reach the button.
 */
package com.altetro.rebirth.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: width in px, title, its size (sp) and colour, and background. */
public class SwipeMenuItem {

	private final Context context;
	/**
	 * The default width of 0 leaves the button no room; if every item is 0 wide, the row cannot
	 * swipe.
	 */
	int width;
	String title;
	/**
	 * Passed to TextView.setTextSize, which reads it as sp.
	 */
	int titleSize = 16;
	int titleColor = Color.WHITE;
	Drawable background;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** A drawable or colour resource. */
	public void setBackground(int resId) {
		background = context.getResources().getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int sp) {
		titleSize = sp;
	}

	public void setTitleColor(int color) {
		titleColor = color;
	}
}
