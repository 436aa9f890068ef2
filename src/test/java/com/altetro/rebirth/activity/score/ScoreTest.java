/*
 * Drives the score screens as a parent and then as a teacher, using the shared Screens helpers and
 * the Store that reset() returns. The first test goes from the home tile to the exam list, then to
 * the parent's score card popup and the teacher's results table. The second test adds a second
 * exam built from E1 and reads the score column of that exam's row in the list.
 */
package com.altetro.rebirth.activity.score;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.score.bean.ExamInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;

/** Scores. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	@Test
	public void parentSeesTheScoreCardTeacherTheClassResults() {
		reset();
		login(PARENT);
		ExamActivity exams = home("成绩", ExamActivity.class);
		AdapterView<?> list = list(exams, R.id.lv_exam);
		// Waits for the exam title to appear before searching, so find runs against the loaded
		// adapter rather than an empty one.
		until(() -> rows(list).contains("期中考试"));
		tap(list, find(list, o -> o instanceof ExamInfo));
		View card = popup();
		assertEquals("275", ((TextView) card.findViewById(R.id.tv_total)).getText().toString());
		assertEquals("1", ((TextView) card.findViewById(R.id.tv_class_total_rank)).getText().toString());

		login(TEACHER);
		ExamActivity teacher = home("成绩", ExamActivity.class);
		AdapterView<?> teacherList = list(teacher, R.id.lv_exam);
		// The teacher's list is awaited by the presence of any ExamInfo row instead of by a title.
		until(() -> find(teacherList, o -> o instanceof ExamInfo) >= 0);
		tap(teacherList, find(teacherList, o -> o instanceof ExamInfo));
		ExamDetailTeacherActivity results = next(teacher, ExamDetailTeacherActivity.class);
		AdapterView<?> table = list(results, R.id.lv_score);
		// Both a pupil row and the class average row must be present before the width check means
		// anything.
		until(() -> rows(table).contains("张小红") && rows(table).contains("班级平均"));
		// the whole table, 班排 included, is on the screen
		assertTrue(table.getChildAt(0).getWidth() <= table.getRootView().getWidth());
	}

	@Test
	public void anExamWithoutTheChildsScoresShowsNoTotal() {
		Store store = reset();
		// deepCopy keeps the stored E1 unchanged while the copy gets its own id and name. E2
		// therefore shares E1's fields, but, as the test name states, the child has no scores for
		// it.
		JsonObject quiz = store.find("exams", "id", "E1").deepCopy();
		quiz.addProperty("id", "E2");
		quiz.addProperty("examName", "单元测验");
		store.insert("exams", quiz);
		login(PARENT);
		ExamActivity exams = home("成绩", ExamActivity.class);
		AdapterView<?> list = list(exams, R.id.lv_exam);
		until(() -> rows(list).contains("单元测验"));
		int row = find(list, o -> o instanceof ExamInfo && "单元测验".equals(((ExamInfo) o).examName));
		// getView builds the row fresh so its score column can be read. "--" is what the row must
		// show when there is no total.
		assertEquals("--", ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_score)).getText().toString());
	}
}
