/*
 * Unpacks the web view's page bundles, either bundled asset zips or downloaded zips, into one
 * folder per module under a base directory. SharedPreferences records each folder's modification
 * time and size, plus the app version code and zip size, so a later run can tell whether to unpack
 * again. A run that gets past the busy check first prepares the "common" module and then the
 * requested one, reporting progress through IOnWebViewModularUncompressListener. Downloads go
 * through a caller-supplied script listener into a separate Download folder and are picked up by
 * the next unpack run. The static fields uncompressStatus and isDownloading turn away overlapping
 * runs. The class also holds a small key-value file cache, memory helpers, a URL host check and
 * content URI to file path resolution.
 */
package com.renvozo.webview.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.app.ResourcesUtils;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.library.util.io.SharedPreferencesUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.WebH5Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTCommandWebH5Utils {
    private static final String TAG = "MTCommandWebH5Utils";
    private static final String LOG_TAG = "CommonWebView";

    /**
     * SharedPreferences file used by every getter and setter below; each key is one of the KEY_
     * prefixes followed by the upper-cased module name or zip path.
     */
    private static final String WEB_H5 = "WEB_H5";
    private static final String KEY_MODULAR_ZIP_SIZE = "KEY_MODULAR_ZIP_SIZE";
    private static final String KEY_MODULAR_ZIP_VERSION = "KEY_MODULAR_ZIP_VERSION";
    private static final String KEY_MODULAR_MODIFY_SIZE = "KEY_MODULAR_MODIFY_SIZE";
    private static final String KEY_MODULAR_MODIFY_TIME = "KEY_MODULAR_MODIFY_TIME";
    private static final String KEY_TOPIC_NEW_ZIP_FILE_NAME = "KEY_TOPIC_NEW_ZIP_FILE_NAME";

    /**
     * Status codes sent to the listener; I_START also marks uncompressStatus as idle, while
     * I_PREPARE and I_LOADING mark a run in progress.
     */
    private static final int I_START = 1001;
    private static final int I_PREPARE = 1002;
    private static final int I_LOADING = 1003;
    private static final int I_MODULAR_UNZIP_SUCCESS = 1004;
    private static final int I_MODULAR_UNZIP_FAIL = 1005;

    /**
     * Asset path of the common bundle, also used as the key suffix for its version and zip size,
     * e.g. KEY_MODULAR_ZIP_VERSION followed by "WEBH5/COMMON.ZIP" when the separator is a slash.
     */
    private static final String commonZipPath = "webH5" + File.separator + "common.zip";
    /**
     * Read and written inside the synchronized doUncompressModular; any value other than I_START
     * makes a new run return at once.
     */
    private static int uncompressStatus = I_START;
    /**
     * Set by downloadModular and cleared on each of its exits and in both download callbacks;
     * while it is set, another downloadModular call returns without doing anything.
     */
    private static boolean isDownloading = false;
    /**
     * Cache for getTotalMemoryMb; 0 means not yet computed.
     */
    private static int totalMemoryMb = 0;

    /**
     * Stores value as the whole content of a file in the Cache folder; an empty key or an
     * unavailable base folder makes it do nothing.
     */
    public static void saveKeyValueToFile(String key, String value) {
        if (TextUtils.isEmpty(key)) return;

        File cacheDir = getCacheDir();
        if (cacheDir == null) return;

        // readKeyValueFromFile maps the key through the same FileNameGenerator.generate call, so
        // both sides find the same file.
        String name = FileNameGenerator.generate(key);
        File cacheFile = new File(cacheDir, name);
        // Deleting first means an empty or null value removes the entry, and readKeyValueFromFile
        // then returns null for that key.
        com.renvozo.library.util.io.FileUtils.deleteFile(cacheFile);

        if (!TextUtils.isEmpty(value)) {
            com.renvozo.library.util.io.FileUtils.writeStringToFile(value, cacheFile.getAbsolutePath());
            Utils.logDebug(TAG, "saveKeyValue2File key:" + key + " value:" + value);
        }
    }

    /**
     * web h5 config path
     */
    private static File getWebH5Dir() {
        // Every folder getter below goes through here, so each call may create the base folder;
        // null means the folder could not be made usable.
        File webH5 = null;
        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        // A configured path wins; otherwise the folder "webH5" under the app-specific external
        // files directory is used.
        if (webH5Config != null && !TextUtils.isEmpty(webH5Config.getWebH5Path())) {
            webH5 = new File(webH5Config.getWebH5Path());
        } else {
            //web h5 default path
            File filesDir = BaseApplication.getApplication().getExternalFilesDir(null);
            webH5 = new File(filesDir, "webH5");
        }
        // 如果存在,并且是文件,删除
        if (webH5.exists() && webH5.isFile() && !webH5.delete()) {
            return null;
        }
        //创建webH5
        if (!webH5.exists() && !webH5.mkdirs()) {
            return null;
        }

        return webH5;
    }

    @Nullable
    private static File getCacheDir() {
        // Only the base folder is created here; the Cache subfolder itself is not made by this
        // method.
        File webH5Dir = getWebH5Dir();
        if (webH5Dir == null) {
            return null;
        }
        return new File(webH5Dir, "Cache");
    }

    @Nullable
    private static File getModularDownloadDir(String modular) {
        File webH5Dir = getWebH5Dir();
        if (webH5Dir == null) {
            return null;
        }
        // Downloaded zips are kept in Download/<modular>, apart from the unpacked module folder
        // that getModularDir returns.
        return new File(webH5Dir, "Download" + File.separator + modular);
    }

    @Nullable
    public static File getModularDir(String modular) {
        File webH5Dir = getWebH5Dir();
        if (webH5Dir == null) {
            return null;
        }
        return new File(webH5Dir, modular);
    }

    @Nullable
    public static String getModularFilePath(String modular, String fileName) {
        // Returns null when either argument is empty or the base folder is unavailable; the file
        // itself need not exist.
        if (!TextUtils.isEmpty(modular) && !TextUtils.isEmpty(fileName)) {
            File modularDir = getModularDir(modular);
            if (modularDir != null) {
                return new File(modularDir, fileName).getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Reads back what saveKeyValueToFile stored under the same key; returns null for an empty key.
     */
    public static String readKeyValueFromFile(String key) {
        if (TextUtils.isEmpty(key)) return null;

        String result = null;

        String name = FileNameGenerator.generate(key);
        File cacheDir = getCacheDir();
        File cacheFile = new File(cacheDir, name);
        // A missing file or any read error leaves the result null; the stream is closed in finally
        // either way.
        if (cacheFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacheFile);
                result = com.renvozo.library.util.io.StreamUtils.readString(fis);
            } catch (Throwable e) {
                Utils.logError(LOG_TAG, e.toString(), e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Utils.logError(LOG_TAG, e.toString(), e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Empty or null input counts as valid. Otherwise the text must parse as a JSONObject or,
     * failing that, as a JSONArray: "[1,2]" fails the first parse and passes the second, while
     * "abc" fails both and gives false.
     */
    public static boolean isValidJson(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                new JSONObject(value);
            } catch (JSONException e) {
                Utils.logError("MTCommandWebH5Utils", e.toString(), e);
                try {
                    new JSONArray(value);
                } catch (JSONException ex) {
                    Utils.logError("MTCommandWebH5Utils", e.toString(), ex);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Zip size and version entries are keyed by zip path, such as "webH5/common.zip", while
     * modification time and folder size entries are keyed by module name.
     */
    private static void saveModularZipSize(String modular, long size) {
        if (TextUtils.isEmpty(modular)) {
            return;
        }

        SharedPreferencesUtils.putLong(WEB_H5, KEY_MODULAR_ZIP_SIZE + modular.toUpperCase(), size);
    }

    /**
     * Opens the asset only to read available(); any IOException, such as a missing asset, gives 0,
     * which then differs from a recorded non-zero size and leads to a fresh unzip.
     */
    private static long getAssetZipSize(String zipPath) {
        InputStream is = null;
        try {
            is = ResourcesUtils.getResources().getAssets().open(zipPath);
            return is.available();
        } catch (IOException e) {
            Utils.logError(LOG_TAG, e.toString(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Utils.logError(LOG_TAG, e.toString(), e);
                }
            }
        }
        return 0;
    }

    /**
     * Missing entries and empty names read as 0.
     */
    private static long getSavedZipSize(String modular) {
        if (TextUtils.isEmpty(modular)) {
            return 0;
        }
        return SharedPreferencesUtils.getLong(WEB_H5, KEY_MODULAR_ZIP_SIZE + modular.toUpperCase(), 0);
    }

    private static void saveModularZipVersion(String modular, int version) {
        if (TextUtils.isEmpty(modular)) {
            return;
        }
        SharedPreferencesUtils.putInt(WEB_H5, KEY_MODULAR_ZIP_VERSION + modular.toUpperCase(), version);
    }

    private static int getSavedZipVersion(String modular) {
        if (TextUtils.isEmpty(modular)) {
            return 0;
        }
        return SharedPreferencesUtils.getInt(WEB_H5, KEY_MODULAR_ZIP_VERSION + modular.toUpperCase(), 0);
    }

    private static void saveModularModifySize(String modular, long size) {
        if (TextUtils.isEmpty(modular)) {
            return;
        }
        SharedPreferencesUtils.putLong(WEB_H5, KEY_MODULAR_MODIFY_SIZE + modular.toUpperCase(), size);
    }

    /**
     * isModifiedChanged treats a stored size of 0 as changed outside developer mode, so an
     * unrecorded module is unpacked again.
     */
    private static long getModularModifySize(String modular) {
        if (TextUtils.isEmpty(modular)) {
            return 0;
        }
        return SharedPreferencesUtils.getLong(WEB_H5, KEY_MODULAR_MODIFY_SIZE + modular.toUpperCase(), 0);
    }

    private static void saveModularModifyTime(String modular, long time) {
        if (TextUtils.isEmpty(modular) && time <= 0) {
            return;
        }
        SharedPreferencesUtils.putLong(WEB_H5, KEY_MODULAR_MODIFY_TIME + modular.toUpperCase(), time);
    }

    /**
     * 0 when unset; compared with the unpacked folder's lastModified in isModifiedChanged.
     */
    private static long getModularModifyTime(String modular) {
        if (TextUtils.isEmpty(modular)) {
            return 0;
        }
        return SharedPreferencesUtils.getLong(WEB_H5, KEY_MODULAR_MODIFY_TIME + modular.toUpperCase(), 0);
    }

    /**
     * Holds the name of a finished download waiting to be unpacked; null clears it, which
     * doUncompressModular does once it has used or lost the file.
     */
    private static void saveTopicNewZipFileName(String modular, String fileName) {
        if (TextUtils.isEmpty(modular)) {
            return;
        }
        SharedPreferencesUtils.putString(WEB_H5, KEY_TOPIC_NEW_ZIP_FILE_NAME + modular.toUpperCase(), fileName);
    }

    private static String getTopicNewZipFileName(String modular) {
        if (TextUtils.isEmpty(modular)) {
            return null;
        }
        return SharedPreferencesUtils.getString(WEB_H5, KEY_TOPIC_NEW_ZIP_FILE_NAME + modular.toUpperCase(), null);
    }

    /**
     * Streams every entry of the zip into unzipDirectory, creating it and any parent folders as
     * needed. Returns true only if the whole stream was read without an exception; a failed
     * directory creation returns false at once. Existing files are overwritten in place, and files
     * not in the archive are left alone.
     */
    public static boolean unzipFile(InputStream is, File unzipDirectory) {
        boolean uncompressResult = false;
        OutputStream os = null;
        // 解压
        ZipInputStream zipInputStream = null;
        try {
            Utils.logDebug(TAG, "unzipFile unzipDirectory = " + unzipDirectory.getAbsolutePath());
            zipInputStream = new ZipInputStream(is);
            if (!unzipDirectory.exists()) {
                if (!unzipDirectory.mkdirs()) {
                    Utils.logDebug(TAG, "unzipFile.mkdirs() fail");
                    return false;
                }
            }
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // 格式化下名字
                String name = new String(zipEntry.getName().getBytes());
                // Entries whose name contains "../" are skipped, and nothing is written for them.
                if (name.contains("../")) {
                    continue;
                }
                File file;
                if (!zipEntry.isDirectory()) {
                    file = new File(unzipDirectory, name);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // os lives outside the loop so finally can close it if a write throws midway;
                    // on success it is closed after each entry.
                    os = new FileOutputStream(file);
                    int bytesRead;
                    // Copies in 4096-byte chunks until read returns -1 at the end of the current
                    // entry.
                    byte[] buffer = new byte[4096];
                    while ((bytesRead = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }
                    os.close();
                } else {
                    file = new File(unzipDirectory, name);
                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            return false;
                        }
                    }
                }
            }
            uncompressResult = true;
        } catch (Exception e) {
            Utils.logError(LOG_TAG, e.toString(), e);
        } finally {
            // 最后关闭流
            try {
                if (os != null) {
                    os.close();
                }
                // Closing the ZipInputStream also closes the stream it wraps, so the caller's
                // later close is a second close.
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
            } catch (IOException e) {
                Utils.logError(LOG_TAG, e.toString(), e);
            }
        }

        return uncompressResult;
    }

    /**
     * Makes the "common" folder match the bundled asset and returns true when it is already
     * current or was unpacked. The checks run in order: folder missing; folder time or size
     * changed, in which case the folder is deleted first; app version code differs from the
     * recorded one; asset size differs from the recorded one. Returns false if the base folder is
     * unavailable or the unzip fails.
     */
    private static boolean uncompressCommonModular() {
        final String unCompressModular = "common";
        boolean unzipStatus = false;
        File unzipDirectory = getModularDir(unCompressModular);
        long zipSize = 0;
        if (unzipDirectory != null) {
            final int curVersion = AppUtils.getAppVersionCode();
            boolean needDecompress = false;
            if (!unzipDirectory.exists()) {
                needDecompress = true;
                Utils.logDebug(TAG, "通用模块不存在");
            } else {
                //指定时间
                final long appointModifiedTime = getModularModifyTime(unCompressModular);
                final long appointModifiedSize = getModularModifySize(unCompressModular);
                if (isModifiedChanged(unzipDirectory, appointModifiedTime, appointModifiedSize)) {
                    Utils.logDebug(TAG, "通用模块最后修改时间不一致，重新解压");
                    needDecompress = true;
                    com.renvozo.library.util.io.FileUtils.deleteDirectory(unzipDirectory, true);
                } else {
                    // A version or asset-size mismatch unpacks over the existing folder without
                    // deleting it first.
                    if (curVersion != getSavedZipVersion(commonZipPath)) {
                        needDecompress = true;
                        Utils.logDebug(TAG, commonZipPath + "模块最后版本号不一致，重新解压");
                    } else {
                        if (getAssetZipSize(commonZipPath) != getSavedZipSize(commonZipPath)) {
                            needDecompress = true;
                            Utils.logDebug(TAG, commonZipPath + "模块最后zip大小不一致，重新解压");
                        }
                    }
                }
            }

            if (needDecompress) {
                //解压
                InputStream is = null;
                try {
                    final AssetManager assets = com.renvozo.library.application.BaseApplication.getApplication().getAssets();
                    is = assets.open(commonZipPath);
                    // This byte count is recorded below and later compared with getAssetZipSize.
                    zipSize = is.available();
                    unzipStatus = unzipFile(is, unzipDirectory);
                } catch (IOException e) {
                    Utils.logError(LOG_TAG, e.toString(), e);
                } catch (Throwable e) {
                    // 意外异常时重置解压状态后抛出
                    uncompressStatus = I_START;
                    // Resetting the shared status before rethrowing means later calls to
                    // doUncompressModular are not turned away as busy.
                    throw e;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Utils.logError(LOG_TAG, e.toString(), e);
                        }
                    }
                    Utils.logDebug(TAG, "通用模块解压" + (unzipStatus ? "成功" : "失败"));
                    if (unzipStatus) {
                        // Measured only after unpacking, since writing entries changes the
                        // folder's time and size; a value of 0 is not stored, leaving the previous
                        // one in place.
                        final long lastModifiedTime = unzipDirectory.lastModified();
                        if (lastModifiedTime > 0) {
                            Utils.logDebug(TAG, "通用模块设置最后修改时时间:" + lastModifiedTime);
                            saveModularModifyTime(unCompressModular, lastModifiedTime);
                        }
                        long lastModifiedSize = com.renvozo.webview.utils.Utils.getDirectorySize(unzipDirectory);
                        saveModularModifySize(unCompressModular, lastModifiedSize);
                        saveModularZipVersion(commonZipPath, curVersion);
                        saveModularZipSize(commonZipPath, zipSize);
                        Utils.logDebug(TAG, "通用模块设置最后zip信息 size:" + zipSize + " version:" + curVersion);
                    }
                }
            } else {
                unzipStatus = true;
            }
        }
        return unzipStatus;
    }

    private static void runUncompressModular(String modular, String zipPath, IOnWebViewModularUncompressListener listener) {
        doUncompressModular(modular, zipPath, listener);
    }

    /**
     * Runs under the class lock, which downloadModular also holds, so calls wait for each other. A
     * run that finds uncompressStatus not at I_START returns, telling the listener I_LOADING if
     * that is the state. A downloaded zip recorded for the module takes priority; otherwise the
     * asset at zipPath is checked the same way as the common module. The listener gets I_LOADING
     * before unpacking and SUCCESS or FAIL with uncompressed set to true afterwards, or SUCCESS
     * with false when nothing needed unpacking.
     */
    static synchronized private void doUncompressModular(String modular, String zipPath, IOnWebViewModularUncompressListener listener) {
        if (uncompressStatus != I_START) {
            if (uncompressStatus == I_LOADING && listener != null) {
                listener.onWebViewModularUncompressStatusChange(I_LOADING, false);
            }
            return;
        }
        // Each return after this line puts the status back to I_START; if the common module cannot
        // be prepared, the run ends with FAIL before the requested module is touched.
        uncompressStatus = I_PREPARE;

        //通用模块优先解压
        if (!uncompressCommonModular()) {
            if (listener != null) {
                listener.onWebViewModularUncompressStatusChange(I_MODULAR_UNZIP_FAIL, false);
            }
            uncompressStatus = I_START;
            return;
        }

        // An empty module name still lets the common module be prepared, but no listener callback
        // follows.
        if (TextUtils.isEmpty(modular)) {
            uncompressStatus = I_START;
            return;
        }

        File unzipDirectory = getModularDir(modular);

        // If the base folder is unavailable, nothing is unpacked and no callback is made.
        if (unzipDirectory != null) {
            boolean decompress = false;
            File zipFile = null;
            //检查是否存在在线zip包
            File downloadDir = getModularDownloadDir(modular);
            if (downloadDir != null) {
                final String savedFileName = getTopicNewZipFileName(modular);
                if (!TextUtils.isEmpty(savedFileName)) {
                    zipFile = new File(downloadDir, savedFileName);
                    // A recorded name whose file is gone is cleared, so later runs stop looking
                    // for it.
                    if (zipFile.exists()) {
                        decompress = true;
                        Utils.logDebug(TAG, modular + "模块存在在线新版本");
                    } else {
                        Utils.logDebug(TAG, modular + "模块新版本下载文件已丢失");
                        saveTopicNewZipFileName(modular, null);
                        zipFile = null;
                    }
                }
            }

            // A null or empty zipPath, as passed after a download, skips the asset checks, so only
            // a downloaded zip can start an unpack.
            if (!decompress && !TextUtils.isEmpty(zipPath)) {
                if (!unzipDirectory.exists()) {
                    decompress = true;
                    Utils.logDebug(TAG, modular + "模块不存在");
                } else {
                    //指定时间
                    final long appointModifiedTime = getModularModifyTime(modular);
                    final long appointModifiedSize = getModularModifySize(modular);
                    // Same order of checks as uncompressCommonModular, with time and folder size
                    // keyed by module name and version and zip size keyed by zipPath.
                    if (isModifiedChanged(unzipDirectory, appointModifiedTime, appointModifiedSize)) {
                        Utils.logDebug(TAG, modular + "模块最后修改时间不一致，重新解压");
                        decompress = true;
                        com.renvozo.library.util.io.FileUtils.deleteDirectory(unzipDirectory, true);
                    } else {
                        if (AppUtils.getAppVersionCode() != getSavedZipVersion(zipPath)) {
                            decompress = true;
                            Utils.logDebug(TAG, zipPath + "模块最后版本号不一致，重新解压");
                        } else {
                            if (getAssetZipSize(zipPath) != getSavedZipSize(zipPath)) {
                                decompress = true;
                                Utils.logDebug(TAG, zipPath + "模块最后zip大小不一致，重新解压");
                            }
                        }
                    }
                }
            }

            if (decompress) {
                uncompressStatus = I_LOADING;

                if (listener != null) {
                    listener.onWebViewModularUncompressStatusChange(I_LOADING, false);
                }

                //解压
                InputStream is = null;
                boolean unzipStatus = false;
                // Stays 0 for a downloaded zip; sizes are recorded only for asset zips below.
                int zipSize = 0;
                try {
                    if (zipFile != null) {
                        is = new FileInputStream(zipFile);
                    } else {
                        AssetManager assets = com.renvozo.library.application.BaseApplication.getApplication().getAssets();
                        is = assets.open(zipPath);
                        zipSize = is.available();
                    }
                    unzipStatus = unzipFile(is, unzipDirectory);
                } catch (IOException e) {
                    Utils.logError(LOG_TAG, e.toString(), e);
                } catch (Throwable e) {
                    // 意外异常时重置解压状态后抛出
                    uncompressStatus = I_START;
                    throw e;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Utils.logError(LOG_TAG, e.toString(), e);
                        }
                    }
                    // The downloaded zip is deleted and its name cleared whether or not unpacking
                    // succeeded, so a bad download is not retried from disk.
                    if (zipFile != null) {
                        com.renvozo.library.util.io.FileUtils.deleteFile(zipFile);
                        saveTopicNewZipFileName(modular, null);
                        Utils.logDebug(TAG, modular + "模块删除在线压缩包文件");
                    }
                    Utils.logDebug(TAG, modular + "模块解压" + (unzipStatus ? "成功" : "失败"));
                    if (unzipStatus) {
                        final long lastModifiedTime = unzipDirectory.lastModified();
                        if (lastModifiedTime > 0) {
                            Utils.logDebug(TAG, modular + "模块设置最后修改时时间");
                            saveModularModifyTime(modular, lastModifiedTime);
                        }
                        long lastModifiedSize = com.renvozo.webview.utils.Utils.getDirectorySize(unzipDirectory);
                        saveModularModifySize(modular, lastModifiedSize);
                        // Version and zip size are left untouched after a downloaded unpack, while
                        // folder time and size are updated. A later run with the same asset and
                        // app version therefore finds nothing changed and keeps the downloaded
                        // content instead of unpacking the asset again.
                        if (zipFile == null && !TextUtils.isEmpty(zipPath)) {
                            saveModularZipSize(zipPath, zipSize);
                            saveModularZipVersion(zipPath, AppUtils.getAppVersionCode());
                        }
                    }
                }
                if (listener != null) {
                    listener.onWebViewModularUncompressStatusChange(unzipStatus ? I_MODULAR_UNZIP_SUCCESS : I_MODULAR_UNZIP_FAIL, true);
                }
            } else if (listener != null) {
                listener.onWebViewModularUncompressStatusChange(I_MODULAR_UNZIP_SUCCESS, false);
            }
        }

        // Reached by every path past the empty-module check, including an unavailable base folder,
        // returning the shared state to idle.
        uncompressStatus = I_START;
    }

    /**
     * Does nothing, with no callback, unless external storage is mounted; otherwise the work is
     * handed to KotlinKtx.executeRunnable.
     */
    public static void uncompressModular(final String modular, final String zipPath, final IOnWebViewModularUncompressListener listener) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        KotlinKtx.executeRunnable(() -> runUncompressModular(modular, zipPath, listener));
    }

    /**
     * In developer mode only the folder's lastModified is compared with the recorded time.
     * Otherwise a recorded size of 0 or less, a different time, or a different total folder size
     * each count as changed; for example, a folder recorded at 2048 bytes that now measures 2050
     * is changed even with the same time.
     */
    private static boolean isModifiedChanged(File file, long appointModifiedTime, long appointModifiedSize) {
        boolean changed = false;
        if (CommonWebView.getIsForDeveloper()) {
            if (file.lastModified() != appointModifiedTime) {
                changed = true;
            }
        } else {
            if (file.lastModified() != appointModifiedTime || appointModifiedSize <= 0 || com.renvozo.webview.utils.Utils.getDirectorySize(file) != appointModifiedSize) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Holds the class lock while it checks and starts a download. The target name is
     * FileNameGenerator.generate(url) plus ".zip", so the same url maps to the same file. When
     * that name is already recorded as pending, the call returns; otherwise the pending name is
     * cleared first, so doUncompressModular ignores the partly written file until onSuccess
     * records it.
     */
    synchronized public static void downloadModular(final Context activity, final String modular, final String url, final IOnWebViewModularUncompressListener listener, MTCommandScriptListener scriptListener, final boolean silent) {
        if (TextUtils.isEmpty(modular) || TextUtils.isEmpty(url)) {
            return;
        }
        if (isDownloading) {
            return;
        }
        isDownloading = true;

        final String fileName = FileNameGenerator.generate(url) + ".zip";
        if (fileName.equals(getTopicNewZipFileName(modular))) {
            isDownloading = false;
            return;
        } else {
            saveTopicNewZipFileName(modular, null);
        }

        File modularDownloadDir = getModularDownloadDir(modular);
        if (modularDownloadDir == null) {
            isDownloading = false;
            return;
        }
        File savePath = new File(modularDownloadDir, fileName);

        Utils.logDebug(TAG, "downloadModule: savePath " + savePath.getAbsolutePath());

        // silent suppresses every listener callback and the automatic unpack after success; the
        // downloaded zip then waits for the next uncompressModular call.
        if (!silent && listener != null) {
            listener.onWebViewModularUncompressStatusChange(I_PREPARE, false);
        }

        if (scriptListener != null) {
            // The script listener performs the transfer into savePath; completion is reported only
            // through this callback.
            scriptListener.onDownloadFile(activity, url, savePath.getAbsolutePath(), new MTCommandScriptListener.DownloadCallback() {
                @Override
                public void onSuccess() {
                    Utils.logDebug(TAG, "downloadModule: success " + fileName);
                    saveTopicNewZipFileName(modular, fileName);
                    isDownloading = false;
                    if (!silent) {
                        // zipPath is null here, so the unpack considers only the file just
                        // recorded.
                        uncompressModular(modular, null, listener);
                    }
                }

                @Override
                public void onFailure() {
                    isDownloading = false;
                    if (!silent) {
                        if (listener != null) {
                            listener.onWebViewModularUncompressStatusChange(I_MODULAR_UNZIP_FAIL, false);
                        }
                    }
                }
            });
        } else {
            // Without a script listener, nothing is downloaded and no callback is made.
            isDownloading = false;
        }
    }

    /**
     * Threshold in megabytes for values such as getTotalMemoryMb: 1023 is low, while 1024, the
     * fallback of getTotalMemoryMb, is not.
     */
    public static boolean isLowMemory(int total) {
        return total < 1024;
    }

    /**
     * Integer division of total by available memory, truncated: 8000 over 3000 gives 2.
     */
    public static int getMemoryRatio() {
        return (int) (DeviceUtils.getTotalMemory() / DeviceUtils.getAvailableMemory());
    }

    /**
     * Only the first line of /proc/meminfo is parsed, once, and the result is cached in
     * totalMemoryMb for later calls.
     */
    public static int getTotalMemoryMb() {
        if (totalMemoryMb > 0) {
            return totalMemoryMb;
        }

        String meminfo = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = reader.readLine();
            if (line != null) {
                meminfo = line;
            }
        } catch (IOException e) {
            Utils.logError(LOG_TAG, e.toString(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Utils.logError(LOG_TAG, e.toString(), e);
                }
            }
        }

        if (meminfo != null) {
            // Takes the text between the first ':' and the first 'k': for "MemTotal: 7503736 kB"
            // that is 7503736 kB, and 7503736 / 1024 truncates to 7327 MB.
            try {
                //memInfo: MemTotal: 7503736 kB
                long total = Long.parseLong(meminfo.substring(meminfo.indexOf(':') + 1, meminfo.indexOf('k')).trim());
                long mb = total / 1024;
                // Clamps so the cast to int cannot wrap to a negative value.
                if (mb > Integer.MAX_VALUE) {
                    totalMemoryMb = Integer.MAX_VALUE;
                } else {
                    totalMemoryMb = (int) mb;
                }
            } catch (Exception e) {
                totalMemoryMb = 0;
            }
        }

        // A read or parse failure leaves 0, so 1024 is stored and cached, and /proc/meminfo is not
        // read again.
        if (totalMemoryMb <= 0) {
            Debug.warn(TAG, "get memory fail, use default value 1024MB");
            totalMemoryMb = 1024;
        }

        return totalMemoryMb;
    }

    public static boolean isTrustedUrl(String url) {
        if (CommonWebView.getIsForTest() || CommonWebView.getIsForDeveloper()) {
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        ArrayList<String> extraHostWhiteList = CommonWebView.getExtraHostWhiteList();
        if (extraHostWhiteList != null) {
            for (String whiteHost : extraHostWhiteList) {
                // Null entries in the extra list are skipped.
                if (whiteHost != null && isHostOfDomain(host, whiteHost)) {
                    return true;
                }
            }
        }
        return isHostOfDomain(host, "alpha.example") || isHostOfDomain(host, "bravo.example")
                || isHostOfDomain(host, "charlie.example") || isHostOfDomain(host, "delta.example")
                || isHostOfDomain(host, "echo.example") || isHostOfDomain(host, "foxtrot.example")
                || isHostOfDomain(host, "golf.example");
    }

    // 仅匹配域名本身或其子域名
    private static boolean isHostOfDomain(String host, String domain) {
        // For domain "bravo.example", both "bravo.example" and "m.bravo.example" match, but
        // "xbravo.example" does not, because a dot is required before the domain.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Tries, in order: the path of a file uri; the _data column of the content uri;
     * getDocumentUriPath for document uris; the two provider authorities checked below; and a
     * reflective lookup through FileProvider. A path is returned only if the file exists, except
     * from the first and last steps, which do not check.
     */
    @Nullable
    public static String getRealPathFromUri(@NonNull Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String result;

        final String scheme = uri.getScheme();
        if ("file".equals(scheme)) {//小米文件管理器等，返回的直接是文件路径
            result = uri.getPath();
        } else {
            ContentResolver resolver = context.getContentResolver();
            // 首先要确保他不是内部存储的多媒体
            result = queryDataColumn(resolver, uri, null, null);
            // If the _data column gives a path, nothing else is tried: a missing file makes the
            // result null, and that null is returned.
            if (result != null) { // 事实上我们可以在结果这里判断下是否为内部存储多媒体
                if (!new File(result).exists()) {
                    result = null;
                }
            } else { // 如果之前为空，接下来肯定不是多媒体
                // A document uri whose path cannot be worked out falls through to the reflective
                // lookup below.
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    result = getDocumentUriPath(resolver, uri);
                    if (result != null) {
                        if (!new File(result).exists()) {
                            result = null;
                        }
                        return result;
                    }
                } else if ("com.miui.gallery.open".equals(uri.getAuthority())) { // 小米相册
                    String path = uri.getPath();
                    if (path != null && path.startsWith("/raw")) {
                        // For "/raw//storage/emulated/0/a.jpg", removing "/raw/" leaves
                        // "/storage/emulated/0/a.jpg".
                        result = path.replace("/raw/", "");
                        if (!new File(result).exists()) {
                            result = null;
                        }
                        return result;
                    }
                } else if ("com.huawei.hidisk.fileprovider".equals(uri.getAuthority())) {
                    // 华为文件管理器、文件存储
                    String path = uri.getPath();
                    if (path != null && path.startsWith("/root")) {
                        // For "/root/storage/emulated/0/a.pdf", this leaves
                        // "/storage/emulated/0/a.pdf".
                        result = path.replace("/root", "");
                        if (!new File(result).exists()) {
                            result = null;
                        }
                        return result;
                    }
                }

                if (null == result) {
                    try {
                        // Looks up a declared static method of FileProvider by the name and
                        // parameter types given and invokes it with the context and the uri's
                        // authority. On the returned object it calls each public method returning
                        // File with the uri until one returns non-null. Any exception here ends
                        // the search with a warning, and null is returned.
                        Method method = FileProvider.class.getDeclaredMethod("d", Context.class, String.class);
                        method.setAccessible(true);
                        Object object = method.invoke(null, context, uri.getAuthority());
                        if (null == object) {
                            Utils.logDebug(TAG, "getRealPathFromUri null");
                            return null;
                        }

                        Class clazz = object.getClass();
                        Method[] methods = clazz.getMethods();
                        for (Method m : methods) {
                            if (m.getReturnType() == File.class) {
                                File uriFile = (File) m.invoke(object, uri);
                                if (null != uriFile) {
                                    Utils.logDebug(TAG, " getRealPathFromUri file");
                                    return uriFile.getAbsolutePath();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.logWarn(TAG, e.toString());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Resolves a document id of the form type:rest according to its authority. For external
     * storage, "primary:DCIM/a.jpg" becomes the external storage root plus "/DCIM/a.jpg"; other
     * volume types give null.
     */
    @Nullable
    private static String getDocumentUriPath(ContentResolver resolver, Uri uri) {
        String result = null;
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        String type = split[0];
        final String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            if ("primary".equalsIgnoreCase(type)) { // 内部存储的目测都是这个
                result = Environment.getExternalStorageDirectory().toString() + File.separator + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            Uri downUri = Uri.parse("content://downloads/public_downloads");
            // On O and later only a two-part id such as "raw:/storage/emulated/0/Download/x.pdf"
            // is used, and only if that file exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // O 该id默认为这个 偶尔出现other，那就不能用这种方法了
                if (split.length == 2) { // raw:/or other
                    String path = split[1];
                    if (new File(path).exists()) {
                        result = path;
                    }
                }
            } else {
                downUri = ContentUris.withAppendedId(downUri, Long.parseLong(docId));
                result = queryDataColumn(resolver, downUri, null, null);
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            Uri mediaUri;
            // "image:31" selects the images table with _id 31; types other than image, video and
            // audio return null.
            switch (type) {
                case "image":
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "video":
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "audio":
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    return result;
            }
            // The _ID constant names the shared _id column, so the same selection works for all
            // three tables.
            String selection = MediaStore.Images.Media._ID + " = ?";
            String[] selectionArgs = new String[]{split[1]};
            result = queryDataColumn(resolver, mediaUri, selection, selectionArgs);
        }
        return result;
    }

    /**
     * Reads the _data column of the first matching row; no cursor, no row, or any query exception
     * gives null, and a non-null cursor is closed in finally.
     */
    private static String queryDataColumn(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            Utils.logWarn(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * status is one of the I_ codes above; uncompressed is true only for the result reported after
     * an unzip was actually attempted.
     */
    public interface IOnWebViewModularUncompressListener {
        void onWebViewModularUncompressStatusChange(int status, boolean uncompressed);
    }
}
