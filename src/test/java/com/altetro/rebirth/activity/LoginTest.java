/*
 * Drives the login screen under Robolectric against stubbed server data, after Start.store() has
 * run before each test, and then checks what a login leaves behind in the preferences and the
 * class table. The tests cover four cases: a teacher login that stores role and classes but not
 * the password, a rejected password that keeps the user on the screen, the rule that enables the
 * login button, and a second start that skips the form once a session exists.
 */
package com.altetro.rebirth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.altetro.rebirth.R;
import com.altetro.rebirth.dao.ClassDao;
import com.altetro.rebirth.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Read through SharedPreferencesUtil, the same preferences the app writes at login. It is
	 * fetched after Start.store() on every run.
	 */
	private SharedPreferencesUtil spu;

	@Before
	public void setUp() {
		Start.store();
		spu = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void teacherLogsInWithRolesAndClassesStored() {
		Start.main(Start.TEACHER, "teacher123");
		assertTrue(spu.getBoolean("IS_LOGIN", false));
		assertEquals("3", spu.getString("role_id"));
		// The charged classes are kept as a comma-terminated list, so a single class 3101 is
		// stored as "3101,".
		assertEquals("3101,", spu.getString("charge_class"));
		assertEquals("三年级(1)班", new ClassDao(RuntimeEnvironment.getApplication()).queryListByLoginUserId("2001").get(0).getClassName());
		// Scans every value in the "rebirth" preferences file, not one key, so the password must
		// not be stored under any name.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("rebirth", Context.MODE_PRIVATE).getAll().containsValue("teacher123"));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = Start.loginScreen();
		Start.type(login, R.id.et_account, Start.PARENT);
		Start.type(login, R.id.et_password, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		// A failed login must show the server's own message, start no activity and leave IS_LOGIN
		// unset or false.
		assertTrue(Start.toasts("用户名或密码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(spu.getBoolean("IS_LOGIN", false));
	}

	@Test
	public void loginButtonNeedsBothFields() {
		LoginActivity login = Start.loginScreen();
		View button = login.findViewById(R.id.btn_login);
		Start.type(login, R.id.et_account, Start.PARENT);
		// The button's state is recomputed on each edit of either field: account alone keeps it
		// off, both fields turn it on, and clearing the account turns it off again.
		assertFalse(button.isEnabled());
		Start.type(login, R.id.et_password, "parent123");
		assertTrue(button.isEnabled());
		Start.type(login, R.id.et_account, "");
		assertFalse(button.isEnabled());
	}

	@Test
	public void secondStartGoesStraightToMain() {
		// A successful parent login here sets up the session that the next login screen finds.
		Start.main(Start.PARENT, "parent123");
		LoginActivity again = Start.loginScreen();
		Start.next(again, MainIMActivity.class);
		// The login screen must forward to MainIMActivity and also finish itself, so Back does not
		// return to it.
		assertTrue(again.isFinishing());
	}
}
