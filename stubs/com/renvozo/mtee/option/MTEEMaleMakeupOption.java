// Stand-in for the native MTEE render engine's male-makeup option: the values the app sets.
package com.renvozo.mtee.option;

public class MTEEMaleMakeupOption implements Cloneable {
    public boolean disableMakeup;
    public boolean enableAttenuation;
    public boolean enableOnlyCustomPart;
    public float attBlusher;
    public float attLipstick;
    public float attEyeBrow;
    public float attEyeLash;
    public float attEyeLiner;
    public float attEyePupil;
    public float attEyeShadow;
    public float attMole;

    @Override
    public MTEEMaleMakeupOption clone() throws CloneNotSupportedException {
        return (MTEEMaleMakeupOption) super.clone();
    }
}
