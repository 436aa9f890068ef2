/*
 * Drives the circle module's screens under Robolectric, one user job per test. Every test begins
 * by logging in as the teacher through CcScreens, builds activities from intents, clicks their
 * views, and then waits on the server's records reached through store() or on the screens
 * themselves. Results between screens are passed by hand: the started intent is peeked, the next
 * screen is opened with next, and its result is fed back with receiveResult. The seen and shownRow
 * helpers judge visibility from window coordinates, forgetLogin clears the cached login to act
 * like a process restart, and the before hook rebuilds the content providers for every test.
 */
package cc.velroro.circle.ui;

import static cc.velroro.circle.ui.CcScreens.PARENT;
import static cc.velroro.circle.ui.CcScreens.TEACHER;
import static cc.velroro.circle.ui.CcScreens.confirm;
import static cc.velroro.circle.ui.CcScreens.next;
import static cc.velroro.circle.ui.CcScreens.store;
import static cc.velroro.circle.ui.CcScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.google.gson.JsonObject;
import com.velroro.utils.map.Position;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.config.PreferenceHelper;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.data.UserStore;
import cc.velroro.circle.group.GroupCreateDetailActivity;
import cc.velroro.circle.group.GroupDetailActivity;
import cc.velroro.circle.group.GroupListActivity;
import cc.velroro.circle.group.GroupSettingActivity;
import cc.velroro.circle.manager.AlbumPhotoManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.UserInfoCache;
import cc.velroro.circle.map.GetLocationActivity;
import cc.velroro.circle.ui.circle.CircleCreateActivity;
import cc.velroro.circle.ui.circle.CircleDetailActivity;
import cc.velroro.circle.ui.circle.CircleEditInfoActivity;
import cc.velroro.circle.ui.circle.CircleEditIntroductActivity;
import cc.velroro.circle.ui.circle.CircleEditNameActivity;
import cc.velroro.circle.ui.circle.CircleLabelEditActivity;
import cc.velroro.circle.ui.circle.CircleMemberListActivity;
import cc.velroro.circle.ui.circle.CircleSearchActivity;
import cc.velroro.circle.ui.circle.CircleSettingActivity;
import cc.velroro.circle.ui.circle.CirclesListActivity;
import cc.velroro.circle.view.ColorTagView;
import cc.velroro.circle.view.SwitchButton;
import cc.velroro.circle.xmpp.ChatActivity;
import cc.velroro.circle.xmpp.CircleMessageCodec.SendState;
import cc.velroro.circle.xmpp.SelectPicActivity;
import cc.velroro.circle.xmpp.XMPPMessageWapper;
import stub.server.StubServer;
import stub.server.handlers.CircleHandlers;

