/*
 * Checks homework end to end and the online homework reader. The teacher publishes through the add
 * screen and its two result screens, the list groups homework under day header items, a parent's
 * opening of the detail is recorded as a read, and the teacher deletes one homework from its
 * detail and then a whole day from its header. Online homework is filtered by subject through a
 * popup, and each chapter opens a document whose title shows its name and page count. The store
 * supplies ids created by the app and confirms reads and deletions.
 */
package com.altetro.rebirth.activity.homework;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.homework.bean.HomeWork;
import com.altetro.rebirth.activity.notice.DeptChooseActivity;
import com.altetro.rebirth.bean.OnlineHomework;
import com.altetro.rebirth.bean.ResourceCatalog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;

/** Homework and online homework. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

	@Test
	public void teacherPublishesParentReadsTeacherDeletesOneAndADay() {
		Store store = reset();
		login(TEACHER);
		HomeworkActivity list = home("作业", HomeworkActivity.class);
		HomeworkAddActivity add = click(list, R.id.iv_right, HomeworkAddActivity.class);
		// Submits the subject picker's current choice without changing it.
		pick(add, R.id.rl_subject_choose);
		add.findViewById(R.id.rl_range).performClick();
		// Confirms the class chooser with its default selection and returns that choice to the add
		// screen.
		forResult(add, DeptChooseActivity.class, classes -> classes.findViewById(R.id.tv_confirm).performClick());
		write(add, R.id.tv_homework_content, "完成练习册第5页");
		assertEquals("发布成功", toast(() -> add.findViewById(R.id.tv_right).performClick()));
		// The add screen was built apart from the list, so its RESULT_OK is handed to the list by
		// hand, which makes it reload.
		shadowOf(list).receiveResult(new Intent(list, HomeworkAddActivity.class), Activity.RESULT_OK, null);
		AdapterView<?> days = list(list, R.id.list_homework);
		until(() -> rows(days).contains("完成练习册第5页"));
		// Homework is grouped by day, and each day's header is itself a HomeWork item with
		// isHeader set.
		assertTrue(find(days, o -> o instanceof HomeWork && ((HomeWork) o).isHeader) >= 0);
		// The id of the new homework is found in the store by its content, since the app created
		// it.
		String id = store.select("homeworks", h -> h.get("taskContent").getAsString().contains("完成练习册第5页")).get(0).get("id").getAsString();

		login(PARENT);
		HomeworkActivity parent = home("作业", HomeworkActivity.class);
		AdapterView<?> own = list(parent, R.id.list_homework);
		// Headers are HomeWork items too, so they are excluded and only the homework row itself is
		// tapped.
		until(() -> find(own, o -> o instanceof HomeWork && id.equals(((HomeWork) o).id) && !((HomeWork) o).isHeader) >= 0);
		tap(own, find(own, o -> o instanceof HomeWork && id.equals(((HomeWork) o).id) && !((HomeWork) o).isHeader));
		next(parent, HomeWorkDetailActivity.class);
		// Opening the detail as the parent stores a read with the homework id as bizId.
		until(() -> store.find("reads", "bizId", id) != null);

		login(TEACHER);
		HomeworkActivity teacher = home("作业", HomeworkActivity.class);
		AdapterView<?> mine = list(teacher, R.id.list_homework);
		until(() -> rows(mine).contains("完成练习册第5页"));
		tap(mine, find(mine, o -> o instanceof HomeWork && id.equals(((HomeWork) o).id) && !((HomeWork) o).isHeader));
		HomeWorkDetailActivity detail = next(teacher, HomeWorkDetailActivity.class);
		// The menu button is shown only once the detail has loaded.
		until(() -> detail.findViewById(R.id.iv_right).isShown());
		detail.findViewById(R.id.iv_right).performClick();
		// tv_2 is the popup action that, after confirming, deletes the homework from the store.
		popup().findViewById(R.id.tv_2).performClick();
		confirm();
		until(() -> store.find("homeworks", "id", id) == null);
		// tv_teach switches the list to the homework that includes seeded homework 1201 and no
		// longer the deleted one.
		teacher.findViewById(R.id.tv_teach).performClick();
		until(() -> rows(mine).contains("背诵课文第三段") && !rows(mine).contains("完成练习册第5页"));
		// The first header row is the day group; its delete button removes every homework of that
		// day, which the wait checks with 1201.
		int day = find(mine, o -> o instanceof HomeWork && ((HomeWork) o).isHeader);
		mine.getAdapter().getView(day, null, mine).findViewById(R.id.iv_delete).performClick();
		confirm();
		until(() -> store.find("homeworks", "id", "1201") == null);
	}

	@Test
	public void onlineHomeworkFiltersBySubjectAndOpensAChapter() {
		Store store = reset();
		login(PARENT);
		OnlineHomeworkActivity works = home("在线作业", OnlineHomeworkActivity.class);
		AdapterView<?> list = list(works, R.id.lv_online_homework);
		until(() -> rows(list).contains("古诗词拓展阅读"));
		filter(works, "数学");
		until(() -> !rows(list).contains("古诗词拓展阅读"));
		filter(works, "语文");
		until(() -> rows(list).contains("古诗词拓展阅读"));
		OnlineWorkDetailActivity work = firstChapterOpened(works, list);
		DocDetailActivity doc = next(work, DocDetailActivity.class);
		// The title carries the file name and page position "1 / 2"; contentEquals is used because
		// getTitle returns a CharSequence.
		until(() -> "1312.pdf 1 / 2".contentEquals(doc.getTitle()));
		// Opening chapter 1312 stores a chapter read for it.
		until(() -> store.find("chapterReads", "chapterId", "1312") != null);
	}

	/** Opens the listed online homework and taps the first chapter of its first unit. */
	private static OnlineWorkDetailActivity firstChapterOpened(OnlineHomeworkActivity works, AdapterView<?> list) {
		tap(list, find(list, o -> o instanceof OnlineHomework));
		OnlineWorkDetailActivity work = next(works, OnlineWorkDetailActivity.class);
		ExpandableListView chapters = (ExpandableListView) work.findViewById(R.id.elv_chapter);
		until(() -> rows(chapters).contains("第一单元 春"));
		// Expanding group 0 makes its first child position 1 in the list, right after the group
		// row at 0.
		chapters.expandGroup(0);
		tap(chapters, 1);
		return work;
	}

	@Test
	public void twoChapterDocumentsOfOneFileNameOpenAsThemselves() {
		Store store = reset();
		// chapter 1313 gets a one-page document named like chapter 1312's two pages
		JsonObject sub = store.find("onlineWorks", "id", "1301").getAsJsonArray("chapterDtoList").get(0).getAsJsonObject()
				.getAsJsonArray("subChapterList").get(1).getAsJsonObject();
		// putFile saves the one-page file under the same name 1312.pdf and its returned value
		// becomes the chapter's attachmentUrl.
		sub.addProperty("attachmentUrl", store.putFile("1312.pdf", store.file("seed/table.pdf")));
		login(PARENT);
		OnlineHomeworkActivity works = home("在线作业", OnlineHomeworkActivity.class);
		AdapterView<?> list = list(works, R.id.lv_online_homework);
		until(() -> rows(list).contains("古诗词拓展阅读"));
		OnlineWorkDetailActivity work = firstChapterOpened(works, list);
		ExpandableListView chapters = (ExpandableListView) work.findViewById(R.id.elv_chapter);
		// firstChapterOpened already tapped position 1, so the next started screen is chapter
		// 1312's document.
		DocDetailActivity first = next(work, DocDetailActivity.class);
		until(() -> "1312.pdf 1 / 2".contentEquals(first.getTitle()));
		// Position 2 is the second child of the expanded first group, chapter 1313.
		tap(chapters, 2);
		DocDetailActivity second = next(work, DocDetailActivity.class);
		// A page count of 1 rather than 2 shows chapter 1313's own file was opened, not the
		// earlier one of the same name.
		until(() -> "1312.pdf 1 / 1".contentEquals(second.getTitle()));
	}

	/** Picks a subject in the filter popup and confirms it. */
	private static void filter(OnlineHomeworkActivity works, String subject) {
		works.findViewById(R.id.tv_choose).performClick();
		AdapterView<?> subjects = (AdapterView<?>) popup().findViewById(R.id.gv_subject);
		// The popup's items are cast to ResourceCatalog without a type check; the wait covers
		// subjects that load after the popup opens.
		until(() -> find(subjects, o -> subject.equals(((ResourceCatalog) o).name)) >= 0);
		tap(subjects, find(subjects, o -> subject.equals(((ResourceCatalog) o).name)));
		popup().findViewById(R.id.tv_confirm).performClick();
	}
}
