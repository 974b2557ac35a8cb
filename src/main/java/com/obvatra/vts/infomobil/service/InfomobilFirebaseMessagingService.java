/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new registration token is put into
 * Config.deviceID and saved under "firebase_token" in the private "FB_TOKEN" preferences. An
 * incoming message is checked twice, in order. Any data entries enqueue one InfomobilWorker run
 * through WorkManager, and a notification part is posted as a local notification that opens
 * ResultActivity. A message carrying both parts does both.
 */
package com.obvatra.vts.infomobil.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.ResultActivity;
import com.obvatra.vts.infomobil.util.Config;

import java.util.Collections;

public class InfomobilFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "InfomobilFbMsgService";
    /**
     * Preference handles are assigned only inside onNewToken and are used nowhere else in this
     * class.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    /**
     * Stores the new token in Config and in the "FB_TOKEN" preferences.
     */
    @Override
    public void onNewToken(String token) {
        // The token goes into the static Config first, so code reading Config sees it at once,
        // before the preference write below reaches disk.
        Config.deviceID=token;
        settings = getSharedPreferences("FB_TOKEN", Context.MODE_PRIVATE);
        editor=settings.edit();
        editor.putString("firebase_token",token);
        // apply() queues the write asynchronously and reports no failure, so onNewToken returns
        // without waiting for storage.
        editor.apply();
        sendRegistrationToServer(token);
    }

    /**
     * Builds a one-shot request for InfomobilWorker with no input data and no constraints, then
     * enqueues it as a chain of one item. If WorkManager has no instance, the
     * IllegalStateException propagates out of onMessageReceived.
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
        // Request code 100 is used with an intent that has no extras, so every notification shares
        // the same PendingIntent. Above API level R (that is, 31 and later), FLAG_IMMUTABLE is
        // passed because Android 12 requires a mutability flag; older levels pass 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent,(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) ? PendingIntent.FLAG_IMMUTABLE : 0);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is the app name and the text is the message body, which can be null when the
        // notification part has no body. Auto-cancel dismisses the notification on tap.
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
            // Re-creating a channel with an id that already exists does not reset its importance,
            // so running this for every message only refreshes the channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 100 makes each new message replace the one already shown instead of
        // stacking.
        notificationManager.notify(100 /* ID of notification */, notificationBuilder.build());
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData() is a map, and any entry at all schedules the worker, whatever its keys or
        // values.
        if (remoteMessage.getData().size() > 0) {
            scheduleJob();
        }

        // This check is independent of the data branch, so a message with only a notification part
        // reaches here without scheduling work.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }
}
