/*
 * Stands in for the virtual-app (plugin) engine's stub receiver: a declared receiver of the host app
 * that delivers broadcasts to a plugin. Here it sends the plugin's broadcast, carried in the extra
 * EXTRA_TARGET_INTENT, on within the app; a broadcast without one is dropped.
 */
package msdocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class I1IIli1 extends BroadcastReceiver {
    public static final String EXTRA_TARGET_INTENT = "msdocker.extra.TARGET_INTENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent target = intent == null ? null : intent.getParcelableExtra(EXTRA_TARGET_INTENT);
        if (target != null) {
            context.sendBroadcast(target.setPackage(context.getPackageName()));
        }
    }
}
