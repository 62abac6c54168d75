package com.renvozo.library.mtsubxml

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.login.AccountSdkLoginSuccessUtil
import com.renvozo.standin.AccountStandInServer
import com.renvozo.standin.subscription.SubscriptionServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The subscription stand-in server and the SDK started against it, as the app starts it. */
object SubTestSupport {

    fun startSdk(token: String?): SubscriptionServer {
        val server = SubscriptionServer.start()
        server.reset()
        MTSub.init(
            RuntimeEnvironment.getApplication(), MTSubAppOptions.Channel.DEFAULT,
            MTSubAppOptions.Builder().setApiEnvironment(MTSubAppOptions.ApiEnvironment.ONLINE)
                .setUserIdAccessToken(token).setPrivacyControl(true).build()
        )
        MTSub.setUserIdAccessToken(token)
        return server
    }

    /** Runs the main looper until done() holds (answers come from the IO pool), at most 10 s. */
    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Logs the phone's user in by SMS code against the account stand-in, as the login page does (the login event goes out). */
    fun login(account: AccountStandInServer, phone: String) = runBlocking {
        val model = AccountLoginModel(RuntimeEnvironment.getApplication())
        val bean = AccountSdkVerifyPhoneDataBean().apply { phoneCC = "86"; phoneNum = phone }
        model.requestLoginSmsVerify(SceneType.FULL_SCREEN, bean, null)
        val login = model.smsLogin(bean, account.lastCode("86", phone)!!, null, SceneType.FULL_SCREEN, true).getData()!!
        AccountSdkLoginSuccessUtil.loginSuccess(null, "sms", login)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The click throttle keeps an earlier test's last click, on a clock that restarted with this test. */
    fun resetClickThrottle() = listOf("lastClickTime", "noClickFrom", "noClickUntil").forEach {
        com.renvozo.library.util.ui.ClickThrottle::class.java.getDeclaredField(it)
            .apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }
}
