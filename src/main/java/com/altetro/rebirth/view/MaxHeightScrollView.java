/*
 * Caps the height handed to ScrollView.onMeasure; content shorter than the cap still wraps.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.altetro.rebirth.R;

/** A ScrollView that wraps its content up to android:maxHeight (default: 60% of the screen). */
public class MaxHeightScrollView extends ScrollView {

	private final int maxHeight;

	public MaxHeightScrollView(Context context) {
		this(context, null);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
		maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_android_maxHeight,
				(int) (getResources().getDisplayMetrics().heightPixels * 0.6f));
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(heightMeasureSpec);
		// An unbounded spec, as inside another scrolling parent, or a bound above the cap becomes
		// AT_MOST maxHeight. EXACTLY and AT_MOST sizes below the cap pass through unchanged.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
