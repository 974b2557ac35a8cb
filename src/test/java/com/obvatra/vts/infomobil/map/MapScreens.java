package com.obvatra.vts.infomobil.map;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.Marker;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.SplashActivity;
import com.obvatra.vts.infomobil.util.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the main screen (whose first tab is the live map) for the seed user "demo" against the
 * web-service stand-in, on a Huawei device (HMS map) or on one without Google Play services. The
 * device stands at Kadıköy with location permission granted.
 */
final class MapScreens {

    private MapScreens() {
    }

    /** The screen of the last start, ended with its process when the app starts again. */
    private static ActivityController<MainActivity> started;

    static MainActivity open(boolean huawei) {
        return open(huawei, true);
    }

    static MainActivity open(boolean huawei, boolean locationAllowed) {
        if (started != null && started.get().getApplication() == RuntimeEnvironment.getApplication())
            started.pause().stop().destroy();
        TestServer.start();
        Config.clearAllData();
        // A start is a new process: the map options are at their declared values.
        Config.is_traffic_switch = Config.is_cluster_switch = Config.is_mobile_tag_switch = false;
        if (huawei) {
            // What a Huawei phone reports; SplashActivity then chooses HMS as on the device.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
            ShadowSystemProperties.override("ro.product.manufacturer", "HUAWEI");
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(huawei, Config.IS_HMS);

        Application app = RuntimeEnvironment.getApplication();
        if (locationAllowed)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.9917);
        here.setLongitude(29.0233);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        assertTrue("seed user signs in", TestServer.login(app, TestServer.USER, TestServer.PASSWORD));
        started = Robolectric.buildActivity(MainActivity.class).setup();
        return started.get();
    }

    /** The HMS map of the map tab, once the mobiles are on it. */
    static HuaweiMap hmsMap(MainActivity activity) {
        waitFor(() -> map(activity) != null && Config.mobileList != null && !mobileMarkers(activity).isEmpty());
        return map(activity);
    }

    private static HuaweiMap map(MainActivity activity) {
        MapView view = activity.findViewById(R.id.hmsMapView);
        return view == null ? null : view.getMap();
    }

    /** The markers titled with a mobile's alias. */
    static List<Marker> mobileMarkers(MainActivity activity) {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : map(activity).getMarkers()) {
            if (Config.findMobileByAlias(marker.getTitle()) != null) markers.add(marker);
        }
        return markers;
    }

    static Marker marker(MainActivity activity, String alias) {
        for (Marker marker : mobileMarkers(activity)) {
            if (marker.getTitle().equals(alias)) return marker;
        }
        fail("no marker " + alias);
        return null;
    }

    /** A tap on a marker, as the map hands it to the app. */
    static void tap(MainActivity activity, Marker marker) {
        map(activity).getOnMarkerClickListener().onMarkerClick(marker);
        idle();
    }
}
