/*
 * Exercises the app's DAOs on Robolectric's SQLite with a plain Application as context. The tests
 * check that classes and children are kept apart per login user and that cleanAllTable empties
 * them. They also check that an update with an empty chat user keeps its cached name, that pending
 * album uploads get their own ids and states, and that a file's URL is the one from its last
 * block. Small builders make the class and child records.
 */
package com.altetro.rebirth.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.bean.ChildInfo;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.bean.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local cache on Robolectric's SQLite: classes and children per login user, pending photo uploads,
 * clear cache. A plain Application: the DAOs need only a Context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoTest {
	/**
	 * Every DAO in these tests is built from this one application context.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static ClassInfo classOf(String classId, String loginUserId) {
		ClassInfo c = new ClassInfo();
		c.setClassId(classId);
		c.setLoginUserId(loginUserId);
		return c;
	}

	private static ChildInfo child(String userId) {
		ChildInfo c = new ChildInfo();
		c.userId = userId;
		return c;
	}

	@Test
	public void classesAndChildrenArePerLoginUser() throws Exception {
		ClassDao classDao = new ClassDao(ctx);
		classDao.addList(Arrays.asList(classOf("c1", "t1"), classOf("c2", "t1"), classOf("c1", "p1")));
		// Deletes only t1's rows, so p1's c1 survives even though t1 also had a class c1.
		classDao.DeleteByUserId("t1");
		classDao.addList(Arrays.asList(classOf("c3", "t1")));
		assertEquals("c3", classDao.queryListByLoginUserId("t1").get(0).getClassId());
		// After the delete and re-add, t1 has just c3.
		assertEquals(1, classDao.queryListByLoginUserId("t1").size());
		assertEquals(1, classDao.queryListByLoginUserId("p1").size());

		ChildDao childDao = new ChildDao(ctx);
		// The login user is passed to addList separately, not set on each ChildInfo.
		childDao.addList(Arrays.asList(child("s1"), child("s2")), "p1");
		assertEquals(2, childDao.queryListByLoginUserId("p1").size());
		childDao.deleteByLoginUserId("p1");
		assertTrue(childDao.queryListByLoginUserId("p1").isEmpty());

		// The helper's table wipe also removes classes, so p1's remaining class is gone.
		DatabaseHelper.getHelper(ctx).cleanAllTable();
		assertTrue(classDao.queryListByLoginUserId("p1").isEmpty());
	}

	/** MainIMActivity passes an empty EmUser to update for a command such as "syncUserName". */
	@Test
	public void aCommandWithoutNameOrAvatarLeavesTheCachedChatUser() {
		EmUserDao emUserDao = new EmUserDao(ctx);
		emUserDao.add(new EmUser("u1", "王老师", "http://a/1.jpg", 0, false));
		emUserDao.update(new EmUser());
		assertEquals("王老师", emUserDao.queryList("u1").get(0).nickName);
	}

	@Test
	public void pendingUploadsKeepTheirOwnIds() {
		AlbumDao albumDao = new AlbumDao(ctx);
		List<AlbumInfo> uploads = new ArrayList<AlbumInfo>(Arrays.asList(
				new AlbumInfo(0, "d", "/a.jpg", "c1", 0), new AlbumInfo(0, "d", "/b.jpg", "c1", 0),
				new AlbumInfo(0, "d", "/c.jpg", "c2", 0)));
		albumDao.addList(uploads);
		// addList gives each upload its own albumId and writes it back into the objects passed in.
		assertNotEquals(uploads.get(0).getAlbumId(), uploads.get(1).getAlbumId());
		albumDao.updateStateByAlbumId(-1, uploads.get(1).getAlbumId());
		albumDao.deleteByAlbumId(uploads.get(0).getAlbumId());
		// The first c1 upload is deleted and the second is moved to state -1, so no c1 upload is
		// left in state 0.
		assertTrue(albumDao.queryListByState(0, "c1").isEmpty());
		List<AlbumInfo> failed = albumDao.queryListByState(-1, "c1");
		assertEquals(1, failed.size());
		assertEquals("/b.jpg", failed.get(0).getUrl());
		// The state change and the delete touch only their own ids, so c2's upload stays in state
		// 0.
		assertEquals(1, albumDao.queryListByState(0, "c2").size());
	}

	/** An upload's middle blocks answer an empty fileUrl; the last names the uploaded file. */
	@Test
	public void theLastBlocksFileUrlIsStored() {
		FileDao fileDao = new FileDao(ctx);
		FileInfo file = new FileInfo();
		file.path = "/v.mp4";
		fileDao.add(file);
		FileInfo block = new FileInfo();
		block.path = "/v.mp4";
		block.fileUrl = "";
		// A second FileInfo with the same path is used, so update finds the row by path.
		fileDao.update(block);
		block.fileUrl = "http://files/v.mp4";
		fileDao.update(block);
		// The empty URL from the middle block does not stick, and the last URL written is the one
		// stored.
		assertEquals("http://files/v.mp4", fileDao.getOneByPath("/v.mp4").fileUrl);
	}
}
