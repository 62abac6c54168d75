/*
 * Stores a video cache record for each id (content length, MIME type and cache file name) in
 * video_cache_info and reads it back. Inserts and updates go through entity adapters, and deletes
 * through shared statements; each write runs in its own transaction. getOne runs a single-row
 * query and maps the row to a VideoInfoEntity, or returns null when no row matches. Every acquired
 * statement or query is released in a finally block.
 */
package com.renvozo.lib.videocache3.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class VideoBaseInfoDao_Impl implements VideoBaseInfoDao {
  private final RoomDatabase database;

  /**
   * Uses INSERT OR ABORT, so inserting an existing id fails on the primary key, and insert's
   * transaction then ends without success, leaving the table unchanged.
   */
  private final EntityInsertionAdapter<VideoInfoEntity> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<VideoInfoEntity> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteOneStatement;

  public VideoBaseInfoDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<VideoInfoEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `video_cache_info` (`id`,`content_length`,`mime`,`cache_file_name`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoInfoEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        // length is bound as a number with no null branch, unlike the text fields.
        statement.bindLong(2, value.getLength());
        if (value.getMime() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getMime());
        }
        if (value.getCacheFileName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCacheFileName());
        }
      }
    };
    // Every column, id included, is set from the entity, and the row is matched by that same id,
    // so the key never changes. An entity whose id has no row updates nothing and inserts nothing.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoInfoEntity>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `video_cache_info` SET `id` = ?,`content_length` = ?,`mime` = ?,`cache_file_name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoInfoEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        statement.bindLong(2, value.getLength());
        if (value.getMime() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getMime());
        }
        if (value.getCacheFileName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCacheFileName());
        }
        // Placeholder 5 repeats the id for the WHERE clause; leaving it unbound would make the
        // update match no row.
        if (value.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getId());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "delete from video_cache_info ";
        return _query;
      }
    };
    this.deleteOneStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "delete from video_cache_info where id=?";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // Acquire before the transaction and release after it ends, so the statement returns to the
    // pool even if the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteOne(String id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteOneStatement.acquire();
    int _argIndex = 1;
    // A null id binds as NULL, and id=NULL matches no row, so nothing is deleted.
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
      deleteOneStatement.release(_stmt);
    }
  }

  @Override
  public VideoInfoEntity getOne(String id) {
    // limit 0,1 returns at most the first matching row, which is the only one possible since id is
    // the primary key.
    final String _sql = "select * from video_cache_info where id=? limit 0,1";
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
      // Column indices are found by name, so changes to the column order of select * don't break
      // the mapping; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
      final int _cursorIndexOfCacheFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_file_name");
      final VideoInfoEntity _result;
      // With no matching row the result is null, so callers must check it before use.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpLength;
        _tmpLength = _cursor.getInt(_cursorIndexOfLength);
        final String _tmpMime;
        _tmpMime = _cursor.getString(_cursorIndexOfMime);
        final String _tmpCacheFileName;
        _tmpCacheFileName = _cursor.getString(_cursorIndexOfCacheFileName);
        _result = new VideoInfoEntity(_tmpId,_tmpLength,_tmpMime,_tmpCacheFileName);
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
  public void insert(VideoInfoEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If the insert aborts on a duplicate id, setTransactionSuccessful is skipped and
      // endTransaction rolls back.
      insertionAdapter.insert(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(VideoInfoEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the update and returns the number of affected rows, which this method
      // discards, so a missing id goes unreported.
      updateAdapter.handle(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
