/*
 * SQLite helper for a key-to-text cache table at schema version one. query opens a fresh helper on
 * every call and closes it, along with the cursor, when done.
 */
package com.welnora;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.biquge.ebook.app.bean.CacheBean;

/**
 * The SQLite table of cached data, one row a key.
 */
public class CacheDbHelper extends SQLiteOpenHelper {
    public static final String TABLE = "cache";
    private static final String DB_NAME = "cache.db";

    public CacheDbHelper() {
        super(AppHelper.getContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The row stored under key, or null when there is none. */
    public static CacheBean query(String key) {
        // try-with-resources closes the cursor first and then the helper with its database, even
        // when an exception is thrown; the key is bound as a selection argument.
        try (CacheDbHelper helper = new CacheDbHelper();
             Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"data"}, "key = ?", new String[]{key}, null, null, null)) {
            // Column 0 is data, since only that column was requested; the primary key allows at
            // most one matching row.
            return cursor.moveToFirst() ? new CacheBean(cursor.getString(0)) : null;
        }
    }
}
