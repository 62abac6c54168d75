/*
 * Groups the app's stored settings into nested objects, one per table name, so keys only need to
 * be unique inside their own table. Most settings are properties delegated to SpDelegate, which is
 * given a table name, a key and a default value; reading or assigning the property goes through
 * that delegate. Some settings need a key built at call time from a package name, material id or
 * permission. For those, helper functions either create a local delegated variable or call
 * SPUtil.get or SPUtil.put directly with the composed key.
 */
package com.renvozo.vchatbeauty.utils.sp

import android.text.format.DateUtils
import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.utils.SPUtil

object FrameworkSpManager {

    /**
     * Holds one flag in its own SP_TABLE_API table, and the delegate is given true as its default.
     */
    object VChatApi {
        private const val SP_TABLE_API = "SP_TABLE_API"
        private const val KEY_HAS_SHOP_MATERIAL_DATA = "KEY_HAS_SHOP_MATERIAL_DATA"

        var sHasShopMaterialData: Boolean by SpDelegate(SP_TABLE_API, KEY_HAS_SHOP_MATERIAL_DATA, true)
    }

    /**
     * Every setting in this object uses SP_TABLE_APP. Keys fixed at compile time back plain
     * delegated properties, and per-package keys are built inside the paired set/is functions.
     */
    object VChatApp {
        private const val SP_TABLE_APP = "SP_TABLE_APP"
        @Volatile
        private var IS_FIRST_RUN = "IS_FIRST_RUN"
        @Volatile
        private var IS_FIRST_OPEN_APP = "IS_FIRST_OPEN_APP"
        @Volatile
        private var OLD_VERSION_CODE = "OLD_VERSION_CODE"
        private var NEED_REQUEST_PHONE_PERMISSION = "NEED_REQUEST_PHONE_PERMISSION"
        private var SUPPORT_PREVIEW_IMPORT_PIC = "SUPPORT_PREVIEW_IMPORT_PIC"
        private var PREVIEW_IMPORT_PIC_PATH = "PREVIEW_IMPORT_PIC_PATH"
        private var PRIVATE_LETTER_SWITCH = "PRIVATE_LETTER_SWITCH"
        private var NEW_USER_GUIDE_SWITCH = "NEW_USER_GUIDE_SWITCH"
        private var NORMAL_USER_GUIDE_DIALOG_SHOWING_TIME = "NORMAL_USER_GUIDE_DIALOG_SHOWING_TIME"
        private var ACCESSIBLITY_SERVICE_DIALOG_SHOWTIME = "ACCESSIBLITY_SERVICE_DIALOG_SHOWTIME"
        private var NEED_FORCE_UPDATE = "NEED_FORCE_UPDATE"
        private var IGNORE_FORCE_UPDATE_IDS = "IGNORE_FORCE_UPDATE_IDS"
        private var KEY_BEAUTY_OPEN = "KEY_BEAUTY_OPEN"
        /**
         * These two keys are public constants, so code outside this object can use the same
         * strings that isNeedUpdateTextureDB and lastTextureLanguage are stored under.
         */
        const val NEED_UPDATE_TEXTURE = "NEED_UPDATE_TEXTURE"
        const val TEXTURE_LANGUAGE = "TEXTURE_LANGUAGE"
        private const val VCHAT_VIDEO_TIME = "VCHAT_VIDEO_TIME"
        private const val PARISE_DIALOG_SHOWTIME = "PARISE_DIALOG_SHOWTIME"
        private const val PARISE_SURE_TIME = "PARISE_SURE_TIME"
        private var CHAT_PLAT_FORM = "CHAT_PLAT_FORM" //vchat注册时候,发现的手机各平台账号有哪些
        private var HOME_BANNER = "HOME_BANNER"

