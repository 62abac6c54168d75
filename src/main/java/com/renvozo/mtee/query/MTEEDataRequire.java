/*
 * Holds a set of request flags and a few numeric settings in public Java fields, and copies them
 * to and from a native object identified by a long handle. Callers read or edit the fields
 * directly, then call sync to push every value to the native side, or load to overwrite every
 * field with what the native side reports. Each field is paired with one native getter and one
 * native setter, and load and sync walk the fields in the same order. The class keeps no handle of
 * its own, so the caller must pass the right live handle on each call; clone gives an independent
 * copy that can be edited and synced separately.
 */
package com.renvozo.mtee.query;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * All fields are primitives (boolean, int or float), so the copy made by clone shares no state
 * with the original. No field is final or volatile, and nothing takes a lock, so when one instance
 * is used from several threads the caller must order field writes, load and sync itself; otherwise
 * a reader can see some fields refreshed and others not.
 */
public class MTEEDataRequire implements Cloneable {

    /**
     * Every boolean field starts false, so a new instance requests nothing until a caller sets a
     * flag or runs load. sync sends these defaults as well, so a flag left false here turns off
     * the matching native flag even if earlier code had turned it on.
     */
    public boolean requireSourceGrayImage = false;
    /**
     * The gray and color source flags are separate booleans; both can be true at once, and the GPU
     * flag below is sent whatever their values are.
     */
    public boolean requireSourceColorImage = false;
    //允许通过配置选择使用GPU的Buffer或者CPU的Buffer来存储原图数据
    public boolean requireSourceImageGPU = false;

    /**
     * The touch, animal and food requests are single booleans with no addition flags attached;
     * each maps to exactly one native getter and one native setter.
     */
    public boolean requireTouchListener = false;

    public boolean requireAnimalData = false;

    public boolean requireFoodData = false;

    /**
     * requireFaceData and the requireFaceDataAddition fields after it are all separate values on
     * the Java side. Nothing here ties an addition flag to the base flag, so an addition set true
     * while requireFaceData is false is sent exactly as it stands; the Java code never checks or
     * adjusts such combinations.
     */
    public boolean requireFaceData = false;
    /**
     * Int count that starts at 0. sync passes it to the native setter with no range check or
     * clamping, so zero, negative or very large values go through unchanged, and load replaces it
     * with whatever int the native getter returns.
     */
    public int requireFaceDataAdditionLimitMaxFaceCount = 0;
    public boolean requireFaceDataAdditionHead = false;
    public boolean requireFaceDataAdditionEar = false;
    public boolean requireFaceDataAdditionNeck = false;
    public boolean requireFaceDataAdditionMouthMask = false;
    public boolean requireFaceDataAdditionFaceMask = false;
    public boolean requireFaceDataAdditionMouthRegionMask = false;
    public boolean requireFaceDataAdditionPosEstimator = false;
    public boolean requireFaceDataAdditionGender = false;
    public boolean requireFaceDataAdditionAge = false;
    public boolean requireFaceDataAdditionEyelid = false;
    public boolean requireFaceDataAdditionEmotion = false;
    /**
     * The 3DFA and 3DFA mesh flags are sent as two separate calls, so the mesh flag can be true
     * while the 3DFA flag is false.
     */
    public boolean requireFaceDataAddition3DFA = false;
    public boolean requireFaceDataAddition3DFAMesh = false;
    public boolean requireFace2DReconstructorV1Data = false;
    public boolean requireFace2DReconstructorV2Data = false;
    public boolean requireFace2DBackgroundReconstructorData = false;
    public boolean requireFace3DReconstructorData = false;
    /**
     * The only float field, and the only numeric field in the face group with a non-zero start
     * value. A new instance that is synced without any assignment sends 45.f, while after load
     * this field holds the native value instead.
     */
    public float requireFace3DReconstructorDataAdditionFovAngle = 45.f;
    /**
     * The DL3D base flag and its four addition flags follow the same pattern as the face
     * additions: five independent booleans, each with its own native pair, with no dependency
     * enforced here.
     */
    public boolean requireFaceDL3DData = false;
    public boolean requireFaceDL3DDataAdditionMesh = false;
    public boolean requireFaceDL3DDataAdditionPosEstimator = false;
    public boolean requireFaceDL3DDataAdditionBlendShapeFactor = false;
    public boolean requireFaceDL3DDataAdditionRigging = false;
    public boolean requireShoulderData = false;

