package cc.velroro.circle.ui;

import static cc.velroro.circle.ui.CcScreens.PARENT;
import static cc.velroro.circle.ui.CcScreens.TEACHER;
import static cc.velroro.circle.ui.CcScreens.confirm;
import static cc.velroro.circle.ui.CcScreens.next;
import static cc.velroro.circle.ui.CcScreens.store;
import static cc.velroro.circle.ui.CcScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.google.gson.JsonObject;
import com.velroro.utils.map.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.manager.AlbumPhotoManager;
import cc.velroro.circle.map.GetLocationActivity;
import cc.velroro.circle.xmpp.ChatActivity;
import cc.velroro.circle.xmpp.CircleMessageCodec.SendState;
import cc.velroro.circle.xmpp.XMPPMessageWapper;

/** One test a job of the circle module's screens, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class CcScreensJobsTest {

	/** Picks a row of the "more" menu a detail screen shows. */
	private static void menu(Activity a, int id, int position) {
		a.findViewById(id).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = popup.getContentView().findViewById(R.id.lv_more_select);
		rows.performItemClick(null, position, position);
	}

	private static JsonObject find(String table, String field, String value) {
		return store().find(table, field, value);
	}

	@Test
	public void contactDetailSetsARemarkBlocksUnblocksAndDeletesTheFriend() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		Intent open = new Intent(main, ContactDetailActivity.class).putExtra("cloudconstant_userid", PARENT);
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		TextView title = detail.findViewById(R.id.tv_title);
		waitFor(() -> "李家长".contentEquals(title.getText()));

		menu(detail, R.id.btn_more_select, 0);
		Intent remarkIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		RemarkActivity remark = next(detail, RemarkActivity.class);
		((EditText) remark.findViewById(R.id.et_groupName)).setText("小明爸爸");
		remark.findViewById(R.id.tv_send).performClick();
		waitFor(remark::isFinishing);
		assertEquals("小明爸爸", find("cc_remarks", "buddyid", PARENT).get("remark").getAsString());
		shadowOf(detail).receiveResult(remarkIntent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		assertEquals("小明爸爸", title.getText().toString());

		menu(detail, R.id.btn_more_select, 1);
		confirm();
		waitFor(() -> find("cc_blacklist", "blackuserid", PARENT) != null);
		menu(detail, R.id.btn_more_select, 1);
		confirm();
		waitFor(() -> find("cc_blacklist", "blackuserid", PARENT) == null);

		menu(detail, R.id.btn_more_select, 2);
		confirm();
		waitFor(() -> store().select("cc_friends", f -> TEACHER.equals(f.get("userid").getAsString())).isEmpty());
		assertNull(find("cc_friends", "friendid", PARENT));
	}

	@Test
	public void chatKeepsASentMessageAsFailedSendsALocationAndForwards() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		Intent open = new Intent(main, ChatActivity.class).putExtra("cloudconstant_userid", PARENT)
				.putExtra("cloudconstant_name", "李家长");
		ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = chatScreen.get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天见");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).size() == 1);
		XMPPMessageWapper sent = MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).get(0);
		assertEquals("明天见", sent.getMessage().getContent());
		waitFor(() -> MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).get(0).getSendState() == SendState.FAILED);

		GetLocationActivity location = Robolectric.buildActivity(GetLocationActivity.class).setup().get();
		ListView places = location.findViewById(R.id.lv);
		waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		Intent picked = shadowOf(location).getNextStartedActivity();
		Position place = (Position) picked.getSerializableExtra("position");
		assertEquals(ChatActivity.class.getName(), picked.getComponent().getClassName());
		chatScreen.newIntent(picked);
		waitFor(() -> MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20).size() == 2);
		List<XMPPMessageWapper> both = MessageStore.loadMessages(chat, TEACHER, PARENT, 1, 20);
		assertEquals(true, both.toString().contains(place.getName()));

		Intent forward = new Intent(chat, ForwardActivity.class).putExtra("extra_forward_type", "MESSAGE")
				.putExtra("extra_forward_text", "明天见").putExtra("extra_forward_list_text", new String[] { "明天见" });
		ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
		ListView recent = picker.findViewById(R.id.lv);
		int first = recent.getHeaderViewsCount();
		waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > first + recent.getFooterViewsCount());
		recent.performItemClick(null, first, first);
		confirm();
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(PARENT, chosen.getStringExtra("cloudconstant_userid"));
		assertEquals(true, chosen.getBooleanExtra("forward", false));
	}

	/** A small picture standing in for a photo the user picked. */
	private static String photo(Activity a, String name) throws IOException {
		File f = new File(a.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	@Test
	public void profileShowsTheUserEditsAFieldAndChangesThePortrait() throws IOException {
		MainIMActivity main = CcScreens.loginAsTeacher();
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TextView name = profile.findViewById(R.id.tv_name_value);
		TextView sex = profile.findViewById(R.id.tv_sex_value);
		waitFor(() -> "王老师".contentEquals(name.getText()));
		assertEquals("女", sex.getText().toString());
		profile.findViewById(R.id.rl_sex).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2)
				.performClick();
		waitFor(() -> "1".equals(find("users", "userId", TEACHER).get("gender").getAsString()));
		assertEquals("男", sex.getText().toString());

		profile.findViewById(R.id.rl_icon).performClick();
		ViewLargerImageActivity larger = next(profile, ViewLargerImageActivity.class);
		larger.findViewById(R.id.tv_replace).performClick();
		Intent pick = shadowOf(larger).peekNextStartedActivityForResult().intent;
		shadowOf(larger).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("PORTRAIT_FILE_PATH", photo(main, "portrait.jpg")));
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
		store().insert("cc_photos", old);
		Intent open = new Intent(main, AlbumActivity.class).putExtra(AlbumPhotoManager.EXTRA_SELECT_TYPE, "0")
				.putExtra(AlbumPhotoManager.EXTRA_SELECT_USERID, TEACHER).putExtra(AlbumPhotoManager.EXTRA_UPDATE_DATE, 1L);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
		GridView grid = album.findViewById(R.id.my_album_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2); // the add tile and the photo

		grid.performItemClick(null, 0, 0);
		Intent pick = shadowOf(album).peekNextStartedActivityForResult().intent;
		ArrayList<String> picked = new ArrayList<>(List.of(photo(main, "sports.jpg")));
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_photo_list", picked).putExtra("extra_description", "运动会"));
		waitFor(() -> find("cc_photos", "description", "运动会") != null && grid.getAdapter().getCount() == 3);

		album.findViewById(R.id.tv_edit).performClick();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof AlbumPhotoInfo && "p1".equals(((AlbumPhotoInfo) item).getPhotoId())) {
				grid.performItemClick(null, i, i);
			}
		}
		album.findViewById(R.id.tv_bottom_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok)
				.performClick();
		waitFor(() -> find("cc_photos", "photo_id", "p1") == null);
		assertEquals(1, store().table("cc_photos").size());
	}
}
