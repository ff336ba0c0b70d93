/*
 * Login answer with public fields filled from the server's JSON.
 */
package com.obsalio.bean;

/** 登录 / 注册 / 设备登录的应答数据 */
public class LoginBean {
    public String uid, userName, token;
    public int loginType;
    public boolean verified, secured, needActivation;
}
