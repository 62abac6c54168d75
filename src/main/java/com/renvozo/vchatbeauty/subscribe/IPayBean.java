package com.renvozo.vchatbeauty.subscribe;

/**
 * A downloadable material that may have to be paid for: whether it is a charge (paid) material.
 * The full pay rules of a material live in {@link com.renvozo.vchatbeauty.room.vip.bean.IPayBean}.
 */
public interface IPayBean {
    boolean isChargeBean();
}
