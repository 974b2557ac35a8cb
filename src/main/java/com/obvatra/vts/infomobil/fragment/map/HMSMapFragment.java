/*
 * Extends MapFragment and overrides its map-specific hooks (camera, clustering, traffic, markers,
 * focus and lifecycle) so the inherited screen logic drives a HuaweiMap instead. Setup runs in
 * this order: setViewRef finds the views, handler wires the buttons, and created starts the map
 * asynchronously. onMapReady then stores the map, loads the icons and the device position, and
 * calls initMaps, which either draws at once or waits for MapIconsTask to fill Config's lists.
 * Until the map arrives, huaweiMap is null and most methods return early. Mobile and customer
 * point markers are rebuilt from Config into two lists, while the search markers live in their own
 * fields. Which item has focus is held in Config flags that setFocus, setFocusAfter and
 * onMarkerClick read and change.
 */
package com.obvatra.vts.infomobil.fragment.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.dialog.AddressOptionsDialog;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.dialog.MobileOptionsDialog;
import com.obvatra.vts.infomobil.dialog.PointOptionsDialog;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Cache;
import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The live map on Huawei Mobile Services: MapFragment's screen, search, sheets, tasks and dialogs,
 * with the mobiles, points and focus drawn on a HuaweiMap instead of a GoogleMap.
 */
public class HMSMapFragment extends MapFragment implements HuaweiMap.OnMarkerClickListener {

    /**
     * Points at the latest fragment whose view was bound in setViewRef.
     */
    public static HMSMapFragment instance;

