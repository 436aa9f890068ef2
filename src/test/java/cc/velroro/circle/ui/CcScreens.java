/*
 * Shared helpers for the screen tests: a login that also syncs the friend list, a wait that fails
 * the test when its condition is not met, a way to follow an activity to the next one it starts,
 * and a way to confirm the latest dialog. TEACHER and PARENT are the stub store's user ids for the
 * logged-in user and for the friend the tests work with.
 */
package cc.velroro.circle.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.ContactSyncManager;
import stub.server.Store;
import stub.server.StubServer;
import stub.server.Wait;

/** The circle module's screens from the program's start: the teacher logs in, the friends sync. */
final class CcScreens {
	static final String TEACHER = "2001";
	static final String PARENT = "3001";

	private CcScreens() {
	}

	static Store store() {
		return StubServer.start().store();
	}

	/**
	 * Logs the teacher in on the app's login screen, opens the main screen and syncs the friend list
	 * as the module's contacts tab does.
	 */
	static MainIMActivity loginAsTeacher() {
		store().reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("teacher123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainIMActivity main = Robolectric.buildActivity(MainIMActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// The sync is started directly, as the contacts tab would start it. The login returns only
		// once the parent's contact row exists under the teacher, so tests can open friend screens
		// at once.
		new ContactSyncManager(main).startSync(true);
		waitFor(() -> ContactDao.getContactByUserId(main, PARENT, TEACHER) != null);
		return main;
	}

	static void waitFor(BooleanSupplier condition) {
		assertTrue("condition not met in time", Wait.until(condition));
	}

	/** Starts the activity the given one starts next (its intent as sent), once it has asked for it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so a later call sees the following
		// one. A caller that needs the request for receiveResult must peek it before calling this.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + intent,
				intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Presses the confirming button of the dialog shown last. */
	static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_right).performClick();
	}
}
