/*
 * Walks teaching resources for the teacher. The resource list is searched and switched between
 * scopes. A document is opened, praised, refused as a favourite and commented on; a video is
 * opened and favourited. My resources shows the material and then only the favourite. rows() polls
 * list contents behind any header. Item clicks use position 1 because the header occupies position
 * 0.
 */
package com.altetro.rebirth.activity.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.Flow;
import com.altetro.rebirth.bean.ResourceInfo;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshSwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;
import stub.server.Wait;

/** Teaching resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {

	/** Waits until a list (behind its header) holds n rows, the last titled so. */
	private static void rows(ListView list, int n, String last) {
		assertTrue(last, Wait.until(() -> {
			ListAdapter a = list.getAdapter();
			// Unwraps the header adapter so the count covers data rows only.
			ListAdapter rows = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
			// With n of 0 the title is not checked, so the empty string passed then is ignored.
			return rows != null && rows.getCount() == n && (n == 0 || last.equals(((ResourceInfo) rows.getItem(n - 1)).title));
		}));
	}

	private static void scope(ResourceActivity screen, int position) {
		// The title opens the scope popup, and the position chooses a scope from it.
		screen.findViewById(R.id.tv_title).performClick();
		((AdapterView<?>) Flow.popup(R.id.lv_resource_type)).performItemClick(null, position, 0);
	}

	@Test
	public void browseSearchViewLikeFavouriteAndComment() {
		Store store = Flow.store();
		ResourceActivity resources = Flow.feature(Flow.main(Flow.TEACHER, "teacher123"), true, "教学资源", ResourceActivity.class);
		ListView list = (ListView) resources.findViewById(R.id.lv_resource);
		rows(list, 1, "古诗朗读：静夜思");
		Flow.type(resources, R.id.et_search, "乘法");
		// No resource in the current scope matches this search.
		rows(list, 0, "");
		Flow.type(resources, R.id.et_search, "");
		// Clearing the search brings back the scope's full list.
		rows(list, 1, "古诗朗读：静夜思");
		scope(resources, 2);
		// Scope 2 holds a different single resource.
		rows(list, 1, "乘法口诀练习");

		// Position 1 is the first data row, since the header takes position 0.
		list.performItemClick(null, 1, 0);
		Activity doc = Flow.next(resources, ResourceDocActivity.class);
		TextView browsed = (TextView) doc.findViewById(R.id.tv_brows_num);
		// Opening the document shows a browse count of four.
		assertTrue(Wait.until(() -> "浏览次数4次".contentEquals(browsed.getText())));
		doc.findViewById(R.id.ll_praise).performClick();
		Flow.toast("点赞成功");
		doc.findViewById(R.id.ll_store).performClick();
		// This document cannot be made a favourite; the video below can.
		Flow.toast("不允许收藏");
		Flow.type(doc, R.id.et_comment, "很实用");
		doc.findViewById(R.id.tv_comment).performClick();
		Flow.toast("评论成功");
		ListView comments = (ListView) doc.findViewById(R.id.lv_comment);
		// The new comment is the only one, counted behind the list's header.
		assertTrue(Wait.until(() -> ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount() == 1));
		// The praise is stored against the document with the viewer's user id.
		assertEquals("2001", store.find("resourcePraises", "fileId", "602").get("ownerId").getAsString());

		scope(resources, 0);
		rows(list, 1, "古诗朗读：静夜思");
		list.performItemClick(null, 1, 0);
		Activity video = Flow.next(resources, ResourceVideoActivity.class);
		// Waits for the video's browse count before using its buttons.
		Wait.until(() -> ((TextView) video.findViewById(R.id.tv_brows_num)).length() > 0);
		video.findViewById(R.id.ll_store).performClick();
		Flow.toast("收藏成功");

		MyResourceActivity mine = Flow.open(resources, resources.findViewById(R.id.tv_right), MyResourceActivity.class);
		ListView myList = ((PullToRefreshSwipeListView) mine.findViewById(R.id.lv_resource)).getRefreshableView();
		// The my-resources list holds two entries, with the document last.
		rows(myList, 2, "乘法口诀练习");
		mine.findViewById(R.id.tv_store).performClick();
		// After the favourites button, only the video remains.
		rows(myList, 1, "古诗朗读：静夜思");
	}
}
