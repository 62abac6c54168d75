package com.renvozo.library.analytics.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.base.observer.param.EventParam;
import com.renvozo.library.analytics.sdk.collection.TEventInfoBuilderWrapper.TEventInfo;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.upload.EventUploader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The events tracked and not yet sent, and the SDK's small key/value store (one SQLite file).
 */
public final class EventStoreManager {
    private static final String DB_NAME = "teemo_events.db";
    private static volatile Helper helper;

    private EventStoreManager() {
    }

    private static Helper helper(Context context) {
        if (helper == null) {
            synchronized (EventStoreManager.class) {
                if (helper == null) {
                    helper = new Helper(context.getApplicationContext());
                }
            }
        }
        return helper;
    }

    /** Closes the database; the next call opens it again (for the context given then). */
    public static synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Stores an event (at the time it carries, or now) with its params (see insert) and the gid; with upload,
     * asks for an upload after. Returns its row id, -1 on failure.
     */
    public static long insertEvent(Context context, EventParam event, boolean upload) {
        long id = insert(context, event);
        TeemoContext tc = TeemoContext.getInstance();
        if (upload && tc != null) {
            EventUploader.scheduleUpload(tc);
        }
        return id;
    }

    /** Stores the event and sends the stored events at once, not after the upload delay (the app is leaving). */
    public static long insertEventImmediately(Context context, TEventInfo event) {
        long id = insert(context, event);
        final TeemoContext tc = TeemoContext.getInstance();
        if (tc != null) {
            JobEngine.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    EventUploader.uploadNow(tc);
                }
            });
        }
        return id;
    }

    /** Stores the event with its params: the global ones, the event's own over them, then the collected ones. */
    private static long insert(Context context, EventParam event) {
        long time = event instanceof TEventInfo ? ((TEventInfo) event).time : System.currentTimeMillis();
        TeemoContext tc = TeemoContext.getInstance();
        String gid = Teemo.getGid();
        Map<String, String> allParams = new java.util.HashMap<>();
        if (tc != null) {
            allParams.putAll(tc.getGlobalParams());
        }
        for (EventParam.Param p : event.params) {
            if (p != null && p.key != null) {
                allParams.put(p.key, p.value);
            }
        }
        if (tc != null) {
            tc.getObserverCenter().collect(allParams);
        }
        JSONObject params = new JSONObject();
        try {
            for (Map.Entry<String, String> e : allParams.entrySet()) {
                if (e.getKey() != null) {
                    params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
        } catch (JSONException ignored) {
        }
        ContentValues values = new ContentValues();
        values.put("event_id", event.eventId);
        values.put("event_type", event.eventType);
        values.put("event_source", event.eventSource);
        values.put("duration", event.duration);
        values.put("time", time);
        values.put("gid", gid == null ? "" : gid);
        values.put("params", params.toString());
        values.put("event_priority", event.priority);
        values.put("log_id", time);
        values.put("session", allParams.get("session_id"));
        JSONObject header = new JSONObject();
        try {
            header.put("app_version", appVersion(context));
            header.put("sdk_version", TeemoContext.SDK_VERSION_NAME);
            header.put("gid", gid == null ? "" : gid);
        } catch (JSONException ignored) {
        }
        values.put("device_info", header.toString());
        return helper(context).getWritableDatabase().insert("events", null, values);
    }

    /** Up to limit stored events, oldest first, as JSON objects with their row id under "_id". */
    public static List<JSONObject> queryEvents(Context context, int limit) {
        List<JSONObject> list = new ArrayList<>();
        try (Cursor c = helper(context).getReadableDatabase().query("events", null, null, null, null, null,
                "_id", String.valueOf(limit))) {
            while (c.moveToNext()) {
                JSONObject o = new JSONObject();
                try {
                    o.put("_id", c.getLong(c.getColumnIndexOrThrow("_id")));
                    o.put("event_id", c.getString(c.getColumnIndexOrThrow("event_id")));
                    o.put("event_type", c.getInt(c.getColumnIndexOrThrow("event_type")));
                    o.put("event_source", c.getInt(c.getColumnIndexOrThrow("event_source")));
                    o.put("duration", c.getLong(c.getColumnIndexOrThrow("duration")));
                    o.put("time", c.getLong(c.getColumnIndexOrThrow("time")));
                    o.put("gid", c.getString(c.getColumnIndexOrThrow("gid")));
                    o.put("params", new JSONObject(c.getString(c.getColumnIndexOrThrow("params"))));
                } catch (JSONException ignored) {
                }
                list.add(o);
            }
        }
        return list;
    }

    /** The stored events' rows in the table's column order (see Helper), for the binary upload body. */
    public static Cursor queryEvents(Context context, String[] projection, String selection, String[] selectionArgs,
                                     String orderBy) {
        return helper(context).getReadableDatabase().query("events", projection, selection, selectionArgs, null, null,
                orderBy);
    }

    public static int deleteEvents(Context context, String where, String[] whereArgs) {
        return helper(context).getWritableDatabase().delete("events", where, whereArgs);
    }

    /** Deletes the stored events recorded before the time (ms). */
    public static int deleteEventsBefore(Context context, long time) {
        return helper(context).getWritableDatabase().delete("events", "time < ?",
                new String[]{String.valueOf(time)});
    }

    public static int countEvents(Context context) {
        try (Cursor c = helper(context).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM events", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static void putString(Context context, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        helper(context).getWritableDatabase().insertWithOnConflict("kv", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getString(Context context, String key) {
        try (Cursor c = helper(context).getReadableDatabase().query("kv", new String[]{"v"}, "k = ?",
                new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The binary upload body (EventDataAssembler) reads the columns by position: keep their order.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT, event_type INTEGER,"
                    + " event_source INTEGER, time INTEGER, duration INTEGER, params TEXT, device_info TEXT,"
                    + " event_priority INTEGER DEFAULT 0, gid TEXT, log_id INTEGER, switch_states TEXT, permissions TEXT,"
                    + " bssid TEXT, geo_location_info TEXT, reserved1 TEXT, reserved2 TEXT, session TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS kv (k TEXT PRIMARY KEY, v TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 had the events in another column order: they are dropped.
            db.execSQL("DROP TABLE IF EXISTS events");
            onCreate(db);
        }
    }

    /** The app's version name, looked up once: it can't change while the process runs. */
    private static volatile String appVersion;

    private static String appVersion(Context context) {
        String version = appVersion;
        if (version == null) {
            version = appVersion = com.renvozo.library.analytics.base.utils.AppUtil.getVersionName(context);
        }
        return version;
    }
}
