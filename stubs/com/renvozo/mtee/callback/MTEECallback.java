// Stand-in for the native MTEE render engine's callback interface: what the engine tells its user.
package com.renvozo.mtee.callback;

public interface MTEECallback {
    /** A material was loaded (success) or not, with its configuration path. */
    default void onMaterialLoaded(String configPath, boolean success) {
    }

    /** The engine asks for its data requirements to be read again. */
    default void onDataRequireChanged() {
    }

    /** An AR effect sent an event. */
    default void onEffectEvent(int event, String message) {
    }
}
