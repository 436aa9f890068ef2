/*
 * Shared steps for the materials, resources, articles, albums and fees tests: start and reset the
 * stub server, log in, open features from the home or study grid, build each started screen from
 * its intent, and answer result requests. Callers keep the main screen themselves, since nothing
 * here is static besides the account constants. Dialogs, menus, popups and toasts are reached
 * through Robolectric shadows, and record polls the store until a matching row appears.
 */
package com.altetro.rebirth.activity.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.bean.AppItem;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.view.popmenu.MenuItem;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import stub.server.Store;
import stub.server.StubServer;
import stub.server.Wait;

/** Steps the tests of materials, resources, articles, albums and fees share. */
public final class Flow {
	public static final String TEACHER = "13800000001";
	public static final String PARENT = "13800000002";

	private Flow() {
	}

	/** The stand-in with fresh data. */
	public static Store store() {
		// The store is reset right after start so every test begins from the seeded data.
		Store store = StubServer.start().store();
		store.reset();
		return store;
	}

	/** Logs in on the login screen; the main screen it opens. */
	public static MainIMActivity main(String account, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, pwd);
		// open clicks the login button and builds the main screen from the intent the login screen
		// started.
		return open(login, login.findViewById(R.id.btn_login), MainIMActivity.class);
	}

	/** Opens a feature by its name from the home grid, or from the study tab's grid. */
	public static <T extends Activity> T feature(MainIMActivity main, boolean study, String name, Class<T> cls) {
		if (study) {
			// Switches to the study tab first so its grid is built and filled.
			main.findViewById(R.id.tab_item_resource).performClick();
		}
		int gridId = study ? R.id.gv_study : R.id.gv_home;
		// A one-element array lets the lambda hand back the grid it found, since a lambda can
		// capture only effectively final locals.
		AdapterView<?>[] grid = new AdapterView<?>[1];
		// The grid is looked up again on every poll, as it may not exist until the tab shows; the
		// feature name is the failure message.
		assertTrue(name, Wait.until(() -> (grid[0] = main.findViewById(gridId)) != null && position(grid[0], name) >= 0));
		grid[0].performItemClick(null, position(grid[0], name), 0);
		return next(main, cls);
	}

	private static int position(AdapterView<?> grid, String name) {
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Matches appName exactly, unlike the substring match in Screens, and every non-null
			// item is cast to AppItem.
			if (adapter.getItem(i) != null && name.equals(((AppItem<?>) adapter.getItem(i)).appName)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the screen a started and builds it. */
	public static <T extends Activity> T next(Activity a, Class<T> cls) {
		ShadowActivity shadow = shadowOf(a);
		Wait.until(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		// Fails when the next started screen is of another class.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks a view and builds the screen it opens. */
	public static <T extends Activity> T open(Activity a, View v, Class<T> cls) {
		v.performClick();
		return next(a, cls);
	}

	/** Hands a screen's result back to the screen that started it for a result. */
	public static void answer(Activity caller, Activity callee) {
		// getNextStartedActivityForResult consumes the recorded request, so each request is
		// answered once, with its own intent handed back.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Answers the request a screen started for a result with the given result. */
	public static void answer(Activity caller, int code, Intent data) {
		// Same as above, but with a result code and data chosen by the test instead of read from a
		// built screen.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, code, data);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a toast with this text. */
	public static void toast(String text) {
		// Does not clear earlier toasts, so an older toast with the same text already satisfies
		// the wait.
		assertTrue(text, Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A view of the popup shown last. */
	public static View popup(int id) {
		// No waiting here, so the popup must already be shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Picks the entry so titled of the drop-down menu shown last. */
	public static void menu(String title) {
		// The drop-down's content view is expected to be the ListView itself, with MenuItem
		// entries.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		// Fails with the title as the message when no entry matches.
		fail(title);
	}

	/** Presses OK (or the sure button) on the dialog shown last. */
	public static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A platform AlertDialog gets its positive button pressed; any other dialog must use the
		// app's layout with btn_right.
		if (dialog instanceof AlertDialog) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			dialog.findViewById(R.id.btn_right).performClick();
		}
	}

	/** Waits for a record of the stand-in; returns it. */
	public static JsonObject record(Store store, String table, Predicate<JsonObject> where) {
		// Polls until some row matches and then returns the first match; the table name is the
		// failure message.
		assertTrue(table, Wait.until(() -> !store.select(table, where).isEmpty()));
		return store.select(table, where).get(0);
	}
}
