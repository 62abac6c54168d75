/*
 * Checks that DefaultVideoScriptListener, installed as the app's upload hook, carries a local file
 * all the way to storage on MiscStandInServer. setUp starts the server and publishes its base URL
 * in the stub.server system property, which tearDown clears before stopping the server. The test
 * writes 600 KiB of seeded random bytes, uploads them, and waits for the callback that carries a
 * file record. It then compares the bytes served at the record's accessUrl with the file.
 */
package com.renvozo.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.standin.MiscStandInServer;
import com.renvozo.webview.listener.MTAppCommandScriptManager;
import com.renvozo.webview.video.extend.DefaultVideoScriptListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class HostHooksTest {
    private MiscStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MiscStandInServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.server");
        server.stop();
    }

    /**
     * Job 5: the default video listener, set as the app's upload hook, uploads a page's file through the
     * upload SDK; the last callback carries the stored file's record, whose URL gives the bytes back.
     */
    @Test
    public void uploadHookStoresTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MTAppCommandScriptManager.INSTANCE.setUploadListener(new DefaultVideoScriptListener(app, false));
        // The third argument is 256 KiB, less than the 600 KiB file written below.
        server.setStorage("web", "gcp", 256 * 1024);
        byte[] data = new byte[600 * 1024];
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(data);
        File file = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> record = new AtomicReference<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        // Calls without a fileId are ignored. Each call with one stores its status and record and
        // counts the latch down.
        MTAppCommandScriptManager.INSTANCE.getUploadListener().upload("web", file.getPath(), "video", "mp4",
                (status, uploaded, pathIndex, fileId) -> {
                    if (fileId != null) {
                        code.set(status);
                        record.set(fileId);
                        done.countDown();
                    }
                    // The Kotlin function type needs a Unit result from the Java lambda.
                    return Unit.INSTANCE;
                });
        // await returns false if no record arrives within 20 s, and the test then fails.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(0), code.get());
        // The record is a JSON object whose accessUrl serves the stored bytes.
        String accessUrl = new JSONObject(record.get()).getString("accessUrl");
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(accessUrl));
    }

    /**
     * Reads the whole body at url into memory in 8 KiB chunks.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