        /**
         *
         * packageName不同的平台包名，发现的时候可以作为字段的一部分
         */
        fun setFirstUpload(packageName: String, isFirst: Boolean) {
            // A local delegated variable is created on each call so the key can include
            // packageName, and the assignment on the next line performs the write. For example,
            // "com.a" gives the key "IS_FIRST_UPLOAD_com.a", which is the key isFirstUpload reads.
            var value: Boolean by SpDelegate(SP_TABLE_APP, "IS_FIRST_UPLOAD_$packageName", true)
            value = isFirst
        }

        fun setFirstUploadBit(packageName: String, isFirst: Boolean) {
            // Same pattern as setFirstUpload but with a "_BIT" suffix, so "com.a" gives
            // "IS_FIRST_UPLOAD_com.a_BIT". That is a separate flag from the plain first-upload one
            // and is read by isFirstUploadBit.
            var value: Boolean by SpDelegate(SP_TABLE_APP, "IS_FIRST_UPLOAD_${packageName}_BIT", true)
            value = isFirst
        }


        fun setFastStart(packageName: String, isFastStart: Boolean) {
            // The package "com.tencent.mm" is stored under "NEED_FAST_START_WECHAT", and any other
            // package is stored under "NEED_FAST_START_" plus its own name. isFastStart builds the
            // key the same way, so the two functions must change together.
            var value: Boolean by SpDelegate(SP_TABLE_APP, "NEED_FAST_START_" + (if (packageName == "com.tencent.mm") "WECHAT" else packageName), false)
            value = isFastStart
        }

        /**
         * accessibility弹窗过期
         */
        fun isAccessibilityDialogExpired(): Boolean {
            // DateUtils.isToday checks the stored millisecond timestamp against the current local
            // day. The dialog therefore counts as expired unless it was last shown today, and with
            // the default of 0 the result is true.
            if (!DateUtils.isToday(sAccessiblityServiceDialogShowTime)) {
                return true
            }
            return false
        }

        /**
         * A millisecond timestamp, as DateUtils.isToday in isAccessibilityDialogExpired expects.
         */
        var sAccessiblityServiceDialogShowTime: Long by SpDelegate(SP_TABLE_APP, ACCESSIBLITY_SERVICE_DIALOG_SHOWTIME, 0L)

        var sVChatVideoTime: Int by SpDelegate(SP_TABLE_APP, VCHAT_VIDEO_TIME, 0)

        fun canShowPariseDialog(): Boolean {
            // The state is logged only when the test API host is configured, and this does not
            // affect the result.
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug("canShowPariseDialog sPariseSureTime = $sPariseSureTime sVChatVideoTime = $sVChatVideoTime sPariseDialogShowTime = $sPariseDialogShowTime")
            }
            // All three conditions must hold: no confirm time recorded (still 0), at least three
            // counted video uses, and at least 10*24*3600*1000 = 864,000,000 ms (ten days) since
            // the last show time. That product fits in an Int and is widened to Long for the
            // comparison. With a show time of 0, the elapsed span equals the current epoch time,
            // so the ten-day check passes.
            if (sPariseSureTime == 0L && sVChatVideoTime >= 3 && (System.currentTimeMillis() - sPariseDialogShowTime) >= 10* 24 * 3600 *1000) {
                return true
            }

            return false
        }

        var sPariseDialogShowTime: Long by SpDelegate(SP_TABLE_APP, PARISE_DIALOG_SHOWTIME, 0L)

        var sPariseSureTime: Long by SpDelegate(SP_TABLE_APP, PARISE_SURE_TIME, 0L)

        var sChatPlatform: String by SpDelegate(SP_TABLE_APP, CHAT_PLAT_FORM, "")

        var sBannerList: String by SpDelegate(SP_TABLE_APP, HOME_BANNER, "")

        fun isFirstUpload(packageName: String): Boolean {
            // The default passed to the delegate is true, matching setFirstUpload, and the key is
            // built the same way as in that function.
            val value: Boolean by SpDelegate(SP_TABLE_APP, "IS_FIRST_UPLOAD_$packageName", true)
            return value
        }

