package com.renvozo.library.account.bean

/**
 * The packages of the family whose SSO entries this app may use.
 */
class AccountSdkSsoPackageBean {
    private var package_names: List<String>? = null

    fun getPackageNames(): List<String>? = package_names
}
