/*
 * Shows a half-screen ad login screen: an ad image loaded with Glide sits above a child container
 * that swaps between an SMS phone-input fragment and an SMS verify fragment, with a row of other
 * login platforms below. The ad session is read from an activity-scoped AdLoginSessionViewModel in
 * onViewCreated. The lazy rule view model reads that session, so the session must be assigned
 * before anything touches ruleViewModel. LiveData from the SMS login view model moves the screen
 * forwards to verification, while back, close, cancel, other-login and logoff events move it back
 * to input. The visibility of the platform row acts as the shared flag for which step is showing.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginFragment
import com.renvozo.library.account.activity.delegate.PlatformLoginDelegate
import com.renvozo.library.account.activity.login.fragment.AccountSdkSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.AccountSdkSmsVerifyFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsLoginViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.activity.viewmodel.AdLoginSessionViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountPolicyBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.util.AccountSdkKeyboardManager

class AdSmsLoginFragment : BaseAccountLoginFragment<AccountSdkSmsViewModel>(), OnKeyDownHandler {

    private lateinit var platformViewGroup: LinearLayout
    private lateinit var adLoginSession: AdLoginSession

    /**
     * Built on first use through the fragment-scoped provider, so it comes from the factory in
     * getDefaultViewModelProviderFactory. It reads the lateinit adLoginSession, so first access
     * must come after onViewCreated assigns it; initPlatformViews is the first user.
     */
    private val ruleViewModel by lazy {
        ViewModelProvider(this).get(AccountSdkRuleViewModel::class.java).apply {
            initSceneConfig(SceneType.AD_HALF_SCREEN, 4)

            // A policy bean is set only when the session has a non-empty agreement name; otherwise
            // the rule view model keeps whatever the scene config gives it.
            if (!adLoginSession.agreementName.isNullOrEmpty()) {
                policyBean = AccountPolicyBean(adLoginSession.agreementName, adLoginSession.agreementUrl, adLoginSession.agreementName)
            }
        }
    }

    override fun getLoginViewModelClass(): Class<AccountSdkSmsViewModel> {
        return AccountSdkSmsViewModel::class.java
    }

    /**
     * Requests for AccountSdkSmsViewModel get the AccountSdkSmsLoginViewModel subtype, so
     * loginViewModel exposes the login-specific members used below. Every other class, such as the
     * rule view model, goes to the standard application factory.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return if (modelClass == AccountSdkSmsViewModel::class.java) {
                    AccountSdkSmsLoginViewModel(requireActivity().application)
                } else {
                    ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(modelClass)
                } as T
            }
        }
    }

    override fun getLayoutId(): Int {
        return 9
    }

    /**
     * The base class's returned view is not used; this fragment always shows the ad SMS layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.account_sdk_ad_sms_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adImage = view.findViewById<ImageView>(R.id.ad_image)
        val closeButton = view.findViewById<ImageView>(R.id.btn_close)

        // Passing a null event makes handleKeyBack treat this as the "close" scene. On the input
        // step it then finishes the activity instead of returning false.
        closeButton.setOnClickListener {
            handleKeyBack(KeyEvent.KEYCODE_BACK, null)
        }

        val activity = requireActivity()

        val adSession = ViewModelProvider(activity).get(AdLoginSessionViewModel::class.java)
        // Throws if the activity-scoped view model holds no session; everything below, including
        // ruleViewModel, depends on this assignment.
        adLoginSession = adSession.adLoginSession!!

        Glide.with(this)
            .asBitmap()
            .load(adLoginSession.adUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(adBitmap: Bitmap, transition: Transition<in Bitmap?>?) {
                    val layoutParams = adImage.layoutParams
                    val width = layoutParams.width
                    // Scale the height to keep the ad image's aspect ratio at the given width
                    if (width > 0) {
                        // Example: layout width 600 and a 1200x400 bitmap give 600*400/1200.0 =
                        // 200 px height. The float divisor keeps the fraction until the final
                        // toInt.
                        val height: Int = (width * adBitmap.height / (adBitmap.width + 0.0f)).toInt()

                        layoutParams.height = height
                        adImage.layoutParams = layoutParams
                    }

                    adImage.setImageBitmap(adBitmap)
                }

                // A failed ad image load finishes the whole activity rather than showing the form
                // without the ad.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    closeFragment()
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })

        // The close icon is replaced only when the session gives a non-empty icon URL; otherwise
        // the layout's own drawable stays.
        if (adLoginSession.closeIcon.isNotEmpty()) {
            Glide.with(this)
                .load(adLoginSession.closeIcon)
                .into(closeButton)
        }

        val loginViewModel = loginViewModel
        // Copies the show_keyboard argument set by newInstance; a missing bundle yields false.
        loginViewModel.isEnabled = arguments?.getBoolean("show_keyboard", false) ?: false

        val sceneType = SceneType.AD_HALF_SCREEN
        loginViewModel.sceneType = sceneType
        loginViewModel.loginWithSession(activity, null)
        loginViewModel.adLoginSession = adLoginSession

        initPlatformViews(view)

        AccountStatisApi.sendEvent(sceneType, "4", "1", "C4A1L1")
        AccountAnalytics.reportAccountView(AccountAccessPage(sceneType, ScreenName.SMS)
            .setAgree(ruleViewModel.isAgreed())
            .setFirstPage(arguments?.getBoolean("first_page")))

        // A value on the verify-phone LiveData moves the container to the verify step, and a bind
        // failure moves it back to input.
        loginViewModel.verifyPhoneLiveData.observe(viewLifecycleOwner) {
            switchToVerifyFragment(true)
        }

        loginViewModel.bindFailLiveData.observe(viewLifecycleOwner) {
            switchToVerifyFragment(false)
        }

        // Starts on the input step, which also makes the platform row visible.
        switchToVerifyFragment(false)
    }

    /**
     * Closing this fragment finishes the hosting activity.
     */
    override fun closeFragment() {
        finishActivity()
    }

    /**
     * Stores the row in platformViewGroup, which the callbacks, handleKeyBack and
     * switchToVerifyFragment read. It must run before the first switchToVerifyFragment call, or
     * the lateinit field is read unset.
     */
    private fun initPlatformViews(view: View) {
        val otherPlatforms = view.findViewById<LinearLayout>(R.id.other_platforms).also {
            platformViewGroup = it
            it.visibility = View.VISIBLE
        }

        PlatformLoginDelegate(requireActivity(), this, otherPlatforms, ruleViewModel, null)
            .updatePlatforms(0, arrayListOf(AccountSdkPlatform.SMS, AccountSdkPlatform.PHONE_PASSWORD))
    }

    override fun onLoginCancel(loginSuccessBean: AccountSdkLoginSuccessBean) {
        super.onLoginCancel(loginSuccessBean)

        // A hidden platform row means the verify step is showing; only then is the screen returned
        // to input.
        if (platformViewGroup.visibility != View.VISIBLE) {
            switchToVerifyFragment(false)
            platformViewGroup.visibility = View.VISIBLE
        }
    }

    override fun onOtherLogin(platform: String, loginSuccessBean: AccountSdkLoginSuccessBean) {
        super.onOtherLogin(platform, loginSuccessBean)

        if (platformViewGroup.visibility != View.VISIBLE) {
            // Clears the phone number held in both the verify LiveData value and phoneExtra before
            // returning to the input step.
            loginViewModel.verifyPhoneLiveData.value?.phoneNum = ""
            loginViewModel.phoneExtra?.phoneNumber = null

            switchToVerifyFragment(false)
            platformViewGroup.visibility = View.VISIBLE
        }
    }

    /**
     * Same reset as onOtherLogin, but no super implementation is called.
     */
    override fun onLogoff() {
        if (platformViewGroup.visibility != View.VISIBLE) {
            loginViewModel.verifyPhoneLiveData.value?.phoneNum = ""
            loginViewModel.phoneExtra?.phoneNumber = null

            switchToVerifyFragment(false)
            platformViewGroup.visibility = View.VISIBLE
        }
    }

    /**
     * Only the back key is handled; any other key returns false so the caller deals with it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
           handleKeyBack(keyCode, event)
        } else {
            false
        }
    }

    private fun handleKeyBack(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        // The child fragment gets the key first if it implements OnKeyDownHandler. A true result
        // from it ends handling here.
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_content)

        if (fragment is OnKeyDownHandler) {
            if (fragment.onKeyDown(keyCode, keyEvent)) {
                return true
            }
        }

        // The close button passes a null event, and a zero downTime is treated the same way. Both
        // count as "close"; any real key event counts as "key_back".
        val closeScene = if (keyEvent == null || keyEvent.downTime == 0L) { "close" } else { "key_back" }

        // On the input step, a close tap finishes the activity and returns true, while a real back
        // key logs the same events but returns false, leaving the back press to the caller. On the
        // verify step, both return to input and consume the event.
        return if (platformViewGroup.visibility == View.VISIBLE) {
            AccountSdkKeyboardManager.hideKeyboard(requireActivity())

            AccountStatisApi.sendEvent(SceneType.AD_HALF_SCREEN, "4", "2", "C4A2L1S3")
            AccountAnalytics.reportFullScreenClick(ScreenName.SMS, closeScene, ruleViewModel.isAgreed())

            if (keyEvent == null || keyEvent.downTime == 0L) {
                closeFragment()
                true
            } else {
                false
            }
        } else {
            AccountAnalytics.reportFullScreenClick(ScreenName.SMS_VERIFY, closeScene)
            switchToVerifyFragment(false)
            true
        }
    }

    /**
     * When forwards is true, it shows the verify step, hides the platform row and clears the hint;
     * when false, it shows a fresh input fragment and shows the row. Each call replaces the
     * container with a new instance and adds nothing to the back stack, so moving between steps is
     * left to handleKeyBack.
     */
    private fun switchToVerifyFragment(forwards: Boolean) {
        val fragment = if (!forwards) {
            AccountSdkSmsInputFragment.newInstance().also {
                platformViewGroup.visibility = View.VISIBLE
            }
        } else {
            AccountAnalytics.reportAccountView(AccountAccessPage(SceneType.AD_HALF_SCREEN, ScreenName.SMS_VERIFY))
            platformViewGroup.visibility = View.GONE
            loginViewModel.hintLiveData.value = ""

            AccountSdkSmsVerifyFragment.newInstance().also {
                AccountStatisApi.sendEvent(SceneType.AD_HALF_SCREEN, "4", "1", "C4A1L2")
            }
        }

        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_content, fragment)
            .commit()
    }

    companion object {
        /**
         * Both flags go into the arguments, which onViewCreated reads as "show_keyboard" and
         * "first_page". A fragment built without this has no arguments, so those reads give false
         * and null.
         */
        @JvmStatic
        fun newInstance(showKeyboardOnStart: Boolean, firstPage: Boolean): AdSmsLoginFragment {
            return AdSmsLoginFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putBoolean("show_keyboard", showKeyboardOnStart)
                    bundle.putBoolean("first_page", firstPage)
                }
            }
        }
    }
}
