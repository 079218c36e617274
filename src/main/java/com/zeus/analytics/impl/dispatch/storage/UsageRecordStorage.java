/*
 * Persists the single UsageRecord as row _id 1 of table usage_record. getUsageRecord maps that row
 * column by column into a UsageRecord, insertUsageRecord writes or replaces it, and
 * updateUsageRecord rewrites it in place. toValues supplies the same seven columns to both writes.
 */
package com.zeus.analytics.impl.dispatch.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zeus.analytics.impl.dispatch.storage.entity.UsageRecord;

/**
 * Keeps the one usage record in row 1 of a one-table SQLite database. It is read and written once
 * an app start, so each call closes the database when it is done.
 */
public class UsageRecordStorage extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zeus_analytics.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "usage_record";
    private static final String RECORD_ID = "1";

    public UsageRecordStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, open_count INTEGER, first_open_time INTEGER,"
                + " version_code INTEGER, version_name TEXT, server_record TEXT, pay_count INTEGER, pay_amount REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION runs this and drops the stored record, so the next read returns
        // null until a new insert.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Null before the first record is inserted.
     */
    public UsageRecord getUsageRecord() {
        // Try-with-resources closes the cursor before the finally block closes the database, so
        // every read from the cursor happens while the database is open.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "_id = ?", new String[]{RECORD_ID},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UsageRecord record = new UsageRecord();
            record.setOpenCount(cursor.getInt(cursor.getColumnIndexOrThrow("open_count")));
            record.setFirstOpenTime(cursor.getLong(cursor.getColumnIndexOrThrow("first_open_time")));
            record.setVersionCode(cursor.getInt(cursor.getColumnIndexOrThrow("version_code")));
            record.setVersionName(cursor.getString(cursor.getColumnIndexOrThrow("version_name")));
            record.setServerRecord(cursor.getString(cursor.getColumnIndexOrThrow("server_record")));
            record.setPayCount(cursor.getInt(cursor.getColumnIndexOrThrow("pay_count")));
            // pay_amount is stored as REAL and narrowed to float on read.
            record.setPayAmount(cursor.getFloat(cursor.getColumnIndexOrThrow("pay_amount")));
            return record;
        } finally {
            close();
        }
    }

    public void insertUsageRecord(UsageRecord record) {
        ContentValues values = toValues(record);
        // RECORD_ID is the text "1"; the INTEGER PRIMARY KEY column stores it as the integer 1,
        // which the "_id = ?" queries then match.
        values.put("_id", RECORD_ID);
        try {
            // CONFLICT_REPLACE lets a repeated insert overwrite row 1 instead of failing, so this
            // method never adds a second row.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close();
        }
    }

    public void updateUsageRecord(UsageRecord record) {
        try {
            // Updates zero rows when row 1 does not exist yet; it never creates the row.
            getWritableDatabase().update(TABLE, toValues(record), "_id = ?", new String[]{RECORD_ID});
        } finally {
            close();
        }
    }

    /**
     * Leaves _id out, so updates keep the row's key; insertUsageRecord adds the key itself.
     */
    private static ContentValues toValues(UsageRecord record) {
        ContentValues values = new ContentValues();
        values.put("open_count", record.getOpenCount());
        values.put("first_open_time", record.getFirstOpenTime());
        values.put("version_code", record.getVersionCode());
        values.put("version_name", record.getVersionName());
        values.put("server_record", record.getServerRecord());
        values.put("pay_count", record.getPayCount());
        values.put("pay_amount", record.getPayAmount());
        return values;
    }
}
