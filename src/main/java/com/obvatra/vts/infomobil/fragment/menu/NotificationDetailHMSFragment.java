/*
 * Shows one selected notification on a detail screen backed by the Huawei map library: a map
 * centred on the notification's position with a titled marker, and a bottom sheet with the alias,
 * address and formatted time from Config.selectedNotification. onCreateView inflates the view,
 * starts the MapView's lifecycle and requests the map; onMapReady stores the map in a static
 * field, applies the configured HMS map type, turns off the map controls, moves the camera and
 * adds the marker with its info window. handler() queues a main-looper message whose handling
 * configures the bottom sheet, fills it in and attaches the back button, using the fields that
 * setViewRef assigns. Lifecycle callbacks are forwarded to the MapView, and onDestroy clears the
 * references.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

/**
 * Its LocationListener methods are all empty, so location updates have no effect on this screen.
 */
public class NotificationDetailHMSFragment extends BaseFragment
        implements LocationListener
{

    private AppBarLayout   bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;

    private FrameLayout sheetFrameEvents;
    private TextView alias;
    private TextView time;
    private TextView location;

    private MapView mMapView;
    /**
     * Static and shared by all instances: onMapReady sets it and onDestroy clears it, so it holds
     * whichever instance's map was set or cleared last.
     */
    private static HuaweiMap huaweiMap;
    /**
     * Hold the options and the marker built in onMapReady; the static accessors near the end read
     * and write them for a given instance.
     */
    private MarkerOptions markerOptions;
    private Marker marker;

    private String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private ImageButton backButton;

    public NotificationDetailHMSFragment()
    {
        // Sets the base class layoutId; this class's onCreateView inflates its own HMS layout
        // resource directly.
        layoutId = R.layout.fragment_notification_detail;
    }

    /**
     * No arguments are put in the bundle: the data comes from Config.selectedNotification, which
     * must be set before the map callback or handler message runs.
     */
    public static NotificationDetailHMSFragment newInstance()
    {
        Bundle args = new Bundle();
        NotificationDetailHMSFragment fragment = new NotificationDetailHMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setViewRef(View fragmentView)
    {
        bottomSheetLayout = fragmentView.findViewById(R.id.bottomSheetEvents);
        mMapView = fragmentView.findViewById(R.id.mapViewEvents);
        alias = fragmentView.findViewById(R.id.aliasEvent);
        time = fragmentView.findViewById(R.id.timeEvent);
        location = fragmentView.findViewById(R.id.addressEvent);
        backButton = fragmentView.findViewById(R.id.backButtonEventDetail);
        sheetFrameEvents = fragmentView.findViewById(R.id.sheetFrameEvents);
    }

    private void setBottomSheet()
    {
        alias.setText(Config.selectedNotification.getAlias());
        // Each comma and semicolon gets a space after it, e.g. "A,B;C" becomes "A, B; C"; a comma
        // already followed by a space ends up with two.
        String tempAddress = Config.selectedNotification.getLbsLocation().replace(",",", ").replace(";","; ");
        location.setText(tempAddress);
        // Needs a timestamp of at least 12 characters, or substring throws: characters 0–7 are the
        // date, 8–9 the hour, 10–11 the minute, so characters 8–11 of "0930" display as ", 09:30"
        // after the date.
        String date = Config.selectedNotification.getPosTimeStamp().substring(0,8);
        String hour = Config.selectedNotification.getPosTimeStamp().substring(8,10);
        String minute = Config.selectedNotification.getPosTimeStamp().substring(10,12);
        String dateStr = Config.getDateStr(getActivity(),date,0, 4, 6);
        time.setText(dateStr + ", " + hour + ":" + minute );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The null parent with attachToRoot false leaves the container unused; the inflated root
        // is kept in the base class field view.
        view = inflater.inflate(R.layout.fragment_hms_event_detail, null, false);
        // An earlier MapView still held in the field is destroyed before a new one replaces it.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = view.findViewById(R.id.mapViewEvents);
        // onCreate with the saved state must come before getMapAsync; onResume starts the map at
        // once.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try
        {
            // An initialisation exception is only logged, and the map request below still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        }
        catch (Exception e)
        {
            FSLog.setLog(e.getMessage());
        }
        locationAndContactsTask();
        // Makes this fragment the activity's active fragment through the static
        // MainActivity.Current.
        MainActivity.Current.activeFragment=this;
        return view;
    }

    private void setBottomSheetListener()
    {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The peek height copies the frame's current height, which is 0 while the frame has not
        // been laid out yet.
        bottomSheetBehavior.setPeekHeight(sheetFrameEvents.getHeight());
        // The sheet opens fully expanded and cannot be hidden by dragging.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(false);
        // Both callback methods are empty, so sheet movement triggers nothing.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {


            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {
            }
        });
    }

    @Override
    public void handler()
    {

        // The three setup steps run later on the main thread, in this order: sheet behaviour,
        // sheet text, back button. handleMessage ignores msg.what, so each message delivered
        // repeats them.
        handler= new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {

                initBottomSheetListener(NotificationDetailHMSFragment.this);
                populateBottomSheet(NotificationDetailHMSFragment.this);
                attachBackButtonListener(NotificationDetailHMSFragment.this);
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * Static wrapper that calls the private setBackButtonListener on the given instance, like
     * populateBottomSheet and initBottomSheetListener further down.
     */
    public static void attachBackButtonListener(NotificationDetailHMSFragment notificationDetailFragment) {
        notificationDetailFragment.setBackButtonListener();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed while the field still refers to it; the static huaweiMap is
        // then cleared for all instances.
        mMapView.onDestroy();
        mMapView = null;
        huaweiMap = null;
        bottomSheetLayout = null;
        sheetFrameEvents = null;
        bottomSheetBehavior = null;
        markerOptions = null;
        marker = null;
        perms = null;
        alias = null;
        time = null;
        location = null;
        backButton = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory, pause and resume are forwarded because MapView depends on its owner to pass
        // lifecycle events on.
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }


    @Override
    public void onLocationChanged(Location location)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    private void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back stack entry, returning from this screen when it was added with
                // a back stack entry.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void locationAndContactsTask()
    {

        // If neither location permission is granted, the map still gets its camera move, marker
        // and UI settings; only the my-location setting is skipped.
        mMapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(HuaweiMap mMap)
            {

                // The map is saved statically and reached through getHuaweiMap() for the rest of
                // the callback.
                NotificationDetailHMSFragment.setHuaweiMap(mMap);
                // Config.setHMSMapType applies the configured map type to the HMS map.
                Config.setHMSMapType(getHuaweiMap());
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    // TODO: Consider calling
                    //    ActivityCompat#requestPermissions
                    // here to request the missing permissions, and then overriding
                    //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    //                                          int[] grantResults)
                    // to handle the case where the user grants the permission. See the documentation
                    // for ActivityCompat#requestPermissions for more details.
                }
                else
                {
                    getHuaweiMap().setMyLocationEnabled(false);
                }
                {
                    // Zoom controls and the my-location button are turned off here on every path,
                    // unlike setMyLocationEnabled, which depends on the permission check above.
                    getHuaweiMap().getUiSettings().setZoomControlsEnabled(false);
                    getHuaweiMap().getUiSettings().setMyLocationButtonEnabled(false);
                    LatLng tempLatLng = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());
                    // Zoom 16 frames the notification's position at street level; moveCamera jumps
                    // there with no animation.
                    CameraPosition vehicleLocation = new CameraPosition.Builder()
                            .target(tempLatLng).zoom(16).build();
                    getHuaweiMap().moveCamera(CameraUpdateFactory.newCameraPosition(vehicleLocation));

                    LatLng latLng = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());

                    // The marker uses the alert icon and the event code description as its title,
                    // which the info window adapter shows.
                    setMarkerOptions(NotificationDetailHMSFragment.this, new MarkerOptions()
                            .position(latLng)
                            .icon(hmsbitmapDescriptorFromVectorSVG(R.drawable.alert_purple))
                            .title(Config.selectedNotification.getEventCodeDesc()));
                    // The Marker returned by addMarker is stored so showInfoWindow can be called
                    // on it below.
                    setMarker(NotificationDetailHMSFragment.this, getHuaweiMap().addMarker(getMarkerOptions(NotificationDetailHMSFragment.this)));


                    // Because getInfoWindow returns a view, it replaces the whole default window
                    // and getInfoContents is not consulted.
                    getHuaweiMap().setInfoWindowAdapter(new HuaweiMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker marker) {
                            View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                            // Setting the padding inside the info window
                            TextView mTitle = v.findViewById(R.id.name);
                            // The title text is 14sp, since setTextSize(float) uses scaled pixels,
                            // with 10 pixels of padding on each side.
                            v.setPadding(10, 10, 10, 10);
                            mTitle.setTextSize(14);
                            mTitle.setText(marker.getTitle());
                            return v;
                        };
                        @Override
                        public View getInfoContents(Marker marker) {
                            return null;
                        }
                    });
                    // Opens the info window immediately so the title shows without a tap.
                    getMarker(NotificationDetailHMSFragment.this).showInfoWindow();
                }
            }
        });
    }

    public static void populateBottomSheet(NotificationDetailHMSFragment notificationDetailFragment) {
        notificationDetailFragment.setBottomSheet();

    }

    public static void initBottomSheetListener(NotificationDetailHMSFragment notificationDetailFragment) {
        notificationDetailFragment.setBottomSheetListener();
    }


    /**
     * Read or write the marker fields of the instance passed in, not of the caller.
     */
    public static Marker getMarker(NotificationDetailHMSFragment notificationDetailFragment) {
        return notificationDetailFragment.marker;
    }

    public static MarkerOptions getMarkerOptions(NotificationDetailHMSFragment notificationDetailFragment) {
        return notificationDetailFragment.markerOptions;
    }

    public static void setMarker(NotificationDetailHMSFragment notificationDetailFragment, Marker marker) {
        notificationDetailFragment.marker = marker;
    }

    public static void setMarkerOptions(NotificationDetailHMSFragment notificationDetailFragment, MarkerOptions markerOptions) {
        notificationDetailFragment.markerOptions = markerOptions;
    }

    public static HuaweiMap getHuaweiMap() {
        // Null before the first onMapReady and after onDestroy.
        return huaweiMap;
    }

    public static void setHuaweiMap(HuaweiMap huaweiMap) {
        NotificationDetailHMSFragment.huaweiMap = huaweiMap;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Empty extras mean ViewModel factories that read them get no application, arguments or
        // saved-state owner from this fragment.
        return CreationExtras.Empty.INSTANCE;
    }

}
