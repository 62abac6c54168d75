/*
 * Drives an MTEEController by keeping local caches and pushing them to the engine. stringParams
 * holds the last material path per type, floatParams holds a float per effect type, and
 * effectParams holds one parameter object per type. Path changes are batched into MTEEMaterial
 * objects and skipped when the cached path is the same. Float changes go out through controller
 * edit callbacks. A load started by applyMaterialWithCallback ends in onMaterialLoaded, which
 * pushes every stored parameter again. initController must run first: until a controller is set,
 * most public calls return early or do nothing. Companion fields are shared by every instance.
 */
package com.renvozo.library.vchatbeauty.camera.mtee

import android.content.Context
import android.text.TextUtils
import androidx.annotation.FloatRange
import com.renvozo.core.parse.MteDict
import com.renvozo.core.parse.MtePlistParser
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.media.camera.render.ee.MTEEController
import com.renvozo.library.media.camera.render.ee.callback.LoadMTEEMaterialListener
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial
import com.renvozo.library.media.camera.render.ee.data.PublicConfig
import com.renvozo.library.media.camera.render.ee.text.interaction.EEText
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextLayer
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.vchatbeauty.camera.config.SimpleCameraConfig
import com.renvozo.library.vchatbeauty.camera.mtee.config.MBCBeautyNativeConfigurationBase
import com.renvozo.library.vchatbeauty.camera.mtee.config.MBCBeautyNativeConfigurationVChatBeauty
import com.renvozo.library.vchatbeauty.camera.mtee.params.MBCEffectBaseParam
import com.renvozo.library.vchatbeauty.camera.mtee.params.MBCEffectInfo
import com.renvozo.mtee.option.MTEEMaleMakeupOption
import com.renvozo.mtee.option.MTEEOptionParams
import com.renvozo.mtee.params.MTEEEffectParams
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.utils.DeviceLevelUtils
import com.renvozo.vchatbeauty.utils.ValueUtil
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

class MTEEProcessor {
    /**
     * Set only by initController. Methods reach it through safe calls or explicit null checks, so
     * before that call they do nothing or return false.
     */
    private var controller: MTEEController? = null
    /**
     * Read only by getSkinColorAlpha, to reach the asset manager for the plist parser.
     */
    private var context: Context? = BaseApplication.getApplication().applicationContext

    @Retention(AnnotationRetention.RUNTIME)
    annotation class MBC_MODEL_TYPE

    @Retention(AnnotationRetention.RUNTIME)
    annotation class MBC_EFFECT_MAKEUP_TYPE

