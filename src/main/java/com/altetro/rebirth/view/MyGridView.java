/*
 * Only forwards both constructors to MotionlessGridView, so layouts can name it in the app's view
 * package; all behaviour is inherited.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velroro.utils.ui.view.MotionlessGridView;

/** The app's name for the layer's grid that shows all its rows (for use inside a ScrollView). */
public class MyGridView extends MotionlessGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
