/*
 * Drives the Vale screen of one vehicle on the HMS map from start to finish. The test opens the
 * screen through the vehicle's marker and its options dialog, switches the alarm on with a 900 m
 * distance and sends it. It then reads the stored alarm back by running FetchAlarmTask through
 * TestServer. A second MainActivity reopens the same screen to check that the saved state is
 * loaded, then switches the alarm off and waits until the fetch finds none. Static Config fields
 * are shared between tests, which is why the @After method resets them.
 */
package com.obvatra.vts.infomobil.map;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.map.MapScreens.hmsMap;
import static com.obvatra.vts.infomobil.map.MapScreens.marker;
import static com.obvatra.vts.infomobil.map.MapScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.FetchAlarm;
import com.obvatra.vts.infomobil.model.Alarm;
import com.obvatra.vts.infomobil.task.FetchAlarmTask;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ValeTest {

    /** Later tests start as on a phone that is not a Huawei one. */
    @After
    public void leaveHuawei() {
        Config.IS_HMS = false;
    }

    /** The alarm is saved at the phone's position with the chosen distance, then removed. */
    @Test
    public void alarmSavedAndRemoved() {
        MainActivity activity = MapScreens.open(true);
        openVale(activity);
        Switch on = activity.findViewById(R.id.vale_switch);
        // The switch has to start off. The test ends by removing the alarm it made, so a rerun
        // finds the same starting state.
        assertFalse(on.isChecked());
        on.setChecked(true);
        ((SeekBar) activity.findViewById(R.id.distance_seekbar)).setProgress(900);
        // The label follows the seek bar's progress directly, so progress 900 is shown as "900m".
        assertEquals("900m", ((TextView) activity.findViewById(R.id.distance_tw)).getText().toString());
        activity.findViewById(R.id.send_button).performClick();
        // Sending is asynchronous, so the test keeps polling the server until the alarm appears
        // instead of reading it once.
        waitFor(() -> alarm(activity) != null);
        Alarm alarm = alarm(activity);
        assertEquals(900f, alarm.getDistance(), 0f);
        // X and Y are floats, so they are compared with a tolerance of 1e-4 rather than exactly.
        assertEquals(29.0233f, alarm.getXcoor(), 1e-4f);
        assertEquals(40.9917f, alarm.getYcoor(), 1e-4f);

        // A fresh activity shows that the restored state comes from the server and not from the
        // first activity's views.
        MainActivity again = MapScreens.open(true);
        openVale(again);
        on = again.findViewById(R.id.vale_switch);
        assertTrue(on.isChecked());
        assertEquals("900m", ((TextView) again.findViewById(R.id.distance_tw)).getText().toString());
        on.setChecked(false);
        again.findViewById(R.id.send_button).performClick();
        // Switching off and sending should remove the alarm. The wait ends once alarm returns
        // null.
        waitFor(() -> alarm(again) == null);
    }

    /** Map → the vehicle "34 ABC 101" (no alarm in the seed) → its options → Vale, loaded. */
    private static void openVale(MainActivity activity) {
        hmsMap(activity);
        tap(activity, marker(activity, "34 ABC 101"));
        waitFor(() -> activity.findViewById(R.id.bottom_sheet_mobile).getVisibility() == View.VISIBLE);
        tap(activity, marker(activity, "34 ABC 101"));
        // The first tap on the marker only opens the bottom sheet. The second tap leaves the
        // options dialog in Config.mobileOptionsDialog, and its Vale button is clicked here.
        Config.mobileOptionsDialog.findViewById(R.id.valeButton).performClick();
        idle();
        // The wait needs both the Vale views and the closed options dialog, so later findViewById
        // calls reach the Vale screen.
        waitFor(() -> activity.findViewById(R.id.vale_switch) != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("34 ABC 101", ((TextView) activity.findViewById(R.id.mobile_alias)).getText().toString());
    }

    private static Alarm alarm(MainActivity activity) {
        // Runs FetchAlarmTask through TestServer.run and returns the alarm inside the FetchAlarm
        // result, or null when there is no result. The string arguments are passed on as they
        // stand.
        FetchAlarm fetched = (FetchAlarm) TestServer.run(r -> new FetchAlarmTask(activity, "0", "1", "1001", "LEAVELOCATION_ALARM", r));
        return fetched == null ? null : fetched.getAlarm();
    }
}
