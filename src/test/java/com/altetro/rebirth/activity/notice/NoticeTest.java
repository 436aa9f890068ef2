/*
 * Runs one notice through three logins that share the store returned by reset(). The teacher
 * publishes a notice with a tag and a class range, and a parent finds it by search and reads it.
 * The teacher then sees that read in the counts, edits the content and deletes the notice. Each
 * step waits on the store or the screens because lists and records update asynchronously.
 */
package com.altetro.rebirth.activity.notice;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.EditText;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.notice.bean.NoticeTag;
import com.altetro.rebirth.activity.txtinfo.RichTextActivity;
import com.altetro.rebirth.bean.DeptInfo;
import com.altetro.rebirth.bean.Notice;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;

/** Notices. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Test
	public void teacherPublishesParentSearchesAndReadsTeacherSeesCountsEditsDeletes() {
		// Every later login sees the records written under an earlier one.
		Store store = reset();
		login(TEACHER);
		NoticeAddActivity add = click(home("通知公告", NoticeActivity.class), R.id.iv_right, NoticeAddActivity.class);
		((EditText) add.findViewById(R.id.et_notice_title)).setText("家");
		write(add, R.id.tv_notice_content, "明天下午开家长会");
		// The content is already filled in, so the only thing rejected here is the one-character
		// title; nothing is saved.
		assertEquals("标题不能少于2个字", toast(() -> add.findViewById(R.id.tv_right).performClick()));
		((EditText) add.findViewById(R.id.et_notice_title)).setText("家长会通知");
		add.findViewById(R.id.rl_notice_tag).performClick();
		// forResult runs the block on the chosen child screen and then delivers that screen's
		// result to the add screen.
		forResult(add, NoticeTagActivity.class, tags -> {
			AdapterView<?> list = list(tags, R.id.lv_notice_tag);
			until(() -> rows(list).contains("重要"));
			// The tag is chosen by its id, not its row, and that id comes back as the saved label
			// ["1"].
			tap(list, find(list, o -> "1".equals(((NoticeTag) o).id)));
			tags.findViewById(R.id.tv_right).performClick();
		});
		add.findViewById(R.id.rl_range).performClick();
		forResult(add, DeptChooseActivity.class, classes -> {
			AdapterView<?> list = list(classes, R.id.lv_dept);
			tap(list, find(list, o -> "3101".equals(((DeptInfo) o).deptId)));
			classes.findViewById(R.id.tv_confirm).performClick();
		});
		assertEquals("发布成功", toast(() -> add.findViewById(R.id.tv_right).performClick()));
		JsonObject saved = store.find("notices", "noticeTitle", "家长会通知");
		assertEquals("[\"1\"]", saved.get("label").toString());
		assertEquals("[\"3101\"]", saved.get("classIds").toString());
		// The id lets the teacher find this notice again later, whatever its place in the list.
		String id = saved.get("id").getAsString();

		login(PARENT);
		NoticeActivity notices = home("通知公告", NoticeActivity.class);
		until(() -> rows(list(notices, R.id.list_notice)).contains("家长会通知"));
		notices.findViewById(R.id.rl_search).performClick();
		((EditText) popup().findViewById(R.id.et_search)).setText("家长");
		AdapterView<?> found = (AdapterView<?>) popup().findViewById(R.id.lv_content);
		// The search must match the notice and leave out a title that does not contain the search
		// text.
		assertTrue(rows(found).contains("家长会通知") && !rows(found).contains("放假安排"));
		tap(found, 0);
		NoticeDetailActivity read = next(notices, NoticeDetailActivity.class);
		// Opening the detail as the parent is the read that the teacher's count shows next.
		until(() -> textOf(read, R.id.tv_notice_title).equals("家长会通知"));

		login(TEACHER);
		NoticeActivity mine = home("通知公告", NoticeActivity.class);
		AdapterView<?> list = list(mine, R.id.list_notice);
		// Waits first because the list loads asynchronously; the instanceof check skips rows that
		// are not notices.
		until(() -> find(list, o -> o instanceof Notice && id.equals(((Notice) o).getId())) >= 0);
		tap(list, find(list, o -> o instanceof Notice && id.equals(((Notice) o).getId())));
		NoticeDetailActivity detail = next(mine, NoticeDetailActivity.class);
		// One read, by the parent above, and two unread.
		until(() -> textOf(detail, R.id.tv_read_sum).equals("1人已读，2人未读"));
		ReadSumActivity sum = click(detail, R.id.tv_read_sum, ReadSumActivity.class);
		assertTrue(rows(list(sum, R.id.lv_user)).contains("李家长"));
		detail.findViewById(R.id.iv_right).performClick();
		popup().findViewById(R.id.tv_1).performClick();
		// The menu's first entry opens the rich-text editor; the store's content changes once the
		// result is delivered.
		forResult(detail, RichTextActivity.class, rich -> edit(rich, "家长会改到后天"));
		until(() -> store.find("notices", "id", id).get("noticeContent").getAsString().contains("后天"));
		detail.findViewById(R.id.iv_right).performClick();
		// The second entry deletes, after the confirm dialog.
		popup().findViewById(R.id.tv_2).performClick();
		confirm();
		until(() -> store.find("notices", "id", id) == null);
	}
}
