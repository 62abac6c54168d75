/*
 * Collects face-analysis results from three detector callbacks: 2D face detection, DL3D, and 2D/3D
 * face reconstruction. It converts them into native effect-engine data objects and publishes them
 * through the native data holder. onUpdateRequireData turns an MTEEDataRequire into bit masks. It
 * returns the face-detection mask and stores the DL3D, 2.5D-mode and 3D-face masks in volatile
 * fields, which the configure callbacks later OR into each detector's option object. The stored
 * requirement also gates which fields the result callbacks copy. The reconstruction containers are
 * kept in fields and reset on each callback, so the same instances are refilled and republished
 * frame after frame.
 */
package com.renvozo.library.media.camera.render.ee.component;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.dl3d.camera.MTDL3DNodesReceiver;
import com.renvozo.library.media.camera.detector.face.camera.MTFaceNodesReceiver;
import com.renvozo.library.media.camera.detector.threedface.camera.MT3DFaceNodesReceiver;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.camera.render.ee.util.MTEENativeDataTransformUtil;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.mtee.data.MTEEFace2DReconstructorData;
import com.renvozo.mtee.data.MTEEFace3DReconstructorData;
import com.renvozo.mtee.data.MTEEFaceDL3DReconstructorData;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFace2D;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFace3D;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceOption;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.attribute.MTFace3DMesh;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.attribute.MTFace3DPosture;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.attribute.MTFace3DReconstructData;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3D;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DOption;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTFaceDL3D;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

/**
 * 1.接收Face2D结果
 * 2.接收DL3D结果
 * 3.接收Face3D结果
 *
 */
