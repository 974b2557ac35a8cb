/*
 * Shows one selected event on a Huawei map, following the same flow as the Google version.
 * onCreateView inflates the HMS layout, creates and resumes the MapView and asks for the map;
 * onMapReady then centres the camera on the event, adds one marker titled with the exception
 * description and opens its custom info window. handler() posts one message to the main looper
 * that sets up the bottom-sheet behavior, fills the alias, address and date, and wires the back
 * button, in that order. The MapView follows the fragment's pause, resume, low-memory and destroy
 * callbacks. The HuaweiMap reference is static and shared by all instances.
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

import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import androidx.core.content.ContextCompat;

/**
 * Same event detail screen, built on Huawei HMS Maps for devices without Google services; it reads
 * Config.selectedEvent too.
 */
public class EventDetailHMSFragment extends BaseFragment implements LocationListener  {
    /**
     * Fully qualified because the HMS MapView is the one used here; pause, resume, low-memory and
     * destroy calls reach it without a null check.
     */
    private com.huawei.hms.maps.MapView mMapView;
    /**
     * One static reference for every instance: the latest onMapReady sets it and any instance's
     * onDestroy clears it.
     */
    private static HuaweiMap huaweiMap;
    private AppBarLayout bottomSheetLayout;
    private FrameLayout sheetFrameEvents;
    /**
     * Set up only in setBottomSheetListener, after setViewRef has bound bottomSheetLayout.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    private com.huawei.hms.maps.model.MarkerOptions markerOptions;
    private Marker marker;
    private com.huawei.hms.maps.model.CameraPosition cameraPositionAddress;

    private String[] perms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * BaseFragment gets the shared layout id, while onCreateView inflates the HMS layout itself.
     */
    public EventDetailHMSFragment() {
        layoutId = R.layout.fragment_event_detail;
    }

    /**
     * Returns this HMS variant; EventFragment picks the Google twin itself otherwise.
     */
    public static EventDetailHMSFragment newInstance() {
        // No arguments are stored; the screen reads Config.selectedEvent instead.
        Bundle args = new Bundle();
        EventDetailHMSFragment fragment = new EventDetailHMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView alias;
    private TextView time;
    private TextView location;
    private ImageButton backButton;

    private void setBottomSheet(){
        alias.setText(Config.selectedEvent.getAlias());
        // Each comma and semicolon gets a trailing space, e.g. "x,y;z" becomes "x, y; z".
        String addressStr = Config.selectedEvent.getLbsLocation().replace(",", ", ").replace(";", "; ");

        location.setText(addressStr);

        // Formats only the date part ("yyyy-MM-dd", the first 10 characters); a shorter timestamp
        // throws StringIndexOutOfBoundsException.
        String temp =  Config.selectedEvent.getPosTimeStamp().substring(0,10);
        // 0, 5 and 8 are the start positions of year, month and day in yyyy-MM-dd.
        time.setText(Config.getDateStr(getActivity(),temp,0,5,8));
    }

    private void setBottomSheetListener(){
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // Uses the frame's present height, which is 0 if it has not been laid out yet.
        bottomSheetBehavior.setPeekHeight((sheetFrameEvents.getHeight()));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Expanded and not hideable, so the user cannot swipe the sheet away.
        bottomSheetBehavior.setHideable(false);
        // The callback has empty bodies and reacts to nothing.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }
    /**
     * The setup runs once the main looper processes the posted message, not inside handler(); the
     * value 1 is not inspected.
     */
    @Override
    public void handler() {
        (handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                initBottomSheetListener(EventDetailHMSFragment.this);
                initBottomSheet(EventDetailHMSFragment.this);
                initBackButtonListener(EventDetailHMSFragment.this);
            }
        }).sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The HMS layout is inflated without a parent or attachment.
        view = inflater.inflate(R.layout.fragment_hms_event_detail, null, false);

        // Destroys a map view kept from an earlier view of this instance before taking the new
        // one.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = view.findViewById(R.id.mapViewEvents);
        mMapView.onCreate(savedInstanceState);
        // Resumed at once so the map can render before the fragment's onResume resumes it a second
        // time.
        mMapView.onResume();

        // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            // Only logged; setup carries on and the map is still requested.
            FSLog.setLog( e.getMessage());
        }

