/*
 * Merges a cached detection result into a fresh one field by field, using reflection over
 * MTAiEngineResult and per-detector option bitmasks that record which sub-results each field
 * holds. Before inference, modifyOption clears or narrows a request's option bits when the cache
 * already covers them. After inference, combineResult copies or merges the matching cached fields
 * back into the fresh result. The static updates list, one entry per distinct field type, drives
 * both passes. Segment masks from the cache can also be uploaded as GL textures, which needs a
 * current GL context on the calling thread.
 */
package com.renvozo.library.media.camera.detector.core.camera.detector.cachData

import android.opengl.GLES20
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorResult
import com.renvozo.library.media.camera.detector.core.config.MTDetectorOptionResultRelationMapping
import com.renvozo.library.media.camera.detector.core.config.MTDetectorResultModuleMapping
import com.renvozo.library.media.camera.util.FrequentLogger
import com.renvozo.library.media.camera.util.Logger
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption
import java.lang.reflect.Field
import java.nio.ByteBuffer

/**
 * When replaceResultWithOption is true, cached data is used only if its option bits cover the
 * request or the detector type supports combining; when false, any present cached field is used.
 */
class MTCacheDataUpdateManager(tagPrefix: String, private val replaceResultWithOption: Boolean) {
    private val TAG = tagPrefix + "[MTHubAi]CacheDataUpdateManager"
    /**
     * Owns the textures created by bindSegmentTexture until releaseTextures is called.
     */
    private val mTextureCache: MTCacheDataTextureStrategy = MTCacheDataTextureStrategy()

    companion object {
        // Keyed by canonical type name, so several fields of the same type share one updater.
        private val updateMap: MutableMap<String, BaseCacheDataUpdate<*>> = HashMap(40)
        // Built once when the companion initialises; the order follows HashMap iteration, not
        // field declaration order.
        private val updates = buildUpdates()
        private fun buildUpdates(): ArrayList<BaseCacheDataUpdate<*>> {
            val result = ArrayList<BaseCacheDataUpdate<*>>()
            val fieldTypeNames = collectFieldTypeNames()
            for (fieldTypeName in fieldTypeNames) {
                updateMap[fieldTypeName] = MTSimpleCacheDataUpdate(fieldTypeName)
            }
            val updates = updateMap.values.toTypedArray()
            /**
             * addAll 是浅拷贝，因此 result 和 map 的数据是同一份，这点需要注意
             */
            result.addAll(listOf(*updates))
            return result
        }

        private fun collectFieldTypeNames(): ArrayList<String> {
            val names: MutableList<String> = ArrayList()
            val clazz: Class<MTAiEngineResult> = MTAiEngineResult::class.java
            val declaredFields = clazz.declaredFields
            for (field in declaredFields) {
                names.add(field.type.canonicalName)
            }
            return ArrayList(names)
        }

        /**
         * 版本号
         */
        val version: Int
            get() = 1
    }

    fun onDetach() {}

