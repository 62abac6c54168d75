package com.renvozo.library.account.activity

import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * Resource configurations in a fixed language (the carrier one-tap pages are Chinese only).
 */
object AccountSdkContextWrapper {
    @JvmStatic
    fun createConfiguration(resources: Resources, locale: Locale): Configuration {
        return Configuration(resources.configuration).apply { setLocale(locale) }
    }
}
