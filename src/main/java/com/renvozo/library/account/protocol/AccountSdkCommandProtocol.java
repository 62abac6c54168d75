package com.renvozo.library.account.protocol;

import com.renvozo.library.account.common.enums.BindUIMode;

/**
 * The account page's mtcommand:// hosts and the command each one runs. Hosts not named here are
 * left to the web container's own commands.
 */
public enum AccountSdkCommandProtocol {
    CLOSE("close", new AccountSdkJsFunPage("close")),
    BACK("back", new AccountSdkJsFunPage("back")),
    FINISH("finish", new AccountSdkJsFunPage("finish")),
    LOGIN_CLOSE("loginClose", new AccountSdkJsFunPage("loginClose")),
    RELOGIN("relogin", new AccountSdkJsFunPage("relogin")),
    PENDING_FINISH("pendingFinish", new AccountSdkJsFunPage("pendingFinish")),
    SHOW_CONTENT("showContent", new AccountSdkJsFunPage("showContent")),
    SET_TITLE("setTitle", new AccountSdkJsFunPage("setTitle")),
    TOP_BAR("topBar", new AccountSdkJsFunPage("topBar")),
    PLATFORM_LOGIN("platformLogin", new AccountSdkJsFunPage("platformLogin")),
    SELECT_DATE("selectDate", new AccountSdkJsFunSelectDate()),
    SELECT_COUNTRY_CODES("selectCountryCodes", new AccountSdkJsFunSelectCountryCodes()),
    SELECT_REGION("selectRegion", new AccountSdkJsFunSelectRegion()),
    ACCOUNT_SWITCH("accountSwitch", new AccountSdkJsFunAccountSwitch()),
    BIND_PHONE("bindPhone", new AccountSdkJsFunBindPage(BindUIMode.CANCEL_AND_BIND)),
    CHANGE_PHONE("changePhone", new AccountSdkJsFunBindPage(BindUIMode.CHANGE_PHONE)),
    UNBIND_PHONE("unbindPhone", new AccountSdkJsFunBindPage(BindUIMode.UNBIND_PHONE)),
    VERIFY_PHONE("verifyPhone", new AccountSdkJsFunBindPage(BindUIMode.VERIFY_BIND_PHONE));

    private final String host;
    private final AccountSdkJsFunDeal processor;

    AccountSdkCommandProtocol(String host, AccountSdkJsFunDeal processor) {
        this.host = host;
        this.processor = processor;
    }

    /** The command of a host (case ignored), or null when the account page has none for it. */
    public static AccountSdkCommandProtocol setHost(String host) {
        if (host == null) {
            return null;
        }
        for (AccountSdkCommandProtocol protocol : values()) {
            if (protocol.host.equalsIgnoreCase(host)) {
                return protocol;
            }
        }
        return null;
    }

    public AccountSdkJsFunDeal getSchemeProcessor() {
        return processor;
    }

    /** Lets go of the page the commands were last run for. */
    public static void clearCallBack() {
        for (AccountSdkCommandProtocol protocol : values()) {
            protocol.processor.setCallback(null);
        }
    }
}
