/*
 * Forwards recorder dump info to MTMediaDumpControl using the global application context and index
 * 0.
 */
package com.renvozo.library.media.camera.hub.camera.impl;

import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.utils.dump.DumpInfo;
import com.renvozo.library.media.utils.dump.DumpInfoCallback;
import com.renvozo.library.media.utils.dump.MTMediaDumpControl;

public final class RecordDumpCallback implements DumpInfoCallback {
    @Override
    public final void onDumpInfo(DumpInfo dumpInfo) {
        MTMediaDumpControl.getInstance().addDumpInfo(GlobalResource.Companion.getInstance().getContext(), 0, dumpInfo);
    }
}
