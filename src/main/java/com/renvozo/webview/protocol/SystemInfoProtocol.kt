/*
 * Answers a web page's system-info request by building a map of device, screen, window, permission
 * and connectivity values, which it posts back through evaluateJavascript wrapped in a
 * WebViewResult. execute first asks the web view's mtCommandScriptListener for a ready-made map
 * and builds its own only when that yields null. getSystemInfo fills the map by calling helpers
 * for the safe area, theme, orientation and status bar. Outside basic mode it also calls helpers
 * for permission, radio and network state. The safe area combines window insets with the web
 * view's position in the window. The operator name and its query time live in the companion
 * object, so every instance shares one cache.
 */
package com.renvozo.webview.protocol

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowInsets

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.renvozo.library.util.app.AppUtils
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.utils.Utils

import kotlin.math.max

/**
 * getSystemInfo API
 *
 * @param activity Activity
 * @param commonWebView CommonWebView
 * @param protocolUri Uri
 */
class SystemInfoProtocol(
        activity: Activity,
        private val commonWebView: CommonWebView,
        protocolUri: Uri
) : MTScript(activity, commonWebView, protocolUri) {

    /**
     * 检查权限状态
     *
     * @param context Context
     * @param permission String
     * @return Boolean
     */
    private fun hasPermission(context: Context, permission: String): Boolean {
        // Reflects the grant state at call time, so a permission revoked in settings reads false
        // on the next request.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 获取运营商名称（带缓存，1分钟间隔）
     *
     * @param context Context
     * @return String?
     */
    private fun getNetworkOperatorName(context: Context): String? {
        val currentTime = System.currentTimeMillis()
        // Within 60,000 ms of the last query the cached value is returned unchanged. Example: a
        // query at t=100000 and a call at t=130000 differ by 30000, so the cache is reused. The
        // query time starts at 0, so the first call queries.
        if (currentTime - lastOperatorQueryTime < 60 * 1000) { // 1分钟内直接返回缓存
            return cachedOperatorName
        }
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            cachedOperatorName = telephonyManager.networkOperatorName
            // Falls back to the SIM operator name when the network operator name is null or empty.
            if (cachedOperatorName.isNullOrEmpty()) {
                cachedOperatorName = telephonyManager.simOperatorName
            }

        } catch (_: Exception) {
        }
        // Set even when the lookup threw. A failure is then not retried for a minute, and whatever
        // cachedOperatorName held at that point is returned.
        lastOperatorQueryTime = System.currentTimeMillis()
        return cachedOperatorName
    }

    /**
     * 获取当前屏幕方向
     *
     * @param resources Resources
     * @return String
     */
    private fun getOrientation(resources: Resources): String {
        // Any orientation other than landscape, including undefined, is reported as portrait.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
    }

    /**
     * 获取安全区域对象
     *
     * @param screenDisplayMetrics DisplayMetrics
     * @return HashMap<String, Int> where keys are left, right, top, bottom
     */
    private fun getSafeArea(screenDisplayMetrics: DisplayMetrics): HashMap<String, Int> {
        var systemLeft = 0
        var systemRight = 0
        var systemTop = 0
        var systemBottom = 0
        val sdkInt = Build.VERSION.SDK_INT
        // Prefers the web view's own root insets and falls back to the decor view's. When both are
        // null, all four insets stay 0 and the safe area reduces to the view's own overlap with
        // the screen edges.
        var windowInsets = commonWebView.rootWindowInsets
        if (windowInsets == null) {
            windowInsets = activity?.window?.decorView?.rootWindowInsets
        }
        if (windowInsets != null) {
            // On API 30 and later, system bar insets are read through the insets type API. Each
            // side is then raised to the cutout's safe inset if that is larger.
            if (sdkInt >= Build.VERSION_CODES.R) {
                // getInsets(int) 方法接受一个整数标志位作为参数，Android 11 引入了 WindowInsets.Type 类来定义标志位
                val systemInsets = windowInsets.getInsets(WindowInsets.Type.systemBars())
                systemLeft = systemInsets.left
                systemRight = systemInsets.right
                systemTop = systemInsets.top
                systemBottom = systemInsets.bottom

                // 还需要考虑刘海屏
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    // Takes the larger of bar and cutout per side. Example: a top bar inset of 63
                    // and a cutout safe top of 80 give 80.
                    systemLeft = max(systemLeft, displayCutout.safeInsetLeft)
                    systemRight = max(systemRight, displayCutout.safeInsetRight)
                    systemTop = max(systemTop, displayCutout.safeInsetTop)
                    systemBottom = max(systemBottom, displayCutout.safeInsetBottom)
                }
            } else if (sdkInt >= Build.VERSION_CODES.P) {
                // 适用于 API 28 - API 29
                systemLeft = windowInsets.systemWindowInsetLeft
                systemRight = windowInsets.systemWindowInsetRight
                systemTop = windowInsets.systemWindowInsetTop
                systemBottom = windowInsets.systemWindowInsetBottom
                // 处理刘海屏
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    systemLeft = max(systemLeft, displayCutout.safeInsetLeft)
                    systemRight = max(systemRight, displayCutout.safeInsetRight)
                    systemTop = max(systemTop, displayCutout.safeInsetTop)
                    systemBottom = max(systemBottom, displayCutout.safeInsetBottom)
                }
            } else {
                // 适用于 API 28 以下
                systemLeft = windowInsets.systemWindowInsetLeft
                // Below API 28 there is no cutout data, so only the system window insets are used.
                systemRight = windowInsets.systemWindowInsetRight
                systemTop = windowInsets.systemWindowInsetTop
                systemBottom = windowInsets.systemWindowInsetBottom
            }
        }

        // Raw window insets are passed on, and buildSafeArea turns them into the part that
        // actually overlaps the web view.
        return buildSafeArea(screenDisplayMetrics, systemLeft, systemRight, systemTop, systemBottom)
    }

    /**
     * 构建安全区域对象
     *
     * @param screenDisplayMetrics DisplayMetrics
     * @param safeLeftValue Int
     * @param safeRightValue Int
     * @param safeTopValue Int
     * @param safeBottomValue Int
     * @return HashMap<String, Int>
     */
    private fun buildSafeArea(
            screenDisplayMetrics: DisplayMetrics,
            safeLeftValue: Int,
            safeRightValue: Int,
            safeTopValue: Int,
            safeBottomValue: Int,
    ): HashMap<String, Int> {
        val safeAreaMap = HashMap<String, Int>()
        val xy = IntArray(2)
        // The view's window coordinates are compared against the insets and screenDisplayMetrics.
        // Each side then measures how far the view reaches into that inset.
        commonWebView.getLocationInWindow(xy)
        safeAreaMap["left"] = when {
            // Example: a view at x=0 with a left inset of 40 gives left 40. A view starting at
            // x=50 gives 0, because it already begins past the inset.
            xy[0] < safeLeftValue -> safeLeftValue - xy[0]
            else -> 0
        }
        safeAreaMap["top"] = when {
            xy[1] < safeTopValue -> safeTopValue - xy[1]
            else -> 0
        }
        safeAreaMap["right"] = when {
            // Right edge plus the right inset, minus the screen width. Example: x=0, width 1080
            // and screen width 1080 give 0 with no inset and 48 with an inset of 48.
            xy[0] + commonWebView.width + safeRightValue > screenDisplayMetrics.widthPixels -> xy[0] + commonWebView.width + safeRightValue - screenDisplayMetrics.widthPixels
            else -> 0
        }
        safeAreaMap["bottom"] = when {
            // Example: y=0, height 2400 and a bottom inset of 126 on a 2400-pixel screen give 126.
            // A view ending 126 pixels above the screen bottom gives 0.
            xy[1] + commonWebView.height + safeBottomValue > screenDisplayMetrics.heightPixels -> xy[1] + commonWebView.height + safeBottomValue - screenDisplayMetrics.heightPixels
            else -> 0
        }
        // The usable size is the view's size minus the overlapping insets, e.g. 1080 minus left 0
        // and right 48 gives 1032. The !! reads are of keys set just above.
        safeAreaMap["width"] = commonWebView.width - safeAreaMap["left"]!! - safeAreaMap["right"]!!
        safeAreaMap["height"] = commonWebView.height - safeAreaMap["top"]!! - safeAreaMap["bottom"]!!
        return safeAreaMap
    }

    /**
     * 获取状态栏高度
     *
     * @param resources Resources
     * @return Int
     */
    private fun getStatusBarHeight(resources: Resources): Int {
        // Looks up the platform's status_bar_height dimension by name, in pixels. An id of 0 means
        // it was not found, and the height is then reported as 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * 处理apimap，返回系统信息
     *
     * @return Boolean
     */
    override fun execute(): Boolean {
        // A non-null map from the listener replaces the whole built map; nothing is merged with
        // it.
        val customSystemInfo = commonWebView.mtCommandScriptListener?.provideSystemInfo()
        if (customSystemInfo != null) {
            // 使用自定义数据
            evaluateJavascript(WebViewResult(handlerCode, Meta(), customSystemInfo))
        } else {
            val systemInfo = getSystemInfo()
            evaluateJavascript(WebViewResult(handlerCode, Meta(), systemInfo))
        }

        // Both branches post a result and then return true.
        return true
    }

    /**
     * 获取系统信息
     */
    private fun getSystemInfo(): HashMap<String, Any> {
        val systemInfoMap = HashMap<String, Any>()
        val context:Context = commonWebView.context
        val screenDisplayMetrics = commonWebView.screenDisplayMetrics
        systemInfoMap["brand"] = Build.BRAND
        systemInfoMap["model"] = Build.MODEL
        // Density is the scale from density-independent pixels to pixels, e.g. 2.75. The screen
        // and window sizes below are raw pixels.
        systemInfoMap["pixelRatio"] = screenDisplayMetrics.density
        systemInfoMap["screenWidth"] = screenDisplayMetrics.widthPixels
        systemInfoMap["screenHeight"] = screenDisplayMetrics.heightPixels
        // The current view size, which is 0 if the page asks before the view has been laid out.
        systemInfoMap["windowWidth"] = commonWebView.width
        systemInfoMap["windowHeight"] = commonWebView.height
        systemInfoMap["statusBarHeight"] = getStatusBarHeight(context.resources)
        systemInfoMap["language"] = Utils.getLanguage()
        systemInfoMap["version"] = apkVersionName
        systemInfoMap["system"] = "Android " + Build.VERSION.RELEASE
        systemInfoMap["platform"] = "Android"
        // Reports the WebView's defaultFixedFontSize setting, not the system font scale.
        systemInfoMap["fontSizeSetting"] = webView.settings.defaultFixedFontSize
        // These entries are fixed values and are not read from the device.
        systemInfoMap["webViewVersion"] = "4.9.9"
        systemInfoMap["benchmarkLevel"] = -1
        systemInfoMap["albumAuthorized"] = true
        systemInfoMap["notificationAlertAuthorized"] = false
        systemInfoMap["notificationBadgeAuthorized"] = false
        systemInfoMap["notificationSoundAuthorized"] = false
        systemInfoMap["safeArea"] = getSafeArea(screenDisplayMetrics)
        systemInfoMap["theme"] = getTheme(context.resources)
        systemInfoMap["enableDebug"] = CommonWebView.isWriteLog()
        systemInfoMap["deviceOrientation"] = getOrientation(context.resources)
        val basicMode = CommonWebView.isBasicMode()
        // In basic mode no permission, radio or network state is queried. All ten keys set in the
        // other branch are still present, as an empty string or false, so the page sees the same
        // key set either way.
        if (basicMode) {
            systemInfoMap["networkType"] = ""
            systemInfoMap["networkOperator"] = ""
            systemInfoMap["cameraAuthorized"] = false
            systemInfoMap["locationAuthorized"] = false
            systemInfoMap["locationReducedAccuracy"] = false
            systemInfoMap["microphoneAuthorized"] = false
            systemInfoMap["notificationAuthorized"] = false
            systemInfoMap["bluetoothEnabled"] = false
            systemInfoMap["locationEnabled"] = false
            systemInfoMap["wifiEnabled"] = false
        } else {
            systemInfoMap["bluetoothEnabled"] = isBluetoothEnabled(context)
            systemInfoMap["locationEnabled"] = isLocationEnabled(context)
            systemInfoMap["wifiEnabled"] = isWifiEnabled(context)
            systemInfoMap["cameraAuthorized"] =
                hasPermission(context, Manifest.permission.CAMERA)
            // Authorization here rests on the coarse location permission alone.
            systemInfoMap["locationAuthorized"] =
                hasPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            // True only when coarse location is granted and fine location is not.
            systemInfoMap["locationReducedAccuracy"] =
                hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                !hasPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            systemInfoMap["microphoneAuthorized"] =
                hasPermission(context, Manifest.permission.RECORD_AUDIO)
            // Reads the app-wide notification switch. It is independent of the three notification
            // entries above, which are fixed to false.
            systemInfoMap["notificationAuthorized"] =
                NotificationManagerCompat.from(context)
                    .areNotificationsEnabled()
            systemInfoMap["networkType"] = getNetworkType(context)
            // A null cached name becomes an empty string.
            systemInfoMap["networkOperator"] = getNetworkOperatorName(context) ?: ""
        }
        return systemInfoMap
    }

    /**
     * 判断是否处于夜晚模式
     *
     * @param resources Resources
     * @return String
     */
    private fun getTheme(resources: Resources): String {
        // Masks uiMode to its night bits; only UI_MODE_NIGHT_YES gives dark, so an undefined night
        // mode reads as light.
        return if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)) "dark" else "light"
    }
    /**
     * 检查蓝牙是否已开启
     *
     * @param context Context
     * @return Boolean
     */
    @SuppressLint("MissingPermission")
    private fun isBluetoothEnabled(context: Context): Boolean {
        // A null default adapter gives false.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        // The adapter state is read only when BLUETOOTH is granted; without it the result is false
        // even if the radio is on.
        return if (hasPermission(
                context,
                Manifest.permission.BLUETOOTH
            )
        ) {
            bluetoothAdapter.isEnabled
        } else {
            false
        }
    }

    /**
     * 检查位置服务（GPS）是否已开启
     *
     * @param context Context
     * @return Boolean 如果位置服务开启则返回 true，否则返回 false
     */
    private fun isLocationEnabled(context: Context): Boolean {
        // A missing location service gives false.
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                ?: return false
        var locationEnabled = false
        // API 28 及以上使用新 API 直接判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 28 and later read the single location switch. Earlier versions count location as
            // on when either the GPS or the network provider is enabled.
            locationEnabled = locationManager.isLocationEnabled
        } else {
            // 检查网络或GPS定位是否启用
            val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            if (gpsEnabled || networkEnabled) {
                locationEnabled = true
            }
        }
        return locationEnabled
    }

    /**
     * 检查Wi-Fi是否开启
     *
     * @param context Context
     * @return Boolean
     */
    private fun isWifiEnabled(context: Context): Boolean {
        // Gets the Wi-Fi service from the application context; a null manager gives false.
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wifiManager == null) {
            return false
        }
        return wifiManager.isWifiEnabled
    }

    /**
     * 不需要处理时间间隔
     *
     * @return Boolean
     */
    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    /**
     * 获取网络类型
     *
     * @param context Context
     */
    @SuppressLint("MissingPermission")
    fun getNetworkType(context: Context): String {
        // 检查 ACCESS_NETWORK_STATE 权限
        val hasNetworkPermission: Boolean = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_NETWORK_STATE
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasNetworkPermission) {
            // Without ACCESS_NETWORK_STATE the result is Other, the same label used for
            // unrecognized subtypes, and the connectivity service is never touched.
            return "Other"
        }

        val connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // An exception while reading the active network is treated the same as having no network.
        val networkInfo = try {
            connectivityManager.activeNetworkInfo
        } catch (e: Exception) {
            null
        }

        // Null network info and a network that is not connected both give No Connection.
        if (networkInfo == null || !networkInfo.isConnected) {
            return "No Connection"
        }

        // Wi-Fi is matched by connection type. Every other type is classified by its subtype code.
        return when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> "WiFi"
            else -> {
                when (networkInfo.subtype) {
                    // Subtype codes are grouped into generation labels, and any code not listed
                    // falls through to Other.
                    1, 2, 4, 7, 11, 16 -> "2G" // EDGE, CDMA
                    3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> "3G" // UMTS, HSPA, HSDPA, HSUPA
                    13, 18 -> "4G" // LTE
                    20 -> "5G"
                    else -> "Other"
                }
            }
        }
    }

    /**
     * Companion members are shared by every instance, so one operator cache serves all protocol
     * objects. apkVersionName is read once, when the companion is initialized.
     */
    companion object {
        /**
         * 应用的字符串版本名称，例如"5.1"。
         */
        val apkVersionName: String = AppUtils.getAppVersionName()
        /**
         * Time of the last operator lookup, in milliseconds; the starting value of 0 makes the
         * first lookup run.
         */
        private var lastOperatorQueryTime: Long = 0
        /**
         * Holds whatever the telephony lookup last returned; the caller turns a null into an empty
         * string.
         */
        private var cachedOperatorName: String? = ""
    }
}
