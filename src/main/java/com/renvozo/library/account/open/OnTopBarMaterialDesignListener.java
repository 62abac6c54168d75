package com.renvozo.library.account.open;

import android.app.Activity;
import android.view.View;

/**
 * Lets the host style an account page's material top bar once it is created.
 */
public interface OnTopBarMaterialDesignListener {
    void onTopBarCreated(Activity activity, View topBar);
}
