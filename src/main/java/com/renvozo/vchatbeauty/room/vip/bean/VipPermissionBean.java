/*
 * Holds one VIP entitlement mapped from JSON: Gson fills the private fields by their serialized
 * key names, and IPayBean default methods read price, original price, product id, description and
 * the remove flag through the getters. Integer code tables name entitlement kinds, which the type
 * field is compared against, and sale types, which saleType holds. getPayTypeFromServer turns the
 * sale type into an IPayBean material pay type, with a placeholder entry, identified by its id,
 * mapping to the server-null value. isNonePermission decides from type, price and product id
 * whether the entry carries a purchasable entitlement.
 */
package com.renvozo.vchatbeauty.room.vip.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.vchatbeauty.data.bean.BaseBean;
import com.renvozo.vchatbeauty.utils.ValueUtil;

/**
 * VIP 权益
 */
public class VipPermissionBean extends BaseBean {
    /**
     * Ids equal to this value mark a placeholder entry; isDefaultVipPermission tests for it and
     * getPayTypeFromServer then reports the server-null pay type instead of reading the sale type.
     */
    public static final String DEFAULT_PERMISSION_ID = "DefaultPermission";
    /**
     * 权益字段1：道具
     */
    public static final int VIP_PERMISSION_TEXTURE = 1;
    /**
     * 权益字段8：滤镜
     */
    public static final int VIP_PERMISSION_FILTER = 8;

