/*
 * Account form that sends a signed login or register request, chosen by which button is pressed,
 * and hands a successful answer to LoginHandler. On failure the form stays open with its buttons
 * enabled again. Closing it reports MSG_LOGIN_FAILURE and ends the host Activity.
 */
package com.obsalio.app.format;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.BaseActivity;
import com.obsalio.bean.LoginBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.handler.LoginHandler;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.net.retrofit.RetrofitUtils;
import com.obsalio.util.R;
import com.obsalio.util.ToastUtils;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号登录 / 注册
 */
public final class LoginFragment extends BaseFragment {
    private EditText userEdit, passwordEdit;
    private View loginButton, registerButton;
    private LoginHandler handler;

    @Override
    protected void loadExitListener() {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // The view and the handler are built only once and reused if onCreateView runs again; the
        // handler is tied to the host Activity.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
            userEdit = (EditText) findView(R.id.login_user);
            passwordEdit = (EditText) findView(R.id.login_password);
            loginButton = findView(R.id.login_button);
            loginButton.setOnClickListener(this);
            registerButton = findView(R.id.register_button);
            registerButton.setOnClickListener(this);
            closeButton = (ImageView) findView(R.id.close_button);
            closeButton.setOnClickListener(this);
            handler = new LoginHandler((BaseActivity) getActivity(), this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Reported before dismiss, which also finishes the Activity.
            handler.sendEmptyMessage(handler.MSG_LOGIN_FAILURE);
            dismiss();
        } else if (v == loginButton || v == registerButton) {
            send(v == registerButton);
        }
    }

    private void send(boolean register) {
        // Spaces around the name are trimmed; the password is sent exactly as typed.
        String name = userEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Blank input never reaches the network.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(context, R.string.login_empty);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appid", SDK7477.getInstance().getAppId(context));
        params.put("username", name);
        params.put("password", password);
        params.put("ts", System.currentTimeMillis() + "");
        // Signed over appid, username, password and ts, before "sign" itself is added.
        params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(context)));
        HttpService api = RetrofitUtils.getInstance().getHttpServer();
        final int arg = register ? handler.ARG_REGISTER : handler.ARG_LOGIN;
        // Prevents a second request while one is in flight; fail turns the buttons back on.
        setButtonsEnabled(false);
        (register ? api.register(params) : api.login(params)).enqueue(new Callback<ObjectBean<LoginBean>>() {
            @Override
            public void onResponse(Call<ObjectBean<LoginBean>> call, Response<ObjectBean<LoginBean>> response) {
                // The answer can arrive after the dialog is gone, when its views and handler
                // should no longer be used.
                if (!isAdded()) return; // 已关闭
                ObjectBean<LoginBean> body = response.body();
                // MSG_LOGIN_RESPONSE carries the login or register ARG in arg1 and the LoginBean
                // in obj.
                if (body != null && body.getRet() == 0) {
                    handler.obtainMessage(handler.MSG_LOGIN_RESPONSE, arg, 0, body.data).sendToTarget();
                } else {
                    fail(body == null ? "HTTP " + response.code() : body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ObjectBean<LoginBean>> call, Throwable t) {
                if (isAdded()) fail(t.getMessage());
            }
        });
    }

    /** 失败时表单留着, 可以再试 */
    private void fail(String msg) {
        setButtonsEnabled(true);
        ToastUtils.showToast(context, String.valueOf(msg));
        handler.obtainMessage(handler.MSG_LOGIN_ERROR, msg).sendToTarget();
    }

    private void setButtonsEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        registerButton.setEnabled(enabled);
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
