/*
 * Holds switches read from manifest meta-data. debugMode, webId and bulletinType are static, while
 * serverUrl, downloadUrl and the context belong to the single instance. init must run before
 * getLogDir or getUpdateDir, which use the stored application context.
 */
package com.obsalio.config;

import android.content.Context;

import com.obsalio.util.Util;

/** 开关项, 读自 manifest 的 meta-data */
public final class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public static boolean debugMode;
    public static String webId = "1", bulletinType = "1";
    public String serverUrl = "http://127.0.0.1:8477/";
    public String downloadUrl;
    private Context context;

    public static SdkConfig getInstance() {
        return instance;
    }

    // packageName is the context's own package, which Util.getMetadata reads
    public void init(Context ctx, String packageName) {
        context = ctx.getApplicationContext();
        // Only the exact text "true" turns debug on; any other value turns it off.
        debugMode = "true".equals(Util.getMetadata(ctx, "7477_DEBUG"));
        webId = meta(ctx, "7477_WEBID", "1");
        bulletinType = meta(ctx, "7477_BULLETIN_TYPE", "1");
        // An empty value keeps the same local default as the field.
        serverUrl = meta(ctx, "7477_SERVER_URL", "http://127.0.0.1:8477/");
    }

    private static String meta(Context ctx, String key, String def) {
        String v = Util.getMetadata(ctx, key);
        // An empty meta-data value falls back to def.
        return v.isEmpty() ? def : v;
    }

    public String getChannelKey() {
        return "UMENG_CHANNEL";
    }

    public String getLogDir() {
        // Lies under the update directory, which is the parent of this log path.
        return context.getFilesDir() + "/7477SDK/log";
    }

    public String getUpdateDir() {
        return context.getFilesDir() + "/7477SDK";
    }
}
