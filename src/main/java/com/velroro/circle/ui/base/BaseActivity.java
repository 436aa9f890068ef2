/*
 * Base activity for the app's screens: it removes the title bar and, on API 19 and above, makes
 * the status bar translucent and tints both system bars with top_bg_color before the superclass
 * onCreate runs, then initialises the Baidu map SDK. The setContentView overloads work with that
 * setup: on API 19 and above every content view is marked fitsSystemWindows, so the layout is
 * padded below the translucent status bar instead of being drawn under it.
 */
package com.velroro.circle.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.velroro.circle.R;
import com.velroro.circle.managers.SystemBarTintManager;

@SuppressLint({ "InlinedApi", "NewApi" })
public class BaseActivity extends Activity {

	private final String TAG = BaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate and of any setContentView call made by a subclass.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= 19) {

			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.top_bg_color));

		}

		super.onCreate(savedInstanceState);

		// Runs in each activity's onCreate with the application context, ahead of subclasses that
		// call setContentView after their super.onCreate.
		SDKInitializer.initialize(getApplicationContext());

		Log.v(TAG, "onCreate#this=" + this);

	}

	@Override
	public void setContentView(int layoutResID) {

		if (Build.VERSION.SDK_INT >= 19) {
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root drops the XML root's layout params; routing through
			// setContentView(View) then gives it match-parent params and the fitsSystemWindows
			// flag.
			View view = inflate.inflate(layoutResID, null);
			setContentView(view);
		} else {
			super.setContentView(layoutResID);
		}

	}

	@Override
	public void setContentView(View view) {

		if (Build.VERSION.SDK_INT >= 19) {
			// FLAG_TRANSLUCENT_STATUS lets content extend beneath the status bar;
			// fitsSystemWindows makes the root pad itself by the bar's height.
			view.setFitsSystemWindows(true);
		}
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

		if (Build.VERSION.SDK_INT >= 19) {
			view.setFitsSystemWindows(true);
		}

		super.setContentView(view, params);
	}

}
