/*
 * Shows one selected notification on a detail screen: a Google map centred on the notification's
 * position with a titled marker, and a bottom sheet with the alias, address and formatted time,
 * all read from Config.selectedNotification. onCreateView inflates the view, starts the MapView's
 * lifecycle and requests the map; onMapReady later stores the map in a static field, applies the
 * map type, moves the camera and adds the marker with its info window. Separately, handler()
 * queues a message on the main looper whose handling sets up the bottom sheet behaviour, fills in
 * the sheet text and attaches the back button listener, using the view fields that setViewRef
 * assigns. The fragment's pause, resume, low-memory and destroy callbacks are forwarded to the
 * MapView, and onDestroy then clears the references.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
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

/**
 * The LocationListener callbacks below all have empty bodies, so location updates delivered to
 * this fragment change nothing.
 */
public class NotificationDetailFragment extends BaseFragment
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
     * Static, so it is shared by every instance of this class: it is set in onMapReady and cleared
     * in onDestroy, and it holds whichever instance's map was set or cleared last.
     */
    private static GoogleMap googleMap;
    /**
     * Both hold what onMapReady creates for this instance; the static accessors near the end of
     * the class read and write them through an explicit instance argument.
     */
    private MarkerOptions markerOptions;
    private Marker marker;

    private String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private ImageButton backButton;

    public NotificationDetailFragment()
    {
        // Sets the base class field layoutId; onCreateView in this class inflates its own layout
        // resource directly.
        layoutId = R.layout.fragment_notification_detail;
    }

    /**
     * The argument bundle stays empty: everything shown comes from Config.selectedNotification,
     * which has to be set before the map callback or the handler message runs.
     */
    public static NotificationDetailFragment newInstance()
    {
        Bundle args = new Bundle();
        NotificationDetailFragment fragment = new NotificationDetailFragment();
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
        // Adds a space after every comma and semicolon, e.g. "Main St,Town;Area" becomes "Main St,
        // Town; Area"; text that already has ", " gets a second space.
        String tempAddress = Config.selectedNotification.getLbsLocation().replace(",",", ").replace(";","; ");
        location.setText(tempAddress);
        // The timestamp must be at least 12 characters or substring throws: characters 0–7 are the
        // date, 8–9 the hour and 10–11 the minute. A stamp whose characters 8–11 are "1407" ends
        // as ", 14:07".
        String date = Config.selectedNotification.getPosTimeStamp().substring(0,8);
        String hour = Config.selectedNotification.getPosTimeStamp().substring(8,10);
        String minute = Config.selectedNotification.getPosTimeStamp().substring(10,12);
        String dateStr = Config.getDateStr(getActivity(),date,0, 4, 6);
        // The text shown is the date string from Config.getDateStr followed by ", HH:MM".
        time.setText(dateStr + ", " + hour + ":" + minute );
    }

    private void setBottomSheetListener()
    {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The peek height is copied from the frame's current height, which View.getHeight()
        // reports as 0 until that frame has been laid out.
        bottomSheetBehavior.setPeekHeight(sheetFrameEvents.getHeight());
        // The sheet starts fully expanded, and setHideable(false) stops it being dragged off
        // screen.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(false);
        // Both callback methods are empty, so state changes and sliding trigger nothing here.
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

        // A Handler on the main looper runs the setup on the UI thread after the current message
        // finishes, not inside handler() itself. Order matters: the sheet behaviour is set up
        // before the text is filled in, and the back button last. handleMessage does not check
        // msg.what, so any message sent to this handler repeats all three steps.
        handler= new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {

                initBottomSheetListener(NotificationDetailFragment.this);
                populateBottomSheet(NotificationDetailFragment.this);
                attachBackButtonListener(NotificationDetailFragment.this);
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * Static wrapper that calls the private setBackButtonListener on the given instance;
     * populateBottomSheet and initBottomSheetListener below work the same way.
     */
    public static void attachBackButtonListener(NotificationDetailFragment notificationDetailFragment) {
        notificationDetailFragment.setBackButtonListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with a null parent and attachToRoot false, so the container passed in is not
        // used; the result goes into the base class field view.
        view = inflater.inflate(R.layout.fragment_event_detail, null, false);
        // A MapView kept from an earlier call is destroyed before the field is replaced with the
        // one in the new view.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = view.findViewById(R.id.mapViewEvents);
        // MapView needs onCreate with the saved state before getMapAsync; the immediate onResume
        // starts it without waiting for the fragment's own onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try {
            // If map initialisation throws, the message is logged and setup carries on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        // Only requests the map here; the camera move and the marker happen later in onMapReady.
        locationAndContactsTask();
        // Registers this fragment as the activity's active fragment through the static
        // MainActivity.Current.
        MainActivity.Current.activeFragment=this;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards the destroy to the MapView first, while the field still refers to it, then
        // drops the references; clearing the static googleMap affects getGoogleMap for every
        // instance.
        mMapView.onDestroy();
        mMapView = null;
        googleMap = null;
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
        // MapView passes this on to the map's lifecycle delegate only once the map exists.
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView relies on its owner to forward lifecycle events, so pause and resume are passed
        // on after the fragment's own handling.
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    public static GoogleMap getGoogleMap() {
        // Returns null before any onMapReady has run and after onDestroy has cleared the field.
        return googleMap;
    }

    public static void setGoogleMap(GoogleMap googleMap) {
        NotificationDetailFragment.googleMap = googleMap;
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
                // Pops the top back stack entry of the fragment manager, leaving this screen when
                // it was added with a back stack entry.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void locationAndContactsTask()
    {

        // Map setup happens in this callback. The camera move and the marker do not depend on
        // location permission.
        mMapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap mMap)
            {

                // The map is saved in the static field, and the rest of this callback reaches it
                // through both getGoogleMap() and the field directly.
                NotificationDetailFragment.setGoogleMap(mMap);
                // Config.setMapType applies the map type configured in Config to the new map.
                Config.setMapType(getGoogleMap());
                // The my-location layer is switched off only when fine or coarse location is
                // granted; either one alone is enough.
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
                    googleMap.setMyLocationEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
                {
                    // Centres on the notification's latitude and longitude at zoom 16, close to
                    // street level; moveCamera jumps there without animation.
                    LatLng tempLatLng = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(tempLatLng);
                    builder.zoom(16.0f);
                    CameraPosition cameraPosition = builder.build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    // The same coordinates are built again for the marker position.
                    LatLng latLng = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());

                    BitmapDescriptor tempBitmap = bitmapDescriptorFromVectorSVG(R.drawable.alert_purple);
                    MarkerOptions tempMarkerOptions = new MarkerOptions();
                    tempMarkerOptions.position(latLng);
                    tempMarkerOptions.icon(tempBitmap);
                    // The marker title is the event code description, which the info window
                    // adapter below displays.
                    tempMarkerOptions.title(Config.selectedNotification.getEventCodeDesc());
                    setMarkerOptions(NotificationDetailFragment.this, tempMarkerOptions);
                    // The added Marker is stored so that showInfoWindow can be called on it once
                    // the adapter is in place.
                    setMarker(NotificationDetailFragment.this, getGoogleMap().addMarker(getMarkerOptions(NotificationDetailFragment.this)));


                    // A non-null view from getInfoWindow replaces the whole default window frame,
                    // so getInfoContents returning null has no effect on how it looks.
                    getGoogleMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker marker) {
                            // A new view is inflated with no parent each time the map asks for the
                            // window.
                            View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                            // Setting the padding inside the info window
                            TextView mTitle = v.findViewById(R.id.name);
                            v.setPadding(10, 10, 10, 10);
                            // setTextSize(float) takes scaled pixels, so the title is 14sp.
                            mTitle.setTextSize(14);
                            mTitle.setText(marker.getTitle());
                            return v;
                        };
                        @Override
                        public View getInfoContents(Marker marker) {
                            return null;
                        }
                    });
                    // Opens the info window right away, so the title is visible without tapping
                    // the marker.
                    getMarker(NotificationDetailFragment.this).showInfoWindow();
                }
            }
        });
    }

    public static void populateBottomSheet(NotificationDetailFragment notificationDetailFragment) {
        notificationDetailFragment.setBottomSheet();

    }

    public static void initBottomSheetListener(NotificationDetailFragment notificationDetailFragment) {
        notificationDetailFragment.setBottomSheetListener();
    }


    /**
     * Accessors that read or write the marker fields of the instance passed in, not of the caller.
     */
    public static Marker getMarker(NotificationDetailFragment notificationDetailFragment) {
        return notificationDetailFragment.marker;
    }

    public static MarkerOptions getMarkerOptions(NotificationDetailFragment notificationDetailFragment) {
        return notificationDetailFragment.markerOptions;
    }

    public static void setMarker(NotificationDetailFragment notificationDetailFragment, Marker marker) {
        notificationDetailFragment.marker = marker;
    }

    public static void setMarkerOptions(NotificationDetailFragment notificationDetailFragment, MarkerOptions markerOptions) {
        notificationDetailFragment.markerOptions = markerOptions;
    }


    /**
     * Returns empty extras instead of the fragment defaults, so ViewModel factories that read
     * creation extras get no application, arguments or saved-state owner from this fragment.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
