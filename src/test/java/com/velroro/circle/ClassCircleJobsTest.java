package com.velroro.circle;

import static com.velroro.circle.CircleScreens.PARENT;
import static com.velroro.circle.CircleScreens.TEACHER;
import static com.velroro.circle.CircleScreens.choose;
import static com.velroro.circle.CircleScreens.confirm;
import static com.velroro.circle.CircleScreens.row;
import static com.velroro.circle.CircleScreens.rows;
import static com.velroro.circle.CircleScreens.tap;
import static com.velroro.circle.CircleScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentClassCircleDetail;
import com.velroro.circle.ui.fragment.content.FragmentClassCircleMain;
import com.velroro.circle.ui.fragment.content.FragmentHistoryMsg;
import com.velroro.circle.ui.fragment.content.FragmentIndividualAlbum;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.circle.ui.fragment.content.FragmentPublish;
import com.velroro.circle.ui.fragment.content.FragmentVisbleRange;
import com.velroro.circle.ui.fragment.top.FragmentTopSuspend;
import com.velroro.circle.ui.fragment.top.FragmentTopTitle;
import com.velroro.circle.ui.view.CircleMainTipsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The class circle's jobs, one test each, from the class circle screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleJobsTest {
	private final CircleScreens s = new CircleScreens();

	private ListView feed() {
		return (ListView) s.find(FragmentClassCircleMain.class, R.id.listView);
	}

	@Test
	public void browseTheFeedRefreshLoadMoreAndCover() {
		for (int i = 0; i < 21; i++) {
			s.post("old" + i, PARENT, "第" + i + "条", 1750000000000L + i);
		}
		JsonObject cover = new JsonObject();
		cover.addProperty("userid", TEACHER);
		cover.addProperty("imgurl", s.store.putFile("cover.jpg", new byte[] {1}));
		s.store.insert("circle_covers", cover);
		s.open(TEACHER);
		waitFor(() -> rows(feed()) == 20);
		s.page(FragmentClassCircleMain.class).onListViewLoadMore();
		waitFor(() -> rows(feed()) == 23);
		waitFor(() -> cover.get("imgurl").getAsString().equals(MediaInfoDBManager.find(RuntimeEnvironment.getApplication(),
				"USERID = ? and BUZTYPE = ? ", new String[] {TEACHER, "0"}).getMediaURL()));
	}

	@Test
	public void publishTextPostPhotoPostAndResendAFailedOne() throws Exception {
		s.open(TEACHER);
		waitFor(() -> rows(feed()) == 2);
		publishText("明天交作业");
		waitFor(() -> s.rowsOf("circle_moments", "text", "明天交作业").size() == 1 && rows(feed()) == 3);

		// a photo taken with the camera, only for me
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(s.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		tap(s.find(FragmentTopSuspend.class, R.id.btn_camera));
		choose("拍照");
		ShadowActivity.IntentForResult shot = shadowOf(s.activity).getNextStartedActivityForResult();
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(s.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PUBLISH);
		tap(s.find(FragmentPublish.class, R.id.ll_publish_range));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_VISBLERANGE);
		tap(s.find(FragmentVisbleRange.class, R.id.ll_visible_own));
		tap(s.find(FragmentTopTitle.class, R.id.btn_done));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PUBLISH);
		((EditText) s.find(FragmentPublish.class, R.id.edt_msg)).setText("今天的黑板报");
		tap(s.find(FragmentTopTitle.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_moments", "text", "今天的黑板报").size() == 1);
		JsonObject photoPost = s.rowsOf("circle_moments", "text", "今天的黑板报").get(0);
		assertEquals("1", photoPost.get("visible_type").getAsString());
		assertEquals(1, photoPost.getAsJsonArray("media").size());

		// refused while the server does not know the user: kept as failed, then sent again
		JsonObject teacher = s.store.find("users", "userId", TEACHER);
		s.store.delete("users", u -> u == teacher);
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
		publishText("补发的通知");
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN
				&& row(feed(), 0).findViewById(R.id.tv_send_false_title).getVisibility() == View.VISIBLE);
		s.store.insert("users", teacher);
		tap(row(feed(), 0).findViewById(R.id.tv_send_false_title));
		waitFor(() -> s.rowsOf("circle_moments", "text", "补发的通知").size() == 1);
	}

	private void publishText(String text) {
		tap(s.find(FragmentTopSuspend.class, R.id.btn_camera));
		choose("发文字");
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PUBLISH && s.page(FragmentPublish.class).isResumed());
		((EditText) s.find(FragmentPublish.class, R.id.edt_msg)).setText(text);
		tap(s.find(FragmentTopTitle.class, R.id.btn_send));
	}

	@Test
	public void commentReplyDeleteLikeUnlikeAndDeleteMyPost() {
		s.open(TEACHER);
		waitFor(() -> rows(feed()) == 2); // m2 by the parent, then m1 mine
		tap(row(feed(), 0).findViewById(R.id.btn_laud));
		waitFor(() -> s.rowsOf("circle_lauds", "msgid", "m2").size() == 1
				&& row(feed(), 0).findViewById(R.id.ly_laud_name).getVisibility() == View.VISIBLE);
		tap(row(feed(), 0).findViewById(R.id.btn_laud)); // and unlike
		waitFor(() -> s.rowsOf("circle_lauds", "msgid", "m2").isEmpty()
				&& row(feed(), 0).findViewById(R.id.ly_laud_name).getVisibility() != View.VISIBLE);

		tap(row(feed(), 0).findViewById(R.id.bt_msg_comment));
		((EditText) s.find(FragmentClassCircleMain.class, R.id.et_sendmessage)).setText("真棒");
		tap(s.find(FragmentClassCircleMain.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_comments", "text", "真棒").size() == 1);

		ListView comments = (ListView) row(feed(), 1).findViewById(R.id.lv_msg_comment_container);
		tap(row(comments, 0).findViewById(R.id.tv_content)); // the parent's comment: a reply
		((EditText) s.find(FragmentClassCircleMain.class, R.id.et_sendmessage)).setText("不客气");
		tap(s.find(FragmentClassCircleMain.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_comments", "replycommentid", "c1").size() == 1);

		waitFor(() -> rows((ListView) row(feed(), 0).findViewById(R.id.lv_msg_comment_container)) == 1);
		tap(row((ListView) row(feed(), 0).findViewById(R.id.lv_msg_comment_container), 0).findViewById(R.id.tv_content));
		confirm(); // my comment: delete it
		waitFor(() -> s.rowsOf("circle_comments", "text", "真棒").isEmpty());

		tap(row(feed(), 1).findViewById(R.id.btn_delete));
		confirm();
		waitFor(() -> s.rowsOf("circle_moments", "msgid", "m1").isEmpty() && rows(feed()) == 1);
	}

	@Test
	public void openDetailAlbumAndPhotoViewer() {
		JsonObject photo = s.post("m3", TEACHER, "运动会照片", 1760001000000L);
		JsonObject media = new JsonObject();
		media.addProperty("index", 0);
		media.addProperty("mediaUrl", s.store.putFile("run.jpg", new byte[] {1}));
		media.addProperty("mediaSmallUrl", media.get("mediaUrl").getAsString());
		photo.add("media", new com.google.gson.JsonArray());
		photo.getAsJsonArray("media").add(media);
		photo.addProperty("msgtype", "1");
		s.open(TEACHER);
		waitFor(() -> rows(feed()) == 3);

		tap(row(feed(), 2).findViewById(R.id.tv_laud_count)); // m1: its likes and comments
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL);
		waitFor(() -> "明天春游，请带好水杯和帽子。".equals(
				((TextView) s.find(FragmentClassCircleDetail.class, R.id.tv_item_msg)).getText().toString()));
		s.back();
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);

		tap(row(feed(), 0).findViewById(R.id.iv_item_img_only)); // the photo, full screen
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE);
		s.back();
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);

		tap(row(feed(), 1).findViewById(R.id.iv_item_icon)); // the parent's album
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM && album() == 1);
		s.back();
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);

		tap(row(feed(), 0).findViewById(R.id.iv_item_icon)); // my album, then its photo post
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM && album() == 2);
		ListView album = (ListView) s.find(FragmentIndividualAlbum.class, R.id.listView);
		tap(row(album, 0).findViewById(R.id.layout_root));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO
				&& "运动会照片".equals(((TextView) s.find(FragmentMsgDetailPhoto.class, R.id.tv_msg)).getText().toString()));
	}

	private int album() {
		return rows((ListView) s.find(FragmentIndividualAlbum.class, R.id.listView));
	}

	@Test
	public void newMessagesTipHistoryAndClear() {
		s.open(TEACHER); // the parent has liked and commented on m1
		View tips = null; // the feed's header with the tip
		HeaderViewListAdapter list = (HeaderViewListAdapter) feed().getAdapter();
		for (int i = 0; i < list.getHeadersCount(); i++) {
			tips = list.getView(i, null, feed()) instanceof CircleMainTipsView ? list.getView(i, null, feed()) : tips;
		}
		View tip = tips;
		waitFor(() -> tip.findViewById(R.id.rl_new_msg).getVisibility() == View.VISIBLE);
		assertEquals("2条新消息", ((TextView) tip.findViewById(R.id.tv_new_msg)).getText().toString());
		tap(tip.findViewById(R.id.rl_new_msg));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_HISTORY_MSG
				&& rows((ListView) s.find(FragmentHistoryMsg.class, R.id.listView)) == 2);
		View clear = s.find(FragmentTopTitle.class, R.id.btn_clear);
		assertTrue(clear.getVisibility() == View.VISIBLE);
		tap(clear);
		waitFor(() -> rows((ListView) s.find(FragmentHistoryMsg.class, R.id.listView)) == 0);
		s.page(FragmentHistoryMsg.class).onListViewRefresh(); // cleared ones stay hidden
		waitFor(() -> s.rowsOf("circle_reads", "userid", TEACHER).size() == 1);
		assertEquals(0, rows((ListView) s.find(FragmentHistoryMsg.class, R.id.listView)));
	}
}
