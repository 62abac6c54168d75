package com.renvozo.library.media.camera.render.ee.data;

/**
 * Engine-wide settings of the render engine that the app may read and set back through the
 * controller (kept and handed to each new engine instance).
 */
public class MTEEGlobalConfig implements Cloneable {
    private Integer beautyDataRequireLevel;
    private Integer beautyMiniFaceLimitType;
    private Float beautyEyeVisMinValue;

    public Integer getBeautyDataRequireLevel() {
        return beautyDataRequireLevel;
    }

    public void setBeautyDataRequireLevel(int level) {
        this.beautyDataRequireLevel = level;
    }

    public Integer getBeautyMiniFaceLimitType() {
        return beautyMiniFaceLimitType;
    }

    public void setBeautyMiniFaceLimitType(int type) {
        this.beautyMiniFaceLimitType = type;
    }

    public Float getBeautyEyeVisMinValue() {
        return beautyEyeVisMinValue;
    }

    public void setBeautyEyeVisMinValue(float value) {
        this.beautyEyeVisMinValue = value;
    }

    @Override
    public MTEEGlobalConfig clone() {
        try {
            return (MTEEGlobalConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