    /**
     * The hand group has a base flag, an int limit that starts at 0, and a pose flag. Like the
     * face count, the limit travels as a plain int in both directions, with no checks.
     */
    public boolean requireHandData = false;
    public int requireHandDataAdditionLimitMaxHandCount = 0;
    public boolean requireHandDataAdditionPose = false;
    public boolean requireNailsData = false;
    /**
     * Each mask here comes as a triple: a base flag plus AdditionCPU and AdditionGPU flags. The
     * three are sent in separate native calls, so both CPU and GPU set true, or either set without
     * the base, is passed on without complaint. What such a mix means is not decided in this
     * class.
     */
    public boolean requireBodyMask = false;
    public boolean requireBodyMaskAdditionCPU = false;
    public boolean requireBodyMaskAdditionGPU = false;
    public boolean requireWholeBodyMask = false;
    public boolean requireWholeBodyMaskAdditionCPU = false;
    public boolean requireWholeBodyMaskAdditionGPU = false;
    public boolean requireHairMask = false;
    public boolean requireHairMaskAdditionCPU = false;
    public boolean requireHairMaskAdditionGPU = false;
    public boolean requireSkyMask = false;
    public boolean requireSkyMaskAdditionCPU = false;
    public boolean requireSkyMaskAdditionGPU = false;
    public boolean requireSkinMask = false;
    public boolean requireSkinMaskAdditionCPU = false;
    public boolean requireSkinMaskAdditionGPU = false;
    public boolean requireHeadMask = false;
    public boolean requireHeadMaskAdditionCPU = false;
    public boolean requireHeadMaskAdditionGPU = false;
    public boolean requireNevusMask = false;
    public boolean requireNevusMaskAdditionCPU = false;
    public boolean requireNevusMaskAdditionGPU = false;
    public boolean requireFaceContourMask = false;
    public boolean requireFaceContourMaskAdditionCPU = false;
    public boolean requireFaceContourMaskAdditionGPU = false;
    public boolean requireClothMask = false;
    public boolean requireClothMaskAdditionCPU = false;
    public boolean requireClothMaskAdditionGPU = false;
    public boolean requireFaceNeckLineMask = false;
    public boolean requireFaceNeckLineMaskAdditionCPU = false;
    public boolean requireFaceNeckLineMaskAdditionGPU = false;

    /**
     * The body flags, including requireBodyInOne and the human, joint and contour additions, are
     * independent booleans. Setting an addition here does not set requireBody.
     */
    public boolean requireBody = false;
    public boolean requireBodyInOne = false;
    public boolean requireBodyAdditionHuman = false;
    public boolean requireBodyAdditionJoint = false;
    public boolean requireBodyAdditionContour = false;
    /**
     * The AR flags are plain booleans. requireARPlaneAnchor and its Horizontal and Vertical
     * variants are three separate values, so setting only Horizontal leaves the base flag false in
     * what sync sends.
     */
    public boolean requireARGyroscopeQuaternion = false;
    public boolean requireARFaceMesh = false;
    public boolean requireARPointCloud = false;
    public boolean requireARWorldTracking = false;
    public boolean requireARPlaneAnchor = false;
    public boolean requireARPlaneAnchorHorizontal = false;
    public boolean requireARPlaneAnchorVertical = false;
    public boolean requireARLightEstimate = false;
    public boolean requireARInstantPlacement = false;
    /**
     * The CG flag has CPU and GPU additions, following the same three-flag pattern as the masks
     * above.
     */
    public boolean requireCG = false;
    public boolean requireCGAdditionCPU = false;
    public boolean requireCGAdditionGPU = false;
    public boolean requireCompactBeautyData = false;
    /**
     * Unlike the other int fields, this one starts at -1 rather than 0. sync sends -1 unless a
     * caller or load has assigned another value, and the Java side does not validate whatever int
     * is stored here.
     */
    public int requireEyelidRealtimeModelType = -1;
    public boolean requireARSkeleton = false;
    public boolean requireHuman3D = false;
    /**
     * This is the last field. Any new field needs a line in load, a line in sync and a native
     * getter and setter pair. A field missing from load keeps its Java value after load, and one
     * missing from sync never reaches the native object.
     */
    public boolean requireSpaceDepth = false;

    /**
     * Object.clone copies the object field by field. Because the class implements Cloneable, that
     * call does not throw here, yet the throws clause stays in the signature, so callers still
     * have to catch or declare CloneNotSupportedException. The cast is needed because Object.clone
     * returns Object. The copy carries no handle and no link to any native object.
     */
    @NonNull
    @Override
    public MTEEDataRequire clone() throws CloneNotSupportedException {
        return (MTEEDataRequire) super.clone();
    }

