/*
 * Keeps one JSON string per id in the dispatch_result table and reads it back. Saving, updating
 * and deleting each run in their own transaction. Counting and fetching run a one-off query that
 * is bound, run and released in a single call. The delete-all, delete-by-id and update statements
 * are built once in the constructor and reused through acquire and release. Each method first
 * calls assertNotSuspendingTransaction, and each acquired statement or query is released in a
 * finally block, so the next call can reuse it even after an exception.
 */
package com.renvozo.lib.videocache3.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DispatchDao_Impl implements DispatchDao {
  private final RoomDatabase database;

  /**
   * Uses INSERT OR ABORT, so saving an id that already exists fails on the primary key and leaves
   * the stored row unchanged instead of replacing it.
   */
  private final EntityInsertionAdapter<DispatchResultEntity> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteDispatchResultStatement;

  private final SharedSQLiteStatement updateDispatchResultStatement;

  public DispatchDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DispatchResultEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `dispatch_result` (`id`,`bean_json`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DispatchResultEntity value) {
        // A null field is bound as SQL NULL; a null id still reaches the NOT NULL id column, where
        // the insert is rejected.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getJson());
        }
      }
    };
    // A shared statement hands out one cached compiled statement while it is free, so every
    // acquire must be paired with a release after execution.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "delete from dispatch_result ";
        return _query;
      }
    };
    this.deleteDispatchResultStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "delete from dispatch_result where id=?";
        return _query;
      }
    };
    this.updateDispatchResultStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "update dispatch_result set bean_json=? where id=?";
        return _query;
      }
    };
  }

  @Override
  public int countDispatchResult(String id) {
    final String _sql = "select count(*) as cc from dispatch_result where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding null makes the filter id=NULL, which matches no row in SQL, so the count for a null
    // id is 0.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Blocking queries are refused while inside a suspending transaction; the check runs before
    // the cursor is opened.
    database.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor, and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // Since id is the primary key, the count is 0 or 1; the moveToFirst fallback also yields 0
      // if no row comes back.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends, so it
    // returns to the pool whether or not the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // This line is reached only when the delete completed; if the delete throws, endTransaction
      // rolls the work back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteDispatchResult(String id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteDispatchResultStatement.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteDispatchResultStatement.release(_stmt);
    }
  }

  @Override
  public DispatchResultEntity getDispatchResult(String id) {
    // limit 0,1 means offset 0 and at most one row; with no match the method returns null rather
    // than throwing.
    final String _sql = "select * from dispatch_result where id=? limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are found by name, so the column order of select * does not matter; a missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "bean_json");
      final DispatchResultEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        _result = new DispatchResultEntity(_tmpId,_tmpJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void saveDispatchResult(DispatchResultEntity result) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(result);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateDispatchResult(String id, String json) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateDispatchResultStatement.acquire();
    int _argIndex = 1;
    // json fills the first placeholder and id the second, matching set bean_json=? where id=?. An
    // id with no row updates zero rows and inserts nothing.
    if (json == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, json);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateDispatchResultStatement.release(_stmt);
    }
  }
}
