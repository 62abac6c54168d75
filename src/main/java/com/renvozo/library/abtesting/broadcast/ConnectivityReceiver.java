package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.base.utils.DeviceUtil;

/**
 * When the network comes back, the codes are asked for again.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceUtil.NetworkUtil.isNetworkAvailable(context)) {
            ABTestingManager.onNetworkAvailable(context);
        }
    }
}
