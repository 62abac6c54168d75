package com.renvozo.library.media.camera.hub.camera.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.hub.camera.controller.MTMockController;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesInputTextureProcessor;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.eglengine.EglEngineListener;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessResultData;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessSrcData;
import com.renvozo.library.media.renderarch.util.GLUtils;

/**
 * The hub's mock controller: a still picture drawn into the producer's frames in place of the
 * camera's texture while one is set. The picture is uploaded to a 2D texture on the primary
 * thread, and the texture and program go with that thread's context.
 */
public final class ImageMockInputTextureProcessor extends BaseNodesObject
        implements InternalNodesInputTextureProcessor, MTMockController, NodesUiStatusObserver {
    private static final String TAG = "ImageMockInputTextureProcessor";

    /** The picture set, or null while the camera's frames pass. */
    private volatile Bitmap bitmap;
    /** The picture that textureIds holds (primary thread). */
    private Bitmap uploadedBitmap;
    private final int[] textureIds = new int[1];
    private TextureProgram program;

    /** The primary engine: its context is the one the texture and program are made in. */
    private final EglEngineProviderInternal primaryEngine;
    private final EglEngineListener engineListener = new EglEngineListener() {
        @Override
        public void beforeEglContextRelease() {
            releaseGLResources();
        }
    };

    public ImageMockInputTextureProcessor(EglEngineProviderInternal primaryEngine) {
        this.primaryEngine = primaryEngine;
        primaryEngine.addListener(engineListener);
    }

    /** The hub's screen is gone: the engine (shared by later hubs) drops this mock and its texture. */
    @Override
    public void onDestroy(MTCameraContainer container) {
        primaryEngine.removeListener(engineListener);
        bitmap = null;
        primaryEngine.post(this::releaseGLResources);
    }

    /** An empty path or a file that does not decode turns the mock off. */
    @Override
    public void setMockImagePath(String path) {
        Bitmap decoded = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (decoded == null && !TextUtils.isEmpty(path)) {
            Logger.warn(TAG, "mock image can not be decoded: " + path);
        }
        bitmap = decoded;
    }

    @Override
    public void onInternalNotify() {
    }

    @Override
    public boolean canProcess(int sourceType) {
        return bitmap != null;
    }

    @PrimaryThread
    @Override
    public boolean processTexture(InputTextureProcessSrcData srcData, InputTextureProcessResultData resultData) {
        Bitmap picture = bitmap;
        if (picture == null) {
            return false;
        }
        if (program == null) {
            program = new TextureProgram(TextureProgram.TYPE_2D);
        }
        if (uploadedBitmap != picture) {
            upload(picture);
        }
        srcData.viewport.apply();
        // The bitmap's first row is the picture's top: flipped so it stands upright in the frame.
        program.draw(ConstantValues.DEFAULT_VERTEX_BUFFER, ConstantValues.DEFAULT_TEXTURE_BUFFER, textureIds,
                GLES20.GL_TEXTURE_2D, resultData.fbo.getFboId(), ConstantValues.IDENTITY_MATRIX,
                ConstantValues.FLIP_Y_MATRIX);
        return true;
    }

    @PrimaryThread
    private void upload(Bitmap picture) {
        textureIds[0] = GLUtils.loadBitmapTexture(textureIds[0], picture);
        uploadedBitmap = picture;
    }

    @PrimaryThread
    private void releaseGLResources() {
        if (textureIds[0] != 0) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = 0;
        }
        uploadedBitmap = null;
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
