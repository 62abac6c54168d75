package com.renvozo.webview.mtscript;

/**
 * How a page asked a new web view page to be opened.
 */
public class OpenWebViewConfig {
    public boolean showTitleBar = true;
    public boolean closeCurrent;
    public String extraData;
}