public class EEFaceComponent extends BaseEEComponent implements
        MTFaceNodesReceiver,
        MTDL3DNodesReceiver,
        MT3DFaceNodesReceiver {
    //需要接收的数据参数
    private volatile long face3DOptionFlags;
    /**
     * Bit masks derived in onUpdateRequireData and read by the configure callbacks; because they
     * and face3DOptionFlags are volatile, a value written by onUpdateRequireData is visible to the
     * next configure call on another thread. This one is ORed into MTDL3DOption.option.
     */
    private volatile long dl3dOptionFlags;
    /**
     * ORed into MT3DFaceOption.Reconstruct2DMode: 0x1 for V1, 0x2 for V2 and 0x4 for background,
     * so requesting V1 and background gives 0x5.
     */
    private volatile long reconstruct2DModeFlags;

    /**
     * Last requirement passed to onUpdateRequireData, null until then; the configure, needs and
     * result methods all read it to decide what to request and what to copy.
     */
    private MTEEDataRequire dataRequire = null;
    /**
     * Reusable result containers, one per kind, created on first use and reset before each refill
     * in onDL3DResult and onFace3DResult.
     */
    private MTEEFaceDL3DReconstructorData dl3dReconstructData = null;
    private MTEEFace2DReconstructorData reconstruct2DV1Data = null;
    private MTEEFace2DReconstructorData reconstruct2DV2Data = null;
    private MTEEFace2DReconstructorData reconstruct2DBackgroundData = null;
    private MTEEFace3DReconstructorData reconstruct3DData = null;
    /**
     * When set, onUpdateRequireData forces 2.5D V1 reconstruction and base face data on, whatever
     * the incoming requirement says.
     */
    private boolean forceOpenFace2D = false;
    /**
     * Initial scratch buffers handed to buildFaceData for flattened x,y landmark pairs.
     */
    private float[] leftEarPointBuffer;
    private float[] rightEarPointBuffer;
    private float[] facePointBuffer;
    private float[] neckPointBuffer;
    private float[] headPointBuffer;

    public EEFaceComponent(MTNativeDataFactory mtNativeDataFactory) {
        super(mtNativeDataFactory);
    }

    @Override
    protected String getTag() {
        return "EEFaceComponent";
    }

    /**
     * Only adds bits to option.option, so bits set by other receivers survive. meshGeneration is
     * copied from the 3DFA mesh requirement only when a requirement exists and the mask is
     * nonzero; otherwise the option keeps its existing value.
     */
    @Override
    public void configureFaceOption(MTFaceOption option, MTCameraDetectorFrameData dataFrame) {
        option.option |= getDetectOptionFlags();
        if (dataRequire != null && getDetectOptionFlags() != 0) {
            option.meshGeneration = dataRequire.requireFaceDataAddition3DFAMesh;
        }
    }

    // 2d 人像处理
    @Override
    public void onFaceDetected(MTFaceResult rlt) {
        // A null result publishes nothing, so the previous face data stays in the holder; the
        // debug line is written only when logging and the skip-empty config are both on.
        if (rlt == null) {
            if (Logger.isEnabled() && GlobalResource.Companion.getInstance().getConfig().isSkipEmptyFaceData()) {
                Logger.debug("EEFaceComponent", "[AppMsg]detected a null faceData");
            }
            return;
        }
        // With skip-empty enabled, a null or zero-length faces array returns here and leaves the
        // previous data in place. With it disabled, a zero-length array reaches buildFaceData and
        // sets the count to 0, while a null array makes buildFaceData return null so nothing is
        // published.
        final boolean isFacesNull = rlt.faces == null;
        final boolean isNoFaces = isFacesNull || rlt.faces.length == 0;
        if (isNoFaces && GlobalResource.Companion.getInstance().getConfig().isSkipEmptyFaceData()) {
            if (Logger.isEnabled()) {
                Logger.debug("EEFaceComponent", "[AppMsg]detected faces:" + (isFacesNull ? "0" : rlt.faces.length));
            }
            return;
        }
        // Fills the object returned by getFaceData in place; buildFaceData allocates a new one
        // only if that is null.
        MTEEFaceData data = buildFaceData(rlt, getFaceData(), dataRequire,
                neckPointBuffer, leftEarPointBuffer, rightEarPointBuffer, facePointBuffer, headPointBuffer);
        if (data != null) {
            getNativeDataHolder().setNativeData(data);
        }
    }

    /**
     * Copies every face of a detection result into an MTEEFaceData, reusing data when given and
     * creating one otherwise, and returns null when rlt or rlt.faces is null. Gender, age, neck,
     * mouth-region mask and DL3D mesh and posture are copied only when dataRequire asks for them,
     * so a null dataRequire skips them all. The lip mask, rects, IDs, landmarks, pose, emotion,
     * head points and parsing mask are copied whenever present.
     */
    public static MTEEFaceData buildFaceData(@Nullable MTFaceResult rlt,
                                             MTEEFaceData data,
                                             MTEEDataRequire dataRequire,
                                             float[] neckPoints,
                                             float[] leftEarPoints,
                                             float[] rightEarPoints,
                                             float[] facePoints,
                                             float[] headPoints) {
        if (rlt == null || rlt.faces == null) {
            return null;
        }
        final MTEEFaceData finalData = data != null ? data : new MTEEFaceData();
        final int faceCount = rlt.faces.length;
        finalData.setFaceCount(faceCount);
        // Local copies of the buffer parameters; each is reused across faces and replaced by a new
        // array only when a face's point count gives a different length, so the caller's variables
        // are never reassigned.
        float[] cachedNeckPoints = neckPoints;
        float[] leftEarPoint2Ds = leftEarPoints;
        float[] rightEarPoint2Ds = rightEarPoints;
        float[] facePoint2Ds = facePoints;
        float[] headPoint2Ds = headPoints;

        for (int i = 0; i < faceCount; i++) {
            MTFace face = rlt.faces[i];
            if (dataRequire != null && dataRequire.requireFaceDataAdditionGender) {
                if (face.gender != null) {
                    // Gender is written only when both scores are positive. A femaleScore above
                    // 0.3 maps to 2 and anything else to 1: male 0.6 and female 0.4 gives 2, male
                    // 0.8 and female 0.2 gives 1. With either score at 0 the slot's gender is not
                    // set.
                    if (face.gender.maleScore > 0
                            && face.gender.femaleScore > 0
                            && face.gender.maleScore >= 0
                            && face.gender.femaleScore >= 0) {
                        float femaleScore = face.gender.femaleScore;
                        if (femaleScore > 0.3f) {
                            finalData.setGender(i, 2);
                        } else {
                            finalData.setGender(i, 1);
                        }
                    }
                }
            }

            if (dataRequire != null && dataRequire.requireFaceDataAdditionAge) {
                // Age needs a positive confidence and a non-negative value; the child flag is
                // converted by MTEENativeDataTransformUtil before it is stored.
                if (face.age != null && face.age.score > 0 && face.age.value >= 0) {
                    finalData.setAge(i, face.age.value);
                    finalData.setChild(i, MTEENativeDataTransformUtil.transformChildAge(face.age.child_age));
                }
            }

            if (dataRequire != null && dataRequire.requireFaceDataAdditionNeck) {
                if (face.neckBounds != null) {
                    finalData.setNeckRect(i, face.neckBounds.left, face.neckBounds.top, face.neckBounds.width(), face.neckBounds.height());
                }

                if (face.neckPoints != null) {
                    // Points are flattened as x0,y0,x1,y1 and so on, so 5 neck points need a
                    // 10-float buffer; the buffer is reallocated only when that length changes.
                    if (cachedNeckPoints == null || cachedNeckPoints.length != face.neckPoints.length * 2) {
                        cachedNeckPoints = new float[face.neckPoints.length * 2];
                    }
                    for (int key = 0; key < face.neckPoints.length; key++) {
                        cachedNeckPoints[key * 2] = face.neckPoints[key].x;
                        cachedNeckPoints[key * 2 + 1] = face.neckPoints[key].y;
                    }
                    finalData.setNeckPoints(i, cachedNeckPoints);
                }
            }

            // lip mask
            final boolean isLipValid = face.lipMask != null &&
                    face.lipMaskData != null &&
                    face.maskWidth != 0 &&
                    face.maskHeight != 0;
            // Unlike the mouth-region mask, the lip mask is copied without checking dataRequire.
            // It needs both mask objects and a nonzero width and height, and is passed along with
            // the frame size and orientation.
            if (isLipValid) {
                finalData.SetSegmentMouthMaskInfo(i,
                        face.lipMaskData,
                        face.maskWidth,
                        face.maskHeight,
                        face.maskMatrix,
                        rlt.size.width,
                        rlt.size.height,
                        rlt.orientation);
            }

            if (dataRequire != null && dataRequire.requireFaceDataAdditionMouthRegionMask) {
                MTAiEngineImage lipMouthMask = face.lipMouthMask;
                // The mouth-region mask is copied only when the image, its byte buffer, its matrix
                // and a nonzero size are all present.
                final boolean isMouthRegionValid = lipMouthMask != null &&
                        lipMouthMask.getImageByteBuffer() != null &&
                        face.lipMouthMaskMatrix != null &&
                        face.lipMouthMask.getWidth() != 0 &&
                        face.lipMouthMask.getHeight() != 0;
                if (isMouthRegionValid) {
                    finalData.SetSegmentMouthRegionMaskInfo(i,
                            face.lipMouthMask.getImageByteBuffer(),
                            face.lipMouthMask.getWidth(),
                            face.lipMouthMask.getHeight(),
                            face.lipMouthMaskMatrix,
                            rlt.size.width,
                            rlt.size.height,
                            rlt.orientation);
                }
            }

            if (face.faceBounds != null) {
                // The rect is passed as left and top plus width and height.
                finalData.setFaceRect(i, face.faceBounds.left, face.faceBounds.top, face.faceBounds.width(), face.faceBounds.height());
            }
            // The ID is set for every face, even when bounds are missing.
            finalData.setFaceID(i, face.ID);

            if (face.eyelid != null) {
                // Only the top value of each eye's eyelid is passed.
                finalData.setEyeLid(i, face.eyelid.left.top, face.eyelid.right.top);
            }

            if (face.leftEarPoints != null) {
                // The count passed is the number of points, half the length of the flattened array
                // set below.
                finalData.setLeftEarPoint2D(i, face.leftEarPoints.length);
                if (leftEarPoint2Ds == null || leftEarPoint2Ds.length != face.leftEarPoints.length * 2) {
                    leftEarPoint2Ds = new float[face.leftEarPoints.length * 2];
                }
                for (int key = 0; key < face.leftEarPoints.length; key++) {
                    leftEarPoint2Ds[key * 2] = face.leftEarPoints[key].x;
                    leftEarPoint2Ds[key * 2 + 1] = face.leftEarPoints[key].y;
                }
                finalData.setLeftEarLandmark2D(i, leftEarPoint2Ds);
            }

            if (face.rightEarPoints != null) {
                finalData.setRightEarPoint2D(i, face.rightEarPoints.length);
                // Same flattening and reuse as the left ear, using its own buffer.
                if (rightEarPoint2Ds == null || rightEarPoint2Ds.length != face.rightEarPoints.length * 2) {
                    rightEarPoint2Ds = new float[face.rightEarPoints.length * 2];
                }
                for (int key = 0; key < face.rightEarPoints.length; key++) {
                    rightEarPoint2Ds[key * 2] = face.rightEarPoints[key].x;
                    rightEarPoint2Ds[key * 2 + 1] = face.rightEarPoints[key].y;
                }
                finalData.setRightEarLandmark2D(i, rightEarPoint2Ds);
            }

            if (face.facePoints != null) {
                int facePointCount = face.facePoints.length;
                // Same x,y flattening: 3 landmarks become 6 floats, [x0,y0,x1,y1,x2,y2].
                finalData.setPointCount2D(i, facePointCount);
                if (facePoint2Ds == null || facePoint2Ds.length != facePointCount * 2) {
                    facePoint2Ds = new float[facePointCount * 2];
                }
                for (int key = 0; key < facePointCount; key++) {
                    facePoint2Ds[key * 2] = face.facePoints[key].x;
                    facePoint2Ds[key * 2 + 1] = face.facePoints[key].y;
                }
                finalData.setFacialLandmark2D(i, facePoint2Ds);
            }

            if (face.visibility != null) {
                finalData.setFacialLandmark2DVisible(i, face.visibility);
            }

            // set pose
            finalData.setFacePosEstimate(i, face.translateX, face.translateY, face.translateZ, face.pitchAngle, face.yawAngle, face.rollAngle);
            // 表情因子
            if (face.emotion != null) {
                // A new eight-element array is allocated for each face, and the scores keep this
                // fixed order.
                finalData.setFaceEmotionFactor(i, new float[]{
                        face.emotion.sadScore,
                        face.emotion.neutralScore,
                        face.emotion.smileScore,
                        face.emotion.laughScore,
                        face.emotion.surpriseScore,
                        face.emotion.fearScore,
                        face.emotion.angryScore,
                        face.emotion.disgustScore
                });
            }
            // Head points also require a non-empty array and, unlike ears and face landmarks, set
            // no separate point count.
            if (face.headPoints != null && face.headPoints.length != 0) {
                int length = face.headPoints.length;
                if (headPoint2Ds == null || headPoint2Ds.length != length * 2) {
                    headPoint2Ds = new float[length * 2];
                }
                for (int key = 0; key < length; key++) {
                    headPoint2Ds[key * 2] = face.headPoints[key].x;
                    headPoint2Ds[key * 2 + 1] = face.headPoints[key].y;
                }
                finalData.setHeadPoints(i, headPoint2Ds);
            }
            if (face.faceDL3D != null) {
                if (dataRequire != null && dataRequire.requireFaceDataAddition3DFAMesh) {
                    // Mesh and normals are per face, while texture coordinates and the triangle
                    // list come from the shared result object.
                    finalData.setMeshInfo(i, face.faceDL3D.meshData, rlt.txtrCrdntData, face.faceDL3D.normalData, rlt.trglListData);
                }
                if (dataRequire != null && dataRequire.requireFaceDataAddition3DFA) {
                    MTFaceDL3D faceDL3D = face.faceDL3D;
                    // Posture and expression coefficients are both copied under the single 3DFA
                    // requirement.
                    finalData.setPostureInfo(i, faceDL3D.fEuler, faceDL3D.fTranslation, faceDL3D.scale, faceDL3D.fProjection, faceDL3D.fView, faceDL3D.fModel, faceDL3D.fMvp);
                    finalData.setExpressionInfo(i, face.faceDL3D.idCoefData, face.faceDL3D.expCoefData);
                }
            }
            if (face.parsingMask != null) {
                // Only the parsing mask itself is null-checked; its matrix and the frame size are
                // passed as they are.
                finalData.SetSegmentFaceMaskInfo(i,
                        face.parsingMask.getImageByteBuffer(),
                        face.parsingMask.getWidth(),
                        face.parsingMask.getHeight(),
                        face.parsingMaskMatrix,
                        rlt.size.width,
                        rlt.size.height,
                        rlt.orientation);
            }
        }
        // When data was non-null, this is the same object the caller passed in.
        return finalData;
    }

    /**
     * Reports whether DL3D detection is wanted; returns false until a requirement has been stored.
     */
    @Override
    public boolean needsDL3DData() {
        if (dataRequire == null) {
            return false;
        }
        return dataRequire.requireFaceDL3DData;
    }

    // 3d 头部处理
    @Override
    public void configureDL3DOption(MTDL3DOption option, MTCameraDetectorFrameData dataFrame) {
        // ORs in the DL3D mask; onUpdateRequireData sets 0x2 for a mesh request, 0x1 for pose or
        // blend-shape requests and 0x10 for rigging.
        option.option |= dl3dOptionFlags;
    }

    @Override
    public void onDL3DResult(MTDL3DResult rlt) {
        // A null result or array publishes nothing and leaves the previous DL3D data in the
        // holder.
        if (rlt == null || rlt.dl3ds == null) {
            return;
        }
        // Created once and reset on later frames, so the same object is republished each time.
        if (dl3dReconstructData == null) {
            dl3dReconstructData = new MTEEFaceDL3DReconstructorData();
        } else {
            dl3dReconstructData.reset();
        }
        int facesCount = rlt.dl3ds.length;
        dl3dReconstructData.setFaceCount(facesCount);
        for (int i = 0; i < rlt.dl3ds.length; i++) {
            MTDL3D dl3D = rlt.dl3ds[i];
            dl3dReconstructData.setFaceID(i, dl3D.nFaceID);
            if (dl3D.dl3dMeshResult != null) {
                // The presence flag is set only when a mesh or net result exists, so a face with
                // neither keeps only its ID after the reset.
                dl3dReconstructData.setHasFaceDL3DReconstructorData(i, true);
                dl3dReconstructData.setMeshDataWithCopy(i,
                        dl3D.dl3dMeshResult.nVertex,
                        dl3D.dl3dMeshResult.pVertices,
                        dl3D.dl3dMeshResult.pVerticesTexture,
                        dl3D.dl3dMeshResult.nTriangle,
                        dl3D.dl3dMeshResult.pTriangles);
            }
            if (dl3D.dl3dNetResult != null) {
                dl3dReconstructData.setHasFaceDL3DReconstructorData(i, true);
                dl3dReconstructData.setMatrixDataWithCopy(i,
                        dl3D.dl3dNetResult.fEuler,
                        dl3D.dl3dNetResult.fGLMVP,
                        dl3D.dl3dNetResult.fRotation,
                        dl3D.dl3dNetResult.fTranslation,
                        dl3D.dl3dNetResult.fProjection);
                dl3dReconstructData.setExpressionWithCopy(i,
                        dl3D.dl3dNetResult.fIndentity,
                        dl3D.dl3dNetResult.fExpression,
                        dl3D.dl3dNetResult.fExpressionFlag,
                        dl3D.dl3dNetResult.fExpressionBlendshape);
            }
        }

        // Published even when the array is empty, in which case the face count is 0.
        getNativeDataHolder().setNativeData(dl3dReconstructData);
    }

    /**
     * Turns a requirement into option masks. The returned value holds the face-detection bits:
     * requireFaceData plus age gives 0x100000003 | 0x8 = 0x10000000B. The DL3D, 2.5D-mode and
     * 3D-face masks are written to the volatile fields at the end.
     */
    @Override
    protected long onUpdateRequireData(MTEEDataRequire require) {
        // This changes the caller's requirement object itself, so the forced V1 and face-data
        // flags are also seen through dataRequire by needsFace2DReconstructor and onFace3DResult.
        if (forceOpenFace2D) {
            if (Logger.isEnabled()) {
                Logger.log("EEFaceComponent", "onUpdateRequireData,mForceOpenFace2D," + forceOpenFace2D);
            }
            require.requireFace2DReconstructorV1Data = true;
            require.requireFaceData = true;
        }
        dataRequire = require;
        // Masks are built in locals, and each field receives its complete mask in one write, so a
        // configure callback never reads a half-built mask.
        long optionFlags = 0L;
        long dl3dFlags = 0L;
        long reconstruct2DFlags = 0L;
        long face3DFlags = 0L;
        if (require.requireFaceData) {
            optionFlags |= 0x100000003L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_FACE");
            }
        }
        if (require.requireFaceDataAddition3DFA) {
            optionFlags |= 0x400000000L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_DL3D");
            }
        }
        if (require.requireFaceDataAdditionAge) {
            optionFlags |= 0x8L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_AGE");
            }
        }
        if (require.requireFaceDataAdditionEar) {
            optionFlags |= 0x400L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_EAR");
            }
        }
        if (require.requireFaceDataAdditionEmotion) {
            optionFlags |= 0x800L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_EMOTION");
            }
        }
        if (require.requireFaceDataAdditionGender) {
            optionFlags |= 0x10L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_GENDER");
            }
        }
        if (require.requireFaceDataAdditionEyelid) {
            optionFlags |= 0x100L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_EYELID");
            }
        }
        if (require.requireFaceDataAdditionMouthMask) {
            optionFlags |= 0x8000L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_REFINE_MOUTH");
            }
        }
        if (require.requireFaceDataAdditionMouthRegionMask) {
            optionFlags |= 0x40000000000L;
        }
        if (require.requireFaceDataAdditionNeck) {
            optionFlags |= 0x1000L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_NECK");
            }
        }
        if (require.requireFaceDataAdditionPosEstimator) {
            optionFlags |= 0x4L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_POSEESTIMATION");
            }
        }
        if (require.requireFaceDataAdditionHead) {
            optionFlags |= 0x800000000L;
        }
        if (require.requireFaceDataAdditionFaceMask) {
            optionFlags |= 0x8000000000L;
        }
        // Any of the four reconstruction requests sets 0x1 in the 3D-face mask, the same condition
        // needsFace2DReconstructor checks. A 3D request also sets 0x2, so the mask becomes 0x3.
        if (require.requireFace2DReconstructorV1Data
                || require.requireFace2DReconstructorV2Data
                || require.requireFace2DBackgroundReconstructorData
                || require.requireFace3DReconstructorData) {
            face3DFlags |= 0x1L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MT3DFaceOption.MT_3DFACE_ENABLE_3DFACE_2D");
            }
        }
        if (require.requireFace2DReconstructorV1Data) {
            reconstruct2DFlags |= 0x1L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: option.Reconstruct2DMode |= MT3DFaceOption.MT_FACE_25D_V1");
            }
        }
        if (require.requireFace2DReconstructorV2Data) {
            reconstruct2DFlags |= 0x2L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: option.Reconstruct2DMode |= MT3DFaceOption.MT_FACE_25D_V2");
            }
        }
        if (require.requireFace2DBackgroundReconstructorData) {
            reconstruct2DFlags |= 0x4L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MT3DFaceOption.MT_FACE_2D_BACKGROUND");
            }
        }
        if (require.requireFace3DReconstructorData) {
            face3DFlags |= 0x2L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MT3DFaceOption.MT_3DFACE_ENABLE_3DFACE_3D");
            }
        }
        if (require.requireFaceDL3DDataAdditionMesh) {
            dl3dFlags |= 0x2L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTDL3DOption.MT_DL3D_ENABLE_MESH");
            }
        }
        // Pose and blend-shape requests share the net bit 0x1, so either one or both give the same
        // mask.
        if (require.requireFaceDL3DDataAdditionPosEstimator || require.requireFaceDL3DDataAdditionBlendShapeFactor) {
            dl3dFlags |= 0x1L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTDL3DOption.MT_DL3D_ENABLE_NET");
            }
        }
        if (require.requireFaceDL3DDataAdditionRigging) {
            dl3dFlags |= 0x10L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTDL3DOption.MT_DL3D_ENABLE_RIGGING");
            }
        }
        dl3dOptionFlags = dl3dFlags;
        reconstruct2DModeFlags = reconstruct2DFlags;
        face3DOptionFlags = face3DFlags;
        return optionFlags;
    }

    //3D人脸 的Option额外处理，主要是对fov角的处理
    @Override
    public void configure3DFaceOption(MT3DFaceOption option, MTCameraDetectorFrameData dataFrame) {
        // The volatile mask is read once, so the OR and the nonzero check use the same value.
        long face3DFlags = face3DOptionFlags;
        option.option |= face3DFlags;
        // The fov angle is overridden only when some 3D-face bit is requested and a requirement
        // exists.
        if (face3DFlags != 0 && dataRequire != null) {
            option.fovAngle = dataRequire.requireFace3DReconstructorDataAdditionFovAngle;
        }
        // The 2.5D mode bits are ORed in even when the 3D-face mask is 0.
        option.Reconstruct2DMode |= reconstruct2DModeFlags;
    }

    /**
     * Clears the face data object in place; it is not republished here.
     */
    @Override
    public void resetFaceData() {
        getFaceData().reset();
    }

    /**
     * Runs the base refresh first, then publishes the current face data again when one exists.
     */
    @Override
    public void refreshNativeData() {
        super.refreshNativeData();

        MTEEFaceData data = getFaceData();
        if (data != null) {
            getNativeDataHolder().setNativeData(data);
        }
    }

    /**
     * True when any 2D or 3D reconstruction is requested, matching the condition that sets bit 0x1
     * of the 3D-face mask.
     */
    @Override
    public boolean needsFace2DReconstructor() {
        if (dataRequire == null) {
            return false;
        }
        return dataRequire.requireFace2DReconstructorV1Data ||
                dataRequire.requireFace2DReconstructorV2Data ||
                dataRequire.requireFace2DBackgroundReconstructorData ||
                dataRequire.requireFace3DReconstructorData;
    }

    /**
     * Only recorded here; it takes effect at the next onUpdateRequireData call.
     */
    public void setForceOpenFace2D(boolean forceOpenFace2D) {
        this.forceOpenFace2D = forceOpenFace2D;
    }

    /**
     * Publishes up to four reconstruction results, each only when the detector filled its array
     * and the stored requirement asks for it. Each kind has its own reused container, which is
     * reset, sized to the array length, filled per face and then published. dataRequire is read
     * without a null check, so onUpdateRequireData must have stored a requirement before results
     * arrive.
     */
    @Override
    public void onFace3DResult(MT3DFaceResult result) {
        if (result == null) {
            return;
        }
        // Reading the field once lets all four checks use the same requirement, even if it is
        // replaced meanwhile.
        final MTEEDataRequire dataRequire = this.dataRequire;
        if (result.threeDFace25Ds_V1 != null && dataRequire.requireFace2DReconstructorV1Data) {
            if (reconstruct2DV1Data == null) {
                reconstruct2DV1Data = new MTEEFace2DReconstructorData();
            } else {
                reconstruct2DV1Data.reset();
            }
            // Type 0 marks V1; the V2 and background blocks set 1 and 2.
            reconstruct2DV1Data.setFace2DReconstructorType(0);
            int facesCount = result.threeDFace25Ds_V1.length;
            reconstruct2DV1Data.setFaceCount(facesCount);
            for (int i = 0; i < facesCount; i++) {
                MT3DFace2D mt3DFace2D = result.threeDFace25Ds_V1[i];
                // The face ID is set even when a face has no mesh; mesh counts and arrays are set
                // only when face2DMesh exists.
                reconstruct2DV1Data.setFaceID(i, mt3DFace2D.faceID);
                if (mt3DFace2D.face2DMesh != null) {
                    reconstruct2DV1Data.setTriangleNum(i, mt3DFace2D.face2DMesh.nTriangle);
                    reconstruct2DV1Data.setVertexNum(i, mt3DFace2D.face2DMesh.nVertex);
                    reconstruct2DV1Data.setReconstructTriangleIndex(i, mt3DFace2D.face2DMesh.triangleIndexData);
                    reconstruct2DV1Data.setReconstructVertexs(i, mt3DFace2D.face2DMesh.vertexsData);
                    reconstruct2DV1Data.setReconstructTextureCoordinates(i, mt3DFace2D.face2DMesh.textureCoordinatesData);
                    // Standard vertices come from the face object, not from its mesh.
                    reconstruct2DV1Data.setReconstructStandTextureCoordinates(i, mt3DFace2D.standVertsData);
                }
            }
            getNativeDataHolder().setNativeData(reconstruct2DV1Data);
        }

        if (result.threeDFace25Ds_V2 != null && dataRequire.requireFace2DReconstructorV2Data) {
            if (reconstruct2DV2Data == null) {
                reconstruct2DV2Data = new MTEEFace2DReconstructorData();
            } else {
                reconstruct2DV2Data.reset();
            }
            reconstruct2DV2Data.setFace2DReconstructorType(1);
            int facesCount = result.threeDFace25Ds_V2.length;
            reconstruct2DV2Data.setFaceCount(facesCount);
            for (int i = 0; i < facesCount; i++) {
                MT3DFace2D mt3DFace2D = result.threeDFace25Ds_V2[i];
                reconstruct2DV2Data.setFaceID(i, mt3DFace2D.faceID);
                if (mt3DFace2D.face2DMesh != null) {
                    reconstruct2DV2Data.setTriangleNum(i, mt3DFace2D.face2DMesh.nTriangle);
                    reconstruct2DV2Data.setVertexNum(i, mt3DFace2D.face2DMesh.nVertex);
                    reconstruct2DV2Data.setReconstructTriangleIndex(i, mt3DFace2D.face2DMesh.triangleIndexData);
                    reconstruct2DV2Data.setReconstructVertexs(i, mt3DFace2D.face2DMesh.vertexsData);
                    reconstruct2DV2Data.setReconstructTextureCoordinates(i, mt3DFace2D.face2DMesh.textureCoordinatesData);
                    reconstruct2DV2Data.setReconstructStandTextureCoordinates(i, mt3DFace2D.standVertsData);
                }
            }

            getNativeDataHolder().setNativeData(reconstruct2DV2Data);
        }

        if (result.threeDFace2DBackGrounds != null && dataRequire.requireFace2DBackgroundReconstructorData) {
            if (reconstruct2DBackgroundData == null) {
                reconstruct2DBackgroundData = new MTEEFace2DReconstructorData();
            } else {
                reconstruct2DBackgroundData.reset();
            }
            // Background data sets type 2 and, unlike V1 and V2, sets no standard texture
            // coordinates.
            reconstruct2DBackgroundData.setFace2DReconstructorType(2);
            int facesCount = result.threeDFace2DBackGrounds.length;
            reconstruct2DBackgroundData.setFaceCount(facesCount);
            for (int i = 0; i < facesCount; i++) {
                MT3DFace2D mt3DFace2D = result.threeDFace2DBackGrounds[i];
                reconstruct2DBackgroundData.setFaceID(i, mt3DFace2D.faceID);
                if (mt3DFace2D.face2DMesh != null) {
                    reconstruct2DBackgroundData.setTriangleNum(i, mt3DFace2D.face2DMesh.nTriangle);
                    reconstruct2DBackgroundData.setVertexNum(i, mt3DFace2D.face2DMesh.nVertex);
                    reconstruct2DBackgroundData.setReconstructTriangleIndex(i, mt3DFace2D.face2DMesh.triangleIndexData);
                    reconstruct2DBackgroundData.setReconstructVertexs(i, mt3DFace2D.face2DMesh.vertexsData);
                    reconstruct2DBackgroundData.setReconstructTextureCoordinates(i, mt3DFace2D.face2DMesh.textureCoordinatesData);
                }
            }

            getNativeDataHolder().setNativeData(reconstruct2DBackgroundData);
        }

        if (result.threeDFace3Ds != null && dataRequire.requireFace3DReconstructorData) {
            if (reconstruct3DData == null) {
                reconstruct3DData = new MTEEFace3DReconstructorData();
            } else {
                reconstruct3DData.reset();
            }
            int facesCount = result.threeDFace3Ds.length;
            reconstruct3DData.setFaceCount(facesCount);
            for (int i = 0; i < facesCount; i++) {
                MT3DFace3D mt3DFace3D = result.threeDFace3Ds[i];
                // Null faces are skipped after the count is set, so their slot keeps its reset
                // state and gets no ID.
                if (mt3DFace3D == null) {
                    continue;
                }
                reconstruct3DData.setFaceID(i, mt3DFace3D.faceID);
                MTFace3DReconstructData reconstructData = mt3DFace3D.face3DReconstructData;
                // Without reconstruct data, only the ID is filled for this face.
                if (reconstructData == null) {
                    continue;
                }
                MTFace3DMesh vertexsData = reconstructData.Mesh3D;
                if (vertexsData != null) {
                    reconstruct3DData.setMeshTriangleNum(i, mt3DFace3D.face3DReconstructData.Mesh3D.nTriangle);
                    reconstruct3DData.setMeshTriangleNumWithoutLips(i, mt3DFace3D.face3DReconstructData.Mesh3D.nTriangleNoLips);
                    reconstruct3DData.setMeshVertexNum(i, mt3DFace3D.face3DReconstructData.Mesh3D.nVertex);
                    reconstruct3DData.setReconstructVertexs(i, mt3DFace3D.face3DReconstructData.Mesh3D.vecReconstructVertexs);

                    // The V1 setter takes vecTextureCoordinatesV1 and the V2 setter takes
                    // vecTextureCoordinates.
                    reconstruct3DData.setTextureCoordinatesV1(i, mt3DFace3D.face3DReconstructData.Mesh3D.vecTextureCoordinatesV1);
                    reconstruct3DData.setTextureCoordinatesV2(i, mt3DFace3D.face3DReconstructData.Mesh3D.vecTextureCoordinates);

                    reconstruct3DData.setTriangleIndex(i, mt3DFace3D.face3DReconstructData.Mesh3D.vecTriangleIndex);
                    reconstruct3DData.setVertexNormals(i, mt3DFace3D.face3DReconstructData.Mesh3D.vecVertexNormals);

                    // Mean and neutral faces come from the face object but are set only when the
                    // mesh exists.
                    reconstruct3DData.setMeanFace(i, mt3DFace3D.vecMeanFace);
                    reconstruct3DData.setNeuFace(i, mt3DFace3D.vecNeuFace);

                    final float[] vecPerspectMVP = mt3DFace3D.vecPerspectMVP;
                    // The perspective matrix and camera parameters are skipped individually when
                    // null, leaving the rest of the mesh data in place.
                    if (vecPerspectMVP != null) {
                        reconstruct3DData.setPerspectMVP(i, vecPerspectMVP);
                    }
                    final float[] vecPerspectCameraParam = mt3DFace3D.vecPerspectCameraParam;
                    if (vecPerspectCameraParam != null) {
                        reconstruct3DData.setPerspectCameraParam(i, vecPerspectCameraParam);
                    }
                }
                // Posture does not depend on the mesh, so camera parameters and the NDC matrix can
                // be set without mesh data.
                MTFace3DPosture posture = mt3DFace3D.face3DReconstructData.Posture;
                if (posture != null) {
                    reconstruct3DData.setCameraParam(i, posture.vecCameraParam);
                    reconstruct3DData.setMatToNDC(i, mt3DFace3D.face3DReconstructData.Posture.vecMatToNDC);
                }
            }

            // Published even when the array is empty, with a face count of 0.
            getNativeDataHolder().setNativeData(reconstruct3DData);
        }
    }

    /**
     * Uses the same nonzero test that gates meshGeneration in configureFaceOption.
     */
    @Override
    public boolean isFaceOptionEnabled() {
        return getDetectOptionFlags() != 0L;
    }
}
