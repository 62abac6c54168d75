/*
 * Builds the main-process analytics client. The constructor copies settings from Teemo.Config.
 * onLateInitialize first fills any missing device identifiers in storage, then registers
 * collectors and observers with the context's observer center, then applies each non-empty gid
 * code, app key, channel id and session key. Privacy and enable changes, and switcher changes made
 * before the context is initialized, are posted to JobEngine to run later. GidChangeCallback
 * ignores repeated gid updates and broadcasts an A/B-testing refresh request on real changes,
 * while SessionReceiver turns local session broadcasts into listener calls.
 */
package com.renvozo.library.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RestrictTo
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.content.Switcher
import com.renvozo.library.analytics.base.contract.Gid
import com.renvozo.library.analytics.base.network.HttpAnalytics
import com.renvozo.library.analytics.base.network.NetworkClient
import com.renvozo.library.analytics.base.storage.Persistence
import com.renvozo.library.analytics.base.utils.DeviceUtil
import com.renvozo.library.analytics.base.utils.StringUtil
import com.renvozo.library.analytics.core.provider.ActivityTaskProvider
import com.renvozo.library.analytics.gid.GidHelper
import com.renvozo.library.analytics.migrate.AnalyticsMigrationDbHelper
import com.renvozo.library.analytics.migrate.AnalyticsMigrationParamsHelper
import com.renvozo.library.analytics.miitmdid.MiitMdidCollector
import com.renvozo.library.analytics.sdk.collection.AppsCreator
import com.renvozo.library.analytics.sdk.collection.EventCleaner
import com.renvozo.library.analytics.sdk.collection.SwitchAndPermissionsCollector
import com.renvozo.library.analytics.sdk.collection.WifiCollector
import com.renvozo.library.analytics.sdk.content.TeemoContext
import com.renvozo.library.analytics.sdk.db.EventContentProvider
import com.renvozo.library.analytics.sdk.db.TeemoPrivateInfoHelper
import com.renvozo.library.analytics.sdk.job.JobEngine
import com.renvozo.library.analytics.sdk.observer.param.EventParam
import com.renvozo.library.analytics.sdk.utils.OaIdManager
import com.renvozo.library.analytics.sdk.utils.TeemoLog
import com.renvozo.library.analytics.exitinfo.AppStateMonitor
import com.renvozo.library.analytics.exitinfo.ClientObserver
import com.renvozo.library.analytics.exitinfo.DeviceInfoCollector
import com.renvozo.library.analytics.exitinfo.EnvExitReporter
import com.renvozo.library.analytics.exitinfo.LifecycleCollector
import com.renvozo.library.analytics.exitinfo.SensorCollector
import com.renvozo.library.analytics.zipper.ZipperHelper

@RestrictTo
internal class TeemoMainClient(builder: Teemo.Config) : TeemoClientBase(builder), HttpAnalytics {

    /**
     * Created by the first setSessionListener call with a non-null listener and kept afterwards;
     * later calls only swap its listener.
     */
    private var sessionReceiver: SessionReceiver? = null
    /**
     * Target of onHttpResponse; while it is null, responses are dropped.
     */
    private var netMonitorListener: NetMonitorListener? = null

    private val scopedStorageEnabled: Boolean
    private val trackingEnabled: Boolean
    private val gidCode: String?

    private val appKey: String?
    private val channelId: String?
    private val sessionKey: String?

    init {
        // Charging and staging params are applied only when present in the config, before the
        // remaining fields are copied.
        builder.chargingParams?.let {
            charging(it)
        }
        builder.stagingParams?.let {
            staging(it)
        }

        // Needs both API 30 or higher and the config flag; for example, SDK 29 with the flag set
        // gives false.
        scopedStorageEnabled = Build.VERSION.SDK_INT >= 30 && builder.scopedStorageEnabled
        trackingEnabled = builder.trackingEnabled
        // Pushed to ActivityTaskProvider during construction, before any initialization callback
        // runs.
        ActivityTaskProvider.setScopedStorageEnabled(scopedStorageEnabled)

        gidCode = builder.gidCode

        appKey = builder.appKey
        channelId = builder.channelId
        sessionKey = builder.sessionKey
    }

