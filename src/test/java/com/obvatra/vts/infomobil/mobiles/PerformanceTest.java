/*
 * Drives the performance tab for a vehicle chosen through the tab's own vehicle list. The tests
 * check yesterday's scores, leaving the tab before the scores arrive, and the refusal toasts for
 * no vehicle, a range over 30 days and an end before its start. customRange and pick set custom
 * dates through the real DatePickerDialog. shown returns the fragment in the main container, and
 * the tests use its type to tell which screen is up.
 */
package com.obvatra.vts.infomobil.mobiles;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.mobiles.MobileScreens.openTab;
import static com.obvatra.vts.infomobil.mobiles.MobileScreens.row;
import static com.obvatra.vts.infomobil.mobiles.MobileScreens.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.ServiceConfig;
import com.obvatra.vts.infomobil.fragment.mobiles.MobileFragment;
import com.obvatra.vts.infomobil.fragment.performance.PerformanceFragment;
import com.obvatra.vts.infomobil.fragment.performance.PerformanceSelectedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The "performance" tab against the stand-in. Yesterday's seed events score 34 ABC 101 at 76
 * (Sert fren 70, Rölanti 82), 34 GHI 303 at 66 and 35 PRS 606 at 88: rank 2 of 3, company mean 77.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PerformanceTest {

    private MainActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the current fragment on each call, so a wait condition sees any fragment replacement.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.viewlayout);
    }

    /**
     * With a null alias, stops once the tab is shown, leaving no vehicle chosen. Otherwise it
     * opens the vehicle list, clicks the cellFrame view of the row whose text starts with the
     * alias, and checks that the chosen alias is shown.
     */
    private void open(String alias) {
        activity = openTab(R.id.action_performance);
        waitFor(() -> shown() instanceof PerformanceFragment && activity.findViewById(R.id.selected_mobile) != null);
        if (alias == null) return;
        activity.findViewById(R.id.selected_mobile).performClick();
        idle();
        RecyclerView vehicles = ((PerformanceFragment) shown()).recyclerViewMobiles;
        row(vehicles, R.id.textCellFrame, alias).findViewById(R.id.cellFrame).performClick();
        idle();
        assertEquals(alias, text(R.id.selected_mobile));
    }

    @Test
    public void showsRankCompanyMeanAndEventBarsForYesterday() {
        open("34 ABC 101");
        activity.findViewById(R.id.listButtonPerformance).performClick();
        // The scores load asynchronously, so the test waits for the fragment to change and for the
        // rank text to be filled in, not just to exist.
        waitFor(() -> shown() instanceof PerformanceSelectedFragment && activity.findViewById(R.id.order) != null && text(R.id.order).length() > 0);
        idle();
        // These values follow the class comment: 34 ABC 101 ranks 2 of 3 scored vehicles, and the
        // mean of 76, 66 and 88 is 230/3 = 76.67, which is shown as 77.
        assertEquals("2", text(R.id.order));
        assertEquals("3", text(R.id.orderAll));
        assertEquals("77", text(R.id.companyMean));
        assertEquals("76", text(R.id.mobileScore));
        RecyclerView bars = activity.findViewById(R.id.progress_bar_recycler);
        // The bars must appear in this order with these values, exactly as the server's answer
        // gives them.
        assertEquals(Arrays.asList("Sert fren", "Rölanti"), rowTexts(bars, R.id.eventCodeTextView));
        assertEquals(Arrays.asList("3", "12"), rowTexts(bars, R.id.progress));
    }

    /** Another tab taken while the scores load: their late answer leaves that tab on screen. */
    @Test
    public void leavingBeforeTheScoresComeStaysOnTheOtherTab() throws InterruptedException {
        open("34 ABC 101");
        // The hit count is recorded first, so the wait below detects this request and not earlier
        // ones to the same path.
        int before = TestServer.hits("driveperformance");
        // Holding the dispatcher monitor keeps the scores request from completing until the tab
        // has already changed to mobiles.
        synchronized (ServiceConfig.getClient().dispatcher()) {
            activity.findViewById(R.id.listButtonPerformance).performClick();
            activity.bottomNavigationView.setSelectedItemId(R.id.action_mobiles);
            idle();
        }
        // Waits until the request has reached the server. The loop then gives about a second, 50
        // rounds of idle plus 20 ms, for the late answer and its main-thread callbacks to run.
        waitFor(() -> TestServer.hits("driveperformance") > before);
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        // If the late answer had switched screens, a PerformanceSelectedFragment would be shown
        // here instead.
        assertTrue(shown() instanceof MobileFragment);
    }

    @Test
    public void noVehicleChosenAsksForOne() {
        open(null);
        activity.findViewById(R.id.listButtonPerformance).performClick();
        idle();
        // Compares against the string resource, so the check does not depend on the toast's
        // wording.
        assertEquals(activity.getString(R.string.select_mobile), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof PerformanceFragment);
    }

    @Test
    public void rangeOfMoreThan30DaysIsRefused() {
        open("34 ABC 101");
        // Start 40 days ago and end today: a 40-day span, over the 30-day limit.
        customRange(40, 0);
        assertEquals(activity.getString(R.string.maxDaysTrip), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof PerformanceFragment);
    }

    @Test
    public void endBeforeStartIsRefused() {
        open("34 ABC 101");
        // Start 5 days ago and end 10 days ago, so the end comes before the start.
        customRange(5, 10);
        assertEquals(activity.getString(R.string.startDaysError), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof PerformanceFragment);
    }

    /** Chooses "Date interval", picks both dates (days before today) in their pickers, and taps List. */
    private void customRange(int startDaysAgo, int endDaysAgo) {
        Spinner range = activity.findViewById(R.id.spinner2);
        // Position 3 is "Date interval"; reordering the spinner's entries would break this.
        range.setSelection(3);
        idle();
        pick(R.id.startDateP, startDaysAgo);
        pick(R.id.endDateP, endDaysAgo);
        activity.findViewById(R.id.listButtonPerformance).performClick();
        idle();
    }

    private void pick(int field, int daysAgo) {
        activity.findViewById(field).performClick();
        idle();
        // Assumes the tap opened a date picker; any other dialog fails the cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar rolls the month and year back as needed. Calendar.MONTH is zero-based, the same
        // as updateDate expects. The positive button then confirms the date into the field.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
