/*
 * Runs as a started service that downloads an app package and offers it for installation. onCreate
 * puts the service in the foreground on Android O and later and fixes the target path. Each start
 * command reads an apkUrl extra and calls downloadApk, which refuses to begin while another
 * download is active. Download callbacks drive updateNotification, which reuses notification id 1
 * to show progress, to show a finished notice with an install action, or to cancel on failure.
 * Both success and failure stop the service; success first launches installation of the file at
 * apkPath.
 */
package com.zenvivo.tellus.update;

import app.common.LanguageUtil;
import app.common.NotificationHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import app.download.DownloadCallback;

import app.net.assistant.AssistantApi;

import io.aigaia.call.R;

import java.io.File;

import utils.AppUtils;
import utils.LogUtil;
import utils.ToastUtil;

public class UpdateService extends Service {

    private final String tag = UpdateService.class.getSimpleName();
    private final String appName = "hicall";
    private String apkUrl;
    private String apkPath;
    /**
     * Guards against overlapping downloads; it is set before the request starts and cleared only
     * in the success and failure callbacks.
     */
    private boolean downloading = false;

    private void downloadApk(String apkUrl, final String apkPath) {
        if (downloading) {
            return;
        }
        downloading = true;
        File file = new File(apkPath);
        // Any leftover file at the path is removed so the new download writes a fresh copy.
        if (file.exists()) {
            file.delete();
        }
        AssistantApi.download(apkUrl, file, new DownloadCallback() {

            @Override
            public void onStart() {
                ToastUtil.show(getString(R.string.app_upgrade_app_start_loading));  //软件开始加载
                updateNotification(getString(R.string.app_upgrade_app_start_loading), 0);
            }

            @Override
            public void onProgress(int progress) {
                // Progress is drawn against a maximum of 100; a reported value of exactly 100
                // takes the finished branch of updateNotification and attaches the install action.
                updateNotification(getString(R.string.app_upgrade_download_progressing), progress);
            }

            @Override
            public void onSuccess(File file) {
                downloading = false;
                updateNotification(getString(R.string.app_upgrade_download_sucess), 100);
                // Installs from the service's apkPath, the same path the download was written to.
                AppUtils.installApk(getApplicationContext(),apkPath);
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, @Nullable String error, @Nullable Throwable exceptions) {
                downloading = false;
                updateNotification(getString(R.string.app_upgrade_download_fail), -1);
                stopSelf();
            }

            @Override
            public void onCancel() {
            }

        });
    }

    private void showForegroundNotification() {
        // Uses id 1, the same id updateNotification posts under, so progress updates replace this
        // foreground notification.
        startForeground(1, new NotificationHelper(this)
                .setFlags(Notification.FLAG_AUTO_CANCEL)
                .setAutoCancel(true)
                .build(getString(R.string.app_upgrade_title), getString(R.string.app_upgrade_msg),
                        R.mipmap.logo));
    }

    /**
     * 开启通知栏提示
     *
     * @param title    标题
     * @param progress 下载进度
     */
    protected void updateNotification(String title, int progress) {
        PendingIntent install = PendingIntent.getActivity(getApplicationContext(), 0,
                AppUtils.getInstallIntent(this, apkPath),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.update_notification_view);
        rv.setProgressBar(R.id.pb, 100, progress, false);
        rv.setTextViewText(R.id.tvTitle, title);

        NotificationHelper builder = new NotificationHelper(this);
        NotificationManager manager = builder.getNotificationManager();
        // A progress of -1 signals failure: the notification is cancelled instead of updated.
        if (progress == -1) {
            builder.cancel();
        } else if (progress == 100) {
            rv.setViewVisibility(R.id.pb, View.GONE);
            manager.notify(1,
                    builder.setContentIntent(install)
                            .setRemoteViews(rv)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setFlags(Notification.FLAG_AUTO_CANCEL)
                            .setAutoCancel(true)
                            .build(title, title, R.drawable.small_logo));
        } else {
            rv.setViewVisibility(R.id.pb, View.VISIBLE);
            manager.notify(1,
                    builder.setRemoteViews(rv)
                            .setFlags(Notification.FLAG_AUTO_CANCEL)
                            .setAutoCancel(true)
                            .build(title, title, R.drawable.small_logo));
        }
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification();
        }
        LogUtil.log(tag, "UpdateService onCreate()");
        // onCreate runs before the first onStartCommand, so apkPath is set before downloadApk
        // reads it.
        apkPath = LanguageUtil.getDownloadPath(appName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log(tag, "UpdateService onStartCommand()");
        // A null intent occurs when the system restarts the service after killing it, under the
        // sticky mode that the default return value selects. There is no URL then, so the service
        // reports failure and stops.
        if (intent == null) {
            updateNotification(getString(R.string.app_upgrade_download_fail), -1);
            stopSelf();
        } else {
            apkUrl = intent.getStringExtra("apkUrl");
            // A second start during a download overwrites apkUrl, but downloadApk returns at once,
            // so the first download continues.
            downloadApk(apkUrl, apkPath);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
