/*
 * Implements ShopMaterialDao.getAll by running its SELECT through Room and turning each cursor row
 * into a ShopMaterial. Column positions are looked up by name once. Each row is then built from
 * its materialId and filled through setters: SQL NULL stays Kotlin null for the nullable fields,
 * and the integers 0 and 1 become booleans. The pooled query and the cursor are handed back in a
 * finally block, so they are released even when a column lookup throws.
 */
package com.renvozo.vchatbeauty.room.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.renvozo.vchatbeauty.room.entity.ShopMaterial;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShopMaterialDao_Impl implements ShopMaterialDao {
    private final RoomDatabase __db;

    public ShopMaterialDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<ShopMaterial> getAll() {
        final String _sql = "SELECT * FROM shop_material";
        // Takes a statement with zero bound arguments from Room's shared pool; it must be released
        // after use, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Throws if called from inside a suspending transaction's coroutine context, where this
        // blocking call is not allowed.
        __db.assertNotSuspendingTransaction();
        // Room refuses this query on the main thread unless the database allows that, which is why
        // the repository calls it on Dispatchers.IO. false uses the cursor as it is, and null
        // passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks a
            // column, so a table missing any of these 31 names fails before any row is read.
            final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
            final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
            final int _cursorIndexOfShopIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "shopIcon");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfMaterialIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "materialIcon");
            final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrl");
            final int _cursorIndexOfNewZipVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "newZipVersion");
            final int _cursorIndexOfCurrentZipVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "currentZipVersion");
            final int _cursorIndexOfMinversion = CursorUtil.getColumnIndexOrThrow(_cursor, "minversion");
            final int _cursorIndexOfMaxversion = CursorUtil.getColumnIndexOrThrow(_cursor, "maxversion");
            final int _cursorIndexOfPayType = CursorUtil.getColumnIndexOrThrow(_cursor, "payType");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfHasHotTag = CursorUtil.getColumnIndexOrThrow(_cursor, "hasHotTag");
            final int _cursorIndexOfHasNewTag = CursorUtil.getColumnIndexOrThrow(_cursor, "hasNewTag");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            final int _cursorIndexOfPermissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "permissionId");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfPreviewToast = CursorUtil.getColumnIndexOrThrow(_cursor, "previewToast");
            final int _cursorIndexOfCurrentDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "currentDownloadState");
            final int _cursorIndexOfNewDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "newDownloadState");
            final int _cursorIndexOfAlbumStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "albumStyle");
            final int _cursorIndexOfRecentUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recentUseTime");
            final int _cursorIndexOfDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "disable");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfUnlockType = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockType");
            final int _cursorIndexOfShareTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTitle");
            final int _cursorIndexOfShareText = CursorUtil.getColumnIndexOrThrow(_cursor, "shareText");
            final int _cursorIndexOfShareImage = CursorUtil.getColumnIndexOrThrow(_cursor, "shareImage");
            final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
            final int _cursorIndexOfIsNewRemind = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewRemind");
            // getCount presizes the list; an empty table gives an empty list, never null.
            final List<ShopMaterial> _result = new ArrayList<ShopMaterial>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // materialId goes to the constructor and is read with no null test, unlike the
                // nullable columns below.
                final ShopMaterial _item = new ShopMaterial(_cursor.getString(_cursorIndexOfMaterialId));
                    // SQLite has no boolean type: NULL stays null and any nonzero integer is true,
                    // so 0 gives false and 1 or 2 gives true.
                    _item.setLocal(_cursor.isNull(_cursorIndexOfLocal) ? null : _cursor.getInt(_cursorIndexOfLocal) != 0);
                    _item.setShopIcon(_cursor.isNull(_cursorIndexOfShopIcon) ? null : _cursor.getString(_cursorIndexOfShopIcon));
                    _item.setIcon(_cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon));
                    _item.setMaterialIcon(_cursor.isNull(_cursorIndexOfMaterialIcon) ? null : _cursor.getString(_cursorIndexOfMaterialIcon));
                    _item.setZipUrl(_cursor.isNull(_cursorIndexOfZipUrl) ? null : _cursor.getString(_cursorIndexOfZipUrl));
                    _item.setNewZipVersion(_cursor.isNull(_cursorIndexOfNewZipVersion) ? null : _cursor.getString(_cursorIndexOfNewZipVersion));
                    _item.setCurrentZipVersion(_cursor.isNull(_cursorIndexOfCurrentZipVersion) ? null : _cursor.getString(_cursorIndexOfCurrentZipVersion));
                    _item.setMinversion(_cursor.isNull(_cursorIndexOfMinversion) ? null : _cursor.getString(_cursorIndexOfMinversion));
                    _item.setMaxversion(_cursor.isNull(_cursorIndexOfMaxversion) ? null : _cursor.getString(_cursorIndexOfMaxversion));
                    // payType may be null, and isNull must be tested first because getInt cannot
                    // return null.
                    _item.setPayType(_cursor.isNull(_cursorIndexOfPayType) ? null : _cursor.getInt(_cursorIndexOfPayType));
                    _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                    _item.setDesc(_cursor.isNull(_cursorIndexOfDesc) ? null : _cursor.getString(_cursorIndexOfDesc));
                    _item.setHasHotTag(_cursor.isNull(_cursorIndexOfHasHotTag) ? null : _cursor.getInt(_cursorIndexOfHasHotTag) != 0);
                    _item.setHasNewTag(_cursor.isNull(_cursorIndexOfHasNewTag) ? null : _cursor.getInt(_cursorIndexOfHasNewTag) != 0);
                    _item.setLink(_cursor.isNull(_cursorIndexOfLink) ? null : _cursor.getString(_cursorIndexOfLink));
                    _item.setPermissionId(_cursor.isNull(_cursorIndexOfPermissionId) ? null : _cursor.getString(_cursorIndexOfPermissionId));
                    _item.setProductId(_cursor.isNull(_cursorIndexOfProductId) ? null : _cursor.getString(_cursorIndexOfProductId));
                    _item.setPreviewToast(_cursor.isNull(_cursorIndexOfPreviewToast) ? null : _cursor.getString(_cursorIndexOfPreviewToast));
                    // The two download states are read with no isNull test, so these columns are
                    // taken to be non-null integers.
                    _item.setCurrentDownloadState(_cursor.getInt(_cursorIndexOfCurrentDownloadState));
                    _item.setNewDownloadState(_cursor.getInt(_cursorIndexOfNewDownloadState));
                    _item.setAlbumStyle(_cursor.isNull(_cursorIndexOfAlbumStyle) ? null : _cursor.getInt(_cursorIndexOfAlbumStyle));
                    // recentUseTime is read as a long, the full 64-bit width of an SQLite integer.
                    _item.setRecentUseTime(_cursor.getLong(_cursorIndexOfRecentUseTime));
                    // disable has no null branch, unlike the other booleans in this row.
                    _item.setDisable(_cursor.getInt(_cursorIndexOfDisable) != 0);
                    _item.setIndex(_cursor.isNull(_cursorIndexOfIndex) ? null : _cursor.getInt(_cursorIndexOfIndex));
                    _item.setUnlockType(_cursor.isNull(_cursorIndexOfUnlockType) ? null : _cursor.getInt(_cursorIndexOfUnlockType));
                    _item.setShareTitle(_cursor.isNull(_cursorIndexOfShareTitle) ? null : _cursor.getString(_cursorIndexOfShareTitle));
                    _item.setShareText(_cursor.isNull(_cursorIndexOfShareText) ? null : _cursor.getString(_cursorIndexOfShareText));
                    _item.setShareImage(_cursor.isNull(_cursorIndexOfShareImage) ? null : _cursor.getString(_cursorIndexOfShareImage));
                    _item.setShareLink(_cursor.isNull(_cursorIndexOfShareLink) ? null : _cursor.getString(_cursorIndexOfShareLink));
                    // The isNewRemind column is set through setNewRemind.
                    _item.setNewRemind(_cursor.isNull(_cursorIndexOfIsNewRemind) ? null : _cursor.getInt(_cursorIndexOfIsNewRemind) != 0);
                _result.add(_item);
            }
            // The list is handed back only after the finally block has closed the cursor.
            return _result;
        } finally {
            // Closing the cursor frees its window; releasing returns the statement to the pool,
            // and it must not be used after that.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed, because every column maps to a plain string, integer or
     * boolean.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
