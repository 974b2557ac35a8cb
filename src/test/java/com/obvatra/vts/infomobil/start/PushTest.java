/*
 * Feeds one push message straight into the app's Firebase messaging service and follows both
 * halves of it. The first is the notification it raises, whose tap opens ResultActivity; the
 * second is the WorkManager job started by its data part. Notifications and started activities are
 * read through Robolectric shadows, and the worker's state is polled from WorkManager by its
 * class-name tag.
 */
package com.obvatra.vts.infomobil.start;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.obvatra.vts.infomobil.activity.ResultActivity;
import com.obvatra.vts.infomobil.service.InfomobilFirebaseMessagingService;
import com.obvatra.vts.infomobil.service.InfomobilWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushWithNotificationRaisesItAndItsTapOpensTheResultScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the service and onMessageReceived is called directly, so no Firebase
        // connection is involved.
        InfomobilFirebaseMessagingService service = Robolectric.setupService(InfomobilFirebaseMessagingService.class);
        Bundle push = new Bundle();
        // The gcm.n. keys give the RemoteMessage a notification part with the body below; alarm is
        // an ordinary data entry.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.body", "34 ABC 101 exceeded the speed limit");
        push.putString("alarm", "SPEED");
        service.onMessageReceived(new RemoteMessage(push));

        // The test expects the service to post its notification under id 100.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("34 ABC 101 exceeded the speed limit", shadowOf(notification).getContentText());
        // Sending the content intent stands in for a tap; the activity it starts is then read from
        // the application's shadow.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), opened.getComponent().getClassName());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, opened).setup().get();
        // Main-looper time of 200 ms is let pass, and by then the result screen must have finished
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(result.isFinishing());

        // The data part of the same push ran the worker through WorkManager.
        waitFor(() -> {
            try {
                // Work is looked up by the worker's class name as tag; exactly one run must exist
                // and it must have succeeded, so a second run from the same push would also fail
                // the check.
                List<WorkInfo> runs = WorkManager.getInstance(app).getWorkInfosByTag(InfomobilWorker.class.getName()).get();
                return runs.size() == 1 && runs.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                // get() on the returned future throws checked exceptions the lambda can't pass on,
                // so they are rethrown as assertion failures.
                throw new AssertionError(e);
            }
        });
    }
}
