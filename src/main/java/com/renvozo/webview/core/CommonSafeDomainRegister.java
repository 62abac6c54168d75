package com.renvozo.webview.core;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.listener.OnWebHeaderRegister;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adds the registered headers (e.g. the account's tokens) to each page load; the registers are told
 * whether the page's host is a trusted one.
 */
public class CommonSafeDomainRegister {
    private static final CommonSafeDomainRegister INSTANCE = new CommonSafeDomainRegister();

    private final List<OnWebHeaderRegister> registers = new CopyOnWriteArrayList<>();

    public static CommonSafeDomainRegister getInstance() {
        return INSTANCE;
    }

    public void register(OnWebHeaderRegister register) {
        if (register != null && !registers.contains(register)) {
            registers.add(register);
        }
    }

    public void unregister(OnWebHeaderRegister register) {
        registers.remove(register);
    }

    /**
     * The host of a URL, or null when it has none ("javascript:", "about:blank").
     */
    public String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSafeDomain(String domain) {
        return !TextUtils.isEmpty(domain) && MTCommandWebH5Utils.isTrustedUrl("https://" + domain);
    }

    /**
     * Lets every register add its headers for a load of this domain.
     */
    public void setCookies(Map<String, String> headers, String domain) {
        boolean safe = isSafeDomain(domain);
        for (OnWebHeaderRegister register : registers) {
            register.onRegister(headers, safe);
        }
    }
}