    companion object {
        /**
         * These four values are material types and also keys into stringParams.
         * MBC_STRING_BEAUTY_CONFIG holds the beauty configuration path and
         * MBC_STRING_DIRECTORY_FILTER holds the filter directory.
         */
        const val MBC_STRING_BEAUTY_CONFIG = 1
        const val MBC_STRING_DIRECTORY_FILTER = 2
        const val MBC_FILTER_BG = 3
        /**
         * setMaterialPath routes this type to setBackgroundPath(0, …) instead of setConfigPath.
         */
        const val MBC_SELECTED_FILTER_BG = 4

        /**
         * Both face-lift entry points send this type to applySpotRemoval. It never gets a
         * floatParams entry or an effectParams object through them.
         */
        const val MBC_EFFECT_SPOT_REMOVAL = 80

        /**
         * Both are floatParams keys. setFilterEnabled reads them back, falling back to 1.0 for
         * capture alpha and 0.0 for focus alpha when no value is stored.
         */
        const val MBC_FILTER_CAPTURE_ALPHA = 1193
        const val MBC_FILTER_FOCUS_ALPHA = 1192

        /**
         * setSpecialMakeupAlpha stores its 0–100 input here, scaled to 0–1.
         */
        const val MBC_NATIVE_EFFECT_ONLY_CUSTOMEPART_ALPHA = 1197
        /**
         * Key in arConfigMap whose value is the current AR effect path. An empty or missing value
         * means no AR effect is set.
         */
        const val KEY_VALUE_AR_EFFECT = "kAREffect"
        /**
         * A linked set, so applyMakeupConfig visits the parts in this fixed order. Each key is
         * turned into a material type by getMakeupType.
         */
        private val makeupKeys =
            linkedSetOf(
                "Blusher",
                "EyePupil",
                "EyeShadow",
                "EyeLash",
                "EyeLine",
                "EyeBrow",
                "Mouth",
                "HighLight",
                "Foundation",
                "DoubleEyelid"
            )
        private const val TAG = "MTEEProcessor"
        /**
         * getFaceLiftTypes hands out this same array instance, so a change made through it is seen
         * by every later caller.
         */
        private var faceLiftTypes = arrayOf(0, 21, 6, 7, 8, 9, 10, 11, 12, 13, 14, 23, 24, 26, 30, 15)
        /**
         * Native frame types that setFrameDataType chooses from.
         */
        private const val DEGREE_0 = 0
        private const val DEGREE_1 = 1
        private const val DEGREE_2 = 2
        /**
         * Companion state, so every processor instance sees the same value. It is passed to
         * MTEEProcessorHelper when the public parameter path is resolved.
         */
        private var isEffectParsing = false
        /**
         * While true, loadPublicParamConfiguration skips its work for AR-enabled calls, and
         * applyFaceConfig stops recording faceConfigPath.
         */
        private var publicParamLoaded: Boolean = false
        /**
         * Written by applyMakeupConfig alongside optionParams.enableMakeupReplace. Because it sits
         * in the companion, the last instance to write it wins.
         */
        private var makeupReplaceEnabled = false

        @Retention(AnnotationRetention.RUNTIME)
        annotation class FrameDataType

        @Retention(AnnotationRetention.RUNTIME)
        annotation class FilterOrder

        fun getFaceLiftTypes(): Array<Int> {
            return faceLiftTypes
        }

        /**
         * Runs inside the controller's editEffectParams callback after applyFaceLiftParams has
         * already stored the values. For that reason the map's values are not read here, and each
         * type's value comes from floatParams. effectInfo is a single shared object. When a type
         * has no floatParams entry, effectInfo.value keeps whatever the previous type left in it.
         */
        private fun applyFaceLiftEffect(
            faceLiftParam: HashMap<Int, Float>,
            mbcEEProcessor: MTEEProcessor,
            effectParam: MTEEEffectParams?
        ) {
            if (effectParam == null) {
                Debug.error(TAG, "applyFaceLiftParam params is null")
                return
            }
            for ((type, _) in faceLiftParam) {
                val newType = mbcEEProcessor.mapFaceLiftType(type)
                // 祛斑不走通用参数
                if (newType == MBC_EFFECT_SPOT_REMOVAL) {
                    continue
                }
                mbcEEProcessor.floatParams[newType]?.let {
                    mbcEEProcessor.effectInfo.value = it
                }
                // Creates and caches the parameter object on first use. Storing it again keeps
                // effectParams in step, so applyAllParams will later push this type again.
                val param = mbcEEProcessor.getOrCreateEffectParam(newType)
                param.applyParams(effectParam, mbcEEProcessor.effectInfo)
                mbcEEProcessor.effectParams[newType] = param
            }
        }

        /**
         * Passed as the after-load step in applyFilterFolder, so the alpha goes out only once the
         * filter directory material has loaded.
         */
        private fun applyFilterAlphaValue(mbcEEProcessor: MTEEProcessor, filterAlpha: Float) {
            mbcEEProcessor.setFilterAlpha(filterAlpha)
        }

        /**
         * Fills the controller's male makeup option with fixed values: makeup stays on and every
         * listed part is attenuated to 0.4. A null option is left alone.
         */
        private fun applyMaleMakeupOption(option: MTEEMaleMakeupOption?) {
            if (null == option) {
                return
            }
            option.disableMakeup = false
            option.enableAttenuation = true
            option.attBlusher = 0.4f
            option.attLipstick = 0.4f
            option.attEyeBrow = 0.4f
            option.attEyeLash = 0.4f
            option.attEyeLiner = 0.4f
            option.attEyePupil = 0.4f
            option.attEyeShadow = 0.4f
            //去痣
            option.attMole = 0.4f
            option.enableOnlyCustomPart = true
        }

        /**
         * The processor's own optionParams is the source, and every flag is copied onto the
         * controller's object. A change to optionParams therefore reaches the engine only after
         * refreshOptionParams runs this again.
         */
        private fun copyOptionFlags(
            mbcEEProcessor: MTEEProcessor,
            optionParams: MTEEOptionParams?
        ) {
            optionParams?.let {
                it.enableMakeupReplace =
                    mbcEEProcessor.optionParams.enableMakeupReplace
                it.enableResetEffectWithFaceDisappears =
                    mbcEEProcessor.optionParams.enableResetEffectWithFaceDisappears

                it.enableMakeupAlphaForFaceId = mbcEEProcessor.optionParams.enableMakeupAlphaForFaceId
                it.enableMutexBodyAndBodylift =
                    mbcEEProcessor.optionParams.enableMutexBodyAndBodylift

                it.enableComplexConfigAR = mbcEEProcessor.optionParams.enableComplexConfigAR

                it.enableFaceliftReplace = mbcEEProcessor.optionParams.enableFaceliftReplace
                it.enableFilterMouthMask = mbcEEProcessor.optionParams.enableFilterMouthMask
                it.enableOnlyCustomPartAlpha =
                    mbcEEProcessor.optionParams.enableOnlyCustomPartAlpha
                it.enableForceSkinMask = mbcEEProcessor.optionParams.enableForceSkinMask
                it.enableFilterAfterAR = mbcEEProcessor.optionParams.enableFilterAfterAR
                it.disableComplexPartAlpha = mbcEEProcessor.optionParams.disableComplexPartAlpha
            }
        }

        /**
         * getOrCreateEffectParam is declared non-null, so the let block always runs. isAdjust is
         * forwarded to applyParams unchanged. applyEffectParam and setFaceLiftParam pass false for
         * it.
         */
        private fun editEffectParams(
            mbcEEProcessor: MTEEProcessor,
            type: Int,
            isAdjust: Boolean,
            param: MTEEEffectParams?
        ) {
            if (param == null) {
                Debug.error(TAG, "editParams params is null")
                return
            }

            val effectParam = mbcEEProcessor.getOrCreateEffectParam(type)
            effectParam?.let {
                mbcEEProcessor.floatParams[type]?.let {
                    mbcEEProcessor.effectInfo.value = it
                }

                it.applyParams(param, mbcEEProcessor.effectInfo, isAdjust)
                mbcEEProcessor.effectParams[type] = it

            }

        }

        /**
         * The path is recorded before the null check on the config object. A repeat of the same
         * path is then skipped even if the first attempt had no PublicConfig to write to. The path
         * goes into slot 0.
         */
        private fun applyPublicConfig(
            mbcEEProcessor: MTEEProcessor,
            path: String,
            publicParamCombConfig: PublicConfig?
        ) {
            val configNotChanged = mbcEEProcessor.publicConfigPath != null && mbcEEProcessor.publicConfigPath == path
            if (configNotChanged) {
                return
            }

            mbcEEProcessor.publicConfigPath = path
            publicParamCombConfig?.setConfigPath(0, path)
            val shouldLog = ConfigHelper.isTestApiHost()
            if (shouldLog) {
                Debug.verbose(TAG, "loadPublicParamConfiguration: $path")
            }
        }

        /**
         * Writes slot 4 of the public config. Unlike applyPublicConfig, a null PublicConfig
         * returns before globalConfigPath is recorded, so the same path is tried again on the next
         * call.
         */
        private fun applyGlobalConfigValue(
            mbcEEProcessor: MTEEProcessor,
            path: String?,
            publicParamCombConfig: PublicConfig?
        ) {
            if (null == publicParamCombConfig) {
                return
            }
            val currentPath = mbcEEProcessor.globalConfigPath
            // Only a path equal to the applied one is skipped. A null path is
            // passed on and sets globalConfigPath to null.
            val configAlreadyUse = currentPath != null && path == currentPath
            if (configAlreadyUse) {
                return
            }
            mbcEEProcessor.globalConfigPath = path
            publicParamCombConfig.setConfigPath(4, path)
            val shouldLog = ConfigHelper.isTestApiHost()
            if (shouldLog) {
                Debug.verbose(TAG, "loadBeautyGlobalConfig: $path")
            }
        }

        /**
         * Order matters: afterRunnable runs first, then every stored param is pushed again, then
         * paramsReady is set. multiFaceEffect is read from the processor's own controller, not the
         * callback argument, and becomes false when getFeatureQuery() returns null.
         */
        private fun onMaterialLoaded(
            afterRunnable: Runnable?,
            mbcEEProcessor: MTEEProcessor,
            materials: MTEEMaterial,
            controller: MTEEController?,
            success: MTEEMaterial?,
            failed: List<*>?
        ) {
            afterRunnable?.run()
            mbcEEProcessor.applyAllParams()
            mbcEEProcessor.paramsReady = true
            // The controller field must still be set when the load finishes, because it is
            // dereferenced with !!.
            mbcEEProcessor.multiFaceEffect = mbcEEProcessor.controller!!.getFeatureQuery()
                ?.bIsMultiFaceEffect
                ?: false
            // The material object is emptied once its load has been handled, so the same instance
            // must not be handed to the controller again.
            materials.clear()
        }

        /**
         * Pushes every type that has an effectParams entry, always with isAdjust true.
         * effectInfo.value is not refreshed from floatParams per type, so each type sees the value
         * left there by the last edit.
         */
        private fun reapplyAllParams(mbcEEProcessor: MTEEProcessor, param: MTEEEffectParams?) {
            if (param == null) {
                Debug.error(TAG, "reApplyAllParams params is null")
                return
            }

            for ((type, _) in mbcEEProcessor.effectParams) {
                val effectParam = mbcEEProcessor.getOrCreateEffectParam(type)
                effectParam.applyParams(param, mbcEEProcessor.effectInfo, true)
            }
        }

        /**
         * Completion path for replaceMaterial loads. It reapplies the parameters but runs no
         * caller callback and leaves paramsReady and multiFaceEffect unchanged.
         */
        private fun onMakeupMaterialLoaded(
            mbcEEProcessor: MTEEProcessor,
            materials: MTEEMaterial,
            controller: MTEEController?,
            success: MTEEMaterial?,
            failed: List<*>?
        ) {
            mbcEEProcessor.applyAllParams()
            materials.clear()
        }
    }

