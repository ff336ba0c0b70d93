/*
 * Reads the distribution channel through Util.getMetadata, so a missing key and a failed lookup
 * both give "".
 */
package com.obsalio.util;

import android.content.Context;

public final class ChannelUtil {
    /** The channel is the manifest meta-data under key ("" when absent). */
    public static String getChannel(Context context, String key) {
        return Util.getMetadata(context, key);
    }
}
