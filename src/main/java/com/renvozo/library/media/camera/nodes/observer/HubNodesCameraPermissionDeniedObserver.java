/*
 * Hub callbacks for denied security programs, either unidentified or given as a list; both are
 * empty defaults, so an implementer overrides only what it needs.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.common.SecurityProgram;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import java.util.List;

/**
 * Hub observer of denied security programs.
 */
public interface HubNodesCameraPermissionDeniedObserver extends NodesObserver {
    default void onUnknownSecurityProgramDenied() {
    }

    default void onSecurityProgramDenied(List<SecurityProgram> list) {
    }
}
