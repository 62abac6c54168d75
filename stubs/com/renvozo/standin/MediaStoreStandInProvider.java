/*
 * Stands in for Android's media provider (MediaStore), which Robolectric lacks: it keeps the rows of the pictures
 * and videos inserted under content://media/<volume>/{images,video}/media in an SQLite database, fills the columns
 * the system derives from the file (_data from RELATIVE_PATH and DISPLAY_NAME when not given, name, size, date,
 * folder id and name, picture size), answers queries with their selection, order and "limit" parameter, opens
 * (and creates) the rows' files and deletes them with their rows. Thumbnails are made by nobody here: their
 * collections (.../images/thumbnails, .../video/thumbnails) stay empty, so a reader loads the item itself.
 * MediaStore.createWriteRequest/createDeleteRequest get, as from the system, a pending intent of the user's consent
 * screen; the caller of the run plays the user with answerConsent. Not declared in the manifest (the system's
 * provider owns the "media" authority on a device): a run under Robolectric registers it, e.g.
 * Robolectric.setupContentProvider(MediaStoreStandInProvider.class, MediaStore.AUTHORITY).
 */
package com.renvozo.standin;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaStoreStandInProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    /** The consent screen's intent (the method asked and the items, as clip data). */
    private static final String ACTION_CONSENT = "com.renvozo.standin.action.MEDIA_CONSENT";
    private static final String WRITE_REQUEST = "create_write_request";
    private static final String DELETE_REQUEST = "create_delete_request";
    private static final AtomicInteger REQUESTS = new AtomicInteger();

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
            + "_size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, "
            + "bucket_display_name TEXT, width INTEGER, height INTEGER, duration INTEGER, orientation INTEGER, "
            + "relative_path TEXT, is_pending INTEGER, title TEXT, datetaken INTEGER";

    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList("_id", "_data", "_display_name", "_size",
            "mime_type", "date_added", "date_modified", "bucket_id", "bucket_display_name", "width", "height", "duration",
            "orientation", "relative_path", "is_pending", "title", "datetaken"));

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE images_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER, "
                + "kind INTEGER, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER, "
                + "kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** images or video, from .../external/images/media[/id]; images_ or video_thumbnails from .../thumbnails. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && ("images".equals(segments.get(1)) || "video".equals(segments.get(1)))) {
            if ("media".equals(segments.get(2))) return segments.get(1);
            if ("thumbnails".equals(segments.get(2))) return segments.get(1) + "_thumbnails";
        }
        throw new IllegalArgumentException("Unknown media uri " + uri);
    }

    private static String rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 4 ? segments.get(3) : null;
    }

    private static String withId(String selection, String id) {
        if (id == null) return selection;
        return TextUtils.isEmpty(selection) ? "_id=" + Long.parseLong(id) : "(" + selection + ") AND _id=" + Long.parseLong(id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        String limit = uri.getQueryParameter("limit");
        Cursor cursor = db.query(table, projection, withId(selection, rowId(uri)), selectionArgs, null, null, sortOrder, limit);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues();
        if (values != null) {
            for (String key : values.keySet()) {
                if (KNOWN.contains(key)) row.putObject(key, values.get(key));
            }
        }
        String data = row.getAsString("_data");
        if (data == null && row.getAsString("_display_name") != null) {
            // A new file: where the system would put it.
            String relative = row.getAsString("relative_path");
            File dir = relative == null ? Environment.getExternalStorageDirectory()
                    : new File(Environment.getExternalStorageDirectory(), relative);
            File file = new File(dir, row.getAsString("_display_name"));
            if (file.exists() || hasRow(table, file.getAbsolutePath())) {
                return null;
            }
            data = file.getAbsolutePath();
            row.put("_data", data);
        } else if (data != null && hasRow(table, data)) {
            // One row per file.
            return null;
        }
        if (data != null) {
            File file = new File(data);
            File parent = file.getParentFile();
            putIfAbsent(row, "_display_name", file.getName());
            if (!row.containsKey("_size")) row.put("_size", file.length());
            if (!row.containsKey("date_modified")) row.put("date_modified", file.lastModified() / 1000);
            if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000);
            if (parent != null) {
                if (!row.containsKey("bucket_id")) row.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                putIfAbsent(row, "bucket_display_name", parent.getName());
            }
            putIfAbsent(row, "mime_type", mimeOf(file.getName()));
            if ("images".equals(table) && !row.containsKey("width") && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(data, options);
                if (options.outWidth > 0) {
                    row.put("width", options.outWidth);
                    row.put("height", options.outHeight);
                }
            }
        }
        long id = db.insert(table, null, row);
        if (id < 0) return null;
        Uri result = ContentUris.withAppendedId(uri, id);
        notifyChange(uri);
        return result;
    }

    private boolean hasRow(String table, String data) {
        try (Cursor cursor = db.query(table, new String[]{"_id"}, "_data=?", new String[]{data}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, withId(selection, rowId(uri)), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = withId(selection, rowId(uri));
        // The rows' files go with them.
        try (Cursor cursor = db.query(table, new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) new File(cursor.getString(0)).delete();
            }
        }
        int count = db.delete(table, where, selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String id = rowId(uri);
        if (id == null) {
            return "vnd.android.cursor.dir/" + table(uri);
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = null;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor.moveToFirst()) data = cursor.getString(0);
        }
        if (data == null) throw new FileNotFoundException("No media at " + uri);
        File file = new File(data);
        if (mode.contains("w")) {
            // Writing a new row's file creates it (and its folder).
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** A write or delete request of MediaStore: the pending intent of the consent screen for its items. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!WRITE_REQUEST.equals(method) && !DELETE_REQUEST.equals(method)) {
            return super.call(method, arg, extras);
        }
        Intent consent = new Intent(ACTION_CONSENT).putExtra("method", method);
        consent.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        // One pending intent per request.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), REQUESTS.incrementAndGet(), consent,
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The user's answer on the consent screen, carried out as the system does: a granted delete request deletes its
     * items (a write request's items can be written already); a refusal changes nothing.
     */
    public static void answerConsent(Context context, Intent consent, boolean granted) {
        ClipData items = consent.getClipData();
        if (!granted || items == null || !DELETE_REQUEST.equals(consent.getStringExtra("method"))) {
            return;
        }
        for (int i = 0; i < items.getItemCount(); i++) {
            context.getContentResolver().delete(items.getItemAt(i).getUri(), null, null);
        }
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key) && value != null) row.put(key, value);
    }

    private static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) return null;
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
            case "heic":
                return "image/" + ext;
            case "mp4":
            case "webm":
                return "video/" + ext;
            case "3gp":
                return "video/3gpp";
            default:
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
    }
}
