/*
 * A ScrollView that stops claiming a drag once the gesture has moved further sideways than up and
 * down, leaving it to the children.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private float  lastY;
	private float  lastX;
	private float  totalDy;
	private float  totalDx;
	
	public MyScrollView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
    }
	
	// lets mostly horizontal drags pass through to the children
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		boolean doTouchMove  = false;
        switch (ev.getAction()) 
        {
	        case MotionEvent.ACTION_DOWN:
	            // The totals restart with each new gesture.
	            this.totalDx = 0;	
	            this.totalDy = 0;
	        	this.lastX = ev.getX();
	            this.lastY = ev.getY();
	            break;
	        case MotionEvent.ACTION_MOVE:
	            final float x = ev.getX();
	            final float y = ev.getY();
	            final float dx = Math.abs(x - this.lastX);
	            final float dy = Math.abs(y - this.lastY);
	            // Absolute steps are summed, so back-and-forth motion still adds to the total.
	            this.totalDx += dx;
	            this.totalDy += dy;
	            this.lastX = x;
	            this.lastY = y;
	            // For a move of dx 10 and dy 3 the totals are 10 and 3, so false is returned and
	            // the child keeps the event; otherwise the base class decides.
	            if (this.totalDx > this.totalDy)
	            {
	            	return doTouchMove;
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	            break;
        }
        return super.onInterceptTouchEvent(ev);
    }


}
