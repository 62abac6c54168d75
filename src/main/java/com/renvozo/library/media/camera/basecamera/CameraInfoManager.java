/*
 * Builds descriptions of the device's cameras through the legacy Camera API or Camera2, and can
 * cache them. For each facing, the first camera found becomes that facing's front or back camera.
 * For Camera2 it also works out a field-of-view figure that flags wide cameras and records
 * extension-capable devices. getCameraInfo1Set and getCameraInfo2Set check the global config on
 * every call: they either return a clone of a shared set, built once under the class lock with
 * double-checked locking on volatile fields, or build a new set. prepareCameraInfo fills the cache
 * ahead of use, and clearCache and resetCamera2Info drop it.
 */
package com.renvozo.library.media.camera.basecamera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.renvozo.library.media.CameraAvailability;
import com.renvozo.library.media.SpecialModelChecker;
import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;
import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2Extension;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.MTCameraExtensionDevice;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraInfoManager {
    private static volatile CameraInfo1Set camera1Set;
    private static volatile CameraInfo2Set camera2Set;

    private static CameraInfo1Set initCameraInfo1() {
        CameraInfo1Set cameraInfoSet = new CameraInfo1Set();
        int numOfCameras;
        // On a blocked model the count is fixed at 2 rather than read from
        // Camera.getNumberOfCameras(), so indices 0 and 1 are always queried.
        if (SpecialModelChecker.isBlockedModel()) {
            numOfCameras = 2;
        } else {
            numOfCameras = Camera.getNumberOfCameras();
        }
        if (Logger.isEnabled()) {
            Logger.debug("CameraInfoManager", "initCameraInfo numOfCameras:" + numOfCameras);
        }
        for (int i = 0; i < numOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            CameraInfo2 cameraOneInfo = new CameraInfo2(i, info);
            cameraInfoSet.addCameraInfo(cameraOneInfo);
            boolean cropEnabled = false;
            // Only the first camera of each facing becomes the set's front or back camera and gets
            // crop enabled. For indices 0 back, 1 front and 2 back, cameras 0 and 1 get true and
            // camera 2 gets false.
            if ("FRONT_FACING".equals(cameraOneInfo.getFacing()) && cameraInfoSet.getFrontCamera() == null) {
                cameraInfoSet.setFrontCamera(cameraOneInfo);
                cropEnabled = true;
            } else if ("BACK_FACING".equals(cameraOneInfo.getFacing()) && cameraInfoSet.getBackCamera() == null) {
                cameraInfoSet.setBackCamera(cameraOneInfo);
                cropEnabled = true;
            }
            cameraOneInfo.setCropEnabled(cropEnabled);
        }
        return cameraInfoSet;
    }

    @RequiresApi
    private static CameraInfo2Set initCameraInfo2(Context context) throws CameraAccessException {
        CameraInfo2Set cameraInfoSet = new CameraInfo2Set();
        // The CameraManager comes from the application context and is kept in the set, so callers
        // of the returned set can reach the same manager.
        final CameraManager cameraManager = (CameraManager) (context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE));
        cameraInfoSet.setCameraManager(cameraManager);
        String[] cameraIdList = cameraManager.getCameraIdList();
        if (cameraIdList == null) {
            return cameraInfoSet;
        }
        ArrayList<Float> frontList = new ArrayList<>();
        ArrayList<Float> cameraList = new ArrayList<>();
        for (String cameraID : cameraIdList) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);
            CameraInfoImpl2 cameraInfo;
            // From Android 12 (S) on, the extension characteristics are queried as well, so the
            // info can report supported extensions; older releases use the plain info type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                cameraInfo = new CameraInfoImpl2Extension(cameraID,characteristics,cameraManager.getCameraExtensionCharacteristics(cameraID));
            } else {
                cameraInfo = new CameraInfoImpl2(cameraID, characteristics);
            }
            cameraInfoSet.addCameraInfo(cameraInfo);
            SizeF size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            float arctanwidth = 0;
            float arctanheight = 0;
            // The figure is the product of the horizontal and vertical view angles in radians,
            // each 2*atan(side / (2*focal)). For a 6.4 x 4.8 mm sensor at 4.0 mm, that gives 1.349
            // * 1.081, about 1.46. If size or focal length is missing or zero, both angles stay 0,
            // setFov is not called, and 0 is what goes into the facing lists below.
            if (size != null && focalLengths != null && focalLengths.length > 0 && focalLengths[0] != 0) {
                float width = size.getWidth();
                float height = size.getHeight();
                float fd = focalLengths[0];
                arctanwidth = (float)(Math.atan(width / (2 * fd)) * 2);
                arctanheight = (float)(Math.atan(height / (2 * fd)) * 2);
                if (Logger.isEnabled()) {
                    Logger.debug("CameraInfoManager","camera id = " + cameraID + " face = " + cameraInfo.getFacing() + " fov = " + (arctanwidth * arctanheight));
                }
                cameraInfo.setFov(arctanwidth * arctanheight);
                cameraInfo.setFocalLength(fd);
                cameraInfo.setPhysicalSize(width,height);
            }
            boolean cropEnabled = false;
            // Every front camera adds its figure to frontList, even when it is not the first one
            // and even when its figure is 0, so the list size equals the front camera count.
            if ("FRONT_FACING".equals(cameraInfo.getFacing())) {
                if (Logger.isEnabled()) {
                    Logger.debug("CameraInfoManager", "init Front Camera.");
                }
                if (cameraInfoSet.getFrontCamera() == null) {
                    cameraInfoSet.setFrontCamera(cameraInfo);
                    cropEnabled = true;
                }
                frontList.add(arctanwidth * arctanheight);
            } else if ("BACK_FACING".equals(cameraInfo.getFacing())) {
                if (Logger.isEnabled()) {
                    Logger.debug("CameraInfoManager", "init Back Camera.");
                }
                if (cameraInfoSet.getBackCamera() == null) {
                    cameraInfoSet.setBackCamera(cameraInfo);
                    cropEnabled = true;
                }
                cameraList.add(arctanwidth * arctanheight);
                // 主摄的>2，就认为是有广角摄像头的
                if (arctanwidth * arctanheight > 2f && CameraAvailability.isAvailable()) {
                    if (Logger.isEnabled()) {
                        Logger.debug("CameraInfoManager", "back camera has wide cam = " + "" );
                    }
                    cameraInfoSet.addWideCameraInfo(cameraInfo);
                    cameraInfo.setWideCamera(true);
                }
            } else {
                if (Logger.isEnabled()) {
                    Logger.debug("CameraInfoManager", "not support Ext Camera.");
                }
            }
            // 说明当前相机是 extension相机
            if ((cameraInfo instanceof CameraInfoImpl2Extension)) {
                // A device that reports an empty extension list is left out, so extensionDevices
                // holds only cameras with at least one extension.
                if(!((CameraInfoImpl2Extension)cameraInfo).getSupportedExtensions().isEmpty()) {
                    cameraInfoSet.addExtensionDevice(cameraInfo);
                }
            }
            cameraInfo.setCropEnabled(cropEnabled);
        }
        // The count covers every camera of that facing, including those whose figure stayed 0.
        if (cameraInfoSet.getFrontCamera() != null) {
            cameraInfoSet.getFrontCamera().setSameFacingCount(frontList.size());
        }

        if (cameraInfoSet.getBackCamera() != null) {
            cameraInfoSet.getBackCamera().setSameFacingCount(cameraList.size());
        }

        boolean frontHasWide = false;

        // hasWideCamera needs at least two cameras of a facing and a largest figure above 2. For
        // back figures 1.46 and 2.3 the result is true. A lone camera gives false even if its
        // figure exceeds 2, although that back camera may already have been marked wide by its own
        // check above.
        if (frontList.size() > 1) {
            float frontFovMAX = 0.0f;
            for (float f : frontList) {
                if (f > frontFovMAX) {
                    frontFovMAX = f;
                }
            }
            if (frontFovMAX > 2f) {
                if (Logger.isEnabled()) {
                    Logger.debug("CameraInfoManager", "front camera has wide cam = " + frontFovMAX);
                }
                frontHasWide = true;
            }
        } else {
            // This branch only logs the single figure, or null when the facing has no camera, and
            // leaves the flag false.
            Float fov = null;
            if (frontList.size() > 0) {
                fov = frontList.get(0);
            }
            if (Logger.isEnabled()) {
                Logger.debug("CameraInfoManager", "front camera has not wide cam = " + fov);
            }
        }

        boolean cameraHasWide = false;

        if (cameraList.size() > 1) {
            float backFovMAX = 0.0f;
            for (float f : cameraList) {
                if (f > backFovMAX) {
                    backFovMAX = f;
                }
            }
            if (backFovMAX > 2f) {
                if (Logger.isEnabled()) {
                    Logger.debug("CameraInfoManager", "back camera has wide cam = " + backFovMAX);
                }
                cameraHasWide = true;
            }
        } else {
            Float fov = null;
            if (cameraList.size() > 0) {
                fov = cameraList.get(0);
            }
            if (Logger.isEnabled()) {
                Logger.debug("CameraInfoManager", "back camera has not wide cam = " + fov);
            }
        }

        if (cameraInfoSet.getFrontCamera() != null) {
            cameraInfoSet.getFrontCamera().setHasWideCamera(frontHasWide);
        }

        if (cameraInfoSet.getBackCamera() != null) {
            cameraInfoSet.getBackCamera().setHasWideCamera(cameraHasWide);
        }

        return cameraInfoSet;
    }

    private static void ensureInitCameraInfo1() {
        // The volatile field is read first without the lock, so once the set is built, later calls
        // skip synchronization. The second check inside the lock makes sure only one thread builds
        // it.
        if (camera1Set == null) {
            synchronized (CameraInfoManager.class) {
                if (camera1Set == null) {
                    if (Logger.isEnabled()) {
                        Logger.debug("CameraInfoManager", "ensureInitCameraInfo1");
                    }
                    camera1Set = initCameraInfo1();
                }
            }
        }
    }

    @RequiresApi
    private static void ensureInitCameraInfo2(Context context) throws CameraAccessException {
        if (camera2Set == null) {
            synchronized (CameraInfoManager.class) {
                if (camera2Set == null) {
                    if (Logger.isEnabled()) {
                        Logger.debug("CameraInfoManager", "ensureInitCameraInfo2");
                    }
                    // If the build throws CameraAccessException, camera2Set stays null and the
                    // next call tries again.
                    camera2Set = initCameraInfo2(context);
                }
            }
        }
    }

    /**
     * 通过 Camera1 获取 CameraInfoSet
     */
    public static CameraInfo1Set getCameraInfo1Set() throws CloneNotSupportedException {
        // The cache flag is read on each call. When it is off, every call queries the camera
        // service anew and the static fields are neither read nor written.
        if (GlobalResource.Companion.getInstance().getConfig().isCacheCameraInfo()) {
            synchronized (CameraInfoManager.class) {
                ensureInitCameraInfo1();
                // Object.clone is a shallow copy, so the returned set shares its lists, map and
                // info objects with the cached set.
                return (CameraInfo1Set) camera1Set.clone();
            }
        } else {
            return initCameraInfo1();
        }
    }

    /**
     * 通过 Camera2 获取 CameraInfoSet
     */
    @RequiresApi
    public static CameraInfo2Set getCameraInfo2Set(Context context) throws CameraAccessException, CloneNotSupportedException {
        if (GlobalResource.Companion.getInstance().getConfig().isCacheCameraInfo()) {
            synchronized (CameraInfoManager.class) {
                ensureInitCameraInfo2(context);
                return (CameraInfo2Set) camera2Set.clone();
            }
        } else {
            return initCameraInfo2(context);
        }
    }

    public static void prepareCameraInfo(Context context, boolean isCameraV2) {
        // A CameraAccessException is only printed, so the caller cannot tell whether the cache was
        // filled except through isCameraInfo2Initialized.
        if (isCameraV2) {
            try {
                ensureInitCameraInfo2(context);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            ensureInitCameraInfo1();
        }
    }

    /**
     * 判断是否是前置摄像头
     */
    /**
     * Drops the cached camera infos, so that the next request reads the devices again.
     */
    public static synchronized void clearCache() {
        // Both caches are cleared. With caching on, the next getter rebuilds the set from the
        // devices.
        camera1Set = null;
        camera2Set = null;
    }

    /**
     * A line per Camera1 camera: id, facing and orientation.
     */
    public static String getCameraInfoSummary() {
        // The output lists the Camera1 entries in order, as "id:facing:orientation;" per camera.
        // On any exception the error is logged and whatever was appended so far is returned.
        StringBuilder summary = new StringBuilder();
        try {
            for (CameraInfo info : getCameraInfo1Set().getCameraInfos()) {
                summary.append(info.getCameraId()).append(':').append(info.getFacing()).append(':')
                        .append(info.getOrientation()).append(';');
            }
        } catch (Exception e) {
            Logger.error("CameraInfoManager", e);
        }
        return summary.toString();
    }

    /**
     * The id is compared against each Camera1 entry and the first match decides the result. An
     * unknown id or a failed clone gives false. A null cameraId throws NullPointerException from
     * equals, which is not caught.
     */
    public static boolean isFrontFacing(String cameraId) {
        try {
            CameraInfo1Set cameraInfoSet = getCameraInfo1Set();
            List<CameraInfo> cameraInfos = cameraInfoSet == null ? null : cameraInfoSet.getCameraInfos();
            int size = cameraInfos == null ? 0 : cameraInfos.size();
            if (Logger.isEnabled()) {
                Logger.debug("CameraInfoManager", "cameraInfos count:" + size);
            }
            for (int i = 0; i < size; i++) {
                if (cameraId.equals(cameraInfos.get(i).getCameraId())) {
                    return "FRONT_FACING".equals(cameraInfos.get(i).getFacing());
                }
            }
            if (Logger.isEnabled())
                Logger.debug("CameraInfoManager", "cameraInfos unfound camera:" + cameraId);
        } catch (CloneNotSupportedException e) {
            Logger.logThrowable("CameraInfoManager", e);
        }
        return false;
    }


    /**
     * 判断 CameraInfo1 是否初始化
     *
     * @return true：初始化， false：未初始化
     */
    public static boolean isCameraInfo1Initialized() {
        // The volatile field is read without the lock, so the answer can change right after it is
        // returned.
        return camera1Set != null;
    }

    /**
     * 判断 CameraInfo2 是否初始化
     *
     * @return true：初始化， false：未初始化
     */
    public static boolean isCameraInfo2Initialized() {
        return camera2Set != null;
    }

    /**
     * 重置 Camera2 信息
     */
    public static void resetCamera2Info() {
        // Only the Camera2 cache is dropped; the Camera1 set stays cached.
        synchronized (CameraInfoManager.class) {
            if (Logger.isEnabled()) {
                Logger.debug("CameraInfoManager", "resetCamera2Info");
            }
            camera2Set = null;
        }
    }

    /**
     * Holds CameraInfo2 entries built from legacy Camera.CameraInfo data.
     */
    public static class CameraInfo1Set extends CameraInfoSet<CameraInfo2> {
        @NonNull
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    public static class CameraInfo2Set extends CameraInfoSet<CameraInfoImpl2> {
        /**
         * Filled by addWideCameraInfo for each back camera whose own figure exceeds 2. The list is
         * final, so shallow clones share it.
         */
        private final List<CameraInfo> wideCameraInfos = new ArrayList<>();
        private CameraManager cameraManager;

        private List<MTCameraExtensionDevice> extensionDevices = new ArrayList<>();

        @Override
        @NonNull
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @RequiresApi
        public void addExtensionDevice(CameraInfoImpl2 cameraInfoImpl2) {
            // Copies the camera's id, facing and supported extensions into a new device record,
            // one record per call.
            MTCameraExtensionDevice extensionDevice = new MTCameraExtensionDevice(cameraInfoImpl2.getCameraId(),cameraInfoImpl2.getFacing(),cameraInfoImpl2.getSupportedExtensions());
            extensionDevices.add(extensionDevice);
        }

        public CameraManager getCameraManager() {
            return cameraManager;
        }

        public void setCameraManager(CameraManager cameraManager) {
            this.cameraManager = cameraManager;
        }

        public void addWideCameraInfo(CameraInfo cameraInfo) {
            wideCameraInfos.add(cameraInfo);
        }

        public List<MTCameraExtensionDevice> getExtensionDevices() {
            return extensionDevices;
        }

        public List<CameraInfo> getWideCameraInfos() {
            return wideCameraInfos;
        }
    }

    /**
     * Keeps two views of the same cameras: a list of every added camera in insertion order, and a
     * map holding the chosen front and back camera.
     */
    public static class CameraInfoSet<CameraInfoType extends CameraInfo> implements Cloneable {
        private final List<CameraInfo> cameraInfos = new ArrayList<>();
        /**
         * Keys are only "FRONT_FACING" and "BACK_FACING", written by the setters. A second set
         * call for the same key replaces the earlier camera.
         */
        private final HashMap<String, CameraInfoType> cameraInfoMap = new HashMap<>();

        /**
         * Duplicates are not checked, and any CameraInfo is accepted, not only the set's type
         * parameter.
         */
        public void addCameraInfo(CameraInfo cameraInfo) {
            cameraInfos.add(cameraInfo);
        }

        public List<CameraInfo> getCameraInfos() {
            return cameraInfos;
        }

        public CameraInfoType getBackCamera() {
            return cameraInfoMap.get("BACK_FACING");
        }

        @NonNull
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public CameraInfoType getFrontCamera() {
            return cameraInfoMap.get("FRONT_FACING");
        }

        public void setBackCamera(CameraInfoType cameraInfo) {
            cameraInfoMap.put("BACK_FACING", cameraInfo);
        }

        public void setFrontCamera(CameraInfoType cameraInfo) {
            cameraInfoMap.put("FRONT_FACING", cameraInfo);
        }
    }
}
