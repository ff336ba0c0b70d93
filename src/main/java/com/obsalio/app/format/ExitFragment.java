/*
 * Shows the exit-confirmation screen and reports the user's choice to the SDK's exit listener.
 * createView inflates the layout once, wires the confirm, cancel and close controls to onClick,
 * and sets up the global ImageLoader and the display options for circular images. On confirm,
 * onClick records the exit in analytics for a logged-in user, exits the application, dismisses the
 * screen and calls the listener with code 2000. On cancel, it only dismisses and calls back with
 * code 2002. loadData and the request callbacks hide the loading indicator and post failures to
 * handler as errorCode messages.
 */
package com.obsalio.app.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obsalio.analytics.Analytics;
import com.obsalio.api.CallbackListener;
import com.obsalio.api.SDK7477;
import com.obsalio.data.UserInfo;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtils;
import com.obsalio.util.R;
import com.obsalio.util.ToastUtils;
import com.obsalio.util.Util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 退出游戏
 */
public final class ExitFragment extends BaseFragment
{
    private final Logger logger = Logger.getInstance();

    /**
     * Built once in createView: the placeholder drawable shows while loading, for an empty URI and
     * on failure; images are cached in memory and on disk, EXIF orientation is applied, and images
     * are drawn as circles with a white border of width 5.
     */
    private DisplayImageOptions displayOptions;
    private ImageLoadingListener imageListener = new FadeInImageListener();

    private ImageView logoView;
    private TextView contentText;

    /**
     * Filled by loadExitListener from the SDK's static listener; when it is null, onClick logs at
     * debug level instead of reporting the result.
     */
    private CallbackListener<String> exitListener;

    /**
     * Being final with constant initializers makes these compile-time constants, which the switch
     * in handler needs for its case labels.
     */
    private final int successCode = 1000;
    private final int errorCode = 1001;

    /**
     * Fades a loaded image in over 500 ms only the first time its URI completes. shownUrls is
     * static and synchronized, so every listener instance and loader thread shares the record for
     * the life of the process, and later loads of the same URI appear without animation.
     */
    private static final class FadeInImageListener extends SimpleImageLoadingListener
    {
        static final List<String> shownUrls = Collections.synchronizedList(new LinkedList<>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(loadedImage != null)
            {
                if(!shownUrls.contains(imageUri))
                {
                    FadeInBitmapDisplayer.animate(view, 500);
                    shownUrls.add(imageUri);
                }
            }
        }

    }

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
        // The null check makes inflation, view lookup and loader setup run once per fragment
        // instance; later calls return the same rootView.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_exit, container, false);
            headerImage = (ImageView)findView(R.id.header_image);
            headerImage.setVisibility(View.VISIBLE);
            closeButton = (ImageView) findView(R.id.close_button);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);
            logoView = (ImageView) findView(R.id.exit_logo);
            logoView.setVisibility(View.GONE);
            contentText = (TextView)findView(R.id.exit_content);
            // Lets the exit text scroll inside its view when it is longer than the visible area.
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

            findView(R.id.exit_confirm).setOnClickListener(this);
            findView(R.id.exit_cancel).setOnClickListener(this);

            // Configures the process-wide ImageLoader singleton: thread priority NORM_PRIORITY - 2
            // (5 - 2 = 3), one cached size per image in memory, MD5-named disk cache files capped
            // at 50 * 1024 * 1024 = 52,428,800 bytes, and LIFO order so the most recently queued
            // images load first.
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.threadPriority(Thread.NORM_PRIORITY - 2);
            config.denyCacheImageMultipleSizesInMemory();
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            config.writeDebugLogs();
            ImageLoader.getInstance().init(config.build());

            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_placeholder)
                    .showImageForEmptyUri(R.drawable.image_placeholder)
                    .showImageOnFail(R.drawable.image_placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
                    .build();

        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Confirm runs in a fixed order: analytics exit, then application exit, dismissal and
        // finally the callback. Analytics is told of the exit only for a logged-in user, because
        // it reports that user's uid and name.
        if(id == R.id.exit_confirm)
        {
            //退出游戏
            //1.退出游戏必须退出分析
            if(Util.isLogined(context))
            {
                UserInfo userInfo = SDK7477.getUserInfo();
                Analytics.getInstance().onExit(getActivity(), userInfo.getUid(), userInfo.getUserName());
            }
            //2.退出应用
            Util.exitApplication(context);
            //3.关闭窗口
            dismiss();
            //4.回调退出应用通知
            if(exitListener != null)
            {
                exitListener.callback(2000, "success exit");
            }
            else
            {
                logger.debug("SDK7477.mExitAppListener is null");
            }
        }

        // Cancel only dismisses and reports code 2002; nothing is sent to analytics.
        if(id == R.id.exit_cancel)
        {
            //取消退出。关闭窗口
            dismiss();
            //回调取消退出游戏说明
            if(exitListener != null)
            {
                exitListener.callback(2002, "cancel exit");
            }
            else
            {
                logger.debug("SDK7477.mExitAppListener is null");
            }
        }
    }

    @Override
    public boolean isCancelable() {
        // Always false, so this screen reports itself as not cancelable.
        return false;
    }

    @Override
    public void loadData(String apiId, String url, String... params) {
        // With no network the user sees a toast, the same text is posted to handler as an
        // errorCode message, and no request is made.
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
            // An empty url skips the request entirely, so neither callback runs and hideLoading is
            // not called here.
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
        // The error object is posted unchanged as msg.obj, so it may be of any type, not only a
        // String.
        Message msg = handler.obtainMessage();
        msg.obj = error;
        msg.what = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Receives the errorCode messages posted by loadData and onRequestFail. It is created with no
     * explicit looper, so it handles them on the looper of the thread that constructs the
     * fragment.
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
