/*
 * Implements UserDao on Room. Inserts and deletes go through adapters built once in the
 * constructor, and each runs in its own transaction. findByName runs a two-argument query and maps
 * at most one row to a User.
 */
package com.renvozo.vchatbeauty.room.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.renvozo.vchatbeauty.room.entity.User;
import java.util.Collections;
import java.util.List;

public final class UserDao_Impl implements UserDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

    private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Binds each User into INSERT OR REPLACE, so a row that conflicts on a unique key is
        // overwritten rather than rejected.
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `User` (`uid`,`firstName`,`lastName`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                stmt.bindLong(1, value.getUid());
                // A null name is bound as SQL NULL, since bindString takes only a non-null string.
                if (value.getFirstName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFirstName());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLastName());
                }
            }
        };
        this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // A delete matches on uid alone, so the names in the User passed in play no part.
                return "DELETE FROM `User` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                stmt.bindLong(1, value.getUid());
            }
        };
    }

    @Override
    public void insertAll(final User... users) {
        // All users are written in one transaction; if one insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back the inserts before it.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUser.insert(users);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final User user) {
        // A null user does nothing, and no transaction is opened.
        if (user == null) {
            return;
        }
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle deletes the matching row and returns a count, which goes unused.
            __deletionAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public User findByName(final String first, final String last) {
        // SQLite's LIKE ignores ASCII case and takes % and _ as wildcards, so "ann" also matches
        // "Ann" and "a%" matches any name starting with a.
        final String _sql = "SELECT * FROM User WHERE firstName LIKE ? AND lastName LIKE ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, first);
        _statement.bindString(2, last);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
            final User _result;
            // Only the first row is read; with no match the result is null.
            if (_cursor.moveToFirst()) {
                _result = new User(_cursor.getInt(_cursorIndexOfUid),
                        _cursor.isNull(_cursorIndexOfFirstName) ? null : _cursor.getString(_cursorIndexOfFirstName),
                        _cursor.isNull(_cursorIndexOfLastName) ? null : _cursor.getString(_cursorIndexOfLastName));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
