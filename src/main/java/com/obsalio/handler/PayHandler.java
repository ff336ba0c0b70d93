/*
 * Handles payment outcome Messages, each carrying a PayResult in msg.obj, and passes them to the
 * SDK's pay listener. Success also reports the payment to Analytics and may show a message to the
 * user. Every message, whatever its code, ends with the dialog dismissed.
 */
package com.obsalio.handler;

import android.os.Message;

import com.obsalio.analytics.Analytics;
import com.obsalio.api.CallbackListener;
import com.obsalio.api.PayResult;
import com.obsalio.api.SDK7477;
import com.obsalio.app.BaseActivity;
import com.obsalio.app.format.BaseFragment;
import com.obsalio.data.UserInfo;
import com.obsalio.util.Logger;

public final class PayHandler extends BaseHandler {
    private final Logger logger = Logger.getInstance();

    public final int MSG_PAY_SUCCESS = 1001;

    public final int MSG_PAY_FAILURE = 1002;

    public final int MSG_PAY_CANCEL = 1003;

    private CallbackListener<PayResult> payListener;


    public PayHandler(BaseActivity activity, BaseFragment dialog) {
        super(activity, dialog);
        // Read once at construction, so later changes to SDK7477.mPayResultListener do not reach
        // this handler.
        payListener = SDK7477.mPayResultListener;

    }


    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The cast happens before the switch, so every message posted here must carry a PayResult.
        PayResult payResult = (PayResult) msg.obj;
        switch (msg.what) {
            case MSG_PAY_SUCCESS:
                // The uid and username reported with the payment come from the SDK's current user,
                // not from the PayResult.
                UserInfo user = SDK7477.getUserInfo();

                // The coin amount is money times exchange, so 6.0 at an exchange of 10 is reported
                // as 60.0.
                Analytics.getInstance().onPay(
                        user.getUid(), user.getUserName(), payResult
                                .getOrderId(), payResult.getMoney(), payResult
                                .getGoodsName(), payResult.getMoney()
                                * payResult.getExchange(), payResult.getPayChannel
                        ());

                String tips = payResult.getTips();
                // Only a tips value of exactly "1" shows the message before the callback.
                if (tips.equals("1")) {
                    this.dialog.showMessage("", payResult.getMsg());
                }

                // Success uses 2000, failure 2001 and cancel 2002, unlike LoginHandler, where 2001
                // means error and 2002 failure.
                payListener.callback(2000, payResult);
                break;
            case MSG_PAY_FAILURE:

                payListener.callback(2001, payResult);
                break;
            case MSG_PAY_CANCEL:

                payListener.callback(2002, payResult);
                break;
        }
        // Placed after the switch so the dialog closes for every message, including codes no case
        // matches.
        this.dialog.dismiss();
    }
}
