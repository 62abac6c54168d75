package com.renvozo.library.account.bean;

/**
 * Whether an account exists and whether it is logged off or its log-off is under review.
 */
public class AccountSdkUserStatusBean {
    public static class ResponseBean {
        private int exist;
        private int log_off;
        private int log_off_audit;

        public int getExist() { return exist; }
        public int getLog_off() { return log_off; }
        public int getLog_off_audit() { return log_off_audit; }
    }
}
