/*
 * Sets up the subscription SDK, keeps it in step with account changes, and runs the server queries
 * that fill MTSubDataModel before a subscription dialog is shown. init must run first: it passes
 * the environment, channel, privacy flag, token and window config to MTSubXml, then listens to
 * account events so the SDK token and cached model follow login, logout and account switches.
 * queryMTSubInfo runs the full chain of product, rights, VIP and contract tasks.
 * showSubscribeDialog runs the shorter entrance chain, reads the lists from MTSubDataModel and
 * hands them to the activity's SubscribeUICallback. Both query paths post their result to the UI
 * thread, and a task failure reaches callers as error code 404.
 */
package com.renvozo.vchatbeauty.subscribe

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.account.event.AccountSdkLoginSuccessEvent
import com.renvozo.library.account.event.AccountSdkLogoutEvent
import com.renvozo.library.account.event.AccountSdkRegisterEvent
import com.renvozo.library.account.event.MTSwitchAccountEvent
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.UserMessage
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.analytics.Teemo
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsubxml.MTSubWindowConfig
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.callback.CommonUICallback
import com.renvozo.vchatbeauty.chain.ChainedHandler
import com.renvozo.vchatbeauty.chain.TaskCallback
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.subscribe.callback.SubQueryCallback
import com.renvozo.vchatbeauty.subscribe.callback.SubscribeUICallback
import com.renvozo.vchatbeauty.subscribe.constant.MTSubConstants
import com.renvozo.vchatbeauty.subscribe.data.SubTaskData
import com.renvozo.vchatbeauty.subscribe.data.SubscribeData
import com.renvozo.vchatbeauty.subscribe.data.SubscribeRequestParams
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel
import com.renvozo.vchatbeauty.subscribe.task.MTSubGetVipInfoTask
import com.renvozo.vchatbeauty.subscribe.task.MTSubQueryProductTask
import com.renvozo.vchatbeauty.subscribe.task.MTSubQueryRightListTask
import com.renvozo.vchatbeauty.subscribe.task.MTSubQueryUserContractTask
import com.renvozo.vchatbeauty.utils.UIHelper
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager

object MTSubHelper {

    /**
     * One instance is held here and added as the first task of queryChainedHandler.
     */
    private val queryProductTask = MTSubQueryProductTask()

    /*处理商品查询+处理vip+处理用户权益*/
    private val queryChainedHandler: ChainedHandler by lazy {
        // Built lazily on first query, and the same handler is reused by every later queryData
        // call; tasks are added in this order.
        ChainedHandler().apply {
            addTask(queryProductTask)
            addTask(MTSubQueryRightListTask())
            addTask(MTSubGetVipInfoTask())
            addTask(MTSubQueryUserContractTask())
        }
    }

    /*入口查询*/
    private val entranceChainedHandler: ChainedHandler by lazy {
        // Has only the VIP info task, so an entrance query is lighter than the full queryData
        // chain.
        ChainedHandler().apply {
            addTask(MTSubGetVipInfoTask())
        }
    }

    /**
    是否开启隐私控制，用户未同意隐私协议时开启
     */
    private var privacyControlEnabled = !FrameworkSpManager.VChatPrivacy.isUserPrivacyAgreement()

    /**任务数据*/
    private var subTaskData: SubTaskData = SubTaskData.create(SubscribeData(null))


    /**
     * Always returns true; no runtime state is checked.
     */
    fun isSubscribeEnabled(): Boolean {
        return true
    }

    /**
     * 初始化MTSub
     */
    fun init(application: Application) {
        // Host index 0 selects ONLINE; any other index selects PRE.
        val apiEnv: MTSubAppOptions.ApiEnvironment = if (ConfigHelper.getHostIndex() == 0) {
            MTSubAppOptions.ApiEnvironment.ONLINE
        } else {
            MTSubAppOptions.ApiEnvironment.PRE
        }

        val channel: MTSubAppOptions.Channel = if (ConfigHelper.isGoogleChannel()) {
            MTSubAppOptions.Channel.GOOGLE
        } else {
            MTSubAppOptions.Channel.DEFAULT
        }

        val pointArgs = MTSubWindowConfig.PointArgs().apply {
            location = 99
            functionId = "100067"
        }

        // 窗口UI配置
        val dialogConfig = MTSubWindowConfig(
            0L,
            "myt_group",
            "myt.vip_popup",
            R.style.mtsub_theme_light,
            R.drawable.mtsub_bg,
            R.drawable.mtsub_success_bg,
            R.drawable.vip_continue_manage_bg,
            MTSubWindowConfig.BannerStyleType.CAROUSEL,
            pointArgs
        ).apply {
            vipLogoImage = R.drawable.mt_sub_dialog_banner
            isServiceViewVisible = true
        }

        // Sent to the SDK as is; the log below appears only on a test API host.
        val language = ConfigHelper.getLocaleTag()
        if (ConfigHelper.isTestApiHost()) {
            Debug.info("MTSubHelper", "init sub 语言:$language")
        }
        // 初始化SDK
        MTSubXml.init(
            application, channel, MTSubAppOptions.Builder()
                // 设置环境
                .setApiEnvironment(apiEnv)
                // 设置用户token
                .setUserIdAccessToken(MTAccount.getAccessToken())
                // 是否开启隐私控制
                .setPrivacyControl(privacyControlEnabled)
                // 语言标识，没有可以设置空
                .setLanguage(language)
                .build(), dialogConfig
        )

        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose("MTSubHelper", "initMTSub prepare setMTSubGid = ${Teemo.getGid()}")
        }

