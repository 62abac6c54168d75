package com.renvozo.library.media.renderarch.arch.input.camerainput;

import com.renvozo.library.media.RenderProducer;
import com.renvozo.library.media.renderarch.arch.consumer.CameraConsumer;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.input.BaseInput;

/**
 * Lets parts outside the pipeline reach into its stages: render interceptors on the consumer, and
 * the process orientation, which is kept here and handed to each input the pipeline binds.
 */
public class CameraRenderPenetrateHelper {
    private volatile BaseInput input;
    private final RenderProducer producer;
    private final CameraConsumer consumer;
    private final ProcessOrientation processOrientation = new ProcessOrientation();

    public CameraRenderPenetrateHelper(BaseInput input, RenderProducer producer, CameraConsumer consumer) {
        this.input = input;
        this.producer = producer;
        this.consumer = consumer;
    }

    public void setInput(BaseInput input) {
        this.input = input;
        processOrientation.reapply();
    }

    public BaseInput getInput() {
        return input;
    }

    public RenderProducer getProducer() {
        return producer;
    }

    public void addRenderInterceptor(RendererManager.RenderInterceptor interceptor) {
        consumer.addRenderInterceptor(interceptor);
    }

    public void addInterceptor(RendererManager.RenderInterceptor interceptor) {
        addRenderInterceptor(interceptor);
    }

    public void removeRenderInterceptor(RendererManager.RenderInterceptor interceptor) {
        consumer.removeRenderInterceptor(interceptor);
    }

    public ProcessOrientation getProcessOrientation() {
        return processOrientation;
    }

    /** The orientation frames are processed in (0..359); -1 until one is set. */
    public class ProcessOrientation {
        private volatile int orientation = -1;

        public void update(int orientation) {
            this.orientation = orientation;
            reapply();
        }

        /** Hands the kept orientation to the current input again (a new input, a new activation). */
        public void reapply() {
            BaseInput in = input;
            int value = orientation;
            if (in != null && value >= 0) {
                in.onProcessOrientationChanged(value);
            }
        }

        public int get() {
            return orientation;
        }
    }
}
