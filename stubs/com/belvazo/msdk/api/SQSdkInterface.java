// Stand-in for the channel host's plug-in interface.
package com.belvazo.msdk.api;

import android.content.Context;

public interface SQSdkInterface {
    void changeAccount(Context context, SQResultListener listener);

    void setBackToGameLoginListener(SQResultListener listener);

    void setSwitchAccountListener(SQResultListener listener);

    void showExitDailog(Context context, SQResultListener listener);

    void logout(Context context, SQResultListener listener);

    void onResume();

    void onPause();

    void onDestroy();
}
