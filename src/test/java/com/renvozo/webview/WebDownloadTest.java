/*
 * Checks the web download manager against the HTTP server from WebTestSupport. One test saves an
 * image and then a video through the media store provider registered in setUp, and checks that
 * each lands in the public pictures or movies folder with the server's bytes. The other leaves
 * part of a file on disk as a ".tmp" and checks that the download asks only for the rest and joins
 * the two. setUp prepares the state both tests need: cache paths, mounted storage with free space,
 * the txt MIME mapping and the media store provider. Callbacks write into an AtomicReference, and
 * await keeps running the main looper while it waits for them.
 */
package com.renvozo.webview;

import static com.renvozo.webview.WebTestSupport.idle;
import static com.renvozo.webview.WebTestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvozo.standin.MediaStoreStandInProvider;
import com.renvozo.webview.core.FileCacheManager;
import com.renvozo.webview.download.DownloadCallback;
import com.renvozo.webview.download.MTWebViewDownloadManager;
import com.renvozo.webview.utils.FileNameGenerator;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadTest {
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = WebTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Needed before getFilePath in partialDownloadResumes, which builds its cache path from
        // this.
        FileCacheManager.INSTANCE.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives external storage 100,000 blocks with 50,000 free and 50,000 available, so a
        // free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Maps txt to text/plain for the MIME lookup the download does on the resume file.
        org.robolectric.Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        // Saves to public storage go through this provider under the media store authority.
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to 10 s wall time; each pass runs the main looper and then waits 20 ms on the
     * latch, so a result posted to the looper can still arrive.
     */
    private static String await(CountDownLatch done, AtomicReference<String> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        // Fails with "no result" if the callback never counted down before the deadline.
        assertEquals("no result", 0, done.getCount());
        return result.get();
    }

    /**
     * Job 4: an image of the page is downloaded and saved to the public pictures through the media
     * store; a video is saved the same way from its resumable temp file.
     */
    @Test
    public void imageAndVideoAreSavedToPublicStorage() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> saved = new AtomicReference<>();
        // The callback is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        MTWebViewDownloadManager.INSTANCE.downloadFromNetwork(app, url(server, "/cat.jpg"), false, (code, msg, path) -> {
            // Stores "code:path", so a success reads "0:" followed by the path, and substring(2)
            // below leaves only the path.
            saved.set(code + ":" + path);
            done.countDown();
            return Unit.INSTANCE;
        });
        String result = await(done, saved);
        assertTrue(result, result.startsWith("0:"));
        File image = new File(result.substring(2));
        assertTrue(image.getPath(), image.getPath().contains(Environment.DIRECTORY_PICTURES));
        // The server answers /cat.jpg with "jpeg /cat.jpg", so equal bytes prove the saved file is
        // the downloaded body.
        assertEquals("jpeg /cat.jpg", new String(Files.readAllBytes(image.toPath()), StandardCharsets.UTF_8));

        CountDownLatch videoDone = new CountDownLatch(1);
        AtomicReference<String> video = new AtomicReference<>();
        MTWebViewDownloadManager.INSTANCE.downloadVideoFromNetwork(app, url(server, "/clip.mp4"), (code, msg, path) -> {
            video.set(code + ":" + path);
            videoDone.countDown();
            return Unit.INSTANCE;
        });
        String videoResult = await(videoDone, video);
        assertTrue(videoResult, videoResult.startsWith("0:"));
        File saved2 = new File(videoResult.substring(2));
        assertTrue(saved2.getPath(), saved2.getPath().contains(Environment.DIRECTORY_MOVIES));
        // Likewise, "video /clip.mp4" is the server's body for this path.
        assertEquals("video /clip.mp4", new String(Files.readAllBytes(saved2.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Job 4: a download that finds a partial temp file asks for the rest (Range) and appends the 206
     * answer; the finished file is whole.
     */
    @Test
    public void partialDownloadResumes() throws Exception {
        String src = url(server, "/resume.txt");
        // This is the server's full body for /resume.txt: 16 bytes.
        String full = "file /resume.txt";
        // The target path is built the same way the download builds it, so the temp file seeded
        // below is the one the download finds.
        String path = FileCacheManager.INSTANCE.getFilePath(false, FileNameGenerator.generate(src) + ".txt");
        try (FileOutputStream out = new FileOutputStream(path + ".tmp")) {
            // Writes the first 6 bytes, "file /"; the download should then ask for bytes=6- and
            // get the 10 remaining bytes with a 206.
            out.write(full.substring(0, 6).getBytes(StandardCharsets.UTF_8));
        }
        AtomicReference<String> result = new AtomicReference<>();
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onProgress(int responseCode, long current, long total) {
            }

            @Override
            public void onComplete(int responseCode, long current, long total, String file) {
                result.set(responseCode + ":" + current + ":" + file);
            }

            @Override
            public void onError(int errorCode, int responseCode, long current, long total, String errorMsg) {
                result.set("error " + errorCode + " " + errorMsg);
            }
        };
        // downloadFile suspends, so it runs under runBlocking on the IO dispatcher, with the
        // continuation passed in from Java.
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) -> MTWebViewDownloadManager.INSTANCE.downloadFile(
                src, "text/plain", false, 10_000, true, callback, continuation));
        // Expects "206:16:" plus the path: current counts the whole file, the 6 bytes kept plus
        // the 10 received, not just the new part.
        assertEquals("206:" + full.length() + ":" + path, result.get());
        assertEquals(full, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }
}
