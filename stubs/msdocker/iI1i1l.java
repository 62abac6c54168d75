/*
 * Stands in for the virtual-app (plugin) engine's stub service: a declared service of the host app
 * that runs a plugin's service for it. Here it hands the plugin's intent, carried in the extra
 * EXTRA_TARGET_INTENT, on to that service and stops; an intent without one is refused.
 */
package msdocker;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

public abstract class iI1i1l extends Service {
    public static final String EXTRA_TARGET_INTENT = "msdocker.extra.TARGET_INTENT";

    /** The last plugin service this stub handed an intent to. */
    private ComponentName lastTarget;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent target = intent == null ? null : intent.getParcelableExtra(EXTRA_TARGET_INTENT);
        if (target != null) {
            lastTarget = startService(target);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public ComponentName getLastTarget() {
        return lastTarget;
    }
}
