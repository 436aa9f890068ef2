package com.velroro.circle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.altetro.rebirth.activity.circle.ClassCircleActivity;
import com.google.gson.JsonObject;
import com.velroro.circle.ui.base.SystemBaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.manager.LoginUserManager;
import stub.server.Store;
import stub.server.StubServer;

/** Drives the class circle's screens against the server stand-in (shared by the tests). */
class CircleScreens {
	static final String TEACHER = "2001";
	static final String PARENT = "3001";
	private static int tests;
	final Store store;
	FragmentActivity activity;

	CircleScreens() {
		store = StubServer.start().store();
		store.reset();
		// the app clock starts again with each test, the double-tap guard's last tap does not:
		// each test starts an hour later than the one before
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++tests));
	}

	/** Signs in to the circle as LoginActivity.syncCircleData does, then opens the class circle. */
	CircleScreens open(String userId) {
		User user = new User();
		user.setUserId(userId);
		user.setCode("86");
		user.setPassword("123");
		user.setUserName(userId);
		user.setUserNumber(userId);
		LoginUserManager.setLoginUser(new AndroidConfiguration(RuntimeEnvironment.getApplication()), user);
		activity = Robolectric.buildActivity(ClassCircleActivity.class).setup().get();
		return this;
	}

	/** Runs the app (its delayed posts too) until the condition holds; 20 s of app time at most. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				if (condition.getAsBoolean()) {
					return;
				}
				Thread.sleep(20);
			} catch (RuntimeException | InterruptedException notYet) {
				// the screen is still building
			}
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	<T extends Fragment> T page(Class<T> type) {
		return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.toString()));
	}

	View find(Class<? extends Fragment> type, int id) {
		return page(type).getView().findViewById(id);
	}

	FragmentType shown() {
		return SystemBaseFragment.instance.getCurrentContentFragType();
	}

	/** A tap, after the double-tap guard's interval. */
	static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The back key. */
	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a line of the menu on screen. */
	static void choose(String line) {
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (line.equals(items.getAdapter().getItem(i))) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu line " + line);
	}

	/** Answers the confirmation on screen with OK. */
	static void confirm() {
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}

	static Adapter data(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(ListView list) {
		Adapter a = data(list);
		return a == null ? 0 : a.getCount();
	}

	/** The bound row view of a list's data item. */
	static View row(ListView list, int position) {
		return data(list).getView(position, null, list);
	}

	List<JsonObject> rowsOf(String table, String field, String value) {
		return store.select(table, o -> o.has(field) && value.equals(o.get(field).getAsString()));
	}

	/** A post on the server by a user, seen by the user's class. */
	JsonObject post(String msgid, String userid, String text, long msgts) {
		JsonObject m = new JsonObject();
		m.addProperty("msgid", msgid);
		m.addProperty("userid", userid);
		m.addProperty("name", userid);
		m.addProperty("msgtype", "0");
		m.addProperty("text", text);
		m.addProperty("msgts", msgts);
		m.addProperty("visible_type", "0");
		return store.insert("circle_moments", m);
	}
}