    /**
     * Rebuilt on each applyFilter. The previous instance is handed to the new configuration's
     * constructor.
     */
    private var beautyConfiguration: MBCBeautyNativeConfigurationBase? = null
    /**
     * Set to false when the AR materials change, then refreshed from the feature query after a
     * load through applyMaterialWithCallback.
     */
    private var multiFaceEffect = false

    /**
     * Lets updateArActive treat an AR path as active even when it does not contain "AR".
     */
    private var forceArMode = false

    /**
     * Last paths applied to public config slots 0 and 4. A call repeating the same path returns
     * early.
     */
    private var publicConfigPath: String? = null
    private var globalConfigPath: String? = null
    private var arConfigActive: Boolean = false
    private var faceConfigPath: String? = null
    private var textLayers: List<EETextLayer>? = null
    /**
     * One shared object. Its value is overwritten with the stored float just before a type's
     * applyParams.
     */
    private var effectInfo = MBCEffectInfo()
    /**
     * ConcurrentHashMap rejects null keys and values, so despite the nullable types only non-null
     * entries are stored. A lookup returns null for a type that was never set or was removed.
     * setMaterialPath stores "" in place of null.
     */
    private var stringParams = ConcurrentHashMap<Int, String?>()
    private var floatParams = ConcurrentHashMap<Int, Float?>()
    /**
     * Filled lazily by getOrCreateEffectParam. Its key set decides which types applyAllParams
     * pushes again.
     */
    private var effectParams = ConcurrentHashMap<Int, MBCEffectBaseParam>()
    /**
     * Types marked by setPendingReset(type, true). applyMaterial removes the mark the first time
     * it loads that type, adding setForceReload(true).
     */
    private val resetTypes = HashSet<Int>()
    /**
     * Replaced with a fresh copy of the given map on every applyExtArConfig.
     */
    private var arConfigMap = LinkedHashMap<String?, String?>()
    private var cameraFlag: Boolean? = false
    /**
     * Last folder given to applyFilterFolder. setFilterEnabled reuses it to rebuild the filter.
     */
    private var filterFolder: String? = null

    private val filterData = MTEEFilterData()
    private val optionParams = MTEEOptionParams()
    /**
     * Starts true and is set true again each time a load through applyMaterialWithCallback
     * completes.
     */
    private var paramsReady = true
    private var extraInfo = MTEEExtraInfo()
    /**
     * Reset to -1 by applyExtArConfig whenever the AR materials change.
     */
    private var lastType = -1
    private var lastAlpha = -1.0

    private val effectFactory = MBCEffectFactory()

    private fun onModelDefaultsApplied() {}

    /**
     * Maps the frame type onto a native type. 1 gives DEGREE_1, 2 or 3 give DEGREE_2, and any
     * other value, such as 0 or 5, gives DEGREE_0. Nothing happens when no controller is set.
     */
    fun setFrameDataType(@Companion.FrameDataType type: Int) {
        val nativeType = when (type) {
            1 -> DEGREE_1
            2, 3 -> DEGREE_2
            else -> DEGREE_0
        }
        controller?.setFrameType(nativeType)
    }

    // 读取滤镜目录下 configuration.plist 中的 SkinColorAlpha，默认 0.6
    private fun getSkinColorAlpha(filterPath: String, @MTFilterControl.MBCSelfieModel model: Int): Float {
        val percentage: Float
        var value = 60f
        val plistParser = MtePlistParser()
        val dict =
            plistParser.parse(filterPath + File.separator + "configuration.plist", context?.assets)
        if (dict != null) {
            val len = dict.size()
            for (i in 0 until len) {
                val configDict = dict.objectForIndex(i) as MteDict<*>
                val nativeKey = configDict.objectForKey("SkinColorAlpha")
                if (nativeKey is Int) {
                    value = nativeKey.toFloat()
                }
            }
        }
        percentage = value / 100
        return percentage
    }

    /**
     * Registers a callback that fills the controller's male makeup option with
     * applyMaleMakeupOption's fixed values.
     */
    private fun setMaleMakeupListener() {
        if (controller == null) {
            return
        }
        controller?.editMaleMakeupOption { option: MTEEMaleMakeupOption? ->
            applyMaleMakeupOption(option)
        }
    }

    /**
     * Must follow any change to optionParams. Otherwise the engine keeps its old flags.
     */
    private fun refreshOptionParams() {
        controller?.editOptionParams { param: MTEEOptionParams? ->
            copyOptionFlags(this, param)
        }
    }

    /**
     * paramCombBase is passed through as the isAdjust flag of applyParams.
     */
    fun applyEffectParam(type: Int, paramCombBase: Boolean = false) {
        controller?.editEffectParams { param: MTEEEffectParams? ->
            editEffectParams(this, type, paramCombBase, param)
        }
    }

    private fun loadPublicParamConfig(path: String) {
        controller?.editPublicConfig { param: PublicConfig? ->
            applyPublicConfig(this, path, param)
        }
    }

    /**
     * Creates each type's parameter object at most once through the factory and caches it, so
     * later edits mutate the same object.
     */
    private fun getOrCreateEffectParam(type: Int): MBCEffectBaseParam {
        var param = effectParams[type]
        if (param == null) {
            param = effectFactory.create(type)
            effectParams[type] = param
        }
        return param
    }


