/*
 * Tests that the SDK's start reports the app's last exit as an app_exitinfo event. The exit comes
 * from ShadowActivityManager as an ANR of this process. The last activity and the app's extra info
 * are saved before the start. The event carries the reason name, that activity and an exit_info
 * JSON holding the pid, the extra info and the PSS in a readable unit. After the report the
 * extra-info file is empty, and an env_run_version event is sent as well.
 */
package com.renvozo.library.analytics.exitinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.AnalyticsServerCase;
import com.renvozo.library.analytics.core.provider.ActivityTaskProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExitInfoTest extends AnalyticsServerCase {
    @Test
    public void theLastExitIsReportedWithTheScreenAndTheAppsOwnInfo() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ShadowActivityManager sam = shadowOf(am);
        // The process name is the app's package, so the record is the app's own exit.
        sam.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(app.getPackageName()).setPid(4321).setReason(ApplicationExitInfo.REASON_ANR)
                .setPss(1500000).setTimestamp(1700000000000L).build());
        ActivityTaskProvider.setLastActivity(app, "com.renvozo.vchatbeauty.CameraActivity");
        // This text comes back as exit_info's "info" field and is what the file checked below
        // held.
        EnvExitReporter.Companion.saveAppExtraInfo(app, "filter=soft");

        Teemo.setup(app).start();

        JSONObject e = waitForEvent("app_exitinfo");
        assertNotNull(e);
        JSONObject params = e.getJSONObject("params");
        assertEquals("ANR", params.getString("reason_code_name"));
        assertEquals("com.renvozo.vchatbeauty.CameraActivity", params.getString("last_activity"));
        JSONObject info = new JSONObject(params.getString("exit_info"));
        assertEquals(4321, info.getInt("pid"));
        assertEquals("filter=soft", info.getString("info"));
        // PSS is given in kilobytes: 1,500,000 KB divided by 1,048,576 is about 1.43, shown as
        // "1.4GB".
        assertEquals("1.4GB", info.getString("pss"));
        // The app's info goes once: the file is emptied.
        assertEquals(0, new File(app.getFilesDir(), "tm_f_ex_app_i").length());
        assertNotNull(waitForEvent("env_run_version"));
    }
}
