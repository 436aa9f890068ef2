/*
 * Gives screens one OnRefreshListener over the library list. Its onRefresh is wired to the
 * library's refresh start, and through applyLoadMore its onLoadMore is wired to load-more start
 * only while pullLoad is on. A TextView header shows pull, release and refreshing text as onPull
 * and refresh report them, and setRefreshSuccess hides it. Both the listener setter and
 * setPullLoadEnable re-apply load-more, so the order they are called in does not matter.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cc.velroro.circle.R;

import com.velroro.utils.ui.view.qlxlistview.QLXAbsListView;

/**
 * The layers' load-more list with a pull-to-refresh header row, the switches and the one
 * refresh/load listener this module's screens use. Pull-to-refresh is on and load-more off until a
 * screen sets them.
 */
public class QLXListView extends com.velroro.utils.ui.view.qlxlistview.QLXListView {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private TextView header;
    private View footer;
    private OnRefreshListener refreshListener;
    private boolean pullRefresh = true;
    private boolean pullLoad;

    public QLXListView(Context context) {
        this(context, null);
    }

    public QLXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer stays hidden until setPullLoadEnable asks for it.
        setShowFoot(false);
        header = makeLabel(context, R.string.qlx_pull_to_refresh);
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        // Only the first footer added is kept for getFooterView; later ones are still added but
        // never returned.
        if (footer == null) {
            footer = v;
        }
        super.addFooterView(v, data, isSelectable);
    }

    /** The screens' scroll listeners (image-loader pausing) get the events beside load-more. */
    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        // The argument is the library's listener type, so this calls the library's overload, not
        // this method. Events are forwarded unchanged.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(QLXAbsListView view, int scrollState) {
                listener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(QLXAbsListView view, int first, int visible, int total) {
                listener.onScroll(view, first, visible, total);
            }
        });
    }

    public View getFooterView() {
        return footer;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        refreshListener = listener;
        // A null listener clears the refresh start, and applyLoadMore then drops load-more too,
        // since that needs a listener.
        setOnRefreshStartListener(listener == null ? null : new OnStartListener() {
            @Override
            public void onStart() {
                listener.onRefresh();
            }
        });
        applyLoadMore();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (!enable) {
            header.setVisibility(GONE);
        }
    }

    public void setRefreshEnabled(boolean enable) {
        setPullRefreshEnable(enable);
    }

    /** Load-more at the end of the list, and whether its footer shows. */
    public void setPullLoadEnable(boolean enable, boolean showFooter) {
        pullLoad = enable;
        setShowFoot(showFooter);
        // For example, setPullLoadEnable(true, false) loads at the end of the list with no footer
        // shown.
        applyLoadMore();
    }

    public void setRefreshModes(boolean refresh, boolean load) {
        setPullRefreshEnable(refresh);
        // One flag drives both load-more and whether its footer shows.
        setPullLoadEnable(load, load);
    }

    public void onRefreshComplete() {
        setRefreshSuccess();
    }

    private void applyLoadMore() {
        final OnRefreshListener listener = refreshListener;
        // The listener captured here is the one current at this call; each later
        // setOnRefreshListener re-runs this, so the captured listener is always the current one.
        setOnLoadMoreStartListener(!pullLoad || listener == null ? null : new OnStartListener() {
            @Override
            public void onStart() {
                listener.onLoadMore();
            }
        });
    }

    @Override
    public void refresh() {
        // Ignored while pull-to-refresh is off or a refresh is already running, so the header and
        // start never repeat.
        if (pullRefresh && !isRefreshing()) {
            header.setText(R.string.qlx_refreshing);
            header.setVisibility(VISIBLE);
            super.refresh();
        }
    }

    @Override
    public void setRefreshSuccess() {
        super.setRefreshSuccess();
        // Runs after super, so the header is hidden whatever state the library sets.
        header.setVisibility(GONE);
    }

    @Override
    protected void onPull(float distance) {
        if (pullRefresh && !isRefreshing()) {
            // A distance of 0 or less hides the header. At PULL_DISTANCE or more the text switches
            // to the release prompt; below that it shows the pull prompt.
            header.setVisibility(distance > 0 ? VISIBLE : GONE);
            header.setText(distance >= PULL_DISTANCE ? R.string.qlx_release_to_refresh : R.string.qlx_pull_to_refresh);
        }
    }
}
