// Stand-in for the native MTEE render engine's callback interface: what the engine tells its user.
package com.renvozo.mtee.callback;

public interface MTEECallback {
    /** Whether the AR effect can undo a step. */
    void arIsCanUndoCallback(boolean canUndo);

    void arIsInFreezeCallback(boolean inFreeze);

    void arIsInPaintingCallback(boolean inPainting);

    /** The keys the loaded effect updated. */
    void keysUpdateCallback(String[] keys);

    /** An event the effect sent, with its message. */
    void messageCallback(String event, String message);
}
