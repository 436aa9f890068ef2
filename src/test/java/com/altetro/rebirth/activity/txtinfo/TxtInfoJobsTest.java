/*
 * Drives the article feature through the Flow helpers and a Store. One test composes an article
 * with a local photo, picks a type, saves it and checks the uploaded bytes in the store, then
 * browses it by tab, publishes it and edits it. The other test opens the media library picker.
 * page() switches the ViewPager and polls every page until one list shows exactly the given
 * titles, so a tab's list is found by its content rather than by the pager's child order. pullDown
 * and title are the gestures the compose flow reuses.
 */
package com.altetro.rebirth.activity.txtinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.Flow;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.activity.txtinfo.entity.TxtInfo;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.Store;
import stub.server.Wait;

/** Articles. */
@RunWith(RobolectricTestRunner.class)
public class TxtInfoJobsTest {

	/** The article list of the pager's page showing the tab at index, once it lists these titles. */
	private static ListView page(ViewPager pager, int index, String... titles) {
		// Selecting the tab first lets the pager build that page before the polling starts.
		pager.setCurrentItem(index);
		// A one-element array lets the lambda hand the matching list out, because a captured local
		// must be effectively final.
		ListView[] found = new ListView[1];
		assertTrue(String.join(",", titles), Wait.until(() -> {
			// Every child is scanned because the pager's child order need not follow the tab
			// index.
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lv_txt_info);
				List<String> shown = new ArrayList<>();
				ListAdapter a = list.getAdapter();
				for (int r = 0; r < a.getCount(); r++) {
					// Only TxtInfo items count as titles; any other adapter item is skipped.
					if (a.getItem(r) instanceof TxtInfo) {
						shown.add(((TxtInfo) a.getItem(r)).title);
					}
				}
				// This is exact list equality, so order and count both matter. For example, a page
				// still showing only "秋季运动会" does not match ("接力赛", "秋季运动会").
				if (shown.equals(List.of(titles))) {
					found[0] = list;
					return true;
				}
			}
			return false;
		}));
		// found[0] is set only when the wait succeeded; otherwise assertTrue has already failed
		// with the joined titles as its message.
		return found[0];
	}

	/** The user pulls a list down to reload it. */
	private static void pullDown(ListView list) {
		// Down at y 0, a move to y 2000, then up at y 2000 make one long downward drag, which is
		// the pull gesture.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
	}

	private static void title(Activity add, String title) {
		// Opens the title editor from the title row, types the title, confirms with the right
		// button, then Flow.answer passes the editor's result back to the screen that opened it.
		EditTitleActivity edit = Flow.open(add, add.findViewById(R.id.tv_edit_title), EditTitleActivity.class);
		Flow.type(edit, R.id.et_title, title);
		edit.findViewById(R.id.tv_right).performClick();
		Flow.answer(add, edit);
	}

	@Test
	public void composeWithAPhotoBrowseByTypePublishAndEdit() throws Exception {
		Store store = Flow.store();
		TxtInfoActivity articles = Flow.feature(Flow.main(Flow.TEACHER, "teacher123"), true, "图文信息", TxtInfoActivity.class);
		ViewPager pager = (ViewPager) articles.findViewById(R.id.pager);
		// Before composing, tab 0 lists only the seeded article.
		ListView all = page(pager, 0, "秋季运动会");

		PickMediaActivity pick = Flow.open(articles, articles.findViewById(R.id.iv_right), PickMediaActivity.class);
		pick.findViewById(R.id.ll_2).performClick();
		File photo = new File(articles.getCacheDir(), "race.jpg");
		// These bytes stand in for the picture's content; the same array is compared with the
		// uploaded file after saving.
		byte[] bytes = "a photo of the race".getBytes();
		Files.write(photo.toPath(), bytes);
		ArrayList<String> picked = new ArrayList<>(List.of(photo.getPath()));
		// The picker's result carries the chosen path under "image_path_list", the same way the
		// gallery choice would.
		Flow.answer(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_path_list", picked));
		// Delivering the picker's result to the list screen is what starts the compose screen
		// checked next.
		Flow.answer(articles, pick);
		TxtInfoAddActivity add = Flow.next(articles, TxtInfoAddActivity.class);
		title(add, "接力赛");
		ChooseTypeActivity types = Flow.open(add, add.findViewById(R.id.tv_choose_type), ChooseTypeActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.lv_type);
		// The type list loads two entries; index 1 is chosen.
		assertTrue(Wait.until(() -> typeList.getAdapter().getCount() == 2));
		typeList.performItemClick(null, 1, 0);
		types.findViewById(R.id.tv_confirm).performClick();
		Flow.answer(add, types);
		add.findViewById(R.id.tv_right).performClick();
		Flow.toast("保存成功");
		// saved is read again after publishing and editing without a new lookup, so those checks
		// see the changes made to this same store object.
		JsonObject saved = store.find("txtInfos", "title", "接力赛");
		String url = saved.getAsJsonArray("paras").get(0).getAsJsonObject().get("paraMediaUrl").getAsString();
		// The stored name follows "/files/", which is 7 characters long. For example,
		// ".../files/abc.jpg" yields "abc.jpg", and that file must hold exactly the written bytes.
		assertArrayEquals(bytes, store.file(url.substring(url.indexOf("/files/") + 7)));

		// The new article shows on tab 2 but not on tab 1, which still lists only the seeded
		// article.
		page(pager, 2, "接力赛");
		page(pager, 1, "秋季运动会");
		// Tab 0's list keeps its old rows after the compose screen closes until it is pulled down,
		// and then it lists both articles.
		Flow.answer(articles, add);
		pullDown(all);
		page(pager, 0, "接力赛", "秋季运动会").performItemClick(null, 1, 0);
		TxtInfoDetailActivity detail = Flow.next(articles, TxtInfoDetailActivity.class);
		assertEquals("王老师", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		detail.findViewById(R.id.iv_right).performClick();
		Flow.menu("发布");
		Flow.confirm();
		Flow.toast("发布成功");
		// Publishing changes the article's auditStatus to "1".
		assertEquals("1", saved.get("auditStatus").getAsString());

		detail.findViewById(R.id.iv_right).performClick();
		Flow.menu("编辑");
		TxtInfoAddActivity edit = Flow.next(detail, TxtInfoAddActivity.class);
		TextView shown = (TextView) edit.findViewById(R.id.tv_edit_title);
		// Waits for the existing title to load into the edit screen before replacing it.
		assertTrue(Wait.until(() -> "接力赛".contentEquals(shown.getText())));
		title(edit, "四乘百米接力");
		edit.findViewById(R.id.tv_right).performClick();
		Flow.toast("保存成功");
		assertEquals("四乘百米接力", saved.get("title").getAsString());
		// Editing only the title leaves the paragraph's media URL as it was when the article was
		// saved.
		assertEquals(url, saved.getAsJsonArray("paras").get(0).getAsJsonObject().get("paraMediaUrl").getAsString());
	}

	@Test
	public void theMediaLibraryPickerListsTheClassPictures() {
		Flow.store();
		TxtInfoActivity articles = Flow.feature(Flow.main(Flow.TEACHER, "teacher123"), true, "图文信息", TxtInfoActivity.class);
		PickMediaActivity pick = Flow.open(articles, articles.findViewById(R.id.iv_right), PickMediaActivity.class);
		InternetPhotoSelectorActivity library = Flow.open(pick, pick.findViewById(R.id.ll_3), InternetPhotoSelectorActivity.class);
		// Items live in the refreshable grid inside PullToRefreshGridView; the library must list
		// exactly one seeded picture.
		AdapterView<?> grid = ((PullToRefreshGridView) library.findViewById(R.id.gv_photo)).getRefreshableView();
		assertTrue(Wait.until(() -> grid.getAdapter().getCount() == 1));
		assertEquals("春游合影", ((Material) grid.getAdapter().getItem(0)).title);
	}
}
