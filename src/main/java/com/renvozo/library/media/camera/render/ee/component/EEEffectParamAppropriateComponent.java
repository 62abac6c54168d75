/*
 * Records the age that face detection reports for each face and uses it to scale beauty and makeup
 * parameter values for that face, following age stages loaded from a JSON file. init loads the
 * stage group and creates the face collections; until then, detection results and parameter
 * requests return early. configureFaceOption asks the detector for extra output once a group
 * exists. onFaceDetected filters faces by the configured gender setting, records each kept face's
 * age and reports new or changed ages to the listener. applyFaceParams later reads a stored age,
 * picks the matching stage and rewrites values in the given MTEEEffectParams; the listener must be
 * set before faces arrive, since it is called directly.
 */
package com.renvozo.library.media.camera.render.ee.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.face.camera.MTFaceNodesReceiver;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.render.ee.util.paramEnhance.MTEffectParamEnhanceManage;
import com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean.MTDegreeInfo;
import com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean.MTEffectParamEnhanceGroup;
import com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean.MTEffectParamEnhanceItem;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.mtee.params.MTEEEffectParams;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 美颜增强功能
 */
public class EEEffectParamAppropriateComponent extends BaseNodesObject implements MTFaceNodesReceiver {
    /**
     * Prefix for every debug log written by this component.
     */
    private final String tag = "EEEffectParamAppropriateComponent";


    /**
     * Serves as the lock for face bookkeeping. onFaceDetected, notifyChangedFaces and applyFaceParams all
     * synchronize on it, so it must not be reassigned while they run.
     */
    private volatile MTEffectParamEnhanceManage enhanceManage = new MTEffectParamEnhanceManage();
    /**
     * Stays null until init loads a group; its non-null state turns the face options on and lets
     * onFaceDetected and applyFaceParams do work.
     */
    private volatile MTEffectParamEnhanceGroup enhanceGroup = null;

    /**
     * map {faceid,age}
     */
    private volatile ConcurrentHashMap<Integer, Integer> faceAges = null;
    //这一帧变化的人脸集合，注意同步
    private volatile List<Integer> changedFaceIds = null;
    /**
     * Ids of the faces kept in the latest frame that had an age, in detection order;
     * notifyChangedFaces replays them.
     */
    private volatile List<Integer> faceIds = null;
    /**
     * Receives face ids whose recorded age changed; it is called while the enhanceManage lock is
     * held.
     */
    private volatile OnConditionChange conditionChangeListener = null;

    public EEEffectParamAppropriateComponent() {
    }

    @Override
    public boolean isFaceOptionEnabled() {
        // True only after init has stored a non-null group.
        return enhanceGroup != null;
    }

    @Override
    public void configureFaceOption(@NonNull MTFaceOption configuration, @NonNull MTCameraDetectorFrameData input) {
        if (enhanceGroup != null) {
            // Bit 8 is added whenever a group is loaded, on top of any bits already set in the
            // option.
            configuration.option |= 8L;
            // Bit 0x10 is added as well for every genderType except 3.
            if (enhanceGroup.genderType != 3) {
                configuration.option |= 0x10L;
            }
        }
    }

    @Override
    public void onFaceDetected(@Nullable MTFaceResult result) {
        // An empty or missing face list returns before the lists are cleared, so faceIds and the
        // stored ages from the previous frame stay as they were.
        if (result == null || result.faces == null || result.faces.length == 0
                || changedFaceIds == null
                || faceAges == null
                || enhanceGroup == null
        ) {
            return;
        }
        // The lists are cleared and refilled under one lock, so notifyChangedFaces and
        // applyFaceParams never see a half-built frame.
        synchronized (enhanceManage) {
            changedFaceIds.clear();
            // faceAges is not cleared, so ages of faces that left the frame remain, and a
            // returning id is compared with its last recorded age.
            faceIds.clear();
            // Faces without positive scores for both genders are never skipped by the gender test.
            // Example: femaleScore 0.5 is skipped when genderType is 1 and kept when it is 2.
            for (MTFace face : result.faces) {
                // 性别与配置类型相符时跳过该人脸
                if (face.gender != null
                        && face.gender.maleScore > 0
                        && face.gender.femaleScore > 0
                        && (face.gender.maleScore >= 0 && face.gender.femaleScore >= 0)
                        && ((face.gender.femaleScore > 0.3f && enhanceGroup.genderType == 1)
                        || (face.gender.femaleScore <= 0.3f && enhanceGroup.genderType == 2)
                )
                ) {
                    // A skipped face is left out of faceIds and changedFaceIds and keeps any age
                    // stored for it earlier.
                    continue;
                }
                // Faces without an age are skipped after the gender test, so they never reach the
                // listener or faceIds.
                if (face.age == null) {
                    continue;
                }

                // The Integer from the map is unboxed, so values are compared rather than
                // references. Example: stored 30 and detected 31 marks the face as changed; stored
                // 30 and detected 30 does not.
                if (faceAges.get(face.ID) == null
                        || faceAges.get(face.ID) != face.age.value) {
                    changedFaceIds.add(face.ID);
                }
                if (faceIds != null) {
                    faceIds.add(face.ID);
                }
                // The stored age is overwritten for every kept face, whether it changed or not.
                faceAges.put(face.ID, face.age.value);
            }
            // Listener calls happen inside the lock; a listener that calls applyFaceParams on the
            // same thread re-enters the lock, because Java monitors are reentrant.
            for (int faceid : changedFaceIds) {
                conditionChangeListener.onFaceChange(faceid);
            }
        }
    }