        // The map is delivered later through the callback, on the main thread.
        locationAndContactsTask();
        // Makes this fragment the activity's active fragment.
        MainActivity.Current.activeFragment = this;
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the map view is destroyed the static map is cleared, so getHuaweiMap returns null
        // for all instances.
        mMapView.onDestroy();
        mMapView = null;
        huaweiMap = null;
        bottomSheetLayout = null;
        sheetFrameEvents = null;
        bottomSheetBehavior = null;
        markerOptions = null;
        marker = null;
        cameraPositionAddress = null;
        perms = null;
        alias = null;
        time = null;
        location = null;
        backButton = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory signal to the map view.
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the map view's lifecycle in step with the fragment.
        mMapView.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }



    @Override
    public void setViewRef(View view) {
        // Views are found by id in the given view; a missing id leaves a null field that throws
        // when it is used.
        bottomSheetLayout = view.findViewById(R.id.bottomSheetEvents);
        mMapView = view.findViewById(R.id.mapViewEvents);
        alias = view.findViewById(R.id.aliasEvent);
        time = view.findViewById(R.id.timeEvent);
        location = view.findViewById(R.id.addressEvent);
        backButton = view.findViewById(R.id.backButtonEventDetail);
        sheetFrameEvents = view.findViewById(R.id.sheetFrameEvents);
    }



    /**
     * These listener callbacks do nothing with location updates.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }




    /**
     * When the map is ready, sets its type, camera, marker and info window.
     */
    private void locationAndContactsTask() {
        mMapView.getMapAsync(new com.huawei.hms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap mMap) {

                setHuaweiMap(mMap);
                // Map type is set through Config's HMS variant first.
                Config.setHMSMapType(huaweiMap);
                // The my-location layer is touched only when a location permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    // Within the permission branch the layer is disabled, not enabled.
                    huaweiMap.setMyLocationEnabled(false);
                }
                // These two settings are applied whether or not a location permission is granted:
                // no zoom buttons and no my-location button.
                huaweiMap.getUiSettings().setZoomControlsEnabled(false);
                huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);

                // parseDouble turns e.g. "12.25" into 12.25; null or non-numeric text throws and
                // ends the callback before the marker exists.
                LatLng latLng = new LatLng(Double.parseDouble(Config.selectedEvent.getPosLatitude()),Double.parseDouble(Config.selectedEvent.getPosLongitude()));

                // Move the camera to the event's location and zoom in
                CameraPosition userPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(16)
                        .build();
                // Jumps without animation; the int zoom 16 is used as 16.0.
                huaweiMap.moveCamera(CameraUpdateFactory.newCameraPosition(userPosition));
                // Parsed again from the same strings, so it equals latLng.
                LatLng position = new LatLng(Double.parseDouble(Config.selectedEvent.getPosLatitude()),Double.parseDouble(Config.selectedEvent.getPosLongitude()));

                // Stored on the fragment, then read back by the static getter when the marker is
                // added.
                setMarkerOptions(EventDetailHMSFragment.this, new com.huawei.hms.maps.model.MarkerOptions()
                        .position(position)
                        .icon(hmsbitmapDescriptorFromVectorSVG(R.drawable.alert_purple))
                        .title(Config.selectedEvent.getExceptionDescription()));

                // The added marker is kept so getMarker can open its window below.
                setMarker(EventDetailHMSFragment.this, huaweiMap.addMarker(getMarkerOptions(EventDetailHMSFragment.this)));

                //SetInfoWindow
                huaweiMap.setInfoWindowAdapter(new HuaweiMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {

                        // A non-null view here replaces the whole info window, so getInfoContents
                        // is not used.
                        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);

                        // Padding is in raw pixels.
                        view.setPadding(10, 10, 10, 10);

                        TextView textView = view.findViewById(R.id.name);

                        textView.setTextSize(14.0F);
                        textView.setText(marker.getTitle());

                        return view;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                // Shows the window immediately instead of waiting for a tap.
                getMarker(EventDetailHMSFragment.this).showInfoWindow();

            }
        });
    }


    /**
     * Static entry points that call the private setup methods on the given fragment from the
     * handler's message code.
     */
    public static void initBottomSheet(EventDetailHMSFragment fragment) {
        fragment.setBottomSheet();
    }

    public static void initBottomSheetListener(EventDetailHMSFragment fragment) {
        fragment.setBottomSheetListener();
    }

    public static HuaweiMap getHuaweiMap() {
        return huaweiMap;
    }

    public static void setHuaweiMap(HuaweiMap huaweiMap) {
        EventDetailHMSFragment.huaweiMap = huaweiMap;
    }
    public static Marker getMarker(EventDetailHMSFragment fragment) {
        return fragment.marker;
    }

    public static com.huawei.hms.maps.model.MarkerOptions getMarkerOptions(EventDetailHMSFragment fragment) {
        return fragment.markerOptions;
    }


    public static void setMarker(EventDetailHMSFragment fragment, Marker marker) {
        fragment.marker = marker;
    }

    public static void setMarkerOptions(EventDetailHMSFragment fragment, com.huawei.hms.maps.model.MarkerOptions markerOptions) {
        fragment.markerOptions = markerOptions;
    }

    public static void initBackButtonListener(EventDetailHMSFragment fragment) {
        fragment.setBackButtonListener();
    }

    private void setBackButtonListener() {
        // A click is handed to the inherited onBackPressed.
        backButton.setOnClickListener(c -> onBackPressed());
    }
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Empty extras give ViewModel factories neither arguments nor application through this
        // fragment's defaults.
        return CreationExtras.Empty.INSTANCE;
    }
}
