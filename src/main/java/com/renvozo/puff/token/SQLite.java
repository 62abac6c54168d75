/*
 * A single SQLiteOpenHelper for "puff.db", version 1. On first creation it makes the block table
 * from the SQL that PuffDBHelper builds and the Token table, then tells the callback. The static
 * helpers reach the instance through requireInstance, which throws IllegalStateException until
 * getInstance has run once. Token expiry times are stored and compared in seconds.
 */
package com.renvozo.puff.token;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.renvozo.puff.db.PuffDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload SDK's database: the resume records of block uploads (table Block) and cached tokens
 * (table Token).
 */
public class SQLite extends SQLiteOpenHelper {
    /**
     * The field is volatile, so requireInstance can read it without the lock that getInstance
     * holds.
     */
    private static volatile SQLite instance;

    /** Told when the database is made. */
    public interface Callback {
        void onCreate(SQLiteDatabase db);
    }

    @Nullable
    private final Callback callback;

    private SQLite(Context context, @Nullable Callback callback) {
        super(context.getApplicationContext(), "puff.db", null, 1);
        this.callback = callback;
    }

    /**
     * The first call wins, and the context and callback of later calls are ignored.
     */
    public static synchronized SQLite getInstance(Context context, @Nullable Callback callback) {
        if (instance == null) {
            instance = new SQLite(context, callback);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PuffDBHelper.buildCreateTableSql());
        db.execSQL("CREATE TABLE Token(hostId TEXT NOT NULL, host TEXT, path TEXT, token TEXT, expireTime INTEGER)");
        if (callback != null) {
            callback.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static SQLite requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("PuffDBHelper.initDatabase first");
        }
        return instance;
    }

    /** Runs the statement with key then the paths as its arguments. */
    public static void executeSql(String sql, String key, String[] path) {
        // Arguments bind to the ? marks in order: key first, then each path. For example, key "k"
        // with paths {"a","b"} gives ["k","a","b"], and a null path gives just ["k"].
        Object[] args = new Object[1 + (path == null ? 0 : path.length)];
        args[0] = key;
        for (int i = 1; i < args.length; i++) {
            args[i] = path[i - 1];
        }
        requireInstance().getWritableDatabase().execSQL(sql, args);
    }

    /**
     * This does one insert per item, with no check for duplicates, so saving the same token twice
     * leaves two rows.
     */
    public static void saveTokens(String hostId, List<TokenCache.TokenItem> tokens) {
        SQLiteDatabase db = requireInstance().getWritableDatabase();
        for (TokenCache.TokenItem t : tokens) {
            ContentValues v = new ContentValues();
            v.put("hostId", hostId);
            v.put("host", t.host);
            v.put("path", t.path);
            v.put("token", t.token);
            v.put("expireTime", t.expireTime);
            db.insert("Token", null, v);
        }
    }

    /** The unexpired tokens of the host for the paths (all paths when null). */
    public static List<TokenCache.TokenItem> queryTokens(String hostId, String host, @Nullable String[] paths) {
        List<TokenCache.TokenItem> list = new ArrayList<>();
        // now is in seconds, to match expireTime. A token whose expireTime equals now is already
        // left out.
        long now = System.currentTimeMillis() / 1000;
        try (Cursor c = requireInstance().getReadableDatabase().rawQuery(
                "select host, path, token, expireTime from Token where hostId = ? and host = ? and expireTime > ?",
                new String[]{hostId, host, String.valueOf(now)})) {
            while (c.moveToNext()) {
                String path = c.getString(1);
                // The path filter runs in Java on each returned row, not in the SQL.
                if (paths == null || java.util.Arrays.asList(paths).contains(path)) {
                    list.add(new TokenCache.TokenItem(c.getString(0), path, c.getString(2), c.getLong(3)));
                }
            }
        }
        return list;
    }

    /**
     * This counts every row of the hostId for any host, expired or not, unlike queryTokens.
     */
    public static int countTokens(String hostId, @Nullable String[] paths) {
        int count = 0;
        try (Cursor c = requireInstance().getReadableDatabase().rawQuery(
                "select path from Token where hostId = ?", new String[]{hostId})) {
            while (c.moveToNext()) {
                if (paths == null || java.util.Arrays.asList(paths).contains(c.getString(0))) {
                    count++;
                }
            }
        }
        return count;
    }
}
