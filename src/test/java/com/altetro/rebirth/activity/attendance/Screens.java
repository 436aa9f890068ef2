/*
 * Shared steps for the feature tests of several packages: start and reset the stub server, log in
 * as one of two seeded accounts, and open screens from the home grid, from a push intent or from a
 * click. The main screen built by login is kept in a static field, so home and push work only
 * after login and always act on the latest login. No screen is launched for real: each helper
 * takes the next started intent from Robolectric's shadow, checks its class and builds that
 * activity from it. Waiting is by polling through Wait.until, and the text helpers flatten view
 * trees so tests can search rows by substring.
 */
package com.altetro.rebirth.activity.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.txtinfo.RichTextActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.view.pickerview.lib.WheelView;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import stub.server.Store;
import stub.server.StubServer;
import stub.server.Wait;

/** The program's start for this part's tests: fresh data, log in, open screens from home or a push. */
public final class Screens {
	/**
	 * Seeded accounts; login chooses the password by comparing with TEACHER, so any other account
	 * gets the parent's password.
	 */
	public static final String TEACHER = "13800000001";
	public static final String PARENT = "13800000002";
	/**
	 * Controller of the main screen from the latest login; push needs it for newIntent, and it is
	 * null until login runs.
	 */
	private static ActivityController<MainIMActivity> main;

	private Screens() {
	}

	public static Store reset() {
		// The store is reset right after start so every test begins from the seeded data.
		Store store = StubServer.start().store();
		store.reset();
		return store;
	}

	/** Logs in on the login screen (after logging out whoever was in) and returns the main screen. */
	public static MainIMActivity login(String account) {
		// Logging out first drops the previous session, which lets one test switch roles several
		// times.
		BaseApplication.getInstance().logout();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(TEACHER.equals(account) ? "teacher123" : "parent123");
		login.findViewById(R.id.btn_login).performClick();
		// The main screen is built from the intent login started; started fails the test if login
		// opened any other screen first.
		main = Robolectric.buildActivity(MainIMActivity.class, started(login, MainIMActivity.class)).setup();
		return main.get();
	}

	/** Taps the home grid's item of that name and builds the screen it opens. */
	public static <T extends Activity> T home(String name, Class<T> cls) {
		AdapterView<?> grid = (AdapterView<?>) main.get().findViewById(R.id.gv_home);
		// The grid fills asynchronously, so the helper waits for an item with that name before
		// clicking its position.
		until(() -> position(grid, name) >= 0);
		grid.performItemClick(null, position(grid, name), 0);
		return next(main.get(), cls);
	}

