/*
 * Stores a parent's children in the ChildInfo table, tagged with the parent's loginUserId, and
 * reads or deletes them by that id. SQL errors are printed and swallowed: writes stop quietly and
 * the query returns an empty list.
 */
package com.altetro.rebirth.dao;

import android.content.Context;

import com.altetro.rebirth.bean.ChildInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 孩子表: 家长 (loginUserId) 的孩子
 */
public class ChildDao {
	private Dao<ChildInfo, String> childDao;

	public ChildDao(Context context) {
		try {
			childDao = DatabaseHelper.getHelper(context).getDao(ChildInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 保存孩子列表, 记为 loginUserId 的孩子 */
	public void addList(List<ChildInfo> list, String loginUserId) {
		// A null list is ignored; an empty list saves nothing.
		if (list == null) {
			return;
		}
		try {
			for (ChildInfo child : list) {
				// The tag is written onto the caller's own objects before saving, so the list
				// passed in is changed as well.
				child.loginUserId = loginUserId;
				childDao.createOrUpdate(child);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteByLoginUserId(String loginUserId) {
		try {
			DeleteBuilder<ChildInfo, String> deleteBuilder = childDao.deleteBuilder();
			deleteBuilder.where().eq("loginUserId", loginUserId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 查询失败返回空列表 */
	public List<ChildInfo> queryListByLoginUserId(String loginUserId) {
		try {
			// The rows come back in the database's order, with the loginUserId that addList
			// stored.
			return childDao.queryBuilder().where().eq("loginUserId", loginUserId).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<ChildInfo>();
		}
	}
}
