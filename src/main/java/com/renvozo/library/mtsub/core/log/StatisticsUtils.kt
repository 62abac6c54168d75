package com.renvozo.library.mtsub.core.log

import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.base.observer.param.EventParam

/**
 * The SDK's statistics events. Each event goes to the log and to the analytics SDK with its
 * parameters, as the app's own events (normal type, the app's source).
 */
object StatisticsUtils {

    private const val TAG = "Statistics"
    private const val EVENT_TYPE_NORMAL = 1
    private const val EVENT_SOURCE_APP = 1000

    /** A transaction the pay flow created goes to the log (its pay events carry its id themselves). */
    @JvmStatic
    fun recordTransaction(transactionId: String, transactionType: String) =
        SSLog.log(TAG, "transaction $transactionId type $transactionType")

    @JvmStatic
    @JvmOverloads
    fun reportEvent(eventId: String, customParams: Map<String, String> = emptyMap()) {
        SSLog.log(TAG, "$eventId $customParams")
        Teemo.trackEvent(EVENT_TYPE_NORMAL, EVENT_SOURCE_APP, eventId, *customParams.map { EventParam.Param(it.key, it.value) }.toTypedArray())
    }

    @JvmStatic
    fun reportPayResult(
        eventId: String,
        appId: String,
        transactionId: String,
        type: Int,
        message: String,
        subType: Int?
    ) {
        reportEvent(
            eventId, mapOf(
                "app_id" to appId, "order_id" to transactionId, "code" to type.toString(),
                "message" to message, "sub_code" to (subType?.toString() ?: "")
            )
        )
    }

    @JvmStatic
    fun reportRedeemSuccess(activityId: String, redeemDuration: Long) {
        reportEvent("vip_redeem_code_success", mapOf("activity_id" to activityId, "duration" to redeemDuration.toString()))
    }

    /**
     * A window event with the window's statistics arguments; empty arguments are left out.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        eventName: String,
        touch: Int = 0,
        materialId: String = "",
        modelId: String = "",
        location: Int = 0,
        functionId: String = "",
        source: Int = 0,
        productId: String = "",
        activityId: String = "",
        customParams: Map<String, String> = emptyMap()
    ) {
        val params = HashMap<String, String>(customParams)
        if (touch != 0) params["touch_type"] = touch.toString()
        if (materialId.isNotEmpty()) params["material_id"] = materialId
        if (modelId.isNotEmpty()) params["model_id"] = modelId
        if (location != 0) params["location"] = location.toString()
        if (functionId.isNotEmpty()) params["function_id"] = functionId
        if (source != 0) params["source"] = source.toString()
        if (productId.isNotEmpty()) params["product_id"] = productId
        if (activityId.isNotEmpty()) params["activity_id"] = activityId
        reportEvent(eventName, params)
    }

    /** The same event under the window's other form: optDesc names it when eventName is empty, argExt adds to customParams. */
    @JvmStatic
    @JvmOverloads
    fun onEvent(
        eventName: String = "",
        optDesc: String = "",
        source: Int = 0,
        productId: String = "",
        argExt: Map<String, String> = emptyMap(),
        customParams: Map<String, String> = emptyMap(),
        touch: Int = 0,
        materialId: String = "",
        modelId: String = "",
        location: Int = 0,
        functionId: String = ""
    ) {
        trackEvent(
            eventName.ifEmpty { optDesc }, touch, materialId, modelId, location, functionId, source = source,
            productId = productId, customParams = HashMap(customParams).apply { putAll(argExt) }
        )
    }
}
