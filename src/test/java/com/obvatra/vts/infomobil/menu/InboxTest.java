/*
 * Tests the notification inbox, the notification settings and the events screens reached from the
 * menu. Tests sign in through MenuScreens.openMenu as different seed users, with or without the
 * HMS map. The inbox list is nested: today returns the inner list of the first day row, and
 * MenuScreens.row picks a laid-out row by the start of its text. Map checks read markers from the
 * HMS MapView once getMap is non-null, so those tests pass hms true. Settings state is read back
 * from the static Config.notificationSettings through status.
 */
package com.obvatra.vts.infomobil.menu;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.menu.MenuScreens.openMenu;
import static com.obvatra.vts.infomobil.menu.MenuScreens.row;
import static com.obvatra.vts.infomobil.menu.MenuScreens.tap;
import static com.obvatra.vts.infomobil.menu.MenuScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.menu.NotificationSettingsFragment;
import com.obvatra.vts.infomobil.model.NotificationSettings;
import com.obvatra.vts.infomobil.util.Config;

import com.huawei.hms.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Menu → Notifications (list, detail, mark one, remove all), notification settings, and the events screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class InboxTest {

    /** The app's statics outlive a test: later tests expect the Google variant again. */
    @After
    public void googleVariantAgain() {
        Config.IS_HMS = false;
    }

    private static RecyclerView today(MainActivity activity) {
        RecyclerView days = activity.findViewById(R.id.recycler_notifications);
        // Waits for at least one day row to be laid out, since getChildAt(0) is null before that.
        waitFor(() -> days.getChildCount() > 0);
        return days.getChildAt(0).findViewById(R.id.notificationDayRecycler);
    }

    @Test
    public void notificationsShowADetailThenOneAndThenAllAreRemoved() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, false);
        tap(activity, R.id.notifications);
        RecyclerView list = today(activity);
        // Both the adapter count and the laid-out children must reach 5, because row only searches
        // children that are laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() == 5);

        // The row is matched by its notifDate text starting with the alias, and a click on its
        // cell frame opens the detail.
        row(list, R.id.notifDate, "34 GHI 303").findViewById(R.id.notificationDateCellFrame).performClick();
        // The detail view exists before its text is filled, so the wait also needs a non-empty
        // alias.
        waitFor(() -> activity.findViewById(R.id.aliasEvent) != null
                && ((TextView) activity.findViewById(R.id.aliasEvent)).getText().length() > 0);
        assertEquals("34 GHI 303", ((TextView) activity.findViewById(R.id.aliasEvent)).getText().toString());
        // Only the ", 09:05" ending is checked. The test does not fix the text in front of it.
        assertTrue(((TextView) activity.findViewById(R.id.timeEvent)).getText().toString().endsWith(", 09:05"));
        tap(activity, R.id.backButtonEventDetail);

        // Going back rebuilds the list, so a new reference is taken instead of reusing list.
        RecyclerView back = today(activity);
        waitFor(() -> back.getChildCount() == 5);
        // delete_layout removes this row, so the day list drops from 5 items to 4.
        row(back, R.id.notifDate, "34 GHI 303").findViewById(R.id.delete_layout).performClick();
        waitForToast("Notification removed");
        waitFor(() -> today(activity).getAdapter().getItemCount() == 4);

        tap(activity, R.id.removeAll);
        waitForToast("All notifications removed");
        // With everything removed, the screen opens a dialog whose message reads "No
        // notifications".
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No notifications", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aNotificationIsShownOnTheHmsMapWithoutLocationPermission() {
        // The viewer signs in with hms true, and no permission is granted here. The marker must
        // still appear.
        MainActivity activity = openMenu(TestServer.VIEWER, TestServer.VIEWER_PASSWORD, true);
        tap(activity, R.id.notifications);
        row(today(activity), R.id.notifDate, "06 JKL 404").findViewById(R.id.notificationDateCellFrame).performClick();
        waitFor(() -> activity.findViewById(R.id.mapViewEvents) != null);
        MapView map = activity.findViewById(R.id.mapViewEvents);
        waitFor(() -> map.getMap() != null && map.getMap().getMarkers().size() == 1);
        // The marker's title must be the event code description of the notification the app stored
        // in Config.selectedNotification.
        assertEquals(Config.selectedNotification.getEventCodeDesc(), map.getMap().getMarkers().get(0).getTitle());
    }

    @Test
    public void aNotificationSettingIsSwitchedOn() {
        MainActivity activity = openMenu("owner", "owner123", false);
        tap(activity, R.id.settings);
        tap(activity, R.id.notificationSettings);
        RecyclerView list = activity.findViewById(R.id.recyclerNotificationSettings);
        // Setting names in this list start with a tab, so the search text includes one.
        CompoundButton toggle = row(list, R.id.setting, "\tKontak kapandı").findViewById(R.id.settingSwitch);
        assertEquals(false, toggle.isChecked());
        toggle.setChecked(true);
        // Each switch change shows a toast with the setting name and its new state.
        waitForToast("Kontak kapandı: on");
        // After switching on, the stored status for IGNITION_OFF must become "1".
        waitFor(() -> status("IGNITION_OFF").equals("1"));
        // The toggle found earlier may belong to a replaced row, so the row and its switch are
        // looked up again.
        CompoundButton again = row(activity.findViewById(R.id.recyclerNotificationSettings), R.id.setting, "\tKontak kapandı").findViewById(R.id.settingSwitch);
        assertTrue(again.isChecked());
        again.setChecked(false);
        waitForToast("Kontak kapandı: off");
        // The list reloads after each switch; let that reload land on this screen.
        RecyclerView shown = activity.findViewById(R.id.recyclerNotificationSettings);
        // Comparing against NotificationSettingsFragment.mAdapter checks that the list on screen
        // uses the fragment's latest adapter.
        waitFor(() -> status("IGNITION_OFF").equals("0") && shown.getAdapter() == NotificationSettingsFragment.mAdapter);
    }

    /**
     * Searches the static settings list for the key one entry at a time. It returns "" when the
     * list is null or has no such key, so the equals checks in the waits simply keep polling.
     */
    private static String status(String key) {
        if (Config.notificationSettings != null)
            for (NotificationSettings s : Config.notificationSettings)
                if (s.getKey().equals(key))
                    return s.getStatus();
        return "";
    }

    @Test
    public void eventsListOpensTheEventOnTheMap() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, true);
        // Fine location is granted here, unlike in the last test, which follows the same path
        // without it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(activity, R.id.events);
        waitFor(() -> activity.findViewById(R.id.recycler_events) != null);
        RecyclerView list = activity.findViewById(R.id.recycler_events);
        row(list, R.id.eventDes, "Hız limiti aşıldı").findViewById(R.id.eventFrame).performClick();
        waitFor(() -> activity.findViewById(R.id.aliasEvent) != null
                && ((TextView) activity.findViewById(R.id.aliasEvent)).getText().length() > 0);
        // The alias shown must be the one of the event the app stored in Config.selectedEvent.
        assertEquals(Config.selectedEvent.getAlias(), ((TextView) activity.findViewById(R.id.aliasEvent)).getText().toString());
        // The time must be two digits, a word without spaces and a four-digit year, separated by
        // single spaces.
        assertTrue(((TextView) activity.findViewById(R.id.timeEvent)).getText().toString().matches("\\d\\d \\S+ \\d{4}"));
        MapView map = activity.findViewById(R.id.mapViewEvents);
        waitFor(() -> map.getMap() != null && map.getMap().getMarkers().size() == 1);
        assertEquals("Hız limiti aşıldı", map.getMap().getMarkers().get(0).getTitle());
    }

    /** Showing where an event happened needs no location permission of the phone. */
    @Test
    public void eventShownOnTheMapWithoutLocationPermission() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, true);
        tap(activity, R.id.events);
        waitFor(() -> activity.findViewById(R.id.recycler_events) != null);
        RecyclerView list = activity.findViewById(R.id.recycler_events);
        row(list, R.id.eventDes, "Hız limiti aşıldı").findViewById(R.id.eventFrame).performClick();
        waitFor(() -> activity.findViewById(R.id.mapViewEvents) != null);
        MapView map = activity.findViewById(R.id.mapViewEvents);
        waitFor(() -> map.getMap() != null && map.getMap().getMarkers().size() == 1);
        assertEquals("Hız limiti aşıldı", map.getMap().getMarkers().get(0).getTitle());
    }
}