	private static int position(AdapterView<?> grid, String name) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			// Matches the item's string form or the visible texts of its row, whatever the item
			// type; the first position containing the name wins, so a name found inside an earlier
			// item's text matches that item instead.
			if (String.valueOf(grid.getAdapter().getItem(i)).contains(name) || text(grid.getAdapter().getView(i, null, grid)).contains(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Hands the main screen a push (category "push", id, type, extMsg) and builds the screen it opens. */
	public static <T extends Activity> T push(int type, String id, String extMsg, Class<T> cls) {
		// The category "push" with the id, type and extMsg extras is the shape the main screen
		// takes as a push; the tests use types 3, 10 and 26 to reach different screens.
		Intent push = new Intent(main.get(), MainIMActivity.class).addCategory("push")
				.putExtra("id", id).putExtra("type", type).putExtra("extMsg", extMsg);
		// newIntent delivers the push to the existing main screen instead of building a new one.
		main.newIntent(push);
		return next(main.get(), cls);
	}

	public static Intent started(Activity a, Class<?> cls) {
		ShadowActivity shadow = shadowOf(a);
		// The next screen may be started only after an asynchronous answer, so peek is polled
		// before getNextStartedActivity consumes the intent.
		until(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		// Fails when the next started screen is of another class, so a wrong route shows up here
		// instead of later.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the screen that a started (the next one it started must be of that class). */
	public static <T extends Activity> T next(Activity a, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(a, cls)).setup().get();
	}

	/**
	 * Builds the screen that a started for a result, lets the test work on it, then hands its
	 * result back to a (to the fragment that asked, if one did).
	 */
	public static <T extends Activity> void forResult(Activity a, Class<T> cls, Consumer<T> use) {
		// The request must already have been made, normally by the click just before this call.
		Intent intent = started(a, cls);
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		use.accept(screen);
		ShadowActivity done = shadowOf(screen);
		// Hands back whatever result code and data the test's actions left on the screen;
		// receiveResult delivers it to a as onActivityResult would.
		shadowOf(a).receiveResult(intent, done.getResultCode(), done.getResultIntent());
	}

	/** Lets pending answers arrive when nothing on screen tells that they have. */
	public static void settle() {
		// A fixed pause of 500 ms of wall time; the result of Wait.until is ignored, so the pause
		// itself never fails the test.
		long end = System.currentTimeMillis() + 500;
		Wait.until(() -> System.currentTimeMillis() > end);
	}

	/** The content of the latest popup window. */
	public static View popup() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Polled because the popup may appear only after an asynchronous step.
		until(() -> app.getLatestPopupWindow() != null);
		return app.getLatestPopupWindow().getContentView();
	}

	/** Puts text in an edit field that hands it on when it loses focus, and takes the focus away. */
	public static void type(View field, String text) {
		((EditText) field).setText(text);
		// Calls the listener directly because setText alone changes no focus; a field without a
		// focus listener throws a NullPointerException here.
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	/** Opens the rich-text editor from a field, writes the text and returns it to the screen. */
	public static void write(Activity a, int field, String text) {
		a.findViewById(field).performClick();
		// The click must start RichTextActivity for a result; edit fills it and presses its right
		// button before the result is handed back.
		forResult(a, RichTextActivity.class, rich -> edit(rich, text));
	}

	public static void edit(RichTextActivity rich, String text) {
		((EditText) rich.findViewById(R.id.re_txt_info)).setText(text);
		rich.findViewById(R.id.tv_right).performClick();
	}

	public static <T extends Activity> T click(Activity a, int id, Class<T> cls) {
		a.findViewById(id).performClick();
		return next(a, cls);
	}

	/** Taps a list row (position counts the list's header rows). */
	public static void tap(AdapterView<?> list, int position) {
		// A null view and id 0 are passed, so the list's click listener gets only the position.
		list.performItemClick(null, position, 0);
	}

	/** Presses the sure button of the latest confirmation dialog. */
	public static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Works only for dialogs with the app's btn_right; Flow.confirm also handles a platform
		// AlertDialog.
		dialog.findViewById(R.id.btn_right).performClick();
	}

	/** Runs an action and waits for the toast it shows. */
	public static String toast(Runnable action) {
		// Clearing first means an older toast cannot satisfy the wait; the action's own toast must
		// appear.
		ShadowToast.reset();
		action.run();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	public static void until(BooleanSupplier condition) {
		// A false result from Wait.until becomes a "timed out" assertion failure.
		assertTrue("timed out", Wait.until(condition));
	}

	/** All texts of a view tree, joined. */
	public static String text(View v) {
		// Views that are not visible contribute nothing, nor do their children, so texts hidden on
		// screen are never matched.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Depth-first: a view's own text comes before its children's, and each text is followed by
		// a space.
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The texts of the rows an adapter view's adapter makes. */
	public static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Every position's row is built fresh from the adapter instead of read from laid-out
			// children, so rows scrolled out of view count too; each row ends with a newline.
			sb.append(text(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	/** The list of a list screen: the view itself, or the list inside a pull-to-refresh view. */
	public static AdapterView<?> list(Activity a, int id) {
		View v = a.findViewById(id);
		// A pull-to-refresh view wraps the real list, and tests want the inner AdapterView.
		return v instanceof PullToRefreshBase ? (AdapterView<?>) ((PullToRefreshBase<?>) v).getRefreshableView() : (AdapterView<?>) v;
	}

	/** The position (header rows counted) of the first item that matches, or -1. */
	public static int find(AdapterView<?> list, Predicate<Object> which) {
		// The predicate gets raw adapter items, including header positions, so callers check the
		// item's type before casting.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (which.test(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Opens a picker by tapping its field and submits its current choice. */
	public static void pick(Activity a, int field) {
		a.findViewById(field).performClick();
		// Expects the picker's submit button to be found through the same activity once the
		// field's click shows it.
		a.findViewById(R.id.btnSubmit).performClick();
	}

	/** Picks the option at index in a shown options picker and submits it. */
	public static void choose(Activity a, int index) {
		((WheelView) a.findViewById(R.id.options1)).setCurrentItem(index);
		a.findViewById(R.id.btnSubmit).performClick();
	}

	public static String textOf(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
