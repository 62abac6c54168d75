/*
 * Turns each MTEEDataRequire into segment-detector option bits plus a separate CG-style flag, and
 * turns each segment or CG-style result into texture and image entries for the effect engine.
 * onUpdateRequireData must run before the configure callbacks, because it refreshes the
 * SegmentDataRequire snapshot and cgOptionFlags that they read. A segment result is unpacked by
 * pushSegmentTextures into textureData and imageDataWrapper, tagged with numeric type codes, and
 * then passed on to the registered child components. updateNativeData hands textureData to the
 * native data holder. afterRender clears it for the next frame and may release halfBodyTexture,
 * which onGlRelease also releases on GL teardown.
 */
package com.renvozo.library.media.camera.render.ee.component;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.detector.cg.camera.MTCgStyleNodesReceiver;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.segment.SegmentDataUtil;
import com.renvozo.library.media.camera.detector.segment.camera.MTSegmentNodesReceiver;
import com.renvozo.library.media.camera.nodes.observer.HubNodesGLStatusObserver;
import com.renvozo.library.media.camera.render.ee.component.child.ISegmentComponentChild;
import com.renvozo.library.media.camera.render.ee.data.MTEEImageDataWrapper;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.gles.GlUtil;
import com.renvozo.mtee.data.MTEETextureData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyle;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleOption;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import java.util.ArrayList;
import java.util.List;

