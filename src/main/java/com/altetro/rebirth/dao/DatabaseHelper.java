/*
 * Opens the app's SQLite database through OrmLite and lists the bean classes that get a table.
 * Creating, dropping and clearing all walk the same TABLES array, so a bean must be listed there
 * to take part in all three. The DAO classes get their Dao objects from the single helper that
 * getHelper returns.
 */
package com.altetro.rebirth.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.bean.ChildInfo;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.bean.MyMessage;
import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.bean.SchoolInfo;
import com.altetro.rebirth.bean.TeachSubject;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地缓存数据库 (OrmLite), 一张表一个 bean
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "rebirth.db";
	private static final int DB_VERSION = 1;
	/**
	 * Tables are created and cleared in this order. An upgrade drops every listed table, so all
	 * cached rows are lost whenever DB_VERSION rises.
	 */
	private static final Class<?>[] TABLES = {RoleInfo.class, TeachSubject.class, ClassInfo.class, ChildInfo.class,
			Member.class, EmUser.class, MyMessage.class, FileInfo.class, SchoolInfo.class, AlbumInfo.class};
	private static DatabaseHelper instance;
	private final Context appContext;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		appContext = context.getApplicationContext();
	}

	/** 一个 Application 一个实例 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		// A new helper is built when none exists or when the stored one belongs to another
		// application context; every Activity or Service of the same process shares one
		// application context and reuses it.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		onCreate(database, connectionSource);
	}

	/** 清空所有表 (清除缓存) */
	public void cleanAllTable() throws SQLException {
		for (Class<?> table : TABLES) {
			TableUtils.clearTable(getConnectionSource(), table);
		}
	}
}
