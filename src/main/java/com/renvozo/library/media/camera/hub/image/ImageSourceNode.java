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
     * Always true in this class, so y0 never takes the copy branch.
     */
    public ImageSourceNode() {
        shareSource = true;
    }

    @Override
    public String d() {
        return "MTPLImageSource";
    }

    @Override
    public MTPLFrameData y0(MTPLFrameData input) {
        MTImageFactory factory = MTImageFactoryManager.b().a(input.b.s());
        if (!shareSource) {
            long time = TimeUtilsDebug.a();
            input.b = input.b.clone().clone();
            if (Logger.h()) {
                Logger.a(S(), "copy source size:" + input.b.getWidth() + "-" + input.b.getHeight() + " cost time:" + TimeUtilsDebug.c(TimeUtilsDebug.a() - time));
            }
        }

        // Target size for RGBA loading, scaled from the source width and height by MTScaleUtil.a.
        Size size = MTScaleUtil.b(input.b.getWidth(), input.b.getHeight(), MTScaleUtil.a);

        boolean requireRgba = false;
        // RGBA is loaded when at least one observer's y3 returns true; DetectorProcessNode is one
        // such observer. An empty list means RGBA is not required.
        List<PLNodesProcessRequireExtraDataObserver> requireRgbaObservers =
                S0().o(PLNodesProcessRequireExtraDataObserver.class);
        for (int i = 0, size2 = requireRgbaObservers.size(); i < size2; i++) {
            if (requireRgbaObservers.get(i).y3()) {
                requireRgba = true;
                break;
            }
        }
        if (requireRgba) {
            // Existing RGBA is reused only when input.c.b() is true and its f field equals 1.
            // Otherwise it is rebuilt at the scaled size.
            if (!input.c.b() || input.c.f != 1) {
                long time = TimeUtilsDebug.a();
                MTRgbaData rgbaData = factory.b(input.b, size.a, size.b);
                input.c.d(rgbaData);
                if (Logger.h()) {
                    Logger.a("MTPLImageSource", "source size:" + input.b.getWidth() + "-" + input.b.getHeight() + " load rgba data size:" + size + " cost time:" + TimeUtilsDebug.c(TimeUtilsDebug.a() - time));
                }
            }
        } else {
            input.c.c();
        }


        // Second scan of the same observer list. YUV is required when any observer's o2 returns
        // true.
        boolean requireYuv = false;
        List<PLNodesProcessRequireExtraDataObserver> requireYuvObservers =
                S0().o(PLNodesProcessRequireExtraDataObserver.class);
        for (int i = 0, size2 = requireYuvObservers.size(); i < size2; i++) {
            if (requireYuvObservers.get(i).o2()) {
                requireYuv = true;
                break;
            }
        }

        MTYuvData yuvData = input.d;
        if (requireYuv) {
            if (!yuvData.b() || input.d.f != 1) {
                long time = TimeUtilsDebug.a();
                // YUV is built from input.c, so this step must stay after the RGBA step above.
                yuvData = MTYuvDataUtil.a(input.c);
                input.d.d(yuvData);
                if (Logger.h()) {
                    Logger.a("MTPLImageSource", "load y data cost time:" + TimeUtilsDebug.c(TimeUtilsDebug.a() - time));
                }
            }
        } else {
            yuvData.c();
        }

        input.e(input.a());
        return input;
    }

    @Override
    public void u0() {

    }

    @Override
    public void r0() {

    }

    @Override
    public void A0() {

    }

    @Override
    public void o0() {

    }
}