/** One test a job of the circle module's screens, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CcScreensJobsTest {

	/**
	 * A task that the test before left running can reach a content provider while no application
	 * is set, and Robolectric keeps that provider, without a context, for this test: each test
	 * starts with the manifest's providers made anew.
	 */
	@Before
	public void freshProviders() throws Exception {
		// Reads the providers the manifest declares for this package.
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PROVIDERS).providers) {
			// Each provider class is loaded by name and created with its own ProviderInfo, so it
			// gets the same authority and a context from the current application.
			Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
		}
	}

	/** Picks a row of the "more" menu a detail screen shows. */
	private static void menu(Activity a, int id, int position) {
		// Opens the popup; the row list is then taken from the newest popup the application has
		// shown.
		a.findViewById(id).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = popup.getContentView().findViewById(R.id.lv_more_select);
		// The row view is passed as null and the position doubles as the row id; the click
		// listener receives only these values.
		rows.performItemClick(null, position, position);
	}

	/**
	 * Looks up the record whose field equals the value. The tests below use null to mean no such
	 * record.
	 */
	private static JsonObject find(String table, String field, String value) {
		return store().find(table, field, value);
	}

	@Test
	public void contactDetailSetsARemarkBlocksUnblocksAndDeletesTheFriend() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		Intent open = new Intent(main, ContactDetailActivity.class).putExtra("cloudconstant_userid", PARENT);
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		TextView title = detail.findViewById(R.id.tv_title);
		// The title fills in only after the contact's profile is loaded, so the menu is not used
		// before then.
		waitFor(() -> "李家长".contentEquals(title.getText()));

		// Row 0 of the more menu is the remark entry, row 1 toggles blocking, and row 2 deletes
		// the friend.
		menu(detail, R.id.btn_more_select, 0);
		// Peeked rather than taken, so the started intent is still queued when next opens the
		// remark screen. The intent is kept to route the result back.
		Intent remarkIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		RemarkActivity remark = next(detail, RemarkActivity.class);
		((EditText) remark.findViewById(R.id.et_groupName)).setText("小明爸爸");
		remark.findViewById(R.id.tv_send).performClick();
		waitFor(remark::isFinishing);
		// The remark is checked on the server record first, then the result is delivered so the
		// detail screen can update its title from it.
		assertEquals("小明爸爸", find("cc_remarks", "buddyid", PARENT).get("remark").getAsString());
		shadowOf(detail).receiveResult(remarkIntent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		assertEquals("小明爸爸", title.getText().toString());

		// each toggle waits for the screen's answer (the toast), not only the server's record
		menu(detail, R.id.btn_more_select, 1);
		confirm();
		// The same row first blocks, then unblocks; each assertion runs only after that step's
		// success toast.
		waitFor(() -> detail.getString(R.string.block_success).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(find("cc_blacklist", "blackuserid", PARENT));
		menu(detail, R.id.btn_more_select, 1);
		confirm();
		waitFor(() -> detail.getString(R.string.unblock_success).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(find("cc_blacklist", "blackuserid", PARENT));

		menu(detail, R.id.btn_more_select, 2);
		confirm();
		// Waits until the teacher has no friend rows left, then checks that the parent's row in
		// particular is gone.
		waitFor(() -> store().select("cc_friends", f -> TEACHER.equals(f.get("userid").getAsString())).isEmpty());
		assertNull(find("cc_friends", "friendid", PARENT));
	}

	@Test
	public void chatKeepsASentMessageAsFailedSendsALocationForwardsPicksPhotosAndKeepsTheDraftAndHistory() throws IOException {
		MainIMActivity main = CcScreens.loginAsTeacher();
		Intent open = new Intent(main, ChatActivity.class).putExtra("cloudconstant_userid", PARENT)
				.putExtra("cloudconstant_name", "李家长");
		// The controller is kept because later steps deliver new intents to this same chat screen
		// and pause and stop it.
		ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = chatScreen.get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天见");
		chat.findViewById(R.id.btn_send).performClick();
		// Page 1 with a size of 20 covers the whole short history; the wait ends once the sent
		// message is stored.
		waitFor(() -> MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).size() == 1);
		XMPPMessageWapper sent = MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).get(0);
		assertEquals("明天见", sent.getMessage().getContent());
		// The message stays stored after the send is tried, and the wait ends only once its state
		// reads FAILED.
		waitFor(() -> MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).get(0).getSendState() == SendState.FAILED);

		GetLocationActivity location = Robolectric.buildActivity(GetLocationActivity.class).setup().get();
		ListView places = location.findViewById(R.id.lv);
		waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		// Picking the first place makes the location screen start the chat with the place in the
		// "position" extra.
		places.performItemClick(null, 0, 0);
		Intent picked = shadowOf(location).getNextStartedActivity();
		Position place = (Position) picked.getSerializableExtra("position");
		assertEquals(ChatActivity.class.getName(), picked.getComponent().getClassName());
		// Delivered as a new intent to the open chat, which sends the place as the second message.
		chatScreen.newIntent(picked);
		waitFor(() -> MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).size() == 2);
		List<XMPPMessageWapper> both = MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20);
		// The place's name must appear somewhere in the stored messages' text form.
		assertEquals(true, both.toString().contains(place.getName()));

		Intent forward = new Intent(chat, ForwardActivity.class).putExtra("extra_forward_type", "MESSAGE")
				.putExtra("extra_forward_text", "明天见").putExtra("extra_forward_list_text", new String[] { "明天见" });
		ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
		ListView recent = picker.findViewById(R.id.lv);
		// Real rows start after the header views, so the first contact is at the header count.
		int first = recent.getHeaderViewsCount();
		// Waits for at least one row beyond headers and footers; for example, with 1 header and no
		// footer, the count must exceed 1 and the click goes to position 1.
		waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > first + recent.getFooterViewsCount());
		recent.performItemClick(null, first, first);
		confirm();
		// The picker's result names the chosen recipient and marks the chat as opened for a
		// forward.
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(PARENT, chosen.getStringExtra("cloudconstant_userid"));
		assertEquals(true, chosen.getBooleanExtra("forward", false));

		// The plus button opens the tool panel, and its image entry starts the photo source
		// screen.
		chat.findViewById(R.id.chatting_plus_btn).performClick();
		chat.findViewById(R.id.tv_image).performClick();
		SelectPicActivity select = next(chat, SelectPicActivity.class);
		select.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(select).peekNextStartedActivityForResult().intent;
		// Acts as the gallery's answer, with one picked file in select_photo_list.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_photo_list", new ArrayList<>(List.of(photo(chat, "class.jpg")))));
		// The source screen then starts the chat with the picked photo; handing that intent to the
		// open chat stores the third message.
		chatScreen.newIntent(shadowOf(select).getNextStartedActivity());
		waitFor(() -> MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).size() == 3);

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周末见");
		// The text typed into the box is not sent. Pausing and stopping the screen is what saves
		// it as a draft.
		chatScreen.pause().stop();
		// The draft key is the owner, "_EXTRA_DRAFT_", then the peer, so drafts are kept apart for
		// each account and chat.
		waitFor(() -> "周末见".equals(new PreferenceHelper(chat).getString(TEACHER + "_EXTRA_DRAFT_" + PARENT, "")));
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("周末见", ((EditText) again.findViewById(R.id.et_sendmessage)).getText().toString());
		ListView history = again.findViewById(R.id.listview);
		// The reopened chat shows exactly the three stored messages, counted without headers and
		// footers; the draft does not count as a message.
		waitFor(() -> history.getAdapter() != null
				&& history.getAdapter().getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount() == 3);
	}

	/** On screen, with room, and under no bar laid over the window's content. */
	private static boolean seen(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view's frame in window coordinates; its size is the laid-out size, so an unlaid view
		// gives an empty rectangle.
		Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
		ViewGroup decor = (ViewGroup) v.getRootView();
		// Children after the first are treated as bars laid over the content. Any shown one that
		// overlaps the view hides it.
		for (int i = 1; i < decor.getChildCount(); i++) {
			View bar = decor.getChildAt(i);
			if (bar.isShown() && Rect.intersects(r, new Rect(bar.getLeft(), bar.getTop(), bar.getRight(), bar.getBottom()))) {
				return false;
			}
		}
		// r.intersect clips to the decor, so a view only partly on screen still counts. For
		// example, a 100 by 40 view at y 1900 in a 1920-high decor overlaps it and passes.
		return v.isShown() && !r.isEmpty() && r.intersect(0, 0, decor.getWidth(), decor.getHeight());
	}

	/** The laid-out view of a list row showing the text in the view of the given id, or null. */
	private static View shownRow(ListView list, int id, String text) {
		// Only the rows laid out on screen are list children, so rows scrolled out of view are
		// never found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			// The text must match exactly, and the row must also pass seen, not only exist.
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && seen(v)) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void chatShowsItsTitleAndTheSentMessagesAndOneLargeOnADoubleTap() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class)
				.putExtra("cloudconstant_userid", PARENT).putExtra("cloudconstant_name", "李家长")).setup().get();
		for (String text : new String[] { "明天见", "周末见" }) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
			chat.findViewById(R.id.btn_send).performClick();
		}
		ListView list = chat.findViewById(R.id.listview);
		// Both sent messages must show in laid-out rows before the title and the double tap are
		// checked.
		waitFor(() -> shownRow(list, R.id.tv_chatcontent, "明天见") != null && shownRow(list, R.id.tv_chatcontent, "周末见") != null);
		assertTrue(seen(chat.findViewById(R.id.tv_chat_title)));
		View first = shownRow(list, R.id.tv_chatcontent, "明天见");
		// Two clicks in a row count as the double tap that opens the large text popup.
		first.performClick();
		first.performClick();
		TextView large = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_text);
		assertEquals("明天见", large.getText().toString());
	}

	/** Whether the view lies within the row (its label's row) on screen. */
	private static boolean within(View v, View row) {
		// Only the vertical extent is compared: v fits in the row when its top is at or below the
		// row's top and its bottom at or above the row's bottom. For example, a row at y 200 with
		// height 100 holds a 40-high view at y 230, since 270 is not past 300.
		int[] a = new int[2];
		int[] b = new int[2];
		v.getLocationInWindow(a);
		row.getLocationInWindow(b);
		return a[1] >= b[1] && a[1] + v.getHeight() <= b[1] + row.getHeight();
	}

	@Test
	public void profileContactCircleAndGroupScreensShowTheirValuesInPlace() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		// find returns the stored record itself, so this edit is what the server answers with
		// later; putFile's return value becomes the avatar URL.
		find("users", "userId", TEACHER).addProperty("avatarUrl", store().putFile("t.jpg", new byte[] { 1 }));
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TextView name = profile.findViewById(R.id.tv_name_value);
		waitFor(() -> "王老师".contentEquals(name.getText()) && seen(name));
		assertTrue(within(name, profile.findViewById(R.id.rl_name)));
		profile.findViewById(R.id.rl_sex).performClick();
		View genders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The second button of the gender popup must read 男.
		assertEquals("男", ((TextView) genders.findViewById(R.id.btn_2)).getText().toString());

		for (String[] field : new String[][] { { "birthday", "1980-3-5" }, { "note", "爱运动" }, { "email", "li@school-portal.example" },
				{ "school", "实验小学" }, { "hobby", "跑步##" } }) {
			// The birthday, note, email, school and hobby fields are filled in so the detail
			// screen has values to show in its extra section.
			find("users", "userId", PARENT).addProperty(field[0], field[1]);
		}
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(main, ContactDetailActivity.class).putExtra("cloudconstant_userid", PARENT)).setup().get();
		TextView title = detail.findViewById(R.id.tv_title);
		waitFor(() -> "李家长".contentEquals(title.getText()) && detail.findViewById(R.id.tv_more).isShown());
		assertTrue(seen(title));
		// Expanding the extra section must show its "about" label once, not twice.
		detail.findViewById(R.id.tv_more).performClick();
		ArrayList<View> about = new ArrayList<>();
		detail.getWindow().getDecorView().findViewsWithText(about, detail.getString(R.string.userInfo_about), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, about.size());

		GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(main, GroupDetailActivity.class).putExtra("cloudconstant_id", "9001")).setup().get();
		ArrayList<View> groupTitle = new ArrayList<>();
		group.getWindow().getDecorView().findViewsWithText(groupTitle, "群组详情", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(seen(groupTitle.get(0)));

		UserCircleActivity mine = Robolectric.buildActivity(UserCircleActivity.class).setup().get();
		ListView circles = mine.findViewById(R.id.lv);
		waitFor(() -> circles.getChildCount() > 0);
		TextView men = circles.getChildAt(0).findViewById(R.id.tv_male);
		// The gender icon is the left compound drawable beside the count.
		assertNotNull(men.getCompoundDrawables()[0]); // the count's gender beside it

		CircleDetailActivity circle = Robolectric.buildActivity(CircleDetailActivity.class,
				new Intent(main, CircleDetailActivity.class).putExtra("circleId", "9001")).setup().get();
		waitFor(() -> "三年二班家校圈".contentEquals(((TextView) circle.findViewById(R.id.tv_title)).getText()));
		circle.findViewById(R.id.bt_right).performClick();
		CircleSettingActivity settings = next(circle, CircleSettingActivity.class);
		settings.findViewById(R.id.rl_edit_info).performClick();
		CircleEditInfoActivity info = next(settings, CircleEditInfoActivity.class);
		// The edit screen's back button must be on screen, and the name value must lie within its
		// row.
		assertTrue(seen(info.findViewById(R.id.back)) && within(info.findViewById(R.id.tv_name), info.findViewById(R.id.rl_edit_name)));
	}

	@Test
	public void aStrangersCardOpenedAfterARestartTakesTheSavedLoginForItsMoreRow() throws Exception {
		MainIMActivity main = CcScreens.loginAsTeacher();
		// the process starts again: the login is kept in the settings, no longer in memory
		Field cached = LoginUserManager.class.getDeclaredField("loginUserCache");
		// setAccessible lets the test read the field whatever access it is declared with.
		cached.setAccessible(true);
		((AtomicReference<?>) cached.get(null)).set(null);
		StrangerDetailActivity card = Robolectric.buildActivity(StrangerDetailActivity.class,
				new Intent(main, StrangerDetailActivity.class).putExtra("userid", PARENT)).setup().get();
		waitFor(() -> "李家长".contentEquals(((TextView) card.findViewById(R.id.tv_title)).getText()));
		card.findViewById(R.id.tv_more).performClick();
		confirm(); // the teacher's profile lacks a portrait: the card asks her to complete it
		// The only started screen checked is the profile editor that the confirmation opens.
		assertEquals(UserInfoActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recommendedNumbersShownAfterARestartCarryTheFriendsName() throws Exception {
		MainIMActivity main = CcScreens.loginAsTeacher();
		// From here on, the login has to be read back from the settings.
		forgetLogin();
		RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class, new Intent(main,
				RecommendListActivity.class).putStringArrayListExtra("recommendList", new ArrayList<>(List.of("13800000002"))))
				.setup().get();
		ListView rows = list.findViewById(R.id.lv_recommend);
		// The single row must carry the friend's name, not just the number.
		waitFor(() -> rows.getChildCount() == 1
				&& "李家长".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText()));
	}

	@Test
	public void theOwnAlbumOpenedAfterARestartOffersItsAddTile() throws Exception {
		MainIMActivity main = CcScreens.loginAsTeacher();
		forgetLogin();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, new Intent(main, AlbumActivity.class)
				.putExtra(AlbumPhotoManager.EXTRA_SELECT_TYPE, "0").putExtra(AlbumPhotoManager.EXTRA_SELECT_USERID, TEACHER)
				.putExtra(AlbumPhotoManager.EXTRA_UPDATE_DATE, 1L)).setup().get();
		GridView grid = album.findViewById(R.id.my_album_gv);
		// With no photos, the own album holds nothing but its add tile, so the count is 1.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1); // the add tile
	}

	/** The process starts again: the login is kept in the settings, no longer in memory. */
	private static void forgetLogin() throws Exception {
		// A static field, hence get(null); clearing the AtomicReference leaves only the login kept
		// in the settings.
		Field cached = LoginUserManager.class.getDeclaredField("loginUserCache");
		cached.setAccessible(true);
		((AtomicReference<?>) cached.get(null)).set(null);
	}

	@Test
	public void placePhotoPickersAndTheAlbumsDeleteBarShowTheirChoices() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		ListView places = Robolectric.buildActivity(GetLocationActivity.class).setup().get().findViewById(R.id.lv);
		// The first place row must be laid out and not covered by a bar.
		waitFor(() -> places.getChildCount() > 0 && seen(places.getChildAt(0)));
		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class).setup().get();
		assertTrue(seen(select.findViewById(R.id.btn_take_photo)) && seen(select.findViewById(R.id.btn_pick_photo)));
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, new Intent(main, AlbumActivity.class)
				.putExtra(AlbumPhotoManager.EXTRA_SELECT_TYPE, "0").putExtra(AlbumPhotoManager.EXTRA_SELECT_USERID, TEACHER)
				.putExtra(AlbumPhotoManager.EXTRA_UPDATE_DATE, 1L)).setup().get();
		GridView grid = album.findViewById(R.id.my_album_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1); // the add tile
		// Edit mode brings up the bottom delete bar, and its right button must become visible.
		album.findViewById(R.id.tv_edit).performClick();
		waitFor(() -> seen(album.findViewById(R.id.tv_bottom_right)));
	}

	@Test
	public void photoPreviewOpenedWithNothingPickedTakesATapOnItsSelectButton() {
		// The preview needs a logged-in user even with nothing to show.
		CcScreens.loginAsTeacher();
		// what the photo picker's preview button sends before any photo is picked
		PhotoSelectorPreviewActivity preview = Robolectric.buildActivity(PhotoSelectorPreviewActivity.class, new Intent()
				.putExtra("show_full_image_check", false).putStringArrayListExtra("preview_photo_list", new ArrayList<>()))
				.setup().get();
		preview.findViewById(R.id.bt_select).performClick();
		// With an empty list, tapping select must leave the done button disabled.
		assertTrue(!preview.findViewById(R.id.btn_done).isEnabled());
	}

	@Test
	public void theOriginalImageRowTappedTwiceSendsTheScaledImage() throws IOException {
		MainIMActivity main = CcScreens.loginAsTeacher();
		PhotoSelectorPreviewActivity preview = Robolectric.buildActivity(PhotoSelectorPreviewActivity.class, new Intent()
				.putExtra("show_full_image_check", true).putStringArrayListExtra("preview_photo_list", new ArrayList<>(List.of(photo(main, "pick.jpg")))))
				.setup().get();
		// The second tap turns the original image option back off.
		preview.findViewById(R.id.cb_send_origin_image_layout).performClick();
		preview.findViewById(R.id.cb_send_origin_image_layout).performClick();
		preview.findViewById(R.id.btn_done).performClick();
		// The default is true, so this passes only if the result sets full_image_check to false
		// explicitly.
		assertFalse(shadowOf(preview).getResultIntent().getBooleanExtra("full_image_check", true));
	}

	/** A small picture standing in for a photo the user picked. */
	private static String photo(Activity a, String name) throws IOException {
		// Written to the screen's cache dir; a second call with the same name overwrites the file.
		File f = new File(a.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A solid 8 by 8 ARGB bitmap compressed as JPEG at quality 90 gives a small but valid
			// image file; try-with-resources closes the stream.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	@Test
	public void profileShowsTheUserEditsFieldsAndChangesThePortrait() throws IOException {
		MainIMActivity main = CcScreens.loginAsTeacher();
		find("users", "userId", TEACHER).addProperty("birthday", "1985-6-1");
		find("users", "userId", TEACHER).addProperty("note", "爱读书");
		// Hobbies are kept joined by ##; the screen shows 读书、运动 for 读书##运动##, so the empty piece
		// after the trailing ## is dropped.
		find("users", "userId", TEACHER).addProperty("hobby", "读书##运动##");
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TextView name = profile.findViewById(R.id.tv_name_value);
		TextView sex = profile.findViewById(R.id.tv_sex_value);
		TextView birth = profile.findViewById(R.id.tv_birth_value);
		// the name is known before the server's answer arrives, the birthday only with it
		waitFor(() -> "王老师".contentEquals(name.getText()) && birth.getText().length() > 0);
		// The sex label is checked once the server's answer has arrived.
		assertEquals("女", sex.getText().toString());
		assertEquals("1985-6-1", birth.getText().toString());
		assertEquals("爱读书", ((TextView) profile.findViewById(R.id.tv_what_s_up_value)).getText().toString());
		assertEquals("读书、运动", ((TextView) profile.findViewById(R.id.tv_userInfo_hobby_value)).getText().toString());
		profile.findViewById(R.id.rl_birth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March and the stored birthday is
		// 1986-3-3.
		date.updateDate(1986, 2, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1986-3-3".equals(find("users", "userId", TEACHER).get("birthday").getAsString()));
		profile.findViewById(R.id.rl_email).performClick();
		UserInfoEditActivity email = next(profile, UserInfoEditActivity.class);
		((EditText) email.findViewById(R.id.et_editName)).setText("wang@school-portal.example");
		email.findViewById(R.id.btn_right).performClick();
		waitFor(() -> find("users", "userId", TEACHER).has("email"));
		assertEquals("wang@school-portal.example", find("users", "userId", TEACHER).get("email").getAsString());
		profile.findViewById(R.id.rl_sex).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2)
				.performClick();
		// Choosing 男 stores gender "1" on the server record.
		waitFor(() -> "1".equals(find("users", "userId", TEACHER).get("gender").getAsString()));
		assertEquals("男", sex.getText().toString());

		profile.findViewById(R.id.rl_icon).performClick();
		ViewLargerImageActivity larger = next(profile, ViewLargerImageActivity.class);
		larger.findViewById(R.id.tv_replace).performClick();
		Intent pick = shadowOf(larger).peekNextStartedActivityForResult().intent;
		// Acts as the portrait cropper's answer, giving the path of the new portrait file.
		shadowOf(larger).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("PORTRAIT_FILE_PATH", photo(main, "portrait.jpg")));
		// The uploaded portrait's URL keeps the file name, which is how the new avatar is
		// recognised.
		waitFor(() -> find("users", "userId", TEACHER).get("avatarUrl").getAsString().contains("portrait.jpg"));
	}

	@Test
	public void albumShowsUploadsAndDeletesPhotos() throws IOException {
		MainIMActivity main = CcScreens.loginAsTeacher();
		JsonObject old = new JsonObject();
		old.addProperty("photo_id", "p1");
		old.addProperty("owner", TEACHER);
		old.addProperty("photo_url", "http://www.school-portal.example/files/p1.jpg");
		old.addProperty("small_photo_url", "http://www.school-portal.example/files/p1.jpg");
		old.addProperty("create_time", 1L);
		old.addProperty("description", "开学典礼");
		old.addProperty("uploaduserid", TEACHER);
		// A photo already in the teacher's album before the screen opens.
		store().insert("cc_photos", old);
		Intent open = new Intent(main, AlbumActivity.class).putExtra(AlbumPhotoManager.EXTRA_SELECT_TYPE, "0")
				.putExtra(AlbumPhotoManager.EXTRA_SELECT_USERID, TEACHER).putExtra(AlbumPhotoManager.EXTRA_UPDATE_DATE, 1L);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
		GridView grid = album.findViewById(R.id.my_album_gv);
		// Position 0 is the add tile, followed by the stored photo.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2); // the add tile and the photo

		// Tapping the add tile starts the photo picker for a result.
		grid.performItemClick(null, 0, 0);
		Intent pick = shadowOf(album).peekNextStartedActivityForResult().intent;
		ArrayList<String> picked = new ArrayList<>(List.of(photo(main, "sports.jpg")));
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_photo_list", picked).putExtra("extra_description", "运动会"));
		// Waits for both the stored upload and the grid showing it, which makes 3 items.
		waitFor(() -> find("cc_photos", "description", "运动会") != null && grid.getAdapter().getCount() == 3);

		album.findViewById(R.id.tv_edit).performClick();
		// Positions change once edit mode drops the add tile, so the photo is found by its id
		// instead.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof AlbumPhotoInfo && "p1".equals(((AlbumPhotoInfo) item).getPhotoId())) {
				grid.performItemClick(null, i, i);
			}
		}
		// The delete button opens a popup, and its ok button confirms the deletion.
		album.findViewById(R.id.tv_bottom_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok)
				.performClick();
		waitFor(() -> find("cc_photos", "photo_id", "p1") == null);
		// Only the photo uploaded in this test is left.
		assertEquals(1, store().table("cc_photos").size());
	}

	@Test
	public void ownCardShowsItsAlbumStripWhosePhotoIsViewedAndDeleted() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		ContactDetailActivity card = ownCardWithPhoto(main, "p2");
		// The own card shows the album strip because the teacher has a photo.
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_album).getVisibility());
		card.findViewById(R.id.iv_photo).performClick();
		assertEquals(ImagePreviewActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

		card.findViewById(R.id.bt_more_photos).performClick();
		Intent open = shadowOf(card).peekNextStartedActivityForResult().intent;
		// The intent was peeked so the album's result can be routed back to the card below.
		AlbumActivity album = next(card, AlbumActivity.class);
		GridView grid = album.findViewById(R.id.my_album_gv);
		// The add tile and the single photo.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		album.findViewById(R.id.tv_edit).performClick();
		grid.performItemClick(null, 0, 0); // in edit mode the add tile is gone
		album.findViewById(R.id.tv_bottom_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok)
				.performClick();
		waitFor(() -> find("cc_photos", "photo_id", "p2") == null);
		// Pressing back is what makes the album finish and set its result for the card.
		album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(card).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// With its only photo deleted, the card hides the album strip.
		waitFor(() -> card.findViewById(R.id.ll_album).getVisibility() == View.GONE);
	}

	/** The teacher's own card with one photo of the teacher's in the store; waits until the strip's cover holds it. */
	private static ContactDetailActivity ownCardWithPhoto(MainIMActivity main, String photoId) {
		JsonObject mine = new JsonObject();
		mine.addProperty("photo_id", photoId);
		mine.addProperty("owner", TEACHER);
		mine.addProperty("photo_url", "http://www.school-portal.example/files/p2.jpg");
		mine.addProperty("uploaduserid", TEACHER);
		// Only the id, owner, URL and uploader are set; no time or description is given.
		store().insert("cc_photos", mine);
		ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(main, ContactDetailActivity.class).putExtra("cloudconstant_userid", TEACHER)).setup().get();
		// The card is opened on the teacher's own id, so it shows her album strip.
		waitFor(() -> card.findViewById(R.id.iv_photo) != null);
		return card;
	}

	@Test
	public void deletingTheOnlyPhotoInItsViewerEmptiesTheCardsAlbumStrip() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		ContactDetailActivity card = ownCardWithPhoto(main, "p3");
		card.findViewById(R.id.bt_more_photos).performClick();
		Intent open = shadowOf(card).peekNextStartedActivityForResult().intent;
		AlbumActivity album = next(card, AlbumActivity.class);
		GridView grid = album.findViewById(R.id.my_album_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Outside edit mode, position 0 is still the add tile.
		grid.performItemClick(null, 1, 1); // the photo, after the add tile
		Intent view = shadowOf(album).peekNextStartedActivityForResult().intent;
		AlbumPhotoActivity viewer = next(album, AlbumPhotoActivity.class);
		viewer.findViewById(R.id.bt_delete).performClick();
		confirm();
		// The viewer deletes on the server and finishes once the deletion is done.
		waitFor(() -> find("cc_photos", "photo_id", "p3") == null && viewer.isFinishing());
		// Results pass back up the chain one screen at a time: viewer to album, then album to
		// card.
		shadowOf(album).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(card).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		waitFor(() -> card.findViewById(R.id.ll_album).getVisibility() == View.GONE);
	}

	@Test
	public void circleIsCreatedFoundJoinedSetEditedAndLosesAMember() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		CircleCreateActivity create = Robolectric.buildActivity(CircleCreateActivity.class).setup().get();
		GridView types = create.findViewById(R.id.gv);
		// Two circle types are offered; position 1 is the second, stored as type_id "2".
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
		types.performItemClick(null, 1, 1);
		((EditText) create.findViewById(R.id.et_name)).setText("读书会");
		((EditText) create.findViewById(R.id.et_des)).setText("每周读一本书");
		ColorTagView pool = create.findViewById(R.id.select_color_tagview);
		// The first tag in the pool becomes the circle's system label, named 阅读 in the server's
		// answer.
		pool.getTagViews().get(0).performClick();
		// The first tap moves on to the place step; the second tap, after a place is picked,
		// submits the circle.
		create.findViewById(R.id.tv_right).performClick();
		ListView places = create.findViewById(R.id.lv);
		waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		Position place = (Position) places.getAdapter().getItem(0);
		// The picked place's point is noted before submitting, to compare with the one the server
		// stores.
		double latitude = place.getmLatitude(), longitude = place.getmLongitude();
		create.findViewById(R.id.tv_right).performClick();
		waitFor(() -> find("cc_circles", "circle_name", "读书会") != null);
		JsonObject made = find("cc_circles", "circle_name", "读书会");
		assertEquals("2", made.get("type_id").getAsString());
		assertEquals(latitude, made.get("latitude").getAsDouble(), 1e-6); // the picked place's own point
		assertEquals(longitude, made.get("longitude").getAsDouble(), 1e-6);
		assertEquals("阅读", made.getAsJsonArray("sys_lable").get(0).getAsJsonObject().get("name").getAsString());
		UserCircleActivity mine = next(create, UserCircleActivity.class);
		ListView circles = mine.findViewById(R.id.lv);
		// The list shows two circles once the new one is added.
		waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() == 2);
	
		JsonObject parents = new JsonObject();
		parents.addProperty("circle_id", "9002");
		parents.addProperty("circle_name", "家长交流圈");
		parents.addProperty("userid", PARENT);
		parents.add("member", new com.google.gson.JsonArray());
		parents.getAsJsonArray("member").add(PARENT);
		// A circle owned by the parent, for the teacher to find and join.
		store().insert("cc_circles", parents);
		CircleSearchActivity search = Robolectric.buildActivity(CircleSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("家长");
		search.findViewById(R.id.tv_operation).performClick();
		CirclesListActivity found = next(search, CirclesListActivity.class);
		ListView foundList = found.findViewById(R.id.lv);
		assertEquals(1, foundList.getAdapter().getCount() - foundList.getHeaderViewsCount() - foundList.getFooterViewsCount());
		// Position after the headers; the id passed is 0.
		foundList.performItemClick(null, foundList.getHeaderViewsCount(), 0);
		CircleDetailActivity detail = next(found, CircleDetailActivity.class);
		waitFor(() -> "家长交流圈".contentEquals(((TextView) detail.findViewById(R.id.tv_title)).getText()));
		waitFor(() -> UserInfoCache.getCircle("9002") != null); // the join needs the details' member limit
		detail.findViewById(R.id.rl_bottom_left).performClick();
		// The join sends an application to the circle's owner, so the parent is the receiver.
		waitFor(() -> find("cc_circle_applies", "circle_id", "9002") != null);
		assertEquals(PARENT, find("cc_circle_applies", "circle_id", "9002").get("receiver").getAsString());
	

		String readers = made.get("circle_id").getAsString();
		// The parent is added straight into the server's member list of the new circle, so there
		// is a member to remove.
		find("cc_circles", "circle_id", readers).getAsJsonArray("member").add(PARENT);
		CircleDetailActivity own = Robolectric.buildActivity(CircleDetailActivity.class,
				new Intent(main, CircleDetailActivity.class).putExtra("circleId", readers)).setup().get();
		waitFor(() -> "读书会".contentEquals(((TextView) own.findViewById(R.id.tv_title)).getText()));
		own.findViewById(R.id.ll_detail_content).performClick();
		CircleMemberListActivity members = next(own, CircleMemberListActivity.class);
		ListView memberRows = members.findViewById(R.id.lv);
		// The teacher and the parent.
		assertEquals(2, memberRows.getAdapter().getCount());
		// Long-pressing row 1, the parent, opens the remove popup; its ok button is followed by a
		// confirmation dialog.
		memberRows.getOnItemLongClickListener().onItemLongClick(memberRows, memberRows, 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok)
				.performClick();
		confirm();
		waitFor(() -> find("cc_circles", "circle_id", readers).getAsJsonArray("member").size() == 1);

		own.findViewById(R.id.bt_right).performClick();
		CircleSettingActivity settings = next(own, CircleSettingActivity.class);
		SwitchButton photos = settings.findViewById(R.id.cb_allow_add_photo);
		photos.setChecked(!photos.isChecked());
		// Read after the toggle, so it holds the state the server is expected to store: "1" if
		// checked, "0" if not.
		String permit = photos.isChecked() ? "1" : "0";
		waitFor(() -> permit.equals(find("cc_circles", "circle_id", readers).get("photo_permit").getAsString()));
		settings.findViewById(R.id.rl_edit_info).performClick();
		CircleEditInfoActivity info = next(settings, CircleEditInfoActivity.class);
		info.findViewById(R.id.rl_edit_name).performClick();
		CircleEditNameActivity rename = next(info, CircleEditNameActivity.class);
		((EditText) rename.findViewById(R.id.et_value)).setText("周末读书会");
		rename.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "周末读书会".equals(find("cc_circles", "circle_id", readers).get("circle_name").getAsString()));
		info.findViewById(R.id.rl_edit_introduct).performClick();
		CircleEditIntroductActivity intro = next(info, CircleEditIntroductActivity.class);
		((EditText) intro.findViewById(R.id.et_introduct)).setText("每月读两本书");
		intro.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "每月读两本书".equals(find("cc_circles", "circle_id", readers).get("description").getAsString()));
		info.findViewById(R.id.rl_edit_lable).performClick();
		CircleLabelEditActivity labels = next(info, CircleLabelEditActivity.class);
		((ColorTagView) labels.findViewById(R.id.select_color_tagview)).getTagViews().get(1).performClick();
		labels.findViewById(R.id.tv_send).performClick();
		waitFor(() -> find("cc_circles", "circle_id", readers).getAsJsonArray("sys_lable").size() == 2);
	}

	@Test
	public void circleDetailOpenedFromAGroupChatWithOnlyTheCircleIdFillsIn() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		// Group chat opened with nothing but the circle's id and extend type 1.
		Intent open = new Intent(main, ChatActivity.class).putExtra("group_chat", true)
				.putExtra("cloudconstant_id", "9001").putExtra("grou_extend_type", 1);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		chat.findViewById(R.id.btn_group_detail).performClick();
		// From such a chat, the group detail button opens the circle's detail, which has to fetch
		// the rest from the id alone.
		CircleDetailActivity detail = next(chat, CircleDetailActivity.class);
		waitFor(() -> "三年二班家校圈".contentEquals(((TextView) detail.findViewById(R.id.tv_title)).getText()));
	}

	private static GroupMember member(String id, String name) {
		GroupMember m = new GroupMember();
		m.setMemberId(id);
		m.setMemberName(name);
		return m;
	}

	/** The teacher creates the group "家委会" with one parent in it. */
	private static GroupCreateDetailActivity groupCreated(MainIMActivity main) {
		// The founder herself and one student.
		ArrayList<GroupMember> picked = new ArrayList<>(List.of(member(TEACHER, "王老师"), member("4001", "李小明")));
		GroupCreateDetailActivity create = Robolectric.buildActivity(GroupCreateDetailActivity.class,
				new Intent(main, GroupCreateDetailActivity.class).putParcelableArrayListExtra("groupmenberlist", picked))
				.setup().get();
		((EditText) create.findViewById(R.id.et_group_name)).setText("家委会");
		// The caller has to wait for the outcome; this method only submits.
		create.findViewById(R.id.btn_create).performClick();
		return create;
	}

	@Test
	public void groupIsCreatedListedSetGainsAndLosesAMember() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		GroupCreateDetailActivity create = groupCreated(main);
		// Creating the group starts its chat, which carries the new group's id.
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		Intent chat = shadowOf(create).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		String groupId = chat.getStringExtra("cloudconstant_id");
		assertEquals(2, find("cc_groups", "group_id", groupId).getAsJsonArray("member").size());

		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView list = groups.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(main, GroupDetailActivity.class).putExtra("cloudconstant_id", groupId)
						.putExtra("cloudconstant_name", "家委会")).setup().get();
		ListView members = detail.findViewById(R.id.lv_content);
		// Waits for the member list; with two members the adapter has at least three items.
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 3);

		detail.findViewById(R.id.rl_detail_setting).performClick();
		GroupSettingActivity settings = next(detail, GroupSettingActivity.class);
		waitFor(() -> settings.findViewById(R.id.tv_delete).getVisibility() == View.VISIBLE);
		CheckBox secret = settings.findViewById(R.id.cb_set_private);
		secret.performClick();
		// Read after the click, so it names the type the server should now store.
		String kind = secret.isChecked() ? "private" : "public";
		waitFor(() -> kind.equals(find("cc_groups", "group_id", groupId).get("group_type").getAsString()));

		detail.findViewById(R.id.btn_add).performClick();
		Intent add = shadowOf(detail).peekNextStartedActivityForResult().intent;
		CloudcallNumberChooseActivity chooser = next(detail, CloudcallNumberChooseActivity.class);
		ListView friends = chooser.findViewById(R.id.listview);
		waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > friends.getHeaderViewsCount());
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			// getView builds a fresh row for every position, so rows that are not laid out on
			// screen are reached too; the row's tag under linkman_text holds the member's id.
			View row = friends.getAdapter().getView(i, null, friends).findViewById(R.id.con_linkman_item);
			if (row != null && PARENT.equals(row.getTag(R.id.linkman_text))) {
				row.performClick();
			}
		}
		chooser.findViewById(R.id.tv_ok).performClick();
		waitFor(chooser::isFinishing);
		// The chooser's picks reach the detail screen only through this delivered result.
		shadowOf(detail).receiveResult(add, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		waitFor(() -> find("cc_groups", "group_id", groupId).getAsJsonArray("member").size() == 3);

		waitFor(() -> members.getAdapter().getCount() >= 4);
		// Long-pressing position 3 removes that member after the confirmation, so the server's
		// list goes back to 2.
		members.getOnItemLongClickListener().onItemLongClick(members, null, 3, 3);
		confirm();
		waitFor(() -> find("cc_groups", "group_id", groupId).getAsJsonArray("member").size() == 2);
	}

	/** The teacher's group g9 "家委会" in the store, listed once so that it stands in the local table too; returns its member entry. */
	private static JsonObject teachersGroupListed() {
		JsonObject group = new JsonObject();
		group.addProperty("group_id", "g9");
		group.addProperty("group_name", "家委会");
		group.addProperty("founder", TEACHER);
		group.add("member", new com.google.gson.JsonArray());
		JsonObject me = new JsonObject();
		me.addProperty("id", TEACHER);
		me.addProperty("name", "王老师");
		group.getAsJsonArray("member").add(me);
		store().insert("cc_groups", group);
		// Opening the group list makes the app fetch the group and keep it locally.
		ListView groups = Robolectric.buildActivity(GroupListActivity.class).setup().get().findViewById(R.id.listview);
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > groups.getHeaderViewsCount());
		return me;
	}

	@Test
	public void aGroupIsNotCreatedUnderTheNameOfOneTheUserHas() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		teachersGroupListed();

		GroupCreateDetailActivity create = groupCreated(main);
		waitFor(() -> create.getString(R.string.group_name_already_exist).equals(ShadowToast.getTextOfLatestToast()));
		// g.has skips groups stored without a name; exactly one group must carry the name.
		assertEquals(1, store().select("cc_groups", g -> g.has("group_name") && "家委会".equals(g.get("group_name").getAsString())).size());
	}

	@Test
	public void aLongPressOnTheGroupDetailsHeaderIsIgnored() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(main, GroupDetailActivity.class).putExtra("cloudconstant_id", "9001")).setup().get();
		ListView members = detail.findViewById(R.id.lv_content);
		// Position 0 is the header, and the listener returns false for it.
		assertEquals(false, members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0));
	}

	@Test
	public void groupNicknameIsSavedAndTheSettingsCloseShowingIt() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		JsonObject me = teachersGroupListed();
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(main, GroupDetailActivity.class).putExtra("cloudconstant_id", "g9")).setup().get();
		ListView members = detail.findViewById(R.id.lv_content);
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 2);

		detail.findViewById(R.id.rl_detail_setting).performClick();
		GroupSettingActivity settings = next(detail, GroupSettingActivity.class);
		settings.findViewById(R.id.rl_alias).performClick();
		// The alias field is the same EditText id the remark screen uses.
		type(settings, R.id.et_groupName, "王班主任");
		settings.findViewById(R.id.btn_ok).performClick();
		waitFor(settings::isFinishing);
		assertEquals("王班主任", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
		// The server updated the teacher's entry in the group in place.
		assertEquals("王班主任", me.get("name").getAsString());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The number and verification-code steps the register and find-password screens share. */
	private static void verify(Activity a, String number) {
		type(a, R.id.et_phonenum, number);
		a.findViewById(R.id.btn_get_verificationcode_sms).performClick();
		// Waits until the server has issued a code for the number and the screen shows its code
		// field.
		waitFor(() -> find("cc_codes", "phone", number) != null && a.findViewById(R.id.et_verificationcode) != null);
		// The code is read from the server's record instead of an SMS.
		type(a, R.id.et_verificationcode, find("cc_codes", "phone", number).get("code").getAsString());
		a.findViewById(R.id.btn_submit_verificationcode).performClick();
		// The password fields appear only once the code is accepted.
		waitFor(() -> a.findViewById(R.id.et_pwd_1) != null);
	}

	@Test
	public void accountScreensChangeThePasswordListPeopleShareRegisterFindThePasswordAndLogIn() throws Exception {
		MainIMActivity main = CcScreens.loginAsTeacher();
		ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// The check code shown on the screen is typed back in.
		type(change, R.id.et_valication_code, ((TextView) change.findViewById(R.id.tv_verificationcode)).getText().toString());
		type(change, R.id.et_original_pwd, "123");
		type(change, R.id.et_new_pwd, "circle456");
		change.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "circle456".equals(find("cc_accounts", "userid", TEACHER).get("pwd").getAsString()));

		JsonObject blocked = new JsonObject();
		blocked.addProperty("userid", TEACHER);
		blocked.addProperty("blackuserid", "4002");
		store().insert("cc_blacklist", blocked);
		BlockListActivity blockList = Robolectric.buildActivity(BlockListActivity.class).setup().get();
		ListView rows = blockList.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// A freshly built row's unblock button, clicked without the list being laid out.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_unblock).performClick();
		waitFor(() -> find("cc_blacklist", "blackuserid", "4002") == null);

		RecmdPeopleActivity people = Robolectric.buildActivity(RecmdPeopleActivity.class).setup().get();
		ListView recommended = people.findViewById(R.id.lv_recmd_people);
		// the parent (the teacher herself and students without a number are left out)
		waitFor(() -> recommended.getAdapter().getCount() - recommended.getHeaderViewsCount()
				- recommended.getFooterViewsCount() == 1);
		StubServer server = StubServer.start();
		try {
			// a load the server does not answer in time ends with the empty-list prompt
			server.route("/Auth/share/getrecommenduserlist.do", req -> {
				// Sleeps 9 seconds before returning null, longer than the screen waits for its
				// list.
				Thread.sleep(9000);
				return null;
			});
			RecmdPeopleActivity slow = Robolectric.buildActivity(RecmdPeopleActivity.class).setup().get();
			waitFor(() -> slow.findViewById(R.id.tv_tips).isShown());
		} finally {
			// Restores the usual routes even if the wait fails, so later steps get normal answers.
			CircleHandlers.register(server);
		}
		ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.Compose");
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addCategory(Intent.CATEGORY_DEFAULT);
		sends.addDataType("text/*");
		// a phone with many share targets: SMS still comes first
		for (int i = 0; i < 31; i++) {
			ComponentName other = new ComponentName("cn.example.share" + i, "cn.example.Share");
			shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
			shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, sends);
		}
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(sms);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(sms, sends);
		people.findViewById(R.id.tv_invite).performClick();
		SharePlatformActivity share = next(people, SharePlatformActivity.class);
		GridView apps = share.findViewById(R.id.gv_share_app);
		// The first tile in the grid must start the SMS app.
		apps.getAdapter().getView(0, null, apps).performClick();
		assertEquals(sms, shadowOf(share).getNextStartedActivity().getComponent());
		// Inviting records one share point on the server.
		waitFor(() -> store().table("cc_share_points").size() == 1);

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(main, RegisterActivity.class).putExtra("registerType", 0)).setup().get();
		verify(register, "13900000009");
		type(register, R.id.et_name, "赵家长");
		type(register, R.id.et_pwd_1, "secret1");
		type(register, R.id.et_pwd_2, "secret1");
		register.findViewById(R.id.btn_submit_password).performClick();
		// Registering creates both the user profile and the account with its password.
		waitFor(() -> find("users", "mobile", "13900000009") != null && find("cc_accounts", "number", "13900000009") != null);
		assertEquals("赵家长", find("users", "mobile", "13900000009").get("userName").getAsString());
		assertEquals("secret1", find("cc_accounts", "number", "13900000009").get("pwd").getAsString());
		// registering logs the new number in (the module keeps it with its country code)
		waitFor(() -> UserStore.getLastLoggedInUser(main, "8613900000009") != null);

		FindPasswordActivity lost = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		verify(lost, "13900000009");
		type(lost, R.id.et_pwd_1, "secret2");
		type(lost, R.id.et_pwd_2, "secret2");
		lost.findViewById(R.id.btn_submit_password).performClick();
		// Resetting the password changes the stored password of the same account.
		waitFor(() -> "secret2".equals(find("cc_accounts", "number", "13900000009").get("pwd").getAsString()));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(main, LoginActivity.class).putExtra("login_other_place", true)).setup().get();
		// Opened as if the account had logged in elsewhere, the login screen fills in the newly
		// registered number and shows its info text.
		assertEquals("13900000009", ((EditText) login.findViewById(R.id.et_phoneNumber)).getText().toString());
		assertTrue(login.findViewById(R.id.textlogininfo).isShown());
	}
}
