/*
 * Covers web and live video: the portal page, its script bridge and the monitor screen. Bridge
 * methods are called directly, as the page's script would call them. A video URL opens live play.
 * Backing out logs the camera ids as a viewing record. An expired session closes the web screen.
 * The monitor screen, started by its own intent, logs the ids it received when backed out.
 */
package com.altetro.rebirth.activity.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MonitorActivity;
import com.altetro.rebirth.activity.RealTimePlayActivity;
import com.altetro.rebirth.activity.material.Flow;
import com.altetro.rebirth.activity.pub.WebViewActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.vov.vitamio.widget.VideoView;
import stub.server.Store;
import stub.server.Wait;

/** The school's web pages with their script bridge, live campus video and the monitor. */
@RunWith(RobolectricTestRunner.class)
public class CampusVideoJobsTest {

	/**
	 * Takes the cameras of whichever viewing record is found, as JSON text; each test writes only
	 * one.
	 */
	private static String cameras(Store store) {
		JsonArray cameras = Flow.record(store, "videoLookLogs", l -> true).getAsJsonArray("cameras");
		return cameras.toString();
	}

	@Test
	public void aWebPageOpensLiveVideoWhoseViewingIsLoggedAndAnExpiredPageCloses() {
		Store store = Flow.store();
		WebViewActivity web = Flow.feature(Flow.main(Flow.TEACHER, "teacher123"), false, "校园官网", WebViewActivity.class);
		WebView page = (WebView) web.findViewById(R.id.web);
		// The portal page is loaded when the screen opens.
		assertEquals("http://www.school-portal.example/site/index.html", shadowOf(page).getLastLoadedUrl());
		// Fetched under the name it is registered with in the WebView.
		WebViewActivity.JsToAndroid bridge = (WebViewActivity.JsToAndroid) shadowOf(page).getJavascriptInterface("jsToAndroid");
		// The ids [7,8] are the ones the viewing record must hold later.
		bridge.getVideoUrl("http://www.school-portal.example/live/gate.m3u8", "校门口", new int[]{7, 8});
		RealTimePlayActivity live = Flow.next(web, RealTimePlayActivity.class);
		assertEquals("校门口", ((TextView) live.findViewById(R.id.tv_title)).getText().toString());
		// Backing out writes the viewing record and then finishes the player.
		live.back(null);
		assertEquals("[7,8]", cameras(store));
		assertTrue(live.isFinishing());
		// Only the session-expiry callback closes the web screen here.
		bridge.sessionExpired();
		assertTrue(web.isFinishing());
	}

	@Test
	public void theMonitorPlaysAndLogsTheViewingOnBack() {
		Store store = Flow.store();
		// Logs in first so the monitor runs with a signed-in user.
		Flow.main(Flow.TEACHER, "teacher123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class)
				.putExtra("videoUrl", "http://www.school-portal.example/live/hall.m3u8").putExtra("list", new int[]{3});
		MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
		VideoView video = (VideoView) monitor.findViewById(R.id.vv_monitor);
		// Waits until playback starts before backing out.
		assertTrue(Wait.until(video::isPlaying));
		monitor.findViewById(R.id.iv_back).performClick();
		// The ids from the intent are the ones logged.
		assertEquals("[3]", cameras(store));
		assertTrue(monitor.isFinishing());
	}
}
