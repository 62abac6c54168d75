/*
 * Robolectric tests of Puff uploads against a MiscStandInServer started for each test. setUp
 * points the "stub.server" system property at that server and builds an MPuff with 5 s timeouts.
 * upload() enqueues a call and blocks until onComplete, and read() downloads the returned
 * accessUrl so the result can be compared byte for byte with the file. Several tests also seed or
 * count Puff's block records through PuffDBHelper to check resuming and cleanup.
 */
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
    /**
     * Set by uploadsInChunksAndReadsBack so a test can check descriptors or block records for that
     * file afterwards.
     */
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
        // Cleared so one test's server address does not carry into the next.
        System.clearProperty("stub.server");
        server.stop();
    }

    private File makeFile(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable: two files of the same size
        // hold the same bytes.
        new Random(size).nextBytes(data);
        File f = File.createTempFile("try", ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private Puff.Response upload(String app, File file, double[] lastProgress) throws Exception {
        PuffBean bean = puff.newPuffBean(app, file.getPath(), new PuffFileType("video", "mp4"), null, null);
        // The latch turns the asynchronous enqueue into a blocking wait; the 20 s bound makes a
        // stuck upload fail the assertTrue instead of hanging.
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
                // Only the latest value is kept; the one-element array lets the anonymous callback
                // hand it back to the caller.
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
        // At 256 KiB a 700 KiB file needs three pieces: 256, 256 and 188 KiB.
        server.setStorage("web", type, 256 * 1024);
        File file = makeFile(700 * 1024);
        lastFile = file;
        double[] progress = {0};
        Puff.Response response = upload("web", file, progress);
        assertNotNull(response);
        assertTrue(response.toString(), response.isSuccess());
        // The last onProgress call must report 100, within 0.001.
        assertEquals(100.0, progress[0], 0.001);
        String accessUrl = response.content.getString("accessUrl");
        byte[] expected = java.nio.file.Files.readAllBytes(file.toPath());
        assertArrayEquals(expected, read(accessUrl));
    }

    @Test
    public void gcpUploadsInChunksAndReadsBack() throws Exception {
        uploadsInChunksAndReadsBack("gcp");
        // the file read block by block is closed after the upload
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertTrue(!lastFile.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void azureUploadsInBlocksAndReadsBack() throws Exception {
        uploadsInChunksAndReadsBack("azure");
    }

    @Test
    public void blocksGoUpInParallelAndTheResumeRecordsAreClearedAfter() throws Exception {
        uploadsInChunksAndReadsBack("blocks");
        // The key is derived from the file the same way the resume test derives it; zero uploaded
        // blocks under it means the records were removed after success.
        assertEquals(0, com.renvozo.puff.db.PuffDBHelper.countUploadedBlocks(RuntimeEnvironment.getApplication(),
                new com.renvozo.puff.uploader.library.recorder.HashKeyGenerator("").generate(lastFile)));
    }

    @Test
    public void blocksSentInSeveralChunksReadBack() throws Exception {
        // At 64 KiB each full 256 KiB block needs four pieces.
        server.setChunkSize("web", 64 * 1024);
        uploadsInChunksAndReadsBack("blocks");
    }

    @Test
    public void aFailingStorageURLIsLeftForItsBackup() throws Exception {
        server.setPrimaryStorageDown("web", true);
        uploadsInChunksAndReadsBack("blocks");
    }

    @Test
    public void aBlockUploadGoesOnFromItsResumeRecords() throws Exception {
        server.setStorage("web", "blocks", 256 * 1024);
        // 600 KiB splits into 256, 256 and 88 KiB, the sizes recorded below.
        File file = makeFile(600 * 1024);
        byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
        // An earlier try made block 0 on the server and recorded it; blocks 1 and 2 are still to go.
        okhttp3.Response made = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "/blocks/mkblk/" + (256 * 1024))
                .post(okhttp3.RequestBody.create(null, java.util.Arrays.copyOf(data, 256 * 1024))).build()).execute();
        String ctx = new org.json.JSONObject(made.body().string()).getString("ctx");
        String key = new com.renvozo.puff.uploader.library.recorder.HashKeyGenerator("").generate(file);
        long[] sizes = {256 * 1024, 256 * 1024, 88 * 1024};
        for (int i = 0; i < 3; i++) {
            com.renvozo.puff.entity.Block b = new com.renvozo.puff.entity.Block();
            b.recordKey = key;
            b.filePath = file.getPath();
            b.blockIndex = i;
            // Offsets are index * 256 KiB: 0, 262144 and 524288.
            b.offset = i * 256L * 1024;
            b.blockSize = sizes[i];
            // State 1 marks block 0 as done, and 0 marks the two still to send.
            b.uploadState = i == 0 ? 1 : 0;
            b.createdTime = com.renvozo.puff.entity.Block.currentTime();
            com.renvozo.puff.db.PuffDBHelper.insertBlock(RuntimeEnvironment.getApplication(), b);
        }
        // Only block 0 gets the ctx returned by mkblk, under this file's key.
        com.renvozo.puff.db.PuffDBHelper.updateBlockContexts(RuntimeEnvironment.getApplication(), 0, key, ctx);

        Puff.Response response = upload("web", file, new double[1]);
        assertTrue(response.toString(), response.isSuccess());
        // The one block made directly above plus blocks 1 and 2 give 3; a count of 4 would mean
        // block 0 was sent again.
        assertEquals(3, server.blocksMade());
        assertArrayEquals(data, read(response.content.getString("accessUrl")));
    }

    @Test
    public void anExpiredOldBlockLeavesNothingUnderTheNewKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = makeFile(1000);
        String oldKey = new com.renvozo.puff.uploader.library.recorder.HashKeyGenerator("").generate(file);
        for (int i = 0; i < 2; i++) {
            com.renvozo.puff.entity.Block b = new com.renvozo.puff.entity.Block();
            b.recordKey = oldKey;
            b.filePath = file.getPath();
            b.blockIndex = i;
            b.uploadState = 1;
            // Block 1 was recorded a week ago.
            b.createdTime = com.renvozo.puff.entity.Block.currentTime() - i * 7 * 24 * 3600;
            com.renvozo.puff.db.PuffDBHelper.insertBlock(app, b);
        }
        Puff.Server web = new Puff.Server("web", server.baseUrl(), 0);
        // Loading for the same path under "new-key" must find no blocks, and none may be counted
        // as uploaded under that key afterwards.
        assertTrue(com.renvozo.puff.db.PuffDBHelper.loadOldBlocks(app, web, "new-key", file.getPath()).isEmpty());
        assertEquals(0, com.renvozo.puff.db.PuffDBHelper.countUploadedBlocks(app, "new-key"));
    }

    @Test
    public void googleBlocksAreWholeMultiplesOf256KiB() {
        long mib = 1024 * 1024;
        // With a 2 MiB total, second arguments of 600 KiB, 100 KiB and 0 must give blocks of 512
        // KiB, 256 KiB and 1 MiB, each a whole multiple of 262144 bytes.
        assertEquals(512 * 1024, new com.renvozo.puff.uploader.wrapper.gcp.GoogleDynamicSize("x", 600 * 1024, 2 * mib).blockLengthAt(0));
        assertEquals(256 * 1024, new com.renvozo.puff.uploader.wrapper.gcp.GoogleDynamicSize("x", 100 * 1024, 2 * mib).blockLengthAt(0));
        assertEquals(mib, new com.renvozo.puff.uploader.wrapper.gcp.GoogleDynamicSize("x", 0, 2 * mib).blockLengthAt(0));
        // The last block takes what is left; a file of one block is not chunked.
        assertEquals(mib / 2, new com.renvozo.puff.uploader.wrapper.gcp.GoogleDynamicSize("x", mib, mib + mib / 2).blockLengthAt(mib));
        assertTrue(!new com.renvozo.puff.uploader.wrapper.gcp.GoogleDynamicSize("x", mib, mib).isChunked());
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
        // Appending ".gone" to a real temp file's path names a file that was never created.
        File missing = new File(makeFile(100).getPath() + ".gone");
        PuffBean bean = puff.newPuffBean("web", missing.getPath(), new PuffFileType("video", "mp4"), null, null);
        // execute() runs the call synchronously, so no latch is needed.
        Puff.Response response = puff.newCall(bean).execute();
        assertTrue(!response.isSuccess());
        assertEquals("u", response.error.stage);
    }
}