    /**
     * 权益字段2：研究artools
     */
    public static final int VIP_PERMISSION_AR = 2;
    /**
     * 权益字段3：原片
     */
    public static final int VIP_PERMISSION_ORIGINAL = 3;
    /**
     * 权益字段4：ai美牙
     */
    public static final int VIP_PERMISSION_AI_BEAUTY_TEETH = 4;
    /**
     * 权益字段5：多镜头
     */
    public static final int VIP_PERMISSION_MULTI_CAMERA = 5;
    /**
     * 权益字段6：潮TAB
     */
    public static final int VIP_PERMISSION_TIDE = 6;
    /**
     * 权益字段7：电影滤镜
     */
    public static final int VIP_PERMISSION_MOVIE_FILTER = 7;
    /**
     * 权益字段9：全身
     */
    public static final int VIP_PERMISSION_FULL_BODY = 9;
    /**
     * 权益字段10：美妆
     */
    public static final int VIP_PERMISSION_BEAUTY_MAKEUP = 10;
    /**
     * 权益字段11：皱纹全部
     */
    public static final int VIP_PERMISSION_WRINKLE = 11;
    /**
     * 权益字段12：油光
     */
    public static final int VIP_PERMISSION_DEGREASE = 12;
    /**
     * 权益字段13：30分钟录制
     */
    public static final int VIP_PERMISSION_30_RECORD_VIDEO = 13;
    /**
     * 权益字段14：NEW 补光
     */
    public static final int VIP_PERMISSION_3D_LIGHT = 14;
    /**
     * 权益字段15：PRO 补光
     */
    public static final int VIP_PERMISSION_EYE_LIGHT = 15;
    /**
     * 权益字段16：面部还原
     */
    public static final int VIP_PERMISSION_FACE_RESTORE = 16;
    /**
     * Codes in this table are not contiguous and not all in numeric order (37 is declared before
     * 32), so treat them as separate values rather than a range.
     */
    public static final int VIP_PERMISSION_TONES_STYLE = 17;
    /**
     * 权益字段18：皮肤类型
     */
    public static final int VIP_PERMISSION_SKIN_TYPE = 18;
    /**
     * 权益字段19：酒窝补光
     */
    public static final int VIP_PERMISSION_DIMPLES_LIGHT = 19;
    /**
     * 权益字段20：提词器
     */
    public static final int VIP_PERMISSION_TELEPROMPTER = 20;
    /**
     * 权益字段21：3D鼻
     */
    public static final int VIP_PERMISSION_3D_NOSE = 21;
    /**
     * 权益字段22：发际线
     */
    public static final int VIP_PERMISSION_HAIRLINE = 22;
    /**
     * 权益字段23：配方
     */
    public static final int VIP_PERMISSION_MAKEUP = 23;
    /**
     * 权益字段24：脱发
     */
    public static final int VIP_PERMISSION_HAIR_GROW_GOOGLE = 24;
    /**
     * 权益字段25：直播助手
     */
    public static final int VIP_PERMISSION_LIVE_ASSIST = 25;
    /**
     * 权益字段26：个性水印
     */
    public static final int VIP_PERMISSION_WATER_MARK = 26;
    /**
     * 权益字段27：啾啾唇
     */
    public static final int VIP_PERMISSION_DU_DU_LIP = 27;
    /**
     * 权益字段28：面部轮廓
     */
    public static final int VIP_PERMISSION_FACE_FOLDING = 28;
    /**
     * 权益字段29：魅力颈纹
     */
    public static final int VIP_PERMISSION_NECKLINES = 29;
    /**
     * 权益字段30：下颌线
     */
    public static final int VIP_PERMISSION_MANDIBULAR_LINE = 30;
    /**
     * 权益字段：画质超清
     */
    public static final int VIP_PERMISSION_VIDEO_CANVAS = 37;
    /**
     * 权益字段：ccd调色
     */
    public static final int VIP_PERMISSION_CCD_TOPIC = 32;
    /**
     * 权益字段：艺术特效
     */
    public static final int VIP_PERMISSION_SKIN_COLOR = 33;
    /**
     * 权益字段：调色板
     */
    public static final int VIP_PERMISSION_PALETTE = 34;
    /**
     * 权益字段：视频滤镜
     */
    public static final int VIP_PERMISSION_VIDEO_FILTER = 35;
    /**
     * 权益字段：视频文字
     */
    public static final int VIP_PERMISSION_VIDEO_TEXT = 36;
    /**
     * 权益字段：视频翻译
     */
    public static final int VIP_PERMISSION_VIDEO_TRANSLATE = 38;
    /**
     * 权益字段：视频美颜
     */
    public static final int VIP_PERMISSION_VIDEO_BEAUTY = 39;
    /**
     * 权益字段：视频美妆
     */
    public static final int VIP_PERMISSION_VIDEO_MAKEUP = 40;
    /**
     * 权益字段：视频编辑组合动画
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_GROUP_ANIM = 41;
    /**
     * 权益字段：视频编辑出场动画
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_OUT_ANIM = 42;
    /**
     * 权益字段：视频编辑入场动画
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_IN_ANIM = 43;
    /**
     * 权益字段：视频字体循环动画
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_FONT_CYCLE_ANIM = 44;
    /**
     * 权益字段：视频字体出场动画
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_FONT_OUT_ANIM = 45;
    /**
     * 权益字段：视频字体入场动画
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_FONT_IN_ANIM = 46;
    /**
     * 权益字段：视频编辑抖动动画
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_SHAKE = 47;
    /**
     * 权益字段：视频编辑裁剪
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_CROP = 49;
    /**
     * 权益字段：视频编辑HSL-高光
     */
    public static final int VIP_PERMISSION_HIGHLIGHTS = 50;
    /**
     * 权益字段：视频编辑HSL-阴影
     */
    public static final int VIP_PERMISSION_SHADOW = 51;
    /**
     * 权益字段：视频编辑HSL-色调
     */
    public static final int VIP_PERMISSION_TONE = 52;
    /**
     * 权益字段：视频编辑HSL-曝光度
     */
    public static final int VIP_PERMISSION_EXPOSURE = 53;
    /**
     * 权益字段：视频编辑HSL-色温
     */
    public static final int VIP_PERMISSION_TEMPERATURE = 54;
    /**
     * 权益字段：视频编辑HSL-对比度
     */
    public static final int VIP_PERMISSION_CONTRAST = 55;
    /**
     * 权益字段：视频编辑HSL-饱和度
     */
    public static final int VIP_PERMISSION_SATURATION = 56;
    /**
     * 权益字段：视频编辑HSL-自然光
     */
    public static final int VIP_PERMISSION_APPLE_LIGHT = 57;
    /**
     * 权益字段：视频编辑HSL-白平衡
     */
    public static final int VIP_PERMISSION_APPLE_AWB = 58;
    /**
     * 权益字段：视频编辑-人脸重塑
     */
    public static final int VIP_PERMISSION_FACEENGRAVING = 59;
    /**
     * 权益字段：视频编辑-虚拟人
     */
    public static final int VIP_PERMISSION_VIRTUALIZE = 60;
    /**
     * 权益字段：视频编辑-配方
     */
    public static final int VIP_PERMISSION_FORMULA = 61;
    /**
     * 权益字段：视频编辑-视频美妆
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_BEAUTY = 62;
    /**
     * 权益字段：视频编辑-颅顶
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_SENSE_CALVARIUM = 63;
    /**
     * 权益字段：视频编辑-睁眼
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_SENSE_OPEN_EYES = 64;
    /**
     * 权益字段：视频编辑-脸型
     */
    public static final int VIP_PERMISSION_FACE = 65;
    /**
     * 权益字段：视频编辑-闭眼
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_SENSE_DOWN_EYES = 66;
    /**
     * 权益字段：视频编辑-微笑嘴
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_SENSE_SMILE_MOUTH = 67;
    /**
     * 权益字段：视频编辑-肩宽
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_BODY_SHOULDER = 68;
    /**
     * 权益字段：视频编辑-身形
     */
    public static final int VIP_PERMISSION_VIDEO_EDIT_BODY_TIP = 69;
    /**
     * 权益字段：照片编辑-饱满脸
     */
    public static final int VIP_PERMISSION_PLUMP_FACE = 70;
    /**
     * 权益字段：鲜艳度
     */
    public static final int VIP_PERMISSION_VIVIDNESS = 72;
    /**
     * 权益字段：照片编辑-HSL 黑斑
     */
    public static final int VIP_PERMISSION_BLACKSPOT = 73;
    /**
     * 权益字段：照片编辑-眼睑下至
     */
    public static final int VIP_PERMISSION_EYELID = 74;
    /**
     * 权益字段：照片编辑-眼肌
     */
    public static final int VIP_PERMISSION_EYE_MUSCLE = 75;
    /**
     * 权益字段：照片编辑-HSL 留痕去痘
     */
    public static final int VIP_PERMISSION_APPLE_BLACKSPOT = 76;
    /**
     * 权益字段：照片编辑-鲜艳度
     */
    public static final int VIP_PERMISSION_APPLE_VIVIDNESS = 77;
    /**
     * 权益字段：照片编辑-自然饱和度
     */
    public static final int VIP_PERMISSION_APPLE_NATURAL_STAURATION = 78;
    /**
     * 权益字段：照片编辑-温度
     */
    public static final int VIP_PERMISSION_APPLE_TEMPERATURE = 79;
    /**
     * 权益字段：视频编辑-自然饱和度
     */
    public static final int VIP_PERMISSION_NATURAL_STAURATION = 80;
    /**
     * 权益字段：AI修复-ai修复权益字段
     */
    public static final int VIP_PERMISSION_AI_REPAIR = 83;
    /**
     * 权益字段：多图修图-多图表情优化
     */
    public static final int VIP_PERMISSION_MUL_PHOTOS_EXPRESSION_OPTIMIZATION = 85;
    /**
     * 权益字段：多图修图-多图AR变身
     */
    public static final int VIP_PERMISSION_MUL_PHOTOS_AR = 86;
    /**
     * 权益字段：多图修图-多图背景图编辑
     */
    public static final int VIP_PERMISSION_CLOUD_GROUP_PHOTO = 88;
    /**
     * 权益字段：视频编辑-HSL 瘦脸-瘦下颌
     */
    public static final int VIP_PERMISSION_JOWLS = 90;
    /**
     * 权益类型，支付方式：正常收费
     */
    public static final int SALE_TYPE_CHARGE = 0;

