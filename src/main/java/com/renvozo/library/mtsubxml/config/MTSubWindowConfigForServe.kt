/*
 * Holds the settings for a subscription window as one serializable value: identifiers, image
 * addresses, visibility switches for window sections, tracking switches and timing numbers.
 * Constructor defaults describe a window with contact-us, renewal management and privacy shown and
 * the other optional sections hidden. The theme style is resolved lazily from the theme key on
 * each read. Fields marked transient, the state callback and the function model, are skipped by
 * Java serialization.
 */
package com.renvozo.library.mtsubxml.config

import androidx.annotation.Keep
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsubxml.MTSubWindowConfig
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R
import java.io.Serializable

/**
 * Being a data class, equals, hashCode, toString and copy cover only the constructor properties,
 * so the state callback counts toward equality but themePathInt does not. FunctionModel does not
 * override equals, so two configs with different FunctionModel instances compare unequal even when
 * their codes and counts match. copy is shallow: a copy shares the same retainDialogPics list,
 * FunctionModel and PointArgs.
 */
@Keep
data class MTSubWindowConfigForServe(
    var appId: Long = -1L,
    var vipGroupId: String = "",
    var entranceBizCode: String = "",
    //主题Key
    var themeKey: String = "",
    //头部背景图
    var headBackgroundImage: String = "",
    //头部背景图(多语言)
    var headBackgroundMultiLanguageImage: String = "",
    //弹窗背景图片
    var alertBackgroundImage: String = "",
    //会员管理icon
    var vipManagerImage: String = "",
    //会员管理icon(多语言)
    var vipManagerMultiLanguageImage: String = "",
    //埋点相关(是否填充必选埋点参数)
    var isFillBigData: Boolean = false,
    @Transient
    //支付弹窗监听
    var vipWindowCallback: MTSubXml.OnVipSubStateCallback? = null,
    //是否全部填充埋点
    var isFillBigDataAll: Boolean = false,
    //入口业务码组
    var entranceBizCodeGroup: String = "",
    //会员弹窗logo图
    var vipLogoImage: String = "",
    //会员弹窗logo图(多语言)
    var vipLogoMultiLanguageImage: String = "",
    //弹窗联系我们
    var contactUsViewVisible: Boolean = true,
    //弹窗好友购
    var friendBuyViewVisible: Boolean = false,
    //弹窗常见问题
    var faqViewVisible: Boolean = false,
    //弹窗兑换码
    var redeemCodeViewVisible: Boolean = false,
    //弹窗续费管理
    var renewalManagementVisible: Boolean = true,
    //弹窗隐私协议
    var vipPrivacyVisible: Boolean = true,
    //弹窗自动续费说明
    var serviceViewVisible: Boolean = false,
    //支付成功弹窗
    var paySucceedDialogInvisible: Boolean = true,
    //挽留弹窗
    var retainDialogVisible: Boolean = false,
    //google登录唯一码
    var googleToken: String = "",
    //使用兑换码成功的独立会员图
    var useRedeemCodeSuccessImage: String = "",
    //使用兑换码用户会员弹窗背景图
    var useRedeemCodeUserBackgroundImage: String = "",
    //活动id
    var activityId: String = "",
    //banner滚动时效
    var bannerType: Int = 2,
    //支付弹窗样式
    var subPayDialogStyleType: Int = 0,
    //支付页面检测延迟时间
    var payCheckDelayTime: Int = 5,
    //支付成功弹窗倒计时
    var payDialogOkCountDown: Int = 10,
    //是否使用新的活动banner样式
    var isShowPayWindowByNewActivity: Boolean = false,
    //是否海外
    var isOversea: Int = if (RuntimeInfo.isOversea()) 1 else 0,
    //md带背景图时的图片
    var mdBackgroundImage: String = "",
    //md的图标
    var meidouIcon: String = "",
    //挽留弹窗礼包图1
    var giftImage1: String = "",
    //挽留弹窗礼包图2
    var giftImage2: String = "",
    //是否为暗黑模式
    var isDarkModel: Boolean = false,
    //用户协议
    var vipAgreementUrl: String = "",
    //针对支付的顶部背景图
    var headBackgroundImageForPayWindows: String = "",
    //针对支付的顶部背景图(多语言)
    var headBackgroundMultiLanguageImageForPayWindows: String = "",
    //使用自定义id补充的挽留弹窗样式图
    var retainDialogPics: MutableList<Int> = mutableListOf(),
    //功能介绍模块
    @Keep
    @Transient
    var functionModel: FunctionModel = FunctionModel(),
    //埋点相关
    var pointArgs: MTSubWindowConfig.PointArgs = MTSubWindowConfig.PointArgs()
) : Serializable {
    /**
     * 主题id
     */
    var themePathInt: Int = R.style.mtsub_default_theme
        get() {
            // A theme map entry for themeKey wins only when it is an Int. For example, an empty
            // key with no matching entry falls back to the stored field, which is the default
            // theme unless it has been set. A value set while a matching Int entry exists is kept
            // but not returned.
            return (MTSubXmlRuntimeInfo.getThemeMap()[themeKey] as? Int) ?: field
        }

    /**
     * 功能介绍类
     */
    @Keep
    class FunctionModel {
        //功能介绍码
        @Keep
        var functionCode: String = ""

        //功能次数
        @Keep
        var functionCount: Int = 1
    }
}
