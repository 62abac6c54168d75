package com.renvozo.library.account.widget;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

/** The base of the account SDK's own dialogs; button callbacks receive it. */
public class AccountSdkBaseDialog extends Dialog {

    public interface OnButtonClick {
        void onClick(AccountSdkBaseDialog dialog);
    }

    public AccountSdkBaseDialog(@NonNull Context context) {
        super(context);
    }
}
