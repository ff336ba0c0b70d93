/*
 * Mutable holder for the uid, user name, token and message reported after login. Every field is
 * null until its setter runs.
 */
package com.obsalio.api;

/** 登录结果，回调给游戏方 **/
public class LoginResult {
	private String mUid, mUserName, mToken, mMsg;

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	@Override
	public String toString() {
		// The text includes the token, so anything that logs this object also logs it.
		return "LoginResult{uid=" + mUid + ", userName=" + mUserName + ", token=" + mToken + ", msg=" + mMsg + "}";
	}
}
