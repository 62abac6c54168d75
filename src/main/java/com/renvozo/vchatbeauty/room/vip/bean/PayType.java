/*
 * Marks int values, such as the result of getPayTypeFromServer, as one of the six IPayBean
 * material pay-type constants including -1; kept in source only, for lint checks.
 */
package com.renvozo.vchatbeauty.room.vip.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({IPayBean.MATERIAL_PAY_TYPE_FREE,
        IPayBean.MATERIAL_PAY_TYPE_CHARGE,
        IPayBean.MATERIAL_PAY_TYPE_LOGIN_UNLOCK,
        IPayBean.MATERIAL_PAY_TYPE_LIMIT,
        IPayBean.MATERIAL_PAY_TYPE_SERVER_NULL,
        IPayBean.MATERIAL_PAY_TYPE_FREE_TRY_USE})
@Retention(RetentionPolicy.SOURCE)
public @interface PayType {
}