    /**
     * 权益类型，支付方式：限时免费
     */
    public static final int SALE_TYPE_LIMIT = 1;

    /**
     * 权益类型，支付方式：激活免费
     */
    public static final int SALE_TYPE_FREE = 2;

    /**
     * 权益类型：无(适用于没有权益的支付)
     */
    public static final int VIP_PERMISSION_NONE = -1;

    /**
     * Compared with DEFAULT_PERMISSION_ID to detect the placeholder entry.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Returned by IPayBean.getPermissionDescribe, but only for effective charged items.
     */
    @SerializedName("desc")
    private String desc;

    /**
     * Holds an entitlement code; VIP_PERMISSION_NONE here makes isNonePermission true regardless
     * of price.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("is_func")
    private boolean isFunc;
    /**
     * from which position to jump after payment
     */
    @SerializedName("target")
    private String target;

    /**
     * Field initializers such as this false and the saleType default survive when Gson builds the
     * object through the no-arg constructor and the key is absent, so a missing sale_type is read
     * as a charged sale.
     */
    @SerializedName("need_remove")
    private boolean needRemove = false;

    /**
     * 售卖抽象类型 see {@link #SALE_TYPE_CHARGE} {@link #SALE_TYPE_LIMIT}
     */
    @SerializedName("sale_type")
    private int saleType = SALE_TYPE_CHARGE;

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * May be null when original_price is missing; IPayBean.getOriginalPrice passes it on unchanged
     * and getDiscounts then converts it with a 0.0F fallback.
     */
    public String getOriginalPrice() {
        return originalPrice;
    }

