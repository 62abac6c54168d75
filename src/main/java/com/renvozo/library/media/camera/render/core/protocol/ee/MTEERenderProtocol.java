package com.renvozo.library.media.camera.render.core.protocol.ee;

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
import com.renvozo.mtee.query.MTEEFeatureQuery;

/**
 * The render engine (effects) renderer of a hub, as its controllers drive it; T is the face result
 * type its components take.
 */
public interface MTEERenderProtocol<T> {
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
}
