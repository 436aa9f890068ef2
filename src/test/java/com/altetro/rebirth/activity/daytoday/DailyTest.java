/*
 * Checks daily performance entries: the teacher's list of all entries, a student's own list opened
 * by tapping a row, and a single entry opened by a push. The parent test shows the same student's
 * list reached straight from home. Records are read and altered through the store from reset, and
 * each list is polled because it loads asynchronously.
 */
package com.altetro.rebirth.activity.daytoday;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.daytoday.bean.Day2Day;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Daily performance. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest {

	@Test
	public void teacherBrowsesOpensAStudentAndAPushOpensOneEntry() {
		// a long comment wraps beside the teacher and date, not over them
		reset().find("dailies", "id", "901").addProperty("appraiseComment", "主动帮助同学打扫教室" + "，还把讲台擦得干干净净".repeat(30));
		login(TEACHER);
		Day2DayTeacherActivity entries = home("日常表现", Day2DayTeacherActivity.class);
		AdapterView<?> all = list(entries, R.id.day2day_list);
		until(() -> rows(all).contains("主动帮助同学打扫教室") && rows(all).contains("课堂发言积极"));
		// Position of student 4001's entry among the adapter's items, found by id instead of by
		// text.
		int his = find(all, o -> o instanceof Day2Day && "4001".equals(((Day2Day) o).getStudentId()));
		// getChildAt counts only laid-out children, so the first visible position is subtracted;
		// the row must be on screen for this to work.
		View row = all.getChildAt(his - all.getFirstVisiblePosition());
		// The content's right edge at or left of the teacher-and-date block's left edge means the
		// two sit side by side.
		assertTrue(row.findViewById(R.id.tv_content).getRight() <= row.findViewById(R.id.user_and_time).getLeft());
		tap(all, his);
		Day2DayStudentActivity student = next(entries, Day2DayStudentActivity.class);
		assertEquals("李小明", textOf(student, R.id.tv_title));
		AdapterView<?> own = list(student, R.id.day2day_list);
		until(() -> rows(own).contains("主动帮助同学打扫教室"));
		assertTrue(!rows(own).contains("课堂发言积极"));

		// A push of type 3 with id 902 opens that one entry's detail.
		DailyDetailActivity detail = push(3, "902", null, DailyDetailActivity.class);
		// startsWith lets the name field carry more text after the student's name.
		until(() -> textOf(detail, R.id.tv_name).startsWith("张小红"));
		assertEquals("课堂发言积极", textOf(detail, R.id.tv_daily_content));
	}

	@Test
	public void parentSeesOnlyTheChildsEntries() {
		reset();
		login(PARENT);
		Day2DayStudentActivity child = home("日常表现", Day2DayStudentActivity.class);
		AdapterView<?> own = list(child, R.id.day2day_list);
		until(() -> rows(own).contains("主动帮助同学打扫教室"));
		assertTrue(!rows(own).contains("课堂发言积极"));
	}
}