    override fun prepareBuilder(builder: TeemoContext.Builder) {
        builder.setMainProcess(true).setGidProvider(GidHelper.getProvider())
    }

    override fun onInitializeDone(context: TeemoContext) {
        // 初始化回调
    }

    /**
     * Device identifiers are written to storage before the base late initialization and before any
     * observer below is registered.
     */
    override fun onLateInitialize(context: TeemoContext) {
        initDeviceIdentifiers(context)
        super.onLateInitialize(context)
        val ctx = context.context
        val observerCenter = context.getObserverCenter()
        val switchAndPermissionsCollector = SwitchAndPermissionsCollector()
        val miitMdidCollector = MiitMdidCollector()
        // 注册MiitMdidCollector
        observerCenter.addInitObserver(miitMdidCollector)
        observerCenter.addProcessObserver(miitMdidCollector)
        observerCenter.addInitObserver(OaIdManager())
        // 注册迁移事件采集器
        observerCenter.addInitObserver(AnalyticsMigrationParamsHelper())
        val analyticsMigrationWorkHelper = AnalyticsMigrationDbHelper()

        val lifecycleCollector = LifecycleCollector()
        // The single LifecycleCollector instance serves both as init observer and as collector.
        observerCenter.addInitObserver(lifecycleCollector)
        observerCenter.addCollector(lifecycleCollector)
        observerCenter.addCollector(analyticsMigrationWorkHelper)
        observerCenter.addInitObserver(EventCleaner())
        observerCenter.addClientObserver(ClientObserver(this))
        //注册 APPSCreator
        val apPsCreator = AppsCreator()
        observerCenter.addCollector(apPsCreator)
        observerCenter.addProcessObserver(apPsCreator)
        //注册 AppStateMonitor
        val appStateMonitor = AppStateMonitor.getInstance()
        observerCenter.addStateObserver(appStateMonitor)
        observerCenter.addActivityObserver(appStateMonitor.getActivityObserver())
        //注册 私有信息处理的管理器
        observerCenter.addCollector(TeemoPrivateInfoHelper)
        //注册 多进程的存储管理器
        observerCenter.addStateObserver(EventContentProvider.getInstance())
        // 注册Wi-Fi采集器
        val wifiCollector = WifiCollector(ctx)
        // One WifiCollector instance gets init, switch and collection callbacks.
        observerCenter.addInitObserver(wifiCollector)
        observerCenter.addSwitchObserver(wifiCollector)
        observerCenter.addCollector(wifiCollector)
        // 注册传感器采集器
        val sensorCollector = SensorCollector()
        observerCenter.addInitObserver(sensorCollector)
        observerCenter.addCollector(sensorCollector)
        val deviceInfoCollector = DeviceInfoCollector()
        observerCenter.addInitObserver(deviceInfoCollector)
        observerCenter.addCollector(deviceInfoCollector)
        // 注册开关采集器
        observerCenter.addSwitchObserver(switchAndPermissionsCollector)
        observerCenter.addCollector(switchAndPermissionsCollector)
        // 注册应用退出信息采集器
        observerCenter.addInitObserver(EnvExitReporter(trackingEnabled, scopedStorageEnabled))
        ZipperHelper.init(context)
        // Only non-empty values are applied, so a null or empty config field leaves the current
        // setting unchanged.
        if (!TextUtils.isEmpty(gidCode)) {
            setGidCode(gidCode)
        }
        if (!TextUtils.isEmpty(appKey)) {
            setAppKey(appKey)
        }
        if (!TextUtils.isEmpty(channelId)) {
            setChannelId(channelId)
        }
        if (!TextUtils.isEmpty(sessionKey)) {
            setSessionKey(sessionKey)
        }
        TeemoLog.info("SetupMainClient", "On initialized done!")
    }

