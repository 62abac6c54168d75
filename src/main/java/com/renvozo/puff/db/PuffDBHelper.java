/*
 * Stores and reads resumable-upload progress as rows in a SQLite table named Block, one row per
 * chunk, keyed by recordKey and blockIndex. The table layout comes from buildCreateTableSql, and
 * every database handle comes from SQLite.getInstance. Writers record chunk offsets, sizes, upload
 * state and server-side contexts, and readers rebuild Block lists or gather the uploaded contexts
 * for a record. loadBlocks drops expired rows and, when a key has no rows at all, loadOldBlocks
 * moves rows stored under a key recomputed from the file to the new key. Every method is static
 * synchronized, so all calls share one class lock and run one at a time.
 */
package com.renvozo.puff.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.entity.Block;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.token.SQLite;
import com.renvozo.puff.token.TokenCache;
import com.renvozo.puff.uploader.library.recorder.HashKeyGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PuffDBHelper {


    /**
     * Removes every row for recordKey with a raw statement. loadBlocks and loadOldBlocks call it
     * only after their own handle and cursor are closed. Unlike most methods here, it does not
     * close the handle it opens.
     */
    public static synchronized void deleteRecords(Context context, String recordKey) {
        // 真正删除数据
        SQLiteDatabase db = SQLite.getInstance(context, null).getWritableDatabase();
        db.execSQL("delete from Block where recordKey = ? ", new String[]{recordKey});
        PLog.debug("deleteAllRecords with " + recordKey);
    }

    /**
     * Builds the table DDL with no primary key or unique constraint, so inserting the same
     * recordKey and blockIndex twice stores two rows. A created_time of 0 is the default, and the
     * expiry checks in loadBlocks and loadOldBlocks skip it, so such rows never expire.
     */
    public static String buildCreateTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append("Block").append("(");
        sb.append("recordKey")
                .append(" ").append("TEXT").append(" NOT NULL")
                .append(",")
                .append("offset")
                .append(" ").append("INTEGER").append(" NOT NULL DEFAULT 0 ")
                .append(",")
                .append("blockIndex")
                .append(" ").append("INTEGER")
                .append(" NOT NULL DEFAULT -1 ")
                .append(",")
                .append("blockSize")
                .append(" ").append("INTEGER").append(" NOT NULL DEFAULT 0 ")
                .append(",")
                .append("filePath")
                .append(" ").append("TEXT")
                .append(",")
                .append("contexts")
                .append(" ").append("TEXT")
                .append(",")
                .append("created_time")
                .append(" ").append("INTEGER").append(" NOT NULL DEFAULT 0 ")
                .append(",")
                .append("uploadState")
                .append(" ").append("INTEGER").append(" NOT NULL DEFAULT 0 ");
        sb.append(")");
        return sb.toString();
    }

    /**
     * Passes the callback to SQLite.getInstance. Every other method in this class passes null, so
     * this is the only place a callback is handed over from here.
     */
    public static synchronized void initDatabase(@NonNull Context context, SQLite.Callback callback) {
        SQLite.getInstance(context, callback);
    }

    /**
     * Does the same deletion as deleteRecords through the ContentValues-style API, and closes the
     * handle afterwards.
     */
    public static synchronized void deleteBlocks(Context context, String recordKey) {
        SQLiteDatabase db = SQLite.getInstance(context, null).getWritableDatabase();
        try {
            db.delete("Block", "recordKey = ?", new String[]{recordKey});
        } finally {
            db.close();
        }
    }

    /**
     * Leaves contexts out, so the row's contexts column stays NULL until updateBlockContexts fills
     * it. Any failure from open or insert reaches the caller, though the handle is still closed.
     */
    public static synchronized void insertBlock(Context context, Block block) {
        SQLiteDatabase db = SQLite.getInstance(context, null).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("blockIndex", block.blockIndex);
            values.put("blockSize", block.blockSize);
            values.put("filePath", block.filePath);
            values.put("uploadState", block.uploadState);
            values.put("offset", block.offset);
            values.put("recordKey", block.recordKey);
            values.put("created_time", block.createdTime);
            db.insert("Block", null, values);
            PLog.debug("insert2DB: recordKey= " + block.recordKey);
        } finally {
            db.close();
        }
    }

    /**
     * Same as insertBlock but also stores contexts, and catches and prints any exception instead
     * of throwing. loadOldBlocks relies on this method to copy each recovered block under the new
     * key.
     */
    public static synchronized void insertNewBlock(Context context, Block block) {
        SQLiteDatabase db = SQLite.getInstance(context, null).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("blockIndex", block.blockIndex);
            values.put("blockSize", block.blockSize);
            values.put("filePath", block.filePath);
            values.put("uploadState", block.uploadState);
            values.put("offset", block.offset);
            values.put("recordKey", block.recordKey);
            values.put("contexts", block.contexts);
            values.put("created_time", block.createdTime);
            db.insert("Block", null, values);
            PLog.debug("insertNewKey2DB: recordKey= " + block.recordKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    public static synchronized void executeSql(String sql, String key, String[] path) {
        SQLite.executeSql(sql, key, path);
    }

    /**
     * Matches rows by recordKey plus blockIndex and rewrites blockIndex with the value it was
     * matched on, so in effect only uploadState changes. Every duplicate row for that pair is
     * updated.
     */
    public static synchronized void updateBlockState(Context context, Block block) {
        SQLiteDatabase db = SQLite.getInstance(context, null).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("uploadState", block.uploadState);
            values.put("blockIndex", block.blockIndex);
            db.update("Block", values,
                    "recordKey = ? and blockIndex = ?",
                    new String[]{block.recordKey, String.valueOf(block.blockIndex)});
        } finally {
            db.close();
        }
    }

    /**
     * Counts only rows whose uploadState is 1. When the key has no such rows, the count query
     * returns 0.
     */
    public static synchronized int countUploadedBlocks(Context context, String recordKey) {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = SQLite.getInstance(context, null).getReadableDatabase();
        try {
            cursor = db.rawQuery("select count(*) as c from Block where recordKey = ? and uploadState = 1 ",
                    new String[]{recordKey});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return count;
    }

    /**
     * This method and the next two only forward to SQLite, but run under this class's lock.
     */
    public static synchronized void saveTokens(@NonNull String hostId, @NonNull List<TokenCache.TokenItem> tokens) {
        SQLite.saveTokens(hostId, tokens);
    }

    public static synchronized List<TokenCache.TokenItem> queryTokens(@NonNull String hostId, @NonNull String host,
            @Nullable String[] paths) {
        return SQLite.queryTokens(hostId, host, paths);
    }

    public static synchronized int countTokens(@NonNull String hostId, @Nullable String[] paths) {
        return SQLite.countTokens(hostId, paths);
    }

    /**
     * Query uploaded block's contexts
     */
    public static synchronized Pair<String, List<String>> queryUploadedContexts(Context context, String recordKey) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLite.getInstance(context, null).getReadableDatabase();
        List<String> ctxList = new ArrayList<>();
        StringBuilder indexs = new StringBuilder();
        try {
            cursor = db.rawQuery("select contexts, blockIndex from Block where recordKey = ? and uploadState = 1 order by blockIndex asc",
                    new String[]{recordKey});
            while (cursor.moveToNext()) {
                ctxList.add(cursor.getString(0));
                indexs.append(cursor.getString(1));
                indexs.append(",");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return new Pair<>(indexs.toString(), ctxList);
    }

    /**
     * Returns the contexts of the first row matching recordKey and blockIndex, or "" when no row
     * matches. If the row exists but its contexts column is NULL, the result is null instead. The
     * return inside try still runs the finally block, so the cursor and handle are closed.
     */
    public static synchronized String getBlockContext(Context context, int blockIndex, String recordKey) {
        Cursor cursor = null;
        SQLiteDatabase db = SQLite.getInstance(context, null).getReadableDatabase();
        try {
            cursor = db.rawQuery("select contexts from Block where recordKey = ? and  blockIndex = ? limit 0,1 ",
                    new String[]{recordKey, String.valueOf(blockIndex)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return "";
    }

    /**
     * Rebuilds the block list for recordKey in blockIndex order. isOldRecord records whether any
     * row existed, so the fallback to loadOldBlocks runs only for a key with no rows at all. It
     * does not run when the rows were dropped for being expired.
     */
    public static synchronized List<Block> loadBlocks(Context context, Puff.Server server, String recordKey, PuffBean context1) {
        List<Block> list = new ArrayList<>();
        Cursor cursor = null;
        boolean isOldRecord = false;
        boolean isNeed2Update = false;
        SQLiteDatabase db = SQLite.getInstance(context, null).getReadableDatabase();
        int current = Block.currentTime();
        try {
            cursor = db.rawQuery("select * from Block where recordKey = ? order by blockIndex asc ",
                    new String[]{recordKey});
            while (cursor.moveToNext()) {
                isOldRecord = true;
                int createdTime = cursor.getInt(cursor.getColumnIndex("created_time"));
                // records older than six days (in seconds) are dropped
                if (createdTime > 0 && (current - createdTime) > 518400) {
                    PLog.warn("Cache is expired." + "record key:" + recordKey);
                    isNeed2Update = true;
                    break;
                }
                // The copied row's created_time is not read into the Block.
                Block block = new Block();
                block.blockIndex = cursor.getInt(cursor.getColumnIndex("blockIndex"));
                block.offset = cursor.getLong(cursor.getColumnIndex("offset"));
                block.blockSize = cursor.getLong(cursor.getColumnIndex("blockSize"));
                block.uploadState = cursor.getInt(cursor.getColumnIndex("uploadState"));
                block.recordKey = recordKey;
                block.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                block.contexts = cursor.getString(cursor.getColumnIndex("contexts"));
                list.add(block);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        // Deletion waits until the cursor and handle are closed, because deleteRecords opens its
        // own writable handle.
        if (isNeed2Update) {
            deleteRecords(context, recordKey);
            list.clear();
        }
        // Any exception here, including a null context1 or one thrown by loadOldBlocks, is printed
        // and swallowed. The method then returns the empty list it already holds.
        try {
            if (!isOldRecord && list.isEmpty()) {
                String filePath = context1.getFilePath();
                list = loadOldBlocks(context, server, recordKey, filePath);
                PLog.debug("After getOldHistoryRecord() call,  list.size :" + list.size());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Moves a record stored under an earlier key to recordKey. Rows matching filePath only decide
     * whether to look further. The rows actually copied are those under the key that
     * HashKeyGenerator recomputes from the file.
     */
    public static synchronized List<Block> loadOldBlocks(Context context, Puff.Server server, String recordKey, String filePath) {
        List<Block> list = new ArrayList<>();
        Cursor cursor = null;
        boolean isExpired = false;
        String oldRecordKey = null;
        SQLiteDatabase db = SQLite.getInstance(context, null).getReadableDatabase();
        int current = Block.currentTime();
        try {
            cursor = db.rawQuery("select * from Block where filePath = ?  order by blockIndex asc ",
                    new String[]{filePath});
            PLog.debug("getOldHistoryRecord cursor.count :" + cursor.getCount());
            if (cursor.getCount() > 0) {
                try {
                    // If the server's key generator is not a HashKeyGenerator, the cast throws.
                    // The inner catch prints the error, oldRecordKey stays null, and an empty list
                    // comes back without any deletion.
                    HashKeyGenerator hashKeyGenerator = (HashKeyGenerator) server.getKeyGenerator();
                    oldRecordKey = HashKeyGenerator.generateKey(new File(filePath), hashKeyGenerator.getKeyParam());
                    // The first cursor is closed before the reference is reused, so the finally
                    // block closes only the second one.
                    cursor.close();
                    cursor = db.rawQuery("select * from Block where recordKey = ? order by blockIndex asc ",
                            new String[]{oldRecordKey});
                    // blocks under the old key are copied to the new key unless expired
                    while (cursor.moveToNext()) {
                        int createdTime = cursor.getInt(cursor.getColumnIndex("created_time"));
                        if (createdTime > 0 && (current - createdTime) > 518400) {
                            PLog.warn("getOldHistoryRecord Cache is expired." + "oldRecordKey key:" + oldRecordKey);
                            isExpired = true;
                            break;
                        }
                        Block block = new Block();
                        block.blockIndex = cursor.getInt(cursor.getColumnIndex("blockIndex"));
                        block.offset = cursor.getLong(cursor.getColumnIndex("offset"));
                        block.blockSize = cursor.getLong(cursor.getColumnIndex("blockSize"));
                        block.uploadState = cursor.getInt(cursor.getColumnIndex("uploadState"));
                        // Each copy takes the new recordKey while keeping the old row's index,
                        // offset, size, state, path and contexts.
                        block.recordKey = recordKey;
                        block.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                        block.contexts = cursor.getString(cursor.getColumnIndex("contexts"));
                        list.add(block);
                    }
                    // Copies are written only when no expired row was found. insertNewBlock runs
                    // on the same thread, so the class lock it takes is re-entered rather than
                    // waited on.
                    if (!isExpired) {
                        for (Block copied : list) {
                            insertNewBlock(context, copied);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        // Once the old key is known, its rows are deleted whether the copy succeeded, was expired,
        // or failed partway. This leaves recordKey as the only home for that data.
        if (!TextUtils.isEmpty(oldRecordKey)) {
            PLog.debug("After getOldHistoryRecord , deleteAllOldRecords()");
            deleteRecords(context, oldRecordKey);
        }
        // Nothing is stored under the new key when an old row is expired; the returned list is
        // emptied.
        if (isExpired) {
            list.clear();
        }
        return list;
    }

    /**
     * Sets the same uploadState on every row of the record at once, whatever each block's previous
     * state was.
     */
    public static synchronized void updateStateByKey(Context context, String recordKey, int state) {
        SQLiteDatabase db = SQLite.getInstance(context, null).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("uploadState", state);
            db.update("Block", values, "recordKey = ? ",
                    new String[]{ recordKey });
        } finally {
            db.close();
        }
    }

    /**
     * Writes contexts to every row matching blockIndex and recordKey. If no row exists yet,
     * nothing is updated and no row is created.
     */
    public static synchronized void updateBlockContexts(Context context, int blockIndex, String recordKey, String contexts) {
        SQLiteDatabase db = SQLite.getInstance(context, null).getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("contexts", contexts);
            db.update("Block", values,
                    "blockIndex = ? and recordKey = ? ",
                    new String[]{String.valueOf(blockIndex), recordKey});
        } finally {
            db.close();
        }
    }
}