        // The gid is set only when Teemo returns a non-null value, so the SDK may start with no
        // gid.
        Teemo.getGid()?.let {
            MTSub.setGid(it)
        }

        /**
         * 设置内购id
         */
        MTSub.setIabConfig("com.call.vchatbeauty.subscription.vip2", true)

        if (ConfigHelper.isTestApiHost()) {
            Debug.debug("MTSubHelper", "initMTSub apiEnv=$apiEnv isPrivacyControl=$privacyControlEnabled gid=${Teemo.getGid()}")
        }

        // Runs once at init; it runs again on each login success inside the listener below.
        refreshUserMessage()
        // observeForever has no lifecycle owner, so this listener stays registered for the life of
        // the process and each init call adds another one.
        MTAccount.getAccountEventLiveData()
            .observeForever(object : AccountEventListener() {
                //注册成功
                override fun onRegisterSuccess(registerEvent: AccountSdkRegisterEvent) {
                    // Registration only updates the token; no query is started here.
                    MTSub.setUserIdAccessToken(MTAccount.getAccessToken())
                }

                //登录成功
                override fun onLoginSuccess(loginSuccessEvent: AccountSdkLoginSuccessEvent) {
                    // The token is set before queryMTSubInfo, so the delayed query runs with the
                    // new account's token.
                    refreshUserMessage()
                    MTSub.setUserIdAccessToken(MTAccount.getAccessToken())
                    queryMTSubInfo(null)
                }

                //账号登出成功
                override fun onLogout(accountSdkLogoutEvent: AccountSdkLogoutEvent) {
                    // The model is cleared and the token is set to null; no new query follows, so
                    // the model stays empty until the next login or query.
                    MTSubDataModel.reset()
                    MTSub.setUserIdAccessToken(null)
                }

                //账号切换成功
                override fun onSwitchAccount(accountSdkEvent: MTSwitchAccountEvent) {
                    // The token changes first and the model is reset next, so the old account's
                    // cached lists are gone before the query for the new account starts.
                    MTSub.setUserIdAccessToken(MTAccount.getAccessToken())
                    MTSubDataModel.reset()
                    queryMTSubInfo(null)
                }

            })

        // Showing is a no-op; dismissing hides the loading that showSubscribeDialog opened through
        // CommonUICallback.
        MTSub.setCustomLoadingCallback(object : MTSub.PayDialogCallback {
            override fun showPayDialog(context: Context) {
            }

            override fun dismissPayDialog(context: Context) {
                CommonUICallback.from(context)?.hideLoading()
            }
        })
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserMessage() {
        if (ConfigHelper.isTestApiHost()) {
            Debug.info("MTSubHelper", "refresh setVchatAvatarAndName")
        }
        // Always sets the same display name from resources and the same fixed avatar.
        val move = UserMessage().apply {
            screen_name = ResourcesUtils.getString(R.string.vchat_user_name)
            avatar = "http://cdn.example/65956dbc3ce3a25.png"
        }
        MTAccount.setUserMessage(move)
    }

    /**
     * 展示订阅弹窗
     */
    fun showSubscribeDialog(activity: FragmentActivity?, requestParams: SubscribeRequestParams): Boolean {
        // These early returns give false without showing loading or calling any callback.
        if (BaseActivity.isActivityInvalid(activity)) {
            return false
        }
        if (ConfigHelper.isGoogleChannel()) {
            return false
        }

        // This loading stays visible until onQueryResult hides it below.
        CommonUICallback.from(activity)?.showLoading()

        queryEntranceData(activity!!, requestParams, object : SubQueryCallback {
            // Loading is hidden first, then the code is checked in order: 301 returns silently;
            // 1009 gives subscribeCallback a null result; any other code, 404 included, reaches
            // the entrance check.
            override fun onQueryResult(errorCode: Int) {
                CommonUICallback.from(activity)?.hideLoading()

                if (errorCode == 301) {
                    return
                } else if (errorCode == 1009) {
                    requestParams.subscribeCallback?.onResult(null)
                    return
                } else if (!MTSubDataModel.containsEntrance(requestParams.entranceId)) {
                    if (requestParams.showType != 1) {
                        SubscribeUICallback.getCallback(activity)?.onEntranceUnavailable()
                    }
                    requestParams.dialogCallback?.onEntranceUnavailable()
                    return
                } else {
                    val list = MTSubDataModel.getSubscribeList(requestParams.entranceId)
                    // An entrance with an empty product list shows no dialog and only reports
                    // onNoProduct.
                    if (list.isEmpty()) {
                        if (ConfigHelper.isTestApiHost()) {
                            Debug.debug("MTSubHelper", "没有商品，无法展示弹窗")
                        }
                        //查询完成。或者SKU没有
                        requestParams.dialogCallback?.onNoProduct()
                    } else {
                        requestParams.subscribeList = list

                        // The default entrance list is read from the same model, so it is only
                        // present if an earlier query stored that entrance.
                        if (requestParams.needFallback) {
                            //兜底
                            requestParams.fallbackSubscribeList = MTSubDataModel.getSubscribeList(MTSubConstants.EntranceId.ENTRANCE_ID_DEFAULT)
                        }

                        SubscribeUICallback.getCallback(activity)?.showDialog(requestParams)
                    }
                }
            }
        })
        // True means the query started, not that a dialog will appear; the outcome comes later
        // through the callbacks.
        return true
    }

