package com.renvozo.vchatbeauty.appconfig

import android.net.Uri
import android.widget.EditText

/**
 * The debug config entries that the config screen shows and the config file keeps. [clazz] picks
 * the row: the primitive boolean a switch, String a spinner over [option], EditText a text field,
 * Void a link that runs [runnable]. [value] is what the file or the screen last set (null: the
 * default, the first option or false).
 */
enum class AppLocalConfig(
    val desc: String,
    val clazz: Class<*>,
    val option: List<String> = emptyList(),
    val editHint: String? = null,
    val runnable: Runnable? = null
) {
    environment_api("API environment", String::class.java, listOf("release", "test", "pre")),
    switch_h5_environment("H5 test environment", Boolean::class.javaPrimitiveType!!),
    enable_camera_dump("Camera dump", Boolean::class.javaPrimitiveType!!),
    language("Language", String::class.java,
        listOf("default", "en", "zh-Hans", "zh-Hant", "ja", "ko", "pt", "id", "th", "vi")),
    subscribe("Subscription", String::class.java, listOf("default")),
    hook_type("Hook type", String::class.java, listOf("YAHFA", "Pine")),
    vchat_hook_platform("Hook platform", String::class.java, listOf("DEFAULT", "Weixin", "WhatsApp")),
    virtual_gid("Virtual gid", EditText::class.java, editHint = "numbers only"),
    debug_ab_force_hit_codes("A/B codes forced to hit", EditText::class.java, editHint = "codes, comma separated");

    var value: Any? = null

    val configSwitch: Boolean
        get() = value as? Boolean ?: false

    val configOption: String
        get() = value as? String ?: option.firstOrNull() ?: ""

    /** The selected option's place; a value not among the options counts as the first. */
    val configOptionIndex: Int
        get() = option.indexOf(configOption).coerceAtLeast(0)

    companion object {
        /** Set once the config file has been read at start. */
        @JvmStatic
        var configFileLoaded = false

        /** The config file's MediaStore entry (Android R and later). */
        @JvmStatic
        var testConfigUri: Uri? = null

        @JvmStatic
        fun isConfigEnabled(): Boolean = configFileLoaded
    }
}