        fun isFirstUploadBit(packageName: String): Boolean {
            val value: Boolean by SpDelegate(SP_TABLE_APP, "IS_FIRST_UPLOAD_${packageName}_BIT", true)
            return value
        }

        fun isFastStart(packageName: String): Boolean {
            // QQ's package always reports false here, whatever setFastStart stored for it.
            if (packageName == "com.tencent.mobileqq") {
                return false
            }

            // Builds the same key as setFastStart, so "com.tencent.mm" reads
            // "NEED_FAST_START_WECHAT", and the default here is false.
            val value: Boolean by SpDelegate(SP_TABLE_APP, "NEED_FAST_START_" + (if (packageName == "com.tencent.mm") "WECHAT" else packageName), false)
            return value
        }

        fun isFirstOpen(packageName: String): Boolean {
            // The key is "IS_FIRST_OPEN_" plus the package name, and the default is true, the same
            // as in setFirstOpen.
            val value: Boolean by SpDelegate(SP_TABLE_APP, "IS_FIRST_OPEN_${packageName}", true)
            return value
        }

        fun setFirstOpen(packageName: String, isFirst: Boolean) {
            // Assigning through the local delegate writes under the same key that isFirstOpen
            // reads.
            var result: Boolean by SpDelegate(SP_TABLE_APP, "IS_FIRST_OPEN_${packageName}", true)
            result = isFirst
        }

        var sOldVersionCode: Int by SpDelegate(SP_TABLE_APP, OLD_VERSION_CODE, 0)

        var sIsFirstRun: Boolean by SpDelegate(SP_TABLE_APP, IS_FIRST_RUN, true)

        var sIsFirstOpenApp: Boolean by SpDelegate(SP_TABLE_APP, IS_FIRST_OPEN_APP, true)

        var sNeedRequestPhonePermission: Boolean by SpDelegate(SP_TABLE_APP, NEED_REQUEST_PHONE_PERMISSION, false)

        var sNeedForceUpdate: Boolean by SpDelegate(SP_TABLE_APP, NEED_FORCE_UPDATE, false)

        var isSupportPreviewImportPic: Boolean by SpDelegate(SP_TABLE_APP, SUPPORT_PREVIEW_IMPORT_PIC, false)

        var sPreviewImportPicPath: String by SpDelegate(SP_TABLE_APP, PREVIEW_IMPORT_PIC_PATH, "")

        /**
         * Reads the same delegated property as sPreviewImportPicPath, so the function and the
         * property always agree.
         */
        fun getPreviewImportPicPath(): String = sPreviewImportPicPath

        /**
         * Assigning the delegated property is what stores the path, so this setter and direct
         * assignment are equivalent.
         */
        fun setPreviewImportPicPath(path: String) {
            sPreviewImportPicPath = path
        }

        var sPrivateLetterSwitch: Boolean by SpDelegate(SP_TABLE_APP, PRIVATE_LETTER_SWITCH, false)

        var sNewUserGuideSwitch: Boolean by SpDelegate(SP_TABLE_APP, NEW_USER_GUIDE_SWITCH, false)

        var sNormalUserGuideDialogShowingTime: Long by SpDelegate(SP_TABLE_APP, NORMAL_USER_GUIDE_DIALOG_SHOWING_TIME, 0L)

        var sIgnoreForceUpdateIds: String by SpDelegate(SP_TABLE_APP, IGNORE_FORCE_UPDATE_IDS, "")

        var sBeautyOpen: Boolean by SpDelegate(SP_TABLE_APP, KEY_BEAUTY_OPEN, true)

        var isNeedUpdateTextureDB: Boolean by SpDelegate(SP_TABLE_APP, NEED_UPDATE_TEXTURE, true)

