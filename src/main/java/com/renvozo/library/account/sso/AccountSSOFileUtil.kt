package com.renvozo.library.account.sso

import android.content.Context
import android.os.Environment
import com.renvozo.library.account.util.AccountSdkJsonUtil
import com.renvozo.library.account.util.AccountSdkLog
import java.io.File

/**
 * The SSO files apps of the family leave on the device's shared storage (one per package): the
 * client id and access token another app is logged in with.
 */
object AccountSSOFileUtil {
    /** One app's SSO entry (values may be encoded, see AccountSdkSecretUtil). */
    class SsoBean {
        var client_id: String? = null
        var access_token: String? = null
    }

    private var dir: File? = null

    @JvmStatic
    fun init(context: Context) {
        if (dir == null) {
            dir = File(Environment.getExternalStorageDirectory(), ".account_sso")
        }
    }

    @JvmStatic
    fun fileOf(packageName: String): File? = dir?.let { File(it, "$packageName.json") }

    /** The SSO entry the package left; null when it left none. */
    @JvmStatic
    fun readSsoBean(packageName: String): SsoBean? {
        val file = fileOf(packageName) ?: return null
        if (!file.isFile) {
            return null
        }
        return try {
            AccountSdkJsonUtil.fromJson(file.readText(), SsoBean::class.java)
        } catch (e: Exception) {
            AccountSdkLog.exception(e.toString(), e)
            null
        }
    }

    /** Leaves this app's SSO entry for the others. */
    @JvmStatic
    fun writeSsoBean(packageName: String, bean: SsoBean) {
        val file = fileOf(packageName) ?: return
        file.parentFile?.mkdirs()
        file.writeText(AccountSdkJsonUtil.toJson(bean))
    }
}