    fun dismissSubscribeDialog(activity: FragmentActivity?) {
        SubscribeUICallback.getCallback(activity)?.dismissDialog()
    }

    fun isSubscribeDialogShowing(activity: FragmentActivity?): Boolean {
        // Returns false when the activity has no SubscribeUICallback.
        return SubscribeUICallback.getCallback(activity)?.isDialogShowing() ?: false
    }

    /**
     * 查询MTSub信息，延迟后执行
     * @param callback 查询回调
     */
    fun queryMTSubInfo(callback: SubQueryCallback? = null) {
        if (ConfigHelper.isTestApiHost()) {
            Debug.debug("MTSubHelper", "queryMTSubInfo delayTime=${MTSubDataModel.getCacheDelay()}")
        }
        // The query runs on the UI thread after MTSubDataModel.getCacheDelay(); the callback, if any,
        // fires after the chain finishes.
        UIHelper.runOnUiThreadDelayed(MTSubDataModel.getCacheDelay(), Runnable {
            queryData(callback)
        })
    }



    /**
     * 查询入口数据
     */
    private fun queryEntranceData(context: Context, params: SubscribeRequestParams, callback: SubQueryCallback?) {
        // A new SubTaskData per call carries the request params and source, so overlapping
        // entrance queries do not share request data.
        val subscribeData = SubscribeData(null, params.source)
        subscribeData.requestParams = params
        val subTaskData = SubTaskData.create(subscribeData)
        val request = MTSubRequestHelper.createTaskRequest(context, subTaskData)

        // The default entrance request is attached only when needFallback is set; the chosen
        // entrance request is always attached.
        if (params.needFallback) {
            //兜底的
            val data = MTSubRequestHelper.buildEntranceProductReqData(MTSubConstants.EntranceId.ENTRANCE_ID_DEFAULT)
            subTaskData.requestData.defaultEntranceReqData = data
        }

        val data = MTSubRequestHelper.buildEntranceProductReqData(params.entranceId)
        subTaskData.requestData.entranceReqData = data

        entranceChainedHandler.handle(request, object : TaskCallback {
            override fun onComplete(errorCode: Int) {
                // Task completion may arrive off the main thread, so the result is posted to the
                // UI thread before the callback runs.
                UIHelper.runOnUiThread(Runnable {
                    callback?.onQueryResult(errorCode)
                })
            }

            override fun onFailure() {
                // A failure is turned into completion with 404, so callers handle a single result
                // path.
                onComplete(404)
            }
        })
    }

    /**
     * Updates the field as well as the SDK, so an init that runs later also passes false.
     */
    fun disablePrivacyControl() {
        privacyControlEnabled = false
        MTSub.setPrivacyControl(privacyControlEnabled)
    }
    /**
     * 查询数据
     */
    private fun queryData(callback: SubQueryCallback?) {
        // Uses a fresh SubTaskData and the application context, so the query can run with no
        // activity present.
        val subTaskData = SubTaskData.create(SubscribeData(null))
        val request = MTSubRequestHelper.createTaskRequest(BaseApplication.getApplication(), subTaskData)

        val data = MTSubRequestHelper.buildProductListReqData()
        subTaskData.requestData.productListReqData = data

        // While this query runs its tasks ask the server again, whatever the model holds (a
        // logged-out answer before a login, say).
        MTSubDataModel.setFetching(true)
        queryChainedHandler.handle(request, object : TaskCallback {
            override fun onComplete(errorCode: Int) {
                // onFailure goes through onComplete, so fetching is cleared on both success and
                // failure, before the callback is posted.
                MTSubDataModel.setFetching(false)
                UIHelper.runOnUiThread(Runnable {
                    callback?.onQueryResult(errorCode)
                })
            }

            override fun onFailure() {
                onComplete(404)
            }
        })
    }



}
