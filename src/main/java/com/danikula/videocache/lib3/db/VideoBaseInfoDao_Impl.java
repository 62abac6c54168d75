/*
 * Stores and reads video metadata rows in the video_base_info table through a Room database.
 * Inserts and updates bind the seven entity fields to prepared statements, deletes reuse shared
 * statements, and a lookup maps at most one row back to an entity. Each write runs in its own
 * transaction, which commits only if the statement returns without throwing. Every statement or
 * query that is acquired is released in a finally block. The column order in the insert and update
 * SQL must match bind indices 1 to 7, and the update binds the id again at index 8 for its WHERE
 * clause.
 */
package com.danikula.videocache.lib3.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class VideoBaseInfoDao_Impl implements VideoBaseInfoDao {
  /**
   * Every adapter and shared statement below is tied to this database, which also owns the
   * transactions opened by each method.
   */
  private final RoomDatabase database;

  /**
   * The OR ABORT conflict clause makes inserting an id that already exists fail with a constraint
   * error instead of replacing the row.
   */
  private final EntityInsertionAdapter<VideoInfoEntity> insertionAdapter;

  /**
   * Matches the target row by id, so the stored row whose id equals the entity's id is
   * overwritten.
   */
  private final EntityDeletionOrUpdateAdapter<VideoInfoEntity> updateAdapter;

  /**
   * Shared statements are compiled once and reused across calls through acquire and release.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteOneStatement;

  public VideoBaseInfoDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<VideoInfoEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `video_base_info` (`header_url`,`dispatch_url_exists_before`,`id`,`content_length`,`mime`,`source_url`,`url`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfoEntity value) {
        // Nullable strings go through bindNull because bindString does not accept null.
        if (value.getHeaderUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHeaderUrl());
        }
        stmt.bindLong(2, value.getDispatchUrlExistsBefore());
        // id is the NOT NULL primary key of the table, so binding null here makes the insert fail.
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
        stmt.bindLong(4, value.getLength());
        if (value.getMime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMime());
        }
        if (value.getSourceUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSourceUrl());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoInfoEntity>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `video_base_info` SET `header_url` = ?,`dispatch_url_exists_before` = ?,`id` = ?,`content_length` = ?,`mime` = ?,`source_url` = ?,`url` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfoEntity value) {
        if (value.getHeaderUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHeaderUrl());
        }
        stmt.bindLong(2, value.getDispatchUrlExistsBefore());
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
        stmt.bindLong(4, value.getLength());
        if (value.getMime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMime());
        }
        if (value.getSourceUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSourceUrl());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        // Index 8 fills the WHERE id = ? placeholder. An id that matches no row updates nothing
        // and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from video_base_info ";
        return _query;
      }
    };
    this.deleteOneStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from video_base_info where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VideoInfoEntity bean) {
    // Room check that runs before each blocking write in this class.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(bean);
      // Reached only if the insert did not throw; endTransaction in finally then commits,
      // otherwise it rolls back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final VideoInfoEntity bean) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of rows changed, which is discarded here.
      updateAdapter.handle(bean);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends, so it
    // goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // With no WHERE clause every row is removed; on an empty table zero rows change.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteOne(final String id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteOneStatement.acquire();
    // A null id binds NULL, and id=NULL is never true in SQL, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteOneStatement.release(_stmt);
    }
  }

  @Override
  public VideoInfoEntity getOne(final String id) {
    // LIMIT 0,1 means offset 0 and count 1, so at most one row comes back.
    final String _sql = "select * from video_base_info where id=? limit 0,1";
    // The second argument reserves one bind slot for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    database.assertNotSuspendingTransaction();
    // The cursor is returned directly, without copying and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of select * does not matter. A missing
      // column throws here.
      final int _cursorIndexOfHeaderUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "header_url");
      final int _cursorIndexOfDispatchUrlExistsBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatch_url_exists_before");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final VideoInfoEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpLength;
        _tmpLength = _cursor.getInt(_cursorIndexOfLength);
        final String _tmpMime;
        _tmpMime = _cursor.getString(_cursorIndexOfMime);
        final String _tmpSourceUrl;
        _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        // The constructor takes id, length, mime, source url and url. header_url and the dispatch
        // flag are applied through setters afterwards.
        _result = new VideoInfoEntity(_tmpId,_tmpLength,_tmpMime,_tmpSourceUrl,_tmpUrl);
        _result.setHeaderUrl(_cursor.getString(_cursorIndexOfHeaderUrl));
        _result.setDispatchUrlExistsBefore(_cursor.getInt(_cursorIndexOfDispatchUrlExistsBefore));
      } else {
        // No matching row yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to its pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
