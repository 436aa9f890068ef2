/*
 * Drives the attendance and leave screens under Robolectric against the stub server's Store, which
 * setUp resets before every test so seeded records such as leave 602 start in a known state. Each
 * test logs in as a role through Screens, opens screens from the home grid, a push or a click, and
 * polls with until because the server's answers arrive asynchronously. The leave tests read the
 * Store directly to learn the id of a leave the app created and to see that approve and reject
 * reached it. The private row and operate helpers find a leave by id in a list's adapter and press
 * a row's action with its confirmation.
 */
package com.altetro.rebirth.activity.attendance;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.adapter.AttendaceAdapter;
import com.altetro.rebirth.bean.Attendance;
import com.altetro.rebirth.bean.Leave;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.server.Store;

/** Gate attendance and leave requests. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	/**
	 * Handle to the stub server's data, assigned fresh in setUp so tests can read records or seed
	 * new ones.
	 */
	private Store store;

	@Before
	public void setUp() {
		// reset starts the server and clears the store, so records a previous test added or
		// changed cannot leak in.
		store = reset();
	}

	@Test
	public void teacherSeesTheDayAndItsAbnormalRecordsParentAMonthAndOneEvent() {
		login(TEACHER);
		AttendanceTeacherActivity day = home("考勤", AttendanceTeacherActivity.class);
		// The abnormal count is awaited first because the day's data loads asynchronously; once it
		// reads 1 the normal count and the list are read as loaded too.
		until(() -> "1".equals(textOf(day, R.id.tv_exception)));
		assertEquals("1", textOf(day, R.id.tv_normal));
		assertTrue(rows((AdapterView<?>) day.findViewById(R.id.lv_attendance)).contains("张小红"));
		AttendanceExceptionActivity abnormal = click(day, R.id.ll_exception, AttendanceExceptionActivity.class);
		AdapterView<?> list = (AdapterView<?>) abnormal.findViewById(R.id.lv_exception);
		until(() -> rows(list).contains("迟到"));
		// Checks that the abnormal list is filtered: it holds the student with a late record and
		// leaves out the other student.
		assertTrue(rows(list).contains("张小红") && !rows(list).contains("李小明"));

		login(PARENT);
		AttendanceParentActivity month = home("考勤", AttendanceParentActivity.class);
		until(() -> rows((AdapterView<?>) month.findViewById(R.id.lv_attendance)).contains("李小明"));
		// A push of type 10 with id 501 asks the main screen to open that single attendance event.
		AttendanceDetailActivity event = push(10, "501", null, AttendanceDetailActivity.class);
		until(() -> textOf(event, R.id.tv_attendance_memo).equals("上午进校正常"));
	}

	/** A list row recycled from a student with records to one without shows no records. */
	@Test
	public void aRecycledRowOfAStudentWithoutRecordsShowsNone() {
		// Row 0 has one empty record and row 1 has none, so rendering row 0 and then recycling its
		// view for row 1 would expose leftover grid content.
		List<Attendance> day = new Gson().fromJson("[{\"userName\":\"张小红\",\"kaoQingRecord\":[{}]},"
				+ "{\"userName\":\"李小明\",\"kaoQingRecord\":[]}]", new TypeToken<List<Attendance>>() {}.getType());
		AttendaceAdapter adapter = new AttendaceAdapter(RuntimeEnvironment.getApplication());
		adapter.setList(day);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// Passing row 0's view as convertView makes the adapter reuse it for position 1, as a
		// ListView does while scrolling.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		GridView records = (GridView) row.findViewById(R.id.gv_attendance);
		// A null grid adapter counts as zero records, so clearing the adapter and setting an empty
		// one both pass.
		assertEquals(0, records.getAdapter() == null ? 0 : records.getAdapter().getCount());
	}

	@Test
	public void parentAppliesTeacherApprovesAndRejectsParentSeesTheState() {
		login(PARENT);
		AttendanceParentActivity attendance = home("考勤", AttendanceParentActivity.class);
		LeaveParentActivity leaves = click(attendance, R.id.tv_right, LeaveParentActivity.class);
		LeaveAddActivity add = click(leaves, R.id.iv_right, LeaveAddActivity.class);
		// Each failed submit reports the first missing field in order: the type, then the start
		// time, and only after both are set the reason's length.
		assertEquals("请选择请假类型", toast(() -> add.findViewById(R.id.tv_right).performClick()));
		pick(add, R.id.tv_leave_type);
		assertEquals("请选择开始时间", toast(() -> add.findViewById(R.id.tv_right).performClick()));
		pick(add, R.id.tv_start_time);
		pick(add, R.id.tv_end_time);
		((EditText) add.findViewById(R.id.et_leave_reason)).setText(new String(new char[501]).replace('\0', '病'));
		assertEquals("请假原因不能为空且不能超过500字", toast(() -> add.findViewById(R.id.tv_right).performClick()));
		((EditText) add.findViewById(R.id.et_leave_reason)).setText("发烧");
		assertEquals("新增成功", toast(() -> add.findViewById(R.id.tv_right).performClick()));
		// The id of the leave just added is only known from the store, found by the reason text
		// typed above.
		String id = store.find("leaves", "cause", "发烧").get("id").getAsString();

		login(TEACHER);
		// A push of type 26 with an empty id and an extMsg naming class 3101 opens the teacher's
		// leave review.
		LeaveTeacherActivity review = push(26, "", "{\"classid\":\"3101\"}", LeaveTeacherActivity.class);
		AdapterView<?> list = (AdapterView<?>) review.findViewById(R.id.lv_leave);
		// Waits for both the new leave and seeded leave 602 so both row positions are valid before
		// acting on them.
		until(() -> row(list, id) >= 0 && row(list, "602") >= 0);
		operate(list, row(list, id), R.id.tv_approve);
		// The two waits show that approve becomes 1 after approving and 2 after rejecting.
		until(() -> store.find("leaves", "id", id).get("approve").getAsInt() == 1);
		operate(list, row(list, "602"), R.id.tv_reject);
		until(() -> store.find("leaves", "id", "602").get("approve").getAsInt() == 2);

		login(PARENT);
		// The new login rebuilds the main screen, so the leave list is reached again from home
		// through the attendance screen.
		LeaveParentActivity mine = click(home("考勤", AttendanceParentActivity.class), R.id.tv_right, LeaveParentActivity.class);
		AdapterView<?> own = (AdapterView<?>) mine.findViewById(R.id.lv_leave);
		until(() -> row(own, id) >= 0);
		// A row view is built fresh from the adapter, so the status reflects the item's current
		// state whether or not that row is laid out.
		ImageView status = (ImageView) own.getAdapter().getView(row(own, id), null, own).findViewById(R.id.iv_status);
		// getCreatedFromResId tells which drawable resource the status image was loaded from.
		assertEquals(R.drawable.icon_leave_has_approved, shadowOf(status.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void teacherPicksTheMonthAndSeesLeavesOfTheWholeMonth() {
		login(TEACHER);
		LeaveTeacherActivity review = push(26, "", "{\"classid\":\"3101\"}", LeaveTeacherActivity.class);
		AdapterView<?> list = (AdapterView<?>) review.findViewById(R.id.lv_leave);
		// The first load must finish before the insert, so the later appearance of 699 proves a
		// reload happened after the month was picked.
		until(() -> row(list, "602") >= 0);
		// a leave on the 15th of this month, added after the first load
		Calendar mid = Calendar.getInstance();
		// Day 15 of the current month at 09:00, keeping the current minutes and seconds; the end
		// time adds 3600000 ms, one hour.
		mid.set(Calendar.DAY_OF_MONTH, 15);
		mid.set(Calendar.HOUR_OF_DAY, 9);
		// deepCopy leaves 602 unchanged in the store while the copy gets a new id and times.
		JsonObject leave = store.find("leaves", "id", "602").deepCopy();
		leave.addProperty("id", "699");
		leave.addProperty("openTime", mid.getTimeInMillis());
		leave.addProperty("endTime", mid.getTimeInMillis() + 3600000L);
		store.insert("leaves", leave);
		// Submitting the date picker's current choice reloads the list for the whole month, which
		// must now include the mid-month leave.
		pick(review, R.id.rl_date);
		until(() -> row(list, "699") >= 0);
	}

	/**
	 * Adapter position of the leave with that id, or -1 when it is absent or no adapter is set
	 * yet; items that are not Leave are skipped.
	 */
	private static int row(AdapterView<?> list, String leaveId) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Leave && leaveId.equals(((Leave) item).id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds the row fresh, requires its operate bar to be visible, then clicks the given button
	 * and confirms the dialog, expecting the success toast.
	 */
	private static void operate(AdapterView<?> list, int position, int button) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_operate).getVisibility());
		// toast clears earlier toasts first, so only a toast raised after this click and
		// confirmation satisfies the wait.
		assertEquals("操作成功", toast(() -> {
			row.findViewById(button).performClick();
			confirm();
		}));
	}
}
