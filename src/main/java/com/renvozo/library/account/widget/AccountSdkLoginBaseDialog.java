/*
 * Builds a dialog in code as a vertical column: an optional close button, title, content, then the
 * cancel, sure and other buttons, in that order. Each button is added only when it has text. A tap
 * dismisses the dialog and then reports to the single OnDialogItemClick. The left and right
 * setters reuse the cancel and sure slots and switch their callbacks to onLeftBtnClick and
 * onRightBtnClick.
 */
package com.renvozo.library.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvozo.library.account.R;

/**
 * The account pages' dialog: title, content and up to three buttons (cancel/left, sure/right,
 * other).
 */
public class AccountSdkLoginBaseDialog extends Dialog {

    /**
     * Every method has an empty default, so a caller overrides only the taps it handles.
     */
    public interface OnDialogItemClick {
        default void onCancelClick() {
        }

        default void onSureClick() {
        }

        default void onOtherClick() {
        }

        default void onLeftBtnClick() {
        }

        default void onRightBtnClick() {
        }

        default void onPolicyClick() {
        }

        default void onCloseClick() {
        }
    }

    public AccountSdkLoginBaseDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * By default the dialog can be cancelled both ways and the cancel button is shown; a text left
     * unset leaves out its view.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private String cancelText;
        private String sureText;
        private String otherText;
        /**
         * setLeftText or setRightText sets this and nothing clears it. A later setCancelText or
         * setSureText changes the text, but the buttons still report as left and right.
         */
        private boolean leftRight;
        private boolean cancelable = true;
        private boolean cancelableOnTouchOutside = true;
        /**
         * When false, the cancel (or left) button is hidden even if its text is set.
         */
        private boolean showCancel = true;
        private boolean showClose;
        private OnDialogItemClick click;

        /**
         * This is null with the one-argument constructor, and the content then keeps the
         * TextView's default gravity.
         */
        private AccountSdkDialogContentGravity contentGravity;

        public Builder(Context context) {
            this.context = context;
        }

        /** A dialog whose content text is aligned as said. */
        public Builder(Context context, AccountSdkDialogContentGravity contentGravity) {
            this.context = context;
            this.contentGravity = contentGravity;
        }

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setContent(String content) { this.content = content; return this; }
        public Builder setCancelText(String text) { this.cancelText = text; return this; }
        public Builder setSureText(String text) { this.sureText = text; return this; }
        public Builder setOtherText(String text) { this.otherText = text; return this; }
        public Builder setLeftText(String text) { this.cancelText = text; this.leftRight = true; return this; }
        public Builder setRightText(String text) { this.sureText = text; this.leftRight = true; return this; }
        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
        public Builder setCancelableOnTouchOutside(boolean b) { this.cancelableOnTouchOutside = b; return this; }
        public Builder setShowCancel(boolean show) { this.showCancel = show; return this; }
        public Builder setShowClose(boolean show) { this.showClose = show; return this; }
        public Builder setOnDialogItemClick(OnDialogItemClick click) { this.click = click; return this; }

        public AccountSdkLoginBaseDialog build() {
            final AccountSdkLoginBaseDialog dialog = new AccountSdkLoginBaseDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // This is 16 dp in pixels; at density 2.0 it is 32 px on every side.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            if (showClose) {
                Button close = new Button(context);
                close.setId(R.id.accountsdk_dialog_close);
                close.setText("×");
                // The dialog is dismissed before the callback runs, as with the other buttons.
                close.setOnClickListener((View v) -> {
                    dialog.dismiss();
                    if (click != null) click.onCloseClick();
                });
                root.addView(close);
            }
            if (title != null) {
                TextView t = new TextView(context);
                t.setId(R.id.accountsdk_dialog_title);
                t.setText(title);
                root.addView(t);
            }
            if (content != null) {
                TextView c = new TextView(context);
                c.setId(R.id.accountsdk_dialog_content);
                c.setText(content);
                if (contentGravity != null) {
                    c.setGravity(contentGravity.getGravity());
                }
                root.addView(c);
            }
            // The cancel slot also holds the left text; leftRight is read when the button is
            // tapped and decides which callback it reports.
            addButton(root, dialog, R.id.accountsdk_dialog_cancel, showCancel ? cancelText : null, () -> {
                if (click != null) {
                    if (leftRight) click.onLeftBtnClick(); else click.onCancelClick();
                }
            });
            addButton(root, dialog, R.id.accountsdk_dialog_sure, sureText, () -> {
                if (click != null) {
                    if (leftRight) click.onRightBtnClick(); else click.onSureClick();
                }
            });
            addButton(root, dialog, R.id.accountsdk_dialog_other, otherText, () -> {
                if (click != null) click.onOtherClick();
            });
            dialog.setContentView(root);
            // Cancelling by back or by an outside touch reaches none of the OnDialogItemClick
            // callbacks; only the buttons and close call them.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            return dialog;
        }

        private void addButton(LinearLayout root, Dialog dialog, int id, String text, Runnable action) {
            // A null text leaves the slot out entirely; an empty string still adds a blank button.
            if (text == null) {
                return;
            }
            Button b = new Button(context);
            b.setId(id);
            b.setText(text);
            b.setOnClickListener((View v) -> {
                // Every button closes the dialog, so no action can keep it open.
                dialog.dismiss();
                action.run();
            });
            root.addView(b);
        }
    }
}