    /**
     * Reports every face kept in the latest frame, not only those whose age changed, so the
     * listener can re-apply parameters for all current faces.
     */
    public void notifyChangedFaces() {
        synchronized (enhanceManage) {
            if (faceIds != null) {
                for (int faceid : faceIds) {
                    conditionChangeListener.onFaceChange(faceid);
                }
            }
        }
    }

    /**
     * 按人脸年龄调整效果参数
     *
     * @param faceid
     * @param params
     */
    public void applyFaceParams(int faceid, MTEEEffectParams params) {
        // Uses the same lock as onFaceDetected, so the ages read here belong to one frame.
        synchronized (enhanceManage) {
            // Returns when init has not run or the loaded group has no items, leaving params
            // untouched.
            if (enhanceGroup == null
                    || faceAges == null
                    || enhanceGroup.items == null
            ) {
                Logger.debug(tag, "editParam return null = " + enhanceGroup + "," + faceAges + ","
                        + (enhanceGroup == null ? null : enhanceGroup.items));
                return;
            }
            // faceid must already have an age recorded by onFaceDetected, since the looked-up
            // Integer is unboxed into an int.
            int age = faceAges.get(faceid);
            Logger.debug(tag, "editParam age= " + age);
            // A non-positive age applies no adjustment at all.
            if (age <= 0) {
                return;
            }
            // Each item names one effect and carries its own array of age stages; items are
            // handled independently, and several may change the same params object.
            for (MTEffectParamEnhanceItem item : enhanceGroup.items) {
                // Stages are tried in array order and the first whose upper bound is at least the
                // age wins, so bounds must ascend. Example: stages 20 then 40 with age 33: 20
                // fails, 40 matches and the loop breaks. Age 50 matches neither, so the item
                // changes nothing.
                HashMap<String, MTDegreeInfo>[] list = item.ageDegrees;
                if (list == null) {
                    continue;
                }
                //遍历年龄阶梯
                for (HashMap<String, MTDegreeInfo> map : list) {
                    Set<String> keys = map.keySet();
                    // An empty stage map returns from the whole method, not just this item, so
                    // items after it are not applied for this face.
                    if (keys == null || keys.toArray() == null || keys.toArray().length == 0) {
                        Logger.debug(tag, "keySet return ");
                        return;
                    }
                    // Only the first key in the map's iteration order is read as the stage's upper
                    // age bound; a key that is not a decimal integer makes parseInt throw
                    // NumberFormatException.
                    int ageUpper = Integer.parseInt((String) keys.toArray()[0]);
                    Logger.debug(tag, "apprjopriate age = " + age + " ,ageUpper = " + ageUpper);
                    // The bound is inclusive: age 40 matches a stage keyed "40".
                    if (age <= ageUpper) {
                        MTDegreeInfo info = map.get(keys.toArray()[0]);
                        // Only the first matching stage per item is applied, because the break
                        // follows.
                        applyDegreeInfo(params, item.effectName, info);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Rewrites one value in place as current * factor + offset. Example: current 0.6, factor 1.5 and offset -0.1 give
     * 0.8. An info with factor 1.0 and offset 0 would change nothing and is skipped before any lookup. Names
     * not listed below leave params unchanged.
     */
    private void applyDegreeInfo(MTEEEffectParams params, String effectName, MTDegreeInfo info) {

        //参数有改变
        if (info.factor != 1.0f || info.offset != 0) {
            // The check above treats factor 1.0 with offset 0 as the identity transform, which
            // lets the lookups below be skipped.
            Logger.debug(tag, "updateParam effectName = " + effectName + " factor = " + info.factor + " , offset = " + info.offset);
        } else {
            Logger.debug(tag, "don't update effectName = " + effectName);
            return;
        }
        //更新新参数
        if ("blurDegree".equals(effectName)) {
            // Every branch follows the same log, rewrite, log pattern on a single field, and only
            // the first branch whose name equals effectName runs.
            Logger.debug(tag, "blurDegree current = " + params.beautyParams.blurDegree.currentValue);
            // Example: currentValue 0.4 with factor 2.0 and offset 0.1 becomes 0.9; the result is
            // stored as computed.
            params.beautyParams.blurDegree.currentValue = params.beautyParams.blurDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "blurDegree enhance = " + params.beautyParams.blurDegree.currentValue);
        } else if ("faceColorDegree".equals(effectName)) {
            Logger.debug(tag, "faceColorDegree current = " + params.beautyParams.faceColorDegree.currentValue);
            params.beautyParams.faceColorDegree.currentValue = params.beautyParams.faceColorDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "faceColorDegree enhance = " + params.beautyParams.faceColorDegree.currentValue);
        } else if ("sharpenDegree".equals(effectName)) {
            Logger.debug(tag, "sharpenDegree current = " + params.beautyParams.sharpenDegree.currentValue);
            params.beautyParams.sharpenDegree.currentValue = params.beautyParams.sharpenDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "sharpenDegree enhance = " + params.beautyParams.sharpenDegree.currentValue);
        } else if ("laughLineAlpha".equals(effectName)) {
            Logger.debug(tag, "laughLineAlpha current = " + params.beautyParams.laughLineAlpha.currentValue);
            params.beautyParams.laughLineAlpha.currentValue = params.beautyParams.laughLineAlpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "laughLineAlpha enhance = " + params.beautyParams.laughLineAlpha.currentValue);
        } else if ("removePouchDegree".equals(effectName)) {
            Logger.debug(tag, "removePouchDegree current = " + params.beautyParams.removePouchDegree.currentValue);
            params.beautyParams.removePouchDegree.currentValue = params.beautyParams.removePouchDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "removePouchDegree enhance = " + params.beautyParams.removePouchDegree.currentValue);
        } else if ("shadowLightDegree".equals(effectName)) {
            Logger.debug(tag, "shadowLightDegree current = " + params.beautyParams.shadowLightDegree.currentValue);
            params.beautyParams.shadowLightDegree.currentValue = params.beautyParams.shadowLightDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "shadowLightDegree enhance = " + params.beautyParams.shadowLightDegree.currentValue);
        } else if (("brightEyeDegree".equals(effectName))) {
            Logger.debug(tag, "brightEyeDegree current = " + params.beautyParams.brightEyeDegree.currentValue);
            params.beautyParams.brightEyeDegree.currentValue = params.beautyParams.brightEyeDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "brightEyeDegree enhance = " + params.beautyParams.brightEyeDegree.currentValue);
        } else if (("neckLineDegree".equals(effectName))) {
            Logger.debug(tag, "neckLineDegree current = " + params.beautyParams.neckLineDegree.currentValue);
            params.beautyParams.neckLineDegree.currentValue = params.beautyParams.neckLineDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "neckLineDegree enhance = " + params.beautyParams.neckLineDegree.currentValue);
        } else if (("acneCleanDegree".equals(effectName))) {
            Logger.debug(tag, "acneCleanDegree current = " + params.beautyParams.acneCleanDegree.currentValue);
            params.beautyParams.acneCleanDegree.currentValue = params.beautyParams.acneCleanDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "acneCleanDegree enhance = " + params.beautyParams.acneCleanDegree.currentValue);
        } else if (("shadowSmoothDegree".equals(effectName))) {
            Logger.debug(tag, "shadowSmoothDegree current = " + params.beautyParams.shadowSmoothDegree.currentValue);
            params.beautyParams.shadowSmoothDegree.currentValue = params.beautyParams.shadowSmoothDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "shadowSmoothDegree enhance = " + params.beautyParams.shadowSmoothDegree.currentValue);
        } else if (("removePouchDegree".equals(effectName))) {
            Logger.debug(tag, "removePouchDegree current = " + params.beautyParams.removePouchDegree.currentValue);
            params.beautyParams.removePouchDegree.currentValue = params.beautyParams.removePouchDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "removePouchDegree enhance = " + params.beautyParams.removePouchDegree.currentValue);
        } else if (("tearTroughDegree".equals(effectName))) {
            Logger.debug(tag, "tearTroughDegree current = " + params.beautyParams.tearTroughDegree.currentValue);
            params.beautyParams.tearTroughDegree.currentValue = params.beautyParams.tearTroughDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "tearTroughDegree enhance = " + params.beautyParams.tearTroughDegree.currentValue);
        } else if ("laughLineAlpha".equals(effectName)) {
            Logger.debug(tag, "laughLineAlpha current = " + params.beautyParams.laughLineAlpha.currentValue);
            params.beautyParams.laughLineAlpha.currentValue = params.beautyParams.laughLineAlpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "laughLineAlpha enhance = " + params.beautyParams.laughLineAlpha.currentValue);
        } else if ("laughLineNewDegree".equals(effectName)) {
            Logger.debug(tag, "laughLineNewDegree current = " + params.beautyParams.laughLineNewDegree.currentValue);
            params.beautyParams.laughLineNewDegree.currentValue = params.beautyParams.laughLineNewDegree.currentValue * info.factor + info.offset;
            Logger.debug(tag, "laughLineNewDegree enhance = " + params.beautyParams.laughLineNewDegree.currentValue);
        }
        // 美妆
        else if ("lipstickParams".equals(effectName)) {
            // Makeup branches rewrite the alpha value of the named makeup parameter set rather
            // than a field of beautyParams.
            Logger.debug(tag, "lipstickParams current = " + params.lipstickParams.alpha.currentValue);
            params.lipstickParams.alpha.currentValue = params.lipstickParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "lipstickParams enhance = " + params.lipstickParams.alpha.currentValue);
        } else if ("eyeBrowParams".equals(effectName)) {
            Logger.debug(tag, "eyeBrowParams current = " + params.eyeBrowParams.alpha.currentValue);
            params.eyeBrowParams.alpha.currentValue = params.eyeBrowParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "eyeBrowParams enhance = " + params.eyeBrowParams.alpha.currentValue);
        } else if ("eyeShadowParams".equals(effectName)) {
            Logger.debug(tag, "eyeShadowParams current = " + params.eyeShadowParams.alpha.currentValue);
            params.eyeShadowParams.alpha.currentValue = params.eyeShadowParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "eyeShadowParams enhance = " + params.eyeShadowParams.alpha.currentValue);
        } else if ("eyeLashParams".equals(effectName)) {
            Logger.debug(tag, "eyeLashParams current = " + params.eyeLashParams.alpha.currentValue);
            params.eyeLashParams.alpha.currentValue = params.eyeLashParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "eyeLashParams enhance = " + params.eyeLashParams.alpha.currentValue);
        } else if ("eyeLinerParams".equals(effectName)) {
            Logger.debug(tag, "eyeLinerParams current = " + params.eyeLinerParams.alpha.currentValue);
            params.eyeLinerParams.alpha.currentValue = params.eyeLinerParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "eyeLinerParams enhance = " + params.eyeLinerParams.alpha.currentValue);
        } else if ("aegyoSalParams".equals(effectName)) {
            Logger.debug(tag, "aegyoSalParams current = " + params.aegyoSalParams.alpha.currentValue);
            params.aegyoSalParams.alpha.currentValue = params.aegyoSalParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "aegyoSalParams enhance = " + params.aegyoSalParams.alpha.currentValue);
        } else if ("eyePupilParams".equals(effectName)) {
            Logger.debug(tag, "eyePupilParams current = " + params.eyePupilParams.alpha.currentValue);
            params.eyePupilParams.alpha.currentValue = params.eyePupilParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "eyePupilParams enhance = " + params.eyePupilParams.alpha.currentValue);
        } else if ("contourParams".equals(effectName)) {
            Logger.debug(tag, "contourParams current = " + params.contourParams.alpha.currentValue);
            params.contourParams.alpha.currentValue = params.contourParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "contourParams enhance = " + params.contourParams.alpha.currentValue);
        } else if ("blusherParams".equals(effectName)) {
            Logger.debug(tag, "blusherParams current = " + params.blusherParams.alpha.currentValue);
            params.blusherParams.alpha.currentValue = params.blusherParams.alpha.currentValue * info.factor + info.offset;
            Logger.debug(tag, "blusherParams enhance = " + params.blusherParams.alpha.currentValue);
        }
    }

    /**
     * Calling init again replaces all three collections, dropping every recorded age and face id,
     * and replaces the group with whatever loadGroup returns.
     */
    public void init(Context context, String jsonPath) {
        // The group is loaded through enhanceManage itself, the object that also serves as the
        // lock.
        enhanceGroup = enhanceManage.loadGroup(context, jsonPath);
        // Capacity 5 is only an initial size; the map and lists grow as more faces are seen.
        faceAges = new ConcurrentHashMap<>(5);
        faceIds = Collections.synchronizedList(new ArrayList<Integer>(5));
        changedFaceIds = Collections.synchronizedList(new ArrayList<Integer>(5));
    }

    /**
     * Must be called before detection delivers faces; onFaceDetected and notifyChangedFaces call
     * the listener without checking it.
     */
    public void setOnConditionChangeListener(OnConditionChange onConditionChangeListener) {
        this.conditionChangeListener = onConditionChangeListener;
    }


    /**
     * Callback for face ids whose parameters should be refreshed; it runs on the thread that
     * delivered the detection result or called notifyChangedFaces.
     */
    public interface OnConditionChange {
        void onFaceChange(int faceid);
    }
}