        var lastTextureLanguage: String by SpDelegate(SP_TABLE_APP, TEXTURE_LANGUAGE, "")
    }

    /**
     * Most guide flags default to true, but the preview toast flag defaults to false. Only
     * sIsNeedPreviewToastGuide and sIsNeedUseVChatGuide are visible outside this object.
     */
    object VChatGuide {
        private const val SP_VChatGuide = "SP_VChatGuide"

        const val KEY_IS_NEED_MORE_CAMERA_GUIDE = "KEY_IS_NEED_MORE_CAMERA_GUIDE"
        const val KEY_IS_NEED_ALBUM_IMPORT_GUIDE = "KEY_IS_NEED_ALBUM_IMPORT_GUIDE"
        const val KEY_HAS_SHOW_VIP_FREE_TRY_DIALOG = "KEY_HAS_SHOW_VIP_FREE_TRY_DIALOG"

        //album guide
        const val KEY_IS_NEED_ALBUM_ALL_PICTURES_TIP = "KEY_IS_NEED_ALBUM_ALL_PICTURES_TIP"
        const val KEY_IS_NEED_ALBUM_NO_PICTURE_ARROW_GUIDE = "KEY_IS_NEED_ALBUM_NO_PICTURE_ARROW_GUIDE"

        //preview guide
        const val KEY_IS_NEED_PREVIEW_TOAST_GUIDE = "KEY_IS_NEED_PREVIEW_TOAST_GUIDE"

        const val SP_KEY_IS_NEED_GUIDE_TO_USE_VCHAT = "KEY_IS_NEED_GUIDE_TO_USE_VCHAT"

        private var sHasShowVipFreeTryDialog: Boolean by SpDelegate(SP_VChatGuide, KEY_HAS_SHOW_VIP_FREE_TRY_DIALOG, false)
        private var sIsNeedMoreCameraGuide: Boolean by SpDelegate(SP_VChatGuide, KEY_IS_NEED_MORE_CAMERA_GUIDE, true)
        private var sIsNeedAlbumImportGuide: Boolean by SpDelegate(SP_VChatGuide, KEY_IS_NEED_ALBUM_IMPORT_GUIDE, true)
        private var sIsNeedAlbumAllPicturesTip: Boolean by SpDelegate(SP_VChatGuide, KEY_IS_NEED_ALBUM_ALL_PICTURES_TIP,true)
        private var sIsNeedAlbumNoPictureArrowGuide: Boolean by SpDelegate(SP_VChatGuide, KEY_IS_NEED_ALBUM_NO_PICTURE_ARROW_GUIDE, true)

        var sIsNeedPreviewToastGuide: Boolean by SpDelegate(SP_VChatGuide, KEY_IS_NEED_PREVIEW_TOAST_GUIDE, false)

        /**
         * Uses SP_KEY_IS_NEED_GUIDE_TO_USE_VCHAT as both table and key. The flag is therefore
         * stored in its own table rather than in SP_VChatGuide with the other guide flags.
         */
        var sIsNeedUseVChatGuide: Boolean by SpDelegate(SP_KEY_IS_NEED_GUIDE_TO_USE_VCHAT, SP_KEY_IS_NEED_GUIDE_TO_USE_VCHAT, true)
    }

    /**
     * All camera settings use the SP_VChatCamera table. Most are delegated properties, while
     * getRecordCameraName and isShareCameraSuccess call SPUtil.get directly so the caller can
     * supply a default or a per-material key.
     */
    object VChatCamera {
        private const val SP_VChatCamera = "SP_VChatCamera"

        const val KEY_IS_MAKEUP_SWITCH_ON = "KEY_IS_MAKEUP_SWITCH_ON"
        const val KEY_IS_BEAUTY_SWITCH_ON = "KEY_IS_BEAUTY_SWITCH_ON"
        const val KEY_IS_FACE_LIFT_SWITCH_ON = "KEY_IS_FACE_LIFT_SWITCH_ON"
        const val KEY_IS_SAVE_TO_PHONE_ALBUM = "KEY_IS_SAVE_TO_PHONE_ALBUM"
        const val KEY_DELAY_CAPTURE_TIME = "KEY_DELAY_CAPTURE_TIME"
        const val KEY_IS_SHOW_GRILLE_VIEW = "KEY_IS_SHOW_GRILLE_VIEW"
        const val KEY_HAS_TOUCHED_GRILLE_VIEW = "KEY_HAS_TOUCHED_GRILLE_VIEW"
        const val KEY_IS_Mute_CAMERA_SOUND = "KEY_IS_Mute_CAMERA_SOUND"
        const val KEY_HAS_TOUCHED_MUTE_CAMERA_SOUND = "KEY_HAS_TOUCHED_MUTE_CAMERA_SOUND"
        const val KEY_MILLENNIUM_PREVIEW_BOX_INDEX = "KEY_MILLENNIUM_PREVIEW_BOX_INDEX"
        const val KEY_CURRENT_ONLINE_ID = "KEY_CURRENT_ONLINE_ID"
        const val KEY_CURRENT_TEXTURE_SUIT_ID = "KEY_CURRENT_TEXTURE_SUIT_ID"
        const val KEY_CURRENT_BEAUTY_ITEM_TYPE = "KEY_CURRENT_BEAUTY_ITEM_TYPE"
        private const val KEY_RECORD_VCHAT_CAMERA_NAME = "KEY_RECORD_VCHAT_CAMERA_NAME"  //当前正在使用的相机
        private const val KEY_SHARE_CAMERA_SUCCESS = "KEY_SHARE_CAMERA_SUCCESS" // 相机分享成功的

        private var sIsMakeupSwitchOn: Boolean by SpDelegate(SP_VChatCamera, KEY_IS_MAKEUP_SWITCH_ON, true)
        private var sIsBeautySwitchOn: Boolean by SpDelegate(SP_VChatCamera, KEY_IS_BEAUTY_SWITCH_ON, true)
        private var sIsFaceLiftSwitchOn: Boolean by SpDelegate(SP_VChatCamera, KEY_IS_FACE_LIFT_SWITCH_ON, true)
        private var sIsSaveToPhoneAlbum: Boolean by SpDelegate(SP_VChatCamera, KEY_IS_SAVE_TO_PHONE_ALBUM, true)
        private var sDelayCaptureTime: Int by SpDelegate(SP_VChatCamera, KEY_DELAY_CAPTURE_TIME, 0)
        var sIsShowGrilleView: Boolean by SpDelegate(SP_VChatCamera, KEY_IS_SHOW_GRILLE_VIEW, false)

        /**
         * Returns the same delegated property as sIsShowGrilleView.
         */
        fun isShowGrilleView(): Boolean = sIsShowGrilleView
        private var sHasUsedGrilleView: Boolean by SpDelegate(SP_VChatCamera, KEY_HAS_TOUCHED_GRILLE_VIEW, false)
        private var sIsMuteCameraSound: Boolean by SpDelegate(SP_VChatCamera, KEY_IS_Mute_CAMERA_SOUND, true)
        private var sHasUsedMuteCameraSound: Boolean by SpDelegate(SP_VChatCamera, KEY_HAS_TOUCHED_MUTE_CAMERA_SOUND, false)
        private var sMillenniumPreviewBoxIndex: Int by SpDelegate(SP_VChatCamera, KEY_MILLENNIUM_PREVIEW_BOX_INDEX, 0)
        private var sCurrentOnlineId: String by SpDelegate(SP_VChatCamera, KEY_CURRENT_ONLINE_ID, "")
        /**
         * The delegate is given "Z0000" as the default suit id.
         */
        var currentTextureSuitId: String by SpDelegate(SP_VChatCamera, KEY_CURRENT_TEXTURE_SUIT_ID, "Z0000")
        var sCurrentBeautyItemType: Int by SpDelegate(SP_VChatCamera, KEY_CURRENT_BEAUTY_ITEM_TYPE, 1001)

        fun getRecordCameraName(default: String): String {
            // The key is fixed, and the caller chooses the default that SPUtil.get is given.
            return SPUtil.get(SP_VChatCamera, KEY_RECORD_VCHAT_CAMERA_NAME, default)
        }

        fun isShareCameraSuccess(materialId: String): Boolean {
            // The key is the constant with materialId appended and no separator, so "42" gives
            // "KEY_SHARE_CAMERA_SUCCESS42". The default passed is false.
            return SPUtil.get(SP_VChatCamera, KEY_SHARE_CAMERA_SUCCESS + materialId, false)
        }
    }

    /**
     * All device and hook settings use SP_TABLE_DEVICE. hookPlatform has a hand-written getter and
     * setter because its key depends on the distribution channel.
     */
    object DeviceTable {
        private const val SP_TABLE_DEVICE = "SP_TABLE_DEVICE"

        private var KEY_DEVICE_LEVEL_GPU = "KEY_DEVICE_LEVEL_GPU"
        private var KEY_DEVICE_LEVEL_CPU = "KEY_DEVICE_LEVEL_CPU"
        private var KEY_DEVICE_LEVEL_REPORT = "KEY_DEVICE_LEVEL_REPORT"
        private var KEY_DEVICE_LEVEL_SCORE = "KEY_DEVICE_LEVEL_SCORE"
        private var KEY_DEVICE_ADAPTER_LEVEL_EXT = "KEY_DEVICE_ADAPTER_LEVEL_EXT"
        private var KEY_SUPPORT_HIGHER_PREVIEW_SIZE = "KEY_SUPPORT_HIGHER_PREVIEW_SIZE"
        private var CAMERA_DUMP = "CAMERA_DUMP"
        const val VCHAT_HOOK_PLATFORM_GOOGLE = "VCHAT_HOOK_PLATFORM_GOOGLE"
        const val HOOK_TYPE = "HOOK_TYPE" //(hook挂载方式)
        const val VCHAT_HOOK_PLATFORM = "VCHAT_HOOK_PLATFORM"
        const val VCHAT_HOOK_PLATFORM_PACKAGE = "VCHAT_HOOK_PLATFORM_PACKAGE"
        const val KEY_PINE_HOOK_SUCCESS = "PINE_HOOKE_SUCCESS"
        private const val KEY_YAFHA_HOOK_ERROR = "YAFHA_HOOK_ERROR"
        private const val KEY_YAFHA_HOOK_CAMERA2_ERROR = "YAFHA_HOOK_CAMERA2_ERROR"

        const val HOOK_YAHFA = 0
        private var WECHAT_FRONT_MIRROR = "WECHAT_FRONT_MIRROR"

        var sDeviceLevelGpu: Int by SpDelegate(SP_TABLE_DEVICE, KEY_DEVICE_LEVEL_GPU, -1)
        var sDeviceLevelCpu: Int by SpDelegate(SP_TABLE_DEVICE, KEY_DEVICE_LEVEL_CPU, -1)
        var sNeedRecomputeDeviceNewLevel: Boolean by SpDelegate(SP_TABLE_DEVICE, KEY_DEVICE_LEVEL_REPORT, true)  //是否需要重算分数
        var sRecordDeviceNewLevel: Int by SpDelegate(SP_TABLE_DEVICE, KEY_DEVICE_LEVEL_SCORE, -1)    //重算分数
        var sDeviceAdapterLevelExt: Int by SpDelegate(SP_TABLE_DEVICE, KEY_DEVICE_ADAPTER_LEVEL_EXT, 0) //是否需要服务端修改分数
        var sIsSupportHigherPreviewSize: Boolean by SpDelegate(SP_TABLE_DEVICE, KEY_SUPPORT_HIGHER_PREVIEW_SIZE, true)
        /**
         * The delegate's default is HOOK_YAHFA, which is 0.
         */
        var sHookType: Int by SpDelegate(SP_TABLE_DEVICE, HOOK_TYPE, HOOK_YAHFA)
        var hookPlatform: String
            get() {
                // Both the key and the default depend on ConfigHelper.isGoogleChannel(): the
                // Google channel reads VCHAT_HOOK_PLATFORM_GOOGLE with "WhatsApp" as default, and
                // any other channel reads VCHAT_HOOK_PLATFORM with "Weixin". Each channel
                // therefore keeps its own stored value.
                return SPUtil.get(SP_TABLE_DEVICE, if (ConfigHelper.isGoogleChannel()) VCHAT_HOOK_PLATFORM_GOOGLE else VCHAT_HOOK_PLATFORM, if (ConfigHelper.isGoogleChannel()) "WhatsApp" else "Weixin")
            }
            set(value) {
                // The setter uses the same key choice as the getter. A written value is read back
                // only while isGoogleChannel() returns the same answer.
                SPUtil.put(SP_TABLE_DEVICE, if (ConfigHelper.isGoogleChannel()) VCHAT_HOOK_PLATFORM_GOOGLE else VCHAT_HOOK_PLATFORM, value)
            }
        /**
         * The default package is "com.tencent.mm", the same package that setFastStart and
         * isFastStart map to the WECHAT key.
         */
        var sLastChoosePlatformPackage: String by SpDelegate(SP_TABLE_DEVICE, VCHAT_HOOK_PLATFORM_PACKAGE, "com.tencent.mm")
        var sCameraDump: Boolean by SpDelegate(SP_TABLE_DEVICE, CAMERA_DUMP, false)
        var sWechatFrontMirror: Boolean by SpDelegate(SP_TABLE_DEVICE, WECHAT_FRONT_MIRROR, false)
        /**
         * A plain field that does not go through SpDelegate, so it holds "Pine" each time this
         * object is initialized until code assigns it.
         */
        var hookName = "Pine"
        var sYafhaHookError: Boolean by SpDelegate(SP_TABLE_DEVICE, KEY_YAFHA_HOOK_ERROR, false)
        var sYafhaHookCamera2Error: Boolean by SpDelegate(SP_TABLE_DEVICE, KEY_YAFHA_HOOK_CAMERA2_ERROR, false)
        var sPineHookSuccess: Boolean by SpDelegate(SP_TABLE_DEVICE, KEY_PINE_HOOK_SUCCESS, false)
    }

    /**
     * All VIP settings use the SP_VChatVip table. The set and get functions below forward to the
     * delegated properties, so both routes use the same keys.
     */
    object VChatVip {
        private const val SP_VChatVip = "SP_VChatVip"

        private var KEY_IS_NEW_USER = "KEY_IS_NEW_USER"
        private var KEY_GOOGLE_NONE_VIP_USE_CHAT = "KEY_GOOGLE_NONE_VIP_USE_CHAT" //google play版本，免费使用chat模块的次数
        private var KEY_GET_GOOGLE_FREE_USE_PERMISSION = "KEY_GET_GOOGLE_FREE_USE_PERMISSION" //google play版本，免费使用chat模块的权限
        private var KEY_VIP_DIALOG_DESTROY_COUNT = "KEY_VIP_DIALOG_DESTROY_COUNT"

        const val KEY_VIP_RECORD = "KEY_VIP_RECORD" //setting是否显示VIP的key

        /**
         * The delegate is given true as its default.
         */
        var sIsNewUser: Boolean by SpDelegate(SP_VChatVip, KEY_IS_NEW_USER, true)
        var sGoogleNoneVipUseChatCount: Int by SpDelegate(SP_VChatVip, KEY_GOOGLE_NONE_VIP_USE_CHAT, 0)
        var sGetGoogleFreeUsePermission: Boolean by SpDelegate(SP_VChatVip, KEY_GET_GOOGLE_FREE_USE_PERMISSION, false)
        var sVipDialogDestoryCount: Int by SpDelegate(SP_VChatVip, KEY_VIP_DIALOG_DESTROY_COUNT, 0)
        var sRecordVip: Boolean by SpDelegate(SP_VChatVip, KEY_VIP_RECORD, false)

        fun setNewUser(isNewUser: Boolean) {
            // Assigns through the delegated property, which is equivalent to setting sIsNewUser
            // directly.
            sIsNewUser = isNewUser
        }

        fun setRecordVip(recordVip: Boolean) {
            // Assigns through the delegated property, which is equivalent to setting sRecordVip
            // directly.
            sRecordVip = recordVip
        }

        /**
         * Returns the same delegated property as sVipDialogDestoryCount.
         */
        fun getVipDialogDestroyCount(): Int = sVipDialogDestoryCount

        fun setVipDialogDestroyCount(count: Int) {
            // Writes the count through the same delegated property that getVipDialogDestroyCount
            // reads.
            sVipDialogDestoryCount = count
        }
    }

    /**
     * All privacy and consent flags use the SP_TABLE_PRIVACY table and default to false.
     * Per-permission request times are stored under keys composed at call time.
     */
    object VChatPrivacy {
        private const val SP_TABLE_PRIVACY = "SP_TABLE_PRIVACY"

        private var USER_PRIVACY_HAS_PROMPT = "USER_PRIVACY_HAS_PROMPT"
        private var KEY_PRIVACY_FORCE = "KEY_PRIVACY_FORCE"
        private var USER_PRIVACY_AGREEMENT = "USER_PRIVACY_AGREEMENT"
        private var SP_KEY_USER_PROTOCOL_AGREE = "SP_KEY_USER_PROTOCOL_AGREE"
        private var USER_DISAGREE_AGREEMENT = "USER_DISAGREE_AGREEMENT"
        private var KEY_LAST_PERMISSION_REQUEST_TIME = "KEY_LAST_PERMISSION_REQUEST_TIME"
        private var SP_KEY_USER_PRIVACY_AGREEMENT_SHOW_TIME = "SP_KEY_USER_PRIVACY_AGREEMENT_SHOW_TIME"
        private var USER_PRIVACY_GOOGLE_APP_LIST_AGREEMENT = "USER_PRIVACY_GOOGLE_APP_LIST_AGREEMENT"

        var sIsUserPrivacyHasPrompt: Boolean by SpDelegate(SP_TABLE_PRIVACY, USER_PRIVACY_HAS_PROMPT, false)
        var sIsForcePrivacy: Boolean by SpDelegate(SP_TABLE_PRIVACY, KEY_PRIVACY_FORCE, false)
        var sIsUserPrivacyAgreement: Boolean by SpDelegate(SP_TABLE_PRIVACY, USER_PRIVACY_AGREEMENT, false)

        /**
         * Returns the same delegated property as sIsUserPrivacyAgreement.
         */
        fun isUserPrivacyAgreement(): Boolean = sIsUserPrivacyAgreement
        private var sIsUserProtocolAgreed: Boolean by SpDelegate(SP_TABLE_PRIVACY, SP_KEY_USER_PROTOCOL_AGREE, false)
        var sIsUserDisagreePrivacyAgreement: Boolean by SpDelegate(SP_TABLE_PRIVACY, USER_DISAGREE_AGREEMENT, false)
        /**
         * The delegate is given 0L as the default show time.
         */
        var sUserPrivacyAgreementShowTime: Long by SpDelegate(SP_TABLE_PRIVACY, SP_KEY_USER_PRIVACY_AGREEMENT_SHOW_TIME, 0L)
        private var sIsUserPrivacyGoogleAppListAgreement: Boolean by SpDelegate(SP_TABLE_PRIVACY, USER_PRIVACY_GOOGLE_APP_LIST_AGREEMENT, false)

        fun setPermissionRequestTime(permission: String, time: Long) {
            // The key is the constant with the permission string appended and no separator. For
            // example, "android.permission.CAMERA" gives
            // "KEY_LAST_PERMISSION_REQUEST_TIMEandroid.permission.CAMERA", so each permission
            // keeps its own time.
            SPUtil.put(SP_TABLE_PRIVACY, "$KEY_LAST_PERMISSION_REQUEST_TIME$permission", time)
        }
    }
}
