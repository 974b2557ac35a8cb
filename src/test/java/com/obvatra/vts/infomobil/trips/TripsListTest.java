/*
 * Checks the trips tab's day list and totals bar for the seed vehicle. Each test signs in and
 * opens the tab through TripScreens and picks the vehicle from its sheet. Some tests then set a
 * custom range through the date spinner and date picker before tapping the list button. Refusals
 * are checked by the latest toast and by the absence of the "TripSelected" fragment. The 1000dp
 * height leaves room for three day rows to be laid out at once, since titles are read from
 * laid-out children.
 */
package com.obvatra.vts.infomobil.trips;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.ServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The trips tab: a vehicle's trips per day for today or a chosen range, with the range totals (seed vehicle 34 ABC 101). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h1000dp-mdpi")
public class TripsListTest {

    @Test
    public void todaysTripsOfTheChosenVehicle() {
        // true makes TripScreens report a HUAWEI device, so the app takes its HMS screens.
        MainActivity activity = TripScreens.openTripsTab(true);
        TripScreens.pickVehicle(activity, "34 ABC 101");
        assertEquals("34 ABC 101", ((TextView) activity.findViewById(R.id.selected_mobile)).getText().toString());

        activity.findViewById(R.id.listButtonTrips).performClick();
        RecyclerView days = waitForDays(activity, 1);
        assertEquals(activity.getString(R.string.today), dayTitle(days, 0));
        // Each day row holds its own nested trip list. The totals below add the two trips: 14.6 +
        // 17.9 = 32.5 km, 45 + 48 = 93 min, and (19 + 22) / 2 = 20.5 is shown as 20.
        assertEquals(2, ((RecyclerView) days.getChildAt(0).findViewById(R.id.tripDayRecycler)).getAdapter().getItemCount());
        // 14.6 km in 45 min and 17.9 km in 48 min, top speed 104; mean of the trips' average speeds (19 and 22)
        assertTotals(activity, "32.5", "93", "20", "104");
    }

    @Test
    public void customRangeListsEachDayWithTheRangeTotals() {
        MainActivity activity = TripScreens.openTripsTab(true);
        TripScreens.pickVehicle(activity, "34 ABC 101");
        // With 3 days back the range runs over four calendar days, from three days ago through
        // today.
        chooseCustomRange(activity, 3);

        activity.findViewById(R.id.listButtonTrips).performClick();
        RecyclerView days = waitForDays(activity, 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(dayTitle(days, i));
        }
        // Days are listed newest first, so row 0 is today.
        assertEquals(activity.getString(R.string.today), titles.get(0));
        assertEquals(activity.getString(R.string.yesterday), titles.get(1));
        // the day three days back has one trip; two days back has none and is not listed
        assertEquals(1, ((RecyclerView) days.getChildAt(2).findViewById(R.id.tripDayRecycler)).getAdapter().getItemCount());
        // Range totals add all listed days: today's 93 min are part of the 285, leaving 192 min
        // for the other two days.
        assertTotals(activity, "87.5", "285", "18", "104");
    }

    /** While the days load again after a pull, the list keeps the days it shows and scrolls through them. */
    @Test
    @Config(qualifiers = "w360dp-h470dp-mdpi")
    public void daysStayListedAndScrollWhileTheyReload() throws ReflectiveOperationException {
        // The 470dp screen is too short for all three days, so the list has to scroll.
        MainActivity activity = TripScreens.openTripsTab(true);
        TripScreens.pickVehicle(activity, "34 ABC 101");
        chooseCustomRange(activity, 3);
        activity.findViewById(R.id.listButtonTrips).performClick();
        waitFor(() -> activity.findViewById(R.id.recyclerTrips) != null && activity.findViewById(R.id.totalLayout).isShown());
        RecyclerView days = activity.findViewById(R.id.recyclerTrips);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh1);
        assertTrue(days.getChildCount() < 3);

