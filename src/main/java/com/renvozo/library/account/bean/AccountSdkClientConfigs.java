package com.renvozo.library.account.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * This app's settings from the account server's client config: the platforms it offers (with
 * their icons) and the login switches.
 */
public class AccountSdkClientConfigs {
    private static AccountSdkClientConfigs instance;

    private List<String> platforms = new ArrayList<>();

    public static synchronized AccountSdkClientConfigs getInstance() {
        if (instance == null) {
            instance = new AccountSdkClientConfigs();
        }
        return instance;
    }

    public static synchronized void setInstance(AccountSdkClientConfigs configs) {
        instance = configs;
    }

    public List<String> getPlatforms() { return platforms; }
    public void setPlatforms(List<String> platforms) { this.platforms = platforms; }

    public boolean isPlatformEnabled(String platform) {
        return platforms != null && platforms.contains(platform);
    }
}
