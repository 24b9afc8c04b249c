/*
 * Handles Firebase Cloud Messaging: messages with a notification body become a system notification
 * that opens SplashActivity, and registration tokens go to PushTokenManager. Tokens come either
 * from fetchFcmToken, which completes asynchronously in handleTokenResult, or from onNewToken when
 * the library refreshes them; both paths end in sendTokenToServer. For a message,
 * onMessageReceived adds two keys to the data map and showNotification copies that map and the
 * message intent's extras into the launch intent.
 */
package com.zenvivo.tellus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvivo.tellus.view.activity.splash.SplashActivity;

import io.aigaia.call.R;

import java.util.Map;

import push.PushTokenManager;
import com.google.android.gms.tasks.Task;

import model.PushInfoModel;

import account.AccountManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static String TAG = "MyFirebaseMessagingService";

    /**
     * The flag is passed unchanged to PushTokenManager.updateToken; this call returns at once and
     * the token is handled later by the listener.
     */
    public static void fetchFcmToken(boolean isPushTokenRegister) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener((t) -> handleTokenResult(isPushTokenRegister, t));
    }

    private static void handleTokenResult(boolean isPushTokenRegister, Task<String> t) {
        // A failed task logs its exception and sends nothing, so no token update reaches
        // PushTokenManager on this path.
        if (!t.isSuccessful()) {
            Log.w(TAG, "Fetching FCM registration token failed", t.getException());
            return;
        }

        // Get new FCM registration token
        String token = t.getResult();
        Log.i(TAG, "getToken firbase token :" + token);
        sendTokenToServer(token, isPushTokenRegister);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception ends handling with a log line, without a notification or a rethrow.
        try {
            Log.e(TAG, "===> MessageService: onMessageReceived " + remoteMessage);
            Map<String, String> data = remoteMessage.getData();
            // The check runs before the two extra keys are added, so onDataPayloadReceived only
            // fires for messages whose sender supplied data.
            if (!data.isEmpty()) {
                onDataPayloadReceived();
            }

            data.put("messageId", remoteMessage.getMessageId());
            String googleCid = remoteMessage.toIntent().getStringExtra("google.c.a.c_id");
            data.put("googleCid", googleCid);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Only messages with a notification part and a non-null body produce a notification;
            // data-only messages get their keys added but show nothing.
            if (remoteMessage.getNotification() != null) {
                Log.e(TAG, "===> MessageService: Message Notification Body: " + remoteMessage.getNotification().getBody());
                String msgBody = remoteMessage.getNotification().getBody();
                if (remoteMessage.getNotification().getBody() != null) {
                    showNotification(msgBody, data, remoteMessage.toIntent());
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && notificationManager != null)
                notificationManager.areNotificationsEnabled();
        } catch (Exception e) {
            Log.e(TAG, "===> MessageService: handling the message failed", e);
        }
    }

    private void showNotification(String msgBody, Map<String, String> data, Intent messageIntent) {
        Intent intent = new Intent(this, SplashActivity.class);

        // Holds the last data value starting with the prefix tested below; later matches overwrite
        // earlier ones, and it stays null when none match. Every entry is also copied into the
        // launch intent as a string extra.
        String hicallData = null;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            Log.e(TAG, "===> MessageService: Message Notification entry.getValue(): " + entry.getValue());
            intent.putExtra(entry.getKey(), entry.getValue());
            if (entry.getValue() != null && entry.getValue().startsWith("hicall")) {
                hicallData = entry.getValue();
                Log.e(TAG, "===> MessageService: Message Notification entry.Key(): " + entry.getKey());
            }
        }
        PushInfoModel pushInfoModel = new PushInfoModel();
        pushInfoModel.setHicallData(hicallData);
        pushInfoModel.setContent(msgBody);
        // The message intent's extras are merged in after the data entries, so a key present in
        // both ends up with the extras' value; ACCESS and the serialized PushInfoModel ride along
        // in the same bundle.
        Bundle bundle = messageIntent.getExtras();
        bundle.putString("ACCESS", "PUSH");
        bundle.putSerializable("HC_PUSH_INFO_MODEL", pushInfoModel);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent
        // whose extras are replaced by the newest message's.
        pendingIntent = PendingIntent.getActivity(this, 0  /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.mipmap.logo).setContentTitle(getString(R.string.app_name)).setContentText(msgBody).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "DreamFace Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 means each new notification replaces the one still showing instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());


    }

    private void onDataPayloadReceived() {
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // The logged-in state decides the register flag for tokens the library refreshes on its
        // own.
        sendTokenToServer(token, AccountManager.isLoggedIn());
    }

    private static void sendTokenToServer(String token, boolean isPushTokenRegister) {
        PushTokenManager.INSTANCE.updateToken(token, isPushTokenRegister);
    }

}
