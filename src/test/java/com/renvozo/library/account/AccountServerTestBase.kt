package com.renvozo.library.account

import android.app.Application
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.application.BaseApplication
import com.renvozo.standin.AccountStandInServer
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * The account tests' set-up: a fresh stand-in server the SDK points at; logged out after each
 * test. With the helpers the tests share.
 */
abstract class AccountServerTestBase {
    lateinit var server: AccountStandInServer
    val app: Application get() = BaseApplication.getApplication()

    @Before
    fun startServer() {
        server = AccountStandInServer.start(0)
        MTAccount.setApiHost(server.baseUrl())
    }

    @After
    fun stopServer() {
        MTAccount.logout()
        MTAccount.setApiHost(null)
        server.stop()
    }

    /** Runs the main looper until done holds (up to 4 s). */
    fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /** A China Mobile SIM whose line-1 number is 13812345678. */
    fun insertSim() {
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setSimOperator("46000")
        tm.setLine1Number("13812345678")
    }

    /** A phone number of area code 86. */
    fun phone(number: String) = AccountSdkVerifyPhoneDataBean().apply {
        phoneCC = "86"
        phoneNum = number
    }
}
