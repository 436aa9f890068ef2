/*
 * Only forwards both constructors to MotionlessListView, so layouts can name it in the app's view
 * package; all behaviour is inherited.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velroro.utils.ui.view.MotionlessListView;

/** The app's name for the layer's list that shows all its rows (for use inside a ScrollView). */
public class MyListView extends MotionlessListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
