/*
 * Asks the user whether to update, with bean.text as the dialog message. Confirming stores
 * bean.url in SdkConfig.downloadUrl, which is where DownloadService reads what to fetch, and then
 * starts that service. Declining only closes the dialog.
 */
package com.obsalio.util;

import android.content.Context;
import android.content.Intent;

import com.obsalio.app.dialog.ConfirmDialog;
import com.obsalio.app.service.DownloadService;
import com.obsalio.bean.UpdateBean;
import com.obsalio.config.SdkConfig;

/** 询问是否升级; 确认后由 DownloadService 下载 (它自己取 SdkConfig.getUpdateDir()) */
public final class UpdateManager {
    private final Context context;
    private final UpdateBean bean;

    public UpdateManager(Context context, String dir, UpdateBean bean) {
        this.context = context;
        this.bean = bean;
    }

    public void start() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleText(context.getString(R.string.update_tip_title));
        dialog.setMessageText(bean.text);
        dialog.setPositiveListener((d, which) -> {
            d.dismiss();
            // Set before startService, so that the service finds the URL when it starts.
            SdkConfig.getInstance().downloadUrl = bean.url;
            context.startService(new Intent(context, DownloadService.class));
        });
        dialog.setNegativeListener((d, which) -> d.dismiss());
        dialog.show();
    }
}
