/*
 * Robolectric tests, run with native graphics, for the class circle. Each test seeds data through
 * a CircleScreens instance, opens the main feed and then taps views, checking both what is shown
 * and the rows in its store. Screen changes are awaited with waitFor on the shown FragmentType,
 * and feed rows are read through row and rows. Without extra seeding the feed shows two posts, the
 * parent's m2 above the teacher's m1, and most tests wait for those two rows before they act.
 */
package com.velroro.circle;

import static com.velroro.circle.CircleScreens.PARENT;
import static com.velroro.circle.CircleScreens.TEACHER;
import static com.velroro.circle.CircleScreens.choose;
import static com.velroro.circle.CircleScreens.confirm;
import static com.velroro.circle.CircleScreens.data;
import static com.velroro.circle.CircleScreens.row;
import static com.velroro.circle.CircleScreens.rows;
import static com.velroro.circle.CircleScreens.tap;
import static com.velroro.circle.CircleScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.ui.adapter.IndividualAlbumAdapter;
import com.velroro.circle.ui.base.SystemBaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentClassCircleDetail;
import com.velroro.circle.ui.fragment.content.FragmentClassCircleMain;
import com.velroro.circle.ui.fragment.content.FragmentGetLocation;
import com.velroro.circle.ui.fragment.content.FragmentHistoryMsg;
import com.velroro.circle.ui.fragment.content.FragmentIndividualAlbum;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhotoComment;
import com.velroro.circle.ui.fragment.content.FragmentPreViewImage;
import com.velroro.circle.ui.fragment.content.FragmentPublish;
import com.velroro.circle.ui.fragment.content.FragmentSelectPic;
import com.velroro.circle.ui.fragment.content.FragmentVisbleRange;
import com.velroro.circle.ui.fragment.top.FragmentTopSuspend;
import com.velroro.circle.ui.fragment.top.FragmentTopTitle;
import com.velroro.circle.ui.view.CircleListOrIndividualAlbumHeaderView;
import com.velroro.circle.ui.view.CircleMainTipsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The class circle's jobs, one test each, from the class circle screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassCircleJobsTest {
	/**
	 * A new instance is made for each test, because JUnit creates a new test object for each test
	 * method.
	 */
	private final CircleScreens s = new CircleScreens();

	/**
	 * The list is looked up on every call rather than kept in a field.
	 */
	private ListView feed() {
		return (ListView) s.find(FragmentClassCircleMain.class, R.id.listView);
	}

	/**
	 * 21 parent posts plus the two default posts make 23. The first page shows 20 rows, and
	 * loading more shows all 23; the cover is then replaced through the camera.
	 */
	@Test
	public void browseTheFeedRefreshLoadMoreAndCover() throws Exception {
		// The timestamps step by one millisecond, so the posts have a fixed order.
		for (int i = 0; i < 21; i++) {
			s.post("old" + i, PARENT, "第" + i + "条", 1750000000000L + i);
		}
		String cover = s.cover(TEACHER, "cover.jpg");
		s.open();
		waitFor(() -> rows(feed()) == 20);
		// Load-more is called on the fragment directly instead of by scrolling.
		s.page(FragmentClassCircleMain.class).onListViewLoadMore();
		waitFor(() -> rows(feed()) == 23);
		waitFor(() -> cover.equals(coverShown()));

		// a new cover: a photo taken, then cropped, then uploaded
		s.camera();
		tap(header(CircleListOrIndividualAlbumHeaderView.class));
		choose("拍一张");
		// shoot() runs twice, once for the photo and once for the crop.
		s.shoot();
		s.shoot();
		// The new cover must equal the teacher's latest row in circle_covers and differ from the
		// first cover.
		waitFor(() -> s.rowsOf("circle_covers", "userid", TEACHER).get(0).get("imgurl").getAsString().equals(coverShown())
				&& !cover.equals(coverShown()));
	}

	/**
	 * The teacher's cover as read from the local MediaInfo table.
	 */
	private String coverShown() {
		return coverOf(TEACHER);
	}

	/** The cover stored for a user, null while none is. */
	private String coverOf(String userid) {
		MediaInfo cover = MediaInfoDBManager.find(RuntimeEnvironment.getApplication(), "USERID = ? and BUZTYPE = ? ",
				new String[] {userid, "0"});
		return cover == null ? null : cover.getMediaURL();
	}

	/** Opening the parent's album keeps the parent's cover under the parent and mine under me. */
	@Test
	public void anotherUsersAlbumCoverIsStoredUnderThatUser() {
		// Each user gets a distinct cover. After the parent's album opens, the teacher's stored
		// cover must still be the teacher's own.
		String mine = s.cover(TEACHER, "mine.jpg");
		String theirs = s.cover(PARENT, "theirs.jpg");
		s.open();
		waitFor(() -> rows(feed()) == 2 && mine.equals(coverShown()));
		tap(row(feed(), 0).findViewById(R.id.iv_item_icon)); // m2: the parent's album
		// The wait accepts the parent's cover under either id, so only the assert below decides
		// that the teacher's cover was not overwritten.
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM
				&& (theirs.equals(coverShown()) || theirs.equals(coverOf(PARENT))));
		assertEquals(mine, coverShown());
	}

	/** Posts that another user ("12001") loaded on this device stay stored and take no room in my ("2001") feed. */
	@Test
	public void anotherUsersStoredPostsStayAndLeaveMyFeedAlone() {
		// Twenty posts equal the first page of the feed (20 rows in the load-more test), so if
		// they were counted they would push both of my posts off it.
		List<MsgDetailInfo> theirs = new ArrayList<MsgDetailInfo>();
		for (int i = 0; i < 20; i++) {
			MsgDetailInfo post = new MsgDetailInfo();
			post.setMsgID("x" + i);
			post.setMsgType("0");
			post.setMsgTs(1760000700000L + i);
			post.setUserID("12001");
			post.setVisibleUserID("12001");
			theirs.add(post);
		}
		MsgDetailDBManager.saveOrUpdateAllForLoadFC(RuntimeEnvironment.getApplication(), theirs);
		s.open();
		waitFor(() -> rows(feed()) == 2);
		// All twenty posts remain stored under 12001 after my feed loads.
		assertEquals(20, MsgDetailDBManager.findAll(RuntimeEnvironment.getApplication(), "VISIBLEUSERID = ?",
				new String[] {"12001"}, null).size());
	}

	/** The feed's header of a kind. */
	private View header(Class<? extends View> type) {
		// Walks the adapter positions from 0 until a view of the type turns up; the loop has no
		// end bound, so the header must be present.
		HeaderViewListAdapter list = (HeaderViewListAdapter) feed().getAdapter();
		for (int at = 0;; at++) {
			View v = list.getView(at, null, feed());
			if (type.isInstance(v)) {
				return v;
			}
		}
	}

	/** The cover fills the header under the user's name, the album's row is not in it, and a pull on it refreshes. */
	@Test
	public void theCoverFillsTheFeedHeaderAndAPullOnItRefreshes() {
		// The feed settles at its two posts before the header is measured.
		s.open();
		waitFor(() -> rows(feed()) == 2);
		View header = header(CircleListOrIndividualAlbumHeaderView.class);
		ImageView cover = (ImageView) header.findViewById(R.id.iv_bg_main);
		View name = header.findViewById(R.id.tv_name);
		// The drawable's bounds, mapped through the image matrix, give the area where the cover is
		// drawn; the centre of the name view must fall inside it.
		RectF drawn = new RectF(cover.getDrawable().getBounds());
		cover.getImageMatrix().mapRect(drawn);
		assertTrue(drawn.contains((name.getLeft() + name.getRight()) / 2f, (name.getTop() + name.getBottom()) / 2f));
		assertFalse(header.findViewById(R.id.tv_camera).isShown());

		// A third post is added before the pull, so a refresh shows three rows.
		s.post("m9", PARENT, "下午三点放学", 1760001200000L);
		// A down at y=100, eight moves from 120 to 400 in steps of 40, and an up at 400 make a
		// 300-pixel downward pull.
		long t = SystemClock.uptimeMillis();
		feed().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 400; y += 40) {
			feed().dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		feed().dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> rows(feed()) == 3);
	}

	@Test
	public void publishTextPostPhotoPostAndResendAFailedOne() throws Exception {
		// The two default posts load before anything is published.
		s.open();
		waitFor(() -> rows(feed()) == 2);
		// The text post is seen both in circle_moments and as a third feed row.
		publishText("明天交作业");
		waitFor(() -> s.rowsOf("circle_moments", "text", "明天交作业").size() == 1 && rows(feed()) == 3);

		// two photos taken with the camera, for the class's circle, at the place found around the user
		s.camera();
		tap(s.find(FragmentTopSuspend.class, R.id.btn_camera));
		choose("拍照");
		s.shoot();
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PUBLISH);
		GridView photos = (GridView) s.find(FragmentPublish.class, R.id.gv_item_imgs);
		// With one photo, position 1 is the add tile; after a second photo the grid holds 3 items,
		// two photos and the tile.
		tap(photos.getAdapter().getView(1, null, photos).findViewById(R.id.iv_img)); // the add tile
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_SELECTPIC);
		tap(s.find(FragmentSelectPic.class, R.id.btn_take_photo));
		s.shoot();
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PUBLISH && photos.getAdapter().getCount() == 3);
		tap(s.find(FragmentPublish.class, R.id.ll_publish_range));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_VISBLERANGE);
		ListView circles = (ListView) s.find(FragmentVisbleRange.class, R.id.lv_class);
		waitFor(() -> rows(circles) == 1);
		// The only circle is picked and confirmed with btn_done.
		tap(row(circles, 0).findViewById(R.id.content_tv));
		tap(s.find(FragmentTopTitle.class, R.id.btn_done));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PUBLISH);
		tap(s.find(FragmentPublish.class, R.id.ll_location));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_GETLOCATION);
		waitFor(() -> rows((ListView) s.find(FragmentGetLocation.class, R.id.lv)) == 1);
		tap(s.find(FragmentGetLocation.class, R.id.rl_search)); // looked up among the places found
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_search) != null);
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.et_search)).setText("长安");
		ListView found = (ListView) search.findViewById(R.id.lv_search_result);
		waitFor(() -> rows(found) == 1);
		found.performItemClick(null, 0, 0);
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PUBLISH && "东长安街".equals(
				((TextView) s.find(FragmentPublish.class, R.id.locationname_tv)).getText().toString()));
		((EditText) s.find(FragmentPublish.class, R.id.edt_msg)).setText("今天的黑板报");
		tap(s.find(FragmentTopTitle.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_moments", "text", "今天的黑板报").size() == 1);
		JsonObject photoPost = s.rowsOf("circle_moments", "text", "今天的黑板报").get(0);
		// The stored post carries circle 9001, the place name, a latitude near 39.91 and one media
		// item for each of the two photos.
		assertEquals("2", photoPost.get("visible_type").getAsString());
		assertEquals("[\"9001\"]", photoPost.get("circleid").toString());
		assertEquals("东长安街", photoPost.get("location_name").getAsString());
		assertEquals(39.91, photoPost.get("latitude").getAsDouble(), 0.01);
		assertEquals(2, photoPost.getAsJsonArray("media").size());
		// Row 0 is the newest post, the photo post, and it shows its place.
		waitFor(() -> "东长安街".equals(((TextView) row(feed(), 0).findViewById(R.id.tv_location)).getText().toString()));

		// refused while the server does not know the user: kept as failed, then sent again
		JsonObject teacher = s.store.find("users", "userId", TEACHER);
		// The comparison is by identity, so only that stored object is removed; the same object is
		// inserted again later.
		s.store.delete("users", u -> u == teacher);
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
		publishText("补发的通知");
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN
				&& row(feed(), 0).findViewById(R.id.tv_send_false_title).getVisibility() == View.VISIBLE);
		// Once the user is known again, tapping the failed row's title sends the post, and one row
		// with its text appears in circle_moments.
		s.store.insert("users", teacher);
		tap(row(feed(), 0).findViewById(R.id.tv_send_false_title));
		waitFor(() -> s.rowsOf("circle_moments", "text", "补发的通知").size() == 1);
	}

	/** A like while a post that failed to send, which has no id yet, is in the feed. */
	@Test
	public void likeWhileAFailedPostIsInTheFeed() {
		// The two default posts load before the failed post is made.
		s.open();
		waitFor(() -> rows(feed()) == 2);
		JsonObject teacher = s.store.find("users", "userId", TEACHER);
		s.store.delete("users", u -> u == teacher);
		publishText("补发的通知");
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN
				&& row(feed(), 0).findViewById(R.id.tv_send_false_title).getVisibility() == View.VISIBLE);
		// The user is restored before the like, so only the earlier post stays failed, while the
		// like on m2 still has to reach circle_lauds.
		s.store.insert("users", teacher);
		tap(row(feed(), 1).findViewById(R.id.btn_laud)); // m2, under the failed post
		waitFor(() -> s.rowsOf("circle_lauds", "msgid", "m2").size() == 1
				&& row(feed(), 1).findViewById(R.id.ly_laud_name).getVisibility() == View.VISIBLE);
	}

	/**
	 * Waits for the publish fragment to be resumed, not only shown, before it writes the text;
	 * callers wait for the outcome themselves.
	 */
	private void publishText(String text) {
		tap(s.find(FragmentTopSuspend.class, R.id.btn_camera));
		choose("发文字");
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PUBLISH && s.page(FragmentPublish.class).isResumed());
		((EditText) s.find(FragmentPublish.class, R.id.edt_msg)).setText(text);
		tap(s.find(FragmentTopTitle.class, R.id.btn_send));
	}

	/**
	 * A like and an unlike on m2, a comment and a reply, deletion of my comment, and finally
	 * deletion of my post m1.
	 */
	@Test
	public void commentReplyDeleteLikeUnlikeAndDeleteMyPost() {
		s.open();
		waitFor(() -> rows(feed()) == 2); // m2 by the parent, then m1 mine
		tap(row(feed(), 0).findViewById(R.id.btn_laud));
		waitFor(() -> s.rowsOf("circle_lauds", "msgid", "m2").size() == 1
				&& row(feed(), 0).findViewById(R.id.ly_laud_name).getVisibility() == View.VISIBLE);
		tap(row(feed(), 0).findViewById(R.id.btn_laud)); // and unlike
		waitFor(() -> s.rowsOf("circle_lauds", "msgid", "m2").isEmpty()
				&& row(feed(), 0).findViewById(R.id.ly_laud_name).getVisibility() != View.VISIBLE);

		// This comment on m2 is written in the feed's own input bar.
		tap(row(feed(), 0).findViewById(R.id.bt_msg_comment));
		((EditText) s.find(FragmentClassCircleMain.class, R.id.et_sendmessage)).setText("真棒");
		tap(s.find(FragmentClassCircleMain.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_comments", "text", "真棒").size() == 1);

		ListView comments = (ListView) row(feed(), 1).findViewById(R.id.lv_msg_comment_container);
		tap(row(comments, 0).findViewById(R.id.tv_content)); // the parent's comment: a reply
		((EditText) s.find(FragmentClassCircleMain.class, R.id.et_sendmessage)).setText("不客气");
		tap(s.find(FragmentClassCircleMain.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_comments", "replycommentid", "c1").size() == 1);

		// Row 0, m2, now has one comment, the teacher's 真棒, which is tapped and then confirmed for
		// deletion.
		waitFor(() -> rows((ListView) row(feed(), 0).findViewById(R.id.lv_msg_comment_container)) == 1);
		tap(row((ListView) row(feed(), 0).findViewById(R.id.lv_msg_comment_container), 0).findViewById(R.id.tv_content));
		confirm(); // my comment: delete it
		waitFor(() -> s.rowsOf("circle_comments", "text", "真棒").isEmpty());

		// Row 1 is m1, the teacher's own post, with a delete button; after deletion only m2
		// remains.
		tap(row(feed(), 1).findViewById(R.id.btn_delete));
		confirm();
		waitFor(() -> s.rowsOf("circle_moments", "msgid", "m1").isEmpty() && rows(feed()) == 1);
	}

	/**
	 * Opens the detail, the photo viewer, both albums and a photo post's detail, each time
	 * returning to the feed.
	 */
	@Test
	public void openDetailAlbumAndPhotoViewer() {
		// The photo post m3 makes three rows: m3 at row 0, m2 at row 1 and m1 at row 2.
		s.photoPost("m3", "运动会照片");
		s.open();
		waitFor(() -> rows(feed()) == 3);

		tap(row(feed(), 2).findViewById(R.id.tv_laud_count)); // m1: its likes and comments
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL);
		waitFor(() -> "明天春游，请带好水杯和帽子。".equals(
				((TextView) s.find(FragmentClassCircleDetail.class, R.id.tv_item_msg)).getText().toString()));
		// back() returns to the feed between steps, so the row indexes stay those of the feed.
		s.back();
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);

		tap(row(feed(), 0).findViewById(R.id.iv_item_img_only)); // the photo, full screen
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE);
		s.back();
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);

		tap(row(feed(), 1).findViewById(R.id.iv_item_icon)); // the parent's album
		// The parent's album lists one post, m2.
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM && album() == 1);
		s.back();
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);

		tap(row(feed(), 0).findViewById(R.id.iv_item_icon)); // my album, then its photo post
		// My album lists two posts, m1 and m3.
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM && album() == 2);
		ListView album = (ListView) s.find(FragmentIndividualAlbum.class, R.id.listView);
		// an adapter given the posts at once binds the second under the first
		List<MsgDetailInfo> posts = ((IndividualAlbumAdapter) data(album)).getMsgDetailInfos();
		// A second adapter over the same posts is asked for position 1 with no view to reuse; the
		// call only has to complete without throwing.
		new IndividualAlbumAdapter(SystemBaseFragment.instance, posts, null).getView(1, null, album);
		// Row 0 of my album is the photo post, and it opens that post's photo detail.
		tap(row(album, 0).findViewById(R.id.layout_root));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO
				&& "运动会照片".equals(((TextView) s.find(FragmentMsgDetailPhoto.class, R.id.tv_msg)).getText().toString()));
	}

	/** Four photos, laid out two by two around an empty cell: a tap on the last one opens that photo. */
	@Test
	public void theLastOfFourPhotosOpensThatPhoto() {
		// m3 starts with one photo; three more with indexes 1 to 3 make four.
		s.photoPost("m3", "运动会照片");
		JsonArray media = s.store.find("circle_moments", "msgid", "m3").getAsJsonArray("media");
		for (int i = 1; i < 4; i++) {
			JsonObject photo = new JsonObject();
			photo.addProperty("index", i);
			// Each extra photo is a one-byte file put in the store, and its URL also serves as the
			// small URL.
			photo.addProperty("mediaUrl", s.store.putFile("m3-" + i + ".jpg", new byte[] {1}));
			photo.addProperty("mediaSmallUrl", photo.get("mediaUrl").getAsString());
			media.add(photo);
		}
		s.open();
		waitFor(() -> rows(feed()) == 3);
		GridView photos = (GridView) row(feed(), 0).findViewById(R.id.gv_item_msg_imgs);
		// Four photos and one empty cell make five cells. Position 4, the last cell, holds the
		// photo at index 3, so the viewer must open at page 3.
		tap(photos.getAdapter().getView(4, null, photos).findViewById(R.id.iv_item_grid));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE);
		assertEquals(3, ((ViewPager) s.find(FragmentPreViewImage.class, R.id.albumGallery)).getCurrentItem());
	}

	/** A reply on a post's detail to a comment that itself answers someone else shows under the user's name. */
	@Test
	public void replyOnTheDetailIsShownUnderTheUsersName() {
		JsonObject answer = new JsonObject(); // the parent's comment on m1, a reply to a third user
		answer.addProperty("commentid", "c3");
		answer.addProperty("msgid", "m1");
		answer.addProperty("userid", PARENT);
		answer.addProperty("name", "李家长");
		answer.addProperty("text", "水杯我们准备好了");
		answer.addProperty("cmtts", 1760000400000L);
		// c3 answers comment c0 by user 4001, so a reply to c3 must name the parent as the one
		// answered, not 4001.
		answer.addProperty("replycommentid", "c0");
		answer.addProperty("replyuserid", "4001");
		answer.addProperty("replyname", "张同学");
		s.store.insert("circle_comments", answer);
		ListView comments = myPostsDetailComments();
		waitFor(() -> comment(comments, "水杯我们准备好了") != null);
		// The click on position 1 is checked through the stored reply, whose replycommentid is c3.
		comments.performItemClick(null, 1, 0);
		((EditText) s.find(FragmentClassCircleDetail.class, R.id.et_sendmessage)).setText("好的");
		tap(s.find(FragmentClassCircleDetail.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_comments", "replycommentid", "c3").size() == 1 && comment(comments, "好的") != null);
		// The new row names the teacher as sender and the parent, author of c3, as the one
		// answered.
		assertEquals("王老师", ((TextView) comment(comments, "好的").findViewById(R.id.send_name)).getText().toString());
		assertEquals("李家长", ((TextView) comment(comments, "好的").findViewById(R.id.reply_name)).getText().toString());
	}

	/** My comment on a post's detail stays there while the server does not delete it. */
	@Test
	public void aCommentTheServerDoesNotDeleteStaysOnTheDetail() {
		// Opens m1's detail and adds a comment there before trying to delete it.
		ListView comments = myPostsDetailComments();
		tap(s.find(FragmentClassCircleDetail.class, R.id.bt_msg_comment));
		((EditText) s.find(FragmentClassCircleDetail.class, R.id.et_sendmessage)).setText("真棒");
		tap(s.find(FragmentClassCircleDetail.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_comments", "text", "真棒").size() == 1 && comment(comments, "真棒") != null);
		String id = s.rowsOf("circle_comments", "text", "真棒").get(0).get("commentid").getAsString();

		JsonObject teacher = s.store.find("users", "userId", TEACHER); // refused while the server does not know the user
		s.store.delete("users", u -> u == teacher);
		// The delete is attempted while the user is unknown to the server.
		comments.performItemClick(null, 1, 0);
		confirm();
		// the refused deletion marks the stored comment (status 2)
		waitFor(() -> CommentDetailDBManager.find(RuntimeEnvironment.getApplication(), "COMMENTID = ?", new String[] {id})
				.getStatus() == 2);
		// The row stays on screen, and the server still has the comment.
		assertTrue(comment(comments, "真棒") != null);
		assertEquals(1, s.rowsOf("circle_comments", "text", "真棒").size());
	}

	/** The comments on the detail of m1, my post, opened from the feed. */
	private ListView myPostsDetailComments() {
		// m1 is row 1, under m2; tapping its like count opens the detail.
		s.open();
		waitFor(() -> rows(feed()) == 2);
		tap(row(feed(), 1).findViewById(R.id.tv_laud_count));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL);
		return (ListView) s.find(FragmentClassCircleDetail.class, R.id.lv_msg_comment_container);
	}

	/** The shown comment of a text, or null. */
	private static View comment(ListView comments, String text) {
		// Scans the rows by their tv_content text; the first match is returned, and null means no
		// row has that text.
		for (int i = 0; i < rows(comments); i++) {
			View row = row(comments, i);
			if (text.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The album list is looked up again on each call.
	 */
	private int album() {
		return rows((ListView) s.find(FragmentIndividualAlbum.class, R.id.listView));
	}

	/**
	 * The tip, the history, clearing it, and a comment left from a history row.
	 */
	@Test
	public void newMessagesTipHistoryAndClear() {
		// The photo post m3 is added so the later comment can go on it.
		s.photoPost("m3", "运动会照片");
		s.open(); // the parent has liked and commented on m1
		View tip = header(CircleMainTipsView.class);
		waitFor(() -> tip.findViewById(R.id.rl_new_msg).getVisibility() == View.VISIBLE);
		// The two new messages are the parent's like and comment on m1.
		assertEquals("2条新消息", ((TextView) tip.findViewById(R.id.tv_new_msg)).getText().toString());
		tap(tip.findViewById(R.id.rl_new_msg));
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_HISTORY_MSG
				&& rows((ListView) s.find(FragmentHistoryMsg.class, R.id.listView)) == 2);
		View clear = s.find(FragmentTopTitle.class, R.id.btn_clear);
		assertTrue(clear.getVisibility() == View.VISIBLE);
		tap(clear);
		// Clearing empties the history list.
		waitFor(() -> rows((ListView) s.find(FragmentHistoryMsg.class, R.id.listView)) == 0);
		JsonObject again = new JsonObject(); // a new comment after the clear: only it shows
		again.addProperty("commentid", "c2");
		again.addProperty("msgid", "m3");
		again.addProperty("userid", PARENT);
		again.addProperty("text", "几点集合？");
		// The current time makes this comment newer than the clear.
		again.addProperty("cmtts", System.currentTimeMillis());
		s.store.insert("circle_comments", again);
		// Refresh is called on the fragment instead of by pulling.
		s.page(FragmentHistoryMsg.class).onListViewRefresh();
		ListView history = (ListView) s.find(FragmentHistoryMsg.class, R.id.listView);
		waitFor(() -> rows(history) == 1);

		// The position is offset by the header count so that the first data row is clicked.
		history.performItemClick(null, history.getHeaderViewsCount(), 0); // on the photo post: comment there
		waitFor(() -> s.shown() == FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTOCOMMENT);
		((EditText) s.find(FragmentMsgDetailPhotoComment.class, R.id.et_comment)).setText("八点");
		tap(s.find(FragmentTopTitle.class, R.id.btn_send));
		waitFor(() -> s.rowsOf("circle_comments", "text", "八点").size() == 1
				&& s.shown() == FragmentType.FRAGMENT_CONTENT_HISTORY_MSG);
		// The comment is stored on m3, the post that the history row refers to.
		assertEquals("m3", s.rowsOf("circle_comments", "text", "八点").get(0).get("msgid").getAsString());
	}
}
