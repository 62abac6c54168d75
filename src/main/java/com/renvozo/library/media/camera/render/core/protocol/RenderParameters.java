/*
 * A generic holder with five independent slots, typed by the renderer that uses it. Each slot is
 * null until set.
 */
package com.renvozo.library.media.camera.render.core.protocol;

/**
 * The parameters a renderer keeps for its engine and pushes again when the engine is made anew:
 * effect parameters, options, public configuration, male-makeup option and per-face parameters.
 */
public class RenderParameters<E, O, P, M, F> {
    /**
     * Each slot's type comes from its own type parameter, so one renderer can fill them with its
     * engine's own classes.
     */
    private E effectParams;
    private O optionParams;
    private P publicConfig;
    private M maleMakeupOption;
    private F multiFaceParams;

    public E getEffectParams() {
        return effectParams;
    }

    public void setEffectParams(E effectParams) {
        this.effectParams = effectParams;
    }

    public O getOptionParams() {
        return optionParams;
    }

    public void setOptionParams(O optionParams) {
        this.optionParams = optionParams;
    }

    public P getPublicConfig() {
        return publicConfig;
    }

    public void setPublicConfig(P publicConfig) {
        this.publicConfig = publicConfig;
    }

    public M getMaleMakeupOption() {
        return maleMakeupOption;
    }

    public void setMaleMakeupOption(M maleMakeupOption) {
        this.maleMakeupOption = maleMakeupOption;
    }

    public F getMultiFaceParams() {
        return multiFaceParams;
    }

    public void setMultiFaceParams(F multiFaceParams) {
        this.multiFaceParams = multiFaceParams;
    }

    /**
     * Sets all five slots back to null, the same state as a new instance. After this a getter
     * cannot tell a cleared slot from one that was never set.
     */
    public void clear() {
        effectParams = null;
        optionParams = null;
        publicConfig = null;
        maleMakeupOption = null;
        multiFaceParams = null;
    }
}
