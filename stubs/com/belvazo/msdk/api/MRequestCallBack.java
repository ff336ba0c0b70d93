// Stand-in for the channel host's request callback.
package com.belvazo.msdk.api;

public interface MRequestCallBack {
    void onRequestSuccess(String result);

    void onRequestError(String error);
}
