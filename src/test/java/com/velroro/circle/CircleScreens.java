/*
 * Drives the class circle's screens for the circle tests. The constructor resets the stub server's
 * store and moves the main looper clock forward. open() then logs in as the teacher and walks from
 * the login screen through the home grid to ClassCircleActivity, keeping that activity for page,
 * find, camera, shoot and back, so open() must run before any of them. The other helpers tap
 * views, pick dialog lines, answer camera intents and read list rows, and each idles the main
 * looper so that posted work runs before the test checks. The fixture writers (post, cover,
 * photoPost) put rows into the store before open() so the first load sees them.
 */
package com.velroro.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.circle.ClassCircleActivity;
import com.altetro.rebirth.bean.AppItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velroro.circle.ui.base.SystemBaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.Store;
import stub.server.StubServer;

/** Drives the class circle's screens against the server stand-in (shared by the tests). */
class CircleScreens {
	/**
	 * These user ids are the ones the fixture rows and the tests' store queries are written
	 * against.
	 */
	static final String TEACHER = "2001";
	static final String PARENT = "3001";
	/**
	 * Counts the drivers built in this JVM, so the first test idles one hour, the second two and
	 * the third three.
	 */
	private static int tests;
	final Store store;
	FragmentActivity activity;

	CircleScreens() {
		store = StubServer.start().store();
		// Without the reset, rows inserted by one test would still be in the store for the next.
		store.reset();
		// the app clock starts again with each test, the double-tap guard's last tap does not:
		// each test starts an hour later than the one before
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++tests));
	}

	/** From the program's start: the teacher logs in and opens 班级圈 on the home tab. */
	CircleScreens open() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are filled in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(com.altetro.rebirth.R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(com.altetro.rebirth.R.id.et_password)).setText("teacher123");
		tap(login.findViewById(com.altetro.rebirth.R.id.btn_login));
		// next waits for the intent the login screen started, then builds MainIMActivity from it.
		GridView home = (GridView) next(login, MainIMActivity.class).findViewById(com.altetro.rebirth.R.id.gv_home);
		// The grid's items may arrive after the screen is built, so item keeps returning -1 until
		// 班级圈 is in the adapter.
		waitFor(() -> item(home, "班级圈") >= 0);
		home.performItemClick(null, item(home, "班级圈"), 0);
		activity = (FragmentActivity) next((Activity) home.getContext(), ClassCircleActivity.class);
		return this;
	}

	private static int item(GridView grid, String name) {
		// A grid with no adapter yet is treated as empty, and a name that is not found gives -1.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((AppItem<?>) grid.getAdapter().getItem(i)).appName)) {
				return i;
			}
		}
		return -1;
	}

	/** Builds the screen that an activity started. */
	private static Activity next(Activity from, Class<? extends Activity> type) {
		// peek leaves the intent queued while polling; getNextStartedActivity below then removes
		// it, so the next call waits for a new start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if the screen started a different activity than expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the app (its delayed posts too) until the condition holds; 20 s of app time at most. */
	static void waitFor(BooleanSupplier condition) {
		// 200 rounds of 100 ms of looper time give the 20 s. The 20 ms real sleep gives other
		// threads time to post their results.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Conditions that read views or rows not built yet throw. Those exceptions count as
			// "not yet" and the loop goes on.
			try {
				if (condition.getAsBoolean()) {
					return;
				}
				Thread.sleep(20);
			} catch (RuntimeException | InterruptedException notYet) {
				// the screen is still building
			}
		}
		// After the last round the condition is checked once more, so a late success still passes
		// and a failure reports the message.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	<T extends Fragment> T page(Class<T> type) {
		// Finds the fragment whose tag is type.toString(). If none is found the cast gives null,
		// and find then throws; inside waitFor that throw counts as not yet.
		return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.toString()));
	}

	View find(Class<? extends Fragment> type, int id) {
		return page(type).getView().findViewById(id);
	}

	FragmentType shown() {
		// Reads the shown content type from the static SystemBaseFragment.instance, not from the
		// kept activity.
		return SystemBaseFragment.instance.getCurrentContentFragType();
	}

	/** A tap, after the double-tap guard's interval. */
	static void tap(View v) {
		// The one-second idle moves the clock past the double-tap interval before each click.
		// performClick returns false when the view has no click listener, which fails the
		// assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A camera app on the device. */
	void camera() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		// Registers a handler for ACTION_IMAGE_CAPTURE, so the screen's lookup for a camera app
		// finds one.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** The camera or crop app the screen started: writes a photo where asked and answers OK. */
	void shoot() throws IOException {
		// Takes the oldest pending start-for-result. Calling shoot twice therefore answers the
		// camera first and then the crop.
		ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The EXTRA_OUTPUT uri's path is used directly as a file path, and a 40 by 30 JPEG at
		// quality 90 is written there so the screen can decode it.
		try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// The result goes back with the screen's own request intent and no data intent; the photo
		// exists only in the output file.
		shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The back key. */
	void back() {
		// Both the down and the up event are sent, so the back handling runs whichever of the two
		// it acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a line of the menu on screen. */
	static void choose(String line) {
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		// Compares the line with each adapter item by equals, and throws AssertionError when no
		// line matches.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (line.equals(items.getAdapter().getItem(i))) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu line " + line);
	}

	/** Answers the confirmation on screen with OK. */
	static void confirm() {
		// The OK button goes through tap, so the double-tap interval has passed before it is
		// pressed.
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}

	static Adapter data(ListView list) {
		Adapter a = list.getAdapter();
		// A ListView with header or footer views wraps its adapter. Unwrapping it means counts and
		// positions cover only the data items, not the headers.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(ListView list) {
		Adapter a = data(list);
		// A list with no adapter yet has zero rows.
		return a == null ? 0 : a.getCount();
	}

	/** The bound row view of a list's data item. */
	static View row(ListView list, int position) {
		// Each call builds a new row view with a null convertView, bound to that position's item.
		// Taps on it reach its listeners even though the view is not attached to the list.
		return data(list).getView(position, null, list);
	}

	List<JsonObject> rowsOf(String table, String field, String value) {
		// Only rows that have the field are compared, with the field read as a string, so numeric
		// fields match their text form.
		return store.select(table, o -> o.has(field) && value.equals(o.get(field).getAsString()));
	}

	/** A post on the server by a user, seen by the user's class. */
	JsonObject post(String msgid, String userid, String text, long msgts) {
		JsonObject m = new JsonObject();
		m.addProperty("msgid", msgid);
		m.addProperty("userid", userid);
		// The display name is set to the user id itself.
		m.addProperty("name", userid);
		m.addProperty("msgtype", "0");
		m.addProperty("text", text);
		m.addProperty("msgts", msgts);
		m.addProperty("visible_type", "0");
		// The row is a text post (msgtype "0"); photoPost changes msgtype and adds media to the
		// returned object.
		return store.insert("circle_moments", m);
	}

	/** A user's cover on the server; gives its address. */
	String cover(String userid, String file) {
		JsonObject cover = new JsonObject();
		cover.addProperty("userid", userid);
		// putFile's result is both the imgurl stored in the row and the address this method
		// returns.
		cover.addProperty("imgurl", store.putFile(file, new byte[] {1}));
		store.insert("circle_covers", cover);
		return cover.get("imgurl").getAsString();
	}

	/** A post of the teacher's with one photo. */
	void photoPost(String msgid, String text) {
		// All photo posts get the same fixed msgts.
		JsonObject photo = post(msgid, TEACHER, text, 1760001000000L);
		JsonObject media = new JsonObject();
		media.addProperty("index", 0);
		media.addProperty("mediaUrl", store.putFile(msgid + ".jpg", new byte[] {1}));
		// The small URL points at the same file as the full-size one.
		media.addProperty("mediaSmallUrl", media.get("mediaUrl").getAsString());
		photo.add("media", new JsonArray());
		photo.getAsJsonArray("media").add(media);
		photo.addProperty("msgtype", "1");
	}
}
