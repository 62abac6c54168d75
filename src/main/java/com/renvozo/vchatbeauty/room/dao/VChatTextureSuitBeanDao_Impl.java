/*
 * Implements VChatTextureSuitBeanDao over the VChatTextureSuitBean table with Room. An insertion
 * adapter binds all 29 columns of a suit, a shared statement clears the table, and getAll reads
 * every row back sorted by index. insertAll and deleteAll each open their own transaction, and
 * replaceAll wraps both in an outer one, so the clear and the insert commit or roll back together.
 * Reading turns each row into a new VChatTextureSuitBean through setters: 0/1 integers become
 * booleans again and SQL NULL becomes null for the nullable fields.
 */
package com.renvozo.vchatbeauty.room.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VChatTextureSuitBeanDao_Impl extends VChatTextureSuitBeanDao {
    private final RoomDatabase __db;

    /**
     * Built once and reused for every insert; it prepares its statement from the text createQuery
     * returns.
     */
    private final EntityInsertionAdapter<VChatTextureSuitBean> __insertionAdapterOfVChatTextureSuitBean;

    /**
     * The DELETE statement, lent out by acquire and taken back by release so that repeated clears
     * reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public VChatTextureSuitBeanDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVChatTextureSuitBean = new EntityInsertionAdapter<VChatTextureSuitBean>(__db) {
            @Override
            public String createQuery() {
                // The 29 placeholders follow the column list in order, and bind fills them as 1 to
                // 29 in that same order, so a new column means changing both together.
                return "INSERT OR REPLACE INTO `VChatTextureSuitBean` (`materialId`,`tag`,`name`,`icon`,`gesture_icon`,`gesture_rule`,`gesture_type`,`actionText`,`ui_color`,`index`,`makeupDefaultTotalAlpha`,`filterDefaultAlpha`,`makeupRecordTotalAlpha`,`filterRecordAlpha`,`skinColorAlpha`,`filterConfigPath`,`makeupConfigPath`,`defaultBronzer`,`needWoCan`,`makeup_eyeBrow_alpha`,`makeup_blusher_alpha`,`makeup_eyePupil_alpha`,`makeup_eyeShadow_alpha`,`makeup_mouth_alpha`,`makeup_eyeLash_alpha`,`makeup_eyeLine_alpha`,`material_type`,`payType`,`specialFace`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VChatTextureSuitBean value) {
                // materialId has no null branch, so every suit handed to insert must have one.
                stmt.bindString(1, value.getMaterialId());
                // Non-null Int fields are bound as longs, since SQLite keeps every integer in one
                // 64-bit type.
                stmt.bindLong(2, value.getTag());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getIcon());
                }
                if (value.getGesture_icon() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getGesture_icon());
                }
                if (value.getGesture_rule() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getGesture_rule());
                }
                stmt.bindLong(7, value.getGesture_type());
                if (value.getActionText() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getActionText());
                }
                if (value.getUi_color() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUi_color());
                }
                // index is the value getAll sorts by.
                stmt.bindLong(10, value.getIndex());
                stmt.bindLong(11, value.getMakeupDefaultTotalAlpha());
                stmt.bindLong(12, value.getFilterDefaultAlpha());
                // The recorded alphas are nullable Ints: an unset value is stored as NULL and
                // reads back as null, not as 0.
                if (value.getMakeupRecordTotalAlpha() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, value.getMakeupRecordTotalAlpha());
                }
                if (value.getFilterRecordAlpha() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getFilterRecordAlpha());
                }
                stmt.bindLong(15, value.getSkinColorAlpha());
                if (value.getFilterConfigPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getFilterConfigPath());
                }
                if (value.getMakeupConfigPath() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getMakeupConfigPath());
                }
                // defaultBronzer is a nullable Boolean kept in three states: NULL, 1 for true and
                // 0 for false.
                if (value.getDefaultBronzer() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.getDefaultBronzer() ? 1 : 0);
                }
                // needWoCan and specialFace are plain Booleans, stored as 1 or 0 and never NULL.
                stmt.bindLong(19, value.getNeedWoCan() ? 1 : 0);
                stmt.bindLong(20, value.getMakeup_eyeBrow_alpha());
                stmt.bindLong(21, value.getMakeup_blusher_alpha());
                stmt.bindLong(22, value.getMakeup_eyePupil_alpha());
                stmt.bindLong(23, value.getMakeup_eyeShadow_alpha());
                stmt.bindLong(24, value.getMakeup_mouth_alpha());
                stmt.bindLong(25, value.getMakeup_eyeLash_alpha());
                stmt.bindLong(26, value.getMakeup_eyeLine_alpha());
                if (value.getMaterial_type() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getMaterial_type());
                }
                stmt.bindLong(28, value.getPayType());
                stmt.bindLong(29, value.getSpecialFace() ? 1 : 0);
            }
        };
        // The shared statement deleteAll lends out and takes back on every call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM VChatTextureSuitBean";
            }
        };
    }

    @Override
    public void insertAll(final List<VChatTextureSuitBean> suits) {
        // Rejects a call from a suspending transaction's context before any transaction is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The statement is bound and run once for each suit; an empty list commits a
            // transaction that writes nothing.
            __insertionAdapterOfVChatTextureSuitBean.insert(suits);
            // Marking success before endTransaction is what commits the batch; a throw above skips
            // the mark and the whole batch rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void replaceAll(final List<VChatTextureSuitBean> suits) {
        // Opens the outer transaction; the calls inside open nested ones on the same connection,
        // which commit only when this one does.
        __db.beginTransaction();
        try {
            // Runs deleteAll and then insertAll, both overridden in this class. If the insert
            // throws, the success mark below is skipped and the rollback brings back the deleted
            // rows: with 3 suits stored and a failing insert of 2, the table still holds the 3.
            super.replaceAll(suits);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // acquire lends out the compiled DELETE; it is handed back in the finally block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The number of deleted rows is returned and ignored; on an empty table nothing is
            // deleted and the call still succeeds.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The release comes after endTransaction, so the statement is handed back even when
            // the delete throws.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<VChatTextureSuitBean> getAll() {
        // index is back-quoted because INDEX is an SQL keyword; rows with equal index come back in
        // no fixed order.
        final String _sql = "SELECT * FROM VChatTextureSuitBean ORDER BY `index`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column is looked up by name before the loop, and a missing one throws
            // IllegalArgumentException.
            final int _iMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
            final int _iTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _iName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _iIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _iGesture_icon = CursorUtil.getColumnIndexOrThrow(_cursor, "gesture_icon");
            final int _iGesture_rule = CursorUtil.getColumnIndexOrThrow(_cursor, "gesture_rule");
            final int _iGesture_type = CursorUtil.getColumnIndexOrThrow(_cursor, "gesture_type");
            final int _iActionText = CursorUtil.getColumnIndexOrThrow(_cursor, "actionText");
            final int _iUi_color = CursorUtil.getColumnIndexOrThrow(_cursor, "ui_color");
            final int _iIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _iMakeupDefaultTotalAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeupDefaultTotalAlpha");
            final int _iFilterDefaultAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "filterDefaultAlpha");
            final int _iMakeupRecordTotalAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeupRecordTotalAlpha");
            final int _iFilterRecordAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "filterRecordAlpha");
            final int _iSkinColorAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "skinColorAlpha");
            final int _iFilterConfigPath = CursorUtil.getColumnIndexOrThrow(_cursor, "filterConfigPath");
            final int _iMakeupConfigPath = CursorUtil.getColumnIndexOrThrow(_cursor, "makeupConfigPath");
            final int _iDefaultBronzer = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBronzer");
            final int _iNeedWoCan = CursorUtil.getColumnIndexOrThrow(_cursor, "needWoCan");
            final int _iMakeup_eyeBrow_alpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeup_eyeBrow_alpha");
            final int _iMakeup_blusher_alpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeup_blusher_alpha");
            final int _iMakeup_eyePupil_alpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeup_eyePupil_alpha");
            final int _iMakeup_eyeShadow_alpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeup_eyeShadow_alpha");
            final int _iMakeup_mouth_alpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeup_mouth_alpha");
            final int _iMakeup_eyeLash_alpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeup_eyeLash_alpha");
            final int _iMakeup_eyeLine_alpha = CursorUtil.getColumnIndexOrThrow(_cursor, "makeup_eyeLine_alpha");
            final int _iMaterial_type = CursorUtil.getColumnIndexOrThrow(_cursor, "material_type");
            final int _iPayType = CursorUtil.getColumnIndexOrThrow(_cursor, "payType");
            final int _iSpecialFace = CursorUtil.getColumnIndexOrThrow(_cursor, "specialFace");
            // An ArrayList matches the MutableList that the abstract getAll declares; changing it
            // does not touch the database.
            final List<VChatTextureSuitBean> _result = new ArrayList<VChatTextureSuitBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Built empty and filled by setters, unlike ShopMaterial, which takes its id in
                // the constructor.
                final VChatTextureSuitBean _item = new VChatTextureSuitBean();
                // materialId is read with no isNull test, matching its non-null bind on insert.
                _item.setMaterialId(_cursor.getString(_iMaterialId));
                _item.setTag(_cursor.getInt(_iTag));
                _item.setName(_cursor.isNull(_iName) ? null : _cursor.getString(_iName));
                _item.setIcon(_cursor.isNull(_iIcon) ? null : _cursor.getString(_iIcon));
                _item.setGesture_icon(_cursor.isNull(_iGesture_icon) ? null : _cursor.getString(_iGesture_icon));
                _item.setGesture_rule(_cursor.isNull(_iGesture_rule) ? null : _cursor.getString(_iGesture_rule));
                _item.setGesture_type(_cursor.getInt(_iGesture_type));
                _item.setActionText(_cursor.isNull(_iActionText) ? null : _cursor.getString(_iActionText));
                _item.setUi_color(_cursor.isNull(_iUi_color) ? null : _cursor.getString(_iUi_color));
                _item.setIndex(_cursor.getInt(_iIndex));
                _item.setMakeupDefaultTotalAlpha(_cursor.getInt(_iMakeupDefaultTotalAlpha));
                _item.setFilterDefaultAlpha(_cursor.getInt(_iFilterDefaultAlpha));
                // Testing isNull first keeps a stored NULL as null rather than 0.
                _item.setMakeupRecordTotalAlpha(_cursor.isNull(_iMakeupRecordTotalAlpha) ? null : _cursor.getInt(_iMakeupRecordTotalAlpha));
                _item.setFilterRecordAlpha(_cursor.isNull(_iFilterRecordAlpha) ? null : _cursor.getInt(_iFilterRecordAlpha));
                _item.setSkinColorAlpha(_cursor.getInt(_iSkinColorAlpha));
                _item.setFilterConfigPath(_cursor.isNull(_iFilterConfigPath) ? null : _cursor.getString(_iFilterConfigPath));
                _item.setMakeupConfigPath(_cursor.isNull(_iMakeupConfigPath) ? null : _cursor.getString(_iMakeupConfigPath));
                // A three-way read: NULL gives null, 0 gives false and any other integer gives
                // true.
                _item.setDefaultBronzer(_cursor.isNull(_iDefaultBronzer) ? null : _cursor.getInt(_iDefaultBronzer) != 0);
                // needWoCan and specialFace are read only by the nonzero test, with no null
                // branch.
                _item.setNeedWoCan(_cursor.getInt(_iNeedWoCan) != 0);
                _item.setMakeup_eyeBrow_alpha(_cursor.getInt(_iMakeup_eyeBrow_alpha));
                _item.setMakeup_blusher_alpha(_cursor.getInt(_iMakeup_blusher_alpha));
                _item.setMakeup_eyePupil_alpha(_cursor.getInt(_iMakeup_eyePupil_alpha));
                _item.setMakeup_eyeShadow_alpha(_cursor.getInt(_iMakeup_eyeShadow_alpha));
                _item.setMakeup_mouth_alpha(_cursor.getInt(_iMakeup_mouth_alpha));
                _item.setMakeup_eyeLash_alpha(_cursor.getInt(_iMakeup_eyeLash_alpha));
                _item.setMakeup_eyeLine_alpha(_cursor.getInt(_iMakeup_eyeLine_alpha));
                _item.setMaterial_type(_cursor.isNull(_iMaterial_type) ? null : _cursor.getString(_iMaterial_type));
                _item.setPayType(_cursor.getInt(_iPayType));
                _item.setSpecialFace(_cursor.getInt(_iSpecialFace) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released whether the mapping returns or throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed, because every column maps to a string, integer or boolean.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
