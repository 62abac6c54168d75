package com.renvozo.library.abtesting;

/**
 * A code the app assigns itself before the server has answered.
 */
public class PreAssignmentBundle {
    public final int code;
    public final String value;
    public final int type;

    public PreAssignmentBundle(int code, String value, int type) {
        this.code = code;
        this.value = value;
        this.type = type;
    }
}
