/*
 * Opens the Huawei map screen and filters its vehicles by status and group. It picks "moving" and
 * the user's first group in the filter dialog, applies the filter, and waits until only one
 * vehicle marker is left on the map. The remaining marker must be the Istanbul group's moving
 * vehicle. Markers of vehicles that are filtered out are no longer counted among the map's vehicle
 * markers.
 */
package com.obvatra.vts.infomobil.map;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.map.MapScreens.hmsMap;
import static com.obvatra.vts.infomobil.map.MapScreens.mobileMarkers;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.huawei.hms.maps.model.Marker;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapFilterTest {

    /** Later tests start as on a phone that is not a Huawei one. */
    @After
    public void leaveHuawei() {
        // IS_HMS is static, and MapScreens.open(true) sets it for this test.
        Config.IS_HMS = false;
    }

    /** Filtering the map by "moving" in group Istanbul leaves only that group's moving vehicle. */
    @Test
    public void filterByStatusAndGroup() {
        MainActivity activity = MapScreens.open(true);
        hmsMap(activity);
        activity.findViewById(R.id.filterMobiles).performClick();
        idle();
        // The filter button opens a dialog, and the latest dialog shown is that dialog.
        Dialog filter = ShadowDialog.getLatestDialog();
        ((RadioGroup) filter.findViewById(R.id.myRadioGroup)).check(R.id.moving_mobiles);
        Spinner groups = filter.findViewById(R.id.spinner2);
        groups.setSelection(1); // first group of the user: IST
        // A spinner delivers its selection through a posted callback, and idle runs that callback
        // before the filter is applied.
        idle();
        filter.findViewById(R.id.filterMobilesText).performClick();
        // The map updates after the filter is applied, so the test waits until exactly one vehicle
        // marker is left.
        waitFor(() -> mobileMarkers(activity).size() == 1);
        List<String> titles = new ArrayList<>();
        for (Marker marker : mobileMarkers(activity)) titles.add(marker.getTitle());
        // Comparing the list's string checks both the count and the alias of the only marker.
        assertEquals("[34 ABC 101]", titles.toString());
    }
}
