// Stand-in for the native software video encoder's recorder: here the recording is encoded as the
// hardware recorder does (MediaCodec), the plainest working form without the native library.
package com.renvozo.library.media.camera.component.videorecorder;

public class MTVideoRecorderSoftware extends MTVideoRecorderHardware {

    MTVideoRecorderSoftware(Builder builder) {
        super(builder);
    }

    public static class Builder extends MTVideoRecorderHardware.Builder {
        @Override
        public MTVideoRecorder build() {
            return new MTVideoRecorderSoftware(this);
        }
    }
}
