/*
 * GridView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.velroro.utils.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid that takes the height of all its rows, for use inside a scrolling list. */
public class MotionlessGridView extends GridView {

    public MotionlessGridView(Context context) {
        super(context);
    }

    public MotionlessGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can hold (its top two bits hold the mode)
        // makes the grid measure every row instead of one screen's worth; the parent's height
        // limit is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
