package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.common.SecurityProgram;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import java.util.List;

/**
 * Observer of the camera security check: a failed check or doubtful security programs.
 */
public interface NodesCameraPermissionDeniedObserver extends NodesObserver {
    default void onSecurityCheckFailed() {
    }

    default void onDoubtfulSecurityPrograms(@NonNull List<SecurityProgram> securityPrograms) {
    }
}
