/*
 * Reports group download progress and results to a web page by loading javascript: URLs that call
 * WebviewJsBridge.dispatchEvent. Each callback gets the hosting activity's WebViewData through
 * WebViewActivityCallback.from and returns early if either one is missing. Only entities whose id
 * equals the id of the data's product pay bean produce an event. After a successful download, the
 * material id stored statically through setLastDownloadId decides which ShopMaterial in the group
 * opens the camera.
 */
package com.renvozo.vchatbeauty.webview

import android.app.Activity

import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.callback.WebViewActivityCallback
import com.renvozo.vchatbeauty.downloader.FailReason
import com.renvozo.vchatbeauty.downloader.group.Group
import com.renvozo.vchatbeauty.downloader.group.GroupDownloader
import com.renvozo.vchatbeauty.room.entity.ShopMaterial
import com.renvozo.vchatbeauty.routingcenter.ModuleBaseCameraApi
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.subscribe.IPayBean
import com.renvozo.webview.core.CommonWebView

/**
 * With a null webView, the matching and logging still run but no script is loaded.
 */
class WebViewDownloadEventDispatcher(
    private val activity: Activity?,
    private val webView: CommonWebView?,
) :
    GroupDownloader.GroupDownloadCallback {

    override fun onDownloadStarted(group: Group?) {

    }

    override fun onDownloadFailed(
        group: Group?,
        iterator: ListIterator<GroupDownloader.GroupDownloadCallback?>?,
        reason: FailReason?,
    ) {
        // A failure sends _download_complete_ with isDownloadSuccess false and never opens the
        // camera.
        doDownloadFinished(false, group)
    }

    override fun onDownloadSuccess(group: Group?, iterator: ListIterator<GroupDownloader.GroupDownloadCallback?>?) {
        // The page gets the completion event before the camera activity is started.
        doDownloadFinished(true, group)
        if (group != null) {
            openCameraForMaterial(group)
        }
    }


    private fun openCameraForMaterial(group: Group) {
        // Skipped when no id is stored; the break stops at the first ShopMaterial with an equal
        // materialId, so each success launches the camera at most once.
        if (!lastDownloadMaterialId.isNullOrEmpty()) {
            for (entity in group.entities) {
                if (entity is ShopMaterial) {
                    if (entity.materialId == lastDownloadMaterialId) {
                        //打开某个素材
                        getLotusApi(ModuleBaseCameraApi::class.java).goToVChatCameraActivity(activity, entity)
                        break;
                    }
                }
            }
        }
    }

    override fun onDownloadProgress(group: Group?, progress: Int) {
        val activityCallback = WebViewActivityCallback.from(activity) ?: return
        val data = activityCallback.getWebViewData() ?: return
        if (group != null) {
            val entities = group.entities ?: return
            for (entity in entities) {
                // Unlike doDownloadFinished, this compares every entity, not only IPayBean ones.
                // For progress 42 the script is
                // "javascript:WebviewJsBridge.dispatchEvent('_download_progress_',
                // {progress:42})".
                if (entity.id == data.product?.getPayBean()?.id) {
                    val script: String =
                        "javascript:WebviewJsBridge.dispatchEvent('_download_progress_', {progress:" +
                                progress + "})"
                    Debug.debug(
                        TAG,
                        "onDownloadProgress progress=" + progress + " payBean=" + entity
                    )
                    webView?.loadUrl(script)
                }
            }
        }
    }

    private fun doDownloadFinished(success: Boolean, group: Group?) {
        val activityCallback = WebViewActivityCallback.from(activity) ?: return
        val data = activityCallback.getWebViewData()
        if (data == null || group == null) {
            return
        }
        val entities = group.entities ?: return
        for (entity in entities) {
            if (entity is IPayBean) {
                if (entity.id == data.product?.getPayBean()?.id) {
                    Debug.debug(TAG,"onDownloadSuccess:$success, payBean=$entity")

                    // True only for a charge bean that needPay also accepts. For example, a
                    // successful download of such a bean sends {isDownloadSuccess:true, isFreeTry:
                    // true}.
                    val freeTrial =
                        (entity as IPayBean).isChargeBean &&
                                getLotusApi(ModuleSubscribesApi::class.java).needPay(entity)
                    val script: String =
                        "javascript:WebviewJsBridge.dispatchEvent('_download_complete_', {isDownloadSuccess:" +
                                success +
                                ", isFreeTry: " + freeTrial +
                                "})"
                    webView?.loadUrl(script)
                }
            }
        }
    }

    companion object {
        private const val TAG = "WebViewDownloadEventDispatcher"

        /**
         * Static, so it is shared by every dispatcher instance, and it is not cleared after use; a
         * later success for a group with the same material opens the camera again.
         */
        private var lastDownloadMaterialId: String? = null

        fun setLastDownloadId(id: String?) {
            lastDownloadMaterialId = id
            // The stored id is only logged when the test API host is configured.
            if (ConfigHelper.isTestApiHost())
                Debug.debug("setLastDownloadId=${lastDownloadMaterialId}")
        }
    }
}
