/*
 * Stands in for Android's media provider (MediaStore), which Robolectric lacks: rows inserted under
 * content://media/... are files at <external storage>/<RELATIVE_PATH>/<DISPLAY_NAME>, opened for
 * writing and reading through openFile. Not declared in the manifest (the system's provider owns the
 * "media" authority on a device): a run under Robolectric registers it, e.g.
 * Robolectric.setupContentProvider(MediaStoreStandInProvider.class, MediaStore.AUTHORITY).
 */
package com.renvozo.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaStoreStandInProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    @Override
    public boolean onCreate() {
        return true;
    }

    private File fileOf(ContentValues values) {
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File dir = relative == null ? Environment.getExternalStorageDirectory()
                : new File(Environment.getExternalStorageDirectory(), relative);
        return new File(dir, name == null ? "unnamed" : name);
    }

    private ContentValues rowOf(Uri uri) {
        try {
            return rows.get(Long.parseLong(uri.getLastPathSegment()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null || values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == null) {
            return null;
        }
        File file = fileOf(values);
        if (file.exists()) {
            // the media provider refuses a second row for one file
            return null;
        }
        long id = nextId.getAndIncrement();
        rows.put(id, new ContentValues(values));
        return uri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rowOf(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = fileOf(row);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rowOf(uri);
        if (row == null || values == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rows.remove(parseId(uri));
        if (row == null) {
            return 0;
        }
        fileOf(row).delete();
        return 1;
    }

    private static long parseId(Uri uri) {
        try {
            return Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues row = rowOf(uri);
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (row != null) {
            cursor.addRow(new Object[]{parseId(uri), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), fileOf(row).getPath()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rowOf(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }
}
