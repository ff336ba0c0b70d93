/*
 * Base for the SDK screens, shown as dialogs. Subclasses build their view in createView and decide
 * if they can be cancelled. dismiss also finishes the host Activity, so closing a screen ends its
 * Activity. request runs a plain GET on its own thread and reports back on the main thread.
 */
package com.obsalio.app.format;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.util.R;
import com.obsalio.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK 界面的基类: 以对话框显示, 关闭时一并结束承载它的 Activity
 */
public abstract class BaseFragment extends DialogFragment implements View.OnClickListener {
    protected Context context;
    protected View rootView;
    protected ImageView headerImage, closeButton, backButton;
    protected TextView titleText;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void loadExitListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Runs on every attach, after context is set, so subclasses can use it there.
        loadExitListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is created, for the style to apply.
        setStyle(STYLE_NO_TITLE, 0);
        // Subclasses override isCancelable; the ones shown here return false, so the back key
        // cannot close them.
        setCancelable(isCancelable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    /**
     * Only valid once createView has assigned rootView.
     */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button || v.getId() == R.id.back_button) {
            dismiss();
        }
    }

    /** 关闭对话框并结束所在的 Activity; 重复调用无害 */
    @Override
    public void dismiss() {
        // Taken before the dialog is removed, so the Activity can still be finished afterwards.
        Activity activity = getActivity();
        // When the fragment is not attached there is nothing to dismiss, but the Activity is still
        // finished.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
        if (activity != null) {
            activity.finish();
        }
    }

    public void showMessage(String title, String msg) {
        ToastUtils.showToast(context.getApplicationContext(), TextUtils.isEmpty(title) ? msg : title + ": " + msg);
    }

    /** GET url on a background thread; the listener is called on the main thread, apiId = url */
    public void request(final String url, final OnResultListener listener) {
        // Created on the calling thread but bound to the main looper, so both callbacks run on the
        // UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Stays -1 when the failure comes before any response code, for example when the
            // connection cannot be made.
            int status = -1;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                status = conn.getResponseCode();
                // Only 200 counts: a 404 becomes onFail(url, 404, "HTTP 404").
                if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                final DataResult result = new DataResult(out.toString("UTF-8"));
                main.post(() -> listener.onSuccess(url, result));
            } catch (Exception e) {
                final int code = status;
                // String.valueOf turns an exception with no message into the text "null".
                final String msg = String.valueOf(e.getMessage());
                main.post(() -> listener.onFail(url, code, msg));
            } finally {
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    /** 本 SDK 的界面不显示加载中 */
    public void hideLoading() {
    }

    /**
     * These three hooks do nothing here; subclasses may override them.
     */
    public void loadData(String apiId, String url, String... params) {
    }

    public void onRequestSuccess(String apiId, Object result) {
    }

    public void onRequestFail(String apiId, Object error) {
    }

    public interface OnResultListener {
        void onSuccess(String apiId, DataResult dataResult);

        void onFail(String apiId, int status, String errMsg);
    }

    /** 请求的应答文本 */
    public static class DataResult {
        public final String text;

        public DataResult(String text) {
            this.text = text;
        }
    }
}