    /**
     * RestrictTo with LIBRARY scope marks load for use only inside the same library, and Android
     * lint warns about calls from outside it. The handle is passed unchecked to every native call.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long self) {
        // Fields are overwritten one native call at a time, top to bottom. If a native call
        // throws, the fields above it already hold new values and the ones below keep their old
        // values, so the instance can be left half refreshed. load reads no Java state, so any
        // local edits made since the last sync are lost.
        requireSourceGrayImage = native_isRequireSourceGrayImage(self);
        requireSourceColorImage = native_isRequireSourceColorImage(self);
        requireSourceImageGPU = native_isRequireSourceImageGPU(self);
        requireTouchListener = native_isRequireTouchListener(self);
        requireAnimalData = native_isRequireAnimalData(self);
        requireFoodData = native_isRequireFoodData(self);
        requireFaceData = native_isRequireFaceData(self);
        // The int and float reads (this count, the angle below, the hand count and the eyelid
        // type) replace the Java start values of 0, 45.f and -1. After load, those values no
        // longer say anything about the instance.
        requireFaceDataAdditionLimitMaxFaceCount = native_getRequireFaceDataAdditionLimitMaxFaceCount(self);
        requireFaceDataAdditionHead = native_isRequireFaceDataAdditionHead(self);
        requireFaceDataAdditionEar = native_isRequireFaceDataAdditionEar(self);
        requireFaceDataAdditionNeck = native_isRequireFaceDataAdditionNeck(self);
        requireFaceDataAdditionMouthMask = native_isRequireFaceDataAdditionMouthMask(self);
        requireFaceDataAdditionFaceMask = native_isRequireFaceDataAdditionFaceMask(self);
        requireFaceDataAdditionMouthRegionMask = native_isRequireFaceDataAdditionMouthRegionMask(self);
        requireFaceDataAdditionPosEstimator = native_isRequireFaceDataAdditionPosEstimator(self);
        requireFaceDataAdditionGender = native_isRequireFaceDataAdditionGender(self);
        requireFaceDataAdditionAge = native_isRequireFaceDataAdditionAge(self);
        requireFaceDataAdditionEyelid = native_isRequireFaceDataAdditionEyelid(self);
        requireFaceDataAdditionEmotion = native_isRequireFaceDataAdditionEmotion(self);
        requireFaceDataAddition3DFA = native_isRequireFaceDataAddition3DFA(self);
        requireFaceDataAddition3DFAMesh = native_isRequireFaceDataAddition3DFAMesh(self);
        requireFace2DReconstructorV1Data = native_isRequireFace2DReconstructorV1Data(self);
        requireFace2DReconstructorV2Data = native_isRequireFace2DReconstructorV2Data(self);
        requireFace2DBackgroundReconstructorData = native_isRequireFace2DBackgroundReconstructorData(self);
        requireFace3DReconstructorData = native_isRequireFace3DReconstructorData(self);
        // Float read. This is the only call in load whose result is not a boolean or an int.
        requireFace3DReconstructorDataAdditionFovAngle = native_getRequireFace3DReconstructorDataAdditionFovAngle(self);
        requireFaceDL3DData = native_isRequireFaceDL3DData(self);
        requireFaceDL3DDataAdditionMesh = native_isRequireFaceDL3DDataAdditionMesh(self);
        requireFaceDL3DDataAdditionPosEstimator = native_isRequireFaceDL3DDataAdditionPosEstimator(self);
        requireFaceDL3DDataAdditionBlendShapeFactor = native_isRequireFaceDL3DDataAdditionBlendShapeFactor(self);
        requireFaceDL3DDataAdditionRigging = native_isRequireFaceDL3DDataAdditionRigging(self);
        requireShoulderData = native_isRequireShoulderData(self);
        requireHandData = native_isRequireHandData(self);
        // The hand count is read between the hand base flag and the pose flag, matching the order
        // of the field declarations.
        requireHandDataAdditionLimitMaxHandCount = native_getRequireHandDataAdditionLimitMaxHandCount(self);
        requireHandDataAdditionPose = native_isRequireHandDataAdditionPose(self);
        requireNailsData = native_isRequireNailsData(self);
        // From here the mask triples are read in declaration order, body through face neck line.
        // Each base, CPU and GPU value comes from its own native getter.
        requireBodyMask = native_isRequireBodyMask(self);
        requireBodyMaskAdditionCPU = native_isRequireBodyMaskAdditionCPU(self);
        requireBodyMaskAdditionGPU = native_isRequireBodyMaskAdditionGPU(self);
        requireWholeBodyMask = native_isRequireWholeBodyMask(self);
        requireWholeBodyMaskAdditionCPU = native_isRequireWholeBodyMaskAdditionCPU(self);
        requireWholeBodyMaskAdditionGPU = native_isRequireWholeBodyMaskAdditionGPU(self);
        requireHairMask = native_isRequireHairMask(self);
        requireHairMaskAdditionCPU = native_isRequireHairMaskAdditionCPU(self);
        requireHairMaskAdditionGPU = native_isRequireHairMaskAdditionGPU(self);
        requireSkyMask = native_isRequireSkyMask(self);
        requireSkyMaskAdditionCPU = native_isRequireSkyMaskAdditionCPU(self);
        requireSkyMaskAdditionGPU = native_isRequireSkyMaskAdditionGPU(self);
        requireSkinMask = native_isRequireSkinMask(self);
        requireSkinMaskAdditionCPU = native_isRequireSkinMaskAdditionCPU(self);
        requireSkinMaskAdditionGPU = native_isRequireSkinMaskAdditionGPU(self);
        requireHeadMask = native_isRequireHeadMask(self);
        requireHeadMaskAdditionCPU = native_isRequireHeadMaskAdditionCPU(self);
        requireHeadMaskAdditionGPU = native_isRequireHeadMaskAdditionGPU(self);
        requireNevusMask = native_isRequireNevusMask(self);
        requireNevusMaskAdditionCPU = native_isRequireNevusMaskAdditionCPU(self);
        requireNevusMaskAdditionGPU = native_isRequireNevusMaskAdditionGPU(self);
        requireFaceContourMask = native_isRequireFaceContourMask(self);
        requireFaceContourMaskAdditionCPU = native_isRequireFaceContourMaskAdditionCPU(self);
        requireFaceContourMaskAdditionGPU = native_isRequireFaceContourMaskAdditionGPU(self);
        requireClothMask = native_isRequireClothMask(self);
        requireClothMaskAdditionCPU = native_isRequireClothMaskAdditionCPU(self);
        requireClothMaskAdditionGPU = native_isRequireClothMaskAdditionGPU(self);
        requireFaceNeckLineMask = native_isRequireFaceNeckLineMask(self);
        requireFaceNeckLineMaskAdditionCPU = native_isRequireFaceNeckLineMaskAdditionCPU(self);
        requireFaceNeckLineMaskAdditionGPU = native_isRequireFaceNeckLineMaskAdditionGPU(self);
        requireBody = native_isRequireBody(self);
        requireBodyInOne = native_isRequireBodyInOne(self);
        requireBodyAdditionHuman = native_isRequireBodyAdditionHuman(self);
        requireBodyAdditionJoint = native_isRequireBodyAdditionJoint(self);
        requireBodyAdditionContour = native_isRequireBodyAdditionContour(self);
        // The AR getters fill nine separate booleans. No value is derived from another, so after
        // load the base plane anchor flag and its two variants can disagree.
        requireARGyroscopeQuaternion = native_isRequireARGyroscopeQuaternion(self);
        requireARFaceMesh = native_isRequireARFaceMesh(self);
        requireARPointCloud = native_isRequireARPointCloud(self);
        requireARWorldTracking = native_isRequireARWorldTracking(self);
        requireARPlaneAnchor = native_isRequireARPlaneAnchor(self);
        requireARPlaneAnchorHorizontal = native_isRequireARPlaneAnchorHorizontal(self);
        requireARPlaneAnchorVertical = native_isRequireARPlaneAnchorVertical(self);
        requireARLightEstimate = native_isRequireARLightEstimate(self);
        requireARInstantPlacement = native_isRequireARInstantPlacement(self);
        requireCG = native_isRequireCG(self);
        requireCGAdditionCPU = native_isRequireCGAdditionCPU(self);
        requireCGAdditionGPU = native_isRequireCGAdditionGPU(self);
        requireCompactBeautyData = native_isRequireCompactBeautyData(self);
        // Int read that can replace the -1 start value with any int the native getter returns.
        requireEyelidRealtimeModelType = native_getRequireEyelidRealtimeModelType(self);
        requireARSkeleton = native_isRequireARSkeleton(self);
        requireHuman3D = native_isRequireHuman3D(self);
        // Last read in load. It mirrors the last write in sync, so the two lists can be checked
        // side by side.
        requireSpaceDepth = native_isRequireSpaceDepth(self);
    }

    /**
     * Same library-only restriction as load. The handle must refer to the object that the fields
     * are meant to configure.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void sync(long self) {
        // Every field is sent on every call, including defaults that were never touched, so sync
        // is a full overwrite and not a delta. For example, a new instance with only
        // requireHandData set to true sends true for that one call and false, 0, 45.f or -1 for
        // every other value, which clears native settings made earlier. The calls run in the same
        // order as in load.
        native_setRequireSourceGrayImage(self, requireSourceGrayImage);
        native_setRequireSourceColorImage(self, requireSourceColorImage);
        native_setRequireSourceImageGPU(self, requireSourceImageGPU);
        native_setRequireTouchListener(self, requireTouchListener);
        native_setRequireAnimalData(self, requireAnimalData);
        native_setRequireFoodData(self, requireFoodData);
        native_setRequireFaceData(self, requireFaceData);
        // The int is passed straight through, so a negative value reaches the native setter
        // unchanged.
        native_setRequireFaceDataAdditionLimitMaxFaceCount(self, requireFaceDataAdditionLimitMaxFaceCount);
        native_setRequireFaceDataAdditionHead(self, requireFaceDataAdditionHead);
        native_setRequireFaceDataAdditionEar(self, requireFaceDataAdditionEar);
        native_setRequireFaceDataAdditionNeck(self, requireFaceDataAdditionNeck);
        native_setRequireFaceDataAdditionMouthMask(self, requireFaceDataAdditionMouthMask);
        native_setRequireFaceDataAdditionFaceMask(self, requireFaceDataAdditionFaceMask);
        native_setRequireFaceDataAdditionMouthRegionMask(self, requireFaceDataAdditionMouthRegionMask);
        native_setRequireFaceDataAdditionPosEstimator(self, requireFaceDataAdditionPosEstimator);
        native_setRequireFaceDataAdditionGender(self, requireFaceDataAdditionGender);
        native_setRequireFaceDataAdditionAge(self, requireFaceDataAdditionAge);
        native_setRequireFaceDataAdditionEyelid(self, requireFaceDataAdditionEyelid);
        native_setRequireFaceDataAdditionEmotion(self, requireFaceDataAdditionEmotion);
        native_setRequireFaceDataAddition3DFA(self, requireFaceDataAddition3DFA);
        native_setRequireFaceDataAddition3DFAMesh(self, requireFaceDataAddition3DFAMesh);
        native_setRequireFace2DReconstructorV1Data(self, requireFace2DReconstructorV1Data);
        native_setRequireFace2DReconstructorV2Data(self, requireFace2DReconstructorV2Data);
        native_setRequireFace2DBackgroundReconstructorData(self, requireFace2DBackgroundReconstructorData);
        native_setRequireFace3DReconstructorData(self, requireFace3DReconstructorData);
        // The float is passed unchanged. This is the only float setter, and its argument must stay
        // a float to match the native signature.
        native_setRequireFace3DReconstructorDataAdditionFovAngle(self, requireFace3DReconstructorDataAdditionFovAngle);
        native_setRequireFaceDL3DData(self, requireFaceDL3DData);
        native_setRequireFaceDL3DDataAdditionMesh(self, requireFaceDL3DDataAdditionMesh);
        native_setRequireFaceDL3DDataAdditionPosEstimator(self, requireFaceDL3DDataAdditionPosEstimator);
        native_setRequireFaceDL3DDataAdditionBlendShapeFactor(self, requireFaceDL3DDataAdditionBlendShapeFactor);
        native_setRequireFaceDL3DDataAdditionRigging(self, requireFaceDL3DDataAdditionRigging);
        native_setRequireShoulderData(self, requireShoulderData);
        native_setRequireHandData(self, requireHandData);
        // Like the face count, the hand limit is sent without clamping.
        native_setRequireHandDataAdditionLimitMaxHandCount(self, requireHandDataAdditionLimitMaxHandCount);
        native_setRequireHandDataAdditionPose(self, requireHandDataAdditionPose);
        native_setRequireNailsData(self, requireNailsData);
        // The mask triples are written base first, then CPU, then GPU. Each is its own native
        // call, so if one throws partway through, some flags in the group are updated and others
        // are not.
        native_setRequireBodyMask(self, requireBodyMask);
        native_setRequireBodyMaskAdditionCPU(self, requireBodyMaskAdditionCPU);
        native_setRequireBodyMaskAdditionGPU(self, requireBodyMaskAdditionGPU);
        native_setRequireWholeBodyMask(self, requireWholeBodyMask);
        native_setRequireWholeBodyMaskAdditionCPU(self, requireWholeBodyMaskAdditionCPU);
        native_setRequireWholeBodyMaskAdditionGPU(self, requireWholeBodyMaskAdditionGPU);
        native_setRequireHairMask(self, requireHairMask);
        native_setRequireHairMaskAdditionCPU(self, requireHairMaskAdditionCPU);
        native_setRequireHairMaskAdditionGPU(self, requireHairMaskAdditionGPU);
        native_setRequireSkyMask(self, requireSkyMask);
        native_setRequireSkyMaskAdditionCPU(self, requireSkyMaskAdditionCPU);
        native_setRequireSkyMaskAdditionGPU(self, requireSkyMaskAdditionGPU);
        native_setRequireSkinMask(self, requireSkinMask);
        native_setRequireSkinMaskAdditionCPU(self, requireSkinMaskAdditionCPU);
        native_setRequireSkinMaskAdditionGPU(self, requireSkinMaskAdditionGPU);
        native_setRequireHeadMask(self, requireHeadMask);
        native_setRequireHeadMaskAdditionCPU(self, requireHeadMaskAdditionCPU);
        native_setRequireHeadMaskAdditionGPU(self, requireHeadMaskAdditionGPU);
        native_setRequireNevusMask(self, requireNevusMask);
        native_setRequireNevusMaskAdditionCPU(self, requireNevusMaskAdditionCPU);
        native_setRequireNevusMaskAdditionGPU(self, requireNevusMaskAdditionGPU);
        native_setRequireFaceContourMask(self, requireFaceContourMask);
        native_setRequireFaceContourMaskAdditionCPU(self, requireFaceContourMaskAdditionCPU);
        native_setRequireFaceContourMaskAdditionGPU(self, requireFaceContourMaskAdditionGPU);
        native_setRequireClothMask(self, requireClothMask);
        native_setRequireClothMaskAdditionCPU(self, requireClothMaskAdditionCPU);
        native_setRequireClothMaskAdditionGPU(self, requireClothMaskAdditionGPU);
        native_setRequireFaceNeckLineMask(self, requireFaceNeckLineMask);
        native_setRequireFaceNeckLineMaskAdditionCPU(self, requireFaceNeckLineMaskAdditionCPU);
        native_setRequireFaceNeckLineMaskAdditionGPU(self, requireFaceNeckLineMaskAdditionGPU);
        native_setRequireBody(self, requireBody);
        native_setRequireBodyInOne(self, requireBodyInOne);
        native_setRequireBodyAdditionHuman(self, requireBodyAdditionHuman);
        native_setRequireBodyAdditionJoint(self, requireBodyAdditionJoint);
        native_setRequireBodyAdditionContour(self, requireBodyAdditionContour);
        // The AR and CG flags are written one by one, in the same order as in load.
        native_setRequireARGyroscopeQuaternion(self, requireARGyroscopeQuaternion);
        native_setRequireARFaceMesh(self, requireARFaceMesh);
        native_setRequireARPointCloud(self, requireARPointCloud);
        native_setRequireARWorldTracking(self, requireARWorldTracking);
        native_setRequireARPlaneAnchor(self, requireARPlaneAnchor);
        native_setRequireARPlaneAnchorHorizontal(self, requireARPlaneAnchorHorizontal);
        native_setRequireARPlaneAnchorVertical(self, requireARPlaneAnchorVertical);
        native_setRequireARLightEstimate(self, requireARLightEstimate);
        native_setRequireARInstantPlacement(self, requireARInstantPlacement);
        native_setRequireCG(self, requireCG);
        native_setRequireCGAdditionCPU(self, requireCGAdditionCPU);
        native_setRequireCGAdditionGPU(self, requireCGAdditionGPU);
        native_setRequireCompactBeautyData(self, requireCompactBeautyData);
        // Sends -1 for a never-assigned instance, because that is the field's start value.
        native_setRequireEyelidRealtimeModelType(self, requireEyelidRealtimeModelType);
        native_setRequireARSkeleton(self, requireARSkeleton);
        native_setRequireHuman3D(self, requireHuman3D);
        // Last write. If a native setter throws before this point, every setter after it is
        // skipped, so the native object can hold a mix of old and new values.
        native_setRequireSpaceDepth(self, requireSpaceDepth);
    }

    /**
     * Every native method takes the handle as its first argument. Getters named is return boolean,
     * getters named get return int or float, and setters return nothing. Native methods are bound
     * by name and parameter types, not by parameter names, so renaming a method or changing its
     * types breaks the binding and the call throws UnsatisfiedLinkError. Parameter names can
     * change without effect.
     */
    private native boolean native_isRequireSourceGrayImage(long self);

