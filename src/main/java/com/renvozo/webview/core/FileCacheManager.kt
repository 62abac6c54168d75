package com.renvozo.webview.core

import android.content.Context
import com.renvozo.webview.utils.FileNameGenerator
import java.io.File
import java.util.Collections
import java.util.WeakHashMap

/**
 * Where the web container keeps the files the pages ask for: persisted files in the app's files folder,
 * the rest in its cache folder. Temporary files made for one web view are deleted when it is destroyed.
 */
object FileCacheManager {

    private lateinit var appContext: Context

    /**
     * The temporary files of each web view.
     */
    private val webViewFiles: MutableMap<CommonWebView, MutableSet<String>> =
        Collections.synchronizedMap(WeakHashMap())

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    private fun dir(persisted: Boolean): File {
        val dir = if (persisted) {
            File(appContext.filesDir, "webview_files")
        } else {
            File(appContext.externalCacheDir ?: appContext.cacheDir, "webview_cache")
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * The path of a file by name: in the persisted folder when persisted is true, else in the cache.
     */
    fun getFilePath(persisted: Boolean?, fileName: String): String {
        return File(dir(persisted == true), fileName).absolutePath
    }

    /**
     * The path of a temporary file of the web view, deleted when the web view is destroyed.
     */
    fun getCacheFilePath(webView: CommonWebView?, fileName: String): String {
        val path = File(dir(false), fileName).absolutePath
        if (webView != null) {
            synchronized(webViewFiles) {
                webViewFiles.getOrPut(webView) { HashSet() }.add(path)
            }
        }
        return path
    }

    /**
     * The path of a new temporary file of the web view with the given extension.
     */
    fun getFileForOpen(webView: CommonWebView?, extension: String): String {
        val name = FileNameGenerator.generate(System.nanoTime().toString() + webView.hashCode()) + "." + extension
        return getCacheFilePath(webView, name)
    }

    /**
     * Deletes the web view's temporary files.
     */
    fun unregister(webView: CommonWebView) {
        val paths = synchronized(webViewFiles) { webViewFiles.remove(webView) } ?: return
        for (path in paths) {
            File(path).delete()
        }
    }
}
