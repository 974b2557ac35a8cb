/*
 * Shows one selected event on a Google map with a bottom sheet beneath it. Once the map is ready,
 * the camera jumps to the event's latitude and longitude, and one marker titled with the event's
 * exception description is added with its custom info window already open. The sheet's alias,
 * address and date text, its behavior and the back button are set up by handler(), which posts a
 * single message to the main looper and does the three steps in a fixed order. The MapView is
 * created and resumed in onCreateView, then follows the fragment's pause, resume, low-memory and
 * destroy callbacks. The map reference lives in a static field, so it is shared by every instance.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import androidx.core.content.ContextCompat;

/**
 * Detail screen for one event on the Google map, with a bottom sheet below it; it reads the event
 * from Config.selectedEvent, so that must be set before this fragment runs.
 */
public class EventDetailFragment extends BaseFragment  implements LocationListener {

    /**
     * Created and resumed in onCreateView, then driven by onPause, onResume, onLowMemory and
     * onDestroy, which dereference it without a null check.
     */
    private MapView mMapView;
    /**
     * Static, so one reference serves every instance: each onMapReady overwrites it and any
     * instance's onDestroy sets it to null.
     */
    private static GoogleMap googleMap;
    private AppBarLayout bottomSheetLayout;

    private FrameLayout sheetFrameEvents;
    /**
     * Built in setBottomSheetListener from bottomSheetLayout, so setViewRef must already have
     * bound that layout.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private MarkerOptions markerOptions;
    private Marker marker;
    private CameraPosition cameraPositionAddress;



    private String[] perms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * The layout id is handed to BaseFragment, while onCreateView still inflates the same layout
     * itself.
     */
    public EventDetailFragment() {
        layoutId = R.layout.fragment_event_detail;
    }

    /**
     * Returns this Google-map variant; EventFragment picks the HMS twin itself when IS_HMS.
     */
    public static EventDetailFragment newInstance() {
        // The Bundle stays empty because the event is read from Config.selectedEvent, not from
        // arguments.
        Bundle args = new Bundle();
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView alias;
    private TextView time;
    private TextView location;
    private ImageButton backButton;

    /**
     * Fills the sheet from Config.selectedEvent; a null event, location or timestamp throws here.
     */
    private void setBottomSheet(){
        alias.setText(Config.selectedEvent.getAlias());
        // Adds a space after each comma and semicolon, e.g. "a,b;c" becomes "a, b; c"; a space
        // already present after a comma ends up doubled.
        String addressStr = Config.selectedEvent.getLbsLocation().replace(",", ", ").replace(";", "; ");

        location.setText(addressStr);
        // Only the date part ("yyyy-MM-dd", the first 10 characters) is formatted; a shorter
        // timestamp throws StringIndexOutOfBoundsException.
        String temp =  Config.selectedEvent.getPosTimeStamp().substring(0,10);
        // The offsets 0, 5 and 8 are where year, month and day begin in a yyyy-MM-dd string.
        time.setText(Config.getDateStr(getActivity(),temp,0,5,8));
    }

    private void setBottomSheetListener(){
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // Peek height is the frame's current height; a frame not yet laid out reports 0, which
        // gives a zero peek height.
        bottomSheetBehavior.setPeekHeight((sheetFrameEvents.getHeight()));
        // Fully expanded and not hideable, so the sheet opens in full and cannot be dragged off
        // the screen.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(false);
        // Both callbacks are empty, so state changes and sliding trigger nothing.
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
     * The three setup steps run when the main looper handles the posted message, not during the
     * handler() call itself; the message's what value 1 is never read.
     */
    @Override
    public void handler() {
        (handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Behavior first, then text, then the back button; each step uses views bound by
                // setViewRef and throws if one of them is null.
                initBottomSheetListener(EventDetailFragment.this);
                initBottomSheet(EventDetailFragment.this);
                initBackButtonListener(EventDetailFragment.this);
            }
        }).sendEmptyMessage(1);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated with no parent and without attaching; the fragment system attaches the returned
        // view.
        view = inflater.inflate(R.layout.fragment_event_detail, null, false);

        // A map view left from an earlier view of this same instance is destroyed before the new
        // one replaces it.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = view.findViewById(R.id.mapViewEvents);
        mMapView.onCreate(savedInstanceState);
        // Resumed straight away so the map can draw before the fragment's own onResume, which
        // resumes it again.
        mMapView.onResume();

        // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            // A failure is only logged; the view is still returned and the map is still requested.
            FSLog.setLog( e.getMessage());
        }

