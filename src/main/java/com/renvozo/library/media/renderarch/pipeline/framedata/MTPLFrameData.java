package com.renvozo.library.media.renderarch.pipeline.framedata;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFrame;

/**
 * A frame going through the image pipeline's processors: the source image, its RGBA and YUV pixels
 * for detection, the detection result, and the image the next stages work on.
 */
public class MTPLFrameData {
    public MTImageFrame image;
    public final MTRgbaData rgbaData = new MTRgbaData();
    public final MTYuvData yuvData = new MTYuvData();
    private MTImageFrame outputImage;
    private Object detectResult;

    public MTPLFrameData(MTImageFrame image) {
        this.image = image;
    }

    public MTImageFrame getImage() {
        return image;
    }

    public MTImageFrame getOutputImage() {
        return outputImage;
    }

    public void setOutputImage(MTImageFrame outputImage) {
        this.outputImage = outputImage;
    }

    public Object getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(Object detectResult) {
        this.detectResult = detectResult;
    }
}
