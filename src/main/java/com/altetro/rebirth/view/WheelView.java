/*
 * A thin wrapper over the picker library's wheel. It is non-cyclic from construction, setData
 * wraps the strings in an ArrayWheelAdapter, and setDefault and getSelected map to the current
 * item index.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.util.AttributeSet;

import com.altetro.rebirth.view.pickerview.adapter.ArrayWheelAdapter;

import java.util.List;

/** A wheel of strings, used in pop-up choosers; getSelected gives the index in the middle. */
public class WheelView extends com.altetro.rebirth.view.pickerview.lib.WheelView {

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCyclic(false);
	}

	public void setData(List<String> data) {
		setAdapter(new ArrayWheelAdapter<String>(data));
	}

	public void setDefault(int index) {
		setCurrentItem(index);
	}

	public int getSelected() {
		return getCurrentItem();
	}
}
