/*
 * Exercises the Huawei map screen through MapScreens: the flow of asking for location permission,
 * vehicle markers with their status icons and detail sheet, the map options switches, and keeping
 * those options for the next start. The system's answer to a permission request is simulated:
 * denyAsTheSystem takes the request the activity started and returns a result in which every
 * permission is denied. Whether the app explains the request again depends on what
 * ShadowPackageManager reports for shouldShowRequestPermissionRationale at that moment.
 */
package com.obvatra.vts.infomobil.map;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.map.MapScreens.hmsMap;
import static com.obvatra.vts.infomobil.map.MapScreens.marker;
import static com.obvatra.vts.infomobil.map.MapScreens.mobileMarkers;
import static com.obvatra.vts.infomobil.map.MapScreens.tap;
import static com.obvatra.vts.infomobil.TestServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.Marker;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.dialog.PermAlertView;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HmsMapTest {

    /** Later tests start as on a phone that is not a Huawei one. */
    @After
    public void leaveHuawei() {
        // IS_HMS is static, and each MapScreens.open(true) here sets it.
        Config.IS_HMS = false;
    }

    /**
     * Without location the map explains why it asks, and asks on "confirm". A plain "deny" is
     * explained and asked again; after "don't ask again" the request is refused at once and the
     * explanation is not shown again.
     */
    @Test
    public void deniedLocationIsAskedAgainUntilDontAskAgain() {
        // Location is not granted, so the map shows its explanation dialog at start.
        MainActivity activity = MapScreens.open(true, false);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PermAlertView && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        // Confirming the explanation launches the system request. The assert after it checks that
        // both location permissions are requested, coarse first.
        first.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // With the rationale flag true, a denial counts as a plain "deny", so the app should
        // explain and ask again.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        denyAsTheSystem(activity);
        Dialog second = ShadowDialog.getLatestDialog();
        // A new explanation dialog must appear, not the first one reused.
        assertNotSame(first, second);
        assertTrue(second.isShowing());

        second.findViewById(R.id.btn_confirm).performClick();
        idle();
        // With the rationale flag false right after a denial, Android reports "don't ask again".
        // The latest dialog must therefore still be the second one, meaning no new explanation is
        // shown.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        denyAsTheSystem(activity);
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    /** The system's answer to the last permission request: every permission denied. */
    private static void denyAsTheSystem(MainActivity activity) {
        // Robolectric records the permission request as an activity started for result, and this
        // takes the next one of those.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // One result per requested name, each set to PERMISSION_DENIED, e.g. two DENIED entries
        // for the coarse and fine requests.
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The activity handles this result as the answer to its permission request. idle then runs
        // its reaction.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /**
     * Every vehicle is placed with its status icon; a tap opens its sheet with today's trips and
     * its nearest customer point and place; its options lead to its trip list.
     */
    @Test
    public void vehiclesWithStatusIconsAndSheet() {
        MainActivity activity = MapScreens.open(true);
        hmsMap(activity);
        // Every mobile in Config.mobileList has exactly one marker on the map.
        assertEquals(Config.mobileList.size(), mobileMarkers(activity).size());

        // The icon expected for each of the four statuses. A mobile whose status has no entry
        // would make icons.get return null.
        Map<Integer, Integer> icons = new HashMap<>();
        icons.put(Mobile.MOBILE_STATUS_MOVING, R.drawable.icon_car_active_08);
        icons.put(Mobile.MOBILE_STATUS_ROLANTED, R.drawable.icon_car_idle);
        icons.put(Mobile.MOBILE_STATUS_STABLE, R.drawable.icon_car_stationary);
        icons.put(Mobile.MOBILE_STATUS_PASSIVE, R.drawable.icon_car_passive);
        for (Marker marker : mobileMarkers(activity)) {
            Mobile mobile = Config.findMobileByAlias(marker.getTitle());
            // Only the centre pixel of the expected drawable and of the marker icon is compared,
            // with the marker title as the failure message.
            assertEquals(marker.getTitle(), centre(BitmapFactory.decodeResource(activity.getResources(), icons.get((int) mobile.getMobileStatus()))),
                    centre(marker.getIcon().getBitmap()));
        }

        Mobile moving = Config.findMobileByAlias("34 ABC 101");
        // The tap goes straight to the map's marker click listener. The sheet's texts are filled
        // in afterwards, so the test waits until distance is not empty.
        tap(activity, marker(activity, moving.getAlias()));
        View sheet = activity.findViewById(R.id.bottom_sheet_mobile);
        TextView distance = activity.findViewById(R.id.distanceMobile);
        waitFor(() -> sheet.getVisibility() == View.VISIBLE && distance.getText().length() > 0);
        assertEquals(moving.getAlias(), ((TextView) activity.findViewById(R.id.aliasMobile)).getText().toString());
        // The seed's two trips today: 14.6 + 17.9 km
        assertEquals("33", distance.getText().toString());
        assertEquals("104", ((TextView) activity.findViewById(R.id.maxSpeedMobile)).getText().toString());
        assertEquals("Beşiktaş Müşteri", ((TextView) activity.findViewById(R.id.nearestPoint)).getText().toString());
        assertEquals("Beşiktaş Meydanı, Beşiktaş, İstanbul", ((TextView) activity.findViewById(R.id.nearestPoint2)).getText().toString());

        // Options → Trips: the vehicle's trips as on the trips tab
        tap(activity, marker(activity, moving.getAlias()));
        // The second tap on the same marker brings up the options dialog, which is kept in
        // Config.mobileOptionsDialog.
        Config.mobileOptionsDialog.findViewById(R.id.tripsButton).performClick();
        idle();
        // The trips tab opens with the vehicle already selected.
        assertEquals(moving.getAlias(), ((TextView) activity.findViewById(R.id.selected_mobile)).getText().toString());
        activity.findViewById(R.id.listButtonTrips).performClick();
        waitFor(() -> activity.findViewById(R.id.recyclerTrips) != null && activity.findViewById(R.id.totalLayout).isShown());
        // The list then shows one row and a total of "32.5", the same two trips left unrounded.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerTrips)).getAdapter().getItemCount());
        assertEquals("32.5", ((TextView) activity.findViewById(R.id.totalDistance)).getText().toString());
    }

    /** Clustering (also with a vehicle focused), traffic and my location act on the Huawei map. */
    @Test
    public void mapOptionsActOnTheMap() {
        MainActivity activity = MapScreens.open(true);
        HuaweiMap map = hmsMap(activity);
        // On a fresh start clustering is on, and every vehicle marker is clusterable.
        assertTrue(map.isMarkersClustering());
        for (Marker marker : mobileMarkers(activity)) assertTrue(marker.getTitle(), marker.isClusterable());

        tap(activity, marker(activity, "34 ABC 101"));
        activity.findViewById(R.id.bottomSheetButton).performClick();
        idle();
        ((Switch) activity.findViewById(R.id.clusterSwitch)).setChecked(false);
        idle();
        // Clustering is switched off while a vehicle is focused. The map stops clustering, and the
        // focus on that vehicle is kept.
        assertFalse(map.isMarkersClustering());
        assertTrue(Config.focusMobile && Config.activeMobile.getAlias().equals("34 ABC 101"));
        ((Switch) activity.findViewById(R.id.trafficSwitch)).setChecked(true);
        assertTrue(map.isTrafficEnabled());
        // the phone stands at Kadıköy
        activity.findViewById(R.id.locationButton).performClick();
        // The location button moves the camera to the point MapScreens gave the device, within
        // 1e-4 degrees (about 11 m of latitude).
        assertEquals(40.9917, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(29.0233, map.getCameraPosition().target.longitude, 1e-4);
    }

    /** The map options chosen are those of the next start. */
    @Test
    public void mapOptionsKeptForTheNextStart() {
        MainActivity activity = MapScreens.open(true);
        hmsMap(activity);
        activity.findViewById(R.id.bottomSheetButton).performClick();
        idle();
        ((Switch) activity.findViewById(R.id.trafficSwitch)).setChecked(true);
        ((Switch) activity.findViewById(R.id.clusterSwitch)).setChecked(false);
        ((Switch) activity.findViewById(R.id.mobileTagSwitch)).setChecked(true);
        activity.findViewById(R.id.satellite).performClick();
        idle();

        // Opening again ends the first screen and resets the in-memory switch flags to false. The
        // checks below can therefore only pass from what the first start saved.
        MainActivity again = MapScreens.open(true);
        HuaweiMap map = hmsMap(again);
        assertTrue(((Switch) again.findViewById(R.id.trafficSwitch)).isChecked() && map.isTrafficEnabled());
        assertFalse(((Switch) again.findViewById(R.id.clusterSwitch)).isChecked() || map.isMarkersClustering());
        assertTrue(((Switch) again.findViewById(R.id.mobileTagSwitch)).isChecked());
        // The satellite choice is restored as the hybrid map type.
        assertEquals(HuaweiMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves pick the centre pixel: a 48×48 bitmap gives (24, 24) and a 47×47 one
        // gives (23, 23).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
