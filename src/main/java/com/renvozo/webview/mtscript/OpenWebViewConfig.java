package com.renvozo.webview.mtscript;

/**
 * How a page asked a new web view page to be opened.
 */
public class OpenWebViewConfig {
}