    /**
     * Each identifier is computed and stored only when storage holds no value yet; an existing
     * value is never overwritten here.
     */
    private fun initDeviceIdentifiers(context: TeemoContext) {
        val persistence = context.getStorageManager()
        val ctx = context.context
        if (TextUtils.isEmpty(persistence.get(Persistence.GUUID))) {
            persistence.put(
                Persistence.GUUID, DeviceUtil.IdentifyUtil.getGuuid(ctx, null, context)
            )
        }
        // Seeds the callback with the current gid and status, so that a later onGidChanged
        // carrying the same pair is ignored.
        if (context.getGidChangedCallback() is GidChangeCallback) {
            val provider = context.getGidProvider()
            val model = provider.getGidModel(context, false)
            (context.getGidChangedCallback() as GidChangeCallback).setGid(model.id)
            (context.getGidChangedCallback() as GidChangeCallback).setStatus(model.status)
        }
        // In basic mode the IMEI, ICCID and Android ID are neither read nor stored; only GUUID and
        // gid handling run.
        if (!context.isBasicMode()) {
            if (TextUtils.isEmpty(persistence.get(Persistence.IMEI))) {
                persistence.put(
                    Persistence.IMEI, DeviceUtil.IdentifyUtil.getImeiIfAllowed(ctx, null, context)
                )
            }
            if (TextUtils.isEmpty(persistence.get(Persistence.ICCID))) {
                persistence.put(
                    Persistence.ICCID, DeviceUtil.IdentifyUtil.getIccidIfAllowed(ctx, null, context)
                )
            }
            if (TextUtils.isEmpty(persistence.get(Persistence.ANDROID_ID))) {
                persistence.put(
                    Persistence.ANDROID_ID, DeviceUtil.IdentifyUtil.getAndroidIdIfAllowed(ctx, null, context)
                )
            }
        }
    }

    override fun isMainClient(): Boolean {
        return true
    }

    override fun setPrivacyControl(
        control: PrivacyControl,
        asWithdrawAction: Boolean,
    ) {
        super.setPrivacyControl(control, asWithdrawAction)
        // The refresh is posted after the base call, so it runs against the updated privacy state
        // on the JobEngine thread.
        postRefresh()
    }

    override fun setEnabled(on: Boolean) {
        super.setEnabled(on)
        postRefresh()
    }

    override fun switchOn(on: Boolean, vararg switchers: Switcher) {
        // Before the context is initialized, the change is queued on JobEngine with the captured
        // switchers array; otherwise it is applied at once on the calling thread.
        if (teemoContext == null || !teemoContext.isInitialized()) {
            JobEngine.getInstance().post Runnable@{
                enableSwitchersDelayed(
                    this,
                    on,
                    switchers,
                )
            }
        } else {
            teemoContext.enableSwitchers(on, *switchers)
        }
    }

    override fun switchOff(on: Boolean, vararg switchers: Switcher) {
        // Same deferral rule as switchOn, but it forwards to disableSwitchers with the given flag.
        if (teemoContext == null || !teemoContext.isInitialized()) {
            JobEngine.getInstance().post Runnable@{
                disableSwitchersDelayed(
                    this,
                    on,
                    switchers,
                )
            }
        } else {
            teemoContext.disableSwitchers(on, *switchers)
        }
    }

    override fun createGidChangedCallback(changedListener: GidChangedListener?): Gid.GidChangedCallback {
        return GidChangeCallback(changedListener)
    }

    private fun runRefresh(client: TeemoMainClient) {
        //刷新全部上下文参数
        client.teemoContext.refreshParams()
    }

    /**
     * Queues a full context parameter refresh on JobEngine instead of refreshing inline.
     */
    private fun postRefresh() {
        JobEngine.getInstance().post Runnable@{
            runRefresh(this)
        }
    }

    private fun enableSwitchersDelayed(
        client: TeemoMainClient,
        on: Boolean,
        switchers: Array<out Switcher>,
    ) {
        client.teemoContext.enableSwitchers(on, *switchers)
    }

