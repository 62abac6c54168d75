/*
 * Builds and manages the SQLite database behind the video cache. It creates, drops and checks five
 * tables, tracks changes to them, wipes them on request and hands out one lazily created instance
 * of each DAO. On open, the callback either creates all tables or compares the live schema of each
 * table with the expected one. A mismatch fails the open with an Expected/Found message. DAO
 * getters use double-checked locking on volatile fields so that concurrent callers share one
 * instance, and each DAO receives this database to run its statements and transactions.
 */
package com.danikula.videocache.lib3.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class VideoCache3DB_Impl extends VideoCache3DB {
  /**
   * Each DAO field stays null until its getter first runs. volatile lets the unlocked first read
   * in the getter see a fully built DAO.
   */
  private volatile DispatchDao _dispatchDao;

  private volatile VideoBaseInfoDao _videoBaseInfoDao;

  private volatile UrlDownloadDao _urlDownloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 4. RoomOpenHelper weighs it against the stored version
    // to decide whether to create, migrate or just open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // video_base_info leaves header_url and mime nullable, and every id column is a TEXT
        // primary key. These definitions must agree with the expected columns in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dispatch_result` (`dispatch_from` INTEGER NOT NULL, `id` TEXT NOT NULL, `bean_json` TEXT, `network_type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoDispatchState` (`id` TEXT NOT NULL, `dispatch_state` INTEGER NOT NULL, `error_log` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `url_download_info` (`id` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_dispatch_result` (`id` TEXT NOT NULL, `bean_json` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_base_info` (`header_url` TEXT, `dispatch_url_exists_before` INTEGER NOT NULL, `id` TEXT NOT NULL, `content_length` INTEGER NOT NULL, `mime` TEXT, `source_url` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity string written here is the same as the first hash passed to RoomOpenHelper
        // below, which checks it on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '450c9db3af5c5fdc132c9f6a4645b4d2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All five tables are dropped first. Each registered callback then learns of the
        // destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `dispatch_result`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoDispatchState`");
        _db.execSQL("DROP TABLE IF EXISTS `url_download_info`");
        _db.execSQL("DROP TABLE IF EXISTS `raw_dispatch_result`");
        _db.execSQL("DROP TABLE IF EXISTS `video_base_info`");
        // mCallbacks is null when no callbacks were registered, so each loop is guarded.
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
        // The opened database is stored and the invalidation tracker is prepared on it before user
        // callbacks run.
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
        // Clears full-text-search sync triggers that remain in the database after a migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // For each table, the expected column map is built and compared with TableInfo.read of the
        // live table. The first table that differs ends validation with a false result and a
        // message showing both versions.
        final HashMap<String, TableInfo.Column> _columnsDispatchResult = new HashMap<String, TableInfo.Column>(4);
        _columnsDispatchResult.put("dispatch_from", new TableInfo.Column("dispatch_from", "INTEGER", true, 0, null, 1));
        // Primary key position 1 marks id as the only key column. Position 0 means the column is
        // not part of the key.
        _columnsDispatchResult.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsDispatchResult.put("bean_json", new TableInfo.Column("bean_json", "TEXT", false, 0, null, 1));
        _columnsDispatchResult.put("network_type", new TableInfo.Column("network_type", "INTEGER", true, 0, null, 1));
        // Foreign keys and indices are expected to be empty, so a live table that has either one
        // fails the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDispatchResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDispatchResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDispatchResult = new TableInfo("dispatch_result", _columnsDispatchResult, _foreignKeysDispatchResult, _indicesDispatchResult);
        final TableInfo _existingDispatchResult = TableInfo.read(_db, "dispatch_result");
        if (!_infoDispatchResult.equals(_existingDispatchResult)) {
          return new RoomOpenHelper.ValidationResult(false, "dispatch_result(com.danikula.videocache.lib3.db.DispatchResultEntity).\n"
                  + " Expected:\n" + _infoDispatchResult + "\n"
                  + " Found:\n" + _existingDispatchResult);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoDispatchState = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoDispatchState.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVideoDispatchState.put("dispatch_state", new TableInfo.Column("dispatch_state", "INTEGER", true, 0, null, 1));
        _columnsVideoDispatchState.put("error_log", new TableInfo.Column("error_log", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoDispatchState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoDispatchState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoDispatchState = new TableInfo("VideoDispatchState", _columnsVideoDispatchState, _foreignKeysVideoDispatchState, _indicesVideoDispatchState);
        final TableInfo _existingVideoDispatchState = TableInfo.read(_db, "VideoDispatchState");
        if (!_infoVideoDispatchState.equals(_existingVideoDispatchState)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoDispatchState(com.danikula.videocache.lib3.db.DispatchStateEntity).\n"
                  + " Expected:\n" + _infoVideoDispatchState + "\n"
                  + " Found:\n" + _existingVideoDispatchState);
        }
        final HashMap<String, TableInfo.Column> _columnsUrlDownloadInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsUrlDownloadInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsUrlDownloadInfo.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUrlDownloadInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUrlDownloadInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUrlDownloadInfo = new TableInfo("url_download_info", _columnsUrlDownloadInfo, _foreignKeysUrlDownloadInfo, _indicesUrlDownloadInfo);
        final TableInfo _existingUrlDownloadInfo = TableInfo.read(_db, "url_download_info");
        if (!_infoUrlDownloadInfo.equals(_existingUrlDownloadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "url_download_info(com.danikula.videocache.lib3.db.UrlDownloadEntity).\n"
                  + " Expected:\n" + _infoUrlDownloadInfo + "\n"
                  + " Found:\n" + _existingUrlDownloadInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsRawDispatchResult = new HashMap<String, TableInfo.Column>(2);
        _columnsRawDispatchResult.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsRawDispatchResult.put("bean_json", new TableInfo.Column("bean_json", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawDispatchResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawDispatchResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawDispatchResult = new TableInfo("raw_dispatch_result", _columnsRawDispatchResult, _foreignKeysRawDispatchResult, _indicesRawDispatchResult);
        final TableInfo _existingRawDispatchResult = TableInfo.read(_db, "raw_dispatch_result");
        if (!_infoRawDispatchResult.equals(_existingRawDispatchResult)) {
          return new RoomOpenHelper.ValidationResult(false, "raw_dispatch_result(com.danikula.videocache.lib3.db.DispatchResultRawEntity).\n"
                  + " Expected:\n" + _infoRawDispatchResult + "\n"
                  + " Found:\n" + _existingRawDispatchResult);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoBaseInfo = new HashMap<String, TableInfo.Column>(7);
        // header_url and mime are the only columns expected to allow null, matching the CREATE
        // statement for this table.
        _columnsVideoBaseInfo.put("header_url", new TableInfo.Column("header_url", "TEXT", false, 0, null, 1));
        _columnsVideoBaseInfo.put("dispatch_url_exists_before", new TableInfo.Column("dispatch_url_exists_before", "INTEGER", true, 0, null, 1));
        _columnsVideoBaseInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVideoBaseInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, null, 1));
        _columnsVideoBaseInfo.put("mime", new TableInfo.Column("mime", "TEXT", false, 0, null, 1));
        _columnsVideoBaseInfo.put("source_url", new TableInfo.Column("source_url", "TEXT", true, 0, null, 1));
        _columnsVideoBaseInfo.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoBaseInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoBaseInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoBaseInfo = new TableInfo("video_base_info", _columnsVideoBaseInfo, _foreignKeysVideoBaseInfo, _indicesVideoBaseInfo);
        final TableInfo _existingVideoBaseInfo = TableInfo.read(_db, "video_base_info");
        if (!_infoVideoBaseInfo.equals(_existingVideoBaseInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_base_info(com.danikula.videocache.lib3.db.VideoInfoEntity).\n"
                  + " Expected:\n" + _infoVideoBaseInfo + "\n"
                  + " Found:\n" + _existingVideoBaseInfo);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "450c9db3af5c5fdc132c9f6a4645b4d2", "74284c3ae225f413ae23557cf99aa916");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The open helper is made by the configured factory from the app context, the database name
    // and the callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text shadow tables or views exist, so both maps are empty and the tracker watches
    // the five tables by name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "dispatch_result","VideoDispatchState","url_download_info","raw_dispatch_result","video_base_info");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows that.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dispatch_result`");
      _db.execSQL("DELETE FROM `VideoDispatchState`");
      _db.execSQL("DELETE FROM `url_download_info`");
      _db.execSQL("DELETE FROM `raw_dispatch_result`");
      _db.execSQL("DELETE FROM `video_base_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint runs after the transaction ends so that the deletions reach the main
      // database file. The returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DispatchDao getDispatchDao() {
    // Fast path without locking once the DAO exists.
    if (_dispatchDao != null) {
      return _dispatchDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads racing past the first check create only
        // one instance.
        if(_dispatchDao == null) {
          _dispatchDao = new DispatchDao_Impl(this);
        }
        return _dispatchDao;
      }
    }
  }

  @Override
  public UrlDownloadDao getUrlDownloadDao() {
    if (_urlDownloadDao != null) {
      return _urlDownloadDao;
    } else {
      synchronized(this) {
        // Same double-checked pattern: a single UrlDownloadDao_Impl is shared by all callers.
        if(_urlDownloadDao == null) {
          _urlDownloadDao = new UrlDownloadDao_Impl(this);
        }
        return _urlDownloadDao;
      }
    }
  }

  @Override
  public VideoBaseInfoDao getVideoBaseInfoDao() {
    if (_videoBaseInfoDao != null) {
      return _videoBaseInfoDao;
    } else {
      synchronized(this) {
        // Same double-checked pattern: a single VideoBaseInfoDao_Impl is shared, holding this
        // database for its transactions.
        if(_videoBaseInfoDao == null) {
          _videoBaseInfoDao = new VideoBaseInfoDao_Impl(this);
        }
        return _videoBaseInfoDao;
      }
    }
  }
}
