/*
 * Downloads an APK as soon as the service is created and hands it to the system installer.
 * onCreate reads the download URL and update directory from SdkConfig and starts DownloadTask. The
 * task posts an ongoing notification, streams the file to disk in 1 KB reads, and updates the
 * notification's progress bar at multiples of 5 percent. When it finishes, the service stops
 * itself. On success the installer starts and the notification stays as a dismissable shortcut to
 * it; on failure the notification is removed and a toast is shown.
 */
package com.obsalio.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.obsalio.config.SdkConfig;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.ToastUtils;
import com.obsalio.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service
{
    private final Logger logger = Logger.getInstance();

    /**
     * Public and refreshed in onCreate and onStartCommand; DownloadTask uses it for the
     * notification builder, toasts and starting the installer.
     */
    public Context appContext;

    public DownloadService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getBaseContext();

        // The download starts in onCreate, so later start commands while the service runs do not
        // start a second one. The file is always saved as DemoHub.apk inside the update directory.
        String url = SdkConfig.getInstance().downloadUrl;
        String dir = SdkConfig.getInstance().getUpdateDir();
        String localPath = dir + File.separator + "DemoHub.apk";

        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url, dir, localPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and works only through start commands.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = getBaseContext();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * params are the URL, the directory and the target path, in that order, as passed by execute
     * in onCreate.
     */
    final class DownloadTask extends AsyncTask<String, Integer, File>
    {
        /**
         * A single id for the whole download, so progress, completion and cancellation all update
         * the same notification.
         */
        private final int notificationId;

        private File downloadedFile;

        private NotificationCompat.Builder notificationBuilder;

        private NotificationManager notify;

        DownloadTask() {
            notificationId = 1001;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the download starts. It posts an ongoing,
            // highest-priority notification with the default sound, and setOnlyAlertOnce keeps the
            // later progress updates silent.
            notificationBuilder = new NotificationCompat.Builder(appContext);
            notificationBuilder.setTicker("正在下载DemoHub");
            notificationBuilder.setContentTitle("正在下载DemoHub");
            notificationBuilder.setColor(Color.RED);
            notificationBuilder.setSmallIcon(R.drawable.download_icon);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.download_icon));
            //通知时间
            notificationBuilder.setWhen(System.currentTimeMillis());
            //点击通知后不自动取消
            notificationBuilder.setAutoCancel(false);
            //使用系统默认提示音
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setOnlyAlertOnce(true);

            //发送通知
            notify = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notify.notify(notificationId, notificationBuilder.build());
        }

        @Override
        protected File doInBackground(String... params) {
            String downloadUrl = params[0];
            InputStream downloadIs = null;
            FileOutputStream downloadFos = null;
            int currentSize = 0;
            int downloadFileSize = 0;
            try{
                URL url = new URL(downloadUrl);
                HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
                httpConnection.connect();
                downloadFileSize = httpConnection.getContentLength();
                downloadIs = httpConnection.getInputStream();

                File downloadDir = new File(params[1]);
                if(!downloadDir.exists()) downloadDir.mkdir();
                downloadedFile = new File(params[2]);
                // Any older file at the path is deleted first, so the download is written into a
                // new empty file.
                if(downloadedFile.exists()) downloadedFile.delete();
                downloadFos = new FileOutputStream(downloadedFile);

                int bufferSize = 1024;
                int bufferLength = 0;
                byte[] bufferArray = new byte[bufferSize];

                // progress is reported before the end-of-stream check, so the last read is counted as well
                while (true)
                {
                    bufferLength = downloadIs.read(bufferArray);
                    currentSize += bufferLength;
                    // Percentage of the declared content length: 51,200 of 102,400 bytes gives 0.5
                    // * 100 = 50, which is published. Only multiples of 5 are published, and the
                    // same value may be published on several consecutive reads.
                    int progress = (int)((currentSize / (float)downloadFileSize) * 100);
                    if(progress % 5 == 0)
                    {
                        publishProgress(progress);
                    }
                    if(bufferLength <= 0)
                    {
                        break;
                    }
                    downloadFos.write(bufferArray, 0, bufferLength);
                }

                // The returned file reaches onPostExecute; both catch blocks return null, which
                // sends it down the failure branch.
                return downloadedFile;
            }
            catch (MalformedURLException e)
            {
                ToastUtils.showToast(appContext, R.string.download_failed);

                e.printStackTrace();
                return null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                // Both streams are closed whether or not the download succeeded; a failure while
                // closing is only printed.
                try
                {
                    if(downloadIs != null) downloadIs.close();
                    if(downloadFos != null) downloadFos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // The service stops as soon as the task ends, whatever the outcome.
            stopSelf();
            if(result == null)
            {
                // On failure the progress notification is removed and a toast is shown.
                notify.cancel(notificationId);
                ToastUtils.showToast(appContext, R.string.download_failed);
            }
            else
            {
                //下载完成的通知留着，点击可再安装，但可以划掉
                notify.notify(notificationId, notificationBuilder.setOngoing(false).build());
                logger.log("install apk");
                // The installer is launched at once. The kept notification can launch it again if
                // its install intent was set at 100 percent.
                Intent installIntent = Util.getInstallIntent(result.toString());
                appContext.startActivity(installIntent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            int progress = values[0];

            // At 100 the bar becomes indeterminate, and tapping the notification opens the
            // installer for downloadedFile, which doInBackground sets before any progress is
            // published. FLAG_UPDATE_CURRENT replaces the extras of an existing matching
            // PendingIntent.
            if(progress == 100)
            {
                notificationBuilder.setContentTitle("下载完成，正在安装").setProgress(0, 0, true);
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, Util.getInstallIntent(downloadedFile.toString()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntent);
            }
            else
            {
                //设置更新进度条
                notificationBuilder.setProgress(100, progress, false);
            }

            notify.notify(notificationId, notificationBuilder.build());
        }
    }

}