public class EESegmentComponent extends BaseEEComponent implements MTSegmentNodesReceiver, MTCgStyleNodesReceiver,
                                                                  HubNodesGLStatusObserver
{
    /**
     * Replaced field by field in onUpdateRequireData rather than reassigned, so it stays non-null
     * here even though afterRender checks for null.
     */
    private SegmentDataRequire dataRequire = new SegmentDataRequire();
    /**
     * Replaced on every onUpdateRequireData call and read by isCgStyleEnabled and
     * configureCgStyleOption; volatile so a reader on another thread sees the latest write.
     */
    private volatile long cgOptionFlags;

    /**
     * Filled by pushSegmentTextures and onCgStyleDetected during a frame and emptied by reset() in
     * afterRender, so each frame starts with no entries.
     */
    private final MTEETextureData   textureData;
    /**
     * Receives CPU masks, which are the gray body mask for image sources and the skin mask;
     * imageDataWrapper.setImageType tags each push by its returned index.
     */
    private final MTEEImageDataWrapper imageDataWrapper;
    /**
     * Fed back into SegmentDataUtil.toGPUData each frame and replaced by bodyGPU.getTexture().
     * Released by onGlRelease always, and by afterRender only when bodyGpu is set.
     */
    private MTTexture halfBodyTexture;

    /**
     * 子 component 检测结果的列表，依赖 Segment 的检测结果，但是会影响是不是要开启/关闭 Segment
     */
    private List<ISegmentComponentChild> mChildComponents = new ArrayList<>();

    /**
     * Both native containers come from the factory once and live as long as the component, which
     * is why the fields can be final.
     */
    public EESegmentComponent(MTNativeDataFactory factory) {
        super(factory);
        imageDataWrapper = factory.create(MTEEImageDataWrapper.class);
        textureData = factory.create(MTEETextureData.class);
    }

    /**
     * Children run after the textures for this result have been pushed, in the order they were
     * added.
     */
    private void notifyChildren(MTSegmentResult segmentResult) {
        int size = mChildComponents.size();
        for(int i = 0 ; i < size ; i++) {
            mChildComponents.get(i).onDetectedSegmentData(segmentResult);
        }
    }

    /**
     * True if any child is enabled. In onUpdateRequireData this sets the half-body bit even when the require
     * itself asks for no body mask.
     */
    private boolean anyChildRequiresMask()
    {
        int size = mChildComponents.size();
        for(int i = 0 ; i < size ; i++) {
            if(mChildComponents.get(i).isEnabled()) {
                return true;
            }
        }
        return false;
    }


    /**
     * No duplicate check, so a child added twice is notified twice per frame. A new child only
     * affects the option flags from the next onUpdateRequireData call.
     */
    public void addChild(ISegmentComponentChild child)
    {
        mChildComponents.add(child);
    }

    /**
     * Segment detection is on only while the detect flags are non-zero.
     */
    @Override
    public boolean isSegmentEnabled() {
        return getDetectOptionFlags() != 0;
    }

    /**
     * 设置算法要检测输出的参数
     */
    @Override
    public void configureSegmentOption(MTSegmentOption option, MTCameraDetectorFrameData frameData)
    {
        // OR-ed so that bits already set on the shared option by others are kept.
        option.option |= getDetectOptionFlags();
        // Skin mode is only set when isImageSource() is false. Mode 7 comes with a CPU data array
        // and mode 8 without; skinCpu is from the last onUpdateRequireData call.
        if(!isImageSource()) {
            MTSegmentOption.MTSegmentModuleMode skinMode = MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_SKIN;
            if(dataRequire.skinCpu) {
                option.SetMode(skinMode, 7);
                option.setRTNeedCpuDataArray(skinMode, true);
            } else {
                option.SetMode(skinMode, 8);
                option.setRTNeedCpuDataArray(skinMode, false);
            }
        }
    }

    @Override
    public void onEffectFrame(EffectFrameData effectFrameData)
    {

    }


    /**
     * Follows cgOptionFlags, so it turns false as soon as a require arrives with requireCG
     * cleared.
     */
    @Override
    public boolean isCgStyleEnabled()
    {
        return cgOptionFlags != 0;
    }
    @Override
    public void configureCgStyleOption(MTCgStyleOption option, MTCameraDetectorFrameData frameData)
    {
        // OR-ed into the shared CG-style option, the same way the segment flags are.
        option.option |= cgOptionFlags;
    }

    @Override
    protected long onUpdateRequireData(MTEEDataRequire dataRequire)
    {
        // Must run first: configureSegmentOption and pushSegmentTextures read these CPU/GPU flags, so they have to
        // match this require.
        this.dataRequire.loadFromRequire(dataRequire);
        // Worked example: requireBodyMask, requireHairMask and requireHeadMask set gives option
        // 1|4 = 5 and extraOption 262144, so the method returns 262149 while the final log prints
        // only "101".
        long option = 0;
        // head and sky flags are not part of the single segment flags
        long extraOption = 0;
        // The outer test only groups the two body bits; an enabled child alone still sets bit 1
        // below.
        if (dataRequire.requireBodyMask||anyChildRequiresMask() || dataRequire.requireWholeBodyMask) {
            if (dataRequire.requireBodyMask||anyChildRequiresMask()) {
                option |= 1L;
                if (Logger.isEnabled()) {
                    logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_HALF_BODY");
                }
            }

            if (dataRequire.requireWholeBodyMask) {
                option |= 2L;
                if (Logger.isEnabled()) {
                    logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_WHOLE_BODY");
                }
            }

        }

        if (dataRequire.requireHairMask) {
            option |= 4L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_HAIR");
            }
        }

        if (dataRequire.requireHeadMask) {
            extraOption |= 262144L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_HEAD");
            }
        }

        if (dataRequire.requireSkinMask) {
            option |= 8L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_SKIN");
            }
        }

        if (dataRequire.requireSkyMask) {
            extraOption |= 0x10L;
            if(Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_SKY");
            }
        }
        if (dataRequire.requireClothMask){
            option |= 0x10000000L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_CLOTH");
            }
        }
        if (dataRequire.requireSpaceDepth){
            option |= 0x4000000000L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_SPACEDEPTH");
            }
        }
        // Assigned, not OR'd, so clearing requireCG also turns isCgStyleEnabled false.
        if(dataRequire.requireCG) {
            cgOptionFlags = 2L;
            if(Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTCgStyleOption.MT_CGSTYLE_ENABLE_CGSTYLE");
            }
        } else {
            cgOptionFlags = 0;
        }
        // srcOption keeps the bits before extraOption is merged, so the log below shows only
        // those, while the return value carries both.
        long srcOption = option;
        option |= extraOption;

        if(Logger.isEnabled()) {
            logMessage("[AIEngine]aiEngine add option flag for single segment:"+Long.toBinaryString(srcOption));
        }

        return option;
    }

    @Override
    public void onCgStyleDetected(MTCgStyleResult cgResult)
    {
        if(cgResult == null) {
            return;
        }
        MTCgStyle cgStyle = cgResult.cgImage;
        if(cgStyle == null) {
            return;
        }
        // The CG texture is pushed before the matrix is checked, so a matrix of the wrong length
        // leaves the texture in place with no affine transform set.
        int id = textureData.pushTextureData(200,
            cgStyle.textureID,
            cgStyle.textureWidth,
            cgStyle.textureHeight);
        float[] cgMatrix = cgResult.cgMatrix;
        if(cgMatrix.length!=9) {
            if(Logger.isEnabled()) {
                Logger.debug("EESegmentComponent", "cgMatrix.length is not 9");
            }
            return;
        }
        // The 3x3 matrix is widened to 4x4 before it is attached to the texture index returned by
        // pushTextureData.
        float[] affineTransform = expandMatrix3x3To4x4(cgMatrix);
        textureData.setAffineTransformMatrix(id, affineTransform);
    }


    /**
     * 将3x3的矩阵扩建至4x4
     */
    private float[] expandMatrix3x3To4x4(float[] matrix)
    {
        // Row-major copy: for input [a,b,c,d,e,f,g,h,i] the result rows are [a b c 0], [d e f 0],
        // [g h i 0], [0 0 0 1], so matrix[4] lands at result[5]. The input must have at least 9
        // entries, which the caller checks.
        float[] result = new float[16];
        for (int i = 0; i < 3; i++) {
            result[4 * i] = matrix[3 * i];
            result[4 * i + 1] = matrix[3 * i + 1];
            result[4 * i + 2] = matrix[3 * i + 2];
            result[4 * i + 3] = 0;
        }
        result[12] = 0;
        result[13] = 0;
        result[14] = 0;
        result[15] = 1;
        return result;
    }
    @Override
    public void onSegmentDetected(MTSegmentResult segmentResult)
    {
        // Textures are pushed first so that children see a result whose masks are already queued
        // for this frame.
        pushSegmentTextures(segmentResult);
        notifyChildren(segmentResult);
    }


    @Override
    public void updateNativeData()
    {
        super.updateNativeData();
        // textureData is registered after super.updateNativeData(), on top of whatever the base
        // class sets.
        if(textureData != null) {
            getNativeDataHolder().setNativeData(textureData);
        }
    }

    private MTEETextureData pushSegmentTextures(@Nullable MTSegmentResult segmentResult) {
        if (segmentResult == null) {
            return null;
        }
        // A null result pushes nothing. The sky mask, when present, is pushed as texture type 4
        // without any check on its id.
        MTSegment skySegment = segmentResult.skySegment;
        if (skySegment != null) {
            textureData.pushTextureData(4, skySegment.textureID, skySegment.textureWidth, skySegment.textureHeight);
        }

        //半身图来自MTSegmentModule，所以既可能是GPU，也可能是CPU
        SegmentDataUtil.GPUSegmentData bodyGPU = null;
        SegmentDataUtil.CPUSegmentData bodyCPU = null;
        // CPU data is built when bodyCpu was requested, or otherwise only when the mask actually
        // carries a byte buffer.
        if (segmentResult.halfBodySegment != null)
        {
            final MTSegment halfBody = segmentResult.halfBodySegment;
            if(dataRequire.bodyCpu) {
                bodyCPU = SegmentDataUtil.toCPUData(segmentResult.halfBodySegment, true);
            } else if(halfBody.mask != null && halfBody.mask.getImageByteBuffer()!=null) {
                bodyCPU = SegmentDataUtil.toCPUData(segmentResult.halfBodySegment, true);
            }

            // GPU data is built when bodyGpu is requested or GlUtil.isValidTexture accepts the texture id.
            // halfBodyTexture is passed in for reuse.
            if(dataRequire.bodyGpu || GlUtil.isValidTexture(segmentResult.halfBodySegment.textureID)) {
                bodyGPU = SegmentDataUtil.toGPUData(segmentResult.halfBodySegment, halfBodyTexture, true);
            }
        }

        // 全身图的结果会覆盖半身图的结果
        final boolean needWholeBodyModel = getRuntimeInfo() != null && getRuntimeInfo().isNeedWholeBodyModel();
        // Whole-body data is built after half-body data and assigned to the same locals, so when
        // both segments are present the whole-body CPU and GPU results win.
        if(segmentResult.wholeBodySegment != null) {
            final MTSegment wholeBody = segmentResult.wholeBodySegment;
            if(dataRequire.wholeBodyCpu ||
                (needWholeBodyModel && dataRequire.bodyCpu)) {
                bodyCPU = SegmentDataUtil.toCPUData(segmentResult.wholeBodySegment, true);
            } else if(wholeBody.mask != null && wholeBody.mask.getImageByteBuffer()!=null){
                bodyCPU = SegmentDataUtil.toCPUData(segmentResult.wholeBodySegment, true);
            }
            //如果是如下情况,就要写入到GPU数组中
            if(dataRequire.wholeBodyGpu || (needWholeBodyModel && dataRequire.bodyGpu) ||
                    GlUtil.isValidTexture(segmentResult.wholeBodySegment.textureID)) {
                bodyGPU = SegmentDataUtil.toGPUData(segmentResult.wholeBodySegment, halfBodyTexture, true);
            }
        }
        // Nothing is pushed for the body when neither CPU nor GPU data was built, and
        // halfBodyTexture is then left as it was.
        if(bodyCPU != null || bodyGPU != null)
        {
            // With isImageSource() the CPU mask goes in as image type 3 and the GPU mask as texture
            // type 2. halfBodyTexture is updated even when GlUtil.isValidTexture rejects the id.
            if(isImageSource()) {
                if(bodyCPU != null) {
                    if(bodyCPU.getBuffer() != null) {
                        final int index = imageDataWrapper.pushGrayImageByteBuffer(bodyCPU.getBuffer(),
                                bodyCPU.getWidth(),
                                bodyCPU.getHeight(),
                                bodyCPU.getStride(),
                                bodyCPU.getOrientation(),
                                true);
                        //设置标记
                        imageDataWrapper.setImageType(index, 3);
                    } else {
                        if(Logger.isEnabled()) {
                            Logger.debug("EESegmentComponent", "[AIEngine]require cpu bodyMask but no data");
                        }
                    }
                }
                if(bodyGPU != null) {
                    //写入到数组中
                    halfBodyTexture = bodyGPU.getTexture();
                    if (!GlUtil.isValidTexture(bodyGPU.getTextureId())) {
                        if (Logger.isEnabled()) {
                            Logger.debug("EESegmentComponent", "[AIEngine]require gpu bodyMask but no data");
                        }
                    }else {
                        textureData.pushTextureData(2,
                                bodyGPU.getTextureId(),
                                bodyGPU.getWidth(),
                                bodyGPU.getHeight());
                    }
                }

            } else {
                // Without isImageSource() only the GPU mask is pushed, and only for ids above 0.
                if(bodyGPU != null) {
                    // kept as with image sources, so the texture a CPU-only mask was uploaded into is released after the render
                    halfBodyTexture = bodyGPU.getTexture();
                    //写入到数组中
                    final int gpuID = bodyGPU.getTextureId();
                    // Non-positive ids are logged and skipped, but halfBodyTexture was already
                    // replaced above.
                    if(gpuID<=0) {
                        if (Logger.isEnabled()) {
                            Logger.debug("EESegmentComponent", "[AIEngine]require gpu bodyMask but no data");
                        }
                    } else {
                        textureData.pushTextureData(2,
                                gpuID,
                                bodyGPU.getWidth(),
                                bodyGPU.getHeight());
                    }
                }
            }
        }
        // The remaining single masks are pushed without validating their texture ids: head as type
        // 6, hair as type 3, skin as type 5.
        if (segmentResult.headSegment != null) {
            textureData.pushTextureData(6, segmentResult.headSegment.textureID, segmentResult.headSegment.textureWidth, segmentResult.headSegment.textureHeight);
        }

        if (segmentResult.hairSegment != null) {
            textureData.pushTextureData(3, segmentResult.hairSegment.textureID, segmentResult.hairSegment.textureWidth, segmentResult.hairSegment.textureHeight);
        }

        if (segmentResult.skinSegment != null) {
            final MTSegment skin = segmentResult.skinSegment;
            textureData.pushTextureData(5, skin.textureID, skin.textureWidth, skin.textureHeight);
            // The CPU skin mask goes in as image data. Pixel format 0 is pushed as gray and any
            // other format as RGBA, and both are tagged image type 6.
            if(skin.mask != null && skin.mask.getImageByteBuffer() != null ) {
                //将mask也传过去，不做为纹理的类型记录，做为imageData走
                final MTAiEngineImage mask = skin.mask;
                final int index ;
                if(mask.getPixelFormat() == 0) {
                    index = imageDataWrapper.pushGrayImageByteBuffer(mask.getImageByteBuffer(),
                            mask.getWidth(),
                            mask.getHeight(),
                            mask.getStride(),
                            mask.getOrientation(),
                            true);
                } else {
                    index = imageDataWrapper .pushRGBAImageByteBuffer(mask.getImageByteBuffer(),
                            mask.getWidth(),
                            mask.getHeight(),
                            mask.getStride(),
                            mask.getOrientation());
                }
                imageDataWrapper.setImageType(index, 6);
            }
        }

        // The single cloth segment and the multi-cloth segment both use type 9, so when both are
        // present, two type-9 entries are pushed in the same frame.
        if (segmentResult.clothSegment != null){
            final MTSegment clothSegment = segmentResult.clothSegment;
            textureData.pushTextureData(9, clothSegment.textureID, clothSegment.textureWidth,
                    clothSegment.textureHeight);
        }

        if (segmentResult.mutiClothSegment != null){
            final MTSegment segment = segmentResult.mutiClothSegment;
            textureData.pushTextureData(9, segment.textureID, segment.textureWidth,
                    segment.textureHeight);
        }

        // The multi body, hair and skin segments reuse types 2, 3 and 5, so they add to any
        // entries already pushed under those types this frame.
        if (segmentResult.mutiBodySegment != null){
            final MTSegment segment = segmentResult.mutiBodySegment;
            textureData.pushTextureData(2, segment.textureID, segment.textureWidth,
                    segment.textureHeight);
        }

        if (segmentResult.mutiHairSegment != null){
            final MTSegment segment = segmentResult.mutiHairSegment;
            textureData.pushTextureData(3, segment.textureID, segment.textureWidth,
                    segment.textureHeight);
        }
        if (segmentResult.mutiSkinSegment != null){
            final MTSegment segment = segmentResult.mutiSkinSegment;
            textureData.pushTextureData(5, segment.textureID, segment.textureWidth,
                    segment.textureHeight);
        }

        // The space-depth mask is the only one pushed as type 10.
        if (segmentResult.spaceDepthMaskSegment != null){
            final MTSegment segment = segmentResult.spaceDepthMaskSegment;
            textureData.pushTextureData(10, segment.textureID, segment.textureWidth,
                    segment.textureHeight);
        }

        return textureData;
    }

    @Override
    public void afterRender()
    {
        super.afterRender();
        // Resetting after each render means entries are never carried into the next frame, so
        // every frame must push its masks again.
        final MTEETextureData textureData = this.textureData;
        if(textureData != null) {
            textureData.reset();
        }
        final SegmentDataRequire dataRequire = this.dataRequire;
        // A null dataRequire or bodyGpu releases halfBodyTexture; otherwise it survives
        // afterRender until onGlRelease.
        if(dataRequire == null || dataRequire.bodyGpu) {
            if (halfBodyTexture != null) {
                halfBodyTexture.release();
                halfBodyTexture = null;
            }
        }

    }


    @Override
    public void onGlRelease() {
        // Releases the texture whatever the bodyGpu flag is, so a texture kept across frames by
        // afterRender is freed here.
        if(halfBodyTexture != null) {
            halfBodyTexture.release();
            halfBodyTexture = null;
        }
    }

    public void k0(boolean b) {

    }

    @Override
    public void onGlInit() {

    }

    /**
     * Snapshot of the addition flags, refilled by loadFromRequire on each onUpdateRequireData
     * call; all false before the first call.
     */
    public static class SegmentDataRequire {

        public boolean wholeBodyCpu = false;
        public boolean wholeBodyGpu = false;
        public boolean bodyGpu = false;
        public boolean bodyCpu = false;
        public boolean skinMask=false;
        public boolean skinCpu=false;

        /**
         * Copies only the addition flags and the skin flags. The mask-type flags stay on the
         * require and are read directly in onUpdateRequireData.
         */
        public void loadFromRequire(final MTEEDataRequire require) {
            wholeBodyCpu = require.requireWholeBodyMaskAdditionCPU;
            wholeBodyGpu = require.requireWholeBodyMaskAdditionGPU;
            bodyGpu = require.requireBodyMaskAdditionGPU;
            bodyCpu = require.requireBodyMaskAdditionCPU;
            skinMask = require.requireSkinMask;
            skinCpu = require.requireSkinMaskAdditionCPU;
        }
    }

    @Override
    protected String getTag() {
        return "EESegmentComponent";
    }
}