    private fun disableSwitchersDelayed(
        client: TeemoMainClient,
        on: Boolean,
        switchers: Array<out Switcher>,
    ) {
        client.teemoContext.disableSwitchers(on, *switchers)
    }

    override fun setSessionListener(sessionListener: SessionListener?) {
        // With no receiver yet, a null listener does nothing. Once a receiver exists, any later
        // call, including one with null, only replaces the listener without registering again.
        if (sessionReceiver == null && sessionListener != null) {
            val receiver =
                SessionReceiver(
                    sessionListener
                )
            sessionReceiver = receiver
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.renvozo.library.analytics.ACTION_SESSION_START")
            intentFilter.addAction("com.renvozo.library.analytics.ACTION_SESSION_END")
            // The receiver is registered with LocalBroadcastManager, so only session broadcasts
            // sent inside this process reach it.
            LocalBroadcastManager.getInstance(teemoContext.context)
                .registerReceiver(receiver, intentFilter)
        } else if (sessionReceiver != null) {
            sessionReceiver!!.setListener(sessionListener)
        }
    }

    override fun onHttpResponse(elapsed: Long, response: NetworkClient.HttpResponse) {
        // A null body is passed as null; otherwise the bytes are turned into a String with
        // Kotlin's default UTF-8 charset.
        netMonitorListener?.onResponse(
            response.getCode(),
            if (response.getBody() == null) null else String(response.getBody()!!),
            elapsed, response.getUrl(),
            response.getHeaders()
        )
    }

    private class GidChangeCallback(private val listener: GidChangedListener?) : Gid.GidChangedCallback {
        private var gid: String? = null
        /**
         * Starts at 0 with a null gid until initDeviceIdentifiers seeds the real values.
         */
        private var status = 0

        override fun onGidChanged(gidModel: Gid.GidModel) {
            val newGid = gidModel.id
            val newStatus = gidModel.status
            // For example, stored gid "a" with status 1 and an incoming model "a"/1 returns early:
            // no broadcast, no event and no listener call.
            if (StringUtil.equals(gid, newGid) && status == newStatus) return
            val tctx = TeemoContext.getInstance()
            if (tctx != null) {
                // Any change of id or status triggers a forced A/B-testing code request, but only
                // when the context singleton exists.
                val intent = Intent("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE")
                intent.putExtra(
                    "REQUEST_PARAM_FORCE",
                    true
                )
                LocalBroadcastManager.getInstance(tctx.context).sendBroadcast(intent)

                // The gid_change event fires only when the id itself differs, not on a status-only
                // change; null ids are sent as empty strings.
                if (!TextUtils.equals(gid, newGid)) {
                    Teemo.trackEvent(3, 1, "gid_change",
                            EventParam.Param("old_gid", gid ?: ""),
                            EventParam.Param("new_gid", newGid ?: "")
                    )
                }
            }
            // The stored pair and the listener are updated even when the context singleton is
            // missing and nothing was broadcast.
            gid = newGid
            status = newStatus
            listener?.onGidChanged(newGid, newStatus)
        }

        fun setStatus(status: Int) {
            this.status = status
        }

        fun setGid(gid: String?) {
            this.gid = gid
        }

    }

    private class SessionReceiver(private var listener: SessionListener?) : BroadcastReceiver() {
        fun setListener(listener: SessionListener?) {
            this.listener = listener
        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val sessionId = intent.getStringExtra("EXTRA_SESSION_ID")
            // Broadcasts without a non-empty session id are dropped before the action is checked.
            if (TextUtils.isEmpty(sessionId)) {
                return
            }
            if ("com.renvozo.library.analytics.ACTION_SESSION_START" == action) {
                listener?.onSessionStart(sessionId)
            } else if ("com.renvozo.library.analytics.ACTION_SESSION_END" == action) {
                listener?.onSessionEnd(sessionId)
            }
        }
    }
}
