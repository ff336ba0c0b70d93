/*
 * Turns login outcomes posted as Messages into UI updates, analytics events and a call to the
 * SDK's login listener. Successful messages close the dialog, report the matching Analytics event
 * and return uid, username and token with code 2000. A failure returns code 2002 with a fixed
 * message, and an error returns code 2001 with a message. MSG_LOGIN_RESPONSE also saves the
 * account and clears the SDK's cached user before reporting.
 */
package com.obsalio.handler;

import android.os.Message;

import com.obsalio.analytics.Analytics;
import com.obsalio.api.CallbackListener;
import com.obsalio.api.LoginResult;
import com.obsalio.api.SDK7477;
import com.obsalio.app.BaseActivity;
import com.obsalio.app.format.BaseFragment;
import com.obsalio.account.AccountManager;
import com.obsalio.bean.LoginBean;
import com.obsalio.data.UserInfo;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

public final class LoginHandler extends BaseHandler {


    private final Logger logger = Logger.getInstance();

    /**
     * These constants are final with constant initializers, which is what lets the switch below
     * use them as case labels; dropping final breaks compilation.
     */
    public final int MSG_LOGIN_FAILURE = 1002;
    public final int MSG_LOGIN_ERROR = 1003;
    public final int MSG_LOGIN_SUCCESS = 1000;

    public final int MSG_LOGIN_RESPONSE = 1001;


    /**
     * These values arrive in msg.arg1 and are read only for MSG_LOGIN_RESPONSE.
     */
    public final int ARG_REGISTER = 12;
    public final int ARG_LOGIN = 13;
    public final int ARG_PHONE_LOGIN = 14;
    public final int ARG_DEVICE_LOGIN = 15;

    private CallbackListener<LoginResult> loginListener;


    public LoginHandler(BaseActivity activity, BaseFragment dialog) {
        super(activity, dialog);
        // The listener is read once when the handler is built, so a later reassignment of
        // SDK7477.mLoginResultListener does not reach this handler.
        loginListener = SDK7477.mLoginResultListener;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A fresh result is built for each message, and any field a case does not set keeps its
        // default.
        LoginResult loginResult = new LoginResult();
        String errorMsg;
        switch (msg.what) {
        case MSG_LOGIN_SUCCESS:
            // This message expects a UserInfo in msg.obj and is always reported as a plain login,
            // whatever the login type.
            UserInfo userInfo = (UserInfo) msg.obj;
            Util.loginSuccess(context);
            dialog.dismiss();

            Analytics.getInstance().onLogin(userInfo.getUid(), userInfo.getUserName());

            loginResult.setUid(userInfo.getUid());
            loginResult.setUserName(userInfo.getUserName());
            loginResult.setToken(userInfo.getToken());

            loginListener.callback(2000, loginResult);
            break;

        case MSG_LOGIN_RESPONSE: { // 注册 登录 数据都更新在这里
            // msg.obj must hold a LoginBean; the new account is saved before the SDK's cached user
            // info is cleared.
            LoginBean bean = (LoginBean) msg.obj;
            UserInfo loginUser = new UserInfo(bean);


            AccountManager.getInstance().saveUserInfo(loginUser);


            SDK7477.cleanUserInfo();

            Util.loginSuccess(context);
            dialog.dismiss();

            // The event depends on the login type and arg1: type 1 with ARG_REGISTER (12) reports
            // a registration, and type 1 with any other arg1 reports a login. Type 3 is always a
            // phone login. Type 2 with ARG_DEVICE_LOGIN (15) is a device login, and type 2
            // otherwise is a tourist. Any other type reports nothing but still reaches the
            // callback.
            if (loginUser.getLoginType() == 1) {
                if (msg.arg1 == ARG_REGISTER) {
                    Analytics.getInstance().onRegister(loginUser.getUid(), loginUser
                            .getUserName());
                } else {
                    Analytics.getInstance().onLogin(loginUser.getUid(), loginUser
                            .getUserName());
                }
            } else if (loginUser.getLoginType() == 3) {
                Analytics.getInstance().onPhoneLogin(loginUser.getUid(), loginUser
                        .getUserName());
            } else if (loginUser.getLoginType() == 2) {
                if (msg.arg1 == ARG_DEVICE_LOGIN) {
                    Analytics.getInstance().onDeviceLogin(loginUser
                            .getUid(), loginUser.getUserName());
                } else {
                    Analytics.getInstance().onTourist(loginUser
                            .getUid(), loginUser.getUserName());
                }
            }

            loginResult.setUid(loginUser.getUid());
            loginResult.setUserName(loginUser.getUserName());
            loginResult.setToken(loginUser.getToken());

            loginListener.callback(2000, loginResult);
            break;
        }
        case MSG_LOGIN_FAILURE: {
            // msg.obj is ignored here; the message always comes from the string resource.
            errorMsg = context.getString(R.string.login_failure);
            loginResult.setMsg(errorMsg);
            loginListener.callback(2002, loginResult);
            break;
        }
        case MSG_LOGIN_ERROR: {
            // A string in msg.obj is logged and passed on as is; without one, the generic error
            // resource is used.
            if (msg.obj != null) {
                errorMsg = (String) msg.obj;
                logger.d(errorMsg);
            } else {
                errorMsg = context.getString(R.string.login_error);
            }

            loginResult.setMsg(errorMsg);
            // Errors use 2001 and failures 2002.
            loginListener.callback(2001, loginResult);
        }
        }
    }
}
