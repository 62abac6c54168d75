package com.renvozo.library.media.camera.render.ee;

import com.renvozo.library.media.camera.render.ee.action.OnEEMaleMakeupOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEParamsEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEPublicConfigEditAction;
import com.renvozo.library.media.camera.render.ee.callback.LoadMTEEMaterialListener;
import com.renvozo.library.media.camera.render.ee.data.MTEEAiEngineParams;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextController;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.mtee.query.MTEEFeatureQuery;

/**
 * What the app may do with the render engine (effects): load materials, edit parameters, options
 * and the public configuration, and reach the text layers.
 */
public interface MTEEController extends BaseController {
    /** Loads the material's configurations (replacing those of the same types). */
    void applyMaterial(MTEEMaterial material, LoadMTEEMaterialListener listener);

    /** Loads the material's configurations in place of all loaded ones (makeup replace). */
    void replaceMaterial(MTEEMaterial material, LoadMTEEMaterialListener listener);

    void clearMaterial(LoadMTEEMaterialListener listener);

    void editEffectParams(OnEEParamsEditAction action);

    void editOptionParams(OnEEOptionEditAction action);

    void editMaleMakeupOption(OnEEMaleMakeupOptionEditAction action);

    void editPublicConfig(OnEEPublicConfigEditAction action);

    /** The frame type the engine draws (the face-detection angle range: 0, 1 or 2 steps of 90 degrees). */
    void setFrameType(int frameType);

    /** The skin type of the nevus/skin components (2 whole body for nevus, 1 for skin). */
    void setSkinType(int skinType);

    EETextController getTextController();

    /** A copy of the parameters the effects give the AI engine (null when there are none). */
    MTEEAiEngineParams getAiEngineParams();

    void updateAiEngineParams(MTEEAiEngineParams params);

    /** What the loaded materials use (null before the engine is ready). */
    MTEEFeatureQuery getFeatureQuery();
}
