/*
 * Static helpers that build optional components by calling their constructors directly inside a
 * catch of Throwable. These cover the software recorder builder, the mock, external-frame and
 * ARCore source factories, the QR-code controller factory, the exposure filter controller and the
 * audio tempo factory. When a construction fails, for example with a NoClassDefFoundError when a
 * class cannot be resolved, the helper logs a warning under the tag "CreateInstance" and returns
 * null. Every caller must therefore handle a null result. The class keeps no state, and
 * VideoRecorderHolder falls back to a hardware builder when it gets null.
 */
package com.renvozo.library.media.camera.hub;

import com.renvozo.asm.annotation.AsmAnnotation;
import com.renvozo.library.media.arcore.renderarch.arch.input.source.ArCoreSourceFactory;
import com.renvozo.library.media.camera.component.BaseExposureFilterController;
import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorderSoftware;
import com.renvozo.library.media.camera.component.videorecorder.audio.AudioTempoFactory;
import com.renvozo.library.media.camera.component.videorecorder.audio.AudioTempoFactoryImpl;
import com.renvozo.library.media.camera.exposure.MTExposureFilterControllerImpl;
import com.renvozo.library.media.camera.hub.renderarch.extcamera.ExtFrameSourceFactory;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.qrcode.MTQrCodeControllerFactory;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.video.mock.MTSourceVideoMockFactory;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.arch.source.BaseControllerFactory;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;
import com.renvozo.library.media.renderarch.config.MTQrCoderConfiguration;
import com.renvozo.library.media.renderarch.config.mock.MTVideoMockConfiguration;

/**
 * 默认组件工厂设置
 *
 * @deprecated
 */
@Deprecated
@AsmAnnotation
public final class ComponentFactories {
    /**
     * Returns a software builder only when softwareEncode is true. Both false and a failed
     * software construction yield null, and the caller then picks the hardware builder itself.
     */
    public static MTVideoRecorder.Builder createRecorderBuilder(boolean softwareEncode) {
        MTVideoRecorder.Builder builder = null;
        if (softwareEncode) {
            builder = createSoftwareRecorderBuilder();
        }
        return builder;
    }

    public static MTVideoRecorder.Builder createSoftwareRecorderBuilder() {
        // Catching Throwable rather than Exception lets a linkage error, which is an Error, become
        // a null return instead of propagating to the caller.
        try {
            return new MTVideoRecorderSoftware.Builder();
        } catch (Throwable e) {
            // The warning text is fixed and is logged whatever the actual Throwable was; the
            // caught exception itself is not passed to the logger.
            Logger.warn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/component/videorecorder/MTVideoRecorderSoftware$Builder");
            return null;
        }
    }

    /**
     * Both arguments go straight to the constructor, and any construction failure becomes a null
     * return after the warning.
     */
    public static MTSourceVideoMockFactory createMockSourceFactory(NodesServer server, MTVideoMockConfiguration configuration) {
        try {
            return new MTSourceVideoMockFactory(server, configuration);
        } catch (Throwable e) {
            Logger.warn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/video/mock/MTSourceVideoMockFactory");
            return null;
        }
    }

    /**
     * The declared return type is the AbsSourceFactory base type, so callers do not depend on the
     * concrete external-frame class.
     */
    public static AbsSourceFactory createExtFrameSourceFactory(NodesServer server, MTMediaConfiguration configuration) {
        try {
            return new ExtFrameSourceFactory(server, configuration);
        } catch (Throwable e) {
            Logger.warn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/hub/renderarch/extcamera/ExtFrameSourceFactory");
            return null;
        }
    }

    public static AbsSourceFactory createArCoreSourceFactory(MTMediaConfiguration configuration) {
        try {
            return new ArCoreSourceFactory(configuration);
        } catch (Throwable e) {
            Logger.warn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/arcore/renderarch/arch/input/source/ArCoreSourceFactory");
            return null;
        }
    }

    public static BaseControllerFactory createQrCodeControllerFactory(MTQrCoderConfiguration configuration) {
        try {
            return new MTQrCodeControllerFactory(configuration);
        } catch (Throwable e) {
            Logger.warn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/qrcode/MTQrCodeControllerFactory");
            return null;
        }
    }

    /**
     * Each call constructs a new controller and nothing is cached, so repeated calls create
     * separate instances.
     */
    public static BaseExposureFilterController createExposureFilterController() {
        try {
            return new MTExposureFilterControllerImpl();
        } catch (Throwable e) {
            Logger.warn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/exposure/MTExposureFilterControllerImpl");
            return null;
        }
    }

    /**
     * VideoRecorderHolder stores this result directly, so its audioTempoFactory field is null
     * whenever this construction fails.
     */
    public static AudioTempoFactory createAudioTempoFactory() {
        try {
            return new AudioTempoFactoryImpl();
        } catch (Throwable e) {
            Logger.warn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/component/videorecorder/audio/AudioTempoFactoryImpl");
            return null;
        }
    }
}
