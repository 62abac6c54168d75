package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.abtesting.ABTestingManager;

/**
 * Local requests to the A/B SDK: fetch the codes again (e.g. after the gid changed), or
 * announce the current ones.
 */
public class AbBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE".equals(action)) {
            ABTestingManager.requestABTestingCode(context, intent.getBooleanExtra("REQUEST_PARAM_FORCE", false));
        } else if ("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE".equals(action)) {
            AbBroadcastNotifier.notifyCodesChanged(context, ABTestingManager.getABTestingCodes(context));
        }
    }
}
