package com.velroro.utils.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/** The pull list driven by an IXListViewListener, each gesture switchable on and off. */
public class QLXListView extends com.velroro.utils.ui.view.qlxlistview.QLXListView {
    private boolean pullRefresh = true;
    private boolean pullLoad = true;
    private IXListViewListener listener;

    public QLXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshStartListener(() -> {
            if (pullRefresh && listener != null) {
                listener.onListViewRefresh();
            } else {
                stopRefresh();
            }
        });
        setOnLoadMoreStartListener(() -> {
            if (pullLoad && listener != null) {
                listener.onListViewLoadMore();
            } else {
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
        setShowFoot(enable);
    }

    public void stopRefresh() {
        setRefreshSuccess();
    }
}
