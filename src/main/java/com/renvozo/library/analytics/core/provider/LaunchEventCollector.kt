package com.renvozo.library.analytics.core.provider

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.base.network.NetworkFactory
import com.renvozo.library.analytics.base.storage.Persistence
import com.renvozo.library.analytics.base.utils.DeviceUtil
import com.renvozo.library.analytics.base.utils.HexUtil
import com.renvozo.library.analytics.base.utils.JsonUtil
import com.renvozo.library.analytics.base.utils.StringUtil
import com.renvozo.library.analytics.base.utils.ThreadUtils
import com.renvozo.library.analytics.sdk.collection.TEventInfoBuilderWrapper
import com.renvozo.library.analytics.sdk.content.TeemoContext
import com.renvozo.library.analytics.sdk.db.EventStoreManager
import com.renvozo.library.analytics.sdk.utils.TeemoLog
import com.renvozo.runtime.flag.FlagChecker
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.util.Random

class LaunchEventCollector : LaunchEventSink {

    private var lastLaunchStartTime = -1L

    private fun parseLaunchSource(launchUrl: String?): String {
        if (launchUrl.isNullOrEmpty()) return ""
        val intent = StringUtil.parseKeyValues(launchUrl)
        if (intent.isEmpty()) return ""
        val data = intent["data"]
        if (!data.isNullOrEmpty()) {
            val origin = LaunchSourceParser.parseSourceFromUri(Uri.parse(data))
            if (!origin.isNullOrEmpty()) return origin
        }
        val action = intent["action"]
        if (action.isNullOrEmpty()) return ""
        val categories = intent["categories"]
        return when {
            !categories.isNullOrEmpty() &&
                    action == "android.intent.action.MAIN" && categories.contains(
                "android.intent.category.LAUNCHER"
            ) -> "" // launcher icon
            action == "android.intent.action.MAIN" -> ""
            else -> ""
        }
    }

    private fun saveLaunchStartTime(time: Long) {
        lastLaunchStartTime = time
        TeemoContext.instance().storageManager.put(Persistence.LAST_TIME_LAUNCH_STARTED, time)
    }

    private fun getLastLaunchStartTime(): Long {
        if (lastLaunchStartTime == -1L) {
            lastLaunchStartTime = (TeemoContext.instance().storageManager.get(Persistence.LAST_TIME_LAUNCH_STARTED) as Number?)?.toLong() ?: 0L
            if (lastLaunchStartTime == 0L) {
                lastLaunchStartTime = TeemoContext.instance().storageManager.sharedPreferences.getLong(
                    "LastLaunchStartTime",
                    0L
                )
            }
        }
        return lastLaunchStartTime
    }

    private fun isFirstLaunchOnDevice(): Boolean {
        val preferences = TeemoContext.instance().storageManager.sharedPreferences
        val lastModel: String? = preferences.getString("", "")
        if (lastModel.isNullOrEmpty()) {
            preferences.edit().putString("", Build.MODEL).apply()
            return preferences.getBoolean("ApkFirstLaunch", true)
        }
        val result = !TextUtils.equals(lastModel, Build.MODEL)
        if (result) {
            preferences.edit().putString("", Build.MODEL).apply()
        }
        return result
    }

    override fun onAppStart(
        isColdLaunch: Boolean,
        isFirstStart: Boolean,
        launchTimestamp: Long,
        baseUrl: String?,
        sourceUrl: String?,
        extras: ContentValues?
    ): Long {
        val isFirstLaunch = isColdLaunch && isFirstLaunchOnDevice()
        val resolvedSource = sourceUrl?.also {
            TeemoLog.debugFormat("LaunchCollector", "SourceBuild: [%s]", it)
        } ?: parseLaunchSource(baseUrl).also {
            TeemoLog.debugFormat("LaunchCollector", "SourceBuild: [%s] to [%s]", baseUrl, it)
        }
        val info = TEventInfoBuilderWrapper().setEventId("app_start").setTime(launchTimestamp)
            .setEventType(1).setEventSource(1)
            .addParams(extras)
            .addParam("first_start", if (isFirstStart) "1" else "0")
            .addParam("first_launch", if (isFirstLaunch) "1" else "0")
            .addParam("launch_type", if (isColdLaunch) "0" else "1")
            .addParam("last_upload_time", getLastLaunchStartTime().toString())
            .addParam("\$launch_source", resolvedSource)
            .build()

        saveLaunchStartTime(launchTimestamp)
        return EventStoreManager.insertEvent(TeemoContext.instance().getContext(), info, true)
    }

