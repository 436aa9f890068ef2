/*
 * Checks dorm attendance: the teacher filters the day's rooms by status, opens a room, pushes one
 * student's record and corrects it, then the parent sees only the child's records for a month. The
 * store confirms each action: a push row keyed by the record id and a changed attendance state.
 * The private operate helper opens a student's action popup and presses one action.
 */
package com.altetro.rebirth.activity.dormattendance;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.dormattendance.bean.DormInfo;
import com.altetro.rebirth.activity.dormattendance.bean.StudentDormInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;

/** Dorm attendance. */
@RunWith(RobolectricTestRunner.class)
public class DormTest {

	@Test
	public void teacherFiltersCorrectsAndRepushesParentSeesAMonth() {
		Store store = reset();
		login(TEACHER);
		DormActivity day = home("宿舍考勤", DormActivity.class);
		AdapterView<?> rooms = list(day, R.id.lv_dorm);
		until(() -> rows(rooms).contains("男生101") && rows(rooms).contains("女生201"));
		// The status field opens an options picker; option 2 is the one that leaves out room 男生101
		// while keeping D201.
		day.findViewById(R.id.cb_status).performClick();
		choose(day, 2);
		until(() -> !rows(rooms).contains("男生101"));
		// The room is chosen by its dormitoryId, not by its shown name.
		tap(rooms, find(rooms, o -> o instanceof DormInfo && "D201".equals(((DormInfo) o).dormitoryId)));
		DormDetailActivity room = next(day, DormDetailActivity.class);
		AdapterView<?> students = (AdapterView<?>) room.findViewById(R.id.lv_student_dorm);
		until(() -> rows(students).contains("张小红"));
		// The push is stored in dormPushes under bizId 702, the same id the correction below finds
		// in dormRecords as atndInfoId.
		assertEquals("推送成功", toast(() -> operate(students, R.id.tv_2)));
		assertTrue(store.find("dormPushes", "bizId", "702") != null);
		assertEquals("操作成功", toast(() -> operate(students, R.id.tv_3)));
		// After the correction the record's attendState is 1.
		assertEquals(1, store.find("dormRecords", "atndInfoId", "702").get("attendState").getAsInt());

		login(PARENT);
		DormStudentActivity month = home("宿舍考勤", DormStudentActivity.class);
		AdapterView<?> records = list(month, R.id.lv_dorm_student);
		until(() -> find(records, o -> o instanceof StudentDormInfo) >= 0);
		// No record may belong to any user but 4001, so another child's record in the list fails
		// the test.
		assertEquals(-1, find(records, o -> o instanceof StudentDormInfo && !"4001".equals(((StudentDormInfo) o).userId)));
	}

	/** Opens the first student's action popup and presses one of its actions. */
	private static void operate(AdapterView<?> students, int action) {
		// The first StudentDormInfo row; items of other types are skipped.
		int row = find(students, o -> o instanceof StudentDormInfo);
		View view = students.getAdapter().getView(row, null, students);
		view.findViewById(R.id.iv_operate).performClick();
		// The action is found by id in the content of the popup shown last.
		popup().findViewById(action).performClick();
	}
}
