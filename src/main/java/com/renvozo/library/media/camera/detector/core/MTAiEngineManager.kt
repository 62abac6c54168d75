/*
 * Coordinates one algorithm engine shared by a set of detectors. A Builder collects mode, level,
 * threading and CPU/GPU filters, and construction takes detectors from a reflective factory,
 * keeping those that pass the filters. The engine is created lazily on first use, and model paths
 * from the configuration are applied then. Callers register the GPU environment on a thread with a
 * GL context, then call detect per frame: every detector fills one shared enable option, the
 * engine runs, and the result goes back to each detector. releaseEngine quits the model thread,
 * unregisters detector modules, optionally unregisters the GPU environment and releases the
 * engine.
 */
package com.renvozo.library.media.camera.detector.core

import androidx.collection.SparseArrayCompat
import com.renvozo.library.media.camera.detector.core.camera.MTAIEngineComponent
import com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl
import com.renvozo.library.media.camera.detector.core.config.MTOptionOutDataUtils
import com.renvozo.library.media.camera.detector.core.util.DetectorLogUtils
import com.renvozo.library.media.camera.detector.core.util.MTAiEngineModelHandlerThread
import com.renvozo.library.media.camera.detector.core.util.MTDebugAiEngineResultPrintTool
import com.renvozo.library.media.camera.initializer.util.GlobalResource
import com.renvozo.library.media.camera.util.Logger
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper
import com.renvozo.library.media.renderarch.config.MTAiEngineBaseConfiguration
import com.renvozo.library.media.renderarch.gles.GlUtil
import com.renvozo.library.media.renderarch.util.TimeUtils
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MeituAiEngine
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption
import java.util.Arrays
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CyclicBarrier

/**
 * 算法 SDK 统筹管理类，负责算法启动和输出参数整合，
 * 调用链：初始化 -> 初始化 GPU 环境 -> 算法检测 -> 调用结果回传 -> 资源释放 -> GPU 环境释放
 */
class MTAiEngineManager private constructor(prefixName: String, private val builder: Builder) {
    companion object {
        /**
         * Blocks until the other party arrives; interruption or a broken barrier is only logged,
         * so the task posted to the model thread ends normally instead of throwing.
         */
        private fun CyclicBarrier.awaitBarrier(manager: MTAiEngineManager) {
            try {
                await()
            } catch (e: InterruptedException) {
                Logger.printThrowable(manager.logTag, e)
            } catch (e: BrokenBarrierException) {
                Logger.printThrowable(manager.logTag, e)
            }
        }
    }

    class Builder(private val mode: Int) {
        /**
         * Read from the global config when the Builder is created, not when build is called.
         */
        private var level: Int = GlobalResource.getInstance().getConfig().getEngineLevel()
        private var engine: MeituAiEngine? = null
        private var configuration: MTAiEngineBaseConfiguration? = null
        private var engineReusable = false
        private var multiThread = true
        private var name = "independent"
        /**
         * If cpuOnly and gpuOnly are both true, init drops every detector: non-GPU ones fail the
         * gpuOnly check and GPU ones fail the cpuOnly check.
         */
        private var cpuOnly: Boolean = false
        private var gpuOnly: Boolean = false

        fun setConfiguration(configuration: MTAiEngineBaseConfiguration): Builder {
            this.configuration = configuration
            return this
        }

        fun setCpuOnly(cpuOnly: Boolean): Builder {
            this.cpuOnly = cpuOnly
            return this
        }

        fun setGpuOnly(gpuOnly: Boolean): Builder {
            this.gpuOnly = gpuOnly
            return this
        }

        /**
         * 配置引擎是否可复用
         */
        fun setEngineReusable(engineReusable: Boolean): Builder {
            this.engineReusable = engineReusable
            return this
        }

        /**
         * 配置引擎在内部是否新建线程
         */
        fun setMultiThread(multiThread: Boolean): Builder {
            this.multiThread = multiThread
            return this
        }

        fun setName(name:String):Builder{
            this.name = name
            return this
        }

        /**
         * The manager keeps this Builder and reads its getters again when the engine is first
         * created, so setters called after build but before first engine use still reach the
         * engine; mode and multiThread, however, are copied in init.
         */
        fun build(): MTAiEngineManager {
            return MTAiEngineManager(name, this)
        }

