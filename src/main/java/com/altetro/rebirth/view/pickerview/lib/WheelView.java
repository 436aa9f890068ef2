/*
 * The current item is initPosition + round(totalScrollY / itemHeight), wrapped when cyclic and
 * clamped otherwise. A finger drag changes totalScrollY directly. Fling and snap run as TimerTasks
 * on one shared Timer every 10 ms, and future holds the running one. Any new gesture, snap or
 * setCurrentItem cancels the running task first. The handler turns message codes into a redraw, a
 * snap, or a selection callback on the main thread.
 */
package com.altetro.rebirth.view.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.altetro.rebirth.view.pickerview.adapter.WheelAdapter;
import com.altetro.rebirth.view.pickerview.listener.OnItemSelectedListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A scroll wheel of items. The item at initPosition sits in the middle when totalScrollY is 0;
 * scrolling moves totalScrollY by pixels (an item is maxTextHeight * 1.8 high). A fling runs an
 * InertiaTimerTask, after which a SmoothScrollTimerTask snaps to the nearest item and the listener
 * is told which item is selected.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final float LINE_SPACING = 1.8f;
	/**
	 * One daemon Timer is shared by every wheel, so it does not keep the process alive.
	 */
	private static final Timer TIMER = new Timer("wheel", true);
	static final int MSG_INVALIDATE = 1000, MSG_FLING_END = 2000, MSG_SELECTED = 3000;

	/**
	 * Bound to the main looper, so invalidate and the listener run on the UI thread whichever
	 * thread sends the message.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INVALIDATE) {
				invalidate();
			} else if (msg.what == MSG_FLING_END) {
				smoothScroll();
			} else if (msg.what == MSG_SELECTED && listener != null) {
				listener.onItemSelected(getCurrentItem());
			}
		}
	};

	/**
	 * Wheels are cyclic until setCyclic says otherwise.
	 */
	boolean isLoop = true;
	float maxTextHeight;
	/**
	 * Pixels scrolled past initPosition; a positive value brings later items to the centre.
	 */
	int totalScrollY;
	int initPosition;

	private WheelAdapter adapter;
	private OnItemSelectedListener listener;
	private String label;
	private TimerTask future;
	private float lastY;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gesture;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 18 sp to pixels; the item height is derived from it.
		maxTextHeight = 18 * getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(maxTextHeight);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFFAAAAAA);
		centerPaint.set(textPaint);
		centerPaint.setColor(0xFF2A2A2A);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Cancels any running task so two tasks never move totalScrollY at once.
				cancelFuture();
				schedule(new InertiaTimerTask(WheelView.this, velocityY));
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the old index clamped to the new count and resets scrolling. For example,
		// index 30 on a new 28-item adapter becomes 27.
		setCurrentItem(initPosition);
		requestLayout();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		isLoop = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int index) {
		cancelFuture();
		int count = getItemsCount();
		// The index is clamped to 0..count-1, and an empty adapter gives 0.
		initPosition = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
		totalScrollY = 0;
		invalidate();
	}

	public int getCurrentItem() {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		// totalScrollY / itemHeight() is float division. For example, with h = 54, initPosition 3
		// and totalScrollY 80, 1.48 rounds to 1, giving index 4.
		int index = initPosition + Math.round(totalScrollY / itemHeight());
		// The double modulo wraps negatives: index -1 with 12 items gives 11.
		return isLoop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
	}

	int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	void cancelFuture() {
		TimerTask f = future;
		if (f != null) {
			f.cancel();
			future = null;
		}
	}

	private void schedule(TimerTask task) {
		future = task;
		// Runs the task immediately and then every 10 ms, until it is cancelled.
		TIMER.schedule(task, 0, 10);
	}

	private float itemHeight() {
		return maxTextHeight * LINE_SPACING;
	}

	/** Snaps to the nearest item; the selection is reported when it stops. */
	private void smoothScroll() {
		cancelFuture();
		float h = itemHeight();
		// The offset into the current item is normalised into 0..h even for a negative scroll. The
		// argument is the signed distance to the nearer item boundary. For example, with h = 54
		// and totalScrollY = -20, the offset is 34, which is over 27, so 20 is passed; an offset
		// of 10 passes -10.
		int offset = (int) (((totalScrollY % h) + h) % h);
		schedule(new SmoothScrollTimerTask(this, offset > h / 2 ? (int) (h - offset) : -offset));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five items of height; resolveSize lets the parent's spec cap or override it.
		int height = (int) (itemHeight() * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A fling is consumed here, so the snap in the default branch is skipped and the inertia
		// task runs instead.
		if (gesture.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cancelFuture();
			// Raw screen coordinates keep the delta independent of the view's own position.
			lastY = event.getRawY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger down lowers totalScrollY and brings earlier items to the centre.
			totalScrollY -= (int) (event.getRawY() - lastY);
			lastY = event.getRawY();
			if (!isLoop) {
				float h = itemHeight();
				// Without looping, the scroll is bounded so the centre stays on a real item. For
				// example, with initPosition 2, 5 items and h = 54, it is kept within -108..108.
				totalScrollY = (int) Math.max(-initPosition * h, Math.min((getItemsCount() - 1 - initPosition) * h, totalScrollY));
			}
			invalidate();
			break;
		default:
			// Up, cancel and any other action snap to the nearest item.
			smoothScroll();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float h = itemHeight();
		float center = getHeight() / 2f;
		// Floor keeps negative scrolls right. For example, -20 with h = 54 gives change -1 and an
		// offset of 34.
		int change = (int) Math.floor(totalScrollY / h);
		float offset = totalScrollY - change * h;
		// The two lines mark a band one item high around the centre.
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, textPaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, textPaint);
		// Draws rows -3..3, one beyond the five visible on each side, so rows partly scrolled in
		// at the edges are filled.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = initPosition + change + i;
			if (isLoop) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = center + i * h - offset;
			// The row within half an item of the centre gets the dark paint and the label.
			boolean selected = Math.abs(y - center) < h / 2;
			Paint paint = selected ? centerPaint : textPaint;
			Object item = adapter.getItem(index);
			String text = (item == null ? "" : item.toString()) + (selected && label != null ? label : "");
			// Shifts the baseline by half of descent + ascent, so the text is centred vertically
			// on y.
			canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
