/*
 * Describes an item that may need payment, such as a material or a VIP entitlement. Implementers
 * supply the material id, pay type, vip type, permission type and an optional VipPermissionBean,
 * and the default methods derive the rest. Price, original price and product id come from that
 * bean, falling back to an empty string when it is absent. Charging decisions flow from
 * isChangeBean and isEffected into isEffectedChangeBean, which gates needPay, canRemovePermission
 * and getPermissionDescribe.
 */
package com.renvozo.vchatbeauty.room.vip.bean;

import androidx.annotation.Nullable;

import com.renvozo.vchatbeauty.utils.ValueUtil;

import java.io.Serializable;

/**
 * 支付接口定义
 */
public interface IPayBean extends Serializable {

    int GENERAL_ACTIVITY_TYPE = 0;
    int SPECIAL_ACTIVITY_TYPE = 1;

    /**
     * 素材的权限判断结构
     * pay_type
     * 0:免费
     * 1，收费
     * 2，登录解锁
     * 3，限免
     * 4，试用解锁
     */
    int MATERIAL_PAY_TYPE_FREE = 0;
    int MATERIAL_PAY_TYPE_CHARGE = 1;
    int MATERIAL_PAY_TYPE_LOGIN_UNLOCK = 2;
    int MATERIAL_PAY_TYPE_LIMIT = 3;
    int MATERIAL_PAY_TYPE_FREE_TRY_USE = 4;

    /**
     * 服务端未返回有效权限结构时的付费类型
     */
    int MATERIAL_PAY_TYPE_SERVER_NULL = -1;

    /**
     * 免费试用标记的默认值
     */
    int isCanFreeTryUse = -1;

    /**
     * 生效的收费素材且其权益标记为需要移除时返回 true
     */
    default boolean canRemovePermission() {
        // The bean's need_remove flag counts only for an effective charged item; with pay_type 2
        // the result is false whatever the flag says.
        VipPermissionBean vipPermissionBean = getVipPermissionBean();
        if (vipPermissionBean != null && isEffectedChangeBean()) {
            return vipPermissionBean.isNeedRemove();
        }
        return false;
    }

    /**
     * 比较两个 IPayBean
     *
     * @param bean 要比较的bean
     * @return 与参数 bean 的比较结果
     */
    default int comparePayBean(IPayBean bean) {
        return PayBeanCompareHelper.helper.compare(this, bean);
    }

    default int getActivityType() {
        return GENERAL_ACTIVITY_TYPE;
    }

    default String getBackgroundImg() {
        return "";
    }

    default String getButtonMainTips() {
        return "";
    }

    default String getButtonSubTips() {
        return "";
    }

    default String getDescribe() {
        // With pay price "6" this gives "￥6"; without a permission bean the price is empty and
        // only "￥" remains.
        return "￥" + getPayPrice();
    }

    default float getDiscounts() {
        // Each price string is converted with 0.0F passed as fallback; original "12" and pay "6"
        // give 6.0.
        return ValueUtil.toFloat(getOriginalPrice(), 0.0F) - ValueUtil.toFloat(getPayPrice(), 0.0F);
    }

    String getMaterialId();

    default String getLabelFontColor() {
        return "";
    }

    default String getName() {
        return "";
    }

    default String getOriginalPrice() {
        // The empty string covers only a missing bean; a bean whose original_price was absent
        // still returns its own null.
        return hasVipPermissionBean() ? getVipPermissionBean().getOriginalPrice() : "";
    }

    default String getPayPlatform() {
        return "";
    }

    default String getPayPrice() {
        return hasVipPermissionBean() ? getVipPermissionBean().getPrice() : "";
    }

    /**
     * 获取支付类型
     */
    int getPay_type();

    @Nullable
    default String getPermissionDescribe() {
        // Checked first, so a free or login-unlock item returns null even when its bean has a
        // description.
        if (!isEffectedChangeBean()) {
            return null;
        }
        VipPermissionBean vipPermissionBean = getVipPermissionBean();
        if (vipPermissionBean != null) {
            return vipPermissionBean.getDesc();
        }
        return null;
    }

    default String getProductId() {
        return hasVipPermissionBean() ? getVipPermissionBean().getProductId() : "";
    }

    default String getSubId() {
        return "";
    }

    default String getThemeColor() {
        return "";
    }

    default String getUri() {
        return "";
    }

    @Nullable
    VipPermissionBean getVipPermissionBean();

    default String getVipTag() {
        return "";
    }

    int getVipPermissionType();

    default boolean hasPayedVip() {
        return false;
    }

    default boolean hasVipPermissionBean() {
        return getVipPermissionBean() != null;
    }

    default boolean isActivityType() {
        return getActivityType() == SPECIAL_ACTIVITY_TYPE;
    }

    /**
     * 判断是否为收费类型（请参考 素材的权限判断结构 :pay_type)
     *
     * @return default pay_type == 1
     */
    default boolean isChangeBean() {
        // Only value 1 counts; limited-free (3) or trial (4) items are not treated as charged.
        return getPay_type() == MATERIAL_PAY_TYPE_CHARGE;
    }

    /**
     * @return default 生效付费的产品 return true;
     */
    default boolean isEffected() {
        return true;
    }

    /**
     * 判断是否是生效的收费素材
     *
     * pay_type = 1 and 需要付费
     * @return default isChangeBean() == true && isEffected() == true
     */
    default boolean isEffectedChangeBean() {
        // Implementers can override isEffected to turn off charging for an item whose pay_type is
        // still 1.
        return isChangeBean() && isEffected();
    }

    /**
     * @return 判断是否无特权, default  返回 {@link IPayBean} 获取 {@link VipPermissionBean} 判断该特权是否无效化 {@link VipPermissionBean#isNonePermission() }
     * 注意：当前值从特权权限类 {@link VipPermissionBean} 中获取
     */
    default boolean isNonePermission() {
        // A missing bean yields false, so an item without one is not reported as lacking a
        // permission.
        if (hasVipPermissionBean()) {
            return getVipPermissionBean().isNonePermission();
        }
        return false;
    }

    /**
     * 判断是否一个相同特权
     */
    default boolean isSameIPayBean(IPayBean bean) {
        if (this == bean) {
            return true;
        }
        if (bean == null) {
            return false;
        }
        // vipType 2 compares permission types and vipType 0 compares material ids; any other
        // shared vipType returns false, so two distinct objects never match there.
        if (vipType() == bean.vipType()) {
            if (vipType() == 2) {
                return getVipPermissionType() == bean.getVipPermissionType();
            } else if (vipType() == 0) {
                return ValueUtil.isEqual(getMaterialId(), bean.getMaterialId());
            }
        }
        return false;
    }

    /**
     * 是否需要付费：生效的收费素材且尚未购买 vip
     */
    default boolean needPay() {
        if (isEffectedChangeBean()) {
            // With the default hasPayedVip of false, every effective charged item reports that
            // payment is needed.
            return !hasPayedVip();
        }
        return false;
    }

    void setVipPermissionBean(VipPermissionBean vipPermissionBean);

    int vipType();
}
