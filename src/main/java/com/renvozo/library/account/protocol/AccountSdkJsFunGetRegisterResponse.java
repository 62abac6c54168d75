package com.renvozo.library.account.protocol;

/**
 * The H5 command that hands the page the register answer the profile page was opened for.
 */
public class AccountSdkJsFunGetRegisterResponse {
    /** The login answer (JSON) waiting for the profile page; null when none. */
    public static String registerResponse;
}
