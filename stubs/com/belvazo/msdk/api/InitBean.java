// Stand-in for the channel host's init parameters.
package com.belvazo.msdk.api;

public class InitBean {
    private final String appid, appkey, gameId, merchantId;

    public InitBean(String appid, String appkey, String gameId, String merchantId) {
        this.appid = appid;
        this.appkey = appkey;
        this.gameId = gameId;
        this.merchantId = merchantId;
    }

    public String getAppid() { return appid; }
    public String getAppkey() { return appkey; }
    public String getGameId() { return gameId; }
    public String getMerchantId() { return merchantId; }
}
