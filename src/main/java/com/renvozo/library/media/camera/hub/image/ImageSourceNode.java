package com.renvozo.library.media.camera.hub.image;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.pipeline.MTImageFactoryManager;
import com.renvozo.library.media.renderarch.pipeline.framedata.MTPLFrameData;
import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFactory;
import com.renvozo.library.media.renderarch.pipeline.nodes.observers.PLNodesProcessRequireExtraDataObserver;
import com.renvozo.library.media.renderarch.pipeline.processor.MTPLAbsImageProcessorNode;
import com.renvozo.library.media.renderarch.util.MTScaleUtil;
import com.renvozo.library.media.renderarch.util.MTYuvDataUtil;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;

import java.util.List;

public final class ImageSourceNode
        extends MTPLAbsImageProcessorNode {

    // 如果没有特殊要求这个变量肯定是 true
    public final boolean shareSource;

    /**
     * Always true in this class, so process never takes the copy branch.
     */
    public ImageSourceNode() {
        shareSource = true;
    }

    @Override
    public String getName() {
        return "MTPLImageSource";
    }

    @Override
    public MTPLFrameData process(MTPLFrameData input) {
        MTImageFactory factory = MTImageFactoryManager.getInstance().getFactory(input.image.getImageType());
        if (!shareSource) {
            long time = TimeUtilsDebug.currentTime();
            input.image = input.image.clone().clone();
            if (Logger.isEnabled()) {
                Logger.debug(getName(), "copy source size:" + input.image.getWidth() + "-" + input.image.getHeight() + " cost time:" + TimeUtilsDebug.formatDuration(TimeUtilsDebug.currentTime() - time));
            }
        }

        // Target size for RGBA loading, the source width and height scaled to at most MTScaleUtil.THUMB_MAX_SIZE.
        Size size = MTScaleUtil.scaleSize(input.image.getWidth(), input.image.getHeight(), MTScaleUtil.THUMB_MAX_SIZE);

        boolean requireRgba = false;
        // RGBA is loaded when at least one observer's requireRgbaData returns true; DetectorProcessNode is one
        // such observer. An empty list means RGBA is not required.
        List<PLNodesProcessRequireExtraDataObserver> requireRgbaObservers =
                getObservers(PLNodesProcessRequireExtraDataObserver.class);
        for (int i = 0, size2 = requireRgbaObservers.size(); i < size2; i++) {
            if (requireRgbaObservers.get(i).requireRgbaData()) {
                requireRgba = true;
                break;
            }
        }
        if (requireRgba) {
            // Existing RGBA is reused only when it has pixels and its exif is 1.
            // Otherwise it is rebuilt at the scaled size.
            if (input.rgbaData.data == null || input.rgbaData.exif != 1) {
                long time = TimeUtilsDebug.currentTime();
                MTRgbaData rgbaData = factory.loadRgbaData(input.image, size.width, size.height);
                input.rgbaData.copyFrom(rgbaData);
                if (Logger.isEnabled()) {
                    Logger.debug("MTPLImageSource", "source size:" + input.image.getWidth() + "-" + input.image.getHeight() + " load rgba data size:" + size + " cost time:" + TimeUtilsDebug.formatDuration(TimeUtilsDebug.currentTime() - time));
                }
            }
        } else {
            input.rgbaData.recycle();
        }


        // Second scan of the same observer list. YUV is required when any observer's requireYuvData returns
        // true.
        boolean requireYuv = false;
        List<PLNodesProcessRequireExtraDataObserver> requireYuvObservers =
                getObservers(PLNodesProcessRequireExtraDataObserver.class);
        for (int i = 0, size2 = requireYuvObservers.size(); i < size2; i++) {
            if (requireYuvObservers.get(i).requireYuvData()) {
                requireYuv = true;
                break;
            }
        }

        MTYuvData yuvData = input.yuvData;
        if (requireYuv) {
            if (!yuvData.hasData || input.yuvData.exif != 1) {
                long time = TimeUtilsDebug.currentTime();
                // YUV is built from input.rgbaData, so this step must stay after the RGBA step above.
                yuvData = MTYuvDataUtil.fromRgba(input.rgbaData);
                input.yuvData.copyFrom(yuvData);
                if (Logger.isEnabled()) {
                    Logger.debug("MTPLImageSource", "load y data cost time:" + TimeUtilsDebug.formatDuration(TimeUtilsDebug.currentTime() - time));
                }
            }
        } else {
            yuvData.clear();
        }

        input.setOutputImage(input.getImage());
        return input;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }
}