    private MapView hmsMapView;
    private HuaweiMap huaweiMap;
    private FrameLayout satellite, transit, zoomInButton, zoomOutButton;
    private Marker locMarker, pointMarker;
    private final List<Marker> mobileMarkers = new ArrayList<>();
    private final List<Marker> pointMarkers = new ArrayList<>();
    /**
     * Indexed by the status numbers 1 to 4 computed in setMobileMarkers; onMapReady fills only
     * those slots.
     */
    private final BitmapDescriptor[] mobileIcons = new BitmapDescriptor[5];
    /**
     * Slot i holds the drawable named cp_i, and a customer point's type is used as the index into
     * it.
     */
    private final BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];

    public HMSMapFragment() {
        layoutId = R.layout.fragment_hms_map;
    }

    public static HMSMapFragment newInstance() {
        return new HMSMapFragment();
    }

    @Override
    public void setViewRef(View v) {
        super.setViewRef(v);
        instance = this;
        hmsMapView = v.findViewById(R.id.hmsMapView);
        satellite = v.findViewById(R.id.satellite);
        transit = v.findViewById(R.id.transit);
        zoomInButton = v.findViewById(R.id.zoomInButton);
        zoomOutButton = v.findViewById(R.id.zoomOutButton);
    }

    /**
     * MapFragment's listeners, with the map type, zoom, my-location and follow buttons acting on
     * the HMS map.
     */
    @Override
    public void handler() {
        super.handler();
        // Both buttons go through setMapType, which also writes the choice to Config.satellite and
        // the Cache.
        satellite.setOnClickListener(view -> setMapType(true));
        transit.setOnClickListener(view -> setMapType(false));
        // The zoom buttons do nothing until onMapReady has stored the map.
        zoomInButton.setOnClickListener(view -> { if (huaweiMap != null) huaweiMap.animateCamera(CameraUpdateFactory.zoomIn()); });
        zoomOutButton.setOnClickListener(view -> { if (huaweiMap != null) huaweiMap.animateCamera(CameraUpdateFactory.zoomOut()); });
        getLocationButton(this).setOnClickListener(view -> {
            // Moves to zoom 12 on the device position recorded in onMapReady; if no position was
            // found, nothing happens.
            if (huaweiMap != null && Config.myHMSPosition != null)
                huaweiMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Config.myHMSPosition, 12f));
        });
        getFocusButton(this).setOnClickListener(view -> {
            // Toggles following. While it is on, setFocusAfter keeps the camera on the active
            // mobile at each refresh, and switching it on jumps there straight away at zoom 18.
            Config.focusClickMap = !Config.focusClickMap;
            getFocusButton(this).setSelected(Config.focusClickMap);
            if (Config.focusClickMap && Config.activeMobile != null && huaweiMap != null)
                huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()), 18f));
        });
    }

    /**
     * true picks the hybrid map type and false the normal one. The cache is loaded, changed and
     * then saved, in that order.
     */
    private void setMapType(boolean satelliteType) {
        if (satelliteType) callSetSatelliteSelected(this);
        else callSetTransitSelected(this);
        if (huaweiMap != null)
            huaweiMap.setMapType(satelliteType ? HuaweiMap.MAP_TYPE_HYBRID : HuaweiMap.MAP_TYPE_NORMAL);
        Config.satellite = satelliteType;
        Cache cache = new Cache(getContext());
        cache.getCache();
        if (satelliteType) cache.setIsMapTypeSatellite();
        else cache.setIsMapTypeTransit();
        cache.setCache();
    }

    @Override
    public void created(Bundle bundle) {
        // The MapView gets onCreate with the saved state before the map is requested, and the
        // lifecycle overrides below forward the remaining calls.
        hmsMapView.onCreate(bundle);
        MapsInitializer.initialize(getActivity());
        hmsMapView.getMapAsync(new HmsMapReadyCallback(this, 0));
    }

    /**
     * The HMS twin of MapFragment.onMapReady: map settings, icons, the device position (kept in
     * Config.myHMSPosition) when location permission is held, then the mobiles and points.
     */
    public void onMapReady(HuaweiMap map) {
        huaweiMap = map;
        huaweiMap.setTrafficEnabled(Config.is_traffic_switch);
        // The built-in zoom controls and toolbar are off because the zoom buttons wired in handler
        // are used instead. Marker taps go to onMarkerClick.
        huaweiMap.getUiSettings().setZoomControlsEnabled(false);
        huaweiMap.getUiSettings().setMapToolbarEnabled(false);
        huaweiMap.setOnMarkerClickListener(this);
        Config.setHMSMapType(huaweiMap);
        // The selected button follows Config.satellite, the same flag setMapType writes.
        if (Config.satellite) callSetSatelliteSelected(this);
        else callSetTransitSelected(this);

        // Slots 1 to 4 match the status numbers computed in setMobileMarkers.
        mobileIcons[1] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_08);
        mobileIcons[2] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_idle);
        mobileIcons[3] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_stationary);
        mobileIcons[4] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_passive);
        // pointIcons.length limits the lookup to cp_0 through cp_14.
        for (int i = 0; i < pointIcons.length; i++)
            pointIcons[i] = hmsbitmapDescriptorFromVectorIntrinsicSize(getResources().getIdentifier("cp_" + i, "drawable", getContext().getPackageName()));

        // While a mobile has focus, the device position is neither read nor requested.
        if (!Config.focusMobile) {
            // Either fine or coarse permission is enough to show the device location. The map's
            // own my-location button stays hidden because the one wired in handler is used
            // instead.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                huaweiMap.setMyLocationEnabled(true);
                huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);
                Location location = getCurrentLatLong(getContext(), MainActivity.Current);
                MainActivity.Current.location = location;
                // A null location leaves the previous Config.myHMSPosition unchanged.
                if (location != null)
                    Config.myHMSPosition = new LatLng(location.getLatitude(), location.getLongitude());
            } else if (!MainActivity.Current.check_location_permission()) {
                initMaps();
                MainActivity.Current.askPermissions();
                return;
            }
        }
        initMaps();
    }

    /**
     * With the groups, mobiles and customer points loaded the map is drawn and the refresh timer
     * started; otherwise the loading dialog shows while MapIconsTask loads them, and this runs
     * again when it has.
     */
    private void initMaps() {
        // All three lists must be present; if any one is missing, the full load runs.
        if (Config.mobileList != null && Config.groupList != null && Config.customerPointList != null) {
            setUpClusterer();
            setData();
            callIcons(this);
            // fitCameraToMobiles reads mobileMarkers and does nothing while that list is empty, so
            // it comes after the calls that draw the data.
            fitCameraToMobiles();
            Config.clickClose = true;
            TimerTask();
            callRefresh(this);
        } else {
            // inProgress is MapFragment's flag and is passed to the dialog's init; it stays true
            // until the task answers.
            inProgress = true;
            if (getLoadingDialog(this) == null)
                setLoadingDialog(this, new LoadingDialog(getContext()));
            getLoadingDialog(this).init(inProgress);
            getLoadingDialog(this).show();
            // The task's answer itself is not used. initMaps checks Config's lists again, but only
            // while the fragment is still added.
            getRunner().executeAsync(new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    inProgress = false;
                    if (getLoadingDialog(HMSMapFragment.this) != null && getLoadingDialog(HMSMapFragment.this).isShowing())
                        getLoadingDialog(HMSMapFragment.this).dismiss();
                    setLoadingDialog(HMSMapFragment.this, null);
                    if (isAdded())
                        initMaps();
                }
            }));
        }
    }

    /**
     * The camera is fitted to the mobiles on the map (after the start and after a filter).
     */
    @Override
    protected void fitCameraToMobiles() {
        if (mobileMarkers.size() > 0) {
            // A fresh builder replaces the one in Config, so the bounds cover only the current
            // mobile markers. The false argument then skips the count check.
            Config.defaultHMSLatLngBoundsBuilder = new LatLngBounds.Builder();
            for (Marker marker : mobileMarkers)
                Config.defaultHMSLatLngBoundsBuilder.include(marker.getPosition());
            animateCameraDefaultPosition(false);
        }
    }

    @Override
    public void requestLocationPermission(Boolean bool) {
        if (bool)
            onMapReady(huaweiMap);
    }

    @Override
    protected void animateCameraDefaultPosition(Boolean onlyMobiles) {
        if (huaweiMap == null)
            return;
        // With onlyMobiles true, the bounds are used only when more than two mobile markers exist.
        // Otherwise, or when no bounds exist yet, the camera goes to Config.turkeyHMSPosition at
        // the device's default zoom.
        if (Config.defaultHMSLatLngBoundsBuilder != null && (!onlyMobiles || mobileMarkers.size() > 2))
            huaweiMap.animateCamera(CameraUpdateFactory.newLatLngBounds(Config.defaultHMSLatLngBoundsBuilder.build(),
                    (int) ((getResources().getDisplayMetrics().widthPixels - 200) * 0.10)));
        else
            huaweiMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Config.turkeyHMSPosition, Config.getDefaultZoomForDevice(getContext())));
    }

    /**
     * Map Kit clusters the markers itself when clustering is switched on.
     */
    @Override
    protected void setUpClusterer() {
        if (huaweiMap != null)
            huaweiMap.setMarkersClustering(Config.is_cluster_switch);
    }

    @Override
    protected void setTraffic(boolean isChecked) {
        if (huaweiMap != null)
            huaweiMap.setTrafficEnabled(isChecked);
    }

    /**
     * One clusterable marker per mobile that passes the status and group filters, titled with its
     * alias and with its status icon (drawn with the alias while the tag switch is on); the map
     * groups them while clustering is switched on.
     */
    @Override
    protected void setMobileMarkers() {
        // Old markers are removed from the map before the list is emptied, so repeated calls never
        // leave duplicates.
        for (Marker marker : mobileMarkers)
            marker.remove();
        mobileMarkers.clear();
        if (huaweiMap == null || Config.mobileList == null)
            return;
        // MapFragment's cluster switch turns clustering off by rebuilding the markers through here.
        huaweiMap.setMarkersClustering(Config.is_cluster_switch);
        for (Mobile mobile : Config.mobileList) {
            // Status filter: MOBILE_STATUS_ALL lets every mobile through, and any other code only
            // mobiles with that status.
            if (mobile == null || !(Config.filter_status_code == Mobile.MOBILE_STATUS_ALL || mobile.getMobileStatus() == Config.filter_status_code))
                continue;
            // Group filter: a null filter group hides every mobile, and an empty group key lets
            // all through. Otherwise the trimmed group name must equal the trimmed key.
            if (Config.getFilterGroup() == null || !("".equals(Config.getFilterGroup().getGroupKey()) ||
                    mobile.getGroupname() != null && mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))
                continue;
            // Maps status to an icon slot: moving is 1, ROLANTED is 2, stable is 3, and any other
            // status is 4.
            int status = mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? 1 : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED
                    ? 2 : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? 3 : 4;
            int[] drawables = {0, R.drawable.icon_car_active_08, R.drawable.icon_car_idle, R.drawable.icon_car_stationary, R.drawable.icon_car_passive};
            // With the tag switch on, each icon is drawn afresh with the alias; with it off, the
            // preloaded icon for the status is shared. The title carries the alias, which setFocus
            // and onMarkerClick later match against.
            Marker marker = huaweiMap.addMarker(new MarkerOptions()
                    .position(new LatLng(mobile.getPosLatitude(), mobile.getPosLongitude()))
                    .title(mobile.getAlias())
                    .anchor(0.5f, 0.5f)
                    .clusterable(true)
                    .icon(getMobileTagSwitch(this).isChecked() ? hmsbitmapDescriptorFromVector(drawables[status], mobile.getAlias()) : mobileIcons[status]));
            mobileMarkers.add(marker);
        }
    }

    /**
     * One marker per customer point with a position, shown while the points switch is on.
     */
    @Override
    protected void setCustomerPoints() {
        for (Marker marker : pointMarkers)
            marker.remove();
        pointMarkers.clear();
        if (huaweiMap == null || Config.customerPointList == null)
            return;
        for (CustomerPoint customerPoint : Config.customerPointList) {
            // Only points with both coordinates above zero get a marker.
            if (customerPoint == null || customerPoint.getLatitude() <= 0 || customerPoint.getLongitude() <= 0)
                continue;
            Marker marker = huaweiMap.addMarker(new MarkerOptions()
                    .position(new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude()))
                    .icon(customerPoint.getTyp() < 0 ? null : pointIcons[(int) customerPoint.getTyp()])
                    .title(customerPoint.getName()));
            // Markers are built even while the points switch is off, only hidden, so pointSwitch
            // can show them without a rebuild.
            marker.setVisible(Config.is_point_switch);
            pointMarkers.add(marker);
        }
    }

    @Override
    protected void hideSearchMarkers() {
        if (pointMarker != null) pointMarker.remove();
        if (locMarker != null) locMarker.remove();
    }

    @Override
    public void pointSwitch(Boolean bool) {
        // Shows or hides the existing markers before MapFragment handles the switch.
        for (Marker point : pointMarkers)
            point.setVisible(bool);
        super.pointSwitch(bool);
    }

    /**
     * The HMS twin of MapFragment.setFocus: the focused point, mobile or address is marked and the
     * camera moved to it; a mobile's sheet is then filled by MapFragment.singleMobileTask.
     */
    @Override
    public void setFocus() {
        if (huaweiMap == null)
            return;
        // Branches are tried in the order point, mobile, address. The branch that goes ahead
        // clears the other two flags.
        if (Config.focusPoint) {
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null)
                locMarker.remove();
            callShowFilterMobilesButton(this, false);
            showBottomSheetLayout(false);
            getMapSearch(this).setQuery(Config.activePoint.getName(), false);
            LatLng ll = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            if (pointMarker != null)
                pointMarker.remove();
            // Uses the same icon choice as setCustomerPoints. The info window opens at once, and
            // the camera jumps without animation to zoom 18.
            pointMarker = huaweiMap.addMarker(new MarkerOptions().position(ll)
                    .icon(Config.activePoint.getTyp() < 0 ? null : pointIcons[(int) Config.activePoint.getTyp()]).title(Config.activePoint.getName()));
            pointMarker.showInfoWindow();
            huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 18f));
        } else if (Config.focusMobile) {
            callShowFilterMobilesButton(this, false);
            Marker marker = null;
            // The marker is found by matching its title to the alias; if several markers share the
            // alias, the last one wins.
            for (Marker m : mobileMarkers)
                if (Config.activeMobile != null && m.getTitle().equals(Config.activeMobile.getAlias()))
                    marker = m;
            // A mobile no longer on the map clears the search, as in MapFragment.
            if (marker == null) {
                getSearchCloseBtn(this).callOnClick();
                return;
            }
            Config.focusPoint = false;
            Config.focusAddress = false;
            if (locMarker != null)
                locMarker.remove();
            if (pointMarker != null)
                pointMarker.remove();
            // Following switches on only for a mobile that is moving or ROLANTED, and the focus
            // button shows the result.
            Config.focusClickMap = Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ||
                    Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED;
            getFocusButton(this).setSelected(Config.focusClickMap);
            getMapSheetBehavior(this).setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN);
            huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18f));
            getMapSearch(this).setQuery(Config.activeMobile.getAlias(), false);
            singleMobileTask();
        } else if (Config.focusAddress) {
            // A focus request without an address only resets the flag and leaves the map as it is.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }
            Config.focusMobile = false;
            Config.focusPoint = false;
            if (pointMarker != null)
                pointMarker.remove();
            callShowFilterMobilesButton(this, false);
            showBottomSheetLayout(false);
            getMapSearch(this).setQuery(Config.activeAddressStr, false);
            LatLng ll = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            if (locMarker != null)
                locMarker.remove();
            locMarker = huaweiMap.addMarker(new MarkerOptions().position(ll)
                    .icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i)).title(Config.activeAddressStr));
            locMarker.showInfoWindow();
            huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 18f));
        } else
            showBottomSheetLayout(false);
    }

    /**
     * On a refresh a followed mobile keeps the camera on its new position.
     */
    @Override
    public void setFocusAfter() {
        // Only a followed mobile moves the camera, so a focused mobile that is not followed keeps
        // the user's view. With nothing focused, the sheet is hidden.
        if (Config.focusMobile && Config.activeMobile != null) {
            if (Config.focusClickMap && huaweiMap != null)
                huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()), 18f));
        } else if (!Config.focusPoint && !Config.focusAddress)
            showBottomSheetLayout(false);
    }

    /**
     * As in MapFragment: a tap on the focused address opens its options, on a point focuses it (and
     * opens its options while it is focused or the points switch is on), on a mobile focuses it,
     * and on the focused mobile opens the mobile options.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tapped marker is identified by the field or list that holds it, checked in the order
        // address, points, mobiles. A marker in none of them is still reported as handled.
        if (Config.focusAddress && Config.activeAddress != null && marker == locMarker) {
            if (addressOptionsDialog == null)
                addressOptionsDialog = new AddressOptionsDialog(getContext());
            addressOptionsDialog.init();
        } else if (pointMarkers.contains(marker) || marker == pointMarker) {
            // The point is found by exact coordinate equality with the marker. With no match,
            // Config.activePoint keeps its previous value; with several matches, the last one
            // wins.
            for (CustomerPoint customerPoint : Config.customerPointList)
                if (customerPoint.getLatitude() == marker.getPosition().latitude && customerPoint.getLongitude() == marker.getPosition().longitude)
                    Config.activePoint = customerPoint;
            // The earlier focus state is saved because setFocus sets it. The options then open on
            // a second tap of a focused point, or on any tap while the points switch is on.
            boolean focused = Config.focusPoint;
            Config.focusPoint = true;
            setFocus();
            if (focused || Config.is_point_switch) {
                if (pointOptionsDialog != null && pointOptionsDialog.isShowing())
                    pointOptionsDialog.dismiss();
                pointOptionsDialog = new PointOptionsDialog(getContext());
                pointOptionsDialog.init();
            }
        } else if (mobileMarkers.contains(marker)) {
            // A tap on the mobile that already has focus opens its options instead of focusing it
            // again.
            if (Config.focusMobile && Config.activeMobile != null && marker.getTitle().equals(Config.activeMobile.getAlias())) {
                if (mobileOptionsDialog == null)
                    mobileOptionsDialog = new MobileOptionsDialog(getContext());
                mobileOptionsDialog.init();
                return true;
            }
            // The lookup is by alias, the title set in setMobileMarkers.
            Config.activeMobile = Config.findMobileByAlias(marker.getTitle());
            Config.focusMobile = true;
            setFocus();
        }
        return true;
    }

    /**
     * MapFragment's cluster switch replays a tap on its Google marker of the focused mobile; here
     * the focused mobile is focused again on the HMS map.
     */
    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // The Google marker itself is not read, and Config.activeMobile stays as it was.
        Config.focusMobile = true;
        setFocus();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call reaches the MapView after the fragment's own, and only once
        // setViewRef has found the view.
        if (hmsMapView != null)
            hmsMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hmsMapView != null)
            hmsMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hmsMapView != null)
            hmsMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hmsMapView != null)
            hmsMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (hmsMapView != null)
            hmsMapView.onLowMemory();
    }
}
