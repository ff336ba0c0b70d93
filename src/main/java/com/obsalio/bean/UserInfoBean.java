/*
 * Real-name details with getters only; fields are filled from JSON and are null when absent.
 */
package com.obsalio.bean;

/** 账户实名资料 */
public class UserInfoBean {
    private String realname, birthday, mobile, idcard;

    public String getUserRealname() {
        return realname;
    }

    public String getUserBirthday() {
        return birthday;
    }

    public String getUserMobile() {
        return mobile;
    }

    public String getUserIdcard() {
        return idcard;
    }
}
