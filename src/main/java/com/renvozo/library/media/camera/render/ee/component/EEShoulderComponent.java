/*
 * Maps requireShoulderData to detector option bit 1, then copies each shoulder result into one
 * reused MTEEShoulderData and hands it to the native data holder. For each detected shoulder it
 * fills the rectangle and its score, the point scores, an id, a fixed point threshold and
 * flattened 2D landmarks. resetFaceData clears that shared data object.
 */
package com.renvozo.library.media.camera.render.ee.component;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.shoulder.camera.MTShoulderNodesReceiver;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.mtee.data.MTEEShoulderData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulder;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult;

public class EEShoulderComponent extends BaseEEComponent implements MTShoulderNodesReceiver {
    /**
     * A single instance is created once and refilled on every result; it is never replaced.
     */
    private MTEEShoulderData shoulderData;
    /**
     * Reused across shoulders and frames, and reallocated only when a shoulder's point count
     * changes.
     */
    private float[] landmarkBuffer;

    public EEShoulderComponent(MTNativeDataFactory factory) {
        super(factory);
        shoulderData = factory.create(MTEEShoulderData.class);
    }

    @Override
    public boolean isShoulderEnabled() {
        return getDetectOptionFlags() != 0;
    }

    @Override
    public void configureShoulderOption(MTShoulderOption shoulderOption, MTCameraDetectorFrameData mtCameraDetectorFrameData) {
        shoulderOption.option |= getDetectOptionFlags();
    }

    @Override
    public void onShoulderDetected(MTShoulderResult data) {
        // This only rejects null, since the parameter is already of type MTShoulderResult.
        if (data instanceof MTShoulderResult) {
            MTEEShoulderData shoulderData;
            shoulderData = fillShoulderData(data);
            // fillShoulderData returns the shared object for any non-null result, including one
            // whose shoulder array is null, so the holder receives the data unchanged in that
            // case.
            if (shoulderData != null) {
                getNativeDataHolder().setNativeData(shoulderData);
            }
        }
    }

    @Override
    protected long onUpdateRequireData(MTEEDataRequire dataRequire) {
        long option = 0;
        if (dataRequire.requireShoulderData) {
            option |= 1L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTShoulderOption.MT_SHOULDER_ENABLE_SHOULDER");
            }
        }
        return option;
    }

    private MTEEShoulderData fillShoulderData(@Nullable MTShoulderResult data) {
        if (data == null) {
            return null;
        }
        MTShoulder[] shoulderList = data.shoulders;
        if (shoulderList != null) {
            int shoulderCount = shoulderList.length;
            // The count is set before the per-index setters so that indices 0 through count-1 are
            // valid targets.
            shoulderData.setShoulderCount(shoulderCount);
            for (int i = 0; i < shoulderCount; i++) {
                MTShoulder shoulder = data.shoulders[i];
                shoulderData.setShoulderRectScore(i, shoulder.boxScore);

                shoulderData.setScore(i, shoulder.pointScores);

                RectF shoulderBox = shoulder.shoulderBox;
                // The rectangle is passed as left, top, width, height, not as its right and bottom
                // edges.
                shoulderData.setShoulderRect(i, shoulderBox.left, shoulderBox.top, shoulderBox.width(),
                        shoulder.shoulderBox.height());

                // The id is just the shoulder's index in this result, so it does not follow the
                // same shoulder from one frame to the next.
                shoulderData.setShoulderID(i, i);

                shoulderData.setShoulderPointThreshold(i, 0.2f);//设置默认值

                // Worked example: 5 points need a buffer of length 10. Point j is written to slots
                // 2j and 2j+1, so point 2 fills slots 4 and 5.
                if (landmarkBuffer == null || landmarkBuffer.length != shoulder.shoulderPoints.length * 2) {
                    landmarkBuffer = new float[shoulder.shoulderPoints.length * 2];
                }
                for (int j = 0; j < shoulder.shoulderPoints.length; ++j) {
                    PointF point = shoulder.shoulderPoints[j];
                    landmarkBuffer[2 * j] = point.x;
                    landmarkBuffer[2 * j + 1] = point.y;
                }
                // The same array is passed for every shoulder in the loop and is overwritten by
                // the next one.
                shoulderData.setLandmark2D(i, landmarkBuffer);
            }
        }
        return shoulderData;
    }

    @Override
    public void resetFaceData() {
        shoulderData.reset();
    }

    @Override
    protected String getTag() {
        return "EEShoulderComponent";
    }
}
