package com.renvozo.library.media.camera.util;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.common.LabDeviceInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * The device's performance levels (1 low .. 4 top): the CPU level from its core count, the GPU
 * level from the GL renderer's name when a GL context has reported it ({@link #init()} on a GL
 * thread), else unknown (-1).
 */
public final class LabDeviceLevelUtil {

    private static final String TAG = "LabDeviceLevelUtil";
    private static volatile LabDeviceInfo deviceInfo;

    private LabDeviceLevelUtil() {
    }

    /**
     * Reads the GL vendor and renderer of the current GL context (called on the render thread)
     * and refreshes the levels. Without a current context the GPU stays unknown.
     */
    public static synchronized void init() {
        LabDeviceInfo info = new LabDeviceInfo();
        info.cpuLevel = cpuLevel(cpuCores());
        try {
            info.gpuVendor = GLES20.glGetString(GLES20.GL_VENDOR);
            info.gpuRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        } catch (Throwable t) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "no GL context to read the GPU from: " + t);
            }
        }
        info.gpuLevel = gpuLevel(info.gpuRenderer);
        deviceInfo = info;
    }

    /**
     * The levels known so far; computed from the CPU alone on first use when {@link #init()} has
     * not run.
     */
    @Nullable
    public static LabDeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            synchronized (LabDeviceLevelUtil.class) {
                if (deviceInfo == null) {
                    LabDeviceInfo info = new LabDeviceInfo();
                    info.cpuLevel = cpuLevel(cpuCores());
                    deviceInfo = info;
                }
            }
        }
        return deviceInfo;
    }

    /**
     * The device level: the lower of the CPU and GPU levels, or the CPU level while the GPU is
     * unknown.
     */
    public static int getDeviceLevel() {
        LabDeviceInfo info = getDeviceInfo();
        if (info == null) {
            return -1;
        }
        if (info.gpuLevel <= 0) {
            return info.cpuLevel;
        }
        return Math.min(info.cpuLevel, info.gpuLevel);
    }

    static int cpuLevel(int cores) {
        if (cores <= 0) {
            return -1;
        }
        if (cores <= 4) {
            return 1;
        }
        if (cores <= 6) {
            return 2;
        }
        if (cores <= 8) {
            return 3;
        }
        return 4;
    }

    /**
     * From the Adreno and Mali series numbers: Adreno 7xx 4, 6xx 3, 5xx 2, older 1; Mali-G710 and
     * later 4, G610 3, G76..G78 3, G71..G72 2, older 1. Unknown renderers are -1.
     */
    static int gpuLevel(@Nullable String renderer) {
        if (renderer == null) {
            return -1;
        }
        java.util.regex.Matcher adreno = Pattern.compile("Adreno.*?(\\d{3})").matcher(renderer);
        if (adreno.find()) {
            int series = Integer.parseInt(adreno.group(1)) / 100;
            return series >= 7 ? 4 : series >= 6 ? 3 : series >= 5 ? 2 : 1;
        }
        java.util.regex.Matcher mali = Pattern.compile("Mali-G(\\d+)").matcher(renderer);
        if (mali.find()) {
            int model = Integer.parseInt(mali.group(1));
            if (model >= 100) {
                return model >= 710 ? 4 : 3;
            }
            return model >= 76 ? 3 : model >= 71 ? 2 : 1;
        }
        return -1;
    }

    private static int cpuCores() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return Pattern.matches("cpu[0-9]+", file.getName());
            }
        });
        if (cpus != null && cpus.length > 0) {
            return cpus.length;
        }
        return Runtime.getRuntime().availableProcessors();
    }
}
