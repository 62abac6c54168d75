/*
 * Builds the already-bound dialog in code. The Builder collects texts, user data and callbacks,
 * and create lays them out top to bottom in a padded vertical LinearLayout. A line or button
 * appears only when its text or data is set, so a builder with nothing set gives an empty dialog.
 * A button calls its callback with the dialog, or dismisses the dialog when it has no callback.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvozo.library.account.R;
import com.renvozo.library.account.bean.AccountSdkIsRegisteredBean;

/**
 * "This phone is already bound" dialog: the account that holds the phone (and the current one),
 * a message, a tip and up to two buttons plus cancel.
 */
public class AccountSdkBindPhoneNewDialog extends AccountSdkBaseDialog {

    public AccountSdkBindPhoneNewDialog(@NonNull Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String content;
        private String tip;
        private boolean highlightTip;
        private String firstButtonText;
        private String secondButtonText;
        private String cancelText;
        /**
         * Defaults to true and is passed to Dialog.setCancelable in create, which decides whether
         * back can cancel the dialog.
         */
        private boolean cancelable = true;
        private AccountSdkIsRegisteredBean.UserData userData;
        private AccountSdkIsRegisteredBean.UserData currentUserData;
        private OnButtonClick onFirstButtonClick;
        private OnButtonClick onSecondButtonClick;
        private OnButtonClick onCancelClick;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) { this.content = content; return this; }
        public Builder setTip(String tip) { this.tip = tip; return this; }
        public Builder setHighlightTip(boolean highlight) { this.highlightTip = highlight; return this; }
        public Builder setFirstButtonText(String text) { this.firstButtonText = text; return this; }
        public Builder setSecondButtonText(String text) { this.secondButtonText = text; return this; }
        public Builder setCancelText(String text) { this.cancelText = text; return this; }
        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
        public Builder setUserData(AccountSdkIsRegisteredBean.UserData data) { this.userData = data; return this; }
        public Builder setCurrentUserData(AccountSdkIsRegisteredBean.UserData data) { this.currentUserData = data; return this; }
        public Builder setOnFirstButtonClick(OnButtonClick click) { this.onFirstButtonClick = click; return this; }
        public Builder setOnSecondButtonClick(OnButtonClick click) { this.onSecondButtonClick = click; return this; }
        public Builder setOnCancelClick(OnButtonClick click) { this.onCancelClick = click; return this; }

        public AccountSdkBindPhoneNewDialog create() {
            AccountSdkBindPhoneNewDialog dialog = new AccountSdkBindPhoneNewDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // 16 dp of padding on every side; at density 2 that is 32 px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            // The holder's name comes first, then the current user's; a null user or a null screen
            // name skips that line.
            addText(root, userData == null ? null : userData.getScreen_name());
            addText(root, currentUserData == null ? null : currentUserData.getScreen_name());
            // The content view gets an id so it can be found inside the dialog. It is null when no
            // content was set, hence the check.
            TextView contentView = addText(root, content);
            if (contentView != null) contentView.setId(R.id.accountsdk_dialog_content);
            TextView tipView = addText(root, tip);
            // highlightTip colours the tip only when a tip was set.
            if (tipView != null && highlightTip) tipView.setTextColor(Color.RED);
            // The button order is fixed: first (sure id), then second (other id), then cancel. A
            // null text skips that button.
            addButton(root, dialog, R.id.accountsdk_dialog_sure, firstButtonText, onFirstButtonClick);
            addButton(root, dialog, R.id.accountsdk_dialog_other, secondButtonText, onSecondButtonClick);
            addButton(root, dialog, R.id.accountsdk_dialog_cancel, cancelText, onCancelClick);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private TextView addText(LinearLayout root, String text) {
            // Only null skips a line; an empty string still adds an empty TextView.
            if (text == null) return null;
            TextView t = new TextView(context);
            t.setText(text);
            root.addView(t);
            return t;
        }

        private void addButton(LinearLayout root, AccountSdkBaseDialog dialog, int id, String text, OnButtonClick click) {
            if (text == null) return;
            Button b = new Button(context);
            b.setId(id);
            b.setText(text);
            b.setOnClickListener((View v) -> {
                // A callback takes over the click completely, so it must dismiss the dialog itself
                // if the dialog should close. Without a callback, the click just dismisses it.
                if (click != null) click.onClick(dialog); else dialog.dismiss();
            });
            root.addView(b);
        }
    }
}
