/*
 * Implements the controller by forwarding every call to the renderer given at construction, on the
 * caller's thread, with no queuing or checks of its own. Query methods return whatever the
 * renderer returns. The renderer field is protected so the queued subclass can wrap the same
 * renderer calls in tasks. Loading, editing and query calls share no state here beyond that one
 * renderer reference.
 */
package com.renvozo.library.media.camera.render.ee;

import com.renvozo.library.media.camera.render.core.protocol.ee.MTEERenderProtocol;
import com.renvozo.library.media.camera.render.ee.action.OnEEMaleMakeupOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEParamsEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEPublicConfigEditAction;
import com.renvozo.library.media.camera.render.ee.callback.LoadMTEEMaterialListener;
import com.renvozo.library.media.camera.render.ee.data.MTEEAiEngineParams;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextController;
import com.renvozo.mtee.query.MTEEFeatureQuery;

/**
 * The controller that hands each call straight to the renderer (the renderer puts it on its own
 * threads).
 */
public class MTEEControllerOptQuickImpl implements MTEEController {
    /**
     * Set once in the constructor; every method here, and every queued task in the subclass, goes
     * through it.
     */
    protected final MTEERenderProtocol<?> render;

    public MTEEControllerOptQuickImpl(MTEERenderProtocol<?> render) {
        this.render = render;
    }

    @Override
    public void applyMaterial(MTEEMaterial material, LoadMTEEMaterialListener listener) {
        render.applyMaterial(material, listener);
    }

    @Override
    public void replaceMaterial(MTEEMaterial material, LoadMTEEMaterialListener listener) {
        render.replaceMaterial(material, listener);
    }

    @Override
    public void clearMaterial(LoadMTEEMaterialListener listener) {
        render.clearMaterial(listener);
    }

    @Override
    public void editEffectParams(OnEEParamsEditAction action) {
        // Effect-parameter edits go through the renderer's general editParams with a null first
        // argument and both boolean flags false, while the other edits have their own renderer
        // calls.
        render.editParams(null, action, false, false);
    }

    @Override
    public void editOptionParams(OnEEOptionEditAction action) {
        render.editOptionParams(action);
    }

    @Override
    public void editMaleMakeupOption(OnEEMaleMakeupOptionEditAction action) {
        render.editMaleMakeupOptionParams(action);
    }

    @Override
    public void editPublicConfig(OnEEPublicConfigEditAction action) {
        render.editPublicConfig(action);
    }

    @Override
    public void setFrameType(int frameType) {
        render.setFrameType(frameType);
    }

    @Override
    public void setSkinType(int skinType) {
        render.setSkinType(skinType);
    }

    @Override
    public EETextController getTextController() {
        return render.getTextController();
    }

    @Override
    public MTEEFeatureQuery getFeatureQuery() {
        return render.getFeatureQuery();
    }

    /**
     * By the interface's contract this is a copy, so changes made to it reach the renderer only
     * through updateAiEngineParams.
     */
    @Override
    public MTEEAiEngineParams getAiEngineParams() {
        return render.getAiEngineParams();
    }

    @Override
    public void updateAiEngineParams(MTEEAiEngineParams params) {
        render.updateAiEngineParams(params);
    }
}
