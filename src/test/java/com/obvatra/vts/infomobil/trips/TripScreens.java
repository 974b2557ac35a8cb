package com.obvatra.vts.infomobil.trips;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.SplashActivity;
import com.obvatra.vts.infomobil.fragment.trips.TripsFragment;
import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.util.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as the host would (splash, sign-in of the seed user, main screen) and opens its trips tab. */
final class TripScreens {

    private TripScreens() {
    }

    /**
     * hms: on a device made by HUAWEI, so the splash screen picks the HMS screens. Without Google
     * Play services the Google map never loads the fleet, so there the vehicles tab is visited
     * first, as it loads it.
     */
    static MainActivity openTripsTab(boolean hms) {
        TestServer.start();
        String maker = hms ? "HUAWEI" : "Google";
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ShadowSystemProperties.override("ro.product.manufacturer", maker);
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals(hms, Config.IS_HMS);
        // the splash hands over to the login screen after a second; that start is not followed
        advance(1000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        Config.clearAllData();
        Register.signup = false;
        Register.userName = "demo";
        Register.password = "demo123";
        new Register(RuntimeEnvironment.getApplication());
        assertTrue("seed user signs in", Register.validation);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Config.user != null);
        if (!hms) {
            activity.bottomNavigationView.setSelectedItemId(R.id.action_mobiles);
        }
        waitFor(() -> Config.mobileList != null);
        activity.bottomNavigationView.setSelectedItemId(R.id.action_trips);
        waitFor(() -> activity.findViewById(R.id.listButtonTrips) != null);
        return activity;
    }

    /** Opens the vehicle sheet and taps the vehicle's row, as a user would. */
    static void pickVehicle(MainActivity activity, String alias) {
        activity.findViewById(R.id.spinnerMobilesTrip).performClick();
        idle();
        TripsFragment trips = (TripsFragment) activity.getSupportFragmentManager().findFragmentByTag("Trips");
        View row = findRow(trips.recyclerViewMobiles, alias);
        row.findViewById(R.id.cellFrame).performClick();
        idle();
    }

    /** The laid-out row of a list whose textCellFrame text starts with the given text. */
    static View findRow(RecyclerView list, String text) {
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textCellFrame);
            if (t != null && t.getText().toString().startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + text);
        return null;
    }

    /** Lets time pass on the main looper (timers, animations, delayed posts). */
    static void advance(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets time pass on the main looper in small steps until the condition holds. */
    static void advanceUntil(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