        // The map arrives asynchronously; everything in onMapReady runs later, on the main thread.
        locationAndContactsTask();
        // Registers this fragment as the activity's active one each time its view is created.
        MainActivity.Current.activeFragment = this;
        return view;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed before the fields are cleared; clearing the static map makes
        // getGoogleMap return null afterwards for every instance.
        mMapView.onDestroy();
        mMapView = null;
        googleMap = null;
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
        // MapView passes this on to the map's lifecycle delegate only once the map exists.
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the map view pauses together with the fragment.
        mMapView.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }



    @Override
    public void setViewRef(View view) {
        // Each lookup searches the given view by id; an id that is absent yields null, and the
        // later call on that field throws.
        bottomSheetLayout = view.findViewById(R.id.bottomSheetEvents);
        mMapView = view.findViewById(R.id.mapViewEvents);
        alias = view.findViewById(R.id.aliasEvent);
        time = view.findViewById(R.id.timeEvent);
        location = view.findViewById(R.id.addressEvent);
        backButton = view.findViewById(R.id.backButtonEventDetail);
        sheetFrameEvents = view.findViewById(R.id.sheetFrameEvents);
    }



    /**
     * All four LocationListener callbacks are empty, so no location update changes this screen.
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


    private void locationAndContactsTask() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {

                setGoogleMap(mMap);
                // The map type comes from Config and is applied before the camera or the marker.
                Config.setMapType(googleMap);
                // The my-location layer is only touched when a location permission is granted; the
                // camera move and marker do not need one.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                    // Inside the permission branch the layer and its button are switched off, not
                    // on, so the user's own position is never drawn.
                    googleMap.setMyLocationEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
                // Both strings are parsed with parseDouble, e.g. "41.5" gives 41.5; a null string
                // throws NullPointerException and a non-numeric one NumberFormatException, which
                // ends the callback before any marker is added.
                LatLng latLng = new LatLng(Double.parseDouble(Config.selectedEvent.getPosLatitude()),Double.parseDouble(Config.selectedEvent.getPosLongitude()));
                // Move the camera to the event's location and zoom in

                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(latLng);
                builder.zoom(16.0F);
                CameraPosition userPosition = builder.build();
                // moveCamera jumps without animation to the event at zoom 16.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(userPosition));

                // Recomputed from the same two strings, so it equals latLng.
                LatLng position = new LatLng(Double.parseDouble(Config.selectedEvent.getPosLatitude()),Double.parseDouble(Config.selectedEvent.getPosLongitude()));

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(position);
                markerOptions.icon(bitmapDescriptorFromVectorSVG(R.drawable.alert_purple));
                markerOptions.title(Config.selectedEvent.getExceptionDescription());

                // Options and marker are stored on the fragment through the static setters, so
                // getMarker returns the marker added here.
                setMarkerOptions(EventDetailFragment.this, markerOptions);
                setMarker(EventDetailFragment.this, googleMap.addMarker(getMarkerOptions(EventDetailFragment.this)));

                //SetInfoWindow
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker)
                    {

                        // Because getInfoWindow returns a view, the map uses it as the whole
                        // window and does not call getInfoContents.
                        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);

                        // View padding is given in pixels, not dp.
                        view.setPadding(10, 10, 10, 10);

                        TextView textView = view.findViewById(R.id.name);
                        textView.setTextSize(14.0F);
                        textView.setText(marker.getTitle());
                        return view;

                    }

                    // Defines the contents of the InfoWindow
                    @Override
                    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                        return null;
                    }
                });

                // Opens the window at once, with no tap needed.
                getMarker(EventDetailFragment.this).showInfoWindow();

            }
        });
    }

    /**
     * Static wrappers let the message code in handler() reach the private setup methods on an
     * explicit fragment.
     */
    public static void initBottomSheet(EventDetailFragment fragment) {
        fragment.setBottomSheet();
    }

    public static void initBottomSheetListener(EventDetailFragment fragment) {
        fragment.setBottomSheetListener();
    }

    public static GoogleMap getGoogleMap() {
        return googleMap;
    }

    public static void setGoogleMap(GoogleMap googleMap) {
        EventDetailFragment.googleMap = googleMap;
    }
    public static Marker getMarker(EventDetailFragment fragment) {
        return fragment.marker;
    }

    public static MarkerOptions getMarkerOptions(EventDetailFragment fragment) {
        return fragment.markerOptions;
    }


    public static void setMarker(EventDetailFragment fragment, Marker marker) {
        fragment.marker = marker;
    }

    public static void setMarkerOptions(EventDetailFragment fragment, MarkerOptions markerOptions) {
        fragment.markerOptions = markerOptions;
    }

    public static void initBackButtonListener(EventDetailFragment fragment) {
        fragment.setBackButtonListener();
    }

    private void setBackButtonListener() {
        // A click goes to the inherited onBackPressed.
        backButton.setOnClickListener(c -> onBackPressed());
    }
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras, so ViewModel factories using this fragment's defaults get no
        // arguments or application from them.
        return CreationExtras.Empty.INSTANCE;
    }
}