    private native void native_setRequireSourceGrayImage(long self, boolean requireSourceGrayImage);

    private native boolean native_isRequireSourceColorImage(long self);

    private native void native_setRequireSourceColorImage(long self, boolean requireSourceColorImage);

    /**
     * The getter and setter for the GPU source flag. load and sync use them like the gray and
     * color pairs above.
     */
    private native boolean native_isRequireSourceImageGPU(long self);

    private native void native_setRequireSourceImageGPU(long self, boolean requireSourceImageGPU);


    private native boolean native_isRequireTouchListener(long self);

    private native void native_setRequireTouchListener(long self, boolean requireTouchListener);

    private native boolean native_isRequireAnimalData(long self);

    private native void native_setRequireAnimalData(long self, boolean requireAnimalData);

    private native boolean native_isRequireFoodData(long self);

    private native void native_setRequireFoodData(long self, boolean requireFoodData);

    private native boolean native_isRequireFaceData(long self);

    private native void native_setRequireFaceData(long self, boolean requireFaceData);

    /**
     * Int getter and setter pair for the face count. Their types must stay int to match the field
     * and the native signature.
     */
    private native int native_getRequireFaceDataAdditionLimitMaxFaceCount(long self);

    private native void native_setRequireFaceDataAdditionLimitMaxFaceCount(long self, int maxFaceCount);

