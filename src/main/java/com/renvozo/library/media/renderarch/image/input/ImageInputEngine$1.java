package com.renvozo.library.media.renderarch.image.input;

import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;

// Installs new input data on the engine and prepares it for rendering
class ImageInputEngine$1 extends NamedRunnable {

    boolean needThumb;
    MTImageInputData inputData;
    ImageInputEngine engine;

    protected ImageInputEngine$1() {
        super(null);
    }

    @Override
    public void execute() {
        // The preprocessor receives the new data before any old data is cleared.
        engine.needThumb = needThumb;
        engine.preprocessor.setInputData(inputData);
        // Old data is cleared only when replaced by null or by data with a different id.
        if (engine.inputData != null && (inputData == null || engine.inputData.getId() != inputData.getId())) {
            engine.clearInputData();
        }
        engine.inputData = inputData;
        // The result is ignored. A failed prepare leaves inputFbo null, so handleRefresh will
        // prepare again.
        engine.prepareBitmap(inputData, needThumb);
    }
}
