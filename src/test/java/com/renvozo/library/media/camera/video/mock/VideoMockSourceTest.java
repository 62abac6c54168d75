package com.renvozo.library.media.camera.video.mock;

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

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoMockSourceTest {
  private final List<String> events = new ArrayList<>();
  private VideoSourceManager manager;

  private File videoFile(int width, int height) throws Exception {
    File f = File.createTempFile("mock", ".mp4");
    f.deleteOnExit();
    MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, new byte[64]);
    ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
    return f;
  }

  /** An engine that is ready and runs posted work at once. */
  private static EglEngineProviderInternal engine() {
    return (EglEngineProviderInternal) Proxy.newProxyInstance(VideoMockSourceTest.class.getClassLoader(),
        new Class<?>[]{EglEngineProviderInternal.class}, (p, m, args) -> {
          switch (m.getName()) {
            case "isEngineReady": return true;
            case "post": ((Runnable) args[0]).run(); return true;
            default: return m.getReturnType() == boolean.class ? false : null;
          }
        });
  }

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

  private void waitFor(String event) throws Exception {
    for (int i = 0; i < 200 && !events.contains(event); i++) {
      ShadowLooper.shadowMainLooper().idle();
      Thread.sleep(10);
    }
    assertTrue(events + " lacks " + event, events.contains(event));
  }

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
    processor.mEngineListener.onEglCorePrepared(null);
    waitFor("start");
    assertEquals(640, processor.size.width);
    assertEquals(360, processor.size.height);
    assertTrue(processor.canProcess(0));
  }

  @Test
  public void unreadableFileReportsTheOpenError() throws Exception {
    VideoMockInputTextureProcessor processor = start();
    MockSource source = new MockSource();
    source.name = "/nonexistent/mock.mp4";
    processor.mEngineListener.onEglCorePrepared(null);
    assertTrue(manager.play(source));
    waitFor("error 1");
  }
}
