package com.renvozo.library.media.utils.dump;

/**
 * Receives the dump of a camera part.
 */
public interface DumpInfoCallback {
    void onDumpInfo(DumpInfo dumpInfo);

    default void onDump(DumpEEInfo dumpEEInfo) {
        onDumpInfo(dumpEEInfo);
    }
}
