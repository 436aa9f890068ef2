/*
 * Keeps a single shared Toast across the app, so each new message replaces the text of the one on
 * screen instead of queuing a new toast.
 */
package com.altetro.rebirth.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	private static Toast mToast;
	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class.
	 */
	private static Handler mHandler = new Handler();
	private static Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
			mToast = null;
		}
	};

	public static void showToast(Context context, Integer res) {
		// Removes any pending cancelRunnable so it can't dismiss the toast that is about to show.
		mHandler.removeCallbacks(cancelRunnable);
		if (mToast == null) {
			mToast = Toast.makeText(context, res, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(res);
		}
		mToast.show();
	}

	public static void showToast(Context context, String content) {
		mHandler.removeCallbacks(cancelRunnable);
		if (mToast == null) {
			mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(content);
		}
		mToast.show();
	}

    public static void showToastInCenter(Context context, String content) {
        mHandler.removeCallbacks(cancelRunnable);
        if (mToast == null) {
            mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
        }
        // The gravity stays on the shared Toast, so later showToast calls also appear centred
        // until the Toast is made again.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
