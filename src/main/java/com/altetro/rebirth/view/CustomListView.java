/*
 * Adds only its two constructors to MyListView, so it behaves exactly like MyListView under
 * another layout name.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.util.AttributeSet;

/** A list that shows all its rows inside a scrolling form. */
public class CustomListView extends MyListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
