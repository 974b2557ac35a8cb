/*
 * Robolectric tests of the user's notifications, the notification settings, the leave-location
 * alarm and the latest vehicle events against the seeded test server. There is no shared setup, so
 * each test logs in itself: as the viewer seed user for the notifications, as the full user
 * otherwise. The notification and settings lists are fetched by constructing
 * FetchUserNotifications and FetchNotificationSettings on the test thread, while changes go
 * through tasks run by TestServer.run. State is read again after each change to see its effect.
 */
package com.obvatra.vts.infomobil.db;

import static com.obvatra.vts.infomobil.TestServer.PASSWORD;
import static com.obvatra.vts.infomobil.TestServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.model.Alarm;
import com.obvatra.vts.infomobil.model.Event;
import com.obvatra.vts.infomobil.model.Notification;
import com.obvatra.vts.infomobil.model.NotificationSettings;
import com.obvatra.vts.infomobil.model.UserNotificationDay;
import com.obvatra.vts.infomobil.task.EventTask;
import com.obvatra.vts.infomobil.task.FetchAlarmTask;
import com.obvatra.vts.infomobil.task.NotificationRemoveAllTask;
import com.obvatra.vts.infomobil.task.NotificationRemoveTask;
import com.obvatra.vts.infomobil.task.RemoveAlarmTask;
import com.obvatra.vts.infomobil.task.SetAlarmTask;
import com.obvatra.vts.infomobil.task.SetAlarmToUserMobilesTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Notifications, notification settings, the vale alarm and vehicle events. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String today = LocalDate.now().toString();

    private List<Notification> unread(String from) {
        List<Notification> list = new ArrayList<>();
        // Flattens the per-day groups into one list, keeping the order of the days and of the
        // notifications inside each day.
        for (UserNotificationDay day : new FetchUserNotifications(context, from, today).getUserNotification().getUserNotificationDayList())
            list.addAll(day.getNotificationList());
        return list;
    }

    @Test
    public void notificationsListThenMarkOneThenMarkAll() {
        TestServer.login(context, TestServer.VIEWER, TestServer.VIEWER_PASSWORD);
        // The range runs from three days back to today.
        String from = LocalDate.now().minusDays(3).toString();
        List<Notification> list = unread(from);
        assertEquals(3, list.size());
        Notification second = list.get(1);
        String s = second.getPosTimeStamp();
        // Turns yyyyMMddHHmmss into "yyyy-MM-dd HH:mm:ss", the form the remove task takes; a stamp
        // ending in 091000 becomes "... 09:10:00".
        String stamp = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8) + " "
                + s.substring(8, 10) + ":" + s.substring(10, 12) + ":" + s.substring(12, 14);

        // The row number is cast to int so it is sent as a whole number; marking one notification
        // leaves two unread.
        assertTrue((Boolean) TestServer.run(d -> new NotificationRemoveTask(context, String.valueOf((int) second.getRowno()), stamp, d)));
        assertEquals(2, unread(from).size());
        // A row number the server does not know gives false.
        assertFalse((Boolean) TestServer.run(d -> new NotificationRemoveTask(context, "999", stamp, d)));

        // Marking all in the same range empties the unread list.
        assertTrue((Boolean) TestServer.run(d -> new NotificationRemoveAllTask(context, from, today, d)));
        assertTrue(unread(from).isEmpty());
    }

    private String status(String key) {
        for (NotificationSettings s : new FetchNotificationSettings(context).getNotificationSettingsList())
            if (s.getKey().equals(key))
                return s.getStatus();
        return null;
    }

    @Test
    public void notificationSettingSwitchesOnAndOff() {
        TestServer.login(context, USER, PASSWORD);
        // POWER_CUT starts switched off in the seed.
        assertEquals("0", status("POWER_CUT"));
        // The int 1 switches the setting on, and the returned message ends with ": on".
        String message = (String) TestServer.run(d -> new SetAlarmToUserMobilesTask(context, "POWER_CUT", 1, d));
        assertTrue(message.endsWith(": on"));
        assertEquals("1", status("POWER_CUT"));
        TestServer.run(d -> new SetAlarmToUserMobilesTask(context, "POWER_CUT", 0, d));
        assertEquals("0", status("POWER_CUT"));
    }

    private Alarm alarm(String mobile) {
        // getAlarm() is null when the vehicle has no leave-location alarm, as the checks before
        // setting and after removal show.
        return ((FetchAlarm) TestServer.run(d -> new FetchAlarmTask(context, "0", "1", mobile, "LEAVELOCATION_ALARM", d))).getAlarm();
    }

    @Test
    public void valeAlarmIsSetFetchedAndRemoved() {
        TestServer.login(context, USER, PASSWORD);
        String mobile = String.valueOf(TestServer.IDLING);
        assertNull(alarm(mobile));
        // Sets a 500 distance around the given longitude and latitude strings for the idling
        // vehicle.
        TestServer.run(d -> new SetAlarmTask(context, "500", "29.029", "40.9903", "LEAVELOCATION_ALARM", mobile, d));
        Alarm set = alarm(mobile);
        assertEquals(500, set.getDistance(), 0);
        // A newly set alarm comes back active.
        assertEquals(1, set.getActive_flag(), 0);
        TestServer.run(d -> new RemoveAlarmTask(context, "LEAVELOCATION_ALARM", mobile, d));
        assertNull(alarm(mobile));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventsAreTheNewestPerVehicle() {
        TestServer.login(context, USER, PASSWORD);
        List<Event> events = (List<Event>) TestServer.run(d -> new EventTask(context, d));
        // The list starts with the moving vehicle, whose event is at 09:31:12 today.
        assertEquals("34 ABC 101", events.get(0).getAlias());
        assertEquals(today + " 09:31:12", events.get(0).getPosTimeStamp());
        // That vehicle appears in exactly two entries.
        assertEquals(2, events.stream().filter(e -> e.getAlias().equals("34 ABC 101")).count());
    }
}
