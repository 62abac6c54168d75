package com.renvozo.library.media.renderarch.arch.source;

import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.utils.dump.DumpSourceInfo;

/**
 * A media source of a hub (the camera, a video mock, ...): it hands the pipeline its input stage
 * and follows the pipeline's calls (preview, pause/resume, fatal errors); it tells its state
 * listener when it opens, closes, fails or shows its first frame.
 */
public abstract class AbsBaseSource {
    protected final String sourceName;
    /** The pipeline the source renders through, once bound. */
    protected ProcessPipeline pipeline;
    protected OnSourceStateChangedListener stateListener;
    private volatile boolean enabled = true;
    private volatile boolean stoppedOnError;

    protected AbsBaseSource(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    /** The input stage the pipeline takes the source's frames from. */
    public abstract AbsInput getInput();

    public void bindPipeline(ProcessPipeline pipeline) {
        this.pipeline = pipeline;
        onPipelineBound();
    }

    public ProcessPipeline getPipeline() {
        return pipeline;
    }

    /** The pipeline was handed to the source. */
    protected void onPipelineBound() {
    }

    public void setOnSourceStateChangedListener(OnSourceStateChangedListener listener) {
        this.stateListener = listener;
    }

    public boolean startPreview() {
        return false;
    }

    public boolean stopPreview() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The input gave up a frame (other than a skipped one): a camera source pauses its input until its preview starts again. */
    public void onInputFrameFinished() {
    }

    /** The preview showed the source's first frame. */
    public void onFirstFrameRendered() {
    }

    /** Asks the source for its preview frames (once only, or from now on); false when it has none to give. */
    public boolean requestPreviewFrames(boolean oneTimeOnly) {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            stoppedOnError = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The pipeline stopped on a fatal error: the source stops giving frames until enabled again. */
    public void onFatalError() {
        stoppedOnError = true;
    }

    public boolean isStoppedOnError() {
        return stoppedOnError;
    }

    /** The capture mode the source is in (for the capture observers); null when it takes no pictures. */
    public String getCaptureMode() {
        return null;
    }

    /** What the source tells a dump (camera info), or null. */
    public DumpSourceInfo getDumpInfo() {
        return null;
    }

    /** Told of the source's state. */
    public interface OnSourceStateChangedListener {
        void onSourceError(AbsBaseSource source);

        void onSourceClosed(AbsBaseSource source);

        void onSourceOpened(AbsBaseSource source);

        void onFirstFrameAvailable(AbsBaseSource source);
    }
}
