/*
 * Defines, opens and checks the SQLite schema behind VChatDB, and hands out DAO objects built on
 * top of it. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop and
 * validate eight tables, then passes that callback to the configured helper factory. The same
 * eight table names are repeated when creating, dropping, validating, tracking and clearing
 * tables, so adding, renaming or removing a table means changing every one of those places
 * together. The DAO getters share one lazy, double-checked pattern on this instance, so each DAO
 * object is built at most once and then shared by every caller.
 */
package com.renvozo.vchatbeauty.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renvozo.vchatbeauty.room.dao.ArtColorInfoDao;
import com.renvozo.vchatbeauty.room.dao.ArtColorInfoDao_Impl;
import com.renvozo.vchatbeauty.room.dao.BeautyItemDao;
import com.renvozo.vchatbeauty.room.dao.BeautyItemDao_Impl;
import com.renvozo.vchatbeauty.room.dao.ShopMaterialDao;
import com.renvozo.vchatbeauty.room.dao.ShopMaterialDao_Impl;
import com.renvozo.vchatbeauty.room.dao.UserDao;
import com.renvozo.vchatbeauty.room.dao.UserDao_Impl;
import com.renvozo.vchatbeauty.room.dao.VChatConfirmInfoDao;
import com.renvozo.vchatbeauty.room.dao.VChatConfirmInfoDao_Impl;
import com.renvozo.vchatbeauty.room.dao.VChatTextureSuitBeanDao;
import com.renvozo.vchatbeauty.room.dao.VChatTextureSuitBeanDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class that the base VChatDB relies on for schema setup, change tracking and
 * DAO access; it is final, so schema changes go into these method bodies rather than into
 * subclasses.
 */
public final class VChatDB_Impl extends VChatDB {
    /**
     * Each cached DAO field starts null and is filled on first request by its getter. It is
     * volatile so that a thread reading it outside the lock sees either null or a fully
     * constructed DAO, never a half-built one.
     */
    private volatile UserDao _userDao;

    private volatile ShopMaterialDao _shopMaterialDao;

    private volatile VChatTextureSuitBeanDao _vChatTextureSuitBeanDao;

    private volatile BeautyItemDao _beautyItemDao;

