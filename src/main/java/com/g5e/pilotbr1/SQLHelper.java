/*
 * Stores integer values keyed by integer id in a one-table SQLite database. Each static helper
 * builds a new SQLHelper on App.sActivity, runs one operation and closes the database in finally,
 * so no connection outlives a call. The caller's id is written directly into the autoincrement _id
 * primary key. Errors are logged and swallowed: updateRecord then returns -1, readRecord returns
 * 0, and the add methods return nothing.
 */
package com.g5e.pilotbr1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SQLHelper extends SQLiteOpenHelper {

    /**
     * The database file name; changing it makes the app start over with a new, empty database.
     */
    private static final String DB_NAME = "Pilots";
    /**
     * Raising this makes the framework call onUpgrade, which does nothing, so the table would stay
     * as first created.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "Config";
    /**
     * The column is named "login" but holds any int stored under an id.
     */
    public static final String VALUE = "login";

    private static final String CREATE_TABLE =
        "create table " + TABLE_NAME + " ( " + BaseColumns._ID + " integer primary key autoincrement, "
            + VALUE + " integer)";

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Called only when the database file does not exist yet, so the table is created once per
     * install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Utils.trace("==create db");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * SQLiteDatabase.insert reports a conflict by returning -1 instead of throwing, so adding an
     * existing id leaves the old value in place without an error.
     */
    public static void addRecord(int id, int value) {
        SQLiteDatabase db = null;
        try {
            Utils.trace("==add record, id: " + id + ", value: " + value);
            SQLHelper dbHelper = new SQLHelper(App.sActivity);
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, id);
            values.put(VALUE, value);
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Utils.error("==addRecord failed", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the number of rows changed: 1 when the id exists, 0 when it does not (no row is
     * inserted), and -1 on an exception. Putting the same id back into _ID keeps the key
     * unchanged.
     */
    public static int updateRecord(int id, int value) {
        Utils.trace("==update record, id: " + id + ", value: " + value);
        SQLiteDatabase db = null;
        try {
            SQLHelper dbHelper = new SQLHelper(App.sActivity);
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, id);
            values.put(VALUE, value);
            return db.update(TABLE_NAME, values, BaseColumns._ID + "=?", new String[] { String.valueOf(id) });
        } catch (Exception e) {
            Utils.error("==updateRecord failed", e);
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Checks for the id before writing, so a value is never lost the way addRecord loses it on a
     * duplicate. For example, with no row 5, calling this with id 5 and value 9 inserts (5, 9),
     * and a second call with value 4 updates that row to 4.
     */
    public static void addOrUpdateRecord(int id, int value) {
        Utils.trace("==addOrUpdateRecord, id: " + id + ", value: " + value);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            SQLHelper dbHelper = new SQLHelper(App.sActivity);
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, id);
            values.put(VALUE, value);

            cursor = db.query(TABLE_NAME, new String[] { VALUE }, BaseColumns._ID + "=?",
                                     new String[] { String.valueOf(id) }, null, null, null, null);
            // moveToFirst is false on an empty result, which sends a missing id to the insert
            // branch.
            if (cursor != null && cursor.moveToFirst()) {
                Utils.trace("==updateRecord");
                db.update(TABLE_NAME, values, BaseColumns._ID + "=?", new String[] { String.valueOf(id) });
            } else {
                Utils.trace("==addRecord");
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            Utils.error("==updateRecord failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * The projection is {_ID, VALUE}, so column index 1 is the stored value; a row (7, 42) read
     * with id 7 gives 42.
     */
    public static int readRecord(int id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            Utils.trace("==read record, id: " + id);
            SQLHelper dbHelper = new SQLHelper(App.sActivity);
            db = dbHelper.getReadableDatabase();

            cursor = db.query(TABLE_NAME,
                                     new String[] { BaseColumns._ID, VALUE },
                                     BaseColumns._ID + "=?",
                                     new String[] { String.valueOf(id) }, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int res = cursor.getInt(1);
                Utils.trace("==read record, value: " + res);
                return res;
            }
        } catch (Exception e) {
            Utils.error("==readRecord failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // A missing row and a failed read both return 0, so a stored 0 looks the same as no
        // record.
        return 0;
    }

}
