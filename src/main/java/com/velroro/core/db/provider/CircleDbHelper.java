/*
 * Opens the SQLite file circle.db at schema version 8. On first creation it runs a caller-supplied
 * list of statements. On upgrade it runs every statement group whose version key is greater than
 * the old version. The upgrade map is copied into a key-sorted TreeMap, so groups run in ascending
 * version order. SQLiteOpenHelper calls onCreate or onUpgrade itself the first time a readable or
 * writable database is requested.
 */
package com.velroro.core.db.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CircleDbHelper extends SQLiteOpenHelper {

    private List<String> createSqlList;
    private Map<Integer, List<String>> upgradeSqlMap;

    public CircleDbHelper(Context context, List<String> createSql, Map<Integer, List<String>> upgradeMap) {
        // This version decides whether onUpgrade runs: an existing file at a lower version is
        // upgraded, with 8 passed as newVersion.
        super(context, "circle.db", null, 8);

        this.createSqlList = createSql;

        // Stays null when the caller passes no upgrade map or an empty one, and onUpgrade then
        // runs nothing.
        TreeMap<Integer, List<String>> map = null;

        // 对key进行排序
        if (upgradeMap != null && !upgradeMap.isEmpty()) {
            map = new TreeMap<Integer, List<String>>(new Comparator<Integer>() {

                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            map.putAll(upgradeMap);
        }

        this.upgradeSqlMap = map;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

        // A failing statement stops the rest of the list; it is logged and rethrown so the
        // database is not marked current.
        try {
            if (createSqlList != null) {
                for (String sql : createSqlList) {
                    db.execSQL(sql);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {

            if (upgradeSqlMap != null) {
                for (Map.Entry<Integer, List<String>> entry : upgradeSqlMap.entrySet()) {
                    Integer key = entry.getKey();
                    // Example: upgrading from version 5 with keys 3, 6 and 8 skips 3, then runs
                    // the statements for 6 and then 8. newVersion is not consulted here, so a key
                    // above 8 would also run.
                    if (oldVersion < key) {
                        List<String> value = entry.getValue();
                        for (String sql : value) {
                            db.execSQL(sql);
                        }
                    }

                }
            }
        } catch (SQLException e) {
            // Errors are logged and rethrown, so the version is not bumped after a partial
            // upgrade.
            e.printStackTrace();
            throw e;
        }
    }
}
