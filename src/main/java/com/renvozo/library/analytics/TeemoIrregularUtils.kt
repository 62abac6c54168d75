/*
 * Exposes static entry points that forward settings to lower-level helpers and keep no state of
 * their own. The interceptor calls pass their vararg arrays unchanged to NetworkFactory. The two
 * boolean setters pass their flag straight to DeviceUtil.NetworkUtil and GidHelper. Saving
 * app-exit extra info also works only after TeemoContext has been set up.
 */
package com.renvozo.library.analytics

import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.renvozo.library.analytics.base.network.NetworkFactory
import com.renvozo.library.analytics.base.utils.DeviceUtil
import com.renvozo.library.analytics.gid.GidHelper
import com.renvozo.library.analytics.sdk.content.TeemoContext
import com.renvozo.library.analytics.sdk.utils.TeemoLog
import com.renvozo.library.analytics.exitinfo.EnvExitReporter
import okhttp3.Interceptor

@Keep
public object TeemoIrregularUtils {

    /**
     * Log tag used by the error paths of syncSetAppExitExtraInfo.
     */
    const val TAG = "Teemo"

    /**
     * 增加应用拦截器
     *
     * @param interceptors 网络拦截器集合
     */
    public fun addInterceptor(vararg interceptors: Interceptor) {
        NetworkFactory.addInterceptors(*interceptors);
    }

    /**
     * 增加网络拦截器
     *
     * @param networkInterceptors 网络拦截器集合
     */
    public fun addNetworkInterceptor(vararg networkInterceptors: Interceptor) {
        NetworkFactory.addNetworkInterceptors(*networkInterceptors);
    }

    /**
     * 移除所有拦截器
     */
    public fun clearAllInterceptor() {
        NetworkFactory.clearAllInterceptors();
    }

    /**
     * 移除应用拦截器
     *
     * @param interceptors 网络拦截器集合
     */
    public fun removeInterceptor(vararg interceptors: Interceptor) {
        NetworkFactory.removeInterceptors(*interceptors);
    }

    /**
     * 移除网络拦截器
     *
     * @param networkInterceptors 网络拦截器集合
     */
    public fun removeNetworkInterceptor(vararg networkInterceptors: Interceptor) {
        NetworkFactory.removeNetworkInterceptors(*networkInterceptors);
    }

    /**
     * 设置是否检查当前活动网络
     */
    public fun setCheckActiveNetwork(check: Boolean) {
        DeviceUtil.NetworkUtil.setNetworkEnabled(check);
    }

    /**
     * 设置是否开启gid预连接
     */
    public fun setGidPreLink(linked: Boolean) {
        GidHelper.setEnabled(linked);
    }

    /**
     * 在子线程中同步设置应用退出相关的附加信息
     *
     * @param appExtraInfo 设置应用的相关信息
     */
    @WorkerThread
    public fun syncSetAppExitExtraInfo(appExtraInfo: String): Boolean {
        // Reports failure as false rather than throwing: it returns false with an error log when
        // the context singleton is missing or its Android context is null. It returns true only
        // after EnvExitReporter.saveAppExtraInfo has been called.
        val tctx = TeemoContext.getInstance();
        if (tctx == null) {
            TeemoLog.error(TAG, "teemo is not ready tctx");
            return false;
        }
        // The return inside let exits the whole function with true; only a null Android context
        // falls through to the second error log.
        tctx.context?.let {
            EnvExitReporter.saveAppExtraInfo(it, appExtraInfo);
            return true;
        }
        TeemoLog.error(TAG, "teemo is not ready ctx");
        return false;
    }

}
