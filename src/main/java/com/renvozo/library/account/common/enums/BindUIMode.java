package com.renvozo.library.account.common.enums;

/**
 * What the bind page does with the phone: bind (with cancel or ignore), verify the bound phone,
 * unbind it, or change it.
 */
public enum BindUIMode {
    CANCEL_AND_BIND,
    IGNORE_AND_BIND,
    VERIFY_BIND_PHONE,
    UNBIND_PHONE,
    CHANGE_PHONE
}
