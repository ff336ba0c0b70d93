/*
 * Immutable copy of a login reply: the constructor reads each LoginBean field once and the getters
 * only return those copies, so later changes to the bean are not seen here.
 */
package com.obsalio.data;

import com.obsalio.bean.LoginBean;

/** 已登录账户 (由 AccountManager 以 Gson 保存); loginType: 1 账号, 2 游客, 3 手机 */
public class UserInfo {
    private String uid, userName, token;
    private int loginType;
    private boolean verified, secured, needActivation;

    /**
     * bean must not be null; a null bean throws NullPointerException on the first field read.
     */
    public UserInfo(LoginBean bean) {
        uid = bean.uid;
        userName = bean.userName;
        token = bean.token;
        loginType = bean.loginType;
        verified = bean.verified;
        secured = bean.secured;
        needActivation = bean.needActivation;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isAccountSecured() {
        return secured;
    }

    public boolean needsActivation() {
        return needActivation;
    }
}
