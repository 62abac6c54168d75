/*
 * Hides, shows and detects the soft keyboard through the input method service and window insets.
 * Hiding needs a view only for its window token, so closeKeyboard falls back to the decor view
 * when nothing has focus. Showing acts on a particular view, so openKeyboard requests focus on it
 * first.
 */
package com.renvozo.library.account.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard of the account pages.
 */
public class AccountSdkKeyboardManager {

    public static void hideKeyboard(Activity activity) {
        closeKeyboard(activity);
    }

    /** Whether the soft keyboard is shown over the activity's window. */
    public static boolean isKeyboardShowing(Activity activity) {
        androidx.core.view.WindowInsetsCompat insets =
            androidx.core.view.ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        // Null insets, as before the decor view is attached, count as not showing.
        return insets != null && insets.isVisible(androidx.core.view.WindowInsetsCompat.Type.ime());
    }

    public static void closeKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideSoftInput(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Flag 0 hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            // SHOW_IMPLICIT makes this an implicit request, which the system may decline.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