        fun getConfiguration(): MTAiEngineBaseConfiguration? {
            return configuration
        }

        fun getEngine(): MeituAiEngine? {
            return engine
        }

        fun getLevel(): Int {
            return level
        }

        fun getMode(): Int {
            return mode
        }

        fun isEngineReusable(): Boolean {
            return engineReusable
        }

        fun isMultiThread(): Boolean {
            return multiThread
        }

        fun getName():String{
            return name
        }

        fun isCpuOnly(): Boolean {
            return cpuOnly
        }

        fun isGpuOnly(): Boolean {
            return gpuOnly
        }
    }

    private val logTag = "[MTHubAi]Manager-${builder.getName()}"

    /**
     * SYNCHRONIZED, so concurrent first calls create one engine. engineReusable is copied from the
     * Builder only when the engine is created here; with a Builder-supplied engine it stays false.
     */
    private val engineLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        if (builder.getEngine() == null) {
            val multiThread = builder.isMultiThread()
            engineReusable = builder.isEngineReusable()
            if (Logger.isEnabled()) {
                Logger.debug(
                    logTag,
                    "init, mode:${builder.getMode()} multiThread:$multiThread level:${builder.getLevel()} hasCtx:${GlobalResource.getInstance()
                        .getContext() != null}"
                )
            }

