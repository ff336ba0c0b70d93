/*
 * Hands out one shared HttpService and rebuilds it only when SdkConfig.serverUrl no longer matches
 * the URL it was built for. A server URL changed at runtime therefore takes effect on the next
 * getHttpServer call, while Calls already created keep the old one.
 */
package com.obsalio.net.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.obsalio.config.SdkConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitUtils {
    private static final RetrofitUtils instance = new RetrofitUtils();
    private HttpService service;
    /**
     * The URL the current service was built with, compared against SdkConfig on every call.
     */
    private String baseUrl;

    public static RetrofitUtils getInstance() {
        return instance;
    }

    /** Rebuilt whenever SdkConfig's server URL changed; callbacks run on the main thread. */
    public synchronized HttpService getHttpServer() {
        String url = SdkConfig.getInstance().serverUrl;
        // serverUrl must not be null (equals would throw), and Retrofit's baseUrl rejects a URL
        // that does not end in "/".
        if (service == null || !url.equals(baseUrl)) {
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build().create(HttpService.class);
            baseUrl = url;
        }
        return service;
    }
}
