/*
 * Wraps each material load and each effect, option, male-makeup and public-config edit in a named
 * task on the renderer's controller queue instead of calling the renderer at once, so these run
 * one after another in the order they were asked for. Frame type, skin type, the text controller,
 * the feature query and the AI engine parameters are inherited from the parent and still go
 * straight to the renderer. The renderer field they all use is set by the parent's constructor.
 */
package com.renvozo.library.media.camera.render.ee;

import com.renvozo.library.media.camera.render.core.protocol.ee.MTEERenderProtocol;
import com.renvozo.library.media.camera.render.ee.action.OnEEMaleMakeupOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEParamsEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEPublicConfigEditAction;
import com.renvozo.library.media.camera.render.ee.callback.LoadMTEEMaterialListener;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;

/**
 * The controller that puts material loads and edits on the renderer's controller queue, so they run
 * in the order they were asked for; queries go straight to the renderer.
 */
public class MTEEControllerOptQueueImpl extends MTEEControllerOptQuickImpl {

    public MTEEControllerOptQueueImpl(MTEERenderProtocol<?> render) {
        super(render);
    }

    /**
     * Wraps the task in a NamedRunnable whose execute runs it; each method below passes its own
     * name, which labels the queued work.
     */
    private void queue(String name, final Runnable task) {
        render.runOnControllerQueue(new NamedRunnable(name) {
            @Override
            public void execute() {
                task.run();
            }
        });
    }

    @Override
    public void applyMaterial(final MTEEMaterial material, final LoadMTEEMaterialListener listener) {
        queue("controller-applyMaterial", () -> render.applyMaterial(material, listener));
    }

    @Override
    public void replaceMaterial(final MTEEMaterial material, final LoadMTEEMaterialListener listener) {
        queue("controller-replaceMaterial", () -> render.replaceMaterial(material, listener));
    }

    @Override
    public void clearMaterial(final LoadMTEEMaterialListener listener) {
        queue("controller-clearMaterial", () -> render.clearMaterial(listener));
    }

    @Override
    public void editEffectParams(final OnEEParamsEditAction action) {
        // Takes the same arguments as the parent's direct call (null first, both flags false), so
        // only the moment the edit runs differs.
        queue("controller-editParams", () -> render.editParams(null, action, false, false));
    }

    @Override
    public void editOptionParams(final OnEEOptionEditAction action) {
        queue("controller-editOption", () -> render.editOptionParams(action));
    }

    @Override
    public void editMaleMakeupOption(final OnEEMaleMakeupOptionEditAction action) {
        queue("controller-editMaleMakeup", () -> render.editMaleMakeupOptionParams(action));
    }

    @Override
    public void editPublicConfig(final OnEEPublicConfigEditAction action) {
        queue("controller-editPublicConfig", () -> render.editPublicConfig(action));
    }
}