            MeituAiEngine(
                GlobalResource.getInstance().getContext(),
                builder.getMode(),
                multiThread,
                builder.getLevel(),
                builder.getName()
            ).apply {
                // applyModelConfig assigns modelDir, which the next step reads; swapping the two
                // would pass a stale or null directory.
                builder.getConfiguration()?.let { configuration ->
                    applyModelConfig(configuration)
                }
                setModelDirectory(modelDir)
                val config = GlobalResource.getInstance().getConfig()
                // Mirrors the engine's capture flag so getParamsCaptureResult can restore it
                // afterwards.
                paramsCaptureEnabled = config.isParamsCaptureEnabled()
                EnableParamsCapture(paramsCaptureEnabled)
            }
        } else {
            builder.getEngine()!!
        }
    }
    /**
     * One option object is reused for every pass and reset at the start of each.
     */
    private val detectOptionLazy =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MTAiEngineEnableOption() }
    /**
     * Keyed by detector type, so adding a second detector of the same type replaces the first.
     */
    private val detectors: HashMap<String, InternalAiEngineDetector> =
        HashMap<String, InternalAiEngineDetector>()
    /**
     * Two parties: the thread calling detect and a task posted to the model thread.
     */
    private val barrier = CyclicBarrier(2)

    private val optionOutDataLazy = lazy { SparseArrayCompat<Boolean>() }
    /**
     * Created and started on first access; if nothing used it earlier, releaseEngine creates it
     * only to quit it.
     */
    private val modelThreadLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MTAiEngineModelHandlerThread(prefixName).apply {
            startThread()
        }
    }
    private val debugPrintTool = MTDebugAiEngineResultPrintTool()

    private var engineReusable = false
    private val mode: Int
    private val multiThread: Boolean
    private var modelDir: String? = null
    private var lastResult: MTAiEngineResult? = null

    private var debugTiming = false
    /**
     * Tri-state: null before any logged pass, true after a pass with registered detectors, false
     * after a logged empty pass.
     */
    private var detectStarted: Boolean? = null
    private var gpuRegistered: Boolean = false
    private var paramsCaptureEnabled: Boolean = false
    private var engineSupported: Boolean? = null

    init {
        mode = builder.getMode()
        multiThread = builder.isMultiThread()
        // gpuOnly skips detectors that are not GPU detectors, and cpuOnly skips GPU detectors;
        // survivors are registered via addDetector.
        MTCameraDetectorComponentFactoryReflectImpl().getDetectors().forEach { detector ->
            if (builder.isGpuOnly() && !detector.isGpuDetector()) {
                return@forEach
            } else if (builder.isCpuOnly() && detector.isGpuDetector()) {
                return@forEach
            }
            addDetector(detector)
        }
    }

    /**
     * Null results are dropped, so detectors only receive real engine output.
     */
    private fun dispatchResult(result: MTAiEngineResult?) {
        if (result == null) {
            return
        }
        detectors.forEach {
            it.value.onDetectResult(result)
        }
    }

    /**
     * Clears the out-data and resets the option, lets each detector set its flags (possibly using
     * the previous result), then merges the collected out-data. Every detector is asked even after
     * one returns true; the result is true if any detector did.
     */
    private fun runDetectorPass(): Boolean {
        var registered = false
        optionOutData.clear()
        MTOptionOutDataUtils.resetOption(detectOption)
        detectors.forEach {
            if (it.value.fillDetectOption(optionOutData, detectOption, lastResult)) {
                registered = true
            }
        }
        MTOptionOutDataUtils.applyOutData(optionOutData, detectOption, lastResult)
        return registered
    }

    private fun getModelThread(): MTAiEngineModelHandlerThread {
        return modelThreadLazy.value
    }

    private fun getEngine(): MeituAiEngine {
        return engineLazy.value
    }

    private fun setParamsCaptureEnabled(enabled: Boolean) {
        paramsCaptureEnabled = enabled
        getEngine().EnableParamsCapture(enabled)
    }

    private fun applyDetectorModelDir(detectorType: String, modelDir: String) {
        detectors[detectorType]?.setModelDir(modelDir)
    }

    private fun applyModelTypePath(
        detectorType: String,
        modelType: String,
        folderPath: String
    ) {
        detectors[detectorType]?.setModelTypePath(folderPath, modelType)
    }

    /**
     * Each detector unregisters its module from the engine; calling getEngine here creates the
     * engine if it did not exist yet.
     */
    private fun applyEngineToDetectors() {
        detectors.forEach {
            it.value.unregisterModule(getEngine())
        }
    }

    private fun unregisterGpu() {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "unregisterGpuEnvironment isNeed:$gpuRegistered")
        }
        // The flag makes repeated calls unregister only once, and only after a successful
        // registration.
        if (gpuRegistered) {
            getEngine().unregisterGpuEnvironment()
            gpuRegistered = false
        }
    }

    private fun addDetector(detector: InternalAiEngineDetector) {
        // A duplicate type is only logged; the new detector still replaces the old one.
        if (detectors[detector.getDetectorType()] != null && Logger.isEnabled()) {
            Logger.info(logTag, "duplicate add detector:${detector.getDetectorType()}")
        }
        detectors[detector.getDetectorType()] = detector
        detector.attachManager(this)
    }

    /**
     * Map keys are detector types; entries for types with no detector are ignored, as are null
     * lists and null items.
     */
    private fun applyModelConfig(configuration: MTAiEngineBaseConfiguration) {
        modelDir = configuration.getModelDir()
        if (Logger.isEnabled()) {
            Logger.debug(
                logTag,
                "setModelDir:\n ${configuration.getModelDir()}"
            )
        }
        configuration.getDetectorModelDirs().forEach {
            applyDetectorModelDir(it.key, it.value)
        }
        configuration.getModelTypePathConfigs().forEach { entry ->
            entry.value?.forEach {
                if (it != null) {
                    applyModelTypePath(entry.key, it.modelType, it.folderPath)
                }
            }
        }
    }

    /**
     * Mode 0 forces the cost log in detect and keeps empty-pass messages from being suppressed.
     */
    private fun isModeZero() = mode == 0

    /**
     * Returns early once registered. Otherwise it pushes the support flag to all detectors, skips
     * when none is a GPU detector, and registers only if the current thread has a GL context;
     * gpuRegistered becomes true only when the engine returns 0, so a call without a context can
     * be retried later.
     */
    fun registerGpuEnvironment() {
        if (gpuRegistered) {
            return
        }

        val engineSupported = isEngineSupported()
        detectors.forEach {
            it.value.setEngineSupported(engineSupported)
        }
        var hasGpu = false
        detectors.forEach {
            hasGpu = hasGpu or it.value.isGpuDetector()
        }
        if (!hasGpu) {
            if (Logger.isEnabled()) {
                Logger.info(logTag, "registerGpuEnvironment ignore")
            }
            return
        }


        val registerGpuTimeBegin = TimeUtils.now()
        if (Logger.isEnabled()) {
            Logger.info(logTag, "registerGpuEnvironment")
        }
        var hasGlContext = false
        if (GlUtil.hasGlContext()) {
            hasGlContext = true
            gpuRegistered = getEngine().registerGpuEnvironment() == 0
        }

        val gpuTime = TimeUtils.toMillis(TimeUtils.now() - registerGpuTimeBegin)
        if (Logger.isEnabled()) {
            Logger.info(logTag,
                "registerGpuEnvironment $gpuRegistered costTime:$gpuTime hasGlContext:$hasGlContext")
        }
    }

    /**
     * Keeps the GPU environment registered and skips online log records.
     */
    fun releaseKeepingGpu() {
        releaseEngine(needUnregisterGpu = false, logOnline = false)
    }

    /**
     * 引擎资源的释放，负责算法检测库资源的释放。
     *
     * @param needUnregisterGpu 是否进行 GPU 环境的释放
     */
    fun releaseEngine(needUnregisterGpu: Boolean, logOnline: Boolean) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "release")
        }
        getModelThread().quitThread()
        if (logOnline) {
            OnlineLogHelper.startRecord("pt_mtai_unregister_module", 2)
        }
        // Modules are unregistered before the GPU environment and the engine itself are released.
        applyEngineToDetectors()
        if (logOnline) {
            OnlineLogHelper.endRecord("pt_mtai_unregister_module", 2)
        }
        if (needUnregisterGpu) {
            unregisterGpu()
        }
        getEngine().release()
    }

    /**
     * Call method in the sub thread
     */
    fun postModelTask(runnable: Runnable?) {
        // A null task is ignored; the post result is not reported back.
        if (runnable == null) {
            return
        }
        getModelThread().post(runnable)
    }

    /**
     * 设置模型配置路径
     */
    @Deprecated(message = "use Builder setConfiguration")
    fun setConfiguration(configuration: MTAiEngineBaseConfiguration) {
        applyModelConfig(configuration)
    }

    fun applyDetectorOption(
        detectorType: String,
        option: MTAiEngineOption
    ): Boolean {
        // Returns false when no detector has this type; otherwise the detector's own update
        // result.
        val detector = detectors[detectorType] ?: return false
        return detector.updateOption(option)
    }

    fun setNeedCheckModelFeature(detectorType: String, feature: List<Long>) {
        if (Logger.isEnabled()) {
            Logger.debug(
                logTag,
                "setNeedCheckModelDetectorList $detectorType feature:${Arrays.toString(feature.toLongArray())}"
            )
        }
        detectors[detectorType]?.setNeedCheckModelFeature(feature)
    }

    fun setLastResult(result: MTAiEngineResult?) {
        lastResult = result
    }

    fun updateDetectorEngine(detectorType: String) {
        detectors[detectorType]?.unregisterModule(getEngine())
    }

    fun unregisterRetainedModules() {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "[MTHubReuseAI] unregisterRTRetainAllRegisteredModelModule")
        }
        detectors.forEach {
            if (it.value.isRetainModule()) {
                // Only detectors marked as retaining their module are unregistered;
                // getRetainEngine returns the same engine this manager uses.
                it.value.unregisterModule(getRetainEngine())
            }
        }
    }

    fun detect(
        engineFrame: MTAiEngineFrame,
        syncLock: Boolean,
        caller: MTAIEngineComponent?
    ): MTAiEngineResult? {
        // When the engine mode is 0, detect posts a barrier wait to the model thread and blocks
        // until that thread runs it. reset clears a barrier broken in an earlier call; if the post
        // fails, detect does not wait.
        if (getEngine().GetAiEngineMode() == 0) {
            barrier.reset()
            if (getModelThread().post { barrier.awaitBarrier(this) }) {
                try {
                    barrier.await()
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "check module registered end")
                    }
                } catch (e: InterruptedException) {
                    Logger.printThrowable(logTag, e)
                } catch (e: BrokenBarrierException) {
                    Logger.printThrowable(logTag, e)
                }
            }
        }

        // Detection runs only if at least one detector enabled something in this pass.
        val registered = runDetectorPass()
        var statisticsResult: MTAiEngineResult? = null
        if (registered) {
            if (Logger.isEnabled() && detectStarted != true) {
                detectStarted = true
                Logger.debug(logTag, "registered detector is not zero!!! start detect")
            }
            val beginTime: Long = TimeUtilsDebug.now()
            var debugTiming: Boolean = false

            // Reads as (timing config on and logging on) or (engine mode 0 and logging on), and
            // stores the timing flag as a side effect; e.g. timing off, engine mode 0, logging on
            // still prints the option log.
            if (GlobalResource.getInstance().getConfig().isTimeConsumingLogEnabled().also { debugTiming = it } && Logger.isEnabled() || (getEngine()
                    .GetAiEngineMode() == 0 && Logger.isEnabled())
            ) {
                Logger.debug(
                    logTag,
                    "[ImageHubTimeConsuming] [MTHubReuseAI] image ai step aiEngine run,mDetectOption: \n ${DetectorLogUtils.getOptionLog(detectOption)}"
                )
            }

            // The caller name is taken again after run if it was empty, and the same
            // sync-dependent value is passed to start and end so the records pair up.
            var actionName: String? = null
            if (OnlineLogHelper.isEnabled()) {
                actionName = caller?.getComponentName()
                OnlineLogHelper.startRecord(actionName, if (syncLock) 2 else 1)
            }

            statisticsResult = getEngine().run(engineFrame, detectOption)
            if (OnlineLogHelper.isEnabled()) {
                if (actionName.isNullOrEmpty()) {
                    actionName = caller?.getComponentName()
                }
                OnlineLogHelper.endRecord(actionName, if (syncLock) 2 else 1)
            }
            // Dispatch happens before the cost is measured, so the logged time includes the
            // detectors' handling of the result.
            dispatchResult(statisticsResult)
            val costTime = TimeUtils.toMillis(TimeUtilsDebug.now() - beginTime)
            if (debugTiming || isModeZero()) {
                Logger.info(
                    logTag,
                    "[ImageHubTimeConsuming] [MTHubReuseAI] aiEngine run mtai total cost:$costTime"
                )
            }
            DetectorLogUtils.printResult(statisticsResult)
        } else {
            // Logs the empty-pass message once per run of empty passes: the first sets
            // detectStarted to false, later ones return early unless the mode is 0, and a
            // registered pass sets it true so the message can appear again. With logging off
            // nothing changes.
            if (Logger.isEnabled()) {
                if (detectStarted != null && detectStarted != true && !isModeZero()) {
                    return null
                }
                detectStarted = false
                Logger.debug(
                    logTag,
                    "[MTHubReuseAI] image ai step aiEngine run ignore: require detect has not registered or require zero"
                )
            }
        }
        return statisticsResult
    }

    fun getAiDispatchConfigPaths(): Array<String>? {
        return getEngine().GetAiDispatchConfigPaths()
    }

    fun getAllEnumJson(): String? {
        return getEngine().GetAllEnumJsonStr(detectOption)
    }

    fun getBuilder(): Builder {
        return builder
    }

    fun getDetector(detectorType: String): MTAiEngineDetector? {
        return detectors[detectorType]
    }

    fun getMode(): Int {
        return mode
    }

    /**
     * If capture is off it is switched on only for this read and then switched back, so the
     * engine's flag is unchanged afterwards.
     */
    fun getParamsCaptureResult(): String? {
        val enable = paramsCaptureEnabled
        if (!enable) {
            setParamsCaptureEnabled(true)
        }
        val result = getEngine().GetParamsCaptureResult()
        if (!enable) {
            setParamsCaptureEnabled(false)
        }
        return result
    }

    fun getRetainEngine(): MeituAiEngine {
        return getEngine()
    }

    fun isMultiThread(): Boolean {
        return multiThread
    }

    fun isEngineSupported(): Boolean {
        // The native support check runs once per manager and is cached.
        if (engineSupported == null) {
            engineSupported = MeituAiEngine.isSupport()
        }
        return engineSupported!!
    }

    fun isEngineReusable(): Boolean {
        return engineReusable
    }

    private val optionOutData: SparseArrayCompat<Boolean>
        get() = optionOutDataLazy.value

    private val detectOption: MTAiEngineEnableOption
        get() = detectOptionLazy.value

}