    /**
     * @param cacheDetectResult 缓存的推理结果
     * @param updateResult      待合并的结果，合并后返回
     */
    fun combineResult(
            cacheDetectResult: MTCameraDetectorResult,
            updateResult: MTCameraDetectorResult?
    ): MTCameraDetectorResult {
        // If there is no fresh engine result, the cached result object itself is returned
        // unchanged.
        if (updateResult?.aiEngineResult == null) {
            if (FrequentLogger.isEnabled()) {
                FrequentLogger.debug(TAG, "[MTHubReuseAI] image ai step 3 direct use cache detect result")
            }
            return cacheDetectResult
        }
        if (cacheDetectResult.aiEngineResult == null) {
            if (FrequentLogger.isEnabled()) {
                FrequentLogger.debug(TAG, "[MTHubReuseAI] image ai step 3 direct use final detect result")
            }
            return updateResult
        }
        if (FrequentLogger.isEnabled()) {
            FrequentLogger.debug(TAG, "[MTHubReuseAI] image ai step 3 combine final detect result with cache")
        }
        for (update in updates) {
            // Field types with no detector mapping are skipped.
            val resultType = MTDetectorResultModuleMapping.detectorTypeMap[update.getType()]
            val detectType: Int = resultType ?: continue
            // True when the cached option is non-zero and either no request option exists or every
            // requested bit is cached, e.g. cached 0b110 with request 0b010 gives true, and
            // request 0b011 gives false.
            val cacheDetectorTypeOption = cacheDetectResult.detectorTypeOptions[detectType] as Long?
            val updateDetectorTypeOption = updateResult.detectorTypeOptions[detectType] as Long?
            val updateResultContainOption: Boolean =
                    cacheDetectorTypeOption?.takeIf { it != 0L }?.let { option ->
                        updateDetectorTypeOption?.let { updateDetectorTypeOption and option == it } ?: true
                    } ?: false
            val relationOperation = MTDetectorOptionResultRelationMapping
            val needCombined = relationOperation.needCombine(detectType)

            // Combining needs a combinable detector type, a non-zero cached option and a present
            // request option.
            val canCombine = needCombined && cacheDetectorTypeOption?.let { it != 0L } ?: false && updateDetectorTypeOption != null
            // Leaves the freshly inferred field as it is.
            if (replaceResultWithOption && !updateResultContainOption && !canCombine) {
                if (FrequentLogger.isEnabled()) {
                    FrequentLogger.debug(TAG,
                            "result combine not use cached data:${update.getType()}" +
                                    " cached option:${cacheDetectorTypeOption?.let { java.lang.Long.toBinaryString(it) }}" +
                                    " requestOption:${updateDetectorTypeOption?.let { java.lang.Long.toBinaryString(it) }}")
                }
                continue
            }
            // Fields are matched on the runtime class by type name, and the first declared match
            // wins.
            val field = findFieldByType(updateResult.aiEngineResult!!.javaClass, update.getType())

            val cacheField = findFieldByType(cacheDetectResult.aiEngineResult!!.javaClass, update.getType())
            val cache = cacheField?.let { it.get(cacheDetectResult.aiEngineResult) }

            if (FrequentLogger.isEnabled()) {
                FrequentLogger.debug(TAG,
                        "[MTHubReuseAI] result combine use cached data:${update.getType()}" +
                                " cached option:${cacheDetectorTypeOption?.let { java.lang.Long.toBinaryString(it) }}" +
                                " requestOption:${updateDetectorTypeOption?.let { java.lang.Long.toBinaryString(it) }}" +
                                " mIsReplaceResultWithOption:$replaceResultWithOption")
            }

            // If either field is missing or the cached value is null, the fresh value stays.
            if (cache != null && field != null) {
                // Merges cached data into the fresh object and stores the union of both masks,
                // e.g. request 0b010 and cache 0b100 become 0b110.
                if (replaceResultWithOption && canCombine && updateDetectorTypeOption != null) {
                    val original = field[updateResult.aiEngineResult]
                    if (original != null) {
                        relationOperation.combine(updateDetectorTypeOption, cacheDetectorTypeOption!!,
                                original, cache)

                        updateResult.detectorTypeOptions[detectType] = (updateDetectorTypeOption or cacheDetectorTypeOption)
                        continue
                    }
                }
                /**
                 * 执行字段赋值，参数一为数据修改的对象，参数二为所修改的新值
                 */
                field[updateResult.aiEngineResult] = cache
                updateResult.detectorTypeOptions[detectType] = cacheDetectorTypeOption
            }
        }
        return updateResult
    }

    fun reuseResult(
            result: MTCameraDetectorResult?,
            cacheResult: MTCameraDetectorResult?
    ): MTCameraDetectorResult {
        // This empty result is returned only when both inputs are null.
        val detectorResult = MTCameraDetectorResult()
        if (cacheResult?.aiEngineResult == null) {
            return result ?: detectorResult
        }

        if (result?.aiEngineResult == null) {
            return cacheResult
        }

        // Only these three fields are taken from the cache; all other fields keep the fresh
        // values.
        result.aiEngineResult!!.apply {
            segmentResult = cacheResult.aiEngineResult!!.segmentResult
            cgStyleResult = cacheResult.aiEngineResult!!.cgStyleResult
            denseHairResult = cacheResult.aiEngineResult!!.denseHairResult
        }
        return result
    }

    /**
     * Scans the segment result's declared fields and binds a texture for each value that is an
     * MTSegment.
     */
    fun uploadSegmentTextures(cachedDetectResult: MTCameraDetectorResult) {
        cachedDetectResult.aiEngineResult?.segmentResult?.let {
            it.javaClass.declaredFields.forEach { field ->
                val segment = field.get(it) as? MTSegment
                if (segment != null) {
                    bindSegmentTexture(segment)
                }
            }
        }
    }

    private fun bindSegmentTexture(segment: MTSegment) {
        // A segment whose texture is still live is left alone.
        if (isTextureValid(segment.textureID)) {
            return
        }
        // Zero sizes are not rejected; only a missing mask or a negative size stops the upload.
        if (segment.maskData == null || segment.width < 0 || segment.height < 0) {
            return
        }
        // The mask bytes are uploaded as a single-channel luminance texture, and the texture size
        // is recorded to match.
        segment.textureID = mTextureCache.loadTexture(ByteBuffer.wrap(segment.maskData), segment.width, segment.height, GLES20.GL_LUMINANCE)
        segment.textureWidth = segment.width
        segment.textureHeight = segment.height
    }

