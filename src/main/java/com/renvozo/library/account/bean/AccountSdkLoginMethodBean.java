package com.renvozo.library.account.bean;

import java.io.Serializable;

/**
 * The answer of a login-method (or log-off) lookup: a message and the ways the account logs in.
 */
public class AccountSdkLoginMethodBean implements Serializable {
    private ResponseBean response = new ResponseBean();

    public ResponseBean getResponse() { return response; }
    public void setResponse(ResponseBean response) { this.response = response; }

    /** A result that is only a message. */
    public static AccountSdkLoginMethodBean create(String msg) {
        AccountSdkLoginMethodBean bean = new AccountSdkLoginMethodBean();
        bean.response.msg = msg;
        return bean;
    }

    public static class ResponseBean implements Serializable {
        private String msg;
        private MethodBean[] method_list;

        public String getMsg() { return msg; }
        public MethodBean[] getMethod_list() { return method_list; }
    }

    public static class MethodBean implements Serializable {
        private String method;
        private String content;

        public String getMethod() { return method; }
        public String getContent() { return content; }
    }
}
