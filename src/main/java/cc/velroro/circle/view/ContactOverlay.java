/*
 * Shows one letter in a bubble laid over the activity's window. The constructor adds the hidden
 * bubble to the window. showLetter fills the bubble, shows it and restarts a timer whose task
 * hides it, and hide removes the view from the window.
 */
package cc.velroro.circle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import cc.velroro.circle.R;

/**
 * 这个组件用于联系人列表中显示选择字母，注意在 Activity.onDestroy 中调用{@link #hide()}
 * 
 */
public final class ContactOverlay {
	private Handler handler = new Handler();
	private TextView letterView;
	private Activity activity;
	private WindowManager windowManager;
	private HideOverlayTask hideTask;

	public ContactOverlay(Activity activity) {
		this.activity = activity;
		this.hideTask = new HideOverlayTask();
		this.letterView = (TextView) LayoutInflater.from(this.activity)
				.inflate(R.layout.contact_overlay, null);
		letterView.setVisibility(View.INVISIBLE);
		// The bubble is neither focusable nor touchable, so it never takes touches or key input
		// from the list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.activity
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(letterView, lp);
	}

	public final void showLetter(char letter) {
		letterView.setText(String.valueOf(letter));
		letterView.setVisibility(View.VISIBLE);
		// Dropping the pending task first restarts the 800 ms countdown, so calls 300 ms apart
		// keep the bubble up until 800 ms after the last one.
		handler.removeCallbacks(hideTask);
		handler.postDelayed(hideTask, 800);
	}

	private final class HideOverlayTask implements Runnable {
		@Override
		public final void run() {
			letterView.setVisibility(View.GONE);
		}
	}

	public final void hide() {
		windowManager.removeViewImmediate(letterView);
	}

}
