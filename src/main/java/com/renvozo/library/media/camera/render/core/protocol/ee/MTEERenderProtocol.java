package com.renvozo.library.media.camera.render.core.protocol.ee;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.render.ee.MTEEController;
import com.renvozo.library.media.camera.render.ee.action.OnEEMaleMakeupOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEParamsEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEPublicConfigEditAction;
import com.renvozo.library.media.camera.render.ee.callback.LoadMTEEMaterialListener;
import com.renvozo.library.media.camera.render.ee.data.MTEEAiEngineParams;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextController;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.utils.dump.DumpInfoCallback;
import com.renvozo.mtee.query.MTEEFeatureQuery;

/**
 * The render engine (effects) renderer of a hub, as its controllers drive it; T is the face result
 * type its components take.
 */
public interface MTEERenderProtocol<T> extends Nodes {
    void applyMaterial(MTEEMaterial material, LoadMTEEMaterialListener listener);

    void replaceMaterial(MTEEMaterial material, LoadMTEEMaterialListener listener);

    void clearMaterial(LoadMTEEMaterialListener listener);

    /** faceId null edits the global parameters. */
    void editParams(Integer faceId, OnEEParamsEditAction action, boolean clearOldParams, boolean invokedByChildComponent);

    void editOptionParams(OnEEOptionEditAction action);

    void editMaleMakeupOptionParams(OnEEMaleMakeupOptionEditAction action);

    void editPublicConfig(OnEEPublicConfigEditAction action);

    void setFrameType(int frameType);

    void setSkinType(int skinType);

    EETextController getTextController();

    MTEEFeatureQuery getFeatureQuery();

    MTEEAiEngineParams getAiEngineParams();

    void updateAiEngineParams(MTEEAiEngineParams params);

    /** Runs the task in order with the other controller tasks. */
    void runOnControllerQueue(NamedRunnable runnable);

    MTEEController getController();

    /** The renderer the hub puts in its render chain. */
    RendererManager.Renderer getRenderer();

    /** Adds the renderer's inner nodes (those it does not add as a group observer) to the list. */
    void addInnerNodes(java.util.List<Nodes> nodes);

    /** Adds the renderer's own nodes to the hub's list. */
    default void collectNodes(java.util.List<Nodes> nodes) {
        addInnerNodes(nodes);
    }

    /** Hands the renderer's dump (its engine configuration) to the callback, on the render thread. */
    void dump(DumpInfoCallback callback);

    /** Where the renderer's dump goes when the hub dumps. */
    default void setDumpInfoCallback(DumpInfoCallback callback) {
        dump(callback);
    }
}
