// Stand-in for the channel host's token check: no network, answers at once.
package com.belvazo.msdk.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MRequestManager {
    public MRequestManager(Context context) {
    }

    /**
     * This stub never checks the token itself: any non-empty token succeeds, and showProgress is
     * ignored.
     */
    public void verifyTokenRequst(String pdata, String ptoken, MRequestCallBack cb, boolean showProgress) {
        if (ptoken == null || ptoken.isEmpty()) {
            cb.onRequestError("token is empty");
            return;
        }
        try {
            JSONObject in = new JSONObject(pdata), out = new JSONObject();
            out.put("puid", in.optString("puid")).put("puname", in.optString("puname")).put("token", ptoken);
            cb.onRequestSuccess(out.toString());
        } catch (JSONException e) {
            cb.onRequestError(e.getMessage());
        }
    }
}
