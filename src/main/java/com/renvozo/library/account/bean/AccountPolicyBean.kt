package com.renvozo.library.account.bean

/**
 * An extra agreement the policy dialog lists: its name, its page, and the label shown.
 */
class AccountPolicyBean(val name: String?, val url: String?, val label: String?)
