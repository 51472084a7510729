/*
 * Downloads a file named by the start intent's "down_url" extra into a temporary file in a folder
 * on external storage, showing progress in a custom notification layout. onStartCommand builds
 * that notification, posts it, puts the service in the foreground and starts a DownloadRunnable
 * thread unless the URL equals the one last started. downloadFile streams the connection to disk
 * and updates the shared notification fields, so it relies on onStartCommand having set them
 * first. On success it sends message 1 to the handler and posts an InstallRunnable built with the
 * temp file. On any exception it cancels the notification and stops the service.
 */
package com.lorvalin.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateService extends Service{
    NotificationManager notificationManager;
    Notification notification;
    PendingIntent pendingIntent;
    RemoteViews notificationView;
    private Intent mainIntent;
    String downloadPath;
    File tempFile;
    /**
     * Replaced by the down_url extra on every start command, so this initial value only lasts
     * until the first onStartCommand.
     */
    private String downloadUrl = "http://downloads.example/soft/wap/app_for_android_2.3.1_2.apk";
    
    String appDirName = "liziapp";
    /**
     * Id of the progress notification posted and updated through notificationManager; the
     * foreground call uses 1000 instead.
     */
    int notificationId = 1;
    private String fileExtension = "";
    private String fileName = "";
    private FileOutputStream outputStream;
    final Handler handler = new DownloadHandler(this);
    /**
     * URL of the most recently started download, compared in onStartCommand so a repeat start for
     * the same URL spawns no second thread.
     */
    private String lastUrl = "";
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only driven through start
        // intents.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadUrl = intent.getStringExtra("down_url");
        String ns = Context.NOTIFICATION_SERVICE;
        notificationManager = (NotificationManager) getSystemService(ns);
        int icon = R.drawable.icon;
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();
        notification = new Notification(icon, tickerText, when);
        notification.defaults|= Notification.DEFAULT_SOUND;
        mainIntent = new Intent(this, MainActivity.class);
        notificationView = new RemoteViews(getPackageName(),
            R.layout.notification_item);
        notificationView.setTextViewText(R.id.notificationTitle, "正在下载");
        notificationView.setTextViewText(R.id.notificationPercent,"0%");
        notificationView.setProgressBar(R.id.notificationProgress, 100,
            0, false);
        notification.contentView = notificationView;
        notificationManager.notify(notificationId, notification);
        // Runs under id 1000, which stopForeground(true) removes after a successful download.
        startForeground(1000, notification);
        final String url = downloadUrl;
        try {
            // The notification has already been reposted at 0% above, so a repeat start for the
            // same URL resets the shown progress without starting a new download.
            if (url.equals(lastUrl)) {
                return START_REDELIVER_INTENT;
            }
            lastUrl = url;
            new Thread(new DownloadRunnable(this, url)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if
        // its process is killed.
        return START_REDELIVER_INTENT;
    }
    
    /**
     * 下载文件
     * 
     * @param downloadUrl
     */
    public final void downloadFile(final String downloadUrl) {
        int updateCount = 0;
        try {
            int downloadCount = 0;
            int currentSize = 0;
            int totalSize = 0;

            // Both values are cut from the whole URL: for ".../soft/app.apk" the extension is
            // "apk" (after the last dot) and the name is "app.apk" (after the last slash).
            fileExtension = downloadUrl.substring(
                    downloadUrl.lastIndexOf(".") + 1, downloadUrl.length())
                    .toString();
            fileName = downloadUrl.substring(
                    downloadUrl.lastIndexOf("/") + 1, downloadUrl.length())
                    .toString();

            URL url;
            URLConnection conn;

            url = new URL(downloadUrl);
            conn = url.openConnection();
            // A connect or read timeout throws into the catch below, which cancels the
            // notification and stops the service.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            // Asking for identity encoding keeps the body uncompressed, so getContentLength
            // describes the same bytes that are read.
            conn.setRequestProperty("Accept-Encoding", "identity");

            conn.connect();
            totalSize = conn.getContentLength();

            // A second connect on an already connected URLConnection is ignored.
            conn.connect();
            InputStream is = conn.getInputStream();
            if (is != null) {
                final File rootFile = new File(Environment
                        .getExternalStorageDirectory().getPath()
                        + File.separator + appDirName);
                rootFile.mkdirs();
                // createTempFile inserts a random part between the prefix and suffix, so repeat
                // downloads never overwrite each other; a prefix shorter than three characters
                // throws IllegalArgumentException into the catch.
                tempFile = File.createTempFile(fileName,
                        "." + fileExtension, rootFile);
                downloadPath = tempFile.getAbsolutePath();
                outputStream = new FileOutputStream(tempFile);
                byte[] data = new byte[1024];
                // read returns -1 at end of stream, ending the loop, and each pass writes only the
                // bytes actually read.
                while ((downloadCount = is.read(data)) > 0) {
                    outputStream.write(data, 0, downloadCount);
                    currentSize += downloadCount;

                    // 通知更新，避免更新过于频繁
                    if (updateCount == 0
                            || (currentSize * 100L / totalSize) - 1 >= updateCount) {
                        // Reached on the first chunk, then only when the real percent minus one is
                        // at least the update count; the counter rises by one per qualifying
                        // chunk, so the shown percent can lag the real one. Example: totalSize
                        // 10000 shows 1% after the first chunk, then at 2048 bytes 20 - 1 = 19 >=
                        // 1 shows 2%. The 100L keeps the product a long, as int would overflow
                        // past about 21 MB.
                        updateCount++;
                        notificationView.setTextViewText(
                                R.id.notificationPercent, (updateCount)
                                        + "%");
                        notificationView.setProgressBar(
                                R.id.notificationProgress, 100,
                                updateCount, false);

                        notification.defaults = -100;
                        notificationManager.notify(notificationId,
                                notification);
                        System.out.println("updateCount:" + updateCount);

                    }
                }
                try {
                    // Close errors are swallowed so the success handling below still runs.
                    is.close();
                } catch (Exception ignore) {
                }
                // Only a download that read at least one byte counts as done; message 1 is queued
                // before the install runnable, so the handler runs them in that order.
                if (currentSize > 0) {
                    Message msgSuccess = new Message();
                    msgSuccess.what = 1;
                    handler.sendMessage(msgSuccess);
                 // 发送一个通知下载完成
                    handler.post(new InstallRunnable(this, tempFile));
                    // Only leaves the foreground; the service itself keeps running.
                    stopForeground(true);
                }
              
            }
        } catch (Exception e) {
            // Any failure, including a bad URL or storage error, removes the progress notification
            // and ends the service.
            e.printStackTrace();
            notificationManager.cancel(notificationId);
            stopSelf();
        }
    }
    @Override
    public void onDestroy() {
        System.out.println("start onDestroy~~~");
        // A stopped download ends at its next write, so nothing is offered for installing.
        if (outputStream != null) {
            try {
                // Closing the stream here makes the download thread's next write throw, which
                // sends it to its catch.
                outputStream.close();
            } catch (Exception ignore) {
            }
        }
        super.onDestroy();
    }
}
