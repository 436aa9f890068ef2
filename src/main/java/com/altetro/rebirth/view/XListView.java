/*
 * A list with pull-to-refresh and load-more. onTouchEvent resizes a header row with the finger,
 * and on release either starts a refresh or collapses the header. A footer row starts loading on
 * click or when a scroll stops at the end. The refreshing and loadingMore flags allow one request
 * at a time, so the owner must call stopRefresh or stopLoadMore when its request ends.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;

/**
 * ListView with a pull-down header that refreshes and a footer that loads more. The header is
 * always row 0, so data rows start at position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this: a 90px drag opens the header by 50px.
	 */
	private static final float DRAG_RATE = 1.8f;
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

	private IXListViewListener listener;
	private final View header, footer;
	private final int headerHeight;
	private boolean pullRefreshEnable = true, pullLoadEnable = false;
	private boolean refreshing, loadingMore, footerAdded;
	/**
	 * -1 matches no state, so the first setHeaderState call isn't skipped by its repeat check.
	 */
	private int headerState = -1;
	private float lastY = -1;
	private String refreshTime;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root but unattached gives the header list LayoutParams, so
		// getLayoutParams below isn't null.
		header = inflater.inflate(R.layout.view_refresh_header, this, false);
		// The full height is the layout's fixed height. From here on, the header's current
		// LayoutParams height is its visible height.
		headerHeight = header.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		setHeaderState(STATE_NORMAL);
		addHeaderView(header, null, false);
		// The footer uses the header's layout, so showState finds the same progress and hint views
		// in both.
		footer = inflater.inflate(R.layout.view_refresh_header, this, false);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterState(STATE_NORMAL);
		// The list listens to itself; a later setOnScrollListener would replace this listener and
		// end loading on scroll.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Prevents a second footer when setAdapter is called again.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
		if (enable) {
			setFooterState(STATE_NORMAL);
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		TextView tv = (TextView) header.findViewById(R.id.refresh_time);
		tv.setText(getContext().getString(R.string.refresh_last_time, time));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = header.getLayoutParams().height;
			// The header follows the finger when the list is at the top and the finger pulls down,
			// or while the header is partly open, in either direction. The event is consumed so
			// the list doesn't scroll, and setSelection(0) keeps row 0 in place.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				setHeaderVisibleHeight((int) (visible + dy / DRAG_RATE));
				setHeaderState(header.getLayoutParams().height > headerHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
				return true;
			}
			break;
		default:
			// Every other action, including UP and CANCEL, ends the drag.
			lastY = -1;
			if (pullRefreshEnable && !refreshing && header.getLayoutParams().height > 0) {
				// Released past full height, the header snaps to full height and refreshes;
				// otherwise it closes and no request is made.
				if (header.getLayoutParams().height > headerHeight) {
					refreshing = true;
					setHeaderVisibleHeight(headerHeight);
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll by the user that ends on the footer loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			// getCount includes the header and footer, so this holds once the footer row is on
			// screen.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visibleCount, int total) {
	}

	private void startLoadMore() {
		// Ignored while disabled, already loading or refreshing, so footer clicks and scroll stops
		// can't stack requests.
		if (pullLoadEnable && !loadingMore && !refreshing) {
			loadingMore = true;
			setFooterState(STATE_LOADING);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
		// a list measures a row of height 0 as wrap_content: closed, the header's texts go too
		header.findViewById(R.id.refresh_texts).setVisibility(lp.height > 0 ? VISIBLE : GONE);
	}

	private void setHeaderState(int state) {
		if (state == headerState) {
			return;
		}
		headerState = state;
		// showState replaces the hint while LOADING, so the choice here only matters for NORMAL
		// and READY.
		showState(header, state, state == STATE_READY ? R.string.refresh_release : R.string.refresh_pull_down);
		// The time line shows only after setRefreshTime has stored a value.
		header.findViewById(R.id.refresh_time).setVisibility(refreshTime == null ? GONE : VISIBLE);
	}

	private void setFooterState(int state) {
		showState(footer, state, R.string.load_more);
	}

	private static void showState(View v, int state, int hint) {
		v.findViewById(R.id.refresh_progress).setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		((TextView) v.findViewById(R.id.refresh_hint)).setText(state == STATE_LOADING ? R.string.refresh_loading : hint);
	}
}
