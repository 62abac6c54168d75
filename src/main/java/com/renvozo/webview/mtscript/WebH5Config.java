package com.renvozo.webview.mtscript;

import java.util.HashMap;

/**
 * App-wide settings of the pages: where offline H5 modules are unpacked, and the extra fields every
 * page's init event carries.
 */
public class WebH5Config {
    private String webH5Path;
    private HashMap<String, String> extraStringParams;
    private HashMap<String, Object> extraParams;

    public String getWebH5Path() {
        return webH5Path;
    }

    public void setWebH5Path(String webH5Path) {
        this.webH5Path = webH5Path;
    }

    public HashMap<String, String> getExtraStringParams() {
        return extraStringParams;
    }

    public void setExtraStringParams(HashMap<String, String> extraStringParams) {
        this.extraStringParams = extraStringParams;
    }

    public HashMap<String, Object> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(HashMap<String, Object> extraParams) {
        this.extraParams = extraParams;
    }
}
