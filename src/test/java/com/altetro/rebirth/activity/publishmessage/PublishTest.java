/*
 * Drives the quick-publish screen reached from the main screen's "+" menu. The first test
 * publishes from each tab in turn: a notice, a homework and an album entry. Each publish is
 * checked by the screen it starts, and notices and homework also by their store record. The second
 * test recreates the screen, as a rotation would, before publishing a notice. Both tests log in as
 * the teacher after resetting the store.
 */
package com.altetro.rebirth.activity.publishmessage;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.album.PhotoActivity;
import com.altetro.rebirth.activity.homework.HomeworkActivity;
import com.altetro.rebirth.activity.notice.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.Store;

/** Quick publish: the notice, homework and album tabs each publish. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@Test
	public void eachTabPublishes() {
		Store store = reset();
		// The main screen is kept so quick publish can be opened again for each tab.
		MainIMActivity main = login(TEACHER);

		PublishMessageActicity notice = open(main);
		((EditText) notice.findViewById(R.id.et_notice_title)).setText("校园开放日");
		write(notice, R.id.tv_notice_content, "周六上午校园开放");
		assertEquals("发布成功", toast(() -> notice.findViewById(R.id.tv_right).performClick()));
		// A published notice leads on to the notice list.
		started(notice, NoticeActivity.class);
		assertNotNull(store.find("notices", "noticeTitle", "校园开放日"));

		PublishMessageActicity homework = open(main);
		homework.findViewById(R.id.tv_homework).performClick();
		// Lets the tab switch finish so the content view written next belongs to the homework tab.
		settle();
		write(homework, R.id.tv_homework_content, "预习第六课");
		assertEquals("发布成功", toast(() -> homework.findViewById(R.id.tv_right).performClick()));
		started(homework, HomeworkActivity.class);
		// Exactly one matching homework, so publishing created a single record.
		assertEquals(1, store.select("homeworks", h -> h.get("taskContent").getAsString().contains("预习第六课")).size());

		PublishMessageActicity album = open(main);
		album.findViewById(R.id.tv_album).performClick();
		settle();
		((EditText) album.findViewById(R.id.et_value)).setText("春游合影");
		album.findViewById(R.id.tv_right).performClick();
		// The album tab saves nothing itself; it starts the photo screen and passes the
		// description on.
		Intent photos = started(album, PhotoActivity.class);
		assertEquals("春游合影", photos.getStringExtra("extra_description"));
	}

	@Test
	public void noticePublishesAfterTheScreenTurns() {
		Store store = reset();
		MainIMActivity main = login(TEACHER);
		main.findViewById(R.id.iv_add).performClick();
		// The same steps as open(), but the intent is kept so the screen can be built under a
		// controller.
		tap((AdapterView<?>) popup(), 0);
		// A controller built from the started intent allows recreate(), which next() would not
		// provide.
		ActivityController<PublishMessageActicity> screen = Robolectric.buildActivity(PublishMessageActicity.class,
				started(main, PublishMessageActicity.class)).setup();
		// turning the screen makes it anew; the pager shows the tabs the fragment manager kept
		PublishMessageActicity notice = screen.recreate().get();
		((EditText) notice.findViewById(R.id.et_notice_title)).setText("家长会");
		write(notice, R.id.tv_notice_content, "周五下午家长会");
		assertEquals("发布成功", toast(() -> notice.findViewById(R.id.tv_right).performClick()));
		// The notice reaches the store even though the screen was rebuilt.
		assertNotNull(store.find("notices", "noticeTitle", "家长会"));
	}

	/** Opens quick publish from the home tab's "+" menu. */
	private static PublishMessageActicity open(MainIMActivity main) {
		main.findViewById(R.id.iv_add).performClick();
		AdapterView<?> menu = (AdapterView<?>) popup();
		tap(menu, 0);
		return next(main, PublishMessageActicity.class);
	}
}
