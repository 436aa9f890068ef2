/*
 * Lazily built lookup from calling code to country name. A single helper instance on the
 * application context backs every static call. lookupCountryName fills the COUNTRY table from the
 * string array on first use when the table is empty, and getCountryName wraps it to fall back to
 * the code. Fills use replace-on-conflict inside one transaction, so running prepareDatabase twice
 * still leaves one row per code.
 */
package cc.velroro.circle.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.velroro.circle.R;

/**
 * Country names by calling code ("86"), kept in a small database filled from the
 * country_codes array ("code|name").
 */
public final class CountryCodeDb extends SQLiteOpenHelper {
    private static CountryCodeDb instance;

    private CountryCodeDb(Context context) {
        // Because the application context is used, the static instance never keeps a caller's
        // Activity. The schema is at version 1, with an empty onUpgrade.
        super(context.getApplicationContext(), "countrycode.db", null, 1);
    }

    /**
     * Synchronized so that two threads cannot each build a helper. Every caller then shares the
     * one database it returns.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (instance == null) {
            instance = new CountryCodeDb(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE COUNTRY (CODE TEXT PRIMARY KEY, NAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static boolean isDatabaseReady(Context context) {
        // Any row at all counts as ready.
        return DatabaseUtils.queryNumEntries(db(context), "COUNTRY") > 0;
    }

    public static void prepareDatabase(Context context) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            for (String item : context.getResources().getStringArray(R.array.country_codes)) {
                // A limit of 2 splits at the first "|" only, so "1|A|B" gives code "1" and name
                // "A|B".
                String[] parts = item.split("\\|", 2);
                ContentValues values = new ContentValues();
                values.put("CODE", parts[0]);
                values.put("NAME", parts[1]);
                // A repeated code replaces the earlier row, so the last entry in the array wins.
                db.insertWithOnConflict("COUNTRY", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            // If an exception stops the loop before setTransactionSuccessful, endTransaction rolls
            // back every insert. The table is then empty and is refilled on the next lookup.
            db.endTransaction();
        }
    }

    /** The country of a calling code; null when unknown. */
    public static String lookupCountryName(Context context, String code) {
        if (!isDatabaseReady(context)) {
            prepareDatabase(context);
        }
        Cursor c = db(context).query("COUNTRY", new String[] { "NAME" }, "CODE = ?", new String[] { code }, null, null, null);
        try {
            // Only the first match is read; CODE is the primary key, so there is at most one.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The country of a calling code; the code itself when unknown. */
    public static String getCountryName(Context context, String code) {
        // A null code skips the lookup and null is returned. For example, "86" gives its stored
        // name, and an unknown "999" comes back as "999".
        String name = code == null ? null : lookupCountryName(context, code);
        return name != null ? name : code;
    }
}
