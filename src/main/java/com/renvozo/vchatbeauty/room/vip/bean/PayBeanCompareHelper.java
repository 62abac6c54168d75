/*
 * A single shared comparator for pay beans. Nulls sort before any bean, and then the documented
 * keys apply in turn.
 */
package com.renvozo.vchatbeauty.room.vip.bean;

import java.util.Comparator;

/**
 * Orders pay beans: free ones before those that must be paid, then by vip type, then by
 * material id.
 */
public final class PayBeanCompareHelper implements Comparator<IPayBean> {

    public static final PayBeanCompareHelper helper = new PayBeanCompareHelper();

    private PayBeanCompareHelper() {
    }

    @Override
    public int compare(IPayBean a, IPayBean b) {
        // The same reference, including both being null, counts as equal.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // Boolean.compare puts false before true, so a bean that needs no pay sorts first.
        int byPay = Boolean.compare(a.needPay(), b.needPay());
        if (byPay != 0) {
            return byPay;
        }
        int byType = Integer.compare(a.vipType(), b.vipType());
        if (byType != 0) {
            return byType;
        }
        // A null material id compares as an empty string, so it sorts before any non-empty id.
        String idA = a.getMaterialId() == null ? "" : a.getMaterialId();
        String idB = b.getMaterialId() == null ? "" : b.getMaterialId();
        return idA.compareTo(idB);
    }
}
