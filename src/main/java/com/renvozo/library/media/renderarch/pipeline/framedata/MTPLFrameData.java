package com.renvozo.library.media.renderarch.pipeline.framedata;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFrame;

/**
 * A frame of the image pipeline: the source image, the RGBA and YUV data loaded from it for the
 * detectors, the detection result and the image that goes out.
 */
public class MTPLFrameData {
    public MTImageFrame image;
    public final MTRgbaData rgbaData = new MTRgbaData();
    public final MTYuvData yuvData = new MTYuvData();
    private Object detectorResult;
    private MTImageFrame outputImage;

    public MTPLFrameData(MTImageFrame image) {
        this.image = image;
    }

    public MTImageFrame getImage() {
        return image;
    }

    public Object getDetectorResult() {
        return detectorResult;
    }

    public void setDetectorResult(Object detectorResult) {
        this.detectorResult = detectorResult;
    }

    public MTImageFrame getOutputImage() {
        return outputImage;
    }

    public void setOutputImage(MTImageFrame outputImage) {
        this.outputImage = outputImage;
    }
}
