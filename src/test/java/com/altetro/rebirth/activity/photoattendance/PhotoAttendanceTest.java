/*
 * Follows photo attendance for both roles against a reset store. The teacher's day screen shows
 * the attendance rate and abnormal count, opens every punch and then only the abnormal ones. The
 * parent's month list mixes date rows with record rows; a record row opens a photo preview. A
 * pushed notification opens one photo's detail.
 */
package com.altetro.rebirth.activity.photoattendance;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.ImageView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.ImagePreviewActivity;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Photo attendance. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAttendanceTest {

	@Test
	public void teacherSeesTheDayPunchesAndAbnormalParentAMonthAndOnePhoto() {
		reset();
		login(TEACHER);
		PhotoAttendanceTeacherActivity day = home("拍照考勤", PhotoAttendanceTeacherActivity.class);
		// The rate loads asynchronously; the abnormal count is read once the rate shows.
		until(() -> textOf(day, R.id.tv_attendance_percent).equals("出勤率50.0%"));
		assertEquals("1", textOf(day, R.id.tv_abnormal));
		PhotoAttendanceTeacherRecordActicity punches = click(day, R.id.iv_right, PhotoAttendanceTeacherRecordActicity.class);
		AdapterView<?> all = list(punches, R.id.lv_record);
		until(() -> rows(all).contains("李小明") && rows(all).contains("张小红"));
		// Started from the day screen again; the punch list screen remains open behind.
		AbnormalRecordActivity abnormal = click(day, R.id.rl_abnormal, AbnormalRecordActivity.class);
		AdapterView<?> late = list(abnormal, R.id.lv_exception);
		until(() -> rows(late).contains("张小红"));
		// Only the late student appears here; the other punch is absent.
		assertTrue(!rows(late).contains("李小明"));

		login(PARENT);
		PhotoAttendanceStudentActivity month = home("拍照考勤", PhotoAttendanceStudentActivity.class);
		AdapterView<?> records = list(month, R.id.lv_photo_attendance_student);
		// a record row (a date row shows no preview button)
		until(() -> find(records, o -> o instanceof PhotoAttendanceRecord && ((PhotoAttendanceRecord) o).attendanceDateStr == null) >= 0);
		int row = find(records, o -> o instanceof PhotoAttendanceRecord && ((PhotoAttendanceRecord) o).attendanceDateStr == null);
		// a date row shows its date
		PhotoAttendanceRecord date = (PhotoAttendanceRecord) records.getAdapter().getItem(find(records, o -> o instanceof PhotoAttendanceRecord && ((PhotoAttendanceRecord) o).attendanceDateStr != null));
		assertTrue(rows(records).contains(date.attendanceDateStr));
		// Builds a record row's view to press its preview button, which starts the image preview
		// with the photo's remote path.
		records.getAdapter().getView(row, null, records).findViewById(R.id.iv_preview).performClick();
		assertTrue(started(month, ImagePreviewActivity.class).getStringExtra("remotepath").endsWith(".jpg"));
		// Simulates a push that opens the photo detail screen.
		PhotoAttendancePushDetailActivity photo = push(13, "801", null, PhotoAttendancePushDetailActivity.class);
		until(() -> textOf(photo, R.id.tv_child_name).contains("李小明"));
		// Passes once the photo has loaded into the view.
		until(() -> ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable() != null);
	}
}
