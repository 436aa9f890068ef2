/*
 * Checks the timetable screen for both roles: the teacher's list first shows one week's courses
 * and the right toggle swaps to another set, while the parent's toggle shows the child's week with
 * its day titles. Each toggle reloads asynchronously, so the list is polled after it.
 */
package com.altetro.rebirth.activity.course;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.altetro.rebirth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timetable: the class's, then one's own, by role. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	@Test
	public void classAndOwnTimetablesByRole() {
		reset();
		login(TEACHER);
		CourseActivity teacher = home("课程表", CourseActivity.class);
		AdapterView<?> week = list(teacher, R.id.lv_course);
		until(() -> rows(week).contains("数学") && rows(week).contains("英语"));
		// the last period's cells sit under the day titles
		assertEquals(week.getChildAt(0).findViewById(R.id.tv_mon).getLeft(), week.getChildAt(week.getChildCount() - 1).findViewById(R.id.tv_mon).getLeft());
		teacher.findViewById(R.id.toggle_right).performClick();
		// After the toggle the set must change and not just grow, so a subject found only in the
		// first set must be gone.
		until(() -> rows(week).contains("语文") && !rows(week).contains("数学"));

		login(PARENT);
		CourseActivity parent = home("课程表", CourseActivity.class);
		AdapterView<?> child = list(parent, R.id.lv_course);
		// The parent toggles without waiting for the first load, and the wait then covers the
		// toggled list.
		parent.findViewById(R.id.toggle_right).performClick();
		until(() -> rows(child).contains("数学"));
		assertTrue(rows(child).contains("周一"));
	}
}
