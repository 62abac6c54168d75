package com.renvozo.puff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.puff.meitu.MPuff;
import com.renvozo.puff.utils.PuffStatics;
import com.renvozo.standin.MiscStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PuffUploadTest {
    private MiscStandInServer server;
    private MPuff puff;
    private File lastFile;

    @Before
    public void setUp() throws Exception {
        server = MiscStandInServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        puff = MPuff.newPuff(new PuffConfig.Builder(app).setTimeouts(5000L, 5000L).build());
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.server");
        server.stop();
    }

    private File makeFile(int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = File.createTempFile("try", ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private Puff.Response upload(String app, File file, double[] lastProgress) throws Exception {
        PuffBean bean = puff.newPuffBean(app, file.getPath(), new PuffFileType("video", "mp4"), null, null);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Puff.Response> result = new AtomicReference<>();
        puff.newCall(bean).enqueue(new Puff.Callback() {
            @Override
            public void onComplete(Puff.Response response, PuffStatics statics) {
                result.set(response);
                done.countDown();
            }

            @Override
            public void onStarted(int serverType) {
            }

            @Override
            public void onProgress(String key, long uploadedBytes, double progress) {
                lastProgress[0] = progress;
            }

            @Override
            public void onStatics(PuffStatics statics) {
            }

            @Override
            public void onPrepare(PuffBean bean) {
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private void uploadsInChunksAndReadsBack(String type) throws Exception {
        server.setStorage("web", type, 256 * 1024);
        File file = makeFile(700 * 1024);
        lastFile = file;
        double[] progress = {0};
        Puff.Response response = upload("web", file, progress);
        assertNotNull(response);
        assertTrue(response.toString(), response.isSuccess());
        assertEquals(100.0, progress[0], 0.001);
        String accessUrl = response.content.getString("accessUrl");
        byte[] expected = java.nio.file.Files.readAllBytes(file.toPath());
        assertArrayEquals(expected, read(accessUrl));
    }

    @Test
    public void gcpUploadsInChunksAndReadsBack() throws Exception {
        uploadsInChunksAndReadsBack("gcp");
    }

    @Test
    public void azureUploadsInBlocksAndReadsBack() throws Exception {
        uploadsInChunksAndReadsBack("azure");
    }

    @Test
    public void blocksGoUpInParallelAndTheResumeRecordsAreClearedAfter() throws Exception {
        uploadsInChunksAndReadsBack("blocks");
        assertEquals(0, com.renvozo.puff.db.PuffDBHelper.countUploadedBlocks(RuntimeEnvironment.getApplication(),
                new com.renvozo.puff.uploader.library.recorder.HashKeyGenerator("").generate(lastFile)));
    }

    @Test
    public void smallFileGoesUpInOneRequest() throws Exception {
        server.setStorage("web", "azure", 0);
        File file = makeFile(5000);
        Puff.Response response = upload("web", file, new double[1]);
        assertTrue(response.toString(), response.isSuccess());
        assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), read(response.content.getString("accessUrl")));
    }

    @Test
    public void missingFileFailsAtTheUploadStage() throws Exception {
        server.setStorage("web", "azure", 0);
        File missing = new File(makeFile(100).getPath() + ".gone");
        PuffBean bean = puff.newPuffBean("web", missing.getPath(), new PuffFileType("video", "mp4"), null, null);
        Puff.Response response = puff.newCall(bean).execute();
        assertTrue(!response.isSuccess());
        assertEquals("u", response.error.stage);
    }
}
