/*
 * Links a list's scroll states to a universal image loader. The loader is paused while the list
 * moves in the states chosen at construction, and resumed once the list comes to rest. Every
 * event, after that decision, is handed unchanged to an optional next listener, so this listener
 * can sit in front of another one.
 */
package com.velroro.utils.ui.view.qlxlistview;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Pauses image loading while a QLX list scrolls or flings, then passes the event on. */
public class PauseOnScrollListener implements QLXListView.OnScrollListener {
    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final QLXListView.OnScrollListener next;

    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this(imageLoader, pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
            QLXListView.OnScrollListener next) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.next = next;
    }

    @Override
    public void onScrollStateChanged(QLXAbsListView view, int scrollState) {
        // The states are the platform's AbsListView constants, which QLXAbsListView relays as it
        // receives them. A state not chosen for pausing changes nothing: with pauseOnScroll false,
        // a touch scroll after a pausing fling leaves the loader paused until the list is idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            imageLoader.resume();
        } else if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
                || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && pauseOnFling)) {
            imageLoader.pause();
        }
        if (next != null) {
            next.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(QLXAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (next != null) {
            next.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
