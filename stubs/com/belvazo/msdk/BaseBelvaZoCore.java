// Stand-in for the channel host's core (the program that loads the _7477 plug-in): only logs.
package com.belvazo.msdk;

import android.util.Log;

public class BaseBelvaZoCore {
    public static void sendLog(String msg) {
        Log.d("BelvaZoCore", msg);
    }
}
