package com.obvatra.vts.infomobil.trips;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.trips.ActiveTripTest.assertNear;
import static com.obvatra.vts.infomobil.trips.ActiveTripTest.marker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.ShareTripAllHMSActivity;
import com.obvatra.vts.infomobil.fragment.trips.ShowAllTripsHMSFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A day's trips together on the HMS map (seed: 34 ABC 101 today, 07:40-08:25 and 09:10-09:58). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ShowAllTripsHMSTest {

    @Test
    public void daysTripsAreDrawnWithNumberedMarkers() {
        MainActivity activity = TripScreens.openTripsTab(true);
        TripScreens.pickVehicle(activity, "34 ABC 101");
        activity.findViewById(R.id.listButtonTrips).performClick();
        waitFor(() -> activity.findViewById(R.id.showAllonMap) != null && activity.findViewById(R.id.showAllonMap).isShown());
        activity.findViewById(R.id.showAllonMap).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShowAllTrips") instanceof ShowAllTripsHMSFragment);

        // the map comes a second after the screen, the positions a second after the map, one trip after another
        TripScreens.advance(2200);
        MapView mapView = activity.findViewById(R.id.mapView2);
        waitFor(() -> mapView.getMap() != null && mapView.getMap().getPolylines().size() == 2);
        HuaweiMap map = mapView.getMap();
        assertEquals(2, com.obvatra.vts.infomobil.util.Config.allTripsPositions.size());

        // each trip in its own colour, the second joined to the end of the first
        List<LatLng> first = map.getPolylines().get(0).getPoints(), second = map.getPolylines().get(1).getPoints();
        assertNear(40.9923, 29.1244, first.get(0));
        assertNear(40.9903, 29.029, first.get(first.size() - 1));
        assertEquals(first.get(first.size() - 1), second.get(0));
        assertNear(41.0431, 29.0094, second.get(second.size() - 1));

        // numbered markers at the first trip's start and end, a plain one at the last trip's end, plus start and stop
        List<Marker> numbered = new ArrayList<>();
        Marker plain = null;
        for (Marker m : map.getMarkers()) {
            if (m.getTag() == null && m.getIcon() != null) numbered.add(m);
            if (m.getTag() == null && m.getIcon() == null) plain = m;
        }
        assertEquals(5, map.getMarkers().size());
        assertEquals(2, numbered.size());
        assertNear(40.9923, 29.1244, numbered.get(0).getPosition());
        assertNear(40.9903, 29.029, numbered.get(1).getPosition());
        assertNotNull(plain);
        assertNear(41.0431, 29.0094, plain.getPosition());
        assertNear(40.9923, 29.1244, marker(map, "start").getPosition());
        assertNear(41.0431, 29.0094, marker(map, "stop").getPosition());

        // its share button leads to the HMS share screen
        activity.findViewById(R.id.shareButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareTripAllHMSActivity.class.getName(), next.getComponent().getClassName());

        // the shared picture shows the day's total time (45 + 48 min) as its duration, beside no time range
        ShareTripAllHMSActivity share = Robolectric.buildActivity(ShareTripAllHMSActivity.class, next).setup().get();
        waitFor(share::isFinishing);
        assertEquals("93", ((TextView) share.findViewById(R.id.timeTrip)).getText().toString());
        assertEquals("", ((TextView) share.findViewById(R.id.timesTrip)).getText().toString());
    }

    @Test
    public void playWhenNoTripReturnedPositionsDoesNotCrash() {
        MainActivity activity = TripScreens.openTripsTab(true);
        TripScreens.pickVehicle(activity, "34 ABC 101");
        activity.findViewById(R.id.listButtonTrips).performClick();
        waitFor(() -> activity.findViewById(R.id.showAllonMap) != null && activity.findViewById(R.id.showAllonMap).isShown());
        // every position request of both trips fails (each is tried 10 times)
        TestServer.failNext("lightpositions/1001", 20);
        activity.findViewById(R.id.showAllonMap).performClick();
        TripScreens.advance(2200);
        MapView mapView = activity.findViewById(R.id.mapView2);
        waitFor(() -> mapView.getMap() != null && TestServer.hits("lightpositions/1001") >= 20);
        TripScreens.advance(500);
        assertEquals(0, mapView.getMap().getPolylines().size());

        activity.findViewById(R.id.btn_play_pause).performClick();
        TripScreens.advance(1000);
        assertEquals(0, mapView.getMap().getMarkers().size());
    }
}
