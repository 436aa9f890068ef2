/*
 * Robolectric tests that start from the app's login screen against a stub server whose store is
 * reset at each login. They then check what the login put into the circle module's content
 * providers and what its screens and tasks show. Robolectric does not start activities by itself,
 * so each step takes the intent an activity asked for and builds the next activity from it.
 * Results that arrive asynchronously are awaited with Wait.until before the asserts.
 */
package cc.velroro.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.comment.InquiryNewCommentsResp2;
import cc.velroro.circle.comment.InquiryNewCommentsTask2;
import cc.velroro.circle.contacts.CloudNumberTable;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.ui.ContactDetailActivity;
import cc.velroro.circle.ui.RegisterActivity;
import stub.server.StubServer;
import stub.server.Wait;

/** The circle module's base, from the program's start: its side of logging in and the main shell. */
@RunWith(RobolectricTestRunner.class)
public class CcBaseJobsTest {

	/** Logs the teacher in on the app's login screen and builds the main screen it opens. */
	private static MainIMActivity loginAsTeacher() {
		// Resetting first gives each test the stub server's initial data, whatever an earlier test
		// changed.
		StubServer.start().store().reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("teacher123");
		login.findViewById(R.id.btn_login).performClick();
		// The login answers asynchronously. The started intent is peeked until it is present, then
		// taken with getNextStartedActivity, and the main screen is built from it so it receives
		// whatever extras the login put in.
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainIMActivity.class, next).setup().get();
	}

	private static String userName(Activity a, String userId) {
		// Reads the username column of the user's row through the provider URI that
		// CloudNumberTable gives. Try-with-resources closes the cursor and skips a null one. A
		// null cursor or no matching row gives null.
		try (Cursor c = a.getContentResolver().query(new CloudNumberTable().getContentUri(a),
				new String[] { "username" }, "user_id = ?", new String[] { userId }, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void loginLoadsTheUsersProfileAndCirclesIntoTheProviders() {
		MainIMActivity main = loginAsTeacher();
		// The profile and the circle are both stored asynchronously after login, so the test waits
		// for both before asserting either.
		Wait.until(() -> "王老师".equals(userName(main, "2001"))
				&& CircleDataManager.getCirclesByCircleId(main, "2001", "9001") != null);
		assertEquals("王老师", userName(main, "2001"));
		CircleInfo circle = CircleDataManager.getCirclesByCircleId(main, "2001", "9001");
		assertNotNull(circle);
		assertEquals("三年二班家校圈", circle.getName());
	}

	@Test
	public void loginLoadsTheFriendsSoAFriendsDetailOffersMessageAndMore() {
		MainIMActivity main = loginAsTeacher();
		// The friend list is synced after login. Only once the parent's contact row under the
		// teacher's id exists does the detail screen have a friend to show, and here the wait's
		// result is asserted.
		assertTrue(Wait.until(() -> ContactDao.getContactByUserId(main, "3001", "2001") != null));
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(main, ContactDetailActivity.class).putExtra("cloudconstant_userid", "3001")).setup().get();
		assertEquals(main.getString(R.string.message), ((TextView) detail.findViewById(R.id.tv_bottom_right)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_more_select).getVisibility());
	}

	@Test
	public void mainShellSelectsTheDefaultTabIgnoresUnknownOnesAndItsCommentPollIsAnswered() {
		MainIMActivity main = loginAsTeacher();
		assertTrue(main.findViewById(R.id.iv_tab_home).isSelected());
		Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content) != null);
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content);
		assertTrue(shown instanceof HomeFragment);
		// Index 2 is expected to be ignored as a tab, so the home tab must still be selected after
		// the call.
		main.setSelectTab(2);
		assertTrue(main.findViewById(R.id.iv_tab_home).isSelected());

		AtomicReference<InquiryNewCommentsResp2> answer = new AtomicReference<>();
		// answer::set stores the task's response. The test waits until it is set, then expects the
		// stub's answer: success and a count of "2".
		new InquiryNewCommentsTask2(main, answer::set, null, null).execute();
		Wait.until(() -> answer.get() != null);
		assertTrue(answer.get().isSuccess());
		assertEquals("2", answer.get().getCount());
	}

	@Test
	public void registeringAKnownNumberIsRefusedInTheAppsLanguage() {
		MainIMActivity main = loginAsTeacher();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(main, RegisterActivity.class).putExtra("registerType", 0)).setup().get();
		((EditText) register.findViewById(R.id.et_phonenum)).setText("13800000002");
		// The number is one the stub already knows, so asking for an SMS code is expected to be
		// refused with a toast in the app's own language.
		register.findViewById(R.id.btn_get_verificationcode_sms).performClick();
		assertTrue(Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
	}
}
