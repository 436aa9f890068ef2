/*
 * Fixes the two seeded account numbers and passes most steps to Flow, so these tests share one way
 * to reset the data, log in, type and follow screens. It adds two waits of its own: one for a
 * toast and one for the SMS code the server stored for a mobile.
 */
package com.altetro.rebirth.activity;

import android.app.Activity;
import android.view.View;

import com.altetro.rebirth.activity.material.Flow;
import com.google.gson.JsonObject;
import com.hyphenate.chat.ChatCloud;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;
import stub.server.Wait;

/** The program's start for the tests of this part: fresh server data, the login screen, the next screen. */
final class Start {
	/**
	 * In the seeded data the teacher is user 2001 and the parent is user 3001.
	 */
	static final String TEACHER = "13800000001";
	static final String PARENT = "13800000002";

	private Start() {
	}

	static Store store() {
		Store store = Flow.store();
		// Clears chat state between tests, alongside the fresh data from Flow.store.
		ChatCloud.reset();
		return store;
	}

	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void type(Activity a, int id, String text) {
		Flow.type(a, id, text);
	}

	/** Logs in on the login screen and returns the screen it opens (MainIMActivity), built. */
	static MainIMActivity main(String account, String pwd) {
		return Flow.main(account, pwd);
	}

	/** Waits for the screen that a started and builds it. */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		return Flow.next(a, cls);
	}

	/** Clicks a view and builds the screen it opens. */
	static <T extends Activity> T open(Activity a, View v, Class<T> cls) {
		return Flow.open(a, v, cls);
	}

	/** Whether the screen toasts the text (within the wait). */
	static boolean toasts(String text) {
		// Only the latest toast is compared, so a later toast with other text hides an earlier
		// match.
		return Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The code the stand-in "sent" by SMS to a mobile. */
	static String smsCode(Store store, String mobile) {
		// The code is stored when the server handles the send request. It is read again after the
		// wait because the lambda cannot hand the record out.
		Wait.until(() -> store.find("smsCodes", "mobile", mobile) != null);
		JsonObject code = store.find("smsCodes", "mobile", mobile);
		return code.get("code").getAsString();
	}
}
