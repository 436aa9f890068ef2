/*
 * Checks one feed rule with a fresh CircleScreens. After the two reset posts load, m2 is deleted
 * from the store and a refresh is started by calling onListViewRefresh directly instead of by a
 * pull. The feed must drop to one row and not keep its copy of m2.
 */
package com.velroro.circle;

import static com.velroro.circle.CircleScreens.TEACHER;
import static com.velroro.circle.CircleScreens.rows;
import static com.velroro.circle.CircleScreens.waitFor;

import android.widget.ListView;

import com.velroro.circle.ui.fragment.content.FragmentClassCircleMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the feed rests on. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleRulesTest {
	private final CircleScreens s = new CircleScreens();

	/** A refresh drops the posts that the server no longer returns for the window it covers. */
	@Test
	public void aPostDeletedOnTheServerLeavesTheFeedOnRefresh() {
		s.open();
		ListView feed = (ListView) s.find(FragmentClassCircleMain.class, R.id.listView);
		waitFor(() -> rows(feed) == 2);
		// Only m2 is deleted, matched by msgid, so m1 must stay as the one remaining row.
		s.store.delete("circle_moments", m -> "m2".equals(m.get("msgid").getAsString()));
		s.page(FragmentClassCircleMain.class).onListViewRefresh();
		waitFor(() -> rows(feed) == 1);
	}
}
