package com.altetro.rebirth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.altetro.rebirth.R;
import com.google.gson.JsonObject;
import com.hyphenate.chat.ChatCloud;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;
import stub.server.StubServer;
import stub.server.Wait;

/** The program's start for the tests of this part: fresh server data, the login screen, the next screen. */
final class Start {
	static final String TEACHER = "13800000001";
	static final String PARENT = "13800000002";

	private Start() {
	}

	static Store store() {
		Store store = StubServer.start().store();
		store.reset();
		ChatCloud.reset();
		return store;
	}

	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen and returns the screen it opens (MainIMActivity), built. */
	static MainIMActivity main(String account, String pwd) {
		LoginActivity login = loginScreen();
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, pwd);
		login.findViewById(R.id.btn_login).performClick();
		return next(login, MainIMActivity.class);
	}

	/** Waits for the screen that a started and builds it. */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		ShadowActivity shadow = shadowOf(a);
		Wait.until(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks a view and builds the screen it opens. */
	static <T extends Activity> T open(Activity a, View v, Class<T> cls) {
		v.performClick();
		return next(a, cls);
	}

	/** Whether the screen toasts the text (within the wait). */
	static boolean toasts(String text) {
		return Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The code the stand-in "sent" by SMS to a mobile. */
	static String smsCode(Store store, String mobile) {
		Wait.until(() -> store.find("smsCodes", "mobile", mobile) != null);
		JsonObject code = store.find("smsCodes", "mobile", mobile);
		return code.get("code").getAsString();
	}
}
