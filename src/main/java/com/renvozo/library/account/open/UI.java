package com.renvozo.library.account.open;

/**
 * How the login pages show: full screen activities or the half-screen sheet.
 */
public enum UI {
    FULL_SCREEN, HALF_SCREEN
}
