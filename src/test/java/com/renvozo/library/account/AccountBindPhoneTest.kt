package com.renvozo.library.account

import com.renvozo.library.account.activity.model.AccountBindModel
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.bean.AccountSdkBindDataBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.PlatformToken
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication
import com.renvozo.standin.AccountStandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A platform account binds a phone by SMS code, a taken phone is refused, and the phone unbinds. */
@RunWith(RobolectricTestRunner::class)
class AccountBindPhoneTest {
    private lateinit var server: AccountStandInServer
    private val app get() = BaseApplication.getApplication()

    @Before
    fun setUp() {
        server = AccountStandInServer.start(0)
        MTAccount.setApiHost(server.baseUrl())
    }

    @After
    fun tearDown() {
        MTAccount.logout()
        MTAccount.setApiHost(null)
        server.stop()
    }

    private fun phone(number: String) = AccountSdkVerifyPhoneDataBean().apply {
        phoneCC = "86"
        phoneNum = number
    }

    @Test
    fun bindThenUnbindAPhone() = runBlocking {
        val login = AccountLoginModel(app).thirdPartyLogin(
            PlatformToken("wx-token-1"), AccountSdkPlatform.WECHAT, null, true
        )
        assertTrue(login.meta.toString(), login.isSuccess())
        val data = login.getData()!!
        AccountSdkTokenKeeperUtils.saveToken(data, MTAccount.getClientId())
        val model = AccountBindModel(app, AccountSdkBindDataBean().apply { loginData = data })

        // A phone that belongs to another account is refused.
        server.addUser("86", "12900129000", null)
        model.requestSmsVerifyCode(SceneType.FULL_SCREEN, "bind", phone("12900129000"), null)
        assertFalse(model.bindPhone(phone("12900129000"), server.lastCode("86", "12900129000")!!).isSuccess())

        assertTrue(model.requestSmsVerifyCode(SceneType.FULL_SCREEN, "bind", phone("12900129001"), null).isSuccess())
        val bound = model.bindPhone(phone("12900129001"), server.lastCode("86", "12900129001")!!)
        assertTrue(bound.isSuccess())
        assertEquals("12900129001", bound.getData()!!.user.phone)
        assertEquals(data.user.id, server.userByPhone("86", "12900129001").id)

        model.requestSmsVerifyCode(SceneType.FULL_SCREEN, "unbind", phone("12900129001"), null)
        assertFalse(model.unbindPhone(phone("12900129001"), "wrong0").isSuccess())
        assertTrue(model.unbindPhone(phone("12900129001"), server.lastCode("86", "12900129001")!!).isSuccess())
        assertNull(server.userByPhone("86", "12900129001"))
    }
}
