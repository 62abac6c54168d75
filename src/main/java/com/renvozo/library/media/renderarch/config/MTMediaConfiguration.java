/*
 * Top-level mutable configuration of one media hub, holding the per-area configurations and a few
 * hub-wide switches. The camera and common configurations start as fresh default objects, while
 * the AI engine, AR, audio, QR and scene-recognition configurations start null until set. Most
 * setters return this for chaining, but setAiEngineConfiguration returns void.
 * getCameraConfiguration and getCameraConfig return the same field.
 */
package com.renvozo.library.media.renderarch.config;

/**
 * Everything the app configures of a media hub: camera, AI engine, AR, audio, QR, scene
 * recognition, common settings, the input source and the preview option.
 */
public class MTMediaConfiguration {
    private MTCameraConfiguration cameraConfiguration = new MTCameraConfiguration();
    private MTAiEngineConfiguration aiEngineConfiguration;
    /**
     * Boxed so that null can mean no choice was given, matching
     * MTCameraHubContext.setAiEngineEnabled, which keeps its current value when passed null.
     */
    private Boolean aiEngineEnabled;
    /**
     * Typed as Object, like the audio configuration, so this class puts no constraint on what is
     * stored.
     */
    private Object arConfiguration;
    private Object audioConfiguration;
    private MTQrCoderConfiguration qrCoderConfiguration;
    private MTSceneRecognitionConfiguration sceneRecognitionConfiguration;
    private CommonConfiguration commonConfiguration = new CommonConfiguration();
    /**
     * Starts empty rather than null, so concatenating it into text adds nothing instead of the
     * word null.
     */
    private String configTag = "";
    private int inputSourceType;
    /**
     * An int, unlike the Object preview options of the camera and common configurations; the three
     * are separate fields and none is derived from another.
     */
    private int previewOption;
    /**
     * Volatile because the render thread reads this switch while other threads may set it, so a
     * write is seen by later reads without locking.
     */
    private volatile boolean renderEnabled = true;
    private boolean takePictureOnFocus;

    public MTCameraConfiguration getCameraConfiguration() {
        return cameraConfiguration;
    }

    public MTCameraConfiguration getCameraConfig() {
        return cameraConfiguration;
    }

    /**
     * Null is stored as given and replaces the default object, after which both camera getters
     * return null.
     */
    public MTMediaConfiguration setCameraConfiguration(MTCameraConfiguration cameraConfiguration) {
        this.cameraConfiguration = cameraConfiguration;
        return this;
    }

    public MTAiEngineConfiguration getAiEngineConfiguration() {
        return aiEngineConfiguration;
    }

    public void setAiEngineConfiguration(MTAiEngineConfiguration aiEngineConfiguration) {
        this.aiEngineConfiguration = aiEngineConfiguration;
    }

    /** Null when the app left the choice to the camera library's global switch. */
    public Boolean getAiEngineEnabled() {
        return aiEngineEnabled;
    }

    public MTMediaConfiguration setAiEngineEnabled(Boolean aiEngineEnabled) {
        this.aiEngineEnabled = aiEngineEnabled;
        return this;
    }

    public Object getArConfiguration() {
        return arConfiguration;
    }

    public MTMediaConfiguration setArConfiguration(Object arConfiguration) {
        this.arConfiguration = arConfiguration;
        return this;
    }

    public Object getAudioConfiguration() {
        return audioConfiguration;
    }

    public MTMediaConfiguration setAudioConfiguration(Object audioConfiguration) {
        this.audioConfiguration = audioConfiguration;
        return this;
    }

    public MTQrCoderConfiguration getQrCoderConfiguration() {
        return qrCoderConfiguration;
    }

    public MTMediaConfiguration setQrCoderConfiguration(MTQrCoderConfiguration qrCoderConfiguration) {
        this.qrCoderConfiguration = qrCoderConfiguration;
        return this;
    }

    public MTSceneRecognitionConfiguration getSceneRecognitionConfiguration() {
        return sceneRecognitionConfiguration;
    }

    public MTMediaConfiguration setSceneRecognitionConfiguration(MTSceneRecognitionConfiguration configuration) {
        this.sceneRecognitionConfiguration = configuration;
        return this;
    }

    public CommonConfiguration getCommonConfiguration() {
        return commonConfiguration;
    }

    /**
     * Replacing the common configuration drops the default object created with this one, including
     * its default sizeOverride.
     */
    public MTMediaConfiguration setCommonConfiguration(CommonConfiguration commonConfiguration) {
        this.commonConfiguration = commonConfiguration;
        return this;
    }

    /** A tag the app gives this configuration (shown in the camera's logs). */
    public String getConfigTag() {
        return configTag;
    }

    public MTMediaConfiguration setConfigTag(String configTag) {
        this.configTag = configTag;
        return this;
    }

    public int getInputSourceType() {
        return inputSourceType;
    }

    public MTMediaConfiguration setInputSourceType(int inputSourceType) {
        this.inputSourceType = inputSourceType;
        return this;
    }

    /** Whether the render thread draws frames (off stops all drawing, for debugging). */
    public boolean isRenderEnabled() {
        return renderEnabled;
    }

    public MTMediaConfiguration setRenderEnabled(boolean renderEnabled) {
        this.renderEnabled = renderEnabled;
        return this;
    }

    public int getPreviewOption() {
        return previewOption;
    }

    public MTMediaConfiguration setPreviewOption(int previewOption) {
        this.previewOption = previewOption;
        return this;
    }

    /** Whether the app takes a picture after a touch focus (the camera configuration must allow it too). */
    public boolean isTakePictureOnFocus() {
        return takePictureOnFocus;
    }

    /**
     * Only the app's side is stored here; the camera configuration's touchTakePictureEnabled is a
     * separate field that this class does not read.
     */
    public MTMediaConfiguration setTakePictureOnFocus(boolean takePictureOnFocus) {
        this.takePictureOnFocus = takePictureOnFocus;
        return this;
    }
}
