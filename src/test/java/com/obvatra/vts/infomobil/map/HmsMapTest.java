package com.obvatra.vts.infomobil.map;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.map.MapScreens.hmsMap;
import static com.obvatra.vts.infomobil.map.MapScreens.marker;
import static com.obvatra.vts.infomobil.map.MapScreens.mobileMarkers;
import static com.obvatra.vts.infomobil.map.MapScreens.tap;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.maps.model.Marker;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HmsMapTest {

    /** Later tests start as on a phone that is not a Huawei one. */
    @After
    public void leaveHuawei() {
        Config.IS_HMS = false;
    }

    /** Every vehicle is placed with its status icon; a tap opens its sheet with today's trips. */
    @Test
    public void vehiclesWithStatusIconsAndSheet() {
        MainActivity activity = MapScreens.open(true);
        hmsMap(activity);
        assertEquals(Config.mobileList.size(), mobileMarkers(activity).size());

        Map<Integer, Integer> icons = new HashMap<>();
        icons.put(Mobile.MOBILE_STATUS_MOVING, R.drawable.icon_car_active_08);
        icons.put(Mobile.MOBILE_STATUS_ROLANTED, R.drawable.icon_car_idle);
        icons.put(Mobile.MOBILE_STATUS_STABLE, R.drawable.icon_car_stationary);
        icons.put(Mobile.MOBILE_STATUS_PASSIVE, R.drawable.icon_car_passive);
        for (Marker marker : mobileMarkers(activity)) {
            Mobile mobile = Config.findMobileByAlias(marker.getTitle());
            assertEquals(marker.getTitle(), centre(BitmapFactory.decodeResource(activity.getResources(), icons.get((int) mobile.getMobileStatus()))),
                    centre(marker.getIcon().getBitmap()));
        }

        Mobile moving = Config.findMobileByAlias("34 ABC 101");
        tap(activity, marker(activity, moving.getAlias()));
        View sheet = activity.findViewById(R.id.bottom_sheet_mobile);
        TextView distance = activity.findViewById(R.id.distanceMobile);
        waitFor(() -> sheet.getVisibility() == View.VISIBLE && distance.getText().length() > 0);
        assertEquals(moving.getAlias(), ((TextView) activity.findViewById(R.id.aliasMobile)).getText().toString());
        // The seed's two trips today: 14.6 + 17.9 km
        assertEquals("33", distance.getText().toString());
        assertEquals("104", ((TextView) activity.findViewById(R.id.maxSpeedMobile)).getText().toString());
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
