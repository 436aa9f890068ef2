/*
 * Builds a popup from a layout resource. The Builder collects the layout, the outside-touch flag,
 * a dim level and a callback. create inflates the layout as a focusable content view, full width
 * and wrap-content height, and hands it to the callback to wire up. showAtLocation dims the
 * activity window to the dim level, and dismiss restores it to 1. showAsDropDown is not
 * overridden, so it does not dim.
 */
package com.altetro.rebirth.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup built from a layout. The builder hands the inflated view to a ViewInterface to wire it;
 * while it shows, the activity behind is dimmed to the background level.
 */
public class CommonPopupWindow extends PopupWindow {

	public interface ViewInterface {
		void getChildView(View view, int layoutResId);
	}

	private final Context context;
	private final float backgroundLevel;

	private CommonPopupWindow(Builder b) {
		super(LayoutInflater.from(b.context).inflate(b.layoutResId, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		context = b.context;
		backgroundLevel = b.backgroundLevel;
		// A transparent background leaves the layout's own background visible.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(b.outsideTouchable);
		if (b.viewInterface != null) {
			// The callback runs during construction, before the popup shows; the layout id lets
			// one callback serve several layouts.
			b.viewInterface.getChildView(getContentView(), b.layoutResId);
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The dim is applied after the popup is shown.
		setWindowAlpha(backgroundLevel);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Every path that goes through dismiss, including an outside touch, brings the window back
		// to full opacity.
		setWindowAlpha(1f);
	}

	private void setWindowAlpha(float alpha) {
		// With a non-Activity context there is no window to dim, and nothing happens.
		if (context instanceof Activity) {
			Window window = ((Activity) context).getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = alpha;
			window.setAttributes(lp);
		}
	}

	public static class Builder {
		private final Context context;
		/**
		 * This starts at 0 and must be set before create, which inflates it.
		 */
		private int layoutResId;
		private boolean outsideTouchable;
		/**
		 * A level of 1 leaves the activity undimmed; 0.5f, for example, makes it half transparent.
		 */
		private float backgroundLevel = 1f;
		private ViewInterface viewInterface;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setView(int layoutResId) {
			this.layoutResId = layoutResId;
			return this;
		}

		public Builder setOutsideTouchable(boolean touchable) {
			outsideTouchable = touchable;
			return this;
		}

		public Builder setBackGroundLevel(float level) {
			backgroundLevel = level;
			return this;
		}

		public Builder setViewOnclickListener(ViewInterface listener) {
			viewInterface = listener;
			return this;
		}

		public CommonPopupWindow create() {
			return new CommonPopupWindow(this);
		}
	}
}