        // Holding this monitor blocks any thread that enters one of the dispatcher's synchronized
        // methods, which holds the reload midway while the list is still on screen.
        synchronized (ServiceConfig.getClient().dispatcher()) {
            // What a pull on the list ends in, as the screen's own first load does it.
            refresh.setRefreshing(true);
            // setRefreshing(true) alone never calls the listener, so the private mListener field
            // is read and onRefresh is called directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // Scans every JVM thread for one that is blocked inside a method named UpdateData,
            // which shows the reload has reached that point and is held on the monitor.
            waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("UpdateData"))));
            // Scrolling well past the end shows the list still lays out and moves through its rows
            // while the reload is held.
            days.scrollBy(0, 2000);
            idle();
            assertEquals(3, days.getAdapter().getItemCount());
            assertTrue(days.getChildCount() > 0);
        }
        // Once the block is left, the reload finishes and clears the refreshing flag.
        waitFor(() -> !refresh.isRefreshing());
        // After the reload the same three days are still listed.
        assertEquals(3, days.getAdapter().getItemCount());
    }

    @Test
    public void listNeedsAVehicle() {
        // No vehicle is picked here, so the list button must refuse.
        MainActivity activity = TripScreens.openTripsTab(true);

        activity.findViewById(R.id.listButtonTrips).performClick();
        idle();
        assertEquals(activity.getString(R.string.select_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TripSelected"));
    }

    @Test
    public void rangeOfMoreThanSevenDaysIsRefused() {
        MainActivity activity = TripScreens.openTripsTab(true);
        TripScreens.pickVehicle(activity, "34 ABC 101");
        // Eight days back is one day over the seven-day limit.
        chooseCustomRange(activity, 8);

        activity.findViewById(R.id.listButtonTrips).performClick();
        idle();
        assertEquals(activity.getString(R.string.maxDaysTrip), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TripSelected"));

        // seven days back is still allowed
        chooseCustomRange(activity, 7);
        activity.findViewById(R.id.listButtonTrips).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TripSelected") != null);
    }

    /** Custom interval in the date spinner, start date picked daysBack days before today, end today. */
    private static void chooseCustomRange(MainActivity activity, int daysBack) {
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(4);
        // Gives the main looper time to deliver the spinner selection before the start date is
        // tapped.
        TripScreens.advance(100);
        activity.findViewById(R.id.startDate).performClick();
        // The start date field opens a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysBack);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed on
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The date only reaches the screen when the positive button is clicked.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static RecyclerView waitForDays(MainActivity activity, int count) {
        // The adapter can report the days before the list lays them out, so both counts must match
        // before dayTitle reads rows with getChildAt. A shown totalLayout means the totals are
        // filled in.
        waitFor(() -> activity.findViewById(R.id.recyclerTrips) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerTrips)).getAdapter().getItemCount() == count
                && ((RecyclerView) activity.findViewById(R.id.recyclerTrips)).getChildCount() == count
                && activity.findViewById(R.id.totalLayout).isShown());
        return activity.findViewById(R.id.recyclerTrips);
    }

    private static String dayTitle(RecyclerView days, int i) {
        // getChildAt(i) is the i-th laid-out row, which equals day i only while the list is
        // scrolled to the top.
        return ((TextView) days.getChildAt(i).findViewById(R.id.day)).getText().toString();
    }

    /**
     * The shown text is compared exactly, so the formatting (one decimal for km, whole numbers for
     * minutes and speeds) is part of the check.
     */
    private static void assertTotals(MainActivity activity, String km, String minutes, String averageSpeed, String maxSpeed) {
        assertEquals(km, ((TextView) activity.findViewById(R.id.totalDistance)).getText().toString());
        assertEquals(minutes, ((TextView) activity.findViewById(R.id.totalTime)).getText().toString());
        assertEquals(averageSpeed, ((TextView) activity.findViewById(R.id.averageSpeed)).getText().toString());
        assertEquals(maxSpeed, ((TextView) activity.findViewById(R.id.maxSpeed)).getText().toString());
    }
}
