/*
 * Exercises three list widgets with synthetic touch events in a plain Activity.
 * PullToRefreshListView must call the matching refresh listener only for a long enough pull in an
 * allowed direction. XListView must refresh on a pull and load more only once loading is enabled.
 * SwipeMenuListView must open a menu only on rows that allow swiping and report the row and item
 * of a clicked menu. show() lays the view out before drag() sends its touches, and calls records
 * every callback in order.
 */
package com.altetro.rebirth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshListView;
import com.altetro.rebirth.view.swipemenulistview.BaseSwipListAdapter;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenu;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuCreator;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuItem;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Pulling a list refreshes it (every list screen), and a swipe menu acts on its own row (deletes). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullAndSwipeListTest {

	private Activity activity;
	/**
	 * Listener calls in order; each test asserts the whole list through its toString form.
	 */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View v) {
		activity.setContentView(v);
		// Idling the main looper runs the pending layout, so the views have sizes and positions
		// before any touch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a down, five evenly spaced moves 20 ms apart, and an up 200 ms after the down; from y
	 * 100 to 400 the moves reach 160, 220, 280, 340 and 400.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void pullingEitherEndCallsTheListenerUntilComplete() {
		PullToRefreshListView ptr = new PullToRefreshListView(activity, null);
		ptr.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		show(ptr);
		// A 10-pixel pull stays too short to trigger anything, so no listener runs.
		drag(ptr, 100, 100, 100, 110);
		assertTrue(calls.isEmpty());
		drag(ptr, 100, 100, 100, 400);
		assertTrue(ptr.isRefreshing());
		// Completing the refresh must scroll the view back to 0 before the next pull.
		ptr.onRefreshComplete();
		assertEquals(0, ptr.getScrollY());
		// Dragging up from 400 to 100 pulls from the end, which Mode.BOTH allows, so "up" follows
		// "down".
		drag(ptr, 100, 400, 100, 100);
		assertEquals("[down, up]", calls.toString());
		ptr.onRefreshComplete();
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// With only pulling from the start allowed, the same upward drag starts no refresh.
		drag(ptr, 100, 400, 100, 100);
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void xListViewRefreshesOnPullAndLoadsMoreOnlyWhenEnabled() {
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		show(list);
		// After layout the footer is the last child; while load-more is off its click must not
		// reach onLoadMore.
		View footer = list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		assertTrue(calls.isEmpty());
		// This pull calls onRefresh, and stopRefresh ends that refresh before load-more is turned
		// on.
		drag(list, 100, 100, 100, 400);
		list.stopRefresh();
		list.setPullLoadEnable(true);
		footer.performClick();
		assertEquals("[refresh, more]", calls.toString());
	}

	@Test
	public void swipedRowShowsItsMenuAndReportsItsPosition() {
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setAdapter(new BaseSwipListAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(activity);
				tv.setText("row " + position);
				tv.setHeight(80);
				return tv;
			}

			@Override
			public boolean getSwipEnableByPosition(int position) {
				// Row 0 refuses swiping, so its menu must never open.
				return position != 0;
			}
		});
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(activity);
				item.setWidth(120);
				item.setTitle("删除");
				menu.addMenuItem(item);
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				calls.add(position + ":" + index);
				return false;
			}
		});
		show(list);
		ViewGroup first = (ViewGroup) list.getChildAt(0), third = (ViewGroup) list.getChildAt(2);
		// Rows are 80 pixels high, so a leftward drag at y 40 lands on row 0, whose content must
		// stay in place.
		drag(list, 250, 40, 50, 40);
		assertEquals(0f, first.getChildAt(0).getTranslationX(), 0);
		// Dragging across the middle of the third row shifts its content left by the 120-pixel
		// menu width.
		drag(list, 250, third.getTop() + 40, 50, third.getTop() + 40);
		assertEquals(-120f, third.getChildAt(0).getTranslationX(), 0);
		// Child 1 of the row is the menu; clicking it reports position 2 and item index 0, and
		// after the click the row's content is back at 0.
		third.getChildAt(1).performClick();
		assertEquals("[2:0]", calls.toString());
		assertEquals(0f, third.getChildAt(0).getTranslationX(), 0);
	}
}
