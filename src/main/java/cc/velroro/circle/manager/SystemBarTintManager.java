/*
 * The constructor adds two hidden views to the decor, one pinned to the top and one to the bottom,
 * each starting at zero height. Each view sizes itself from the window insets the framework hands
 * to fitSystemWindows. Callers then switch each view on and set its background; only the status
 * bar view takes a drawable or colour here.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the system bars of an activity whose window draws under them (translucent status or
 * navigation bar): a view the bar's height is laid over the top (and bottom) of the decor view.
 */
public class SystemBarTintManager {
    private final View statusBarView;
    private final View navigationBarView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        statusBarView = addBar(activity, decor, Gravity.TOP);
        navigationBarView = addBar(activity, decor, Gravity.BOTTOM);
    }

    private static View addBar(Activity activity, ViewGroup decor, final int gravity) {
        // The same params object is captured by the override, so each inset update changes it and
        // re-applies it.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.gravity = gravity;
        View view = new View(activity) {
            // as high as the window's inset on its side: a window that lays nothing under a bar gets none
            @Override
            protected boolean fitSystemWindows(Rect insets) {
                params.height = gravity == Gravity.TOP ? insets.top : insets.bottom;
                setLayoutParams(params);
                // Returning false leaves the insets unconsumed, so the decor's other children
                // still receive them.
                return false;
            }
        };
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        // The decor view is a FrameLayout, so the gravity in these FrameLayout params pins the
        // view to its edge.
        decor.addView(view);
        return view;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        statusBarView.setBackground(drawable);
    }

    public void setStatusBarTintColor(int color) {
        // Wraps the colour in a ColorDrawable, so both setters share one path.
        setStatusBarTintDrawable(new ColorDrawable(color));
    }
}
