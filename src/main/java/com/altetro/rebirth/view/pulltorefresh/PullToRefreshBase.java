/*
 * Moves itself with scrollTo to bring a header above, or a footer below, the wrapped view into
 * sight, driven by touch events. onInterceptTouchEvent records the down point and takes the
 * gesture once checkPullStart sees a vertical drag at an end that Mode and the subclass allow.
 * onTouchEvent then scrolls by half the finger travel and switches the hint text. On a release
 * past the header or footer height, startRefresh parks the scroll there and calls the listeners.
 * The refreshing flag keeps both touch handlers out until onRefreshComplete resets the scroll and
 * the hints.
 */
package com.altetro.rebirth.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;

/**
 * Holds a scrolling view (the refreshable view). When that view is at its top (or bottom) and the
 * user keeps pulling, a header (or footer) comes into sight; released far enough it shows "loading"
 * and the listener is called, until onRefreshComplete. Mode says which ends may be pulled.
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called for a pull at either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Tells a pull down (at the start) from a pull up (at the end). */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Finger travel is divided by this, so a 120 px pull moves the content 60 px.
	 */
	private static final float FRICTION = 2f;

	private final T refreshableView;
	protected final FrameLayout refreshableWrapper;
	private final View header, footer;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	/**
	 * fromStart is decided once per pull by checkPullStart and picks the header or footer for
	 * pullHeight, startRefresh and the scroll sign.
	 */
	private boolean refreshing, pulling, fromStart;
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		// The refreshable view fills a FrameLayout, and that wrapper is what this view measures
		// and lays out.
		refreshableView.setId(R.id.ptr_refreshable);
		refreshableView.setVisibility(VISIBLE);
		refreshableWrapper = new FrameLayout(context);
		refreshableWrapper.addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Header and footer come from the same layout; this is passed as parent only to get layout
		// params, and the views are added below.
		header = inflater.inflate(R.layout.view_refresh_header, this, false);
		footer = inflater.inflate(R.layout.view_refresh_header, this, false);
		addView(header);
		addView(refreshableWrapper);
		addView(footer);
		// Both ends start on the pull hint with their progress hidden.
		showHint(false);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		// Scroll 0 hides header and footer again, since onLayout places them outside the content's
		// bounds.
		scrollTo(0, 0);
		showHint(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		// The down event is only recorded, never intercepted, so the child still gets taps and
		// ordinary scrolls.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startGesture(ev);
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkPullStart(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling || checkPullStart(ev)) {
				// checkPullStart moved downY to where the pull began, so dy starts near 0; a 100
				// px drag gives dy 50.
				float dy = (ev.getY() - downY) / FRICTION;
				// A negative scroll shows the header and a positive one the footer. Dragging back
				// past the start clamps to 0 rather than showing the other end. Example: fromStart
				// with dy 50 gives scrollTo(0, -50).
				scrollTo(0, fromStart ? -(int) Math.max(0, dy) : (int) Math.max(0, -dy));
				// With a 60 px header the hint turns to release at scroll 60, that is after 120 px
				// of finger travel.
				showHint(Math.abs(getScrollY()) >= pullHeight());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel counts as a release, so a pull past the threshold still starts a refresh.
			if (pulling) {
				pulling = false;
				if (Math.abs(getScrollY()) >= pullHeight()) {
					startRefresh();
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		default:
			return pulling;
		}
	}

	private void startGesture(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		pulling = false;
	}

	private boolean checkPullStart(MotionEvent ev) {
		float dy = ev.getY() - downY;
		// A pull needs more than touchSlop of vertical travel, and more vertical than horizontal
		// travel, so sideways drags stay with the child; once pulling has started, the check is
		// skipped.
		if (!pulling && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
			// Downward travel may open the header and upward travel the footer, each only if Mode
			// allows it and the subclass says the child is at that end.
			if (dy > 0 && mode.canPullStart() && isReadyForPullStart()) {
				pulling = fromStart = true;
			} else if (dy < 0 && mode.canPullEnd() && isReadyForPullEnd()) {
				pulling = true;
				fromStart = false;
			}
			if (pulling) {
				// Re-anchoring at the current point keeps the content from jumping by the
				// touchSlop distance when scrolling starts.
				downY = ev.getY();
			}
		}
		return pulling;
	}

	private int pullHeight() {
		return (fromStart ? header : footer).getHeight();
	}

	private void startRefresh() {
		refreshing = true;
		// Shows exactly the full header or footer while loading, however far the finger went.
		scrollTo(0, fromStart ? -header.getHeight() : footer.getHeight());
		View v = fromStart ? header : footer;
		v.findViewById(R.id.refresh_progress).setVisibility(VISIBLE);
		((TextView) v.findViewById(R.id.refresh_hint)).setText(R.string.refresh_loading);
		// Both listeners are called if both are set; neither is required.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
		if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** Hints of both ends: pull, or release once pulled far enough. */
	private void showHint(boolean release) {
		header.findViewById(R.id.refresh_progress).setVisibility(GONE);
		footer.findViewById(R.id.refresh_progress).setVisibility(GONE);
		((TextView) header.findViewById(R.id.refresh_hint)).setText(release ? R.string.refresh_release : R.string.refresh_pull_down);
		((TextView) footer.findViewById(R.id.refresh_hint)).setText(release ? R.string.refresh_release : R.string.refresh_pull_up);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		refreshableWrapper.measure(widthMeasureSpec, heightMeasureSpec);
		int width = refreshableWrapper.getMeasuredWidth();
		// Header and footer both take the header layout's own height as an exact height; only the
		// wrapper's size sets this view's size.
		int height = MeasureSpec.makeMeasureSpec(header.getLayoutParams().height, MeasureSpec.EXACTLY);
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);
		footer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);
		setMeasuredDimension(width, refreshableWrapper.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		// The header sits just above the top edge and the footer just below the bottom, both out
		// of sight until scrolled.
		header.layout(0, -header.getMeasuredHeight(), w, 0);
		refreshableWrapper.layout(0, 0, w, h);
		footer.layout(0, h, w, h + footer.getMeasuredHeight());
	}
}
