// Stand-in for the runtime-permission library's result callback (XXPermissions' OnPermissionCallback, not served
// by Maven Central).
package com.renvozo.library.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all of the asked permissions were granted; allGranted when every one was. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** These permissions were refused; doNotAskAgain when the system will not ask again for one of them. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
