// Stand-in for the native MTEE render engine's instance manager: makes and ends engine instances.
package com.renvozo.mtee;

import java.util.ArrayList;
import java.util.List;

public class MTEEManager {
    private static final MTEEManager INSTANCE = new MTEEManager();
    private final List<MTEEInterface> interfaces = new ArrayList<>();

    public static MTEEManager getInstance() {
        return INSTANCE;
    }

    public synchronized MTEEInterface createInterface(int type) {
        MTEEInterface mteeInterface = new MTEEInterface(type);
        interfaces.add(mteeInterface);
        return mteeInterface;
    }

    public synchronized void destroyInterface(MTEEInterface mteeInterface) {
        if (mteeInterface != null) {
            mteeInterface.release();
            interfaces.remove(mteeInterface);
        }
    }

    /** The live engine instances, newest last. */
    public synchronized List<MTEEInterface> getInterfaces() {
        return new ArrayList<>(interfaces);
    }
}
