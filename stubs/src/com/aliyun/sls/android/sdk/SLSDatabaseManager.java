/*
 * Stand-in for the Aliyun SLS log SDK (com.aliyun.sls.android.sdk, not served). LOGClient posts
 * each log group as JSON with OkHttp to the endpoint that the app gives; a failed post is kept in
 * a small SQLite cache (SLSDatabaseManager) to be posted again. Only the members the app calls.
 */
package com.aliyun.sls.android.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SLSDatabaseManager {
    private static final SLSDatabaseManager INSTANCE = new SLSDatabaseManager();
    private SQLiteOpenHelper helper;

    public static SLSDatabaseManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setupDB(Context context) {
        if (helper != null) return;
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "sls_log_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    synchronized void insertRecordIntoDB(String json) {
        if (helper == null) return;
        ContentValues values = new ContentValues();
        values.put("json", json);
        helper.getWritableDatabase().insert("logs", null, values);
    }

    synchronized void deleteRecordFromDB(String json) {
        if (helper == null) return;
        helper.getWritableDatabase().delete("logs", "json = ?", new String[]{json});
    }

    public synchronized List<LogEntity> queryRecordFromDB() {
        List<LogEntity> list = new ArrayList<>();
        if (helper == null) return list;
        try (Cursor cursor = helper.getReadableDatabase().query("logs", new String[]{"id", "json"},
                null, null, null, null, "id", "30")) {
            while (cursor.moveToNext()) {
                list.add(new LogEntity(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return list;
    }
}
