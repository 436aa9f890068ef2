/*
 * Ties the pull distance that QLXListView reports to the height of one picture in a header. The
 * picture is stretched by half the pull, and because the list reports 0 on release, it goes back
 * to its resting height.
 */
package com.velroro.utils.ui.view.qlxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** A QLXListView whose header picture grows while the list is pulled down. */
public class PullZoomListView extends QLXListView {
    private ImageView zoomView;
    private int zoomHeight;

    public PullZoomListView(Context context) {
        super(context);
    }

    public PullZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a header whose picture zoomView stretches with the pull. */
    public void addHeaderView(View header, ImageView zoomView) {
        addHeaderView(header);
        this.zoomView = zoomView;
    }

    @Override
    protected void onPull(float distance) {
        super.onPull(distance);
        ViewGroup.LayoutParams lp = zoomView == null ? null : zoomView.getLayoutParams();
        if (lp == null) {
            return;
        }
        // The resting height is read once, on the first pull, and then reused. A view not yet laid
        // out reports 0, so the height is read again on the next pull. Example: resting at 300 px
        // and pulled 80 px, the picture is 340 px tall.
        if (zoomHeight == 0) {
            zoomHeight = zoomView.getHeight();
        }
        lp.height = zoomHeight + (int) (distance / 2);
        zoomView.setLayoutParams(lp);
    }
}
