/*
 * Checks the filter editor's cut and concat on files the shadow media extractor describes as one
 * 1280x720 video track, rotated 90 and two seconds long. Output files are deleted up front, so
 * their existence and length show exactly what the editor wrote.
 */
package com.renvozo.media.tools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoFilterEditTest {
  private final VideoFilterEdit editor = new VideoFilterEdit(RuntimeEnvironment.getApplication());

  /** A file the extractor reads as one 1280x720 video track of the given bytes, rotated 90. */
  private static File video(byte[] samples) throws Exception {
    File f = File.createTempFile("src", ".mp4");
    f.deleteOnExit();
    MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
    format.setInteger(MediaFormat.KEY_ROTATION, 90);
    format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
    // The file itself stays empty; the samples reach only the extractor, which holds them under
    // the file's path.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, samples);
    return f;
  }

  private static File out() throws Exception {
    File f = File.createTempFile("out", ".mp4");
    f.delete();
    f.deleteOnExit();
    return f;
  }

  @Test
  public void cutVideoWritesTheRangeToTheOutputFile() throws Exception {
    File src = video(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
    File out = out();
    // The path-based cut returns 0 here, and returns -1 for a missing source, as the next test
    // shows.
    assertEquals(0, editor.cutVideo(src.getPath(), out.getPath(), 0f, 1f));
    // The shown size is the rotated one, and the cut keeps it.
    assertEquals(720, editor.getShowWidth());
    assertEquals(1280, editor.getShowHeight());
    // At least the eight sample bytes must reach the output.
    assertTrue(out.length() >= 8);
  }

  @Test
  public void cutOfAMissingFileFailsWithoutOutput() throws Exception {
    File out = out();
    // A source with no track registered in the extractor returns -1 and creates no output file.
    assertEquals(-1, editor.cutVideo("/nonexistent/src.mp4", out.getPath(), 0f, 1f));
    assertTrue(!out.exists());
  }

  @Test
  public void concatWritesTheFilesOneAfterAnother() throws Exception {
    File a = video(new byte[]{1, 2, 3, 4});
    File b = video(new byte[]{5, 6, 7, 8, 9, 10});
    File out = out();
    MTMVMediaParam param = new MTMVMediaParam();
    param.concatFiles.add(a.getPath());
    // The null between the two files must not stop the concat: the result has to hold at least 4 +
    // 6 = 10 bytes from both files.
    param.concatFiles.add(null);
    param.concatFiles.add(b.getPath());
    param.outputPath = out.getPath();
    assertEquals(0, editor.concatVideo(param));
    assertTrue(out.length() >= 10);
  }
}