    private native boolean native_isRequireFaceDataAdditionHead(long self);

    private native void native_setRequireFaceDataAdditionHead(long self, boolean requireFaceDataAdditionHead);

    private native boolean native_isRequireFaceDataAdditionEar(long self);

    private native void native_setRequireFaceDataAdditionEar(long self, boolean requireFaceDataAdditionEar);

    private native boolean native_isRequireFaceDataAdditionNeck(long self);

    private native void native_setRequireFaceDataAdditionNeck(long self, boolean requireFaceDataAdditionNeck);

    private native boolean native_isRequireFaceDataAdditionMouthMask(long self);

    private native void native_setRequireFaceDataAdditionMouthMask(long self, boolean requireFaceDataAdditionMouthMask);

    private native boolean native_isRequireFaceDataAdditionFaceMask(long self);

    private native void native_setRequireFaceDataAdditionFaceMask(long self, boolean requireFaceDataAdditionFaceMask);

    private native boolean native_isRequireFaceDataAdditionMouthRegionMask(long self);

    private native void native_setRequireFaceDataAdditionMouthRegionMask(long self, boolean requireFaceDataAdditionMouthRegionMask);

    private native boolean native_isRequireFaceDataAdditionPosEstimator(long self);

    private native void native_setRequireFaceDataAdditionPosEstimator(long self, boolean requireFaceDataAdditionPosEstimator);

