/*
 * Adds, reads and deletes the cached ClassInfo rows of each logged-in user. Unlike the other
 * methods, addList lets SQLException reach the caller, and the list may then be partly saved.
 */
package com.altetro.rebirth.dao;

import android.content.Context;

import com.altetro.rebirth.bean.ClassInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级表: 每个登录用户 (loginUserId) 所在的班级
 */
public class ClassDao {
	private Dao<ClassInfo, Integer> classDao;

	public ClassDao(Context context) {
		try {
			classDao = DatabaseHelper.getHelper(context).getDao(ClassInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addList(List<ClassInfo> list) throws SQLException {
		if (list != null) {
			for (ClassInfo classInfo : list) {
				// create always inserts, so to replace a user's classes call DeleteByUserId first;
				// otherwise the old rows stay next to the new ones.
				classDao.create(classInfo);
			}
		}
	}

	/** 删除这个登录用户的所有班级 */
	public void DeleteByUserId(String userId) {
		try {
			DeleteBuilder<ClassInfo, Integer> deleteBuilder = classDao.deleteBuilder();
			deleteBuilder.where().eq("loginUserId", userId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 查询失败返回空列表 */
	public List<ClassInfo> queryListByLoginUserId(String loginUserId) {
		try {
			return classDao.queryBuilder().where().eq("loginUserId", loginUserId).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<ClassInfo>();
		}
	}
}
