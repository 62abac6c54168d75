package com.renvozo.library.vchatbeauty.camera.mtee;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.vchatbeauty.camera.mtee.config.MBCBeautyNativeConfigurationBase;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where the processor's configuration files are: the public parameter configuration, the AR and
 * background configurations of an AR material, the face configurations of a material folder and the
 * model's default face parameters.
 */
public final class MTEEProcessorHelper {
    public static final String PUBLIC_PARAM_CONFIG = "ARKernel/ARKernelPublicParamConfiguration.plist";
    public static final String PUBLIC_PARAM_CONFIG_PARSING = "ARKernel/ARKernelPublicParamConfiguration_parsing.plist";
    /** Face configuration types by the file name of a material folder. */
    private static final Map<String, Integer> FACE_CONFIGS = new LinkedHashMap<>();

    static {
        FACE_CONFIGS.put("beauty/configuration.plist", MTEEProcessor.MBC_STRING_BEAUTY_CONFIG);
        FACE_CONFIGS.put("filter/configuration.plist", MTEEProcessor.MBC_STRING_DIRECTORY_FILTER);
    }

    private MTEEProcessorHelper() {
    }

    /** The public parameter configuration (the parsing variant while effects are parsed). */
    public static String getPublicParamConfiguration(boolean useAssets, boolean effectParsing) {
        return effectParsing ? PUBLIC_PARAM_CONFIG_PARSING : PUBLIC_PARAM_CONFIG;
    }

    /**
     * The AR and background configurations of an AR material folder: "ar/configuration.plist" and the
     * background for the camera facing ("background/front" or "background/back", else
     * "background"), "" for what the folder does not hold. previewType 1 prefers "ar/preview.plist".
     */
    public static Map<String, String> getARAndBackConfigFile(String arConfigPath, boolean isFrontCamera, int previewType) {
        Map<String, String> result = new HashMap<>();
        result.put("arConfigFile", "");
        result.put("backgroundConfigFile", "");
        if (arConfigPath == null || arConfigPath.isEmpty()) {
            return result;
        }
        File dir = new File(arConfigPath);
        if (dir.isFile()) {
            result.put("arConfigFile", arConfigPath);
            return result;
        }
        File ar = new File(dir, previewType == 1 && new File(dir, "ar/preview.plist").exists() ? "ar/preview.plist" : "ar/configuration.plist");
        if (ar.exists()) {
            result.put("arConfigFile", ar.getPath());
        } else if (new File(dir, "configuration.plist").exists()) {
            result.put("arConfigFile", new File(dir, "configuration.plist").getPath());
        }
        File facing = new File(dir, (isFrontCamera ? "background/front" : "background/back") + "/configuration.plist");
        File background = facing.exists() ? facing : new File(dir, "background/configuration.plist");
        if (background.exists()) {
            result.put("backgroundConfigFile", background.getPath());
        }
        return result;
    }

    /** The face parameters the beauty model starts from, by effect type. */
    public static Map<Integer, Float> getModelDefalutKeyValue(MBCBeautyNativeConfigurationBase configuration) {
        return configuration == null ? new HashMap<>() : configuration.getDefaultFaceParams();
    }

    /** The face configurations a material folder holds, by effect type. */
    public static Map<Integer, String> getFaceConfigMap(String path) {
        Map<Integer, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : FACE_CONFIGS.entrySet()) {
            File file = new File(path, e.getKey());
            if (path != null && !path.isEmpty() && file.exists()) {
                result.put(e.getValue(), file.getPath());
            }
        }
        return result;
    }

    /**
     * The face configuration named in a material's configuration: the "FaceConfig" entry of the
     * plist at configPath (resolved beside it), or configPath itself when it names none.
     */
    public static String getFaceConfigPath(String configPath, boolean fromAssets) {
        if (configPath == null) {
            return null;
        }
        MteDict<Object> root = new MtePlistParser().parse(configPath,
                fromAssets ? BaseApplication.getApplication().getAssets() : null);
        if (root != null) {
            for (int i = 0; i < root.size(); i++) {
                Object item = root.objectForIndex(i);
                if (item instanceof MteDict) {
                    Object face = ((MteDict<?>) item).objectForKey("FaceConfig");
                    if (face instanceof String) {
                        return new File(new File(configPath).getParentFile(), (String) face).getPath();
                    }
                }
            }
        }
        return configPath;
    }
}
