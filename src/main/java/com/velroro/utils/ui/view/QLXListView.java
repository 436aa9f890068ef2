/*
 * Adapts the base pull list to an IXListViewListener. The base list's refresh-start and
 * load-more-start events go to the listener only while each gesture is enabled and a listener is
 * set, and otherwise end at once. A hidden header row shows the pull text while pulling and the
 * refreshing text during a refresh, and is hidden when the refresh succeeds.
 */
package com.velroro.utils.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velroro.utils.R;

/**
 * The pull list driven by an IXListViewListener, each gesture switchable on and off, with a header
 * line (row 0) telling the pull's state.
 */
public class QLXListView extends com.velroro.utils.ui.view.qlxlistview.QLXListView {
    /**
     * Added as a non-selectable first header, so row 0 is this label and adapter rows start at 1.
     */
    private final TextView header;
    /**
     * Both gestures are enabled until the setters say otherwise.
     */
    private boolean pullRefresh = true;
    private boolean pullLoad = true;
    private IXListViewListener listener;

    public QLXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = makeLabel(context, R.string.qlx_pull_to_refresh);
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
        setOnRefreshStartListener(() -> {
            if (pullRefresh && listener != null) {
                listener.onListViewRefresh();
            } else {
                // With refresh off or no listener, the pull ends at once and the header is hidden.
                stopRefresh();
            }
        });
        setOnLoadMoreStartListener(() -> {
            if (pullLoad && listener != null) {
                listener.onListViewLoadMore();
            } else {
                // Without a listener or with loading off, the load is finished at once so the
                // footer doesn't stay busy.
                stopLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        // The footer is shown only while loading more is enabled.
        setShowFoot(enable);
    }

    public void stopRefresh() {
        // Goes through the overridden setRefreshSuccess, which also hides the header.
        setRefreshSuccess();
    }

    @Override
    public void refresh() {
        // super runs first so isRefreshing reflects the new state when the header is updated.
        super.refresh();
        header.setText(R.string.qlx_refreshing);
        header.setVisibility(isRefreshing() ? VISIBLE : GONE);
    }

    @Override
    public void setRefreshSuccess() {
        super.setRefreshSuccess();
        header.setVisibility(GONE);
    }

    @Override
    protected void onPull(float distance) {
        // While a refresh is running the header keeps its refreshing text.
        if (!isRefreshing()) {
            header.setVisibility(distance > 0 ? VISIBLE : GONE);
            // Pulling at least PULL_DISTANCE switches the text to release-to-refresh; a shorter
            // pull shows pull-to-refresh.
            header.setText(distance >= PULL_DISTANCE ? R.string.qlx_release_to_refresh : R.string.qlx_pull_to_refresh);
        }
    }
}
