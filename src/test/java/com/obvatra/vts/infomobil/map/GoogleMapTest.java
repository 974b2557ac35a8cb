/*
 * Opens the main screen as a phone without Google Play services. It checks that the Google MapView
 * is present, and that after a visit to the vehicle tab the map's timed refresh fills the vehicle
 * list with the whole seeded fleet.
 */
package com.obvatra.vts.infomobil.map;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.map.MapFragment;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GoogleMapTest {

    /** Without Google Play services the map screen opens and its timed refresh still loads the fleet. */
    @Test
    public void opensWithoutPlayServices() {
        MainActivity activity = MapScreens.open(false);
        // Config.user is set once the profile has loaded after start-up.
        waitFor(() -> Config.user != null);
        assertNotNull(activity.<MapView>findViewById(R.id.mapView));
        // The vehicle list loads the fleet; back on the map tab the map's refresh timer starts.
        activity.bottomNavigationView.setSelectedItemId(R.id.action_mobiles);
        // The vehicle tab loads Config.mobileList. The test waits for it before switching back to
        // the map tab.
        waitFor(() -> Config.mobileList != null);
        activity.bottomNavigationView.setSelectedItemId(R.id.action_map);
        idle();
        RecyclerView mobiles = activity.findViewById(R.id.recyclerMobiles);
        // Moving the main looper's clock ten seconds ahead lets the map's refresh timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> mobiles.getAdapter() != null && mobiles.getAdapter().getItemCount() == Config.mobileList.size());
        // The seed fleet has six vehicles, and the adapter shows one row for each.
        assertEquals(6, mobiles.getAdapter().getItemCount());
        assertNotNull(MapFragment.instance);
    }
}
