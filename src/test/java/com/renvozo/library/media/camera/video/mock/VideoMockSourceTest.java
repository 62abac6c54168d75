/*
 * Tests a video-file mock source under Robolectric, where a "file" is an empty temp path for which
 * ShadowMediaExtractor holds one video/avc track of a chosen size and ShadowMediaCodec holds a
 * decoder that copies input to output. Most tests wrap a VideoMockInputTextureProcessor in a
 * VideoSourceManager, add it to a NodesServer with a recording observer, and wait for "start" or
 * "error N" strings in events. The processor's mEngineListener callbacks are fired by hand to play
 * the engine's part. One test builds a whole ProcessPipeline, SourceManager and preview instead,
 * and waits for the preview's first rendered frame.
 */
package com.renvozo.library.media.camera.video.mock;

import com.renvozo.standin.HostFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.observer.NodesVideoStateObservers;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.component.preview.MTRenderPreviewManager;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.SourceManager;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.config.mock.MTVideoMockConfiguration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoMockSourceTest {
  /**
   * Filled by the registered observers: "start" on each onVideoStart and "error " plus the code on
   * each onVideoError; waitFor polls it.
   */
  private final List<String> events = new ArrayList<>();
  /**
   * Set by start, or looked up among the nodes in the pipeline test; tearDown destroys it only
   * when a test has set it.
   */
  private VideoSourceManager manager;

  /**
   * The file itself stays empty; only its path matters, because the extractor track is keyed by
   * that path's data source and carries the given width and height with 64 bytes of sample data.
   */
  private File videoFile(int width, int height) throws Exception {
    File f = File.createTempFile("mock", ".mp4");
    f.deleteOnExit();
    MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, new byte[64]);
    // Registered on each call: a video/avc decoder with 64-byte buffers whose codec puts each
    // input buffer into the output unchanged.
    ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
    return f;
  }

  /** An engine that is ready and runs posted work at once. */
  private static EglEngineProviderInternal engine() {
    // isEngineReady answers true and post runs the Runnable at once on the calling thread, so work
    // the processor posts finishes before the call returns; every other method answers false if it
    // returns boolean, else null.
    return (EglEngineProviderInternal) Proxy.newProxyInstance(VideoMockSourceTest.class.getClassLoader(),
        new Class<?>[]{EglEngineProviderInternal.class}, (p, m, args) -> {
          switch (m.getName()) {
            case "isEngineReady": return true;
            case "post": ((Runnable) args[0]).run(); return true;
            default: return m.getReturnType() == boolean.class ? false : null;
          }
        });
  }

  /**
   * GlobalResource gets the application context before the processor is built. The manager and a
   * recording observer share one NodesServer, which is how the observer hears the video-state
   * callbacks. The processor is returned so tests can drive its engine listener.
   */
  private VideoMockInputTextureProcessor start() {
    GlobalResource.getInstance().setContext(RuntimeEnvironment.getApplication());
    VideoMockInputTextureProcessor processor = new VideoMockInputTextureProcessor(engine());
    manager = new VideoSourceManager(processor);
    NodesServer server = new NodesServer.Builder().build(0, "test");
    server.addNodes(manager);
    server.addNodes(new VideoObserver() {
      @Override public void onVideoStart() { events.add("start"); }
      @Override public void onVideoError(int error, int extra, String msg) { events.add("error " + error); }
    });
    return processor;
  }

  /**
   * Up to 200 rounds of idling the main looper and sleeping 10 ms, about two seconds in all; the
   * failure message shows what events did hold.
   */
  private void waitFor(String event) throws Exception {
    for (int i = 0; i < 200 && !events.contains(event); i++) {
      ShadowLooper.shadowMainLooper().idle();
      Thread.sleep(10);
    }
    assertTrue(events + " lacks " + event, events.contains(event));
  }

  /**
   * Abstract so anonymous subclasses need only override onVideoStart and onVideoError; extending
   * BaseNodesObject lets it be added as a node.
   */
  private abstract static class VideoObserver extends BaseNodesObject implements NodesVideoStateObservers {
  }

  @After
  public void tearDown() {
    if (manager != null) {
      manager.onDestroy(null);
    }
  }

  @Test
  public void playedFileStartsAndSizesTheInputTexture() throws Exception {
    File f = videoFile(640, 360);
    VideoMockInputTextureProcessor processor = start();
    MockSource source = new MockSource();
    source.name = f.getPath();
    // No texture yet: the source waits and starts once the engine has made the SurfaceTexture.
    assertFalse(manager.play(source));
    // Plays the engine's part after its core is prepared; this is the point at which the source
    // that play deferred begins.
    processor.mEngineListener.onEglCorePrepared(null);
    waitFor("start");
    // The size comes from the track format registered in videoFile, 640 by 360.
    assertEquals(640, processor.size.width);
    assertEquals(360, processor.size.height);
    assertTrue(processor.canProcess(0));
  }

  @Test
  public void unreadableFileReportsTheOpenError() throws Exception {
    VideoMockInputTextureProcessor processor = start();
    MockSource source = new MockSource();
    // Nothing is registered for this path, so opening it fails.
    source.name = "/nonexistent/mock.mp4";
    // The engine is prepared before play here, so unlike the first test play returns true at once.
    processor.mEngineListener.onEglCorePrepared(null);
    assertTrue(manager.play(source));
    waitFor("error 1");
  }

  @Test
  public void finishedFileIsPlayedAgainUnlessMockIsOff() throws Exception {
    File f = videoFile(320, 240);
    VideoMockInputTextureProcessor processor = start();
    processor.mEngineListener.onEglCorePrepared(null);
    MockSource source = new MockSource();
    source.name = f.getPath();
    assertTrue(manager.play(source));
    waitFor("start");
    // Counts tasks completed on the static ExecutorHolder.executor; the loop polls for up to about
    // two seconds until at least three have finished.
    long runs = 0;
    for (int i = 0; i < 200 && runs < 3; i++, Thread.sleep(10)) {
      runs = ExecutorHolder.executor.getCompletedTaskCount();
    }
    assertTrue("replays: " + runs, runs >= 3);
    // With mock turned off, the finished file must not be queued again.
    manager.mMockEnabled = false;
    // The first wait lets a run already under way finish; equal counts across the second 200 ms
    // show that no further task completed.
    Thread.sleep(200);
    long stopped = ExecutorHolder.executor.getCompletedTaskCount();
    Thread.sleep(200);
    assertEquals(stopped, ExecutorHolder.executor.getCompletedTaskCount());
  }

  /**
   * Builds the real pipeline and engine, so the whole test is bounded at one minute.
   */
  @Test(timeout = 60000)
  public void fileFromTheMockSourceReachesThePipelinesFrames() throws Exception {
    File f = videoFile(720, 1280);
    GlobalResource.getInstance().setContext(RuntimeEnvironment.getApplication());
    // The pipeline takes no camera input; frames come only from the mock source.
    ProcessPipeline.Builder builder = new ProcessPipeline.Builder().setUseCameraInput(false).setCameraName("test-mock");
    builder.setEngine(new MTEngine.Builder().setName("mock-test").build());
    ProcessPipeline pipeline = builder.build();
    NodesServer server = new NodesServer.Builder().build(1, "test");
    server.addNodes(pipeline);
    // The hub hands the pipeline its media controller; the mock needs no camera to start.
    pipeline.setMediaController(new MediaController() {
      @Override public void setNodesServer(NodesServer nodesServer) {}
      @Override public void startPreview() {}
      @Override public void stopPreview() {}
      @Override public void pauseInput() {}
      @Override public void resumeInput() {}
      @Override public void pauseRenderToTarget() {}
    });
    server.addNodes(new VideoObserver() {
      @Override public void onVideoStart() { events.add("start"); }
      @Override public void onVideoError(int error, int extra, String msg) { events.add("error " + error); }
    });
    // The factory gets the server and a default configuration; the SourceManager selects it
    // through source type "mock".
    MTSourceVideoMockFactory factory = new MTSourceVideoMockFactory(server, new MTVideoMockConfiguration());
    SourceManager sources = new SourceManager.Builder().setPipeline(pipeline).setSourceType("mock")
        .addSourceFactory(factory).build();
    server.addNodes(sources);
    VideoMockSource source = (VideoMockSource) sources.getCurrentSource();
    // After the SourceManager joins the server, a VideoSourceManager is among the nodes; if
    // several are present, the last one wins.
    for (Object node : server.getAllNodes()) {
      if (node instanceof VideoSourceManager) {
        manager = (VideoSourceManager) node;
      }
    }
    // The camera screen's preview, and the pipeline active on it.
    MTRenderPreviewManager preview = new MTRenderPreviewManager.Builder(null, 0, pipeline).build();
    server.addNodes(preview);
    // The preview receives a 720 by 1280 screen and an output surface before any frame is sent.
    preview.getReceiver().setScreenSize(720, 1280);
    preview.onSurfaceChanged(new SurfaceTexture(1));
    Rect display = new Rect(0, 0, 720, 1280);
    // Every display-rect observer is told that the whole 0..1 rect is valid on a 720 by 1280
    // display.
    for (NodesObserver observer : server.getNodesObservers()) {
      if (observer instanceof NodesDisplayRectObserver) {
        ((NodesDisplayRectObserver) observer).onValidRectChange(new RectF(0f, 0f, 1f, 1f), true, display, false, display);
      }
    }
    // Released by the preview receiver's first rendered frame.
    CountDownLatch firstFrame = new CountDownLatch(1);
    preview.getReceiver().addFirstFrameRenderCallback(firstFrame::countDown);
    // Output stream id, source size and surface texture size are set before onInternalCreate and
    // onCreate run.
    pipeline.getSuperClassManager().setOutputStreamDataId(1);
    pipeline.getSuperClassManager().setSourcePreviewSize(new PreviewSize(720, 1280));
    pipeline.getSuperClassManager().refreshSurfaceTextureSize();
    pipeline.onValidRectOnTextureChange(new RectF(0f, 0f, 1f, 1f), display, null);
    pipeline.onInternalCreate(null, null);
    pipeline.getActiveManager().setDefaultActive(true);
    pipeline.onCreate(null, null);
    try {
      // The app plays a file through the mock's controller; it starts once the ready engine made its texture.
      ((MTVideoMockController) factory.getControllers().get(MTVideoMockController.class)).play(f.getPath());
      waitFor("start");
      // Once "start" arrives, the manager's holder contains the mock texture processor, whose
      // SurfaceTexture is fed along with the input engine's texture.
      VideoMockInputTextureProcessor processor = (VideoMockInputTextureProcessor) manager.processorHolder.processor;
      CameraInputEngine input = (CameraInputEngine) source.getInput();
      // Up to ten rounds: frames go to both textures, then the latch is awaited for up to 200 ms.
      for (int i = 0; i < 10 && firstFrame.getCount() > 0; i++) {
        HostFrames.post(processor.surfaceTexture);
        HostFrames.post(input.getSurfaceTexture());
        firstFrame.await(200, TimeUnit.MILLISECONDS);
      }
      assertEquals("the played file's frame reached the preview", 0, firstFrame.getCount());
    } finally {
      // Runs even when the assertion fails, so the pipeline is paused and its engine released.
      pipeline.onPause(null);
      pipeline.getEngineProxy().getEngine().release();
    }
  }

  @Test
  public void aDestroyedTextureReleasesTheSurfaceMadeFromIt() throws Exception {
    VideoMockInputTextureProcessor processor = start();
    processor.mEngineListener.onEglCorePrepared(null);
    // The manager makes this Surface from the texture that the prepared engine created.
    Surface surface = manager.mSurface;
    assertTrue(surface.isValid());
    // Releasing the context must release the Surface; validity is polled for up to about a second
    // before the assertion.
    processor.mEngineListener.beforeEglContextRelease();
    for (int i = 0; i < 100 && surface.isValid(); i++) {
      Thread.sleep(10);
    }
    assertFalse(surface.isValid());
  }
}
