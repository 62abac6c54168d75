// Stand-in for the native MTEE render engine's effect parameters: plain Java holders of the values the
// app sets (current and default), with nothing native behind them.
package com.renvozo.mtee.params;

public class MTEEEffectParams implements Cloneable {

    /** One float parameter of an effect. */
    public static class FloatParam implements Cloneable {
        public float currentValue;
        public float defaultValue;
        public float minValue = 0f;
        public float maxValue = 1f;

        @Override
        public FloatParam clone() {
            try {
                return (FloatParam) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class BooleanParam implements Cloneable {
        public boolean currentValue;
        public boolean defaultValue;

        @Override
        public BooleanParam clone() {
            try {
                return (BooleanParam) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A makeup or material part whose strength is one alpha. */
    public static class AlphaParams implements Cloneable {
        public FloatParam alpha = new FloatParam();

        @Override
        public AlphaParams clone() {
            try {
                AlphaParams copy = (AlphaParams) super.clone();
                copy.alpha = alpha.clone();
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class BeautyParams implements Cloneable {
        public FloatParam blurDegree = new FloatParam();
        public FloatParam bodyBlurDegree = new FloatParam();
        public BooleanParam bodyBlurOption = new BooleanParam();
        public FloatParam sharpenDegree = new FloatParam();
        public FloatParam awbDegree = new FloatParam();
        public FloatParam autoLevelDegree = new FloatParam();
        public FloatParam flawBrightenDegree = new FloatParam();
        public FloatParam flawDarkenDegree = new FloatParam();
        public FloatParam rednessLightenDegree = new FloatParam();
        public FloatParam acneCleanDegree = new FloatParam();
        public FloatParam brightEyeDegree = new FloatParam();
        public FloatParam brightPupilDegree = new FloatParam();
        public FloatParam clearEyeDegree = new FloatParam();
        public FloatParam clearPupilDegree = new FloatParam();
        public FloatParam faceColorDegree = new FloatParam();
        public FloatParam laughLineAlpha = new FloatParam();
        public FloatParam laughLineNewDegree = new FloatParam();
        public FloatParam neckLineDegree = new FloatParam();
        public FloatParam removePouchDegree = new FloatParam();
        public FloatParam shadowLightDegree = new FloatParam();
        public FloatParam shadowSmoothDegree = new FloatParam();
        public FloatParam tearTroughDegree = new FloatParam();

        @Override
        public BeautyParams clone() {
            try {
                BeautyParams copy = (BeautyParams) super.clone();
                for (java.lang.reflect.Field field : BeautyParams.class.getFields()) {
                    Object value = field.get(this);
                    if (value instanceof FloatParam) {
                        field.set(copy, ((FloatParam) value).clone());
                    } else if (value instanceof BooleanParam) {
                        field.set(copy, ((BooleanParam) value).clone());
                    }
                }
                return copy;
            } catch (CloneNotSupportedException | IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    public BeautyParams beautyParams = new BeautyParams();
    public AlphaParams makeupParams = new AlphaParams();
    public AlphaParams moleParam = new AlphaParams();
    public AlphaParams blusherParams = new AlphaParams();
    public AlphaParams eyePupilParams = new AlphaParams();
    public AlphaParams eyeShadowParams = new AlphaParams();
    public AlphaParams eyeLashParams = new AlphaParams();
    public AlphaParams eyeLinerParams = new AlphaParams();
    public AlphaParams eyeBrowParams = new AlphaParams();
    public AlphaParams lipstickParams = new AlphaParams();
    public AlphaParams foundationParams = new AlphaParams();
    public AlphaParams eyeLidParams = new AlphaParams();
    public AlphaParams contourParams = new AlphaParams();
    public AlphaParams aegyoSalParams = new AlphaParams();
    /** Filter, AR and other parameters the engine keys by type (for example a filter's alpha). */
    public java.util.Map<Integer, Float> floatParams = new java.util.HashMap<>();

    @Override
    public MTEEEffectParams clone() {
        MTEEEffectParams copy;
        try {
            copy = (MTEEEffectParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        copy.beautyParams = beautyParams.clone();
        for (java.lang.reflect.Field field : MTEEEffectParams.class.getFields()) {
            try {
                Object value = field.get(this);
                if (value instanceof AlphaParams) {
                    field.set(copy, ((AlphaParams) value).clone());
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        copy.floatParams = new java.util.HashMap<>(floatParams);
        return copy;
    }
}
