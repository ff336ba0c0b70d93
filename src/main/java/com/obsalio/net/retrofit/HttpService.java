/*
 * Declares the platform server's endpoints for Retrofit. Every call is a form-encoded POST whose
 * body is exactly the given map, and every reply is parsed by Gson into an ObjectBean that wraps
 * the typed payload. RetrofitUtils builds the implementation against the current server URL.
 * Nothing goes over the network until the returned Call is enqueued or executed.
 */
package com.obsalio.net.retrofit;

import com.obsalio.api.PayResult;
import com.obsalio.bean.AdsBean;
import com.obsalio.bean.CfgBean;
import com.obsalio.bean.LoginBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UpdateBean;
import com.obsalio.bean.UserInfoBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** 平台服务器接口, 路径相对于 SdkConfig.serverUrl */
public interface HttpService {
    /**
     * The paths have no leading slash, so Retrofit appends them to the base URL, including any
     * path that URL already has.
     */
    @FormUrlEncoded
    @POST("bulletin")
    Call<ObjectBean<AdsBean>> getAdsInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("userinfo")
    Call<ObjectBean<UserInfoBean>> getUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("paystatus")
    Call<ObjectBean<CfgBean>> getPaystatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("upgrade")
    Call<ObjectBean<UpdateBean>> getUpgradeInfo(@FieldMap Map<String, String> params);

    /**
     * The payload is a list, unlike the other calls; NewsCallback is written for this reply type.
     */
    @FormUrlEncoded
    @POST("news")
    Call<ObjectBean<List<AdsBean>>> getNews(@FieldMap Map<String, String> params);

    /**
     * login, register and deviceLogin share the LoginBean reply that UserInfo is built from.
     */
    @FormUrlEncoded
    @POST("login")
    Call<ObjectBean<LoginBean>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("register")
    Call<ObjectBean<LoginBean>> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("devicelogin")
    Call<ObjectBean<LoginBean>> deviceLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay")
    Call<ObjectBean<PayResult>> pay(@FieldMap Map<String, String> params);
}
