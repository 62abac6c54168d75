package com.renvozo.library.analytics.sdk.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.analytics.sdk.content.TeemoContext;

/**
 * The analytics SDK's provider (authority: the package name + ".analytics.EventDbProvider"):
 * other processes of the app call the main process's SDK through it, each method going to the
 * plugin registered for it (the A/B SDK's "absdk_*" methods).
 */
public class EventContentProvider extends ContentProvider
        implements com.renvozo.library.analytics.base.observer.StateObserver {
    private static volatile EventContentProvider instance;
    private volatile boolean sdkEnabled = true;

    /** While the SDK is turned off, other processes' calls get no answer. */
    @Override
    public void onStateChanged(com.renvozo.library.analytics.base.observer.ObserverAtom<Boolean> state) {
        if ("enabled".equals(state.type)) {
            sdkEnabled = Boolean.TRUE.equals(state.value);
        }
    }

    public static EventContentProvider getInstance() {
        return instance;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        TeemoContext tc = TeemoContext.getInstance();
        if (tc == null || !sdkEnabled) {
            return null;
        }
        TeemoContext.IContentProviderPlugin plugin = tc.getProviderAction(method);
        return plugin == null ? null : plugin.call(tc, method, arg, extras);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
