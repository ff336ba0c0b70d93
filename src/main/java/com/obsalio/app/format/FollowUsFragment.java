/*
 * Shows the follow-us screen with a back button, a title, a QR image view and a follow button.
 * createView inflates and wires the views once per instance. Clicks go first to the base class
 * handler, and a click on the follow button is logged. loadData and the request callbacks hide the
 * loading indicator and post failures to handler as errorCode messages.
 */
package com.obsalio.app.format;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.api.CallbackListener;
import com.obsalio.api.SDK7477;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtils;
import com.obsalio.util.R;
import com.obsalio.util.ToastUtils;
import com.obsalio.util.Util;

/**
 * 关注我们
 */
public final class FollowUsFragment extends BaseFragment
{
    private final Logger logger = Logger.getInstance();

    private ImageView qrImage;
    private Button followButton;

    /**
     * Package-private, unlike the other fields; loadExitListener fills it from the SDK's static
     * exit listener.
     */
    CallbackListener<String> exitListener;

    /**
     * Compile-time constants, so the switch in handler can use them as case labels.
     */
    private final int successCode = 1000;
    private final int errorCode = 1001;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void loadExitListener() {
        this.exitListener = SDK7477.mExitAppListener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Views are inflated and looked up only on the first call; later calls reuse rootView.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_follow_us, container, false);
            headerImage = (ImageView)findView(R.id.header_image);
            headerImage.setVisibility(View.VISIBLE);
            // Shows a back button and hides close, the reverse of the exit screen's header.
            backButton = (ImageView)findView(R.id.back_button);
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
            closeButton = (ImageView)findView(R.id.close_button);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.GONE);
            titleText = (TextView)findView(R.id.title_text);
            titleText.setText(getString(R.string.follow_us_title));

            qrImage = (ImageView)findView(R.id.qr_image);

            followButton = (Button)findView(R.id.follow_button);
            followButton.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Compared by reference with the button found in createView; all other clicks go only to
        // the base class handler.
        if(v == followButton)
        {
            logger.info("Follow Us");
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void loadData(String apiId, String url, String... params) {
        // Offline, a toast is shown and the same text is posted to handler as an errorCode
        // message; no request is made.
        if(!NetworkUtils.isNetworkConnected(context.getApplicationContext()))
        {
            ToastUtils.showToast(context, getString(R.string.network_tip));

            Message msg = handler.obtainMessage();
            msg.obj = getString(R.string.network_tip);
            msg.what = errorCode;
            handler.sendMessage(msg);
        }
        else
        {
            // With an empty url nothing is requested and neither callback runs.
            if(Util.notEmpty(url))
            {
                request(url, new OnResultListener() {
                    @Override
                    public void onSuccess(String apiId, DataResult dataResult) {
                        hideLoading();

                    }

                    @Override
                    public void onFail(String apiId, int status, String errMsg) {
                        hideLoading();

                        // The error text from the request is forwarded as an errorCode message.
                        Message msg = handler.obtainMessage();
                        msg.obj = errMsg;
                        msg.what = errorCode;
                        handler.sendMessage(msg);
                    }
                });
            }

        }
    }

    @Override
    public void onRequestSuccess(String apiId, Object result) {
        super.onRequestSuccess(apiId, result);
        hideLoading();
    }

    @Override
    public void onRequestFail(String apiId, Object error) {
        super.onRequestFail(apiId, error);
        hideLoading();
        // The error object is posted unchanged as msg.obj, so it may be of any type.
        Message msg = handler.obtainMessage();
        msg.obj = error;
        msg.what = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Handles the errorCode messages from loadData and the failure callbacks, on the looper of the
     * thread that constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what)
            {
                case successCode:
                    break;
                case errorCode:
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