    /**
     * Called by the base class to obtain the helper that actually opens the SQLite file;
     * everything schema-related happens inside the callback built here.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 9 is the schema version. When a stored database has another version, RoomOpenHelper
        // runs the migrations from the configuration, or falls back to dropAllTables followed by
        // createAllTables where destructive fallback is allowed. The first string after the
        // delegate must equal the hash written into room_master_table by createAllTables, or
        // opening an existing file fails the identity check.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Table and column names are backquoted because some columns, such as `index` and
                // `desc`, are SQL keywords and would not parse bare. No table has foreign keys, so
                // the order of these statements does not matter.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`uid` INTEGER NOT NULL, `firstName` TEXT, `lastName` TEXT, PRIMARY KEY(`uid`))");
                // `id` is an INTEGER PRIMARY KEY without NOT NULL, so it aliases the rowid;
                // inserting null lets SQLite pick the next id, and AUTOINCREMENT stops ids of
                // deleted rows from being reused. The validation below marks this column notNull
                // false to match.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VChatConfirmInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT NOT NULL, `type` INTEGER NOT NULL, `time` INTEGER NOT NULL, `cameraName` TEXT NOT NULL, `orientation` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `materialId` TEXT)");
                // Only materialId, currentDownloadState, newDownloadState, recentUseTime and
                // disable are NOT NULL; every other column accepts null. The validation map for
                // this table must carry the same notNull flags, column by column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_material` (`materialId` TEXT NOT NULL, `local` INTEGER, `shopIcon` TEXT, `icon` TEXT, `materialIcon` TEXT, `zipUrl` TEXT, `newZipVersion` TEXT, `currentZipVersion` TEXT, `minversion` TEXT, `maxversion` TEXT, `payType` INTEGER, `name` TEXT, `desc` TEXT, `hasHotTag` INTEGER, `hasNewTag` INTEGER, `link` TEXT, `permissionId` TEXT, `productId` TEXT, `previewToast` TEXT, `currentDownloadState` INTEGER NOT NULL, `newDownloadState` INTEGER NOT NULL, `albumStyle` INTEGER, `recentUseTime` INTEGER NOT NULL, `disable` INTEGER NOT NULL, `index` INTEGER, `unlockType` INTEGER, `shareTitle` TEXT, `shareText` TEXT, `shareImage` TEXT, `shareLink` TEXT, `isNewRemind` INTEGER, PRIMARY KEY(`materialId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_material_config` (`id` INTEGER NOT NULL, `desc` TEXT NOT NULL, `vipText` TEXT, `nonVipText` TEXT, `shareWays` TEXT, PRIMARY KEY(`id`))");
                // Like VChatConfirmInfo, colorId is a nullable autoincrement rowid alias.
                // confirmInfoId is a plain NOT NULL integer with no foreign key, so SQLite does
                // not check that the referenced row exists.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ArtColorInfo` (`colorId` INTEGER PRIMARY KEY AUTOINCREMENT, `confirmInfoId` INTEGER NOT NULL, `colorString` TEXT NOT NULL, `index` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_media` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `materialId` TEXT NOT NULL, `type` INTEGER NOT NULL, `url` TEXT, `videoCover` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VChatTextureSuitBean` (`materialId` TEXT NOT NULL, `tag` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, `gesture_icon` TEXT, `gesture_rule` TEXT, `gesture_type` INTEGER NOT NULL, `actionText` TEXT, `ui_color` TEXT, `index` INTEGER NOT NULL, `makeupDefaultTotalAlpha` INTEGER NOT NULL, `filterDefaultAlpha` INTEGER NOT NULL, `makeupRecordTotalAlpha` INTEGER, `filterRecordAlpha` INTEGER, `skinColorAlpha` INTEGER NOT NULL, `filterConfigPath` TEXT, `makeupConfigPath` TEXT, `defaultBronzer` INTEGER, `needWoCan` INTEGER NOT NULL, `makeup_eyeBrow_alpha` INTEGER NOT NULL, `makeup_blusher_alpha` INTEGER NOT NULL, `makeup_eyePupil_alpha` INTEGER NOT NULL, `makeup_eyeShadow_alpha` INTEGER NOT NULL, `makeup_mouth_alpha` INTEGER NOT NULL, `makeup_eyeLash_alpha` INTEGER NOT NULL, `makeup_eyeLine_alpha` INTEGER NOT NULL, `material_type` TEXT, `payType` INTEGER NOT NULL, `specialFace` INTEGER NOT NULL, PRIMARY KEY(`materialId`))");
                // `type` is the primary key here, so there can be at most one beauty_item row per
                // type value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `beauty_item` (`type` INTEGER NOT NULL, `index` INTEGER NOT NULL, `currentValue` INTEGER NOT NULL, `defaultValue` INTEGER NOT NULL, `minValue` INTEGER NOT NULL, `maxValue` INTEGER NOT NULL, `isTwoSeekbar` INTEGER NOT NULL, `enable` INTEGER NOT NULL, PRIMARY KEY(`type`))");
                // room_master_table holds the schema identity hash that RoomOpenHelper compares on
                // later opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 is the single fixed key for that hash. INSERT OR REPLACE lets this run
                // again after dropAllTables, which leaves room_master_table in place, without
                // failing on the existing primary key.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a587d61e9ab84ce8b1379a4561a665af')");
            }

            // Drops the eight data tables but not room_master_table, whose row createAllTables
            // then overwrites. Registered callbacks hear about the loss of data through
            // onDestructiveMigration.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `User`");
                _db.execSQL("DROP TABLE IF EXISTS `VChatConfirmInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `shop_material`");
                _db.execSQL("DROP TABLE IF EXISTS `shop_material_config`");
                _db.execSQL("DROP TABLE IF EXISTS `ArtColorInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `shop_media`");
                _db.execSQL("DROP TABLE IF EXISTS `VChatTextureSuitBean`");
                _db.execSQL("DROP TABLE IF EXISTS `beauty_item`");
                // mCallbacks stays null when no callback was registered on the builder, so each
                // callback loop checks for that first.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs only for a freshly created database, after the tables exist, letting registered
            // callbacks seed or adjust data.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // The order matters here. mDatabase must be set before the invalidation tracker is
            // initialized on this connection, and user callbacks run last so they see a database
            // that is already ready for tracked queries.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing has to happen before migrations run for this schema.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            // After migrations, DBUtil removes FTS content-sync triggers from the database before
            // the schema is validated.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Builds the expected TableInfo for each table, in the same order as createAllTables,
            // and compares it with TableInfo.read from the live file. It returns at the first
            // mismatch, so later tables are not checked. RoomOpenHelper fails the open with the
            // message built here, which names the table, its entity class and both descriptions.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The Column arguments are name, type affinity, notNull, position within the
                // primary key (1-based, 0 when the column is not part of the key), default value
                // (null here) and origin. For example, uid INTEGER NOT NULL PRIMARY KEY gives
                // "INTEGER", true, 1. The number passed to the HashMap is only an initial
                // capacity.
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(3);
                _columnsUser.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Empty foreign-key and index sets mean the live table must also have none; an
                // extra index added by hand to the file would make the comparison fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
                // If the table is missing, read returns a description with no columns, so the
                // comparison below fails and reports an empty Found section.
                final TableInfo _existingUser = TableInfo.read(_db, "User");
                // Equality covers the column map, foreign keys and indices. A column added to the
                // file by a migration but absent from this map fails the check, as does a NOT NULL
                // flag that differs.
                if (!_infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "User(com.renvozo.vchatbeauty.room.entity.User).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // Ten expected columns, matching the CREATE statement. id is flagged nullable with
                // key position 1, because its declaration lacks NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsVChatConfirmInfo = new HashMap<String, TableInfo.Column>(10);
                _columnsVChatConfirmInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("cameraName", new TableInfo.Column("cameraName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatConfirmInfo.put("materialId", new TableInfo.Column("materialId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVChatConfirmInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVChatConfirmInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVChatConfirmInfo = new TableInfo("VChatConfirmInfo", _columnsVChatConfirmInfo, _foreignKeysVChatConfirmInfo, _indicesVChatConfirmInfo);
                final TableInfo _existingVChatConfirmInfo = TableInfo.read(_db, "VChatConfirmInfo");
                if (!_infoVChatConfirmInfo.equals(_existingVChatConfirmInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "VChatConfirmInfo(com.renvozo.vchatbeauty.room.entity.VChatConfirmInfo).\n"
                            + " Expected:\n" + _infoVChatConfirmInfo + "\n"
                            + " Found:\n" + _existingVChatConfirmInfo);
                }
                // Thirty-one columns. Of these, only the primary key and the four NOT NULL columns
                // from the CREATE statement carry true in the notNull position.
                final HashMap<String, TableInfo.Column> _columnsShopMaterial = new HashMap<String, TableInfo.Column>(31);
                _columnsShopMaterial.put("materialId", new TableInfo.Column("materialId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("local", new TableInfo.Column("local", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("shopIcon", new TableInfo.Column("shopIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("materialIcon", new TableInfo.Column("materialIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("zipUrl", new TableInfo.Column("zipUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("newZipVersion", new TableInfo.Column("newZipVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("currentZipVersion", new TableInfo.Column("currentZipVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("minversion", new TableInfo.Column("minversion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("maxversion", new TableInfo.Column("maxversion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("payType", new TableInfo.Column("payType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("hasHotTag", new TableInfo.Column("hasHotTag", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("hasNewTag", new TableInfo.Column("hasNewTag", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("permissionId", new TableInfo.Column("permissionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("productId", new TableInfo.Column("productId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("previewToast", new TableInfo.Column("previewToast", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // currentDownloadState, newDownloadState, recentUseTime and disable are the
                // non-key NOT NULL columns of shop_material; changing one of them here without
                // changing the CREATE statement and a migration breaks validation on existing
                // files.
                _columnsShopMaterial.put("currentDownloadState", new TableInfo.Column("currentDownloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("newDownloadState", new TableInfo.Column("newDownloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("albumStyle", new TableInfo.Column("albumStyle", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("recentUseTime", new TableInfo.Column("recentUseTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("disable", new TableInfo.Column("disable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("index", new TableInfo.Column("index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("unlockType", new TableInfo.Column("unlockType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("shareTitle", new TableInfo.Column("shareTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("shareText", new TableInfo.Column("shareText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("shareImage", new TableInfo.Column("shareImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("shareLink", new TableInfo.Column("shareLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterial.put("isNewRemind", new TableInfo.Column("isNewRemind", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysShopMaterial = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesShopMaterial = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoShopMaterial = new TableInfo("shop_material", _columnsShopMaterial, _foreignKeysShopMaterial, _indicesShopMaterial);
                final TableInfo _existingShopMaterial = TableInfo.read(_db, "shop_material");
                if (!_infoShopMaterial.equals(_existingShopMaterial)) {
                    return new RoomOpenHelper.ValidationResult(false, "shop_material(com.renvozo.vchatbeauty.room.entity.ShopMaterial).\n"
                            + " Expected:\n" + _infoShopMaterial + "\n"
                            + " Found:\n" + _existingShopMaterial);
                }
                // shop_material_config uses a plain integer id key (not autoincrement) and one
                // required text column, desc.
                final HashMap<String, TableInfo.Column> _columnsShopMaterialConfig = new HashMap<String, TableInfo.Column>(5);
                _columnsShopMaterialConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterialConfig.put("desc", new TableInfo.Column("desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterialConfig.put("vipText", new TableInfo.Column("vipText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterialConfig.put("nonVipText", new TableInfo.Column("nonVipText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMaterialConfig.put("shareWays", new TableInfo.Column("shareWays", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysShopMaterialConfig = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesShopMaterialConfig = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoShopMaterialConfig = new TableInfo("shop_material_config", _columnsShopMaterialConfig, _foreignKeysShopMaterialConfig, _indicesShopMaterialConfig);
                final TableInfo _existingShopMaterialConfig = TableInfo.read(_db, "shop_material_config");
                if (!_infoShopMaterialConfig.equals(_existingShopMaterialConfig)) {
                    return new RoomOpenHelper.ValidationResult(false, "shop_material_config(com.renvozo.vchatbeauty.room.entity.ShopMaterialConfig).\n"
                            + " Expected:\n" + _infoShopMaterialConfig + "\n"
                            + " Found:\n" + _existingShopMaterialConfig);
                }
                // colorId is expected as nullable with key position 1, the same shape as the other
                // autoincrement rowid keys.
                final HashMap<String, TableInfo.Column> _columnsArtColorInfo = new HashMap<String, TableInfo.Column>(4);
                _columnsArtColorInfo.put("colorId", new TableInfo.Column("colorId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsArtColorInfo.put("confirmInfoId", new TableInfo.Column("confirmInfoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsArtColorInfo.put("colorString", new TableInfo.Column("colorString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsArtColorInfo.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysArtColorInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesArtColorInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoArtColorInfo = new TableInfo("ArtColorInfo", _columnsArtColorInfo, _foreignKeysArtColorInfo, _indicesArtColorInfo);
                final TableInfo _existingArtColorInfo = TableInfo.read(_db, "ArtColorInfo");
                if (!_infoArtColorInfo.equals(_existingArtColorInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "ArtColorInfo(com.renvozo.vchatbeauty.room.entity.ArtColorInfo).\n"
                            + " Expected:\n" + _infoArtColorInfo + "\n"
                            + " Found:\n" + _existingArtColorInfo);
                }
                // shop_media follows the same autoincrement-key shape. materialId and type are
                // required, while url and videoCover may be null.
                final HashMap<String, TableInfo.Column> _columnsShopMedia = new HashMap<String, TableInfo.Column>(5);
                _columnsShopMedia.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMedia.put("materialId", new TableInfo.Column("materialId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMedia.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMedia.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShopMedia.put("videoCover", new TableInfo.Column("videoCover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysShopMedia = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesShopMedia = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoShopMedia = new TableInfo("shop_media", _columnsShopMedia, _foreignKeysShopMedia, _indicesShopMedia);
                final TableInfo _existingShopMedia = TableInfo.read(_db, "shop_media");
                if (!_infoShopMedia.equals(_existingShopMedia)) {
                    return new RoomOpenHelper.ValidationResult(false, "shop_media(com.renvozo.vchatbeauty.room.entity.ShopMedia).\n"
                            + " Expected:\n" + _infoShopMedia + "\n"
                            + " Found:\n" + _existingShopMedia);
                }
                // Twenty-nine columns; the mixed flags mirror the CREATE statement exactly. For
                // example makeupRecordTotalAlpha, filterRecordAlpha and defaultBronzer are
                // nullable, while the other integer columns are NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsVChatTextureSuitBean = new HashMap<String, TableInfo.Column>(29);
                _columnsVChatTextureSuitBean.put("materialId", new TableInfo.Column("materialId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("tag", new TableInfo.Column("tag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("gesture_icon", new TableInfo.Column("gesture_icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("gesture_rule", new TableInfo.Column("gesture_rule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("gesture_type", new TableInfo.Column("gesture_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("actionText", new TableInfo.Column("actionText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("ui_color", new TableInfo.Column("ui_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeupDefaultTotalAlpha", new TableInfo.Column("makeupDefaultTotalAlpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("filterDefaultAlpha", new TableInfo.Column("filterDefaultAlpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeupRecordTotalAlpha", new TableInfo.Column("makeupRecordTotalAlpha", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("filterRecordAlpha", new TableInfo.Column("filterRecordAlpha", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("skinColorAlpha", new TableInfo.Column("skinColorAlpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("filterConfigPath", new TableInfo.Column("filterConfigPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeupConfigPath", new TableInfo.Column("makeupConfigPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("defaultBronzer", new TableInfo.Column("defaultBronzer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("needWoCan", new TableInfo.Column("needWoCan", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeup_eyeBrow_alpha", new TableInfo.Column("makeup_eyeBrow_alpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeup_blusher_alpha", new TableInfo.Column("makeup_blusher_alpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeup_eyePupil_alpha", new TableInfo.Column("makeup_eyePupil_alpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeup_eyeShadow_alpha", new TableInfo.Column("makeup_eyeShadow_alpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeup_mouth_alpha", new TableInfo.Column("makeup_mouth_alpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeup_eyeLash_alpha", new TableInfo.Column("makeup_eyeLash_alpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("makeup_eyeLine_alpha", new TableInfo.Column("makeup_eyeLine_alpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("material_type", new TableInfo.Column("material_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("payType", new TableInfo.Column("payType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVChatTextureSuitBean.put("specialFace", new TableInfo.Column("specialFace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVChatTextureSuitBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVChatTextureSuitBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVChatTextureSuitBean = new TableInfo("VChatTextureSuitBean", _columnsVChatTextureSuitBean, _foreignKeysVChatTextureSuitBean, _indicesVChatTextureSuitBean);
                final TableInfo _existingVChatTextureSuitBean = TableInfo.read(_db, "VChatTextureSuitBean");
                if (!_infoVChatTextureSuitBean.equals(_existingVChatTextureSuitBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "VChatTextureSuitBean(com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean).\n"
                            + " Expected:\n" + _infoVChatTextureSuitBean + "\n"
                            + " Found:\n" + _existingVChatTextureSuitBean);
                }
                // All eight beauty_item columns are NOT NULL integers, with type as key position
                // 1.
                final HashMap<String, TableInfo.Column> _columnsBeautyItem = new HashMap<String, TableInfo.Column>(8);
                _columnsBeautyItem.put("type", new TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBeautyItem.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBeautyItem.put("currentValue", new TableInfo.Column("currentValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBeautyItem.put("defaultValue", new TableInfo.Column("defaultValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBeautyItem.put("minValue", new TableInfo.Column("minValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBeautyItem.put("maxValue", new TableInfo.Column("maxValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBeautyItem.put("isTwoSeekbar", new TableInfo.Column("isTwoSeekbar", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBeautyItem.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBeautyItem = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBeautyItem = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBeautyItem = new TableInfo("beauty_item", _columnsBeautyItem, _foreignKeysBeautyItem, _indicesBeautyItem);
                final TableInfo _existingBeautyItem = TableInfo.read(_db, "beauty_item");
                if (!_infoBeautyItem.equals(_existingBeautyItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "beauty_item(com.renvozo.vchatbeauty.room.entity.BeautyItem).\n"
                            + " Expected:\n" + _infoBeautyItem + "\n"
                            + " Found:\n" + _existingBeautyItem);
                }
                // Reached only when all eight tables matched; a null message signals that no error
                // needs reporting.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a587d61e9ab84ce8b1379a4561a665af", "db05c5a9dd671c4a4f4e4d24b564a404");
        // The file name comes from the database configuration; a null name makes
        // SupportSQLiteOpenHelper use an in-memory database. The callback ties the version, hash
        // checks and table code above to this helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // Using the factory from the configuration lets the app choose the SQLite implementation.
        // The file is not opened until a readable or writable database is first requested.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Lists every table whose changes should notify observers. The names must match the created
     * tables exactly. The shadow-table and view maps are empty because the schema has no FTS
     * tables and no views.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "User","VChatConfirmInfo","shop_material","shop_material_config","ArtColorInfo","shop_media","VChatTextureSuitBean","beauty_item");
    }

    /**
     * Deletes every row but keeps the tables, so the schema and room_master_table survive. DELETE
     * does not reset AUTOINCREMENT counters, so new ids keep counting up from before.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed in the
        // configuration.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction goes through the base class so that its transaction bookkeeping, and
            // the invalidation tracker, see the writes.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `User`");
            _db.execSQL("DELETE FROM `VChatConfirmInfo`");
            _db.execSQL("DELETE FROM `shop_material`");
            _db.execSQL("DELETE FROM `shop_material_config`");
            _db.execSQL("DELETE FROM `ArtColorInfo`");
            _db.execSQL("DELETE FROM `shop_media`");
            _db.execSQL("DELETE FROM `VChatTextureSuitBean`");
            _db.execSQL("DELETE FROM `beauty_item`");
            // If any DELETE throws, this line is skipped and endTransaction rolls back all eight
            // deletions together.
            super.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction whether or not the deletes succeeded. A full
            // WAL checkpoint then moves logged pages into the main file, and the cursor is closed
            // at once because only the side effect is wanted.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so when the caller holds an outer
            // transaction the compaction is skipped and only the deletes stand.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps each DAO interface to the type-converter classes its implementation reports needing, so
     * that the base class can check that the configured converters cover every DAO.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(VChatConfirmInfoDao.class, VChatConfirmInfoDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ShopMaterialDao.class, ShopMaterialDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ArtColorInfoDao.class, ArtColorInfoDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(VChatTextureSuitBeanDao.class, VChatTextureSuitBeanDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(BeautyItemDao.class, BeautyItemDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * No automatic migrations are defined, so an empty list is returned; every version change
     * relies on migrations supplied through the configuration or on destructive fallback.
     */
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    /**
     * The empty set means the configuration does not have to provide any AutoMigrationSpec
     * instance.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * Double-checked lazy creation. A cheap unlocked read of the volatile field returns the cached
     * DAO once it exists; otherwise the lock on this database is taken and the field checked
     * again. If two threads both see null, the first builds BeautyItemDao_Impl and the second,
     * entering the lock afterwards, finds it set and returns the same object.
     */
    @Override
    public BeautyItemDao getBeautyItemDao() {
        if (_beautyItemDao != null) {
            return _beautyItemDao;
        } else {
            synchronized(this) {
                if(_beautyItemDao == null) {
                    _beautyItemDao = new BeautyItemDao_Impl(this);
                }
                return _beautyItemDao;
            }
        }
    }

