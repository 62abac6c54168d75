/*
 * Checks the editor that tries a cut in hardware and hands what it cannot do to software. The
 * source files are ones the shadow media extractor describes as a single 640x480 video track. The
 * listener records began, ended, canceled, failed and reset in order, and the first test reads
 * them to tell a software redo apart from a hardware finish. The other tests cover a request that
 * neither path can do and a file with no duration.
 */
package com.renvozo.media.tools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorHardwareTest {
  private final VideoEditorHardware editor = new VideoEditorHardware(RuntimeEnvironment.getApplication());
  private final List<String> events = new ArrayList<>();

  /** A file the extractor reads as one 640x480 video track of the given duration. */
  private static File video(long durationUs) throws Exception {
    File f = File.createTempFile("src", ".mp4");
    f.deleteOnExit();
    MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 480);
    format.setLong(MediaFormat.KEY_DURATION, durationUs);
    // The track is registered under the file's path, so the file on disk stays empty and only the
    // extractor sees the six sample bytes.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, new byte[]{1, 2, 3, 4, 5, 6});
    return f;
  }

  private static File out() throws Exception {
    File f = File.createTempFile("out", ".mp4");
    // The file is deleted straight away so only the name is reserved, and a test can tell whether
    // an editor wrote to it.
    f.delete();
    f.deleteOnExit();
    return f;
  }

  private void listen() {
    editor.setListener(new MTMVVideoEditor.MTMVVideoEditorListener() {
      @Override public void onProgressBegan(MTMVVideoEditor e) { events.add("began"); }
      @Override public void onProgressUpdate(MTMVVideoEditor e, double p, double t) { }
      @Override public void onProgressEnded(MTMVVideoEditor e) { events.add("ended"); }
      @Override public void onProgressCanceled(MTMVVideoEditor e) { events.add("canceled"); }
      @Override public void onProgressFailed(MTMVVideoEditor e, double err, double extra) { events.add("failed"); }
      @Override public void onProgressReset(MTMVVideoEditor e, double p, double t) { events.add("reset"); }
    });
  }

  @Test
  public void cutThatTheHardwarePassCannotDoIsRedoneBySoftware() throws Exception {
    listen();
    File out = out();
    // A file without an audio track is beyond the hardware pass: the software editor cuts it.
    assertEquals(0, editor.cutVideo(video(2_000_000L).getPath(), out.getPath(), 0f, 1f));
    // At least the six sample bytes must be in the output.
    assertTrue(out.length() >= 6);
    // began must be the first event and a reset must come at some point; the events string is the
    // failure message.
    assertTrue(events.toString(), events.indexOf("began") == 0 && events.contains("reset"));
    // After a software pass the hardware editor does not report the end a second time.
    assertFalse(events.contains("ended"));
    // After the software redo, the editor must report itself aborted.
    assertTrue(editor.isAborted());
  }

  @Test
  public void cutThatNeitherPassCanDoLeavesNoOutput() throws Exception {
    File src = video(2_000_000L);
    File out = out();
    assertTrue(editor.open(src.getPath()));
    MTMVMediaParam param = new MTMVMediaParam();
    param.setCutMode(1);
    param.setCutRegion(0, 0, 640, 480, 0, 1);
    // a resize: the software editor can't scale
    param.setOutput(out.getPath(), 320, 240);
    // The cut fails outright and the output path stays absent, so the failed attempt leaves no
    // partial file.
    assertFalse(editor.cutVideo(param));
    assertFalse(out.exists());
  }

  @Test
  public void fileWithoutDurationIsNotOpened() throws Exception {
    // A zero duration makes open fail, and the path-based cut then returns -1 instead of 0.
    assertFalse(editor.open(video(0).getPath()));
    assertEquals(-1, editor.cutVideo(video(0).getPath(), out().getPath(), 0f, 1f));
  }
}
