/*
 * Runs UrlDownloadDao on a Room database. It borrows DispatchDao_Impl's static update and insert
 * helpers for the delete and the insert, each of which runs in its own transaction. The lookup
 * reads one column through a pooled query.
 */
package com.danikula.videocache.lib3.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/** Room body of {@link UrlDownloadDao} (written in the form Room generates). */
public final class UrlDownloadDao_Impl implements UrlDownloadDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<UrlDownloadEntity> insertionAdapter;

    public UrlDownloadDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UrlDownloadEntity>(database) {
            @Override
            public String createQuery() {
                // OR ABORT means adding an id that is already stored throws, and the insert
                // transaction rolls back.
                return "INSERT OR ABORT INTO `url_download_info` (`id`,`url`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UrlDownloadEntity value) {
                // Both columns bind with bindString, which rejects null; url is a non-null Kotlin
                // String.
                stmt.bindString(1, value.getId());
                stmt.bindString(2, value.getUrl());
            }
        };
    }

    @Override
    public void delete(String id) {
        DispatchDao_Impl.update(database, "delete from url_download_info where id=?", id);
    }

    @Override
    public String getUrlDownload(String id) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select url from url_download_info where id=?", 1);
        statement.bindString(1, id);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Null when the id has no row or its url is SQL NULL; column 0 is url, the only
            // selected column.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void addUrlDownloadInfo(UrlDownloadEntity entity) {
        DispatchDao_Impl.insert(database, insertionAdapter, entity);
    }
}
