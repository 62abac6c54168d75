/*
 * Checks the plugin stub components under Robolectric. The stub service and receiver classes must
 * be declared to the package manager. A stub service started with a target intent in its extra
 * must start that target, and a stub receiver must broadcast its target intent again. A stub
 * service with no target must start nothing.
 */
package com.dralerio.droidplugin.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginStubTest {

    @Test
    public void stubsAreDeclaredAndHandThePluginIntentOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        assertNotNull(pm.getServiceInfo(new ComponentName(app, ServiceStub.StubP119.class), 0));
        assertNotNull(pm.getReceiverInfo(new ComponentName(app, ReceiverStub.StubP00.class), 0));

        Intent pluginService = new Intent().setClassName(app, "com.example.plugin.SyncService");
        Intent start = new Intent(app, ServiceStub.StubP03.class).putExtra(msdocker.iI1i1l.EXTRA_TARGET_INTENT, pluginService);
        // The service is created and then handed the start intent with flags 0 and start id 1, as
        // the system would.
        Robolectric.buildService(ServiceStub.StubP03.class, start).create().startCommand(0, 1);
        // shadowOf(app) records started services instead of running them, so the next one must be
        // the plugin's target component.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(pluginService.getComponent(), started.getComponent());

        Intent pluginBroadcast = new Intent("com.example.plugin.PING");
        new ReceiverStub.StubP07().onReceive(app, new Intent().putExtra(msdocker.I1IIli1.EXTRA_TARGET_INTENT, pluginBroadcast));
        // The broadcast is matched by its action only.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.example.plugin.PING".equals(i.getAction())));
    }

    @Test
    public void anIntentWithoutAPluginTargetStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty intent with no target extra.
        Robolectric.buildService(ServiceStub.StubP00.class, new Intent()).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
