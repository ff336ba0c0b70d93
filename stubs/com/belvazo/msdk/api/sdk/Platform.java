// Stand-in for the channel host's plug-in base class that _7477 extends.
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.os.Bundle;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.SQResultListener;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public abstract class Platform {
    protected Context context;
    protected InitBean init;
    protected SQResultListener initListener;
    protected boolean upingData25g;

    public Platform(Context context, InitBean init, SQResultListener initListener) {
        this.context = context;
        this.init = init;
        this.initListener = initListener;
        // initPlatform runs inside this constructor, before a subclass's own field initializers,
        // so fields set there can be overwritten afterwards.
        initPlatform();
    }

    protected abstract void initPlatform();

    protected abstract void loginPlatform(SQResultListener listener);

    protected abstract void payPlatform(Context context, String doid, String dpt, String dcn, String dsid, String dsname,
            String dext, String drid, String drname, int drlevel, float dmoney, int dradio, String moid, String data,
            SQResultListener listener);

    public void login(SQResultListener listener) {
        loginPlatform(listener);
    }

    public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext,
            String drid, String drname, int drlevel, float dmoney, int dradio, String moid, String data,
            SQResultListener listener) {
        payPlatform(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio, moid, data, listener);
    }

    /**
     * These hooks are empty in this stub, so a subclass that does not override them does nothing.
     */
    public void changeAccount(Context context, SQResultListener listener) {}
    public void setBackToGameLoginListener(SQResultListener listener) {}
    public void setSwitchAccountListener(SQResultListener listener) {}
    public void showExitDailog(Context context, SQResultListener listener) {}
    public void logout(Context context, SQResultListener listener) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}

    protected String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    // Each field of the JSON result goes into the Bundle as a string.
    protected void loginSuccessCallBack(String result, SQResultListener listener) {
        Bundle b = new Bundle();
        try {
            JSONObject o = new JSONObject(result);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                b.putString(k, o.optString(k));
            }
        } catch (Exception e) {
            listener.onFailture(203, String.valueOf(e.getMessage()));
            return;
        }
        listener.onSuccess(b);
    }
}