    private native boolean native_isRequireFaceDataAdditionGender(long self);

    private native void native_setRequireFaceDataAdditionGender(long self, boolean requireFaceDataAdditionGender);

    private native boolean native_isRequireFaceDataAdditionAge(long self);

    private native void native_setRequireFaceDataAdditionAge(long self, boolean requireFaceDataAdditionAge);

    private native boolean native_isRequireFaceDataAdditionEyelid(long self);

    private native void native_setRequireFaceDataAdditionEyelid(long self, boolean requireFaceDataAdditionEyelid);

    private native boolean native_isRequireFaceDataAdditionEmotion(long self);

    private native void native_setRequireFaceDataAdditionEmotion(long self, boolean requireFaceDataAdditionEmotion);

    private native boolean native_isRequireFaceDataAddition3DFA(long self);

    private native void native_setRequireFaceDataAddition3DFA(long self, boolean requireFaceDataAddition3DFA);

    private native boolean native_isRequireFaceDataAddition3DFAMesh(long self);

    private native void native_setRequireFaceDataAddition3DFAMesh(long self, boolean requireFaceDataAddition3DFAMesh);

    /**
     * The V1 and V2 reconstructor pairs are separate methods, matching the separate Java fields.
     */
    private native boolean native_isRequireFace2DReconstructorV1Data(long self);

    private native void native_setRequireFace2DReconstructorV1Data(long self, boolean requireFace2DReconstructorV1Data);


    private native boolean native_isRequireFace2DReconstructorV2Data(long self);

    private native void native_setRequireFace2DReconstructorV2Data(long self, boolean requireFace2DReconstructorV2Data);

    private native boolean native_isRequireFace2DBackgroundReconstructorData(long self);

    /**
     * The boolean argument is sent as given, like every other boolean setter.
     */
    private native void native_setRequireFace2DBackgroundReconstructorData(long self, boolean apply);

    private native boolean native_isRequireFace3DReconstructorData(long self);

    private native void native_setRequireFace3DReconstructorData(long self, boolean requireFace3DReconstructorData);

    /**
     * Float getter and setter pair. They are the only float members in this list and back the
     * angle field.
     */
    private native float native_getRequireFace3DReconstructorDataAdditionFovAngle(long self);

    private native void native_setRequireFace3DReconstructorDataAdditionFovAngle(long self, float requireFace3DReconstructorDataAdditionFovAngle);

    private native boolean native_isRequireFaceDL3DData(long self);

    private native void native_setRequireFaceDL3DData(long self, boolean requireFaceDL3DData);

    private native boolean native_isRequireFaceDL3DDataAdditionMesh(long self);

    private native void native_setRequireFaceDL3DDataAdditionMesh(long self, boolean requireFaceDL3DDataAdditionMesh);

    private native boolean native_isRequireFaceDL3DDataAdditionPosEstimator(long self);

    private native void native_setRequireFaceDL3DDataAdditionPosEstimator(long self, boolean requireFaceDL3DDataAdditionPosEstimator);

    private native boolean native_isRequireFaceDL3DDataAdditionBlendShapeFactor(long self);

    private native void native_setRequireFaceDL3DDataAdditionBlendShapeFactor(long self, boolean requireFaceDL3DDataAdditionBlendShapeFactor);

