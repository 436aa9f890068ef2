/*
 * Keeps one child at a time: setSelection clamps the position, asks the adapter for that item's
 * view while passing the current one for reuse, and swaps children only when a different view
 * comes back. Swipes are judged by horizontal distance from the down point against the touch slop.
 * Auto-scroll is a self-reposting Runnable that a touch-down pauses and a release restarts. The
 * indicator shows position modulo itemCount, so a huge adapter count maps onto the real dots.
 */
package cc.velroro.circle.view.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one item of its adapter at a time; a sideways swipe moves to the next or previous item
 * and auto-scroll moves on every interval. The adapter may report a huge count for an endless
 * carousel: the real number of items (for the indicator) is set with setItemCount.
 */
public class ViewFlow extends FrameLayout {
    private Adapter adapter;
    private View current;
    private int position;
    private int itemCount;
    /**
     * Auto-scroll delay in milliseconds; setScrollInterval changes it from the next posting on.
     */
    private long interval = 4000;
    private boolean autoScroll;
    private CircleFlowIndicator indicator;
    private float downX;
    private final int touchSlop;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setSelection(position + 1);
            // Reposts itself, so it keeps running until stopAutoScroll or a touch-down removes it.
            postDelayed(this, interval);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Clearing current keeps the new adapter from being handed a view built by the old one.
        current = null;
        removeAllViews();
        setSelection(0);
    }

    public void setItemCount(int count) {
        itemCount = count;
        updateIndicator();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    public void setScrollInterval(long millis) {
        interval = millis;
    }

    /** Shows the item at this adapter position (kept within the adapter's count). */
    public void setSelection(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Out-of-range positions are clamped rather than wrapped, e.g. with count 5, −1 becomes 0
        // and 7 becomes 4.
        this.position = Math.max(0, Math.min(position, adapter.getCount() - 1));
        View view = adapter.getView(this.position, current, this);
        // An adapter that reuses convertView returns the same view, so no children are removed or
        // added.
        if (view != current) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            current = view;
        }
        updateIndicator();
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first leaves only one pending tick when this is called repeatedly.
        removeCallbacks(tick);
        postDelayed(tick, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(tick);
    }

    private void updateIndicator() {
        if (indicator != null && itemCount > 0) {
            // For example, itemCount 4 and position 10 light dot 2.
            indicator.setCurrent(position % itemCount, itemCount);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // Only a move beyond the slop is taken from the children, so taps and small moves still
        // reach them; once intercepted, the rest of the gesture goes to onTouchEvent.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // A touch pauses auto-scroll, so it cannot switch items under the finger.
                removeCallbacks(tick);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // A leftward swipe (negative dx) shows the next item, and a rightward swipe
                    // shows the previous one.
                    setSelection(dx < 0 ? position + 1 : position - 1);
                }
                // Restarting posts a fresh full interval from the release.
                if (autoScroll) {
                    startAutoScroll();
                }
                break;
        }
        return true;
    }
}
