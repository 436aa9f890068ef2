/*
 * Adds pull-to-refresh and load-more on top of the relayed list. Touch handling records where a
 * drag began at the top, reports the pull to onPull for subclasses, and on a long enough release
 * calls refresh, which raises the refreshing flag and notifies the refresh start listener. Scroll
 * callbacks from the base class start a load when the end of the list is reached. Each flag blocks
 * new runs until the owner calls setRefreshSuccess, or setLoadMoreSuccess or stopLoadMore.
 */
package com.velroro.utils.ui.view.qlxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velroro.utils.R;

/**
 * A list that refreshes when pulled down at its top and loads more when scrolled to its end. Each
 * run stays in progress until the owner reports it done, and no second run of the same kind
 * starts meanwhile. It adds a footer (the load-more line) but no header of its own.
 */
public class QLXListView extends QLXAbsListView {

    public interface IXListViewListener {
        void onListViewRefresh();

        void onListViewLoadMore();
    }

    public interface OnStartListener {
        void onStart();
    }

    public interface OnScrollListener {
        void onScrollStateChanged(QLXAbsListView view, int scrollState);

        void onScroll(QLXAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** How far (px) the top must be pulled to refresh. */
    protected static final int PULL_DISTANCE = 120;

    private final TextView footer;
    private OnStartListener refreshStart;
    private OnStartListener loadMoreStart;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Y of the down event when the drag began with the list at its top, or -1 when no pull is
     * being tracked; only values of 0 or more start onPull reports.
     */
    private float downY = -1;

    public QLXListView(Context context) {
        this(context, null);
    }

    public QLXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = makeLabel(context, R.string.qlx_load_more);
        addFooterView(footer, null, false);
    }

    protected static TextView makeLabel(Context context, int text) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 24, 0, 24);
        label.setText(text);
        return label;
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        refreshStart = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        loadMoreStart = listener;
    }

    /** Starts a refresh as if the list had been pulled. */
    public void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (refreshStart != null) {
            refreshStart.onStart();
        }
    }

    public void setRefreshSuccess() {
        refreshing = false;
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    /** Marks a load in progress (without asking for one), so none starts until it ends. */
    public void startLoadMore() {
        // onScrolled calls this before notifying its listener, so the flag is already raised even
        // if the listener reports completion straight away.
        loadingMore = true;
        footer.setText(R.string.qlx_loading);
    }

    public void setLoadMoreSuccess() {
        loadingMore = false;
        footer.setText(R.string.qlx_load_more);
    }

    public void stopLoadMore() {
        setLoadMoreSuccess();
    }

    public void setShowFoot(boolean show) {
        footer.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void onScrolled(int first, int visible, int total) {
        // A load starts only when no run is active, the last visible position reaches the total
        // (the footer counts in it), and the list has actually moved, so a short list resting at
        // its top never loads. Example: 10 items including the footer, first 4, visible 6: 4 + 6
        // >= 10 and first > 0, so a load starts.
        if (!loadingMore && !refreshing && visible > 0 && first + visible >= total && loadMoreStart != null
                && (first > 0 || getChildAt(0).getTop() < 0)) {
            startLoadMore();
            loadMoreStart.onStart();
        }
    }

    /** A pull may start on a clickable row (the cover header), which takes the down event itself. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The pull is tracked only when position 0 is first and its top is not above the top
            // padding. An empty list counts as being at its top; any other down clears the
            // tracking.
            downY = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop()) ? ev.getY() : -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0) {
                    onPull(Math.max(0, ev.getY() - downY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0) {
                    // Example: releasing 130 px below the down point, with PULL_DISTANCE at 120,
                    // counts as far. The onPull(0) call and the reset run for both up and cancel,
                    // but only a far up refreshes.
                    boolean far = ev.getY() - downY >= PULL_DISTANCE;
                    onPull(0);
                    downY = -1;
                    if (far && ev.getAction() == MotionEvent.ACTION_UP) {
                        refresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** The distance the top is pulled down, 0 on release. */
    protected void onPull(float distance) {
    }
}