    private native boolean native_isRequireFaceDL3DDataAdditionRigging(long self);

    private native void native_setRequireFaceDL3DDataAdditionRigging(long self, boolean requireFaceDL3DDataAdditionRigging);

    private native boolean native_isRequireShoulderData(long self);

    private native void native_setRequireShoulderData(long self, boolean requireShoulderData);

    private native boolean native_isRequireHandData(long self);

    private native void native_setRequireHandData(long self, boolean requireHandData);

    /**
     * Int pair for the hand limit. Values move through them unchanged in both directions.
     */
    private native int native_getRequireHandDataAdditionLimitMaxHandCount(long self);

    private native void native_setRequireHandDataAdditionLimitMaxHandCount(long self, int maxHandCount);

    private native boolean native_isRequireHandDataAdditionPose(long self);

    private native void native_setRequireHandDataAdditionPose(long self, boolean requireAdditionPose);

    private native boolean native_isRequireNailsData(long self);

    private native void native_setRequireNailsData(long self, boolean requireNailsData);

    /**
     * From here the mask families are declared as getter and setter pairs for the base, CPU and
     * GPU flags, three pairs per mask.
     */
    private native boolean native_isRequireBodyMask(long self);

    private native void native_setRequireBodyMask(long self, boolean requireBodyMask);

    private native boolean native_isRequireBodyMaskAdditionCPU(long self);

    private native void native_setRequireBodyMaskAdditionCPU(long self, boolean requireBodyMaskAdditionCPU);

    private native boolean native_isRequireBodyMaskAdditionGPU(long self);

    private native void native_setRequireBodyMaskAdditionGPU(long self, boolean requireBodyMaskAdditionGPU);

    /**
     * The whole body mask pairs are declared without blank lines between them. The handle argument
     * is still the first parameter and takes the same value that load and sync pass in.
     */
    private native boolean native_isRequireWholeBodyMask(long self);
    private native void native_setRequireWholeBodyMask(long objectId, boolean requireWholeBodyMask);
    private native boolean native_isRequireWholeBodyMaskAdditionCPU(long self);
    private native void native_setRequireWholeBodyMaskAdditionCPU(long objectId, boolean requireWholeBodyMaskAdditionCPU);
    private native boolean native_isRequireWholeBodyMaskAdditionGPU(long self);
    private native void native_setRequireWholeBodyMaskAdditionGPU(long objectId, boolean requireWholeBodyMaskAdditionGPU);

    /**
     * Sky, skin and head are declared before hair here, unlike in load and sync. Declaration order
     * does not affect binding or the order in which calls are made.
     */
    private native boolean native_isRequireSkyMask(long self);

    private native void native_setRequireSkyMask(long self, boolean requireSkyMask);

    private native boolean native_isRequireSkyMaskAdditionCPU(long self);

    private native void native_setRequireSkyMaskAdditionCPU(long self, boolean requireSkyMaskAdditionCPU);

    private native boolean native_isRequireSkyMaskAdditionGPU(long self);

    private native void native_setRequireSkyMaskAdditionGPU(long self, boolean requireSkyMaskAdditionGPU);

    private native boolean native_isRequireSkinMask(long self);

    private native void native_setRequireSkinMask(long self, boolean requireSkinMask);

    private native boolean native_isRequireSkinMaskAdditionCPU(long self);

    private native void native_setRequireSkinMaskAdditionCPU(long self, boolean requireSkinMaskAdditionCPU);

    private native boolean native_isRequireSkinMaskAdditionGPU(long self);

    private native void native_setRequireSkinMaskAdditionGPU(long self, boolean requireSkinMaskAdditionGPU);

    private native boolean native_isRequireHeadMask(long self);

    private native void native_setRequireHeadMask(long self, boolean requireHeadMask);

    private native boolean native_isRequireHeadMaskAdditionCPU(long self);

    private native void native_setRequireHeadMaskAdditionCPU(long self, boolean requireHeadMaskAdditionCPU);

    private native boolean native_isRequireHeadMaskAdditionGPU(long self);

    private native void native_setRequireHeadMaskAdditionGPU(long self, boolean requireHeadMaskAdditionGPU);

    private native boolean native_isRequireHairMask(long self);

    private native void native_setRequireHairMask(long self, boolean requireHairMask);

    private native boolean native_isRequireHairMaskAdditionCPU(long self);

    private native void native_setRequireHairMaskAdditionCPU(long self, boolean requireHairMaskAdditionCPU);

    private native boolean native_isRequireHairMaskAdditionGPU(long self);

    private native void native_setRequireHairMaskAdditionGPU(long self, boolean requireHairMaskAdditionGPU);

    private native boolean native_isRequireNevusMask(long self);

    private native void native_setRequireNevusMask(long self, boolean requireNevusMask);

    private native boolean native_isRequireNevusMaskAdditionCPU(long self);

    private native void native_setRequireNevusMaskAdditionCPU(long self, boolean requireNevusMaskAdditionCPU);

    private native boolean native_isRequireNevusMaskAdditionGPU(long self);

    private native void native_setRequireNevusMaskAdditionGPU(long self, boolean requireNevusMaskAdditionGPU);

    private native boolean native_isRequireFaceContourMask(long self);

    private native void native_setRequireFaceContourMask(long self, boolean requireFaceContourMask);

    private native boolean native_isRequireFaceContourMaskAdditionCPU(long self);

    private native void native_setRequireFaceContourMaskAdditionCPU(long self, boolean requireFaceContourMaskAdditionCPU);

