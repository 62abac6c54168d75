// Stand-in for the ARCore source module (ARCore is an outside SDK no registry serves): its source
// is a camera-style input that no AR session feeds, so it gives no frames.
package com.renvozo.library.media.arcore.renderarch.arch.input.source;

import com.renvozo.library.media.camera.hub.camera.source.AbsBaseCameraSource;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSourceCtrl;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;

public class ArCoreSourceFactory extends AbsSourceFactory<MTMediaConfiguration> {

    public ArCoreSourceFactory(MTMediaConfiguration configuration) {
        super(null, configuration);
    }

    @Override
    public AbsBaseSource createSource() {
        return new ArCoreSource();
    }

    @Override
    public String getSourceName() {
        return "arcore";
    }

    static final class ArCoreSource extends AbsBaseCameraSource {
        private AbsInput input;

        ArCoreSource() {
            super("arcore");
        }

        @Override
        public AbsInput getInput() {
            if (input == null && pipeline != null) {
                input = new CameraInputEngine(pipeline.getEngineProxy().getPrimaryEngine(), 3);
            }
            return input;
        }

        @Override
        public AbsBaseSourceCtrl getSourceCtrl() {
            return null;
        }
    }
}
