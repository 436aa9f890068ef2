/*
 * Wraps ViewPager's touch interception so that an IllegalArgumentException thrown inside it
 * becomes a plain refusal to intercept.
 */
package cc.velroro.circle.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for zoomable pages: a pinch that ends outside the pager's pointer tracking is
 * ignored instead of crashing.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not take this event, so the touch stays with
			// the child, such as a zoomed PhotoView.
			return false;
		}
	}
}
