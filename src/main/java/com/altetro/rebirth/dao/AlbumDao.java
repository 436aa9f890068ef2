/*
 * Wraps the OrmLite DAO for AlbumInfo rows: it saves a batch, lists the photos of one state in one
 * class or album, and deletes or restates single rows by albumId. Every method catches
 * SQLException and only prints it, so callers never learn that a write failed; a failed query
 * returns an empty list.
 */
package com.altetro.rebirth.dao;

import android.content.Context;

import com.altetro.rebirth.bean.AlbumInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 待上传照片表: 上传中 (state 0) 和上传失败 (state -1) 的照片, albumId 是本地行号
 */
public class AlbumDao {
	private Dao<AlbumInfo, Integer> albumDao;

	public AlbumDao(Context context) {
		try {
			albumDao = DatabaseHelper.getHelper(context).getDao(AlbumInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 保存后每张照片得到自己的 albumId */
	public void addList(List<AlbumInfo> list) {
		try {
			for (AlbumInfo albumInfo : list) {
				// createOrUpdate inserts when albumId is still 0 and updates the matching row
				// otherwise. An error stops the loop, so the earlier photos stay saved and the
				// later ones are not.
				albumDao.createOrUpdate(albumInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 某班级/相册中某状态的照片; 查询失败返回空列表 */
	public ArrayList<AlbumInfo> queryListByState(int state, String classId) {
		try {
			// Both conditions must match. The result is copied into a new ArrayList so callers get
			// that concrete type.
			return new ArrayList<AlbumInfo>(albumDao.queryBuilder().where().eq("state", state).and().eq("classId", classId).query());
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<AlbumInfo>();
		}
	}

	public void deleteByAlbumId(int albumId) {
		try {
			DeleteBuilder<AlbumInfo, Integer> deleteBuilder = albumDao.deleteBuilder();
			deleteBuilder.where().eq("albumId", albumId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateStateByAlbumId(int state, int albumId) {
		try {
			UpdateBuilder<AlbumInfo, Integer> updateBuilder = albumDao.updateBuilder();
			// Only the state column is written; every other field of the row keeps its value.
			updateBuilder.updateColumnValue("state", state);
			updateBuilder.where().eq("albumId", albumId);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
