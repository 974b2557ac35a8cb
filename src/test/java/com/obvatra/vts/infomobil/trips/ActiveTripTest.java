package com.obvatra.vts.infomobil.trips;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.FetchPositions;
import com.obvatra.vts.infomobil.fragment.trips.ActiveTripFragment;
import com.obvatra.vts.infomobil.fragment.trips.ActiveTripHMSFragment;
import com.obvatra.vts.infomobil.fragment.trips.BeginJourneyEvent;
import com.obvatra.vts.infomobil.fragment.trips.CurrentJourneyEvent;
import com.obvatra.vts.infomobil.fragment.trips.EndJourneyEvent;
import com.obvatra.vts.infomobil.fragment.trips.JourneyEventBus;
import com.obvatra.vts.infomobil.model.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/** One trip's route screen: route and playback on the HMS map, and the Google screen without Play services (seed: 34 ABC 101, today 09:10-09:58, a 4-point route). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ActiveTripTest {

    @Test
    public void tripRouteIsDrawnAndPlayedBack() {
        MainActivity activity = openLatestTripOfToday(true);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ActiveTrip") instanceof ActiveTripHMSFragment);
        MapView mapView = activity.findViewById(R.id.mapViewTrip);
        waitFor(() -> mapView.getMap() != null && mapView.getMap().getPolylines().size() == 1);
        HuaweiMap map = mapView.getMap();

        // the route: every position of the trip, 4 seed points with each leg cut in three
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(10, route.size());
        assertNear(40.9903, 29.029, route.get(0));
        assertNear(41.0431, 29.0094, route.get(9));
        assertNear(40.9903, 29.029, marker(map, "start").getPosition());
        assertNear(41.0431, 29.0094, marker(map, "stop").getPosition());
        assertEquals("34 ABC 101", ((TextView) activity.findViewById(R.id.aliasTrip)).getText().toString());
        assertEquals(" 09:10 - 09:58", ((TextView) activity.findViewById(R.id.timesTrip)).getText().toString());

        // animation frames come only as time is let pass, as on a device
        ShadowChoreographer.setPaused(true);
        List<Object> events = new ArrayList<>();
        Disposable subscription = JourneyEventBus.getInstance().getOnJourneyEvent().subscribe(events::add);
        activity.findViewById(R.id.btn_play_pause).performClick();
        TripScreens.advanceUntil(() -> events.size() >= 2);
        Marker car = marker(map, "mobile");
        assertTrue(car.isVisible());
        assertTrue(activity.findViewById(R.id.lyt_pos_info).isShown());
        assertEquals(route.get(0), ((BeginJourneyEvent) events.get(0)).getHMSBeginLatLng());
        assertTrue(events.get(1) instanceof CurrentJourneyEvent);

        // stop on the way hides the car and the panel; play then starts again from the first point
        activity.findViewById(R.id.btn_stop).performClick();
        assertFalse(car.isVisible());
        assertFalse(activity.findViewById(R.id.lyt_pos_info).isShown());
        TripScreens.advance(600);
        events.clear();
        activity.findViewById(R.id.btn_play_pause).performClick();
        TripScreens.advanceUntil(() -> !events.isEmpty());
        assertEquals(route.get(0), ((BeginJourneyEvent) events.get(0)).getHMSBeginLatLng());
        assertTrue(car.isVisible());

        // to the end of the route, the panel showing the last position
        TripScreens.advanceUntil(() -> car.getPosition().equals(route.get(9)));
        assertEquals(car.getPosition(), ((CurrentJourneyEvent) events.get(events.size() - 1)).getHMSCurrentLatLng());
        String stamp = com.obvatra.vts.infomobil.util.Config.selectedTripData.getStartPosTimeStamp();
        String day = stamp.substring(0, 4) + "-" + stamp.substring(4, 6) + "-" + stamp.substring(6, 8);
        Position last = new FetchPositions(activity, 1001, day + " 09:10:00", day + " 09:58:00", 0).getPositionList().get(9);
        assertEquals(last.getPos_time_stamp(), ((TextView) activity.findViewById(R.id.pos_time_stamp)).getText().toString());

        // that last tick announced the end of the journey and turned the play button off
        assertTrue(events.stream().anyMatch(e -> e instanceof EndJourneyEvent));
        assertFalse(activity.findViewById(R.id.btn_state_play_pause).isSelected());

        // a second press after the full run plays the route again
        events.clear();
        activity.findViewById(R.id.btn_play_pause).performClick();
        TripScreens.advance(600);
        assertTrue(car.isVisible());
        assertTrue(events.get(events.size() - 1) instanceof CurrentJourneyEvent);
        subscription.dispose();
    }

    /** Trips tab, vehicle 34 ABC 101, today's list, the first (latest) trip of the day. */
    static MainActivity openLatestTripOfToday(boolean hms) {
        MainActivity activity = TripScreens.openTripsTab(hms);
        TripScreens.pickVehicle(activity, "34 ABC 101");
        activity.findViewById(R.id.listButtonTrips).performClick();
        waitFor(() -> activity.findViewById(R.id.tripDayRecycler) != null
                && ((RecyclerView) activity.findViewById(R.id.tripDayRecycler)).getChildCount() == 2);
        RecyclerView trips = activity.findViewById(R.id.tripDayRecycler);
        trips.getChildAt(0).findViewById(R.id.tripDetailFrame).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ActiveTrip") != null
                && activity.findViewById(R.id.mapViewTrip) != null);
        return activity;
    }

    static Marker marker(HuaweiMap map, String tag) {
        for (Marker m : map.getMarkers()) {
            if (tag.equals(m.getTag())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + tag);
    }

    static void assertNear(double latitude, double longitude, LatLng p) {
        assertEquals(latitude, p.latitude, 1e-4);
        assertEquals(longitude, p.longitude, 1e-4);
    }

    /** Without Google Play services the Google route screen still opens and shows the trip it loaded. */
    @Test
    public void googleRouteScreenOpensWithoutPlayServices() {
        MainActivity activity = openLatestTripOfToday(false);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ActiveTrip") instanceof ActiveTripFragment);
        TripScreens.advance(1000);
        assertEquals("34 ABC 101", ((TextView) activity.findViewById(R.id.aliasTrip)).getText().toString());
        assertEquals(" 09:10 - 09:58", ((TextView) activity.findViewById(R.id.timesTrip)).getText().toString());
        assertEquals("17.9", ((TextView) activity.findViewById(R.id.distanceTrip)).getText().toString());
    }
}
