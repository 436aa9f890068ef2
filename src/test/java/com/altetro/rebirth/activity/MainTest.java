/*
 * Checks the main screen after login. It covers the guide pages on the first run only, the feature
 * grids that each role gets from the server, tabs built on first use, the update dialog against
 * the published app versions, opening a screen from a push-notification intent, and logging out.
 * Each test logs in through Start.main on fresh store data. The grids fill asynchronously, so
 * waitNames waits for them before reading their names.
 */
package com.altetro.rebirth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.individual.IndividualNoticeActivity;
import com.altetro.rebirth.activity.individual.SettingActivity;
import com.altetro.rebirth.activity.score.ExamActivity;
import com.altetro.rebirth.bean.AppItem;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;
import stub.server.Wait;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Store store;

	@Before
	public void setUp() {
		store = Start.store();
	}

	@Test
	public void guidePagesShowOnTheFirstRunOnly() {
		MainIMActivity first = Start.main(Start.TEACHER, "teacher123");
		assertEquals(View.VISIBLE, first.findViewById(R.id.viewpager_operation).getVisibility());
		// A second main screen, built with no login step, must remember that the guide pages were
		// already shown.
		MainIMActivity second = Robolectric.buildActivity(MainIMActivity.class).setup().get();
		assertEquals(View.GONE, second.findViewById(R.id.viewpager_operation).getVisibility());
	}

	@Test
	public void tabsShowTheRolesFeaturesAndATapOpensOne() {
		MainIMActivity main = Start.main(Start.PARENT, "parent123");
		List<String> names = waitNames(main, R.id.gv_home);
		GridView home = (GridView) main.findViewById(R.id.gv_home);
		assertTrue(names.contains("成绩"));
		// The position is looked up by name, because the grid's order comes from the server's
		// menus.
		int score = names.indexOf("成绩");
		home.performItemClick(null, score, 0);
		Intent exam = shadowOf(main).getNextStartedActivity();
		assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
		// For the parent, the score screen receives the child's userId, 4001, not the parent's
		// own.
		assertEquals("4001", exam.getStringExtra("userId"));

		main.findViewById(R.id.tab_item_resource).performClick();
		List<String> study = waitNames(main, R.id.gv_study);
		// The study grid depends on the role: the parent sees 教学资源 but not 素材库, which the teacher
		// opens in AlbumJobsTest.
		assertTrue(study.contains("教学资源") && !study.contains("素材库"));
		main.findViewById(R.id.tab_item_me).performClick();
		Wait.until(() -> main.findViewById(R.id.rl_setting) != null);
		assertTrue(main.findViewById(R.id.rl_setting).isShown());
	}

	@Test
	public void aTabOpenedTheFirstTimeHidesTheTabBefore() {
		MainIMActivity main = Start.main(Start.PARENT, "parent123");
		waitNames(main, R.id.gv_home);
		main.findViewById(R.id.tab_item_resource).performClick();
		waitNames(main, R.id.gv_study);
		assertTrue(main.findViewById(R.id.gv_study).isShown());
		// isShown is false only when the home grid or one of its parents is not visible, so the
		// earlier tab is hidden, not just covered.
		assertFalse(main.findViewById(R.id.gv_home).isShown());
	}

	@Test
	public void newerVersionShowsTheUpdateDialog() {
		JsonObject version = new JsonObject();
		version.addProperty("appType", 1);
		// Version 2 is newer than the installed app. forceFlag 0 makes the update optional.
		version.addProperty("version", 2);
		version.addProperty("info", "修复问题");
		version.addProperty("url", "http://www.school-portal.example/files/app2.apk");
		version.addProperty("forceFlag", 0);
		store.insert("appVersions", version);
		MainIMActivity main = Start.main(Start.TEACHER, "teacher123");
		assertTrue(Wait.until(() -> main.popDialog != null && main.popDialog.isShowing()));
	}

	@Test
	public void noPublishedVersionShowsNoUpdateDialog() {
		// Removes every published version, so the version check has nothing to offer.
		store.delete("appVersions", v -> true);
		MainIMActivity main = Start.main(Start.TEACHER, "teacher123");
		// The condition is never true, so this simply waits out the full 5000 timeout to let any
		// late reply arrive before checking.
		Wait.until(() -> false, 5000);
		// Either no dialog was ever made or it is not showing; both count as no update shown.
		assertTrue(main.popDialog == null || !main.popDialog.isShowing());
	}

	@Test
	public void pushNotificationOpensItsScreenAndIsRead() {
		MainIMActivity main = Start.main(Start.TEACHER, "teacher123");
		// An intent in the "push" category with type 8 opens IndividualNoticeActivity.
		Intent push = new Intent(main, MainIMActivity.class).addCategory("push")
				.putExtra("id", "0").putExtra("type", 8);
		MainIMActivity opened = Robolectric.buildActivity(MainIMActivity.class, push).setup().get();
		Start.next(opened, IndividualNoticeActivity.class);
		// Opening it also marks the seeded push message 501 as read in the store.
		assertTrue(Wait.until(() -> store.find("pushMessages", "id", "501").get("readStatus").getAsInt() == 1));
	}

	@Test
	public void logoutFromSettingsShowsLogin() {
		MainIMActivity main = Start.main(Start.TEACHER, "teacher123");
		main.findViewById(R.id.tab_item_me).performClick();
		Wait.until(() -> main.findViewById(R.id.rl_setting) != null);
		SettingActivity setting = Start.open(main, main.findViewById(R.id.rl_setting), SettingActivity.class);
		Start.open(setting, setting.findViewById(R.id.btn_exit_login), LoginActivity.class);
		// The default is true, so the check passes only if the app stored false.
		assertFalse(SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("IS_LOGIN", true));
		// Logging out finishes the main screen as well as opening the login screen.
		assertTrue(main.isFinishing());
	}

	/** The names of a features grid once its tab is shown and the server's menus are in. */
	static List<String> waitNames(MainIMActivity main, int gridId) {
		// The grid is null until its tab has been built, so the null check must come before the
		// cast and the count.
		Wait.until(() -> main.findViewById(gridId) != null && ((GridView) main.findViewById(gridId)).getCount() > 0);
		List<String> names = new ArrayList<>();
		ListAdapter adapter = ((GridView) main.findViewById(gridId)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each grid item is an AppItem, and its appName is the label shown.
			names.add(((AppItem<?>) adapter.getItem(i)).appName);
		}
		return names;
	}
}
