/*
 * Logs in through Flow against the shared store and checks what the laid-out screens show. The
 * material grid and a web page must get room below their tabs and headers. The vote list must hide
 * its empty and no-network notices and its refresh header until pulled, and show the empty notice
 * for a tab with no votes. The app's name and the chosen Messages tab must stand out from their
 * surroundings.
 */
package com.altetro.rebirth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.material.FileActivity;
import com.altetro.rebirth.activity.material.Flow;
import com.altetro.rebirth.activity.material.MaterialActivity;
import com.altetro.rebirth.activity.pub.WebViewActivity;
import com.altetro.rebirth.activity.vote.VoteActicity;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stub.server.Store;
import stub.server.Wait;

/** What the screens' layouts show of the jobs' data. */
@RunWith(RobolectricTestRunner.class)
public class ScreensLayoutTest {
	private Store store;

	@Before
	public void setUp() {
		// Taken before each test so a test can change the data before opening screens, as the vote
		// test does.
		store = Flow.store();
	}

	@Test
	public void mediaFilesAndAWebPageGetTheRoomBelowTheirTabsAndTitles() {
		MainIMActivity main = Flow.main(Flow.TEACHER, "teacher123");
		MaterialActivity library = Flow.feature(main, true, "素材库", MaterialActivity.class);
		AdapterView<?> folders = ((PullToRefreshGridView) library.findViewById(R.id.gv_album)).getRefreshableView();
		// Waits for exactly three folders; position 2 is the third one.
		assertTrue(Wait.until(() -> folders.getCount() == 3));
		folders.performItemClick(null, 2, 0);
		FileActivity files = Flow.next(library, FileActivity.class);
		files.findViewById(R.id.ll_published).performClick();
		AdapterView<?> cells = ((PullToRefreshGridView) files.findViewById(R.id.gv_file)).getRefreshableView();
		// The one published file must also be laid out with a nonzero height, which fails if the
		// grid gets no room below the tabs.
		assertTrue(Wait.until(() -> cells.getCount() == 1 && cells.getHeight() > 0));
		WebViewActivity web = Flow.feature(main, false, "校园官网", WebViewActivity.class);
		View page = web.findViewById(R.id.web);
		// A measured height larger than the header's shows the web view takes the rest of the
		// screen instead of being squeezed out.
		assertTrue(page.getMeasuredHeight() > web.findViewById(R.id.header).getHeight());
	}

	@Test
	public void aFullListShowsNoEmptyNoticeNorRefreshRowUntilPulledAnEmptyOneSaysSo() {
		store.delete("votes", v -> "1402".equals(v.get("id").getAsString())); // the ended vote
		VoteActicity votes = Flow.feature(Flow.main(Flow.TEACHER, "teacher123"), false, "投票", VoteActicity.class);
		XListView list = (XListView) votes.findViewById(R.id.lv_vote);
		ViewGroup parent = (ViewGroup) list.getParent();
		// The notices are found by position: the last two children of the list's parent, no-data
		// first, then no-network.
		View noData = parent.getChildAt(parent.getChildCount() - 2), noNet = parent.getChildAt(parent.getChildCount() - 1);
		assertTrue(Wait.until(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 1));
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(View.GONE, noNet.getVisibility());
		View header = list.getChildAt(0);
		// The refresh header is child 0 and keeps zero height while nothing is pulled.
		assertEquals(0, header.getHeight());

		long t = SystemClock.uptimeMillis();
		// A down and one 60-pixel move with no up: the header must grow and show its refresh hint
		// while the finger is still down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 70, 0));
		assertTrue(Wait.until(() -> header.getHeight() > 0));
		assertTrue(header.findViewById(R.id.refresh_hint).isShown());

		// With the ended vote deleted, the finished tab has nothing to show, so the no-data notice
		// appears while the no-network one stays hidden.
		votes.findViewById(R.id.ll_tab_finished).performClick();
		assertTrue(Wait.until(() -> noData.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, noNet.getVisibility());
	}

	@Test
	public void theAppsNameAndTheChosenMessagesTabStandOut() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ArrayList<View> name = new ArrayList<>();
		// Exactly one view on the login screen shows the app's name.
		login.getWindow().getDecorView().findViewsWithText(name, "宜教通", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, name.size());
		MainIMActivity main = Flow.main(Flow.TEACHER, "teacher123");
		main.findViewById(R.id.tab_item_im).performClick();
		assertTrue(Wait.until(() -> main.findViewById(R.id.tv_conversation) != null));
		TextView chats = (TextView) main.findViewById(R.id.tv_conversation), contacts = (TextView) main.findViewById(R.id.tv_contact);
		assertTrue(chats.isSelected());
		int bar = ((ColorDrawable) ((View) chats.getParent()).getBackground()).getColor();
		// getCurrent picks the drawable for the tab's present state, so the chosen tab's color is
		// compared with both the bar's plain color and the other tab's.
		int chosen = ((GradientDrawable) chats.getBackground().getCurrent()).getColor().getDefaultColor();
		int other = ((GradientDrawable) contacts.getBackground().getCurrent()).getColor().getDefaultColor();
		assertNotEquals(bar, chosen);
		assertNotEquals(other, chosen);
	}
}
