/*
 * ListView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.velroro.utils.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that takes the height of all its rows, for use inside a scrolling list. */
public class MotionlessListView extends ListView {

    public MotionlessListView(Context context) {
        super(context);
    }

    public MotionlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can hold (its top two bits hold the mode)
        // lets the list measure every row rather than one; the parent's height limit is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