    private fun isTextureValid(textureID: Int): Boolean {
        // Zero is never a texture name GL generates, so it is rejected without a GL call.
        return textureID > 0 && GLES20.glIsTexture(textureID)
    }

    /**
     * getDeclaredFields covers only this class, not its superclasses; a reflection failure is
     * logged and treated as no match.
     */
    private fun findFieldByType(clz: Class<out Any?>, type: String?): Field? {
        try {
            val fields = clz.declaredFields
            for (field in fields) {
                if (field.type.canonicalName == type) {
                    return field
                }
            }
        } catch (e: Exception) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "class: $clz, name: $type not found")
            }
        }
        return null
    }

    /**
     * True only if the cached option is non-zero and contains every requested bit.
     */
    fun hasCachedOption(cacheResult: MTCameraDetectorResult?, detectorOption: MTAiEngineOption): Boolean {
        if (cacheResult == null) {
            return false
        }

        val option = detectorOption.option
        val cachedDetectorTypeOption = cacheResult.detectorTypeOptions[detectorOption.detectorType()] as Long?
        return cachedDetectorTypeOption?.let { cachedDetectorTypeOption != 0L && (option and cachedDetectorTypeOption == option) }
                ?: false
    }

    /**
     * 是否使用缓存结果 并且用于替换 Ai 引擎的 op 操作
     *
     * @param cacheDetectResult 缓存结果，即上一次的推理结果
     * @param detectorOption    待推理的操作 option
     */
    fun modifyOption(
            cacheDetectResult: MTCameraDetectorResult,
            detectorOption: MTAiEngineOption) {
        if (cacheDetectResult.aiEngineResult == null) {
            return
        }

        // The result is written back into detectorOption, which tells the engine what still has to
        // run.
        val requestOption = detectorOption.option
        val cachedDetectorTypeOption = cacheDetectResult.detectorTypeOptions[detectorOption.detectorType()] as Long?

        val cachedDetectorTypeOptionContainsRequestOption =
                cachedDetectorTypeOption?.let { cachedDetectorTypeOption != 0L && (requestOption and cachedDetectorTypeOption) == requestOption }
                        ?: false
        val needCombined = MTDetectorOptionResultRelationMapping.needCombine(detectorOption.detectorType())
        // Unlike combineResult, this check does not look at whether a request option is present.
        val canCombine = cachedDetectorTypeOption?.let { cachedDetectorTypeOption != 0L && needCombined } ?: false

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[MTHubReuseAI] onModifyOption mIsReplaceResultWithOption:${replaceResultWithOption}")
        }

        // The option is left untouched, so the engine runs the full request.
        if (replaceResultWithOption && !cachedDetectorTypeOptionContainsRequestOption && !canCombine) {
            if (FrequentLogger.isEnabled()) {
                cachedDetectorTypeOption?.let {
                    FrequentLogger.debug(TAG, "pre detect not use cached data:${detectorOption::class.java?.simpleName}" +
                            " cached option:${cachedDetectorTypeOption.let { java.lang.Long.toBinaryString(cachedDetectorTypeOption) }}" +
                            " requestOption:${java.lang.Long.toBinaryString(requestOption)}")
                }
            }
            return
        }

        if (FrequentLogger.isEnabled()) {
            FrequentLogger.debug(TAG, "pre detect use cached data:${detectorOption::class.java?.simpleName}" +
                    " cached option:${cachedDetectorTypeOption?.let { java.lang.Long.toBinaryString(cachedDetectorTypeOption) }}" +
                    " requestOption:${java.lang.Long.toBinaryString(requestOption)}" +
                    " mIsReplaceResultWithOption:$replaceResultWithOption")
        }
        // Picks the first updater whose field type maps to this detector type.
        val findUpdateType = updates.firstOrNull { MTDetectorResultModuleMapping.detectorTypeMap[it.getType()] == detectorOption.detectorType() }
        if (findUpdateType == null) {
            return
        }

        val field = findFieldByType(cacheDetectResult.aiEngineResult!!.javaClass, findUpdateType.getType())
        val cacheResult = field?.get(cacheDetectResult.aiEngineResult)

        // Without option matching, any cached value turns the request off entirely.
        if (!replaceResultWithOption) {
            if (cacheResult != null) {
                detectorOption.option = 0L
            }
            return
        }

        if (canCombine) {
            if (cacheResult != null && requestOption != 0L && cachedDetectorTypeOption != null) {
                // Clears the bits already cached, e.g. request 0b111 with cached 0b010 leaves
                // 0b101, and combineResult later merges the rest back in.
                detectorOption.option = detectorOption.option and (cachedDetectorTypeOption.inv())
            }
            return
        }

        // The cache covers the request, so inference for this detector is switched off.
        if (cacheResult != null) {
            detectorOption.option = 0L
        }
        return
    }

    fun releaseTextures() {
        mTextureCache.release()
    }
}
