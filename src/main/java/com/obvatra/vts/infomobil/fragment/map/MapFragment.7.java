/*
 * Runs the tracking map screen. It passes lifecycle events to the map view, sets up the map once
 * it is ready, reacts to taps on mobile, point and address markers, and runs a delayed address
 * search. Most selection state lives in static Config fields (active mobile, point and address,
 * focus flags, lists), so a marker tap changes what setFocus and the option dialogs read later.
 * onResume starts refresh only while no refresh timer exists, and onPause, onStop and onDestroy
 * cancel and null that timer so a later resume can start it again. onMapReady can run more than
 * once, because requestLocationPermission calls it again with the stored map.
 */
package com.obvatra.vts.infomobil.fragment.map;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.ClusterManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.dialog.AddressOptionsDialog;
import com.obvatra.vts.infomobil.dialog.MobileOptionsDialog;
import com.obvatra.vts.infomobil.dialog.PointOptionsDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchSingleMobileTask;
import com.obvatra.vts.infomobil.task.GeocoderTask;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.widget.keyboardvisibilityevent.Unregistrar;
import java.util.List;

import r.i;

public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener<Mobile>, ClusterManager.OnClusterItemClickListener<Mobile> {
    private GoogleMap googleMap;
    private MapView mMapView;
    private Location location;
    /**
     * Fallback coordinates: in onMapReady, a null device location plus a zero in either of these
     * triggers the no-provider toast.
     */
    private double latitudeF, longitudeF;
    private ValueAnimator valueAnimator, valueAnimator2;
    private BitmapDescriptor[] iconArray;

    private FrameLayout satellite, transit;

    /**
     * currentMarker is the mobile marker most recently focused by a tap; locMarker is hidden
     * whenever an address marker is tapped.
     */
    private Marker locMarker, currentMarker;
    private GroundOverlay circle;
    private CountDownTimer addressSearchDownTimer, refreshTimer;
    /**
     * mobileMarkersList is searched by c() value when a mobile is tapped, and is emptied at the
     * start of every onMapReady.
     */
    private List<Marker> pointMarkersList, mobileMarkersList;
    private TextView address;
    private ImageButton focusButton;
    private MapIconsTask mapIconsTask = null;
    private FetchSingleMobileTask fetchSingleMobileTask = null;

    /**
     * Captured when a mobile gets focus: its marker position and the Mobile's getMobile() value.
     */
    private LatLng markerOldPosition;
    private float markerOldId;
    private ClusterManager<Mobile> clusterManager;

    /**
     * When selected is true, onQueryTextChange skips exactly one text change and then resets it to
     * false.
     */
    private boolean refresh, selected;
    public List<String> addresses;
    public List<Address> addressList;
    private String query;
    public AddressOptionsDialog addressOptionsDialog;
    public MobileOptionsDialog mobileOptionsDialog;
    public PointOptionsDialog pointOptionsDialog;


    private Marker pointMarker;
    private Unregistrar keyboardVisibilityUnregistar;
    private Boolean resume;



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling and nulling the timer here keeps it from firing into a destroyed fragment.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }


        if (keyboardVisibilityUnregistar != null)
            keyboardVisibilityUnregistar.unregister();

        if (mMapView != null) {
            mMapView.a.d();
        }

        // Dropping the task references lets the destroyed fragment stop holding its running tasks.
        mapIconsTask = null;
        fetchSingleMobileTask = null;


    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            LifecycleDelegate delegate = mMapView.a.a;
            if (delegate != null) {
                delegate.onLowMemory();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Each old mobile marker is passed through d() and the list is cleared, so a repeated
        // onMapReady starts with no tracked mobile markers.
        if (mobileMarkersList != null) {
            for (Marker marker : mobileMarkersList) {
                marker.d();
            }
            mobileMarkersList.clear();
        }

        if (iconArray == null)
            setIconArray();

        googleMap = map;
        try {
            // Checked RemoteExceptions from the map calls are rethrown as the unchecked
            // RuntimeRemoteException, so onMapReady declares no checked exceptions.
            googleMap.a.s2(Config.is_traffic_switch);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        UiSettings settings = googleMap.h();
        try {
            settings.a.x2();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            settings.a.o0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // Stays null when Config.focusMobile is set, because only the non-focus branch checks
        // permissions.
        Boolean permission = null;


        // Called with true before icons and location are set up, and again with false after the
        // location lookup when no mobile is focused.
        animateCameraDefaultPosition(true);

        setMobileIcons();
        setPointIcons();


        // Fires the same click handler as the on-screen button, so the saved map type from Config
        // is applied the same way as a user tap.
        if (Config.satellite)
            satellite.callOnClick();
        else transit.callOnClick();


        // The device location is looked up only when no mobile is focused. Otherwise the map goes
        // straight to initMaps.
        if (!Config.focusMobile) {
            // Either fine or coarse location permission is enough.
            permission = (i.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    i.a(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);


            if (permission) {
                googleMap.l(true);
                googleMap.h().b();
                // Each non-null fix is stored in Config.myPosition, and null fixes are ignored.
                googleMap.w(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        if (location == null) {
                            return;
                        }
                        Config.myPosition = new LatLng(location.getLatitude(), location.getLongitude());

                    }
                });
                location = getCurrentLatLong(getContext(), MainActivity.Current);

                MainActivity.Current.location = location;
                // Example: location null and latitudeF 0 shows the toast. A non-null location
                // never does, whatever the fallback values are.
                if (location == null && (latitudeF == 0 || longitudeF == 0)) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without permission, initMaps runs, the activity asks for permission, and the
                // method returns early. The second camera move and the final initMaps are skipped
                // until requestLocationPermission(true) runs onMapReady again.
                if (!MainActivity.Current.check_location_permission()) {
                    initMaps();
                    MainActivity.Current.askPermissions();
                    return;
                }

            }

            animateCameraDefaultPosition(false);


        }




        // Reached on every path except the early permission return, which has already called
        // initMaps.
        initMaps();
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // A tap counts as a point if the marker is in pointMarkersList or getPoint resolves it. It
        // counts as an address if address focus is on and an active address exists. Anything else
        // takes the mobile branch.
        Boolean ControlPoint = false, ControlAddress;

        if (pointMarkersList.contains(marker)) {
            ControlPoint = true;
        } else {
            if (getPoint(marker) != null)
                ControlPoint = true;
        }


        ControlAddress = (Config.focusAddress
                && Config.activeAddress != null
        );

        if (!ControlPoint && !ControlAddress) {
            marker.j(false);
            // The tapped marker is swapped for the list entry whose c() string matches, so the
            // focus logic below works on the tracked instance.
            List<Marker> markers = mobileMarkersList;
            for (Marker reader : markers) {
                String id = reader.c();
                if (id.equals(marker.c())) {
                    reader.j(true);
                    marker = reader;
                    break;
                }
            }

            // Tapping the mobile that is already focused (its c() equals the active alias) opens
            // the options dialog instead of refocusing. The dialog is created once and reused.
            if (Config.focusMobile
                    && Config.isNotNull(marker.c())) {
                if (Config.activeMobile != null
                        && Config.isNotNull(Config.activeMobile.getAlias())
                        && marker.c().equals(Config.activeMobile.getAlias())) {

                    if (mobileOptionsDialog == null)
                        mobileOptionsDialog = new MobileOptionsDialog(getContext());

                    mobileOptionsDialog.init();
                    return true;
                }
            }


            // Running animations are paused and dropped, and the circle is cleared, before focus
            // moves to a different mobile.
            if (valueAnimator != null)
                valueAnimator.pause();

            if (valueAnimator2 != null)
                valueAnimator2.pause();

            valueAnimator = null;
            valueAnimator2 = null;

            circle = null;

            if (clusterManager != null) {
                clusterManager.d((List) Config.mobileList);
                clusterManager.d((List) Config.pointList);
                clusterManager.a();
                clusterManager.c();
            }

            // Selection is published through Config so setFocus and the dialogs see the new
            // mobile. The old position and id are recorded for later comparison.
            Config.activeMobile = getMobile(marker);
            currentMarker = marker;
            currentMarker.j(false);
            Config.focusMobile = true;
            focusButton.setSelected(Config.focusClickMap);
            markerOldPosition = currentMarker.a();
            if (Config.activeMobile != null)
                markerOldId = Config.activeMobile.getMobile();

            if (circle != null)
                circle.b(markerOldPosition);

            setFocus();

            return true;
        }

        // The address branch takes priority over the point branch when both conditions hold. Its
        // dialog is created on first use and then reused.
        if (ControlAddress) {


            marker.k();
            if (locMarker != null)
                locMarker.k();

            if (addressOptionsDialog == null)
                addressOptionsDialog = new AddressOptionsDialog(getContext());
            addressOptionsDialog.init();

        } else if (ControlPoint) {


            // With no point focused, the result of a.K() decides the case. When it is false, the
            // point becomes the active and focused point. When it is true, F() is called, the
            // marker gets j(true), and any open point dialog is dismissed.
            if (!Config.focusPoint) {
                boolean shown;
                try {
                    shown = marker.a.K();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                if (!shown) {
                    marker.k();
                    Config.activePoint = getPoint(marker);
                    // Returning false hands the tap back to the map's default marker handling when
                    // the marker maps to no point.
                    if (Config.activePoint == null)
                        return false;
                    Config.focusPoint = true;
                    setFocus();

                } else {
                    try {
                        marker.a.F();
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    marker.j(true);
                    if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                        pointOptionsDialog.dismiss();
                        pointOptionsDialog = null;
                    }
                }

                // With the point switch on, any open dialog is replaced by a new one for this
                // marker's point, even when the earlier branch just dismissed one.
                if (Config.is_point_switch) {
                    Config.activePoint = getPoint(marker);
                    if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                        pointOptionsDialog.dismiss();
                        pointOptionsDialog = null;
                    }
                    pointOptionsDialog = new PointOptionsDialog(getContext());
                    pointOptionsDialog.init();
                }


            } else {
                // With a point already focused, an existing Config.activePoint is kept, and the
                // marker is looked up only when none is set.
                marker.j(true);


                if (Config.activePoint == null) {
                    Config.activePoint = getPoint(marker);

                }

                if (Config.activePoint == null)
                    return false;

                if (pointMarker != null) {
                    pointMarker.k();
                }

                if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                    pointOptionsDialog.dismiss();
                    pointOptionsDialog = null;
                }

                pointOptionsDialog = new PointOptionsDialog(getContext());
                pointOptionsDialog.init();

                setFocus();
            }

        }
        // Returning true consumes the tap, so the map's default camera move and info window do not
        // run.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the timer here is what lets onResume's null check start refresh again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (mMapView != null) {
            mMapView.a.g();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A programmatic text change that sets selected beforehand therefore triggers no search.
        if (!selected)
            return onTextChange(newText);
        else {
            selected = false;
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.Current.checkedItem("map");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        resume = true;

        init();

        // Refresh starts only after the mobile list is loaded and while no timer is running, so
        // repeated resumes never stack timers.
        if (Config.mobileList != null) {
            if (refreshTimer == null) {
                refresh();
            }

        }


    }


    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onPause so the refresh timer never outlives a visible fragment.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (mMapView != null) {
            mMapView.a.k();
        }

    }





    public void pointSwitch(Boolean bool) {


        // Every point marker gets j(bool), true or false alike.
        if (bool)
            for (Marker point : pointMarkersList)
                point.j(true);
        else
            for (Marker point : pointMarkersList)
                point.j(false);


        // The old clusterer is cleared through a() and c() and then discarded, so setUpClusterer
        // builds a fresh one.
        if (clusterManager != null) {
            clusterManager.a();
            clusterManager.c();
        }

        clusterManager = null;
        setUpClusterer();


    }

    public void requestLocationPermission(Boolean bool) {

        // A false argument does nothing. True reruns the whole map setup with the stored map,
        // including the permission-dependent location steps.
        if (bool)
            onMapReady(googleMap);
    }

    public void searchAddresses(String query) {

        // Null or empty queries are ignored, and any pending search timer keeps running.
        if (query == null || query.equals(""))

            return;


        // Each call cancels the pending timer and starts a new one-second timer. Typing "a", "ab",
        // "abc" within a second geocodes only "abc" once input pauses.
        this.query = query;

            if (addressSearchDownTimer != null)
                addressSearchDownTimer.cancel();

            addressSearchDownTimer=null;

            // waits a second after the last call before geocoding the query
            addressSearchDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    cancel();
                    // Both lists are cleared before geocoding, so new results replace earlier ones
                    // instead of being appended.
                    if (MapFragment.getAddressSearchDownTimer(MapFragment.this) != null) {
                        addressList.clear();
                        addresses.clear();
                        getRunner().executeAsync(new GeocoderTask(getContext(),query, null, null,10, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                // A null result leaves both lists empty. Each Address gets a
                                // matching display string at the same index.
                                if (output != null)
                                    addressList.addAll((List<Address>) output);

                                if (addressList.size() > 0)
                                    for (Address item : addressList) {
                                        addresses.add(Config.getStringAddress(item));
                                    }
                                MapFragment.getAddressSearchAdapter(MapFragment.this).UpdateData(addressList, addresses);

                                // The result list is shown only when the adapter holds at least
                                // one item, and hidden otherwise.
                                if (MapFragment.getAddressSearchAdapter(MapFragment.this).getItemCount()>0)
                                MapFragment.callShowRecyclerViewAddress(MapFragment.this, true);
                                else  MapFragment.callShowRecyclerViewAddress(MapFragment.this, false);
                            }
                        }));
                    }




                }

            }.start();


    }
    /**
     * Sets up the six recycler lists first, then runs the three getLast loaders.
     */
    public void setData() {
        setRecyclerAddresses();
        setRecyclerMobiles();
        setRecyclerPoints();
        setRecyclerLastAddresses();
        setRecyclerLastMobiles();
        setRecyclerLastPoints();
        getLastAddresses();
        getLastMobiles();
        getLastPoints();

    }


}
