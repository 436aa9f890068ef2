/*
 * Drives the app for the chat tests through Robolectric: reset empties the StubServer store,
 * resets the chat cloud and forgets the built screens, login fills the login form and builds the
 * main screen, and contacts opens the Messages tab and waits for its contact groups. A screen
 * opened by a click is caught through the shadow of the activity that started it. next builds that
 * screen from its launch intent and records the controller, so close can later run its pause, stop
 * and destroy. The other helpers tap contacts, member rows and the chat's send button by walking
 * the loaded views.
 */
package com.altetro.rebirth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshPinnedHeaderExpandableListView;
import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;
import stub.server.Wait;

/** The program's start for the chat tests: fresh data, login, the Messages tab and its contacts. */
final class ChatStart {
	static final String TEACHER = "13800000001";
	static final String PARENT = "13800000002";
	/**
	 * Controllers built by next, kept so close can find one by its activity; reset clears the
	 * list, so it holds only the current test's screens.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private ChatStart() {
	}

	/**
	 * Returns the server's store after emptying it, so every test starts from the same data, and
	 * resets the chat cloud in the same step.
	 */
	static Store reset() {
		Store store = StubServer.start().store();
		store.reset();
		ChatCloud.reset();
		opened.clear();
		return store;
	}

	/** Logs in and waits until the main screen has signed in to the chat service. */
	static MainIMActivity login(String account, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		MainIMActivity main = next(login, MainIMActivity.class);
		// The click alone does not prove the chat sign-in; the wait polls the client until it
		// reports a previous login, and the assertion fails the test if that never happens.
		assertTrue(Wait.until(() -> EMClient.getInstance().isLoggedInBefore()));
		return main;
	}

	/** Builds the screen that a started last. */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		ShadowActivity shadow = shadowOf(a);
		// peek leaves the intent queued, so the wait can poll without using it up;
		// getNextStartedActivity then takes it exactly once.
		assertTrue(Wait.until(() -> shadow.peekNextStartedActivity() != null));
		Intent intent = shadow.getNextStartedActivity();
		// Fails at once when the click started a different screen than the caller asked for.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Leaves a screen that next() built (pause, stop, destroy). */
	static void close(Activity a) {
		for (ActivityController<?> c : opened) {
			if (c.get() == a) {
				// An activity not built by next matches no controller and is left alone; the
				// closed controller stays in the list.
				c.pause().stop().destroy();
			}
		}
	}

	/** Clicks a view and builds the screen it opens. */
	static <T extends Activity> T open(Activity a, View v, Class<T> cls) {
		v.performClick();
		return next(a, cls);
	}

	/** The contacts of the Messages tab, once loaded. */
	static ExpandableListView contacts(MainIMActivity main) {
		main.findViewById(R.id.tab_item_im).performClick();
		// The Messages tab's content appears only after the click, so tv_contact can be missing at
		// first; waiting avoids a null view.
		assertTrue(Wait.until(() -> main.findViewById(R.id.tv_contact) != null));
		main.findViewById(R.id.tv_contact).performClick();
		ExpandableListView list = ((PullToRefreshPinnedHeaderExpandableListView) main.findViewById(R.id.lv_contact))
				.getRefreshableView();
		// Contacts arrive from the server asynchronously, and a group count above zero shows the
		// first answer has been loaded.
		assertTrue(Wait.until(() -> list.getExpandableListAdapter().getGroupCount() > 0));
		return list;
	}

	/** A row of the contacts' header (new members, group chats, class groups, my children). */
	static View header(ExpandableListView contacts, int id) {
		// Position 0 of the HeaderViewListAdapter is the first header view, so the id is looked up
		// inside the header that is on screen.
		return ((HeaderViewListAdapter) contacts.getAdapter()).getView(0, null, contacts).findViewById(id);
	}

	/** Taps a contact: group 2 holds a class's parents, group 1 its teachers. */
	static void tapContact(ExpandableListView contacts, int group, int child) {
		// Expanding first makes the child's packed position map to a visible flat position; in a
		// collapsed group getFlatListPosition gives -1.
		contacts.expandGroup(group);
		contacts.performItemClick(null, contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** Taps the list row of a member (com.altetro.rebirth.bean.Member) with that user id. */
	static void tapMember(ListView list, String userId) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Rows that are not Member objects, such as headers, are skipped, and only the first
			// matching row is clicked.
			if (item instanceof Member && userId.equals(((Member) item).userId)) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row for " + userId);
	}

	/** Types into the chat's input and presses send. */
	static void send(Activity chat, String text) {
		EaseChatInputMenu menu = (EaseChatInputMenu) chat.findViewById(R.id.input_menu);
		menu.getPrimaryMenu().getEditText().setText(text);
		// The send button is found by its shown text "发送" under the input menu rather than by an
		// id.
		click(menu, "发送");
	}

	static ListView messages(Activity chat) {
		return ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
	}

	/** Clicks the first text view under root that shows the text. */
	static boolean click(View root, String text) {
		// Depth-first, children in order: contentEquals compares the shown CharSequence by
		// content, so spanned text still matches, and the search stops at the first view whose
		// click is handled.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
