/*
 * Builds a captcha dialog in code on the given activity: a vertical layout with a picture view
 * above a text input. The keyboard callback is told to hide before the dialog opens. On OK, the
 * typed text and the picture view go to the block, and then the callback is told to show the
 * keyboard again.
 */
package com.renvozo.library.account.util;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.renvozo.library.account.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The picture-captcha the server asks for (codes 10114, 24001): a dialog with the picture and an
 * input; what was typed goes to the block with the picture view.
 */
public class AccountSdkCaptchaUtil {

    public interface OnKeyboardCallback {
        void onShowKeyboard();

        void onHideKeyboard();
    }

    public static void showCaptchaDialog(Activity activity, int code, String msg, OnKeyboardCallback callback,
                                         Function2<String, ImageView, Unit> block) {
        // An absent or finishing activity gets no dialog, and neither the block nor the callback
        // is called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (callback != null) {
            callback.onHideKeyboard();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ImageView imageView = new ImageView(activity);
        final EditText input = new EditText(activity);
        input.setId(R.id.accountsdk_captcha_input);
        layout.addView(imageView);
        layout.addView(input);
        new AlertDialog.Builder(activity)
                .setTitle(msg)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The text is read only when OK is tapped, so it may be empty, and it is
                    // passed on untrimmed.
                    block.invoke(input.getText().toString(), imageView);
                    if (callback != null) {
                        callback.onShowKeyboard();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
