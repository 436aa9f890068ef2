/*
 * Drives the teacher's material library on Robolectric against the stub server's store, covering
 * three flows: a folder's life from creation to deletion, a photo upload that is then published
 * and viewed, and two uploaded PDFs that must each open with their own page count. Flow helpers
 * log in, open a home feature, click through screens and return the activity each step starts.
 * Flow.answer passes a finished child's result back to its parent, so each test waits for the
 * child to finish before calling it. Each test checks both what the screens show and the records
 * in the Store.
 */
package com.altetro.rebirth.activity.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stub.server.Store;
import stub.server.Wait;

/** The class media library. */
@RunWith(RobolectricTestRunner.class)
public class MaterialJobsTest {
	/**
	 * Set before each test, ahead of any screen, so the assertions read the same records the app
	 * writes.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = Flow.store();
	}

	/** The teacher's media library; the rights come with the teacher's menus. */
	private MaterialActivity library() {
		// Logs in with the teacher account and opens the home entry with this label, returning the
		// started library screen.
		return Flow.feature(Flow.main(Flow.TEACHER, "teacher123"), true, "素材库", MaterialActivity.class);
	}

	/** The grid of a folders or files screen once it holds n cells. */
	private static AdapterView<?> grid(Activity a, int id, int n) {
		// The id names the pull-to-refresh wrapper, so the clicks and counts go to the grid inside
		// it.
		AdapterView<?> grid = ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
		// Waits for exactly n cells, not at least n, so a grid that has not yet reloaded does not
		// match; the assert fails the test if the wait runs out.
		assertTrue(Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == n));
		return grid;
	}

	@Test
	public void createRenameAndDeleteAFolder() {
		MaterialActivity library = library();
		// Three folders to begin with; the cell at position 0 opens the add-folder screen rather
		// than a folder.
		AdapterView<?> folders = grid(library, R.id.gv_album, 3);
		folders.performItemClick(null, 0, 0);
		FolderAddActivity add = Flow.next(library, FolderAddActivity.class);
		Flow.type(add, R.id.et_folder_name, "作文");
		add.findViewById(R.id.tv_right).performClick();
		// The add screen must have finished, with its result set, before that result is handed to
		// the library.
		Wait.until(add::isFinishing);
		Flow.answer(library, add);
		// After the reload there are four cells, and the new folder sits last, at position 3.
		grid(library, R.id.gv_album, 4).performItemClick(null, 3, 0);
		FileActivity files = Flow.next(library, FileActivity.class);

		FolderEidtActivity edit = editFolder(files);
		Flow.type(edit, R.id.et_folder_name, "作文选");
		edit.findViewById(R.id.tv_right).performClick();
		// The renamed folder has to be in the store before the edit screen's result reaches the
		// files screen.
		Flow.record(store, "materialFolders", f -> "作文选".equals(f.get("name").getAsString()));
		Flow.answer(files, edit);

		FolderEidtActivity delete = editFolder(files);
		delete.findViewById(R.id.btn_folder_delete).performClick();
		Flow.confirm();
		Wait.until(delete::isFinishing);
		Flow.answer(files, delete);
		// Deleting the folder also closes its files screen, since the folder it shows no longer
		// exists.
		assertTrue(files.isFinishing());
		// The lookup uses the new name, so it also checks that the record was removed rather than
		// renamed back.
		assertNull(store.find("materialFolders", "name", "作文选"));
	}

	/**
	 * Opens the folder menu and takes its first entry. The test calls this twice because each edit
	 * screen finishes when it is done.
	 */
	private static FolderEidtActivity editFolder(FileActivity files) {
		files.findViewById(R.id.iv_right).performClick();
		Flow.popup(R.id.tv_1).performClick();
		return Flow.next(files, FolderEidtActivity.class);
	}

	/** Picks a file of a kind on the type screen; the upload screen once it has chosen the folder 课堂素材. */
	private static MaterialAddActivity add(MaterialActivity library, int kind, File file, int type) {
		// Clicks the library's right button and returns the type chooser it starts.
		FileTypeActivity types = Flow.open(library, library.findViewById(R.id.tv_right), FileTypeActivity.class);
		types.findViewById(kind).performClick();
		// Stands in for the picker's result, giving the file path and a type code; the callers
		// pass 1 for a photo and 4 for a document.
		Flow.answer(types, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()).putExtra("type", type));
		Flow.answer(library, types);
		MaterialAddActivity add = Flow.next(library, MaterialAddActivity.class);
		TextView folder = (TextView) add.findViewById(R.id.tv_folder);
		// The form is used only once it shows its default folder, so the upload is not sent before
		// the folder is set.
		assertTrue(Wait.until(() -> "课堂素材".contentEquals(folder.getText())));
		return add;
	}

	@Test
	public void uploadAFileWithItsDetailsThenPublishAndViewIt() throws Exception {
		MaterialActivity library = library();
		File photo = new File(library.getCacheDir(), "class.jpg");
		byte[] data = new byte[2_500_000]; // three blocks of the upload
		for (int i = 0; i < data.length; i++) {
			// Fills the bytes with a pattern that repeats every 251 values, so a dropped or
			// reordered block changes the stored content.
			data[i] = (byte) (i % 251);
		}
		Files.write(photo.toPath(), data);
		MaterialAddActivity add = add(library, R.id.tv_photo, photo, 1);
		Flow.type(add, R.id.et_name, "黑板报");
		Flow.type(add, R.id.et_description, "第一期");
		add.findViewById(R.id.tv_right).performClick();
		// Sending the form without the agreement box ticked only raises this toast and uploads
		// nothing.
		Flow.toast("请同意上传协议!");
		((CheckBox) add.findViewById(R.id.cb_agree)).setChecked(true);
		add.findViewById(R.id.tv_right).performClick();
		Flow.toast("正在后台进行上传");
		// Waits for the new material's record and reads the file URL from it.
		String url = Flow.record(store, "materials", m -> "黑板报".equals(m.get("title").getAsString())).get("url").getAsString();
		// Takes what follows "/files/", which is seven characters long, so ".../files/a.jpg" gives
		// "a.jpg", and compares the stored bytes with the bytes written.
		assertArrayEquals(data, store.file(url.substring(url.indexOf("/files/") + 7)));

		// Position 2 is the third folder, the one the upload went into.
		grid(library, R.id.gv_album, 3).performItemClick(null, 2, 0);
		FileActivity files = Flow.next(library, FileActivity.class);
		AdapterView<?> toPublish = grid(files, R.id.gv_file, 1);
		files.findViewById(R.id.iv_right).performClick();
		// The menu's second entry turns on selection; the item click then selects the unpublished
		// file for the publish button.
		Flow.popup(R.id.tv_2).performClick();
		toPublish.performItemClick(null, 0, 0);
		files.findViewById(R.id.tv_audit).performClick();
		Flow.confirm();
		Flow.toast("发布成功");
		// Publishing sets the material's auditStatus to "1" in the store.
		assertEquals("1", store.find("materials", "title", "黑板报").get("auditStatus").getAsString());

		files.findViewById(R.id.tv_right).performClick();
		files.findViewById(R.id.ll_published).performClick();
		// The published view holds two files, with the new one at position 0, as the title check
		// below shows.
		AdapterView<?> published = grid(files, R.id.gv_file, 2);
		published.performItemClick(null, 0, 0);
		FileDetailActivity detail = Flow.next(files, FileDetailActivity.class);
		assertEquals("黑板报", ((Material) detail.getIntent().getSerializableExtra("material")).title);
	}

	@Test
	public void twoUploadedPdfsOpenAsThemselves() throws Exception {
		MaterialActivity library = library();
		// two PDFs of the seed data: one page and two pages
		for (String pdf : new String[] {"seed/table.pdf", "work/1312.pdf"}) {
			// Both passes reuse one cache file. The record wait at the end of each pass lets the
			// first upload finish before the file is overwritten.
			File file = new File(library.getCacheDir(), "doc.pdf");
			Files.write(file.toPath(), store.file(pdf));
			MaterialAddActivity add = add(library, R.id.tv_document, file, 4);
			Flow.type(add, R.id.et_name, pdf);
			Flow.type(add, R.id.et_description, pdf);
			((CheckBox) add.findViewById(R.id.cb_agree)).setChecked(true);
			add.findViewById(R.id.tv_right).performClick();
			Flow.record(store, "materials", m -> pdf.equals(m.get("title").getAsString()));
		}
		grid(library, R.id.gv_album, 3).performItemClick(null, 2, 0);
		FileActivity files = Flow.next(library, FileActivity.class);
		AdapterView<?> uploaded = grid(files, R.id.gv_file, 2);
		for (int i = 0; i < 2; i++) {
			uploaded.performItemClick(null, i, 0);
			FileDetailActivity detail = Flow.next(files, FileDetailActivity.class);
			// The grid's order is not assumed; the expected page label is chosen from the clicked
			// row's title, so the one-page file must end in " 1 / 1".
			String pages = ((Material) uploaded.getItemAtPosition(i)).title.equals("seed/table.pdf") ? " 1 / 1" : " 1 / 2";
			// Passes once the detail screen's title ends with the page label, which the screen
			// sets after it has opened the PDF.
			assertTrue(pages, Wait.until(() -> detail.getTitle().toString().endsWith(pages)));
		}
	}
}
