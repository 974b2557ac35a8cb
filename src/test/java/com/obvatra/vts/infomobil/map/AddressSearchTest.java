/*
 * Drives the map screen's address search on a Huawei start. It simulates the soft keyboard by
 * enlarging the decor view and sends the resulting layout event. It then types a query and waits
 * out the search delay until suggestion rows are shown. The list is laid out by hand so that its
 * first row exists to be clicked. Picking that row must hide the search frame and leave a marker,
 * titled with the address, whose info window is shown.
 */
package com.obvatra.vts.infomobil.map;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.map.MapScreens.hmsMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.Marker;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddressSearchTest {

    /** Later tests start as on a phone that is not a Huawei one. */
    @After
    public void leaveHuawei() {
        // IS_HMS is a static field that outlives this test, and MapScreens.open(true) sets it.
        Config.IS_HMS = false;
    }

    /** Typed text lists the suggestion service's addresses; picking one marks it on the map. */
    @Test
    public void addressFromSuggestions() {
        MainActivity activity = MapScreens.open(true);
        // hmsMap waits until the map exists and holds the vehicle markers.
        HuaweiMap map = hmsMap(activity);
        View search = activity.findViewById(R.id.frameLayoutSearch);
        // The soft keyboard comes up: the window's content no longer fills the screen.
        View root = activity.getWindow().getDecorView();
        root.layout(0, 0, root.getWidth(), root.getHeight() * 2);
        // Dispatching the global-layout event lets the screen's layout listeners see the changed
        // size, and idle runs their reaction.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals(View.VISIBLE, search.getVisibility());

        ((SearchView) activity.findViewById(R.id.mapSearch)).setQuery("Kadıköy", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the search waits a second after typing
        RecyclerView addresses = activity.findViewById(R.id.recyclerAddresses);
        // Waits both for suggestion rows and for the frame that holds them to be visible.
        waitFor(() -> addresses.getAdapter().getItemCount() > 0 && activity.findViewById(R.id.addressesFrame).getVisibility() == View.VISIBLE);
        // Measuring at 1080 px wide with unbounded height and then laying out creates the row
        // views, so getChildAt(0) returns a row to click.
        addresses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addresses.layout(0, 0, 1080, addresses.getMeasuredHeight());
        addresses.getChildAt(0).performClick();
        idle();

        // Picking an address closes the search frame.
        assertEquals(View.GONE, search.getVisibility());
        Marker address = null;
        // Keeps the last marker whose title starts with the picked place. The assert then needs
        // that marker to be showing its info window.
        for (Marker marker : map.getMarkers()) if (marker.getTitle() != null && marker.getTitle().startsWith("Kadıköy")) address = marker;
        assertTrue("address marked", address != null && address.isInfoWindowShown());
    }
}