    private native boolean native_isRequireFaceContourMaskAdditionGPU(long self);

    private native void native_setRequireFaceContourMaskAdditionGPU(long self, boolean requireFaceContourMaskAdditionGPU);

    private native boolean native_isRequireClothMask(long self);

    private native void native_setRequireClothMask(long self, boolean requireClothMask);

    private native boolean native_isRequireClothMaskAdditionCPU(long self);

    private native void native_setRequireClothMaskAdditionCPU(long self, boolean requireClothMaskAdditionCPU);

    private native boolean native_isRequireClothMaskAdditionGPU(long self);

    private native void native_setRequireClothMaskAdditionGPU(long self, boolean requireClothMaskAdditionGPU);

    private native boolean native_isRequireFaceNeckLineMask(long self);

    private native void native_setRequireFaceNeckLineMask(long self, boolean requireFaceNeckLineMask);

    private native boolean native_isRequireFaceNeckLineMaskAdditionCPU(long self);

    private native void native_setRequireFaceNeckLineMaskAdditionCPU(long self, boolean requireFaceNeckLineMaskAdditionCPU);

    private native boolean native_isRequireFaceNeckLineMaskAdditionGPU(long self);

    private native void native_setRequireFaceNeckLineMaskAdditionGPU(long self, boolean requireFaceNeckLineMaskAdditionGPU);

    private native boolean native_isRequireBody(long self);

    private native void native_setRequireBody(long self, boolean requireBody);

    private native boolean native_isRequireBodyInOne(long self);

    private native void native_setRequireBodyInOne(long self, boolean requireBodyInOne);

    private native boolean native_isRequireBodyAdditionHuman(long self);

    private native void native_setRequireBodyAdditionHuman(long self, boolean requireBodyAdditionHuman);

    private native boolean native_isRequireBodyAdditionJoint(long self);

    private native void native_setRequireBodyAdditionJoint(long self, boolean requireBodyAdditionJoint);

    private native boolean native_isRequireBodyAdditionContour(long self);

    private native void native_setRequireBodyAdditionContour(long self, boolean requireBodyAdditionContour);

    /**
     * The AR native pairs start here. Each takes a single boolean, even the plane anchor variants.
     */
    private native boolean native_isRequireARGyroscopeQuaternion(long self);

    private native void native_setRequireARGyroscopeQuaternion(long self, boolean requireARGyroscopeQuaternion);

    private native boolean native_isRequireARFaceMesh(long self);

    private native void native_setRequireARFaceMesh(long self, boolean requireARFaceMesh);

    private native boolean native_isRequireARPointCloud(long self);

    private native void native_setRequireARPointCloud(long self, boolean requireCGAdditionGPU);

    private native boolean native_isRequireARWorldTracking(long self);

    private native void native_setRequireARWorldTracking(long self, boolean requireARWorldTracking);

    private native boolean native_isRequireARPlaneAnchor(long self);

    private native void native_setRequireARPlaneAnchor(long self, boolean requireARPlaneAnchor);

    private native boolean native_isRequireARPlaneAnchorHorizontal(long self);

    private native void native_setRequireARPlaneAnchorHorizontal(long self, boolean requireARPlaneAnchorHorizontal);

    private native boolean native_isRequireARPlaneAnchorVertical(long self);

    private native void native_setRequireARPlaneAnchorVertical(long self, boolean requireARPlaneAnchorVertical);

    private native boolean native_isRequireARLightEstimate(long self);

    private native void native_setRequireARLightEstimate(long self, boolean requireARLightEstimate);

    private native boolean native_isRequireARInstantPlacement(long self);

    private native void native_setRequireARInstantPlacement(long self, boolean requireARInstantPlacement);

    /**
     * The CG pairs are the base, CPU and GPU flags, used by load and sync in that order.
     */
    private native boolean native_isRequireCG(long self);

    private native void native_setRequireCG(long self, boolean requireCG);

    private native boolean native_isRequireCGAdditionCPU(long self);

    private native void native_setRequireCGAdditionCPU(long self, boolean requireCGAdditionCPU);

    private native boolean native_isRequireCGAdditionGPU(long self);

    private native void native_setRequireCGAdditionGPU(long self, boolean requireCGAdditionGPU);

    /**
     * The compact beauty pair is declared without a blank line between getter and setter. This has
     * no effect on binding.
     */
    private native boolean native_isRequireCompactBeautyData(long self);
    private native void native_setRequireCompactBeautyData(long self, boolean requestCompacyBeautyData);

    /**
     * Int pair for the eyelid model type. The setter receives the field's current value, -1 if it
     * was never assigned.
     */
    private native int native_getRequireEyelidRealtimeModelType(long self);
    private native void native_setRequireEyelidRealtimeModelType(long self, int requireEyelidRealtimeModelType);

    /**
     * Here the setter is declared before the getter. For native methods declaration order does not
     * matter, only name and signature.
     */
    private native void native_setRequireARSkeleton(long self, boolean harUseseleton);
    private native boolean native_isRequireARSkeleton(long self);

    /**
     * The human 3D pair follows the same setter-first layout as the skeleton pair.
     */
    private native void native_setRequireHuman3D(long self, boolean harUseseleton);
    private native boolean native_isRequireHuman3D(long self);

    /**
     * The space depth pair is the last native pair. Both load and sync call it last.
     */
    private native void native_setRequireSpaceDepth(long self, boolean harUseseleton);
    private native boolean native_isRequireSpaceDepth(long self);
}