    /**
     * Skipped when public parameters are already marked loaded and AR is enabled. backLightAdapt
     * is only logged. The resolved path then goes through applyPublicConfig, which ignores it if
     * it equals the path already applied.
     */
    fun loadPublicParamConfiguration(arEnable: Boolean, backLightAdapt: Boolean) {

        if (publicParamLoaded && arEnable) {
            return
        }
        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose("MTEEProcessor", "loadPublicParamConfiguration mIsEffectParsing = $isEffectParsing backLightAdapt = $backLightAdapt")
        }
        val path = MTEEProcessorHelper.getPublicParamConfiguration(true, isEffectParsing)
        loadPublicParamConfig(path)
        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose("MTEEProcessor", "loadPublicParamConfiguration plistPath = $path")
        }
    }

    /**
     * Sets the defaults on the local optionParams, then pushes them to the controller in one edit.
     * Forced skin masking follows SimpleCameraConfig.isHighEndDevice().
     */
    private fun initOptionDefaults() {
        optionParams.enableComplexConfigAR = true
        optionParams.enableFaceliftReplace = true
        optionParams.enableResetEffectWithFaceDisappears = true
        optionParams.enableFilterMouthMask = true

        optionParams.enableMakeupReplace = true
        optionParams.enableMakeupAlphaForFaceId = true
        optionParams.enableMutexBodyAndBodylift = true
        optionParams.enableOnlyCustomPartAlpha = true
        optionParams.enableFilterAfterAR = false
        optionParams.enableForceSkinMask = SimpleCameraConfig.isHighEndDevice()

        refreshOptionParams()
    }

    /**
     * Copies the current filterData settings into a new configuration. Extra alpha is on only when
     * floatParams[3000] exceeds 0.001, and a missing entry counts as 0. The setPendingReset call
     * drops the cached beauty config path and marks it for force reload. As a result,
     * applyFilter's later applyOnlyBeauty reloads that material even if the path is unchanged.
     */
    private fun createBeautyConfiguration(@MTFilterControl.MBCSelfieModel model: Int): MBCBeautyNativeConfigurationBase {
        val config = MBCBeautyNativeConfigurationVChatBeauty(beautyConfiguration)
        config.setSelfieModel(model)
        config.setEffectLevel(filterData.effectLevel)
        config.setSkinMode(filterData.skinMode)
        config.setSkinColorMode(filterData.skinColorMode)
        config.setFrontCamera(filterData.isFrontCamera())
        config.setArEnabled(filterData.isArEnabled())
        config.setCaptureMode(filterData.captureMode)
        config.setFilterOrder(model)
        config.setPreviewRatio(filterData.previewRatio)
        config.setOutputSize(filterData.outputSize)
        config.setExtraAlphaEnabled(ValueUtil.orDefault(floatParams[3000], 0.0f) > 0.001f)
        config.setCaptureLevel(2)
        controller?.setSkinType(2)

        setPendingReset(MBC_STRING_BEAUTY_CONFIG, true)
        return config
    }

    /**
     * A null value is cached as "". If the same path is already cached, this returns false without
     * touching materials. MBC_SELECTED_FILTER_BG goes through setBackgroundPath with index 0, and
     * every other type goes through setConfigPath.
     */
    private fun setMaterialPath(type: Int, value: String?, materials: MTEEMaterial): Boolean {
        val path = value ?: ""
        if (stringParams[type] != null && stringParams[type] == path) {
            return false
        }
        if (type == MBC_SELECTED_FILTER_BG) {
            materials.setBackgroundPath(0, path)
        } else {
            materials.setConfigPath(type, path)
        }
        stringParams[type] = path
        return true
    }

    /**
     * Same as setMaterialPath, except that alwaysStart = true skips the same-path check, so an
     * unchanged path is written to materials again.
     */
    private fun setMaterialPathIfChanged(
        type: Int,
        value: String?,
        materials: MTEEMaterial,
        alwaysStart: Boolean
    ): Boolean {
        val path = value ?: ""
        if (stringParams[type] != null && stringParams[type] == path && !alwaysStart) {
            return false
        }
        if (type == MBC_SELECTED_FILTER_BG) {
            materials.setBackgroundPath(0, path)
        } else {
            materials.setConfigPath(type, path)
        }
        stringParams[type] = path
        return true
    }

    /**
     * The helper's map must contain both "arConfigFile" and "backgroundConfigFile", or the !!
     * throws. The background file goes in as MBC_FILTER_BG through setConfigPath, and the AR file
     * as MBC_SELECTED_FILTER_BG through setBackgroundPath. Both setters run before their results
     * are combined, so neither is skipped.
     */
    private fun applyArBackgroundMaterials(
        arConfigPath: String?,
        isFrontCamera: Boolean,
        @MTEEFilterData.MBCARPreviewType previewType: Int,
        useBgVideo: Boolean,
        materials: MTEEMaterial
    ): Boolean {
        val config = MTEEProcessorHelper.getARAndBackConfigFile(arConfigPath, isFrontCamera, previewType)
        val arConfig = config["arConfigFile"]
        val bgConfig = config["backgroundConfigFile"]
        val bgChanged = setMaterialPath(MBC_FILTER_BG, bgConfig!!, materials)
        val arChanged = setMaterialPath(MBC_SELECTED_FILTER_BG, arConfig!!, materials)
        return bgChanged || arChanged
    }

    /**
     * There is nothing to clear when no path, or an empty one, is cached. The cached path is
     * handed to setConfigPath before the entry is dropped, so the next path set for this type goes
     * through.
     */
    private fun clearMaterialPath(type: Int, materials: MTEEMaterial): Boolean {
        if (stringParams[type] == null || (stringParams[type] != null && stringParams[type] == "")) {
            return false
        }
        materials.setConfigPath(type, stringParams[type])
        stringParams.remove(type)
        return true
    }

    /**
     * Sends every model default through setFaceLiftParam. Each default is therefore stored and
     * pushed as a separate edit, and nothing is stored when no controller is set.
     */
    private fun applyModelDefaults() {
        // 恢复模型默认值
        val defaultParams = MTEEProcessorHelper.getModelDefalutKeyValue(beautyConfiguration)
        defaultParams.keys.forEach {
            setFaceLiftParam(it, defaultParams[it]!!)
        }
        onModelDefaultsApplied()
    }

    private fun setLastEffect(type: Int, value: Double) {
        lastType = type
        lastAlpha = value
    }

    /**
     * A null configPath returns before anything changes. Otherwise the order is: rebuild the
     * beauty configuration, then load the filter folder, model defaults and the beauty config
     * material, clear type 28, and finally set focus alpha. The model defaults come after the
     * filter folder, so a default for a type the filter folder also sets overwrites it.
     */
    fun applyFilter(configPath: String?, filterAlpha: Float, focusAlpha: Float, afterRunnable: Runnable?) {
        if (ConfigHelper.isTestApiHost()) {
            Debug.error(
                "MTEEProcessor",
                ">>>applyFilter configPath=$configPath filterAlpha=$filterAlpha focusAlpha=$focusAlpha"
            )
        }
        if (configPath == null) {
            return
        }
        beautyConfiguration = createBeautyConfiguration(0)
        beautyConfiguration!!.cameraFlag = cameraFlag
        effectInfo.beautyConfiguration = beautyConfiguration
        beautyConfiguration!!.setFrontCamera(filterData.frontCamera)
        beautyConfiguration!!.setFilterOrder(0)
        beautyConfiguration!!.setFilterData(filterData)

        // Every "assets/" occurrence is removed, so "assets/filter/a" becomes "filter/a". An empty
        // path is kept as it is.
        val filterPath = if (TextUtils.isEmpty(configPath)) {
            configPath
        } else {
            configPath.replace("assets/".toRegex(), "")
        }
        beautyConfiguration!!.setFilterPath(filterPath)
        val configValue = beautyConfiguration!!.getBeautyConfigPath()
        applyFilterFolder(filterPath, filterAlpha)
        applyModelDefaults()
        applyOnlyBeauty(configValue, afterRunnable)
        beautyConfiguration?.let {
            // A null path here clears whatever is cached for type 28. afterRunnable already went
            // to applyOnlyBeauty, so it is not passed again.
            applyMaterial(28, null)
        }

        setFocusAlpha(focusAlpha)
    }

    fun setForceArMode(forceArMode: Boolean) {
        this.forceArMode = forceArMode
    }

    /**
     * configMap must not be null. A part missing from the map counts as null and is cleared.
     * Clears are sent through replaceMaterial before replacements are sent through applyMaterial.
     * With alwaysStart, every non-empty part is written again and loaded with force reload. The
     * load still fails when no part has a path, because applyMaterialWithCallback refuses an empty
     * material.
     */
    fun applyMakeupConfig(
        configMap: Map<String, String?>?,
        enableMakeupReplace: Boolean,
        detail: Boolean,
        alwaysStart: Boolean
    ) {
        val replaceMaterial = MTEEMaterial()
        val clearMaterial = MTEEMaterial()
        var hasReplace = false
        var hasClear = false
        makeupKeys.forEach { makeupKey ->
            val value = configMap!![makeupKey]
            val type = getMakeupType(makeupKey)
            if (value == null || value == "") {
                if (clearMaterialPath(type, clearMaterial)) {
                    hasClear = true
                }
            } else {
                if (setMaterialPathIfChanged(type, value, replaceMaterial, alwaysStart)) {
                    hasReplace = true
                }
            }
        }

        // Stored locally and in the companion, then pushed. The makeup loads below therefore run
        // with the new replace flag already set on the engine.
        optionParams.enableMakeupReplace = enableMakeupReplace
        makeupReplaceEnabled = enableMakeupReplace
        refreshOptionParams()

        // Calls applyExtMakeupConfig with a null path and no clearing, which only reloads public
        // config and clears type 21. Passing false for shouldClearMakeup keeps the two methods
        // from calling each other in a loop.
        if (detail) {
            applyExtMakeupConfig(null, false, enableMakeupReplace)
        }
        if (hasClear) {
            applyMaterialWithListener(clearMaterial)
        }
        if (hasReplace || alwaysStart) {
            if (alwaysStart) {
                replaceMaterial.setForceReload(true)
            }
            applyMaterialSync(replaceMaterial)
        }
    }

    fun setCameraFlag(cameraFlag: Boolean?) {
        this.cameraFlag = cameraFlag
    }

    /**
     * An empty or null path clears whatever is cached for effectType, runs afterRunnable at once
     * and returns true even when nothing was cached. Otherwise a reset mark left by setPendingReset
     * is used once here. The result comes from applyMaterialWithCallback, so false means
     * afterRunnable will never run.
     */
    fun applyMaterial(effectType: Int, configPath: String?, afterRunnable: Runnable? = null): Boolean {
        if (controller == null) return false
        if (ConfigHelper.isTestApiHost()) {
            Debug.debug("MTEEProcessor", "applyMaterial effectType=$effectType configPath=$configPath")
        }

        if (configPath == null || configPath == "") {
            clearMaterial(effectType)
            afterRunnable?.run()
            return true
        } else {
            val materials = MTEEMaterial()
            if (resetTypes.contains(effectType)) {
                materials.setForceReload(true)
                resetTypes.remove(effectType)
            }
            // If the same path is still cached and no reset mark dropped it, materials stays
            // empty. applyMaterialWithCallback then returns false and afterRunnable does not run.
            setMaterialPath(effectType, configPath, materials)
            return applyMaterialWithCallback(afterRunnable, materials)
        }

    }

    /**
     * Clamps to 0–100 and scales to 0–1: 40 gives 0.4, 150 gives 1.0 and -5 gives 0.0.
     */
    fun setSpecialMakeupAlpha(alpha: Int) {
        if (ConfigHelper.isTestApiHost()) {
            Debug.error("MTEEProcessor", ">>>setSpecialMakeupAlpha=$alpha")
        }
        val clampedAlpha = alpha.coerceAtMost(100).coerceAtLeast(0)
        setFaceLiftParam(MBC_NATIVE_EFFECT_ONLY_CUSTOMEPART_ALPHA, (clampedAlpha / 100f))
    }

    /**
     * A null path counts as "". When stringParams is empty, it always goes to applyMaterial, and
     * an empty value there clears the beauty config material.
     */
    fun applyOnlyBeauty(configPath: String?, afterRunnable: Runnable?) {
        val value = configPath ?: ""
        if (ConfigHelper.isTestApiHost()) {
            Debug.error("MTEEProcessor", "applyOnlyBeauty beautyConfigPath = $value")
        }
        // 美颜配置未变化时只执行回调
        if (stringParams.isNotEmpty() && value == stringParams[MBC_STRING_BEAUTY_CONFIG]) {
            afterRunnable?.run()
        } else {
            applyMaterial(MBC_STRING_BEAUTY_CONFIG, value, afterRunnable)
        }
    }

    /**
     * splitFilterFolder's first element is used as the directory for the skin colour plist and the
     * second as the filter directory. Both become "" when no beauty configuration exists. Work
     * happens only when the filter directory differs from the cached type-2 path or nothing is
     * cached. When it is unchanged, neither the alpha nor the skin colour value is touched. The
     * alpha is stored right away but applied only after the directory loads.
     */
    fun applyFilterFolder(filterFolder: String, filterAlpha: Float) {
        this.filterFolder = filterFolder
        val pathSplit = beautyConfiguration?.splitFilterFolder(filterFolder)
        val licenseDir = pathSplit?.get(0) ?: ""
        val filterDir = pathSplit?.get(1) ?: ""

        if (stringParams.isEmpty() || filterDir != stringParams[MBC_STRING_DIRECTORY_FILTER]) {
            floatParams[MBC_FILTER_CAPTURE_ALPHA] = filterAlpha
            applyMaterial(MBC_STRING_DIRECTORY_FILTER, filterDir) {
                applyFilterAlphaValue(this, filterAlpha)
            }
            // The skin colour value read from the plist is stored and pushed as float type 11.
            val skinColorAlpha = getSkinColorAlpha(licenseDir, 0)
            setFaceLiftParam(11, skinColorAlpha)
        }

    }

    /**
     * Gathers the texts of all layers and skips empty ones and "EMPTY_BASE". The rest are
     * converted with MTEETextUtil, setText rewrites them on the same EEText objects, and they are
     * handed back in one update. Nothing is sent when no text is left.
     */
    fun updateTextLayers() {
        if (controller?.getTextController() == null) {
            return
        }
        this.textLayers = controller?.getTextController()?.getLayers()
        if (textLayers.isNullOrEmpty()) {
            return
        }
        textLayers?.let { layers ->
            val localEeText: MutableList<EEText> = mutableListOf()
            val textsToAdd: MutableList<EEText> = mutableListOf()
            layers.forEach { textLayer ->
                textsToAdd.addAll(textLayer.texts)
            }
            for (i in 0 until textsToAdd.size) {
                val text = textsToAdd[i]
                val textValue = text.getText()
                if (TextUtils.isEmpty(textValue) || "EMPTY_BASE" == textValue) {
                    continue
                }
                text.setText(MTEETextUtil.convertText(textValue))
                localEeText.add(text)
            }
            controller?.getTextController()?.let { eeTextController ->
                if (localEeText.isNotEmpty()) {
                    eeTextController.updateTexts(localEeText)
                }
            }
        }
    }

    /**
     * The getters return the processor's own maps and objects, so changes made through them affect
     * its later pushes.
     */
    fun getEffectInfo(): MBCEffectInfo {
        return effectInfo
    }

    fun getEffectParams(): ConcurrentHashMap<Int, MBCEffectBaseParam> {
        return effectParams
    }

    fun getFloatParams(): ConcurrentHashMap<Int, Float?> {
        return floatParams
    }

    fun getStringParams(): ConcurrentHashMap<Int, String?> {
        return stringParams
    }


    /** The effect environment other hubs may share: the engine controller this processor drives. */
    fun getEffectEnv(): MTEEController? = controller

    fun getExtraInfo(): MTEEExtraInfo {
        return extraInfo
    }

    /**
     * Builds a share snapshot from this processor through MTEEShareData.copyFrom.
     */
    fun createShareData(): MTEEShareData {
        val shareData = MTEEShareData()
        shareData.copyFrom(this)
        return shareData
    }

    /**
     * Nothing happens without a controller. Otherwise the path goes through
     * applyGlobalConfigValue, which skips a repeat of the path already applied.
     */
    fun loadBeautyGlobalConfig(configPath: String?) {
        if (controller == null) {
            return
        }
        controller?.editPublicConfig { param: PublicConfig? ->
            applyGlobalConfigValue(this, configPath, param)
        }
    }

    /**
     * Order matters: the controller is stored first, because each later step needs it. When
     * useArEnable is false and the AI engine params exist, they are written back. The detect level
     * changes only on low, mid or entry-level devices. Option defaults, the male makeup callback
     * and a full special makeup alpha (100, which becomes 1.0) follow.
     */
    fun initController(controller: MTEEController?, useArEnable: Boolean = false) {
        this.controller = controller
        loadPublicParamConfig("ARKernel/ARKernelPublicParamConfiguration.plist")

        if (!useArEnable) {
            controller?.let { ctrl ->
                ctrl.getAiEngineParams()?.let {
                    if (DeviceLevelUtils.isLowEndDevice() || DeviceLevelUtils.isMidEndDevice() || DeviceLevelUtils.isEntryLevelDevice()) {
                        it.setDetectLevel(7)
                    }
                    ctrl.updateAiEngineParams(it)
                }
            }
        }

        initOptionDefaults()
        setMaleMakeupListener()
        setSpecialMakeupAlpha(100)
    }

    /**
     * Stored locally and pushed at once through refreshOptionParams.
     */
    fun setDisableComplexPartAlpha(disableComplexPartAlpha: Boolean) {
        optionParams.disableComplexPartAlpha = disableComplexPartAlpha
        refreshOptionParams()
    }

    /**
     * Re-sends every cached effect parameter in one edit. It runs after each material load so that
     * new materials pick up the stored values.
     */
    fun applyAllParams() {
        controller?.editEffectParams { param: MTEEEffectParams? ->
            reapplyAllParams(this, param)
        }
    }

    /**
     * Acts only when the value differs from filterData.frontCamera. If an AR effect path is set,
     * the AR map is applied again from a copy. The filter is then rebuilt with the stored alphas.
     * If no filter folder was ever applied, applyFilter returns at its null check.
     */
    fun setFilterEnabled(enabled: Boolean) {
        if (filterData.frontCamera != enabled) {
            filterData.setFrontCamera(enabled)

            val isJustBasicResource = null == arConfigMap[KEY_VALUE_AR_EFFECT] || arConfigMap[KEY_VALUE_AR_EFFECT]!!.isEmpty()
            if (!isJustBasicResource) {
                val config = LinkedHashMap(arConfigMap)
                applyArConfigMap(config, true)
            }

            val focusAlpha = ValueUtil.orDefault(floatParams[MBC_FILTER_FOCUS_ALPHA], 0.0f)
            val filterAlpha = ValueUtil.orDefault(floatParams[MBC_FILTER_CAPTURE_ALPHA], 1.0f)
            applyFilter(filterFolder, filterAlpha, focusAlpha, null)
        }
    }

    fun setArConfig(configPath: String?) {
        applyArConfig(configPath, false, null)
    }

    fun clearArConfig() {
        if (ConfigHelper.isTestApiHost()) {
            Debug.error("MTEEProcessor", ">>>clearARConfig")
        }
        // An empty path makes applyExtArConfig resolve AR and background files for "no AR effect".
        setArConfig("")
    }

    /**
     * When nothing is cached for the type, materials stays empty and applyMaterialWithListener
     * returns without contacting the controller.
     */
    fun clearMaterial(type: Int) {
        if (controller == null) return
        val materials = MTEEMaterial()
        clearMaterialPath(type, materials)
        applyMaterialWithListener(materials)
    }

    /**
     * A null path counts as "". Only the AR entry of a copy of arConfigMap is replaced, so other
     * keys carry over. The complex-part-alpha option is then set to isFromARMaterial, meaning AR
     * material calls disable it and plain setArConfig calls enable it.
     */
    fun applyArConfig(configPath: String?, isFromARMaterial: Boolean, afterRunnable: Runnable?) {
        var path = configPath
        if (ConfigHelper.isTestApiHost()) {
            Debug.error("MTEEProcessor", ">>>applyARConfig=$configPath isFromARMaterial = $isFromARMaterial")
        }
        if (path == null) {
            path = ""
        }
        synchronized(arConfigMap) {
            val config = LinkedHashMap(arConfigMap).apply {
                put(KEY_VALUE_AR_EFFECT, path)
            }
            applyExtArConfig(config, false, afterRunnable)
        }
        setDisableComplexPartAlpha(isFromARMaterial)
    }

    /**
     * An empty map lacks the AR key, so applyExtArConfig copies the current AR path into it. The
     * AR effect is kept, and every other key in arConfigMap is dropped.
     */
    fun resetArConfig() {
        applyArConfigMap(LinkedHashMap(1), false)
    }

    fun clearExtConfig(clearBeauty: Boolean) {
        applyExtConfig("", clearBeauty)
    }

    /**
     * Stores all values first, then sends one editEffectParams pass for the whole map. On the test
     * API host, a value above 1.0 throws a RuntimeException before anything is pushed. An empty
     * map returns at once.
     */
    fun applyFaceLiftParams(faceLiftParam: HashMap<Int, Float>) {
        if (floatParams == null || controller == null || faceLiftParam.isEmpty()) {
            return
        }
        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose(TAG, "applyFaceLiftParam size = ${faceLiftParam.size}")
        }
        for ((type, value) in faceLiftParam) {
            val newType = mapFaceLiftType(type)
            if (ConfigHelper.isTestApiHost()) {
                Debug.error(TAG, ">>>applyFaceLiftParam type = $newType value=$value")
            }
            if (ConfigHelper.isTestApiHost()) {
                if (value > 1.0f) {
                    val msg = "${newType}精细化值范围为0-1f,当前值为$value"
                    throw RuntimeException(msg)
                }
            }

            if (newType == MBC_EFFECT_SPOT_REMOVAL) {
                applySpotRemoval(newType, value)
            } else {
                floatParams[newType] = value
            }
        }
        controller?.editEffectParams { param: MTEEEffectParams? ->
            applyFaceLiftEffect(faceLiftParam, this, param)
        }

    }

    /**
     * The test-host range check runs before the controller check, so a value above 1.0 throws even
     * without a controller. Without a controller, nothing is stored. Otherwise the value is cached
     * and pushed in its own edit.
     */
    fun setFaceLiftParam(type: Int, @FloatRange value: Float) {
        val newType = mapFaceLiftType(type)
        if (ConfigHelper.isTestApiHost()) {
            Debug.error(TAG, ">>>setFaceLiftParam type = $type newType = $newType value=$value")
        }
        if (ConfigHelper.isTestApiHost()) {
            if (value > 1.0f) {
                val msg = "${newType}精细化值范围为0-1f,当前值为$value"
                throw RuntimeException(msg)
            }
        }
        if (floatParams == null || controller == null) {
            return
        }
        if (newType == MBC_EFFECT_SPOT_REMOVAL) {

            applySpotRemoval(newType, value)
        } else {
            floatParams[newType] = value
            applyEffectParam(newType, false)
        }
    }

    /**
     * Passing true for detail means a clear, when requested, also switches the makeup replace
     * option to true.
     */
    fun applyExtConfig(configPath: String?, clearBeauty: Boolean) {
        applyExtMakeupConfig(configPath, clearBeauty, true)
    }

    /**
     * Loads with no completion callback. The result of applyMaterialWithCallback is dropped.
     */
    fun applyMaterialSync(materials: MTEEMaterial?) {
        applyMaterialWithCallback(null, materials)
    }

    fun applyBackground(configPath: String?) {
        applyBackgroundWithCallback(configPath, null)
    }

    /**
     * Goes straight to setConfigPath and leaves stringParams untouched, so the cached
     * MBC_SELECTED_FILTER_BG path is not updated.
     */
    fun applyBackgroundWithCallback(configPath: String?, afterRunnable: Runnable?) {
        val materials = MTEEMaterial()
        materials.setConfigPath(MBC_SELECTED_FILTER_BG, configPath)
        applyMaterialWithCallback(afterRunnable, materials)
    }

    /**
     * Acts only when a non-empty path is cached. Dropping that path lets the next applyMaterial
     * for this type go through even with the same path. reset=true also makes that call set
     * setForceReload(true).
     */
    fun setPendingReset(type: Int, reset: Boolean) {
        if (stringParams[type].isNullOrEmpty()) {
            return
        }
        stringParams.remove(type)
        if (reset) {
            resetTypes.add(type)
        } else {
            resetTypes.remove(type)
        }
    }

    /**
     * A null map throws at the !!.
     */
    fun applyArConfigMap(configMap: LinkedHashMap<String?, String?>?, forceCamera: Boolean) {
        applyExtArConfig(configMap!!, forceCamera, null)
    }

    /**
     * Order matters. A map without the AR key gets the current AR path, and the caller's map
     * itself is modified. arConfigActive is computed from the AR path stored before this call,
     * since arConfigMap is replaced only further down. When neither background nor AR path
     * changed, afterRunnable runs at once. When one did change and no controller is set,
     * afterRunnable never runs.
     */
    fun applyExtArConfig(
        configPath: LinkedHashMap<String?, String?>,
        forceCamera: Boolean,
        afterRunnable: Runnable?
    ) {
        val start = System.currentTimeMillis()
        val applyAfterRunnable = true
        if (!configPath.containsKey(KEY_VALUE_AR_EFFECT)) {
            configPath[KEY_VALUE_AR_EFFECT] = arConfigMap[KEY_VALUE_AR_EFFECT]
        }
        updateArActive(arConfigMap[KEY_VALUE_AR_EFFECT])
        loadPublicParamConfiguration(filterData.isArEnabled(), arConfigActive)
        val materials = MTEEMaterial()
        val arChanged = applyArBackgroundMaterials(
            configPath[KEY_VALUE_AR_EFFECT],
            filterData.isFrontCamera(),
            filterData.previewType,
            false,
            materials
        )
        arConfigMap = LinkedHashMap()
        arConfigMap.putAll(configPath)

        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose("MTEEProcessor", "applyExtARConfig applyAfterRunnable = $applyAfterRunnable")
        }
        if (arChanged) {
            multiFaceEffect = false
            setLastEffect(-1, -1.0)
            applyMaterialWithCallback(afterRunnable, materials)
        } else {
            afterRunnable?.run()
        }
        if (ConfigHelper.isTestApiHost()) {
            val use = System.currentTimeMillis() - start
            Debug.verbose("MTEEProcessor", "applyExtARConfig useTime = $use thread = ${Thread.currentThread()}")
        }
    }

    /**
     * When clearing, every makeup part is passed as null, with detail given as the replace flag
     * and detail and alwaysStart both false. Public config is then reloaded, and type 21 is loaded
     * from the path. A null or empty path clears it.
     */
    fun applyExtMakeupConfig(path: String?, shouldClearMakeup: Boolean, detail: Boolean) {
        if (ConfigHelper.isTestApiHost()) {
            Debug.error("MTEEProcessor", ">>>applyExtMakeupConfig=$path")
        }
        if (shouldClearMakeup) {
            applyMakeupConfig(
                mapOf(
                    "Blusher" to null,
                    "EyePupil" to null,
                    "EyeShadow" to null,
                    "EyeLash" to null,
                    "EyeLine" to null,
                    "EyeBrow" to null,
                    "Mouth" to null,
                    "DoubleEyelid" to null,
                    "Foundation" to null,
                    "HighLight" to null
                ),
                detail,
                false,
                false
            )
        }
        loadPublicParamConfiguration(filterData.isArEnabled(), arConfigActive)
        applyMaterial(21, path)
    }

    /**
     * If the helper resolves no path, it returns without running runnable. An empty path clears
     * type 19, runs runnable, blanks every entry of the face config map and clears each of those
     * types. With force, runnable also runs when the type-19 load was not started, for example
     * because the same path is already cached.
     */
    fun applyFaceConfig(configPath: String, runnable: Runnable?, force: Boolean) {
        val path = resolveFaceConfigPath(configPath) ?: return
        if (ConfigHelper.isTestApiHost()) {
            Debug.error(TAG, ">>>applyFaceConfig=$path")
        }
        val applied: Boolean = applyMaterial(19, path, runnable)
        if (applied && !publicParamLoaded) {
            faceConfigPath = path
        }

        if (force && !applied && runnable != null) {
            runnable.run()
        }
        for (entry in MTEEProcessorHelper.getFaceConfigMap(path).entries) {
            if (path == "") {
                entry.setValue("")
            }
            applyMaterial(entry.key, entry.value)
        }
    }

    fun applyFaceConfigWithCallback(configPath: String?, runnable: Runnable?) {
        if (configPath == null) {
            return
        }
        applyFaceConfig(configPath, runnable, false)
    }

    /**
     * Focus alpha is stored and pushed as float type MBC_FILTER_FOCUS_ALPHA through
     * setFaceLiftParam, so the 0–1 range rule applies.
     */
    fun setFocusAlpha(focusAlpha: Float) {
        if (ConfigHelper.isTestApiHost()) {
            Debug.error("MTEEProcessor", ">>>setFocusAlpha=$focusAlpha")
        }
        setFaceLiftParam(MBC_FILTER_FOCUS_ALPHA, focusAlpha)
    }

    private fun resolveFaceConfigPath(configDict: String?): String? {
        return MTEEProcessorHelper.getFaceConfigPath(configDict, false)
    }

    /**
     * Stored as MBC_FILTER_CAPTURE_ALPHA, which is also the value setFilterEnabled reads back when
     * it rebuilds the filter.
     */
    fun setFilterAlpha(filterAlpha: Float) {
        if (ConfigHelper.isTestApiHost()) {
            Debug.error("MTEEProcessor", ">>>setFilterAlpha=$filterAlpha")
        }
        setFaceLiftParam(MBC_FILTER_CAPTURE_ALPHA, filterAlpha)
    }

    private fun applySpotRemoval(type: Int, value: Float) {}

    /**
     * Returns the type unchanged, so callers' types are used directly as floatParams and
     * effectParams keys.
     */
    private fun mapFaceLiftType(type: Int): Int {
        val newType = type
        return newType
    }


    /**
     * An unknown key gives 0. The returned numbers also key stringParams, which they share with
     * the other material types.
     */
    private fun getMakeupType(key: String): Int {
        return when (key) {
            "Blusher" -> 13
            "EyePupil" -> 11
            "EyeShadow" -> 7
            "EyeLash" -> 8
            "EyeLine" -> 10
            "EyeBrow" -> 6
            "Mouth" -> 12
            "HighLight" -> 15
            "Foundation" -> 14
            "DoubleEyelid" -> 9
            else -> 0
        }
    }


    /**
     * True only when the path is non-empty, contains "AR" or forceArMode is set, and no type-21
     * path is cached. For example, "x/AR_cat" gives true, but the same path with a cached type-21
     * path gives false.
     */
    fun updateArActive(configPath: String?) {
        arConfigActive = !configPath.isNullOrEmpty()
                && (configPath.contains("AR") || forceArMode)
                && (stringParams[21].isNullOrEmpty())
    }

    fun applyMaterialWithCallback(
        runnable: Runnable?,
        materials: MTEEMaterial?
    ): Boolean {
        // Returns false, without running runnable, when there is no controller or materials has
        // nothing in both getConfigPaths() and getBackgroundPaths(). true means the load was
        // handed to the controller, and runnable then runs in onMaterialLoaded.
        if (null == controller || materials == null || (materials.getConfigPaths().isEmpty() && materials.getBackgroundPaths().isEmpty())) {
            return false
        }
        // The listener captures this materials object. onMaterialLoaded clears it after the load,
        // then runs runnable and re-sends all parameters.
        controller?.applyMaterial(
            materials,
            LoadMTEEMaterialListener { controller, success, failed ->
                onMaterialLoaded(
                    runnable,
                    this,
                    materials,
                    controller,
                    success,
                    failed
                )
            })
        return true
    }

    fun applyMaterialWithListener(materials: MTEEMaterial?) {
        // Only getConfigPaths() is checked here, and no callback is taken.
        if (null == controller || materials == null || materials.getConfigPaths().isEmpty()) {
            return
        }
        // Completion goes to onMakeupMaterialLoaded, which re-sends every cached parameter and
        // then clears this materials object.
        controller?.replaceMaterial(
            materials,
            LoadMTEEMaterialListener { controller, success, failed ->
                onMakeupMaterialLoaded(
                    this,
                    materials,
                    controller,
                    success,
                    failed
                )
            })
    }
}
