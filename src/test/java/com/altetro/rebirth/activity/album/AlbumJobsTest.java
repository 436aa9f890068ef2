/*
 * Runs the class-album screens as teacher 2001, raised to role 32 in the stub store, and checks
 * the results both on screen and in the store's "albums" and "pictures" records. Each test reaches
 * its screen through Flow, then waits with Wait.until for the adapters to fill before it taps. The
 * tests cover creating an album and uploading two photos, the add tile reached from home, pinning,
 * sorting, deleting, renaming and changing the cover, opening a photo's preview, and the
 * original-image toggle of the picker preview. The helpers grid, pictures and select carry the
 * waiting, ordering and id matching that the tests share.
 */
package com.altetro.rebirth.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.Flow;
import com.altetro.rebirth.activity.material.MaterialActivity;
import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import stub.server.Store;
import stub.server.Wait;

/** Class albums, as the class teacher (role 32). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {
	/**
	 * The stub server's data. Tests change it in setUp and read it back to check what the app
	 * sent.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = Flow.store();
		// Changes the stored role record of user 2001 in place, before any login, so the app sees
		// role 32 from the start.
		store.find("roles", "userId", "2001").addProperty("roleId", "32");
	}

	/**
	 * Unwraps the pull-to-refresh widget to its inner AdapterView. The wait requires exactly n
	 * items, so callers also assert the cell count, add or folder cells included. The test fails
	 * if the count never arrives.
	 */
	private static AdapterView<?> grid(Activity a, int id, int n) {
		AdapterView<?> grid = (AdapterView<?>) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
		assertTrue(Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == n));
		return grid;
	}

	/** The class album from the media library's album folder. */
	private AlbumCatalogActivity albums() {
		// Opens the media library as the teacher. Its album grid must show three cells before the
		// folder cell is tapped.
		MaterialActivity library = Flow.feature(Flow.main(Flow.TEACHER, "teacher123"), true, "素材库", MaterialActivity.class);
		grid(library, R.id.gv_album, 3).performItemClick(null, 1, 0); // after the new-folder cell
		return Flow.next(library, AlbumCatalogActivity.class);
	}

	/** Opens the album at a cell and waits for its photos. */
	private static PhotoActivity open(AlbumCatalogActivity catalog, int cell, int cells, String name) {
		// cells is the expected cell count of the catalog, counting the create tile. Waiting for
		// the title to read the album's name shows that the album has loaded.
		grid(catalog, R.id.gv_album, cells).performItemClick(null, cell, 0);
		PhotoActivity photos = Flow.next(catalog, PhotoActivity.class);
		TextView title = (TextView) photos.findViewById(R.id.tv_title);
		assertTrue(Wait.until(() -> name.contentEquals(title.getText())));
		return photos;
	}

	/**
	 * Sorts newest orderTime first, so index 0 is the top photo. For example, order times 5 and 9
	 * give the list [9, 5].
	 */
	private List<JsonObject> pictures(String albumId) {
		List<JsonObject> list = store.select("pictures", p -> albumId.equals(p.get("albumId").getAsString()));
		list.sort(Comparator.comparingLong((JsonObject p) -> p.get("orderTime").getAsLong()).reversed());
		return list;
	}

	@Test
	public void createAnAlbumAndUploadPhotosWithADescription() throws Exception {
		AlbumCatalogActivity catalog = albums();
		// Two cells here, the create tile at 0 and the one existing album. After the new album is
		// saved, the same grid is expected to hold three.
		grid(catalog, R.id.gv_album, 2).performItemClick(null, 0, 0);
		AlbumAddActivity add = Flow.next(catalog, AlbumAddActivity.class);
		Flow.type(add, R.id.et_album_name, "运动会");
		Flow.type(add, R.id.et_album_description, "秋季校运会");
		add.findViewById(R.id.tv_right).performClick();
		Wait.until(add::isFinishing);
		// Hands AlbumAddActivity's result back to the catalog, which then refreshes its grid.
		Flow.answer(catalog, add);
		// The new album's id comes from the store by name. The uploads are then checked against
		// that id.
		String albumId = Flow.record(store, "albums", a -> "运动会".equals(a.get("name").getAsString())).get("id").getAsString();

		PhotoActivity photos = open(catalog, 1, 3, "运动会");
		photos.findViewById(R.id.btn_upload).performClick();
		ArrayList<String> picked = new ArrayList<>();
		for (String name : new String[]{"start.jpg", "finish.jpg"}) {
			File photo = new File(photos.getCacheDir(), name);
			// Writes real 8x8 JPEG files into the cache directory, so the upload has image files
			// to read.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			picked.add(photo.getPath());
		}
		// Stands in for the photo picker's answer, giving the two paths and one description under
		// the keys PhotoActivity reads.
		Flow.answer(photos, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_photo_list", picked)
				.putExtra("extra_description", "开幕式"));
		assertTrue(Wait.until(() -> pictures(albumId).size() == 2));
		assertEquals("开幕式", pictures(albumId).get(0).get("descp").getAsString());
		TextView title = (TextView) photos.findViewById(R.id.tv_title);
		// After the upload the screen must still show the album's name in its title.
		assertTrue(Wait.until(() -> "运动会".contentEquals(title.getText())));
		AdapterView<?> grid = (AdapterView<?>) ((PullToRefreshBase<?>) photos.findViewById(R.id.gv_photo)).getRefreshableView();
		Adapter shown = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter(); // the photos under the header, as stored
		// Compared as sets, so the check holds whatever order the two new photos are shown in.
		assertEquals(Set.of(pictures(albumId).get(0).get("id").getAsInt(), pictures(albumId).get(1).get("id").getAsInt()),
				Set.of(((AlbumInfo) shown.getItem(0)).getId(), ((AlbumInfo) shown.getItem(1)).getId()));
	}

	@Test
	public void teachersClassAlbumFromHomeShowsItsAddTile() {
		// Reached from the home screen rather than the media library, with the album's own grid
		// checked directly.
		AlbumClassActivity album = Flow.feature(Flow.main(Flow.TEACHER, "teacher123"), false, "班级相册", AlbumClassActivity.class);
		AdapterView<?> grid = (AdapterView<?>) ((PullToRefreshBase<?>) album.findViewById(R.id.gv_album)).getRefreshableView();
		assertTrue(Wait.until(() -> grid.getChildCount() > 0));
		ImageView add = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_photo);
		// Drawables are compared through their ConstantState, because each getDrawable call may
		// return a new object.
		assertEquals(album.getDrawable(R.drawable.album_add).getConstantState(), add.getDrawable().getConstantState());
	}

	@Test
	public void pinSortAndDeletePhotosThenEditTheAlbumAndItsCover() {
		// Album 1101 is the only seeded album at cell 1 of two cells. Its edit grid holds its two
		// photos.
		PhotoActivity photos = open(albums(), 1, 2, "春游");
		photos.findViewById(R.id.iv_right).performClick();
		Flow.menu("管理相册");
		AdapterView<?> edit = grid(photos, R.id.gv_photo_eidt, 2);
		select(edit, 1301);
		photos.findViewById(R.id.tv_top).performClick();
		Flow.confirm();
		Flow.toast("置顶成功");
		// Pinning puts photo 1301 first in the newest-first order.
		assertEquals(1301, pictures("1101").get(0).get("id").getAsInt());

		// Calls sortAlbum directly with the second photo's orderTime and then the first's. With
		// 1301 on top and 1302 below, this swaps them, so 1302 comes first.
		photos.sortAlbum(pictures("1101").get(1).get("orderTime").getAsLong(), pictures("1101").get(0).get("orderTime").getAsLong());
		Flow.toast("排序成功");
		assertEquals(1302, pictures("1101").get(0).get("id").getAsInt());

		// Waits again for the two-cell edit grid before selecting 1301 for deletion.
		select(grid(photos, R.id.gv_photo_eidt, 2), 1301);
		photos.findViewById(R.id.tv_delete).performClick();
		Flow.confirm();
		Flow.toast("删除成功");
		assertEquals(1, pictures("1101").size());

		photos.findViewById(R.id.tv_right).performClick();
		photos.findViewById(R.id.iv_right).performClick();
		Flow.menu("编辑相册");
		AlbumEditActivity album = Flow.next(photos, AlbumEditActivity.class);
		CoverSettingActivity cover = Flow.open(album, album.findViewById(R.id.rl_cover), CoverSettingActivity.class);
		// Only one photo is left, so the cover grid has one cell, and tapping it sets that photo
		// as the cover.
		grid(cover, R.id.gv_photo, 1).performItemClick(null, 0, 0);
		Flow.toast("设置成功");
		Flow.answer(album, cover);
		Flow.type(album, R.id.et_album_name, "春游记");
		album.findViewById(R.id.tv_right).performClick();
		Flow.toast("编辑相册成功！");
		JsonObject saved = store.find("albums", "id", "1101");
		assertEquals("春游记", saved.get("name").getAsString());
		// The album's stored cover URL must be the URL of its one remaining picture.
		assertEquals(pictures("1101").get(0).get("url").getAsString(), saved.get("coverPictureUrl").getAsString());
	}

	@Test
	public void theFirstPhotoOpensInThePreview() {
		PhotoActivity photos = open(albums(), 1, 2, "春游");
		JsonObject first = pictures("1101").get(0);
		select((AdapterView<?>) ((PullToRefreshBase<?>) photos.findViewById(R.id.gv_photo)).getRefreshableView(), first.get("id").getAsInt()); // its cell follows the header's
		ImagePreviewActivity preview = Flow.next(photos, ImagePreviewActivity.class);
		// The preview shows the stored description of the photo that was tapped.
		assertEquals(first.get("descp").getAsString(), ((TextView) preview.findViewById(R.id.tv_des)).getText().toString());
	}

	@Test
	public void theOriginalImageRowTappedTwiceSendsTheScaledImage() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Built directly with full-image checking turned on and one picked file, without going
		// through PhotoActivity.
		PhotoSelectorPreviewActivity preview = Robolectric.buildActivity(PhotoSelectorPreviewActivity.class, new Intent()
				.putExtra("show_full_image_check", true).putStringArrayListExtra("preview_photo_list", new ArrayList<>(List.of(photo.getPath()))))
				.setup().get();
		preview.findViewById(R.id.cb_send_origin_image_layout).performClick();
		assertTrue(((CheckBox) preview.findViewById(R.id.cb_send_origin_image)).isChecked());
		preview.findViewById(R.id.cb_send_origin_image_layout).performClick();
		preview.findViewById(R.id.btn_done).performClick();
		// Two taps on the row turn the box on and then off. The default of true means a missing
		// extra would fail the check.
		assertFalse(shadowOf(preview).getResultIntent().getBooleanExtra("full_image_check", true));
	}

	/** Taps the photo with this id in an edit grid. */
	private static void select(AdapterView<?> grid, int id) {
		// Walks the adapter positions and clicks the first AlbumInfo with a matching id. Headers
		// and tiles that are not AlbumInfo are skipped, and the method fails if no item matches.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) instanceof AlbumInfo && ((AlbumInfo) grid.getAdapter().getItem(i)).getId() == id) {
				grid.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no photo " + id);
	}
}
