package com.renvozo.library.mtsubxml.api.ext

import com.renvozo.library.mtsub.bean.ErrorData

// The kinds of a failed request or payment, by the codes this SDK gives: the pay SDK's result types
// (IAPConstans: 21 failed, 22 cancelled), the request's own codes (10003 no answer, 10005 an answer it
// could not read, 30404 no such api, 10000 the order query failed) and the server's refusals (B...).

fun ErrorData.hasErrorCode(code: String): Boolean = error_code == code

fun ErrorData.isUserCancel(): Boolean = error_code == "22"

/** The pay SDK reports no "not installed" type of its own: WeChat/Alipay missing ends as a failure (21). */
fun ErrorData.isPayChannelUninstalled(): Boolean = false

fun ErrorData.isPayAppUninstalled(): Boolean = false

/** Google Play billing is not on this channel (its classes stay absent). */
fun ErrorData.isGooglePlayFailed(): Boolean = false

fun ErrorData.isGooglePlayUnavailable(): Boolean = false

fun ErrorData.isGooglePlayRebuyFailed(): Boolean = false

fun ErrorData.isNetworkError(): Boolean = error_code == "10003"

fun ErrorData.isRequestError(): Boolean = error_code == "10005" || error_code == "30404"

fun ErrorData.isServiceError(): Boolean = error_code == "10000"

fun ErrorData.isBusinessError(): Boolean = error_code.startsWith("B")

/** The server: the promotion was used already. */
fun ErrorData.isPromotionAlready(): Boolean = error_code == "B0104"

/** The server: the product is owned already. */
fun ErrorData.isAlreadyOwned(): Boolean = error_code == "B0105"

/** Nothing to tell the user (no code). */
fun ErrorData.isIgnorable(): Boolean = error_code.isEmpty()
