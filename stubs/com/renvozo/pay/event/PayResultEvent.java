// Stand-in for the pay SDK's result event (com.renvozo.pay, billing): 20 paid, 21 failed, 22 cancelled.
package com.renvozo.pay.event;

public class PayResultEvent {
    private final int type;
    private final int subType;
    private final String message;
    private final String tag;
    private final boolean payFinish;

    public PayResultEvent(int type, int subType, String message, String tag, boolean payFinish) {
        this.type = type;
        this.subType = subType;
        this.message = message;
        this.tag = tag;
        this.payFinish = payFinish;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }

    public boolean isPayFinish() {
        return payFinish;
    }
}
