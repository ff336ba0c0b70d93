/*
 * Payment screen for the OrderInfo in its arguments. Pay sends a signed request with the current
 * user's uid and token plus the order fields. Every outcome, whether success, failure or cancel,
 * goes to PayHandler once as a PayResult, and the answered flag drops any later one.
 */
package com.obsalio.app.format;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.api.PayResult;
import com.obsalio.api.SDK7477;
import com.obsalio.app.BaseActivity;
import com.obsalio.bean.ObjectBean;
import com.obsalio.data.OrderInfo;
import com.obsalio.data.UserInfo;
import com.obsalio.handler.PayHandler;
import com.obsalio.net.retrofit.RetrofitUtils;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 支付: 参数 KEY_FMT_EXTRAS 为 OrderInfo; 结果交给 PayHandler, 由它关闭界面
 */
public final class PayFragment extends BaseFragment {
    private OrderInfo order;
    private View payButton;
    private PayHandler handler;
    private boolean answered; // PayHandler 只收一个结果

    @Override
    protected void loadExitListener() {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            // Placed there by SDKActivity from the launching Intent.
            order = getArguments().getParcelable("KEY_FMT_EXTRAS");
            rootView = inflater.inflate(R.layout.fragment_pay, container, false);
            ((TextView) findView(R.id.pay_name)).setText(order.getProductName());
            ((TextView) findView(R.id.pay_price)).setText(getString(R.string.pay_price_format, order.getPrice()));
            payButton = findView(R.id.pay_button);
            payButton.setOnClickListener(this);
            closeButton = (ImageView) findView(R.id.close_button);
            closeButton.setOnClickListener(this);
            handler = new PayHandler((BaseActivity) getActivity(), this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Closing counts as a cancel result and is sent like any other outcome.
            answer(handler.MSG_PAY_CANCEL, new PayResult("cancel"));
        } else if (v == payButton) {
            pay();
        }
    }

    private void pay() {
        UserInfo user = SDK7477.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("appid", SDK7477.getInstance().getAppId(context));
        params.put("uid", nn(user.getUid()));
        params.put("token", nn(user.getToken()));
        // String.valueOf on a double keeps the decimal point: 6 is sent as "6.0".
        params.put("price", String.valueOf(order.getPrice()));
        params.put("productName", nn(order.getProductName()));
        params.put("productDesc", nn(order.getProductDesc()));
        params.put("serverId", nn(order.getServerId()));
        params.put("serverNum", String.valueOf(order.getServerNum()));
        params.put("callbackUrl", nn(order.getCallbackUrl()));
        params.put("attach", nn(order.getAttach()));
        params.put("ts", System.currentTimeMillis() + "");
        // Signed over every field above, before "sign" itself is added.
        params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(context)));
        // Not enabled again, since any outcome goes to the handler, which closes the screen.
        payButton.setEnabled(false);
        RetrofitUtils.getInstance().getHttpServer().pay(params).enqueue(new Callback<ObjectBean<PayResult>>() {
            @Override
            public void onResponse(Call<ObjectBean<PayResult>> call, Response<ObjectBean<PayResult>> response) {
                ObjectBean<PayResult> body = response.body();
                // A ret of 0 without data is treated as a failure.
                if (body != null && body.getRet() == 0 && body.data != null) {
                    answer(handler.MSG_PAY_SUCCESS, body.data);
                } else {
                    // A non-2xx reply has no parsed body, so a 500 reports "HTTP 500".
                    fail(body == null ? "HTTP " + response.code() : body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ObjectBean<PayResult>> call, Throwable t) {
                fail(t.getMessage());
            }
        });
    }

    private void fail(String msg) {
        answer(handler.MSG_PAY_FAILURE, new PayResult(msg));
    }

    private void answer(int what, PayResult result) {
        // For example, if close is pressed while the request is in flight, the later response is
        // ignored.
        if (answered) return;
        answered = true;
        handler.obtainMessage(what, result).sendToTarget();
    }

    /** Retrofit 的 FieldMap 不收 null */
    private static String nn(String s) {
        // Empty strings stand in for missing order or user fields.
        return s == null ? "" : s;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
