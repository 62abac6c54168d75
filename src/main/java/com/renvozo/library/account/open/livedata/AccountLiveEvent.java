package com.renvozo.library.account.open.livedata;

/**
 * One account event as it travels on MTAccount's live data: a code saying what happened and the
 * event object that goes with it.
 */
public class AccountLiveEvent {
    public static final int LOGIN = 0;
    public static final int REGISTER = 1;
    public static final int BIND_PHONE = 2;
    public static final int EXIT_BIND_PHONE = 3;
    public static final int SKIP_BIND_PHONE = 4;
    public static final int ACTIVITY_FINISH = 5;
    public static final int SWITCH_ACCOUNT = 6;
    public static final int LOGIN_STATE = 7;
    public static final int UNBIND_PHONE = 8;
    public static final int LOGOUT = 9;
    public static final int NOTICE = 10;
    public static final int AUTH_LOGIN = 15;
    public static final int LOGIN_OTHER = 16;
    public static final int LOGIN_PAGE = 17;

    private final int type;
    private final Object data;

    public AccountLiveEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
