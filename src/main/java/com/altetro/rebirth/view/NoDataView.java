/*
 * Inflates view_no_data into itself and starts GONE, so it takes no space until a caller or the
 * list's empty-view handling shows it.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.altetro.rebirth.R;

/** Empty view of a list: "no data". Hidden until the screen shows it (or the list's setEmptyView does). */
public class NoDataView extends FrameLayout {

	public NoDataView(Context context) {
		this(context, null);
	}

	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_no_data, this);
		setVisibility(GONE);
	}
}
