/*
 * Two triggers start a load: a scroll that reaches the top while moving, and a downward drag of
 * PULL_DISTANCE while the list is at its top. Both go through loadMore, which sets loading, shows
 * the header if allowed and calls the listener. That flag blocks every further load until
 * stopRefresh clears it. Loading stays off until setLoadMoreEnabled(true) and a listener are both
 * set.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.velroro.circle.R;

/**
 * A list that asks for more (older) items when the user scrolls or pulls past its top; one load
 * runs at a time, until the owner calls stopRefresh.
 */
public class PullDownLoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** How far (px) a drag at the top must go to load. */
    private static final int PULL_DISTANCE = 60;

    private final TextView header;
    private OnLoadMoreListener listener;
    private boolean showHeader = true;
    private boolean loadAtTop = true;
    private boolean loadMoreEnabled;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downY = -1;

    public PullDownLoadListView(Context context) {
        this(context, null);
    }

    public PullDownLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 16, 0, 16);
        header.setText(R.string.loading);
        // Added as a non-selectable header before any adapter is set, and hidden so the list shows
        // no gap until a load starts.
        addHeaderView(header, null, false);
        header.setVisibility(GONE);
        // Uses super so the list hears its own scrolling; onScroll below is one of the two load
        // triggers.
        super.setOnScrollListener(this);
    }

    /** Whether the header shows while loading, and whether the top loads more. */
    public void setModes(boolean showHeader, boolean loadAtTop) {
        this.showHeader = showHeader;
        this.loadAtTop = loadAtTop;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public View getHeaderView() {
        return header;
    }

    /** The load has ended. */
    public void stopRefresh() {
        loading = false;
        header.setVisibility(GONE);
    }

    private void loadMore() {
        // Every trigger passes through here, so loadAtTop false, a disabled flag, a missing
        // listener or a load still running each stop both triggers.
        if (loading || !loadAtTop || !loadMoreEnabled || listener == null) {
            return;
        }
        loading = true;
        if (showHeader) {
            header.setVisibility(VISIBLE);
        }
        listener.onLoadMore();
    }

    private boolean atTop() {
        // Position 0 must be first and its top must not be scrolled above the list's edge. A list
        // with no children counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Only while touch-scrolling or flinging, so layout changes made while idle, such as
        // setting an adapter, never trigger a load.
        if (scrollState != SCROLL_STATE_IDLE && first == 0 && atTop()) {
            loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a down at y=100 followed by a move to y=160 reaches 60 and loads.
                // Resetting downY to -1 makes one drag load at most once.
                if (downY >= 0 && ev.getY() - downY >= PULL_DISTANCE && atTop()) {
                    downY = -1;
                    loadMore();
                }
                break;
            default:
                // Up, cancel and other actions end the drag, so the next pull needs a fresh down.
                downY = -1;
        }
        // The event is always passed on, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }
}
