package com.velroro.circle.managers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the system bars of a window made translucent (FLAG_TRANSLUCENT_STATUS/NAVIGATION): a view
 * of the bar's height is laid over the top (status) or bottom (navigation) edge of the decor view.
 */
public class SystemBarTintManager {

	private final View statusBarTintView;
	private final View navBarTintView;
	private final boolean statusTranslucent;
	private final boolean navTranslucent;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decor = (ViewGroup) win.getDecorView();
		int flags = win.getAttributes().flags;
		statusTranslucent = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		navTranslucent = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
		statusBarTintView = addTintView(activity, decor, "status_bar_height", Gravity.TOP);
		navBarTintView = addTintView(activity, decor, "navigation_bar_height", Gravity.BOTTOM);
	}

	private static View addTintView(Activity activity, ViewGroup decor, String dimen, int gravity) {
		int id = activity.getResources().getIdentifier(dimen, "dimen", "android");
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height, gravity);
		View v = new View(activity);
		v.setLayoutParams(params);
		v.setBackgroundColor(0x99000000);
		v.setVisibility(View.GONE);
		decor.addView(v);
		return v;
	}

	/** Shows the status bar tint; only where the window's status bar is translucent. */
	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled && statusTranslucent ? View.VISIBLE : View.GONE);
	}

	/** Shows the navigation bar tint; only where the window's navigation bar is translucent. */
	public void setNavigationBarTintEnabled(boolean enabled) {
		navBarTintView.setVisibility(enabled && navTranslucent ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		statusBarTintView.setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setStatusBarTintDrawable(Drawable drawable) {
		statusBarTintView.setBackgroundDrawable(drawable);
	}
}
