/*
 * Drives a live vehicle map screen: it hosts a MapView, builds a location API client when created,
 * and on each call to TimerTask reloads map icons, then either refreshes one focused mobile or
 * rebuilds every marker. Much of its state is shared through static Config flags (activeMobile,
 * focusMobile, focusPoint, focusAddress, clickClose, is_cluster_switch, appBackground), so back
 * presses and marker or cluster clicks change what the next refresh does. Task fields act as
 * in-flight guards: a new icon or single-mobile fetch starts only when the matching field is null,
 * and callbacks drop results once their field has been cleared. Device location is read separately
 * through LocationManager, network provider first, then GPS.
 */
package com.obvatra.vts.infomobil.fragment.map;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.common.api.internal.zat;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.signin.SignInOptions;
import com.google.android.gms.signin.zad;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.dialog.ExitDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.model.TripSummaryInfo;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchSingleMobileTask;
import com.obvatra.vts.infomobil.task.FetchTripSummaryInfoTask;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import g.g_2;
import g.k_2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as its own marker, cluster, cluster item, search text, map-ready and API connection
 * listener, so all those events land on this one instance and share its fields.
 */
public class MapFragment extends BaseFragment
        implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback, SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener,
        ClusterManager.OnClusterItemClickListener {

    /**
     * Hidden by hideBottomSheet, which also brings the location and zoom controls back.
     */
    public AppBarLayout mobileBottomSheet;
    private FrameLayout zoomOutButton, zoomInButton;
    /**
     * valueAnimator gates camera moves during a focused refresh (no move while it runs);
     * valueAnimator2 is started for moving or ROLANTED mobiles when idle, and paused for other
     * statuses and on back press.
     */
    private ValueAnimator valueAnimator, valueAnimator2;
    private com.obvatra.vts.infomobil.util.SearchView mapSearch;
    private AppCompatImageButton searchCloseBtn;
    private CoordinatorLayout frameSearch;
    private BottomSheetBehavior mapSheetBehavior;

    private MapView mMapView;
    private GoogleMap googleMap;
    private MapIconsTask mapIconsTask = null;
    private GoogleApiClient googleApiClient;
    /**
     * Markers of the last full draw; a focused refresh rebuilds Config.defaultLatLngBoundsBuilder
     * from them, and a click on a mobile cluster item empties the list before markers are drawn
     * again.
     */
    private List<Marker> mobileMarkersList;
    private ClusterManager<Mobile> clusterManager;
    private ImageButton filter;
    private ImageButton refreshButton;
    private ImageButton focusButton;
    private LocationManager locationManager;
    /**
     * Cached results of the last provider check in getCurrentLatLong; each call overwrites them.
     */
    private boolean isGPSEnabled, isNetworkEnabled;
    /**
     * Kept between calls, so getCurrentLatLong can return a location read by an earlier call when
     * no new one is obtained.
     */
    private Location location;
    private ImageButton locationButton;


    /**
     * Captured at the start of every TimerTask while a mobile is active: the on-screen marker
     * position if currentMarker exists, else the mobile's stored coordinates.
     */
    private LatLng markerOldPosition;
    private Marker currentMarker;

    /**
     * Last coordinates read by getCurrentLatLong; written only when a provider returns a non-null
     * location.
     */
    private double latitudeF;
    private double longitudeF;
    private float markerOldId;
    /**
     * Counts focused-mobile refreshes; it reaches 3 on the third one in a row, triggers a trip
     * summary fetch and returns to 0, and any all-mobile refresh also resets it to 0.
     */
    int callingcount;
    private SingleMobile mobile;

    /**
     * Called periodically and on back press to refresh the map. Nothing happens while
     * Config.appBackground is set, and a call while mapIconsTask is non-null starts no new task.
     * The icons task runs first; its callback takes the focused path when Config.focusMobile is
     * set with an active mobile, otherwise the full redraw path.
     */
    public void TimerTask() {

        if (Config.appBackground) {
            return;
        }
        // Runs d() on the map only when a close click is pending, clustering is on and no mobile
        // is focused; onBackPressed sets exactly this state (clickClose true, focusMobile false)
        // right before calling here.
        if (Config.clickClose && Config.is_cluster_switch && !Config.focusMobile) {

            googleMap.d();
        }

        // Shows the clicked refresh icon while the refresh runs; every exit path of the callback
        // puts tools_2 back.
        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2_clicked));
        if (Config.activeMobile != null) {
            // Records the old marker position and id before the refresh can replace
            // Config.activeMobile.
            markerOldPosition = this.currentMarker != null ? this.currentMarker.a() : new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
            markerOldId = Config.activeMobile.getMobile();
        }

        if (mapIconsTask == null) {
            mapIconsTask = new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {

                    // Drops the icon result if the task reference has already been cleared.
                    if (getMapIconsTask(MapFragment.this) == null) {
                        return;
                    }
                    // current single mobile fetch
                    if (Config.focusMobile && Config.activeMobile != null) {

                        // Incremented before the in-flight check, so a refresh skipped because a
                        // single-mobile fetch is still running still counts towards the third
                        // call.
                        callingcount++;

                        if (getFetchSingleMobileTask(MapFragment.this) == null) {
                            FetchSingleMobileTask fetchSingleMobileTask = new FetchSingleMobileTask(getContext(), new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {

                                    // A result arriving after the fetch field was cleared is
                                    // ignored, apart from releasing the icons task and restoring
                                    // the refresh icon.
                                    if (getFetchSingleMobileTask(MapFragment.this) == null) {

                                        setMapIconsTask2(MapFragment.this);
                                        getRefreshButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                        return;
                                    }

                                    // Clears the in-flight marker first, so the next TimerTask can
                                    // start a new single-mobile fetch.
                                    setFetchSingleMobileTask(MapFragment.this, null);
                                    setRefresh(MapFragment.this, true);
                                    setSingleMobile(MapFragment.this, (SingleMobile) output);

                                    if (getSingleMobile(MapFragment.this) == null) {
                                        setMapIconsTask2(MapFragment.this);
                                        getRefreshButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                        return;
                                    }

                                    // Re-resolves the active mobile by alias from the fetched
                                    // data; if no mobile has that alias, Config.activeMobile
                                    // becomes null and the later position, animation and camera
                                    // steps are skipped.
                                    Config.activeMobile = Config.findMobileByAlias(getSingleMobile(MapFragment.this).getAlias());


                                    // The cluster manager is emptied and reset before setData, so
                                    // the focused mobile is drawn on a fresh set of items.
                                    if (getClusterManager(MapFragment.this) != null) {
                                        getClusterManager(MapFragment.this).a();
                                        getClusterManager(MapFragment.this).c();
                                        resetClusterManager(MapFragment.this);
                                    }

                                    setData();

                                    if (Config.activeMobile != null) {
                                        LatLng latLng = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
                                        setEndPosition(MapFragment.this, latLng);
                                    }

                                    callIcons(MapFragment.this);
                                    callRefresh(MapFragment.this);

                                    // Rebuilds the default bounds from every current marker; with
                                    // a null or empty list the previous builder is kept unchanged.
                                    if (getMobileMarkersList(MapFragment.this) != null && getMobileMarkersList(MapFragment.this).size() > 0) {
                                        Config.defaultLatLngBoundsBuilder = new LatLngBounds.Builder();
                                        for (Marker marker : (List<Marker>) getMobileMarkersList(MapFragment.this)) {
                                            Config.defaultLatLngBoundsBuilder.b(marker.a());
                                        }
                                    }

                                    // Moving and ROLANTED mobiles get a pulsing circle, green for
                                    // moving and yellow for ROLANTED; any other status pauses the
                                    // animator and hides the circle.
                                    if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ||
                                            Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED)) {
                                        if (getValueAnimator2(MapFragment.this) != null && !getValueAnimator2(MapFragment.this).isRunning()) {
                                            getValueAnimator2(MapFragment.this).start();
                                        }
                                        if (getGradientDrawable(MapFragment.this) != null) {
                                            getGradientDrawable(MapFragment.this).mutate();
                                            getGradientDrawable(MapFragment.this).setColor(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ?
                                                    getContext().getResources().getColor(R.color.ripple_green) : getContext().getResources().getColor(R.color.ripple_yellow));
                                            // The drawable is rendered into a new ARGB_8888 bitmap
                                            // at its intrinsic size, e.g. a 120x120 drawable gives
                                            // a 120x120 bitmap drawn edge to edge, and that bitmap
                                            // becomes the circle image.
                                            setBitmap(MapFragment.this, Bitmap.createBitmap(
                                                    getGradientDrawable(MapFragment.this).getIntrinsicWidth(),
                                                    getGradientDrawable(MapFragment.this).getIntrinsicHeight(),
                                                    Bitmap.Config.ARGB_8888));

                                            getGradientDrawable(MapFragment.this).invalidateSelf();
                                            Canvas canvas = new Canvas(getBitmap(MapFragment.this));
                                            getGradientDrawable(MapFragment.this).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                            getGradientDrawable(MapFragment.this).draw(canvas);

                                            getCircle(MapFragment.this).a(BitmapDescriptorFactory.a(getBitmap(MapFragment.this)));
                                            getCircle(MapFragment.this).c(true);
                                            getGradientDrawable(MapFragment.this).setVisible(true, true);

                                            // The circle is moved to the mobile's latest stored
                                            // coordinates.
                                            getCircle(MapFragment.this).b(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                                        }
                                    } else if (getValueAnimator2(MapFragment.this) != null) {
                                        if (getValueAnimator2(MapFragment.this).isRunning()) {
                                            getValueAnimator2(MapFragment.this).pause();
                                        }
                                        getCircle(MapFragment.this).c(false);
                                        if (getGradientDrawable(MapFragment.this) != null) {
                                            getGradientDrawable(MapFragment.this).setVisible(false, true);
                                        }
                                    }

                                    if (Config.activeMobile != null) {
                                        // The camera follows the mobile only when valueAnimator is
                                        // absent or idle, so a running animation is not
                                        // interrupted.
                                        if (getValueAnimator(MapFragment.this) == null || !getValueAnimator(MapFragment.this).isRunning()) {
                                            CameraPosition.Builder builder = new CameraPosition.Builder();
                                            builder.b(new LatLng(Config.activeMobile.getPosLatitude(),
                                                    Config.activeMobile.getPosLongitude()));
                                            // zoom level
                                            builder.b = 18.0F;
                                            setCameraPositionMobile(MapFragment.this, builder.a());
                                        }

                                        // Every third focused refresh fetches today's trip summary
                                        // and fills the sheet after it arrives; the other two fill
                                        // it at once. A mobile id of 1234.0 is sent as "1234"
                                        // after the int cast.
                                        if (callingcount == 3) {
                                            callingcount = 0;
                                            getRunner().executeAsync(new FetchTripSummaryInfoTask(getContext(), callGetTodaysDate(MapFragment.this), String.valueOf((int) Config.activeMobile.getMobile()),
                                                    new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(Object output) {

                                                            TripSummaryInfo tripSummaryInfo = (TripSummaryInfo) output;
                                                            // A null summary leaves the previous summary and
                                                            // sheet data as they were.
                                                            if (tripSummaryInfo != null) {
                                                                setTripSummaryInfo(MapFragment.this, tripSummaryInfo);
                                                                setSingleMobileData();
                                                            }
                                                        }
                                                    }));
                                        } else {
                                            setSingleMobileData();
                                        }
                                    }

                                    // Releases the icons task only after all focused-path work, so
                                    // TimerTask cannot start another run midway through this
                                    // update.
                                    setMapIconsTask2(MapFragment.this);
                                }
                            });
                            setFetchSingleMobileTask(MapFragment.this, fetchSingleMobileTask);
                            getRunner().executeAsync(getFetchSingleMobileTask(MapFragment.this));
                        } else {
                            setMapIconsTask2(MapFragment.this);
                            getRefreshButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                        }
                    } else {
                        // all mobile fetch
                        callingcount = 0;
                        // Here the icons task is released first, before the redraw, unlike the
                        // focused path.
                        setMapIconsTask2(MapFragment.this);
                        // The refresh flag is true while clusters and data are rebuilt and is set
                        // back to false at the end of this branch.
                        setRefresh(MapFragment.this, true);
                        callSetUpClusterer(MapFragment.this);
                        setData();
                        // A non-empty query with the search panel open is reapplied to the mobile
                        // list, the point list and the address search, so results match the
                        // refreshed data.
                        if (getQuery(MapFragment.this) != null && !getQuery(MapFragment.this).equals("") && getFrameSearch(MapFragment.this).getVisibility() == View.VISIBLE) {
                            getMobileSearchAdapter(MapFragment.this).filter(getQuery(MapFragment.this));
                            getPointSearchAdapter(MapFragment.this).filter(getQuery(MapFragment.this));
                            searchAddresses(getQuery(MapFragment.this));
                        }

                        callIcons(MapFragment.this);
                        callRefresh(MapFragment.this);

                        setRefresh(MapFragment.this, false);
                    }
                    // Runs right after the branch, so in the focused path the icon is restored as
                    // soon as the single-mobile fetch is launched, before its result arrives.
                    getRefreshButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                }
            });

            getRunner().executeAsync(mapIconsTask);
        }
    }

    /**
     * Restores the map view from the saved state, initializes maps and asks for the map
     * asynchronously, then builds the location API client step by step.
     */
    @Override
    public void created(Bundle bundle) {

        mMapView = (MapView) view.findViewById(R.id.mapView);

        mMapView.b(bundle);

        MapsInitializer.b(getActivity());

        mMapView.a(new GoogleMapReadyCallback(this, 0));

        // Builds the Google API client with the location API
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.l.add(this);
        // Only the location API is added, with null options and checked against null before use.
        Api locationApi = LocationServices.a;
        Preconditions.k(locationApi, "Api must not be null");
        builder.g.put(locationApi, null);
        Preconditions.k(locationApi.a, "Base client builder must not be null");
        // No scopes are requested; the empty list leaves both scope sets unchanged.
        List scopes = Collections.emptyList();
        builder.b.addAll(scopes);
        builder.a.addAll(scopes);
        // Holds here because the location API was put into builder.g just above.
        Preconditions.b(!builder.g.isEmpty(), "must call addApi() to add at least one API");
        SignInOptions defaultSignInOptions = SignInOptions.a;
        k_2 apiOptions = builder.g;
        Api signInApi = zad.b;
        // Uses sign-in options from the API map when that API was added, otherwise the default;
        // only the location API is added here, so the default applies.
        SignInOptions options = apiOptions.containsKey(signInApi) ? (SignInOptions) apiOptions.getOrDefault(signInApi, null) : defaultSignInOptions;
        ClientSettings settings = new ClientSettings(null, builder.a, builder.e, builder.c, builder.d, options);
        Map settingsApis = settings.d;
        g.b_2 apiFlags = new g.b_2();
        g.b_2 clients = new g.b_2();
        ArrayList clientCallbacksList = new ArrayList<>();
        // For each added API: record whether the client settings hold an entry for it, create one
        // zat passed as both callback arguments, build the client and store it keyed by api.b.
        // With the single location API this runs once.
        for (Api api : (Iterable<Api>) (g_2) builder.g.keySet()) {
            Object apiOption = builder.g.getOrDefault(api, null);
            boolean hasSettings;
            if (settingsApis.get(api) != null) {
                hasSettings = true;
            } else {
                hasSettings = false;
            }
            apiFlags.put(api, hasSettings);
            zat clientCallbacks = new zat(api, hasSettings);
            clientCallbacksList.add(clientCallbacks);
            Api.AbstractClientBuilder clientBuilder = api.a;
            Preconditions.j(clientBuilder);
            Api.Client client = clientBuilder.a(builder.f, builder.i, settings, apiOption, clientCallbacks, clientCallbacks);
            clients.put(api.b, client);
            client.c();
        }
        int mode = zabe.f(clients.values(), true);
        zabe apiClient = new zabe(builder.f, new ReentrantLock(), builder.i, settings, builder.j, builder.k, apiFlags, builder.l,
                builder.m, clients, builder.h, mode, clientCallbacksList);
        Set allClients = GoogleApiClient.a;
        // The static set is shared across clients, so the add happens while holding its lock.
        synchronized (allClients) {
            allClients.add(apiClient);
        }
        if (builder.h >= 0) {
            throw null;
        }
        // After registration the client is kept in this field.
        googleApiClient = apiClient;

    }

    /**
     * Returns a device location, trying the network provider before GPS. locationListener must be
     * an AppCompatActivity, since it is cast to one to reach the location service; otherwise the
     * ClassCastException is caught and logged and the stored location is returned.
     */
    public Location getCurrentLatLong(Context context, LocationListener locationListener) {

        try {

            locationManager = (LocationManager) ((AppCompatActivity) locationListener).getSystemService(Context.LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {

                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // When neither provider is enabled, a toast is shown and the stored location,
                // possibly from an earlier call, is returned.
                if (!isGPSEnabled && !isNetworkEnabled) {
                    Toast.makeText(context, getContext().getResources().getString(R.string.no_provider),
                            Toast.LENGTH_SHORT).show();
                    return location;
                }
            }

            if (isNetworkEnabled) {
                // On Android 6.0 and later a failed app-level check asks for permission and
                // returns null; a passed check still needs both fine and coarse permission
                // granted, else null is returned without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!MainActivity.Current.check_location_permission()) {
                        MainActivity.Current.askPermissions();
                        return null;
                    } else {
                        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                                getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return null;
                        }
                    }
                }
                // Network updates are requested every 60000 ms or 10 m to locationListener and
                // stay registered; the last known network location is returned at once when there
                // is one.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {

                        latitudeF = location.getLatitude();

                        longitudeF = location.getLongitude();

                        return location;

                    }
                }
            }

            if (isGPSEnabled) {
                // GPS is tried only when no location is held: after a null network result, or when
                // network is disabled and no earlier call stored one. Unlike the network branch,
                // GPS updates are removed right after the last known location is read.
                if (location == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        locationManager.removeUpdates(locationListener);
                        if (location != null) {
                            latitudeF = location.getLatitude();
                            longitudeF = location.getLongitude();

                            return location;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is logged by message and falls through to returning the stored
            // location.
            FSLog.setLog(e.getMessage());
        }

        return location;
    }

    /**
     * Wires the bottom sheet, filter, switch and button listeners in order; the filter button
     * starts visible.
     */
    @Override
    public void handler() {

        setBottomSheetLayout();

        setFilterDrawable();

        showFilterMobilesButton(true);

        setFilterMobilesButtonListener();

        setBottomSheetMobile();

        setClusterSwitchListener();

        setTrafficSwitchListener();

        setMobileTagSwitchListener();

        setBottomSheetButtonClickListener();

        setCancelButtonListener();

        setTransitSelected();

        setMapButtonListeners();

        setOnFocusButtonClick();

        setPointsSwitchListener();

    }

    /**
     * Hides the mobile sheet and focus button and shows the location and zoom buttons.
     */
    public void hideBottomSheet() {
        mobileBottomSheet.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.VISIBLE);
        zoomOutButton.setVisibility(View.VISIBLE);
        focusButton.setVisibility(View.GONE);
    }

    /**
     * Handles back in priority order: close an open search, else cancel a visible sheet, else
     * toggle a selected location button, else clear any focus and refresh, else show the exit
     * dialog. h().a(true) is called on the map first, whatever branch follows.
     */
    @Override
    public void onBackPressed() {
        if (googleMap != null) {
            googleMap.h().a(true);
        }
        if (frameSearch.getVisibility() == View.VISIBLE) {
            searchCloseBtn.callOnClick();
        } else if (mapSheetBehavior.L != BottomSheetBehavior.STATE_HIDDEN) {
            cancelButtonClick(true);
        } else if (locationButton.isSelected()) {
            locationButton.callOnClick();
        }
        else {
            // Clearing focus pauses both animators, drops currentMarker, resets all three focus
            // flags and the search query, hides the sheet, restores the default camera and sets
            // clickClose, so the following TimerTask runs the d() step at its top.
            if (Config.focusMobile || Config.focusPoint || Config.focusAddress) {
                if (valueAnimator2 != null) {
                    if (valueAnimator2.isRunning()) {
                        valueAnimator2.pause();
                    }
                }
                if (valueAnimator != null) {
                    if (valueAnimator.isRunning()) {
                        valueAnimator.pause();
                    }
                }
                // j(false) is applied to the old marker only when clustering is on.
                if (currentMarker != null && Config.is_cluster_switch) {
                    currentMarker.j(false);
                }
                currentMarker = null;
                Config.focusMobile = false;
                Config.focusPoint = false;
                Config.focusAddress = false;
                mapSearch.setQuery("", false);
                showBottomSheetLayout(false);
                showFilterMobilesButton(true);
                animateCameraDefaultPosition(false);
                Config.clickClose = true;
                TimerTask();
            }
            else {
                ExitDialog exitDialog = new ExitDialog(getContext());
                exitDialog.init();
            }
        }
    }

    /**
     * Fits the camera to every mobile in the cluster and consumes the click by returning true.
     */
    @Override
    public boolean onClusterClick(Cluster cluster) {

        Parcelable.Creator<LatLngBounds> creator = LatLngBounds.CREATOR;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Mobile item : (Collection<Mobile>) cluster.a()) {
            builder.b(item.getPosition());
        }
        LatLngBounds bounds = builder.a();
        try {
            // Derived from the screen size, e.g. 1080x2160 pixels gives 980 and 2060, with 98,
            // (int)(980 * 0.1), as the last argument. Any exception from the camera update is
            // printed and ignored.
            int padding = (getResources().getDisplayMetrics().widthPixels) - 100;
            int padding1 = (getResources().getDisplayMetrics().heightPixels) - 100;
            CameraUpdate cu = CameraUpdateFactory.b(bounds, padding, padding1, (int) (padding * 0.1));
            googleMap.c(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Finds the first marker from clusterManager.b.a whose position equals the item's; with no
     * match it returns false, and it also returns false after handling a match.
     */
    @Override
    public boolean onClusterItemClick(ClusterItem item) {

        Marker marker = null;
        for (Marker m : (Collection<Marker>) Collections.unmodifiableCollection(this.clusterManager.b.a)) {
            if (m.a().equals(item.getPosition())) {
                marker = m;
                break;
            }
        }

        if (marker == null) {
            return false;
        }

        // Point markers set focusPoint and clear the other two flags before onMarkerClick; mobile
        // markers cause a full redraw first.
        if (getPoint(marker) != null) {
            Config.focusAddress = false;
            Config.focusMobile = false;
            Config.focusPoint = true;

            marker.j(true);
            onMarkerClick(marker);
        } else {
            marker.j(false);
            if (googleMap != null) {
                googleMap.d();
            }
            clusterManager.a();
            clusterManager.c();
            if (mobileMarkersList != null) {
                mobileMarkersList.clear();
            }
            // is_cluster_switch is forced false only for the setMobileMarkers call and then
            // restored, so that call runs as if clustering were off while the user's setting is
            // kept.
            Boolean is = Config.is_cluster_switch;
            Config.is_cluster_switch = false;
            setMobileMarkers();
            Config.is_cluster_switch = is;
            onMarkerClick(marker);
        }
        return false;
    }


}
