/*
 * Keeps an in-memory list of account login records and derives from it a filtered list whose
 * client_id matches clientIds, plus a primary record. setAllBeans alone rebuilds the filtered
 * list, hasSsoBeans and the primary record, and removeBean and requestSsoLoginData both go through
 * it. Readers and writers lock on the class object so these values change together.
 */
package com.renvozo.library.account.util.login

import android.app.Application
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.account.bean.AccountSdkLoginSsoCheckBean.DataBean
import com.renvozo.library.account.sso.AccountSSOFileUtil
import com.renvozo.library.application.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 免密登录工具类
 */
object AccountSdkLoginSsoUtil {

    //Ssove账号登录信息列表
    /**
     * Ssove账号登录信息列表
     */
    private var allBeans: MutableList<DataBean>? = null
    /**
     * First entry of ssoBeans after setAllBeans, or null when the list is null or empty; read
     * without the lock.
     */
    private var primaryBean: DataBean? = null
    //Sso账号登录信息列表（匹配客户端ID）
    /**
     * Sso账号登录信息列表（匹配客户端ID）
     */
    private val ssoBeans = ArrayList<DataBean>()
    //是否存在Sso账号登录信息
    /**
     * 是否存在Sso账号登录信息
     */
    var hasSsoBeans = false
        private set


    /**
     * 根据用户id查找用户登陆信息
     *
     * @param uid 用户id
     * @return 用户登陆信息
     */
    @JvmStatic
    fun findBeanByUid(uid: String?): DataBean? {
        synchronized(AccountSdkLoginSsoUtil::class.java) {
            if (allBeans == null) return null
            for (bean in allBeans!!) {
                if (uid == bean.uid) {
                    return bean
                }
            }
            return null
        }
    }

    /**
     * 获取会员账号列表或Sso账号列表信息
     *
     * @param isVip true 会员，false 返回Sso账号列表
     * @return 列表
     */
    @JvmStatic
    fun getVipBeans(isVip: Boolean): MutableList<DataBean> {
        synchronized(AccountSdkLoginSsoUtil::class.java) {
            if (!isVip) {
                // A copy, so callers cannot alter the shared list or see it cleared mid-iteration.
                return ArrayList(ssoBeans)
            }
            val vipBeans = ArrayList<DataBean>()
            if (allBeans != null) {
                for (bean in allBeans!!) {
                    if (bean.isVip) {
                        vipBeans.add(bean)
                    }
                }
            }
            return vipBeans
        }
    }

    /**
     * 获取当前SsoBean
     *
     * @return Sso账号登录信息
     */
    fun getPrimaryBean() = primaryBean

    /**
     * 获取当前主账号uid
     *
     * @return uid
     */
    fun getPrimaryUid() = primaryBean?.uid

    /**
     * 删除单一用户登陆信息
     *
     * @param ssoBean 用户登陆信息
     */
    fun removeBean(ssoBean: DataBean?) {
        if (ssoBean == null) {
            return
        }
        synchronized(AccountSdkLoginSsoUtil::class.java) {
            // Re-running setAllBeans on the shortened list recomputes the filtered list and
            // primary record.
            if (allBeans != null && allBeans!!.remove(ssoBean)) {
                setAllBeans(allBeans)
            }
        }
    }

    /**
     * 设置多用户列表
     *
     * @param beans 列表
     */
    fun setAllBeans(beans: MutableList<DataBean>?) {
        synchronized(AccountSdkLoginSsoUtil::class.java) {
            // Cleared before the null check so null or empty input leaves no stale entries.
            ssoBeans.clear()
            allBeans = beans
            if (beans == null || beans.isEmpty()) {
                hasSsoBeans = false
                primaryBean = null
            } else {
                // Order follows clientIds, not beans: with clientIds [a, b] and beans with
                // client_id b, a, c, ssoBeans becomes [a-record, b-record] and the primary is the
                // a-record.
                for (id in clientIds) {
                    for (bean in beans) {
                        if (id == bean.client_id) {
                            ssoBeans.add(bean)
                        }
                    }
                }
                hasSsoBeans = ssoBeans.isNotEmpty()
                if (!hasSsoBeans) {
                    // The fallback fills ssoBeans with every bean while hasSsoBeans stays false,
                    // so the flag means matched, not non-empty.
                    ssoBeans.addAll(beans)
                }
                // Never empty here: either matches were found or the non-empty input was copied
                // in.
                primaryBean = ssoBeans[0]
            }
        }
    }

    //用于匹配Sso账号的客户端ID列表
    /**
     * 用于匹配Sso账号的客户端ID列表
     */
    private var clientIds: List<String> = emptyList()

    /**
     * 获取账号列表信息
     *
     * @param context Application
     */
    @JvmStatic
    fun requestSsoLoginData(context: Application) {
        // State is cleared before the async fetch, so callers see no records until it succeeds.
        setAllBeans(null)
        AccountSSOFileUtil.init(BaseApplication.getApplication())
        GlobalScope.launch (Dispatchers.IO){
            val commonModel = AccountCommonModel(context)
            val map = commonModel.getSsoTokenList()

            // A null or empty token map skips the request and leaves the state cleared.
            map?.takeIf { it.isNotEmpty() }?.let {
                val result = commonModel.requestSsoLoginData(it)
                // A failed result or null data also leaves the cleared state in place.
                if (result.isSuccess()) {
                    result.getData()?.let { responseBean ->
                        setAllBeans(responseBean.access_token_list)
                    }
                }
            }
        }
    }

}
