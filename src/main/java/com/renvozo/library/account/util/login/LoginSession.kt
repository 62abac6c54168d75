/*
 * Carries one login's options and progress from page to page as a Parcelable. The constructor
 * copies the host's LoginBuilder, and the pages then fill in the later fields. writeToParcel and
 * createFromParcel must handle the fields in the same order. clone gives a field-for-field copy,
 * while clone(ui) rebuilds the session in another UI form and copies every mutable field across.
 */
package com.renvozo.library.account.util.login

import android.os.Parcel
import android.os.Parcelable
import com.renvozo.library.account.bean.AccountSdkPhoneExtra
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.UI

/**
 * One login's state as it passes from page to page (sent in intents), made from the host's
 * LoginBuilder.
 */
class LoginSession(builder: LoginBuilder) : Parcelable, Cloneable {
    /**
     * ui is the only fixed field; a different form needs clone(ui).
     */
    val ui: UI = builder.ui
    var isEnableSso: Boolean = builder.isEnableSso
    var isEnableHistory: Boolean = builder.isEnableHistory
    var onlyShowVip: Boolean = builder.onlyShowVip
    var fromScene: String = builder.fromScene
    var phoneExtra: AccountSdkPhoneExtra? = builder.phoneExtra
    var currentPhone: String? = builder.currentPhone

    /** The number the carrier gives for one-tap login, once known. */
    var quickPhone: String? = null
    var email: String? = null
    /** Why platform login was chosen, and the state behind it (JSON), for statistics. */
    var reason: String? = null
    var condition: String? = null
    var firstEnterLogin: Boolean = true
    /** Whether the page is the first of the login (it shows the slogan and background). */
    var firstPage: Boolean = true

    /**
     * Object.clone copies fields shallowly, so the copy shares the same phoneExtra object.
     */
    public override fun clone(): LoginSession = super.clone() as LoginSession

    /** A copy of this session shown in the given form. */
    fun clone(ui: UI): LoginSession {
        // The builder supplies only the new ui here, and every other field is then overwritten
        // with this session's value. A field added to the class must be added to this list too, or
        // the copy keeps the builder's value.
        val copy = LoginSession(LoginBuilder(ui))
        copy.isEnableSso = isEnableSso
        copy.isEnableHistory = isEnableHistory
        copy.onlyShowVip = onlyShowVip
        copy.fromScene = fromScene
        copy.phoneExtra = phoneExtra
        copy.currentPhone = currentPhone
        copy.quickPhone = quickPhone
        copy.email = email
        copy.reason = reason
        copy.condition = condition
        copy.firstEnterLogin = firstEnterLogin
        copy.firstPage = firstPage
        return copy
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The UI goes by its enum name and comes back through UI.valueOf, and each boolean is
        // written as a 1 or 0 int. The order must match createFromParcel exactly.
        dest.writeString(ui.name)
        dest.writeInt(if (isEnableSso) 1 else 0)
        dest.writeInt(if (isEnableHistory) 1 else 0)
        dest.writeInt(if (onlyShowVip) 1 else 0)
        dest.writeString(fromScene)
        // phoneExtra travels by Java serialization, so its type must be Serializable; a null is
        // written and read back as null.
        dest.writeSerializable(phoneExtra)
        dest.writeString(currentPhone)
        dest.writeString(quickPhone)
        dest.writeString(email)
        dest.writeString(reason)
        dest.writeString(condition)
        dest.writeInt(if (firstEnterLogin) 1 else 0)
        dest.writeInt(if (firstPage) 1 else 0)
    }

    override fun toString(): String {
        return "LoginSession(ui=$ui, sso=$isEnableSso, history=$isEnableHistory, quickPhone=$quickPhone, reason=$reason)"
    }

    companion object CREATOR : Parcelable.Creator<LoginSession> {
        override fun createFromParcel(source: Parcel): LoginSession {
            return LoginSession(LoginBuilder(UI.valueOf(source.readString()!!))).apply {
                isEnableSso = source.readInt() == 1
                isEnableHistory = source.readInt() == 1
                onlyShowVip = source.readInt() == 1
                // A null fromScene comes back as an empty string, since the property is non-null.
                fromScene = source.readString() ?: ""
                phoneExtra = source.readSerializable() as AccountSdkPhoneExtra?
                currentPhone = source.readString()
                quickPhone = source.readString()
                email = source.readString()
                reason = source.readString()
                condition = source.readString()
                firstEnterLogin = source.readInt() == 1
                firstPage = source.readInt() == 1
            }
        }

        override fun newArray(size: Int): Array<LoginSession?> = arrayOfNulls(size)
    }
}