    /**
     * Same lazy pattern as getBeautyItemDao, sharing the lock on this instance; the DAO is built
     * with this database so its queries run through the same open helper.
     */
    @Override
    public ShopMaterialDao getShopMaterialDao() {
        if (_shopMaterialDao != null) {
            return _shopMaterialDao;
        } else {
            synchronized(this) {
                if(_shopMaterialDao == null) {
                    _shopMaterialDao = new ShopMaterialDao_Impl(this);
                }
                return _shopMaterialDao;
            }
        }
    }

    /**
     * Same lazy pattern; only one UserDao_Impl is ever stored, even when threads race on the first
     * call.
     */
    @Override
    public UserDao getUserDao() {
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                if(_userDao == null) {
                    _userDao = new UserDao_Impl(this);
                }
                return _userDao;
            }
        }
    }

    /**
     * Same lazy pattern, guarding the texture-suit DAO with the shared lock on this database
     * instance.
     */
    @Override
    public VChatTextureSuitBeanDao getVChatTextureSuitBeanDao() {
        if (_vChatTextureSuitBeanDao != null) {
            return _vChatTextureSuitBeanDao;
        } else {
            synchronized(this) {
                if(_vChatTextureSuitBeanDao == null) {
                    _vChatTextureSuitBeanDao = new VChatTextureSuitBeanDao_Impl(this);
                }
                return _vChatTextureSuitBeanDao;
            }
        }
    }
}
