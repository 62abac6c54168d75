/*
 * Routes each input texture to a node observer that claims its source type, and otherwise draws it
 * with the shared texture program. processTexture reads the observer list from the nodes server on
 * every call, so setNodesServer must run first, and the fallback draw needs setTextureProgram
 * again after release. Internal processors are searched before public ones, and the first match
 * handles the frame and returns its own result. notifyInternalProcessors reaches only the internal
 * kind, and getTextureCoords maps a rotation and a flip flag to one of the fixed coordinate
 * arrays.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesInputTextureProcessor;
import com.renvozo.library.media.camera.nodes.observer.NodesInputTextureProcessor;
import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessResultData;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessSrcData;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessor;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class BaseTextureInputProcessor implements InputTextureProcessor {

    private TextureProgram textureProgram;
    private NodesServer nodesServer;

    /**
     * Applies the viewport before drawing so the program fills that region of the target, and
     * draws into the given FBO's framebuffer id rather than the screen; marked for the primary
     * thread that holds the GL context.
     */
    @PrimaryThread
    private void drawWithProgram(Viewport viewport,
                                 int[] textures,
                                 int textureCount,
                                 MTFbo fbo,
                                 FloatBuffer vertex,
                                 float[] matrix,
                                 float[] textureCoordinates) {

        viewport.apply();

        textureProgram.draw(ConstantValues.DEFAULT_DRAW_MODE,
                vertex,
                textures,
                textureCount,
                fbo.getFramebufferId(),
                matrix,
                textureCoordinates);
    }

    @Override
    public boolean processTexture(InputTextureProcessSrcData srcData, InputTextureProcessResultData resultData) {
        // A null list returns false with nothing drawn, while an empty list falls through both
        // loops to the fallback draw.
        ArrayList<NodesFrequentlyObserver> list = nodesServer.getNodesFrequentlyObservers();
        if (list == null) {
            return false;
        }
        int position = 0;
        int size = list.size();
        // First pass checks only internal processors; the first whose canProcess accepts the
        // source type takes the frame, so later matches and the whole second pass are skipped.
        while (position < size) {
            if (list.get(position) instanceof InternalNodesInputTextureProcessor
                    && ((InternalNodesInputTextureProcessor) list.get(position)).canProcess(srcData.sourceType)) {
                InternalNodesInputTextureProcessor host = (InternalNodesInputTextureProcessor) list.get(position);
                return host.processTexture(srcData, resultData);
            }
            position++;
        }

        // Runs only when no internal processor matched, with the same first-match rule for public
        // processors.
        position = 0;
        while (position < size) {
            if (list.get(position) instanceof NodesInputTextureProcessor
                    && ((NodesInputTextureProcessor) list.get(position)).canProcess(srcData.sourceType)) {
                NodesInputTextureProcessor host = (NodesInputTextureProcessor) list.get(position);
                return host.processTexture(srcData, resultData);
            }
            position++;
        }
        //默认兜底绘制
        drawWithProgram(srcData.viewport,
                srcData.textureIds,
                srcData.textureCount,
                resultData.fbo,
                srcData.vertexBuffer,
                srcData.matrix,
                srcData.textureCoords);
        // The fallback path returns false, the same value as the null-list case, even though it
        // has drawn the frame.
        return false;
    }

    /**
     * Calls onInternalNotify on every internal processor in list order; public processors are
     * skipped, and a null list does nothing.
     */
    public void notifyInternalProcessors() {
        ArrayList<NodesFrequentlyObserver> list = nodesServer.getNodesFrequentlyObservers();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i) instanceof InternalNodesInputTextureProcessor) {
                InternalNodesInputTextureProcessor host = (InternalNodesInputTextureProcessor) list.get(i);
                host.onInternalNotify();
            }
        }
    }

    /**
     * Drops the program, which the producer's program cache owns and sets again on each draw. The
     * server is set once, at set-up, and kept for the next prepare.
     */
    public void release() {
        textureProgram = null;
    }

    public void setNodesServer(NodesServer server) {
        this.nodesServer = server;
    }

    public void setTextureProgram(TextureProgram program) {
        this.textureProgram = program;
    }

    /**
     * Without flip each angle picks the array of the same angle; with flip each picks the array
     * one step back, e.g. 180 gives the 90 array and 0 gives the 270 array. Any other value, such
     * as 45 or -90, gives the default array either way.
     */
    public final float[] getTextureCoords(int degrees, boolean flip) {
        if (flip) {
            switch (degrees) {
                case 90: {
                    return ConstantValues.TEXTURE_COORD_0;
                }
                case 180: {
                    return ConstantValues.TEXTURE_COORD_90;
                }
                case 270: {
                    return ConstantValues.TEXTURE_COORD_180;
                }
                case 0: {
                    return ConstantValues.TEXTURE_COORD_270;
                }
                default: {
                    return ConstantValues.TEXTURE_COORD_DEFAULT;
                }
            }
        } else {
            switch (degrees) {
                case 90: {
                    return ConstantValues.TEXTURE_COORD_90;
                }
                case 180: {
                    return ConstantValues.TEXTURE_COORD_180;
                }
                case 270: {
                    return ConstantValues.TEXTURE_COORD_270;
                }
                case 0: {
                    return ConstantValues.TEXTURE_COORD_0;
                }
                default: {
                    return ConstantValues.TEXTURE_COORD_DEFAULT;
                }
            }
        }
    }
}
