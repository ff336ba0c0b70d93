/*
 * Host for login, routed by KEY_POSITION. Quick login shows a non-cancelable tip, sends a signed
 * device-login request and passes the answer to LoginHandler. The handler's ARG tells it whether
 * this is a known tourist or a new device.
 */
package com.obsalio.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.format.BaseFragment;
import com.obsalio.app.format.LoginFragment;
import com.obsalio.bean.LoginBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.handler.LoginHandler;
import com.obsalio.net.retrofit.RetrofitUtils;
import com.obsalio.util.DeviceUtil;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录: KEY_POSITION 无或 0 为账号表单, 20 为快速登录 (设备登录, 不显示表单)
 */
public class LoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager brings the dialog back, so nothing is shown twice;
        // a quick login that was in flight is not sent again.
        if (savedInstanceState != null) {
            return;
        }
        int position = getIntent().getIntExtra("KEY_POSITION", 0);
        if (position == 0) {
            new LoginFragment().show(getFragmentManager(), "login");
        } else if (position == 20) {
            quickLogin();
        } else {
            // Any other value closes the Activity at once.
            Logger.getInstance().log("no screen for position " + position);
            finish();
        }
    }

    private void quickLogin() {
        // The fragment is shown before the handler is built so the handler has a screen to close.
        final QuickFragment fragment = new QuickFragment();
        fragment.show(getFragmentManager(), "quick");
        final LoginHandler handler = new LoginHandler(this, fragment);
        // 已有游客账号算登录, 否则为新设备登录
        final int arg = SDK7477.getTourist() != null ? handler.ARG_LOGIN : handler.ARG_DEVICE_LOGIN;
        Map<String, String> params = new HashMap<>();
        params.put("appid", SDK7477.getInstance().getAppId(this));
        params.put("deviceid", DeviceUtil.getDeviceId(this));
        params.put("ts", System.currentTimeMillis() + "");
        // The sign is computed while params holds only appid, deviceid and ts, so it never covers
        // itself.
        params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(this)));
        RetrofitUtils.getInstance().getHttpServer().deviceLogin(params).enqueue(new Callback<ObjectBean<LoginBean>>() {
            @Override
            public void onResponse(Call<ObjectBean<LoginBean>> call, Response<ObjectBean<LoginBean>> response) {
                ObjectBean<LoginBean> body = response.body();
                // ret 0 alone counts as success; data is passed on even if it is null.
                if (body != null && body.getRet() == 0) {
                    handler.obtainMessage(handler.MSG_LOGIN_RESPONSE, arg, 0, body.data).sendToTarget();
                } else {
                    // A non-2xx reply has no parsed body, so a 503 reports "HTTP 503".
                    fail(body == null ? "HTTP " + response.code() : body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ObjectBean<LoginBean>> call, Throwable t) {
                fail(t.getMessage());
            }

            // LoginHandler leaves the screen open on an error; with no form there is nothing to retry
            private void fail(String msg) {
                handler.obtainMessage(handler.MSG_LOGIN_ERROR, msg).sendToTarget();
                fragment.dismiss();
            }
        });
    }

    /** 快速登录时显示的 "登录中" 提示; LoginHandler 关闭它即结束本 Activity */
    public static final class QuickFragment extends BaseFragment {
        /**
         * Nothing to register for this screen.
         */
        @Override
        protected void loadExitListener() {
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            TextView text = new TextView(context);
            text.setText(R.string.quick_login_tip);
            text.setTextColor(Color.DKGRAY);
            text.setBackgroundColor(Color.WHITE);
            // 16 dp in pixels; at density 2.0 that is 32 px.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            // Assigned so that findView and the base class work on this view.
            return rootView = text;
        }

        @Override
        public boolean isCancelable() {
            return false;
        }
    }
}