    /**
     * 将服务端的付费项转换成付费类型
     *
     * @return {@link #SALE_TYPE_CHARGE} = IPayBean {@link IPayBean#MATERIAL_PAY_TYPE_CHARGE}
     * {@link #SALE_TYPE_LIMIT} = IPayBean {@link IPayBean#MATERIAL_PAY_TYPE_LIMIT}
     * 其他情况按照 IPayBean {@link IPayBean#MATERIAL_PAY_TYPE_FREE}处理
     */
    @PayType
    public int getPayTypeFromServer() {
        // The placeholder check runs before the switch, so a placeholder with sale_type 1 still
        // returns -1 rather than the limited type.
        if (isDefaultVipPermission()) {
            return IPayBean.MATERIAL_PAY_TYPE_SERVER_NULL;
        } else {
            // Sale type 0 maps to material pay type 1 and sale type 1 to material pay type 3; the
            // numbers differ between the two schemes, so the switch cannot be replaced by
            // returning saleType.
            switch (saleType) {
                case SALE_TYPE_CHARGE:
                    return IPayBean.MATERIAL_PAY_TYPE_CHARGE;
                case SALE_TYPE_LIMIT:
                    return IPayBean.MATERIAL_PAY_TYPE_LIMIT;
            }
        }
        // Every other sale type falls through here, including SALE_TYPE_FREE (2) and unknown
        // values such as 5, giving material pay type 0.
        return IPayBean.MATERIAL_PAY_TYPE_FREE;
    }

    /**
     * Kept as a string; an empty or null value makes isNonePermission true.
     */
    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    /**
     * True only when id matches the placeholder constant; ordinary ids give false.
     */
    public boolean isDefaultVipPermission() {
        return ValueUtil.isEqual(DEFAULT_PERMISSION_ID, id);
    }

    public boolean isIsFunc() {
        return isFunc;
    }

    /**
     * Reads only saleType, so unlike getPayTypeFromServer it does not exclude the placeholder
     * entry.
     */
    public boolean isLimitFree() {
        return saleType == SALE_TYPE_LIMIT;
    }

    public boolean isNeedRemove() {
        return needRemove;
    }

    public boolean isNonePermission() {
        // The none code short-circuits; otherwise TextUtils.isEmpty treats null and empty alike,
        // so type 5 with price "6" but product id "" still counts as no permission.
        if (getType() == VIP_PERMISSION_NONE) {
            return true;
        }
        return TextUtils.isEmpty(getPrice()) || TextUtils.isEmpty(getProductId());
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFunc(boolean isFunc) {
        this.isFunc = isFunc;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only takes effect through IPayBean.canRemovePermission when the owning item is an effective
     * charged one.
     */
    public void setNeedRemove(boolean needRemove) {
        this.needRemove = needRemove;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * No range check: values other than 0 and 1 are mapped to the free pay type by
     * getPayTypeFromServer.
     */
    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Setting VIP_PERMISSION_NONE marks the bean as having no permission even if price and product
     * id are filled.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Declared after the methods but bound to JSON by the annotation name, so position in the
     * class does not matter.
     */
    @SerializedName("original_price")
    private String originalPrice;

    /**
     * Feeds IPayBean.getPayPrice, getDescribe and getDiscounts; stored as text, not a number.
     */
    @SerializedName("price")
    private String price;

    /**
     * An empty or null product id also makes isNonePermission true; IPayBean.getProductId returns
     * this value when a bean is attached.
     */
    @SerializedName("product_id")
    private String productId;
}
