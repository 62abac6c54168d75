package com.renvozo.library.account.api

import android.app.Application
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.util.AccountSdkLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The meta code of a call that got no answer (network, timeout, unreadable body). */
const val NETWORK_ERROR_CODE = -1

/**
 * Runs one account API call off the main thread. A call that fails without an answer gives a
 * result with code -1 and the network-error message; the tag names the call in the log.
 */
suspend fun <T> requestAccountApi(
    application: Application,
    tag: String,
    quiet: Boolean = false,
    block: suspend () -> AccountApiResult<T>
): AccountApiResult<T> {
    return withContext(Dispatchers.IO) {
        try {
            block().also {
                if (!quiet) {
                    AccountSdkLog.debug("$tag -> $it")
                }
            }
        } catch (e: Exception) {
            AccountSdkLog.exception("$tag failed: $e", e)
            AccountApiResult<T>(
                AccountApiResult.MetaBean(
                    NETWORK_ERROR_CODE,
                    application.getString(R.string.accountsdk_error_network)
                )
            )
        }
    }
}

suspend fun <T> Application.requestAccountApi(
    tag: String,
    block: suspend () -> AccountApiResult<T>
): AccountApiResult<T> = requestAccountApi(this, tag, false, block)

suspend fun <T> requestApi(
    application: Application,
    tag: String,
    block: suspend () -> AccountApiResult<T>
): AccountApiResult<T> = requestAccountApi(application, tag, false, block)

suspend fun <T> executeApi(
    application: Application,
    tag: String,
    quiet: Boolean = false,
    block: suspend () -> AccountApiResult<T>
): AccountApiResult<T> = requestAccountApi(application, tag, quiet, block)

suspend fun <T> executeApiRequest(
    application: Application,
    tag: String,
    quiet: Boolean = false,
    block: suspend () -> AccountApiResult<T>
): AccountApiResult<T> = requestAccountApi(application, tag, quiet, block)
