package com.renvozo.library.media.renderarch.arch.input.camerainput;

/**
 * The pipeline of an image hub (Builder.setImageMode(true)): the same chain, logged under its own
 * name.
 */
public class ImageProcessPipeline extends ProcessPipeline {
    protected ImageProcessPipeline(Builder builder) {
        super("ImageHub-", builder);
    }
}
