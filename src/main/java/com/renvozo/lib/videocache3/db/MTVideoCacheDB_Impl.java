/*
 * Sets up the Room database that holds dispatch_result and video_cache_info, and hands out one
 * lazily built DAO for each table. The open helper's delegate creates both tables on first open.
 * On every open it checks that the columns on disk match the expected layout, and on a mismatch it
 * reports the expected and found layouts. Registered callbacks are told about creation, opening
 * and destructive migration. clearAllTables empties both tables in one transaction and then
 * compacts the file. The invalidation tracker watches both table names so that observers can be
 * told about changes.
 */
package com.renvozo.lib.videocache3.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MTVideoCacheDB_Impl extends MTVideoCacheDB {
  private volatile DispatchDao _dispatchDao;

  private volatile VideoBaseInfoDao _videoBaseInfoDao;

  @Override
  public void clearAllTables() {
    // Clearing is refused on the main thread before the writable database is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dispatch_result`");
      _db.execSQL("DELETE FROM `video_cache_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies logged pages into the main file.
      // VACUUM runs only when no outer transaction is still open, because SQLite refuses VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty and only the two named tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "dispatch_result","video_cache_info");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1; RoomOpenHelper compares the identity hashes passed
    // after it with the one stored in room_master_table to spot a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dispatch_result` (`id` TEXT NOT NULL, `bean_json` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_cache_info` (`id` TEXT NOT NULL, `content_length` INTEGER NOT NULL, `mime` TEXT, `cache_file_name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table stores the identity hash, and INSERT OR REPLACE keeps a single row
        // under its fixed id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dbf0d9382346d9e714625c77ab6f0491')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `dispatch_result`");
        _db.execSQL("DROP TABLE IF EXISTS `video_cache_info`");
        // mCallbacks is null when no callbacks were registered, so every notification loop checks
        // it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and the invalidation tracker is set up before callbacks
        // run, so callbacks see a database whose change tracking is ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column gives its name, type, not-null flag and primary key position: id is TEXT,
        // not null and key position 1, while bean_json is nullable with position 0, meaning it is
        // not part of the key.
        final HashMap<String, TableInfo.Column> _columnsDispatchResult = new HashMap<String, TableInfo.Column>(2);
        _columnsDispatchResult.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsDispatchResult.put("bean_json", new TableInfo.Column("bean_json", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDispatchResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDispatchResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDispatchResult = new TableInfo("dispatch_result", _columnsDispatchResult, _foreignKeysDispatchResult, _indicesDispatchResult);
        // The actual layout is read from disk and compared with the expected one. The method
        // returns at the first table that differs, so only that table appears in the failure
        // message.
        final TableInfo _existingDispatchResult = TableInfo.read(_db, "dispatch_result");
        if (! _infoDispatchResult.equals(_existingDispatchResult)) {
          return new RoomOpenHelper.ValidationResult(false, "dispatch_result(com.renvozo.lib.videocache3.db.DispatchResultEntity).\n"
                  + " Expected:\n" + _infoDispatchResult + "\n"
                  + " Found:\n" + _existingDispatchResult);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoCacheInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsVideoCacheInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        // content_length is NOT NULL INTEGER, which matches the bindLong used for length in the
        // insert and update adapters.
        _columnsVideoCacheInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, null, 1));
        _columnsVideoCacheInfo.put("mime", new TableInfo.Column("mime", "TEXT", false, 0, null, 1));
        _columnsVideoCacheInfo.put("cache_file_name", new TableInfo.Column("cache_file_name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCacheInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoCacheInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoCacheInfo = new TableInfo("video_cache_info", _columnsVideoCacheInfo, _foreignKeysVideoCacheInfo, _indicesVideoCacheInfo);
        final TableInfo _existingVideoCacheInfo = TableInfo.read(_db, "video_cache_info");
        if (! _infoVideoCacheInfo.equals(_existingVideoCacheInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_cache_info(com.renvozo.lib.videocache3.db.VideoInfoEntity).\n"
                  + " Expected:\n" + _infoVideoCacheInfo + "\n"
                  + " Found:\n" + _existingVideoCacheInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dbf0d9382346d9e714625c77ab6f0491", "549310bfa843c480ce388491b0f9e791");
    // The helper configuration carries the context, the database file name and the callback above;
    // the factory from the Room configuration builds the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public DispatchDao getDispatchDao() {
    // The volatile field lets later calls return without locking. The re-check inside synchronized
    // ensures that two threads racing on the first call create only one DAO.
    if (_dispatchDao != null) {
      return _dispatchDao;
    } else {
      synchronized(this) {
        if(_dispatchDao == null) {
          _dispatchDao = new DispatchDao_Impl(this);
        }
        return _dispatchDao;
      }
    }
  }

  @Override
  public VideoBaseInfoDao getVideoBaseInfoDao() {
    if (_videoBaseInfoDao != null) {
      return _videoBaseInfoDao;
    } else {
      synchronized(this) {
        if(_videoBaseInfoDao == null) {
          _videoBaseInfoDao = new VideoBaseInfoDao_Impl(this);
        }
        return _videoBaseInfoDao;
      }
    }
  }
}
