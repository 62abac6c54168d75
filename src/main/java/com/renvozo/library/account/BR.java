package com.renvozo.library.account;

/**
 * The data-binding variable ids of the account layouts (written by hand: nothing generates them).
 */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
