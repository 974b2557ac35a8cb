/*
 * Receives Huawei Push Kit messages and handles them the same way as the Firebase service. A
 * non-empty data payload enqueues one InfomobilWorker run, and a notification part is posted
 * locally with a tap action that opens ResultActivity. Unlike the Firebase service, a new token
 * goes only to the base class and is not stored in Config or preferences.
 */
package com.obvatra.vts.infomobil.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.ResultActivity;

import java.util.Collections;

public class InfomobilHMSMessagingService extends HmsMessageService {

    private static final String TAG = "InfomobilHmsMsgService";

    @Override
    public void onNewToken(String token) {
        // Forwarding to super keeps HmsMessageService's own token handling in place.
        super.onNewToken(token);

    }

    /**
     * Enqueues a single constraint-free InfomobilWorker request. It throws IllegalStateException
     * when WorkManager has no instance, and that exception escapes onMessageReceived.
     */
    private void scheduleJob() {
        OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(InfomobilWorker.class).build();
        WorkManagerImpl instance = WorkManagerImpl.getInstance();
        if (instance != null) {
            instance.beginWith(Collections.singletonList(myWork)).enqueue();
        } else {
            throw new IllegalStateException("WorkManager is not initialized properly.  The most "
                    + "likely cause is that you disabled WorkManagerInitializer in your manifest "
                    + "but forgot to call WorkManager#initialize in your Application#onCreate or a "
                    + "ContentProvider.");
        }
    }

    private void handleNow() {
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.setPackage(getPackageName());
        // On API 31 and later, FLAG_IMMUTABLE is required; below that, 0 is passed. Request code
        // 100 with an extra-free intent means all notifications share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) ? PendingIntent.FLAG_IMMUTABLE : 0);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_infomobil)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Both the notification id 100 and the channel id match the Firebase service, so a message
        // from either push service replaces a notification posted by the other.
        notificationManager.notify(100 /* ID of notification */, notificationBuilder.build());
    }

    private void sendRegistrationToServer(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The HMS data payload is a string rather than a map, so any string of one or more
        // characters triggers the worker.
        if (remoteMessage.getData().length() > 0) {
            scheduleJob();
        }

        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }
}
