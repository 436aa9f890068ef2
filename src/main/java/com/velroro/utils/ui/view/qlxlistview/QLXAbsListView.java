/*
 * Relays the platform list's scroll callbacks through one platform listener, installed in the
 * constructor. That listener first lets subclasses react through onScrolled, then passes the event
 * to the QLX listener, with this view in place of the platform's view argument.
 */
package com.velroro.utils.ui.view.qlxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** A ListView whose scroll events go to a QLXListView.OnScrollListener. */
public class QLXAbsListView extends ListView {
    private QLXListView.OnScrollListener scrollListener;

    public QLXAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(QLXAbsListView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                onScrolled(first, visible, total);
                if (scrollListener != null) {
                    scrollListener.onScroll(QLXAbsListView.this, first, visible, total);
                }
            }
        });
    }

    /**
     * An overload taking the QLX listener type, not an override: it only swaps the stored target,
     * and the relay installed in the constructor stays in place. Passing null stops the forwarding
     * but not onScrolled.
     */
    public void setOnScrollListener(QLXListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Called on every scroll, before the listener. */
    protected void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
