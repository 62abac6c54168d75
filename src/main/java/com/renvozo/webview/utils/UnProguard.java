package com.renvozo.webview.utils;

/**
 * Marks a model whose field names are read and written by name (Gson), so they must keep their names.
 */
public interface UnProguard {
}
