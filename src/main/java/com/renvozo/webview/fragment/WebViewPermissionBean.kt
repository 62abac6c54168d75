package com.renvozo.webview.fragment

/**
 * A permission the web view asks for, with the title and text that explain it to the user. A required
 * one shows where to grant it when it is refused.
 */
class WebViewPermissionBean @JvmOverloads constructor(
    val permission: String,
    val title: String,
    val desc: String,
    val required: Boolean = false
)