    override fun onAppEnd(
        appExit: Boolean,
        mainThreadFreezeCost: Long,
        baseUrl: String?,
        extras: ContentValues?
    ): Long {
        val info = TEventInfoBuilderWrapper().setEventId("app_end")
            .setDuration(mainThreadFreezeCost - lastLaunchStartTime)
            .setTime(mainThreadFreezeCost).setEventType(1)
            .setEventSource(1).addParams(extras).addParam("end_type", "0")
            .build()

        return TeemoContext.instance()?.getContext()?.let { context ->
            EventStoreManager.insertEventImmediately(context, info)
        } ?: -1
    }

    object LaunchSourceParser {
        fun parseSourceFromUri(uri: Uri?): String? {
            if (uri == null || !uri.isHierarchical) return null
            val sourceType = uri.getQueryParameter("source_type")
            val originKey = uri.getQueryParameter("origin_app_key")
            val positionType = uri.getQueryParameter("position_id")
            val positionId = uri.getQueryParameter("creative_id")
            if (originKey.isNullOrEmpty() || positionType.isNullOrEmpty() || positionId.isNullOrEmpty()) return null
            return buildSourceKey(if (sourceType.isNullOrEmpty()) "0" else sourceType,
                                  originKey,
                                  positionType,
                                  positionId)
        }

        fun buildSourceKey(
            sourceType: String?,
            originKey: String?,
            positionType: String?,
            positionId: String?
        ): String {
            return buildString {
                append((sourceType?.takeIf { it.isNotEmpty() } ?: "0"))
                append(0x08.toChar())
                append(originKey)
                append(0x08.toChar())
                append(positionType)
                append(0x08.toChar())
                append(positionId)
            }
        }
    }

    companion object LaunchReporter {

        private val Urls =
            arrayOf(
                "http://test.assets.example/sucaiList",
                "https://canvas.host-one.example/sucaiList",
                "https://img.host-two.example/lvjingList",
                "https://photograph.host-three.example/tiezhiList",
                "https://picture.host-four.example/formulaList"
            )
        private val SourceType = arrayOf("1", "1", "command", "love", "spring")
        private val SourceBasedSourceType = arrayOf("0", "0", "hot", "", "hot")

        val isLaunchFlagSet: Boolean = false

        private fun runReportIfIdle(context: Context) {
            val tc = TeemoContext.instance()
            if (tc?.isRequestRestricted() == true) {
                TeemoLog.debug("LaunchCollector", "not n r")
                return
            }
            TeemoLog.debug("LaunchCollector", "")
            ThreadUtils.execute {
                sendLaunchReport(context)
            }
        }

        private fun sendLaunchReport(context: Context) {
            val flag = isLaunchFlagSet
            val sourcePosition = if (flag) 0 else 1 + Random().nextInt(Urls.size - 1)
            val requestContent = JsonUtil.wrap(JSONObject())
            requestContent.put("", Teemo.getGid())
            requestContent.put("android_id", DeviceUtil.IdentifyUtil.getAndroidId(context, null))
            requestContent.put("pkg_name", context.packageName)
            val sourceType = if (FlagChecker.INSTANCE.isSet()) SourceBasedSourceType[sourcePosition] else SourceType[sourcePosition]
            val encryptKey = if (flag) "" else ""
            val encryptedContent = Base64.encode(
                HexUtil.encrypt(requestContent.get().toString().toByteArray(StandardCharsets.UTF_8),
                          encryptKey), Base64.DEFAULT)
            val response = NetworkFactory.getNetworkClient(flag).post("${Urls[sourcePosition]}${if (flag) "" else ""}$sourceType",
                                                    encryptedContent)
            val body = if (response.body != null && response.body.isNotEmpty()) "" else ""
            TeemoLog.debug("LaunchCollector", "$body$response")
        }

        fun scheduleReport(context: Context) {
            val delay = (20 + Random().nextInt(10)) * 1000
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                                    runReportIfIdle(context)
                                }, delay.toLong())
        }
    }
}
