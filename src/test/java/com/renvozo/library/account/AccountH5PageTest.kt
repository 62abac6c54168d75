package com.renvozo.library.account

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.renvozo.library.account.activity.AccountSdkExtra
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.activity.bind.AccountSdkBindActivity
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.widget.AccountSdkWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The account H5 page loads its url and runs the page's mtcommand:// commands. */
@RunWith(RobolectricTestRunner::class)
class AccountH5PageTest : AccountServerTestBase() {
    /**
     * Returns the activity for result and finishing checks, paired with its web view for commands
     * and script checks.
     */
    private fun openPage(url: String): Pair<Activity, AccountSdkWebView> {
        val extra = AccountSdkExtra(MTAccount.getClientId()).apply { this.url = url }
        val intent = Intent(com.renvozo.library.application.BaseApplication.getApplication(), AccountSdkWebViewActivity::class.java).putExtra(AccountSdkWebViewActivity.EXTRA, extra)
        val page = Robolectric.buildActivity(AccountSdkWebViewActivity::class.java, intent).setup().get()
        val webView = page.findViewById<AccountSdkWebView>(R.id.accountsdk_scroll_webview)
        // The url loads after setup, so the looper is idled until the web view reports a url
        // before the url is compared.
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        return page to webView
    }

    private fun command(webView: AccountSdkWebView, uri: String): Boolean {
        // true means the client took the url as a command instead of loading it as a page.
        val taken = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, uri)
        shadowOf(Looper.getMainLooper()).idle()
        return taken
    }

    @Test
    fun pageCommandsPickADateAndOpenTheBindPage() {
        val (page, webView) = openPage(server.baseUrl() + "/h5/profile.html")

        // The page asks for a birthday: the picker opens on it, the picked date goes back one-based.
        assertTrue(command(webView, "mtcommand://selectDate?date=1990-05-17"))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so the 05 of 1990-05-17 shows as 4, and the positive
        // click writes it back as 05 in the script.
        assertEquals(4, picker.datePicker.month)
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE)
        assertEquals("javascript:WebviewJsBridge.postMessage({handler: 'selectDate',data: {date:'1990-05-17'}});",
            shadowOf(webView).lastEvaluatedJavascript)

        // The bind command opens the phone page for the page's handle code; its script comes back to the page.
        assertTrue(command(webView, "mtcommand://bindPhone?handle_code=onBound"))
        // The bind page is started for a result, so its reply reaches the web page only through
        // receiveResult below.
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(AccountSdkBindActivity::class.java.name, started.intent.component!!.className)
        assertEquals(BindUIMode.CANCEL_AND_BIND, started.intent.getSerializableExtra("UiMode"))
        assertEquals("onBound", started.intent.getStringExtra("handle_code"))
        // The result's js_script extra is evaluated in the web view exactly as given.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("js_script", "javascript:bound()"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:bound()", shadowOf(webView).lastEvaluatedJavascript)

        assertTrue(command(webView, "mtcommand://close"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun aDateAfterTodayIsRefusedAndAnUnreadableDateOpensOnToday() {
        val (_, webView) = openPage(server.baseUrl() + "/h5/profile.html")
        // Without a date parameter the picker still opens.
        command(webView, "mtcommand://selectDate")
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1
        // January 1 of next year is after today on any run date, so the positive click must be
        // refused.
        picker.updateDate(nextYear, 0, 1)
        // The last script is kept so the test can show that the refused pick sends nothing to the
        // page.
        val before = shadowOf(webView).lastEvaluatedJavascript
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE)
        assertEquals("请选择今天或之前的日期", ShadowToast.getTextOfLatestToast())
        assertEquals(before, shadowOf(webView).lastEvaluatedJavascript)

        // A date the page sends in another form opens the picker on today.
        command(webView, "mtcommand://selectDate?date=May")
        val today = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Only the year is compared with today's, which holds on any run date.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), today.datePicker.year)
    }
}
