/*
 * Drives a map screen that shows vehicle ("mobile") markers and point markers, switches between
 * two map types, toggles point display and alias tags on mobile icons, and searches addresses.
 * Each settings handler writes its choice into the static Config values shared with other code and
 * saves it through a Cache read-set-save sequence. Startup runs a MapIconsTask once, and its
 * callback builds point icons, closes the loading dialog, places the camera, sets up clustering
 * and markers, starts the timer and fits the camera to the mobile markers. setMobileMarkers
 * matches markers against Config.mobileList using the status and group filters, and the address
 * result click records chosen addresses in two SharedPreferences sets.
 */
package com.obvatra.vts.infomobil.fragment.map;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.ClusterManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.AddressSearchAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Cache;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.ItemClickSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment that listens for marker clicks, API client connection, map readiness, search text and
 * cluster clicks; its state is split between the fields below and the static Config values.
 */
public class MapFragment extends BaseFragment

        implements

        GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback,
        SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener,
        ClusterManager.OnClusterItemClickListener {

    //region Variables

    /****** Views *******/
    private Switch pointsSwitch;
    /**
     * When checked, mobile icons are built per mobile with its alias passed to
     * bitmapDescriptorFromVector; when unchecked, the prebuilt mobileIcons entries or iconArray
     * are used.
     */
    private Switch mobileTagSwitch;
    /**
     * Container of the points switch; shown and enabled only when the user's geo right is above
     * zero.
     */
    private FrameLayout frmPointSwitch;
    /**
     * Set to false in the icon task callback; nothing in this class sets it to true.
     */
    public boolean inProgress;
    /**
     * Clickable container for the first map type button; its handler is set in
     * setMapButtonListeners.
     */
    private FrameLayout satellite;
    private FrameLayout transit;

    /****** RecyclerViews *****/
    private RecyclerView recyclerViewLastMobiles;
    /**
     * Like the last-addresses recycler, this only gets a layout manager here, and only when the
     * user has geo rights.
     */
    private RecyclerView recyclerViewLastPoints;
    private RecyclerView recyclerViewLastAddresses;
    /**
     * Shows search results through addressSearchAdapter; the click position indexes both
     * addressList and addresses.
     */
    private RecyclerView recyclerViewAddresses;

    /****** Map ******/
    private GoogleMap googleMap;
    /**
     * Its c() value is compared with a mobile's alias to decide which moving mobile gets the green
     * icon; its position also places the circle overlay while following a mobile.
     */
    private Marker currentMarker;
    /**
     * Last camera position used to follow the focused mobile; its b value is reused on the next
     * follow, so a later follow keeps the same value rather than going back to 18.
     */
    private CameraPosition cameraPositionMobile;
    /**
     * Markers created for mobiles, in the order they were added; created lazily in
     * setMobileMarkers and emptied when the tag switch changes.
     */
    private List<Marker> mobileMarkersList;
    /**
     * Indexed by currentGreenMarkerResourceIndex when the tag switch is off, so that index must
     * stay within the array.
     */
    private BitmapDescriptor[] iconArray;
    /**
     * Starts at 0; every use first checks that it is above -1.
     */
    private int currentGreenMarkerResourceIndex = 0;
    private SingleMobile mobile;
    /**
     * Null until the first setMapIconsTask call; once set, later calls skip the task and only
     * restart the timer.
     */
    private MapIconsTask mapIconsTask = null;

    /****** Animate ******/
    private GroundOverlay circle;

    /**
     * Static, so it is shared by every instance; all 15 slots are filled by setPointIcons from
     * getPointIcon(0) to getPointIcon(14).
     */
    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];
    /**
     * Five slots chosen by status: 0 and 1 both hold the active car icon, 2 idle, 3 stationary and
     * 4 passive, which is also the fallback for any other status.
     */
    private static BitmapDescriptor[] mobileIcons = new BitmapDescriptor[5];

    /**
     * Display strings of the search results, read at the same position as addressList on click, so
     * both lists must stay the same length and order.
     */
    public List<String> addresses;
    public List<Address> addressList;
    /*****
     * Search Adapter
     *****/
    private AddressSearchAdapter addressSearchAdapter;

    /**
     * Holder that is replaced for each new marker and handed to googleMap.addMarker.
     */
    private MarkerOptions markerOptions;

    //endregion

    /**
     * Sets the click listeners of the satellite and transit map type buttons.
     */
    private void setMapButtonListeners() {
        // Selects the first map type, optionally applies the max zoom value, and saves the choice.
        satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSetSatelliteSelected(MapFragment.this);
                // The max zoom value is passed on only when positive; zero or less leaves that
                // setting as it is.
                if(Config.maxZoomReference > 0) {
                    GoogleMap map = getGoogleMap(MapFragment.this);
                    try {
                        // A remote failure is rethrown unchecked as RuntimeRemoteException, so it
                        // is not silently swallowed inside the click handler.
                        map.a.i2(Config.maxZoomReference);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                }
                // The map type is set only when it differs from the current one, so repeated
                // clicks leave the map as it is.
                if(getGoogleMap(MapFragment.this).getMapType() != 4) getGoogleMap(MapFragment.this).setMapType(4);
                Config.satellite = true;
                // The cache is read before the flag is set and then saved with setCache, the same
                // read, set and save order that every settings handler here uses.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeSatellite();
                cache.setCache();
            }
        });

        // Selects map type 1 and saves the choice; unlike the satellite handler it calls X() with
        // no value and has no positive-value check.
        transit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSetTransitSelected(MapFragment.this);
                GoogleMap map = getGoogleMap(MapFragment.this);
                try {
                    map.a.X();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                if(getGoogleMap(MapFragment.this).getMapType() != 1) getGoogleMap(MapFragment.this).setMapType(1);
                // Kept in step with the satellite handler so Config.satellite always shows the
                // last button pressed.
                Config.satellite = false;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeTransit();
                cache.setCache();
            }
        });
    }

    /*****
     * This method calls icon Task and runs async method with getRunner().
     ****/
    private void setMapIconsTask() {
        // Only the first call builds and starts the task; the field check keeps the startup
        // sequence from running twice.
        if(mapIconsTask == null) {
            mapIconsTask = new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // If the task reference is null by the time the task finishes, the whole
                    // startup sequence below is skipped.
                    if(getMapIconsTask(MapFragment.this) == null) return;
                    callSetPointIcons(MapFragment.this);
                    inProgress = false;

                    // Dismisses the loading dialog on the UI thread
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed only if it exists and is showing,
                                    // but the reference is cleared in every case so later code
                                    // sees no dialog.
                                    if(getLoadingDialog(MapFragment.this) != null && getLoadingDialog(MapFragment.this).isShowing()) {
                                        getLoadingDialog(MapFragment.this).dismiss();
                                    }
                                    setLoadingDialog(MapFragment.this, null);
                                }
                            }
                    );

                    // The first camera move goes to Config.turkeyPosition with the device default
                    // from getDefaultZoomForDevice assigned to b, applied through c() before any
                    // marker exists.
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(Config.turkeyPosition);
                    builder.b = Config.getDefaultZoomForDevice(getContext());
                    CameraPosition cameraPosition = builder.build();
                    getGoogleMap(MapFragment.this).c(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // Clustering is set up before setData, icons and refresh, so the cluster
                    // manager exists when markers and lists are filled.
                    callSetUpClusterer(MapFragment.this);
                    setData();
                    callIcons(MapFragment.this);
                    callRefresh(MapFragment.this);

                    // When a cluster manager exists it is given the mobile list, then the point
                    // list, then a() and c() are called before it is reset.
                    if(getClusterManager(MapFragment.this) != null){
                        getClusterManager(MapFragment.this).d(Config.mobileList);
                        getClusterManager(MapFragment.this).d(Config.pointList);
                        getClusterManager(MapFragment.this).a();
                        getClusterManager(MapFragment.this).c();
                        resetClusterManager(MapFragment.this);
                    }

                    // Both branches end by setting clickClose and starting the timer, so a
                    // repeated call still restarts the timer.
                    Config.clickClose = true;
                    TimerTask();

                    // The bounds builder is replaced with a new one so earlier positions drop out,
                    // and it is filled only when at least one mobile marker exists, so the camera
                    // is never fitted to an empty bounds.
                    if(getMobileMarkersList(MapFragment.this) != null &&
                            getMobileMarkersList(MapFragment.this).size() > 0) {
                        Config.defaultLatLngBoundsBuilder = new LatLngBounds.Builder();
                        for (Marker marker : (List<Marker>) getMobileMarkersList(MapFragment.this)) {
                            Config.defaultLatLngBoundsBuilder.include(marker.getPosition());
                        }
                        callAnimateCameraDefaultPosition(MapFragment.this, false);
                    }
                }
            });

            // The task runs asynchronously through getRunner; everything in processFinish happens
            // after it completes.
            getRunner().executeAsync(mapIconsTask);
        }
        else {
            Config.clickClose = true;
            TimerTask();
        }
    }

    /**
     * Fills the static mobile icon slots; index 0 duplicates index 1, so status lookups use
     * indexes 1 to 4.
     */
    private void setMobileIcons() {
        mobileIcons[0] = bitmapDescriptorFromVector(R.drawable.icon_car_active_08);
        mobileIcons[1] = bitmapDescriptorFromVector(R.drawable.icon_car_active_08);
        mobileIcons[2] = bitmapDescriptorFromVector(R.drawable.icon_car_idle);
        mobileIcons[3] = bitmapDescriptorFromVector(R.drawable.icon_car_stationary);
        mobileIcons[4] = bitmapDescriptorFromVector(R.drawable.icon_car_passive);
    }

    /**
     * Updates the existing mobile markers; when none of them matched a mobile,
     * adds a new marker for every mobile that passes the filters.
     */
    private void setMobileMarkers() {
        // The list is created on first use and never replaced, so other methods that read it see
        // the same instance.
        if(mobileMarkersList == null) {
            mobileMarkersList = new ArrayList<>();
        }

        // Passive icon used as the starting value before any status is checked.
        BitmapDescriptor bitmapDescriptor = mobileIcons[4];

        // Set when any existing marker matched a mobile; new markers are added only when it stays
        // false. For example, on the first call the list is empty, the loop does nothing, b stays
        // false, and one marker is added for every mobile that passes the filters.
        boolean b = false;

        /**
         * Older marker list
         * Marker list update without reset
         */

        for(int i = 0; i < mobileMarkersList.size(); i++){
            // Each marker scans Config.mobileList in order, and the break below stops the scan at
            // the first mobile whose alias equals the marker's c() value.
            Marker marker = null;

            if(mobileMarkersList.get(i) != null) {
                marker = mobileMarkersList.get(i);
                for (Mobile mobile : Config.mobileList) {
                    if (mobile != null) {
                        // Status filter: MOBILE_STATUS_ALL lets every mobile through, otherwise
                        // the status must match exactly.
                        if(Config.filter_status_code == Mobile.MOBILE_STATUS_ALL ||
                                mobile.getMobileStatus() == Config.filter_status_code){
                            // Group filter: a null filter group rejects every mobile, and group
                            // names are compared with the filter key after trimming both sides.
                            if(Config.getFilterGroup() != null &&
                                    (Config.getFilterGroup().getGroupKey() == "" ||
                                            mobile.getGroupname() != null &&
                                                    mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim()))) {
                                if (marker != null) {
                                    if (marker.c() != null && marker.c().equals(mobile.getAlias())) {
                                        // The matched marker is moved to the mobile's latest
                                        // coordinates before its icon is chosen, then e() is
                                        // called on it.
                                        mobileMarkersList.get(i).setPosition(new LatLng(mobile.
                                                getPosLatitude(), mobile.getPosLongitude()));
                                        mobileMarkersList.get(i).e();

                                        if(mobileTagSwitch.isChecked()) {
                                            // Only the tracked current marker of a moving mobile
                                            // with a valid index gets the green icon from
                                            // getIconDrawable; every other marker gets the icon
                                            // for its status.
                                            if(currentMarker != null && currentMarker.c() != null &&
                                                    currentMarker.c().equals(mobile.getAlias()) &&
                                                    mobile.getMobileStatus() ==
                                                            Mobile.MOBILE_STATUS_MOVING &&
                                                    currentGreenMarkerResourceIndex > -1) {
                                                mobileMarkersList.get(i)
                                                        .setIcon(bitmapDescriptorFromVector
                                                                (getIconDrawable(currentGreenMarkerResourceIndex),
                                                                mobile.getAlias()));
                                            }

                                            else {
                                                // Status to icon: moving is active, ROLANTED is
                                                // idle, STABLE is stationary, and any other status
                                                // is passive, each drawn with the alias.
                                                bitmapDescriptor = mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING
                                                        ? bitmapDescriptorFromVector(R.drawable.icon_car_active_08, mobile.getAlias())
                                                        : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ?
                                                        bitmapDescriptorFromVector(R.drawable.icon_car_idle, mobile.getAlias()) :
                                                        mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE
                                                                ? bitmapDescriptorFromVector(R.drawable.icon_car_stationary, mobile.getAlias())
                                                                :
                                                                bitmapDescriptorFromVector(R.drawable.icon_car_passive, mobile.getAlias());

                                                mobileMarkersList.get(i).setIcon(bitmapDescriptor);
                                            }
                                        }

                                        else {
                                            if(currentMarker != null && currentMarker.c() != null &&
                                                    currentMarker.c().equals(mobile.getAlias()) &&
                                                    mobile.getMobileStatus() ==
                                                            Mobile.MOBILE_STATUS_MOVING &&
                                                    currentGreenMarkerResourceIndex > -1)
                                            {
                                                // Without tags the green icon comes from the
                                                // prebuilt iconArray instead of being drawn with the
                                                // alias.
                                                mobileMarkersList.get(i).setIcon(
                                                        iconArray[currentGreenMarkerResourceIndex]);
                                            }
                                            else {
                                                // Same status mapping as the tag branch, but using
                                                // the cached mobileIcons slots 1 to 4.
                                                bitmapDescriptor = mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING
                                                        ? mobileIcons[1] : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED
                                                        ? mobileIcons[2] : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE
                                                        ? mobileIcons[3] : mobileIcons[4];

                                                mobileMarkersList.get(i).setIcon(bitmapDescriptor);
                                            }
                                        }
                                        /**
                                         * A marker matched a mobile; only the first match is used
                                         */
                                        b = true;
                                        // Ends the mobile scan for this marker after its first
                                        // match; the outer loop goes on to the next marker.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }

        /**
         * Add to new markers
         */
        if(!b && Config.mobileList != null){
            // Reached only when no existing marker matched; uses the same status and group filters
            // as the update loop.
            for(Mobile mobile : Config.mobileList){
                if (mobile != null) {

                    if(Config.filter_status_code == Mobile.MOBILE_STATUS_ALL ||
                            mobile.getMobileStatus() == Config.filter_status_code) {

                        if (Config.getFilterGroup() != null &&
                                (Config.getFilterGroup().getGroupKey() == "" ||
                                        mobile.getGroupname() != null &&
                                                mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim()))) {


                            Marker marker = null;
                            LatLng latLng = new LatLng(mobile.getPosLatitude(), mobile.getPosLongitude());
                            // The icon is chosen by the tag switch the same way as in the update
                            // loop, but the green icon case does not apply to new markers.
                            if (!mobileTagSwitch.isChecked()) {
                                bitmapDescriptor = mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING
                                        ? mobileIcons[1] : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED
                                        ? mobileIcons[2] : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE
                                        ? mobileIcons[3] : mobileIcons[4];

                                markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                // The alias is assigned to b and the icon to d on the options
                                // before the marker is added.
                                markerOptions.b = mobile.getAlias();
                                markerOptions.d = bitmapDescriptor;

                                marker = googleMap.addMarker(markerOptions);
                            }

                            else {
                                bitmapDescriptor = mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING
                                        ? bitmapDescriptorFromVector(R.drawable.icon_car_active_08, mobile.getAlias()) : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED
                                        ? bitmapDescriptorFromVector(R.drawable.icon_car_idle, mobile.getAlias()) : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE
                                        ? bitmapDescriptorFromVector(R.drawable.icon_car_stationary, mobile.getAlias()) : bitmapDescriptorFromVector(R.drawable.icon_car_passive, mobile.getAlias());


                                markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                markerOptions.b = mobile.getAlias();
                                markerOptions.d = bitmapDescriptor;
                                marker = googleMap.addMarker(markerOptions);
                            }

                            // Only a non-null marker has e() called and is stored, so the list
                            // holds no nulls added here.
                            if(marker != null) {
                                marker.e();
                                mobileMarkersList.add(marker);
                            }

                            if(Config.is_cluster_switch) marker.j(false);
                        }
                    }
                }
            }

        }

        googleMap.u(new com.google.firebase.components.a_2(11, MapFragment.this));

        // Following a mobile requires both focus flags and a non-null active mobile; otherwise the
        // camera is left alone.
        if(Config.focusMobile && Config.focusClickMap && Config.activeMobile != null) {
            // The circle follows the current marker only for moving or ROLANTED mobiles, and only
            // when both the marker and the circle exist.
            if (Config.focusMobile && Config.focusClickMap && (
                    Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ||
                    Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED)
                    ) {
                if(currentMarker != null && circle != null){
                    circle.setPosition(currentMarker.getPosition());
                }
            }

            if (Config.focusMobile && Config.focusClickMap) {
                // Defaults to 18 on the first follow and afterwards reuses the previous follow
                // position's b value; for example, with cameraPositionMobile still null, the
                // camera goes to the active mobile's coordinates with 18.
                float zoom = 18;
                if (cameraPositionMobile != null) {
                    zoom = cameraPositionMobile.b;
                }

                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(new LatLng(Config.activeMobile.getPosLatitude(),
                        Config.activeMobile.getPosLongitude()));
                builder.b = zoom;
                CameraPosition cameraPosition = builder.build();
                // Saved so the next call reads this same value back when it builds its position.
                cameraPositionMobile = cameraPosition;
                googleMap.i(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
            }
        }
    }

    /**
     * use for set mobile marker title to alias if disabled use for set mobile icon
     */
    private void setMobileTagSwitchListener() {
        mobileTagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Returns early when the value already matches Config, so the setChecked call at
                // the end of setup, which passes the stored value, does not rebuild the markers.
                if(Config.is_mobile_tag_switch == b) return;
                Config.is_mobile_tag_switch = b;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setMobileTagEnabled(b);
                cache.setCache();

                // The cluster manager is cleared with a() and c() when present, then reset and set
                // up again, so it is rebuilt with the new icon style.
                if(getClusterManager(MapFragment.this) != null) {
                    getClusterManager(MapFragment.this).a();
                    getClusterManager(MapFragment.this).c();
                }

                resetClusterManager(MapFragment.this);
                callSetUpClusterer(MapFragment.this);

                // Every marker has d() called and the list is emptied, so the next
                // setMobileMarkers finds nothing to match, keeps b false, and creates all markers
                // again with the new icon style.
                for (Marker m : (List<Marker>) getMobileMarkersList(MapFragment.this)) {
                    if (m != null) {
                        m.d();
                    }
                }
                getMobileMarkersList(MapFragment.this).clear();
                callSetMobileMarkers(MapFragment.this);

                if(Config.focusMobile) {
                    // The old currentMarker is no longer in the list, so it is looked up again by
                    // title among the new markers.
                    setCurrentMarker(MapFragment.this, callGetMarkerByTitle(MapFragment.this));
                }
            }
        });

        // Applies the stored state; the early return above makes this a no-op for the listener
        // when the values are equal.
        mobileTagSwitch.setChecked(Config.is_mobile_tag_switch);

    }

    /**
     * Marın icon'a ait idği değerleri icon dizisine set ediliyor.
     */
    private void setPointIcons() {
        // Loops over the static array's length, so all 15 icons are rebuilt each time this runs.
        for (int i = 0; i < pointIcons.length; i++) {
            pointIcons[i] = bitmapDescriptorFromVectorIntrinsicSize(getPointIcon(i));
        }
    }

    /**
     * Switch set up method. It sets click listener and value.
     * If its value was true show points if not hide them
     */
    private void setPointsSwitchListener() {
        // Users with a geo right of zero or less never see or use the points switch.
        frmPointSwitch.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        frmPointSwitch.setEnabled(Config.getUser().getRightGeo() > 0);

        pointsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saves the choice first, then shows or hides the points with pointSwitch(b);
                // unlike the tag switch there is no early return for an unchanged value.
                Config.is_point_switch =  b;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setPointIsEnabled(b);
                cache.setCache();
                pointSwitch(b);
            }
        });
        // Setting the stored value fires the listener only if it differs from the switch's current
        // state.
        pointsSwitch.setChecked(Config.is_point_switch);
    }

    /**
     * Set recyclerview last mobiles
     */
    private void setRecyclerLastMobiles() {
        recyclerViewLastMobiles.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewLastMobiles.setLayoutManager(linearLayoutManager);
    }

    /**
     * Set recyclerview last points
     */
    private void setRecyclerLastPoints() {
        // Skipped entirely without geo rights, so this recycler then has no layout manager.
        if(Config.getUser().getRightGeo() == 0) return;
        recyclerViewLastPoints.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewLastPoints.setLayoutManager(linearLayoutManager);
    }

    /**
     * Set recycler view last addresses
     */
    private void setRecyclerLastAddresses() {
        recyclerViewLastAddresses.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewLastAddresses.setLayoutManager(linearLayoutManager);
    }

    /**
     * Set recycle view search addresses
     */
    private void setRecyclerAddresses() {
        recyclerViewAddresses.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewAddresses.setLayoutManager(linearLayoutManager);
        addressSearchAdapter = new AddressSearchAdapter();

        /**
         * SetOnItemClickListener
         * Focuses the selected address and stores it in the last searched addresses.
         */

        recyclerViewAddresses.setAdapter(addressSearchAdapter);
        // Clicking a result focuses that address on the map and records it in the recent address
        // sets.
        ItemClickSupport.addTo(recyclerViewAddresses).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // With results present, position must also be valid for the parallel
                        // addresses list.
                        if(addressList == null || addressList.size() == 0)
                            return;
                        Config.activeAddress = addressList.get(position);
                        Config.activeAddressStr = addresses.get(position);
                        Config.focusAddress = true;
                        // The search frame is hidden and the map frame shown before setFocus runs,
                        // so the focus uses the active address set just above.
                        showFrameSearch(false);
                        showFrameMap(true);
                        callHideKeyboard(MapFragment.this);
                        setFocus();

                        // "Addresses" holds display strings and "AddressesLoc" holds
                        // text-latitude-longitude entries; for example, "Main St" at 41.0, 29.0 is
                        // stored as "Main St-41.0-29.0".
                        SharedPreferences addressesSharedPref = getActivity()
                                .getSharedPreferences("Addresses", Context.MODE_PRIVATE);
                        SharedPreferences addressesSharedPrefLoc = getActivity()
                                .getSharedPreferences("AddressesLoc", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = addressesSharedPref.edit();
                        SharedPreferences.Editor editorLoc = addressesSharedPrefLoc.edit();

                        // Stored sets are copied into new HashSets, so they change only through
                        // the editors below.
                        Set<String> addressesLastSelectedLoc =
                                new HashSet<>(addressesSharedPrefLoc.getStringSet("AddressesLoc", new HashSet<String>()));
                        Set<String> addressesLastSelected =
                                new HashSet<>(addressesSharedPref.getStringSet("Addresses", new HashSet<String>()));
                        // A display string already present is not added again, even with different
                        // coordinates, and the location entry is added only with a new string, so
                        // both sets grow together.
                        if(addressesLastSelected.size() != 0) {
                            if (!addressesLastSelected.contains(Config.activeAddressStr)) {
                                // yeni yaz
                                addressesLastSelected.add(Config.activeAddressStr);
                                addressesLastSelectedLoc.add(Config.activeAddressStr + "-" +
                                        Config.activeAddress.getLatitude() + "-" +
                                        Config.activeAddress.getLongitude());

                                editor.putStringSet("Addresses", addressesLastSelected);
                                editorLoc.putStringSet("AddressesLoc", addressesLastSelectedLoc);
                            }

                            // Fill current list
                            getLastAddresses3(MapFragment.this).clear();
                            getLastAddressesLoc(MapFragment.this).clear();

                            // The in-memory recent lists are replaced with the full stored sets,
                            // in HashSet order rather than selection order.
                            getLastAddresses3(MapFragment.this).addAll(addressesLastSelected);
                            getLastAddressesLoc(MapFragment.this).addAll(addressesLastSelectedLoc);

                        } else {
                            // With no stored addresses, the first selection starts both sets with
                            // a single entry each.
                            List<String> addressesLastSelected1 = new ArrayList<String>();
                            List<String> addressesLastSelectedLoc1 = new ArrayList<String>();
                            if(addressesLastSelected1.contains(Config.activeAddress)){
                                getLastAddresses3(MapFragment.this).clear();
                                getLastAddressesLoc(MapFragment.this).clear();
                                return;
                            }
                            addressesLastSelected1.add(Config.activeAddressStr);
                            addressesLastSelectedLoc1.add(Config.activeAddressStr + "-" +
                                    Config.activeAddress.getLatitude() + "-" +
                                    Config.activeAddress.getLongitude());

                            addressesLastSelected = Config.convertListToSet(addressesLastSelected1);
                            addressesLastSelectedLoc = Config.convertListToSet(addressesLastSelectedLoc1);

                            editor.putStringSet("Addresses", addressesLastSelected);
                            editorLoc.putStringSet("AddressesLoc", addressesLastSelectedLoc);

                            getLastAddresses3(MapFragment.this).clear();
                            getLastAddresses3(MapFragment.this).addAll(addressesLastSelected);

                            getLastAddressesLoc(MapFragment.this).clear();
                            getLastAddressesLoc(MapFragment.this).addAll(addressesLastSelectedLoc);
                        }

                        // apply writes in the background; when the address was already stored no
                        // put was made, so nothing new is written.
                        editor.apply();
                        editorLoc.apply();
                    }
                }
        );
    }

    /**
     * Set margins for view.
     *
     * @param v      View.
     * @param left   Left margin.
     * @param top    Top margin.
     * @param right  Right margin.
     * @param bottom Bottom margin.
     */
    private void setMargins(View v, int left, int top, int right, int bottom) {
        // Margins are set only when the view's layout params support them, otherwise the call does
        // nothing; requestLayout makes the new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
}
