/*
 * Runs the DispatchDao queries on a Room database by hand. Inserts go through one
 * EntityInsertionAdapter per table, wrapped in a transaction by the static insert helper. Updates
 * and deletes go through the static update helper, which binds loose arguments. Reads use a pooled
 * RoomSQLiteQuery and close their cursor and release the query in a finally block. Both static
 * helpers are package-visible and are shared with UrlDownloadDao_Impl.
 */
package com.danikula.videocache.lib3.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/** Room body of {@link DispatchDao} (written in the form Room generates). */
public final class DispatchDao_Impl implements DispatchDao {
    private final RoomDatabase database;
    /**
     * One insertion adapter per table; each holds its INSERT text and maps an entity's fields to
     * the ? slots in column order.
     */
    private final EntityInsertionAdapter<DispatchResultEntity> resultAdapter;
    private final EntityInsertionAdapter<DispatchResultRawEntity> rawAdapter;
    private final EntityInsertionAdapter<DispatchStateEntity> stateAdapter;

    public DispatchDao_Impl(RoomDatabase database) {
        this.database = database;
        this.resultAdapter = new EntityInsertionAdapter<DispatchResultEntity>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a duplicate id throw, and the surrounding transaction in insert
                // then rolls back.
                return "INSERT OR ABORT INTO `dispatch_result` (`dispatch_from`,`id`,`bean_json`,`network_type`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DispatchResultEntity value) {
                // Slots follow the column list in createQuery: dispatch_from is 1, id 2, bean_json
                // 3, network_type 4.
                stmt.bindLong(1, value.getDispatchFrom());
                stmt.bindString(2, value.getId());
                // bindString rejects null, so a missing JSON is bound as SQL NULL instead.
                if (value.getJson() == null) stmt.bindNull(3); else stmt.bindString(3, value.getJson());
                stmt.bindLong(4, value.getNetworkType());
            }
        };
        this.rawAdapter = new EntityInsertionAdapter<DispatchResultRawEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `raw_dispatch_result` (`id`,`bean_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DispatchResultRawEntity value) {
                stmt.bindString(1, value.getId());
                if (value.getJson() == null) stmt.bindNull(2); else stmt.bindString(2, value.getJson());
            }
        };
        this.stateAdapter = new EntityInsertionAdapter<DispatchStateEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `VideoDispatchState` (`id`,`dispatch_state`,`error_log`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DispatchStateEntity value) {
                stmt.bindString(1, value.getId());
                stmt.bindLong(2, value.getState());
                // errorLog is a non-null Kotlin String, so no null branch is needed here.
                stmt.bindString(3, value.getErrorLog());
            }
        };
    }

    /** Runs the update or delete with its arguments (numbers bound as such, the rest as text) in a transaction. */
    static void update(RoomDatabase database, String sql, Object... args) {
        // Fails fast when called inside a suspending Room transaction.
        database.assertNotSuspendingTransaction();
        // A fresh SharedSQLiteStatement per call wraps the given SQL, so it can be compiled and
        // bound like Room's own statements.
        final SharedSQLiteStatement shared = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return sql;
            }
        };
        final SupportSQLiteStatement stmt = shared.acquire();
        // Arguments bind in order to 1-based slots; e.g. (3, "log", "v1") binds 3 as a long to
        // slot 1 and the two strings to slots 2 and 3.
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Number) stmt.bindLong(i + 1, ((Number) args[i]).longValue());
            else stmt.bindString(i + 1, String.valueOf(args[i]));
        }
        // Binding happens before the transaction starts; the statement is released only after
        // endTransaction, in the finally block, so it is returned even when execution throws.
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            // Without setTransactionSuccessful, endTransaction rolls the change back; this call is
            // skipped when executeUpdateDelete throws.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            shared.release(stmt);
        }
    }

    /**
     * Runs a one-argument count query; a result with no row yields 0.
     */
    private int count(String sql, String id) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindString(1, id);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Inserts one entity in its own transaction; if the adapter throws (for example on a duplicate
     * id), setTransactionSuccessful is skipped and nothing is written.
     */
    static <T> void insert(RoomDatabase database, EntityInsertionAdapter<T> adapter, T entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            adapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int countDispatchResult(String id) {
        // Since id is the primary key of dispatch_result, the count is 0 or 1.
        return count("select count(*) from dispatch_result where id=?", id);
    }

    @Override
    public void deleteDispatchResult(String id) {
        update(database, "delete from dispatch_result where id=?", id);
    }

    @Override
    public DispatchResultEntity getDispatchResult(String id) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from dispatch_result where id=?", 1);
        statement.bindString(1, id);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            if (!cursor.moveToFirst()) return null;
            // Column indexes are looked up by name, so a column missing from the table throws
            // instead of reading the wrong field.
            final int from = CursorUtil.getColumnIndexOrThrow(cursor, "dispatch_from");
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int json = CursorUtil.getColumnIndexOrThrow(cursor, "bean_json");
            final int network = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            // dispatch_from is not a constructor parameter, so it is set after construction; a
            // null bean_json stays null rather than being read as text.
            DispatchResultEntity result = new DispatchResultEntity(cursor.getString(idIndex),
                    cursor.isNull(json) ? null : cursor.getString(json), cursor.getInt(network));
            result.setDispatchFrom(cursor.getInt(from));
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void saveDispatchResult(DispatchResultEntity entity) {
        insert(database, resultAdapter, entity);
    }

    @Override
    public void deleteDispatchRawResult(String id) {
        update(database, "delete from raw_dispatch_result where id=?", id);
    }

    @Override
    public void saveDispatchRawResult(DispatchResultRawEntity entity) {
        insert(database, rawAdapter, entity);
    }

    @Override
    public DispatchStateEntity getDispatchState(String id) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from VideoDispatchState where id=?", 1);
        statement.bindString(1, id);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            if (!cursor.moveToFirst()) return null;
            // Column indexes come from the names, as in getDispatchResult; no row gives null.
            return new DispatchStateEntity(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
                    cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "dispatch_state")),
                    cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "error_log")));
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public int countDispatchState(String id) {
        // VideoDispatchState also keys on id, so this is 0 or 1.
        return count("select count(*) from VideoDispatchState where id=?", id);
    }

    @Override
    public void updateDispatchState(String id, int state) {
        // Arguments are passed in placeholder order, state before id, so the int binds as a long
        // to slot 1 and id to slot 2.
        update(database, "update VideoDispatchState set dispatch_state=? where id=?", state, id);
    }

    @Override
    public void updateDispatchState(String id, int state, String log) {
        // state, log and id map to dispatch_state, error_log and the id filter, in that order.
        update(database, "update VideoDispatchState set dispatch_state=?, error_log=? where id=?", state, log, id);
    }

    @Override
    public void saveDispatchState(DispatchStateEntity entity) {
        insert(database, stateAdapter, entity);
    }

    @Override
    public void updateDispatchLog(String id, String log) {
        update(database, "update VideoDispatchState set error_log=? where id=?", log, id);
    }
}
