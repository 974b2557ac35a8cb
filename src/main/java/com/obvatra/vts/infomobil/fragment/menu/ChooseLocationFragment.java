/*
 * Lets the user place a point with a radius on a map, find it through address search, and hand the
 * result back to an add-point or update-point screen. onCreateView starts the asynchronous map
 * load, onViewCreated binds views and wires listeners through handler, and onMapReady sets the
 * camera and adds a draggable marker and a circle sized by radius. Typed text is debounced,
 * geocoded and listed in a RecyclerView; picking a row moves the camera, marker and circle there.
 * OK copies radius and the marker position into shared Config fields, chosen by the fragment tag,
 * then pops the back stack. Editing controls follow Config.getUser().getRightGeoBool().
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.ShareTripActivity;
import com.obvatra.vts.infomobil.adapter.AddressSearchLocationAdapter;
import com.obvatra.vts.infomobil.fragment.BaseOtherFragment;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.GeocoderTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;
import com.obvatra.vts.infomobil.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The LocationListener callbacks here do nothing; getCurrentLatLong registers MainActivity.Current
 * for updates instead of this fragment.
 */
public class ChooseLocationFragment extends BaseOtherFragment implements LocationListener, SearchView.OnCloseListener, OnMapReadyCallback {
    /**
     * Set by newInstance and cleared in onDestroy, so it points only at the most recently created
     * fragment.
     */
    public static ChooseLocationFragment instance;
    public com.obvatra.vts.infomobil.util.SearchView searchView;
    /**
     * Kept parallel to addressList: entry i is the display text of addressList entry i. Both lists
     * go to the adapter together.
     */
    public List<String> addresses = new ArrayList<>();
    public List<Address> addressList = new ArrayList<>();
    public GoogleMap googleMap;
    /**
     * Start position of the marker, resolved in onMapReady from Config, a current fix or
     * Config.turkeyPosition.
     */
    public LatLng position;
    /**
     * Radius in metres, held as a string and read with Integer.parseInt, so it must hold a decimal
     * integer whenever the map or seek bar uses it.
     */
    public String radius;
    public String selectedAddressStr;
    public Address selectedAddress;
    /**
     * Coordinates of the last fix read by getCurrentLatLong. They stay 0,0 until a fix is read and
     * decide whether locButton shows as selected.
     */
    double latitudeF;
    double longitudeF;
    private Button okButton, cancelButton;
    private RecyclerView recyclerView;
    private FrameLayout recyclerFrame;
    private LocationListener locationListener = this;
    private ImageButton locButton;
    private FrameLayout frameLayoutSearchView;
    private MapView mMapView;
    private AppCompatImageButton searchCloseBtn;
    private String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private ConstraintLayout buttonFrame;

    private CameraPosition cameraPositionAddress;
    private MarkerOptions markerOptionsAddress;
    private Marker locMarker;
    private AddressSearchLocationAdapter addressSearchLocationAdapter;
    private ConstraintLayout mapEdits;
    private SeekBar radiusSeekBar;
    private TextView radiusText;
    private Circle circle;
    private CircleOptions circleOptions;

    /**
     * When false, a seek bar change is undone by setting progress back to radius.
     */
    private Boolean changeSeekBarVal = true;

    /**
     * Although layoutId is set, onCreateView inflates the same layout directly.
     */
    public ChooseLocationFragment() {
        layoutId = R.layout.fragment_choose_loc;
    }

    public static ChooseLocationFragment newInstance() {
        Bundle args = new Bundle();
        instance = new ChooseLocationFragment();
        instance.setArguments(args);
        return instance;
    }

    boolean isGPSEnabled = false;

    boolean isNetworkEnabled = false;

    boolean canGetLocation = false;
    public Location location;
    /**
     * Minimum movement, in metres, before the providers deliver a new update.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    /**
     * 1000 * 60 * 1 = 60000 ms, so updates come at most once a minute.
     */
    private final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    private LocationManager locationManager;
    /**
     * Timers run in two stages: a one-second debounce on typing, then a two-second delay inside
     * searchAddresses. A lookup therefore starts about three seconds after the last keystroke.
     */
    private CountDownTimer countDownTimer;
    private CountDownTimer addressSearchDownTimer = null;

    /**
     * Called from handler and again at the end of onMapReady; each call replaces the listener and
     * pushes the stored radius into the bar. For example, with the add tag and pointAddRadius
     * "250", progress becomes 250 and the label reads "250m".
     */
    private void setRadiusSeekBar() {

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is taken as the new radius and the drawn circle is resized to match.
                if (changeSeekBarVal) {
                    radius = String.valueOf(progress);
                    radiusText.setText(progress + "m");
                    if (circleOptions != null) {
                        circle.setRadius((double) Integer.parseInt(radius));
                    }
                } else {
                    // setProgress fires this listener again with the restored value.
                    if (Config.isNotNull(radius))
                        radiusSeekBar.setProgress(Integer.parseInt(radius));
                }

                // Starts true so the first setProgress below is accepted; after each change it
                // follows the user's geo right, so without that right later moves snap back to
                // radius.
                changeSeekBarVal = Config.getUser().getRightGeoBool();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // getTag() must be non-null, so the fragment has to be added with a tag.
        // "ChooseLocationUpdate" selects the update fields; any other tag selects the add fields.
        if (getTag().equals("ChooseLocationUpdate")) {
            if (Config.pointUpdateRadius != null) {
                radiusSeekBar.setProgress(Integer.parseInt(Config.pointUpdateRadius));
                radius = Config.pointUpdateRadius;
            }
        } else {
            if (Config.pointAddRadius != null) {
                radiusSeekBar.setProgress(Integer.parseInt(Config.pointAddRadius));
                radius = Config.pointAddRadius;
            }else{
                // With no stored add radius, the bar and radius start at 500 m.
                radiusSeekBar.setProgress(500);
                radius = "500";
            }

        }


    }

    /**
     * Forwards onCreate and onResume to the MapView at once and requests the map; onMapReady runs
     * later, once the map is loaded.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_choose_loc, container, false);
        mMapView = (MapView) view.findViewById(R.id.mapViewChooseLoc);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);
        try {
            // A failure here is only logged and the view is still returned.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        return view;
    }

    private void setSearch() {

        // The close button empties the query, drops focus and swaps the address list back for the
        // map.
        searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                showMap(true);
                showRecycler(false);
            }
        });
        // Gaining focus hides the map and shows the address list; losing it restores the map.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (searchView.getQuery() != null || !searchView.getQuery().equals(""))) {
                    searchCloseBtn.setVisibility(View.VISIBLE);
                    showMap(false);
                    showRecycler(true);
                } else {
                    showMap(true);
                    showRecycler(false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchAddresses(query);
                // searchAddresses only schedules a delayed lookup, so addressList here still holds
                // the results of the previous search. The map moves to selectedAddress only when
                // this query is the text of the last picked row.
                if (addressList.size() >0 && query.equals(selectedAddressStr)) {
                    focusAdrress();
                } else {
                    // Returning false leaves the submit to the SearchView's default handling.
                    return false;
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {

                // Cancelling the pending timer means only the latest text can reach
                // searchAddresses.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // Debounce: wait one second after the last change before searching
                countDownTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {

                        // The search is skipped once the field has been cleared, as onDestroy
                        // does.
                        if (countDownTimer == null)
                            return;
                        searchAddresses(query);
                        cancel();
                        countDownTimer = null;
                    }
                }.start();
                return true;
            }
        });

        // Closing the SearchView goes through the same onClose as the LocationListener-free close
        // path, restoring the map.
        searchView.setOnCloseListener(() -> onClose());
    }

    /**
     * Needs onMapReady to have run first, because googleMap, locMarker and circle are set there.
     * The camera jumps to zoom 14 on the address, the marker and circle centre follow, and the
     * address text goes back into the search box.
     */
    public void focusAdrress() {

        if (selectedAddress == null) return;
        LatLng latLng = new LatLng(selectedAddress.getLatitude(), selectedAddress.getLongitude());
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(14);
        cameraPositionAddress = builder.build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionAddress));

        locMarker.setPosition(latLng);
        // Each call lifts the marker one z step so it draws above markers with lower z values.
        locMarker.setZIndex(locMarker.getZIndex() + 1.0f);

        circle.setCenter(latLng);

        searchView.setQuery(selectedAddressStr, false);
        searchView.clearFocus();
    }

    /**
     * Network location is preferred. GPS is used only when the network provider is off. With
     * neither location permission granted no provider is asked and null is returned. The result
     * is the provider's last known fix, which can be
     * stale or null, and the updates requested here go to myLocationListener, not to this
     * fragment.
     */
    public Location getCurrentLatLong(Context context, LocationListener myLocationListener) {
        // Set on every call; the cancel button resets it to false.
        Config.myLocation = true;
        try {

            // The listener is cast to AppCompatActivity to reach the system service. A listener
            // that is not one throws ClassCastException, which is caught below, and the current
            // location field is returned.
            locationManager = (LocationManager) ((AppCompatActivity) myLocationListener).getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {

                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // With both providers off, only a toast is shown and the location field is
                // returned unchanged, so an earlier fix can come back.
                if (!isGPSEnabled && !isNetworkEnabled) {
                    Toast.makeText(context, "No provider is enabled", Toast.LENGTH_SHORT).show();
                } else {
                    this.canGetLocation = true;

                    // Permission counts as missing only when both fine and coarse location are
                    // denied; then no provider is asked and no location is returned.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }

                    if (isNetworkEnabled) {
                        
                        if (isNetworkEnabled) {

                            // Registers for network updates every minute or 10 m, then reads the
                            // last known network fix.
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, myLocationListener);

                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (location != null) {
                                    this.latitudeF = location.getLatitude();
                                    this.longitudeF = location.getLongitude();
                                }
                            }

                        }
                    }

                    // location is the field, so a fix kept from an earlier call skips the GPS
                    // request and is returned again.
                    if (!isNetworkEnabled) {

                        if (isGPSEnabled) {

                            if (location == null) {

                                if (locationManager != null) {
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                            MIN_TIME_BW_UPDATES,
                                            MIN_DISTANCE_CHANGE_FOR_UPDATES, myLocationListener);

                                    if (locationManager != null) {
                                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                        if (location != null) {
                                            this.latitudeF = location.getLatitude();
                                            this.longitudeF = location.getLongitude();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

        } catch (Exception ex) {
            // Any failure is logged, and whatever location already holds is returned.
            FSLog.setLog(ex.getMessage());
        }

        return location;
    }

    /**
     * Runs from onViewCreated after setViewRef, because it uses the bound views. Without the geo
     * right, the buttons, search bar and location button are hidden and the MapView is disabled.
     */
    @Override
    public void handler() {
        buttonFrame.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        frameLayoutSearchView.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        locButton.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        mMapView.setEnabled(Config.getUser().getRightGeoBool());
        setSearch();
        setCancelOnClickListener();
        setOkListener();
        addressSearchLocationAdapter = new AddressSearchLocationAdapter();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(addressSearchLocationAdapter);

        setRadiusSeekBar();

        // A tapped row is read by position from the two lists the adapter last received through
        // UpdateData, so it matches the rows shown.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                selectedAddress = addressSearchLocationAdapter.myDataset.get(position);
                selectedAddressStr = addressSearchLocationAdapter.myDataset2.get(position);
                showMap(true);
                showRecycler(false);
                focusAdrress();
            }
        });

        locButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MainActivity.Current serves as the location listener and must be an
                // AppCompatActivity; if no fix is available or the map is not ready the camera
                // does not move.
                location = getCurrentLatLong(getContext(), MainActivity.Current);
                if (location == null || googleMap == null) {
                    return;
                }

                CameraPosition.Builder builder = new CameraPosition.Builder();
                // The camera animates to the fix at zoom 15, closer than the zoom 14 used for an
                // address.
                builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                builder.zoom(15);
                CameraPosition cameraPosition = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
    }

    /**
     * Returning false keeps the SearchView's default close behaviour after the map is shown again.
     */
    @Override
    public boolean onClose() {
        showMap(true);
        showRecycler(false);
        return false;
    }

    /**
     * Both timers are cancelled so no pending onFinish starts a geocoding task after destruction.
     * The adapter is nulled so a late result is dropped in processFinish, and the static instance
     * is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mMapView.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (addressSearchDownTimer != null) {
            addressSearchDownTimer.cancel();
            addressSearchDownTimer = null;
        }

        addresses = new ArrayList<>();

        addressList = new ArrayList<>();

        googleMap = null;

        searchView = null;

        location = null;


        locMarker = null;

        mMapView = null;

        locationManager = null;

        locationListener = null;

        cameraPositionAddress = null;

        markerOptionsAddress = null;

        perms = null;

        okButton = cancelButton = null;

        recyclerView = null;


        recyclerFrame = null;

        selectedAddress = null;

        selectedAddressStr = null;

        mapEdits = null;

        addressSearchLocationAdapter = null;

        radiusSeekBar = null;

        radius = null;

        radiusText = null;

        circle = null;

        circleOptions = null;

        position = null;

        locButton = null;

        frameLayoutSearchView = null;

        searchCloseBtn = null;

        instance = null;
        
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * setViewRef has to come before handler, which dereferences the views it binds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setViewRef(view);

        handler();
    }

    @Override
    public void setViewRef(View view) {
        // The search field is the app's own SearchView type, though its listeners are androidx
        // SearchView interfaces.
        searchView = (com.obvatra.vts.infomobil.util.SearchView) view.findViewById(R.id.searchChooseLoc);
        okButton = (Button) view.findViewById(R.id.okChooseLoc);
        cancelButton = (Button) view.findViewById(R.id.cancelChooseLoc);
        recyclerFrame = (FrameLayout) view.findViewById(R.id.recycler_frame);
        recyclerView = (RecyclerView) view.findViewById(R.id.addresses_recycler);
        mapEdits = (ConstraintLayout) view.findViewById(R.id.mapEdits);
        radiusSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        radiusText = (TextView) view.findViewById(R.id.radiusText);
        locButton = (ImageButton) view.findViewById(R.id.locButtonChooseLoc);
        frameLayoutSearchView = (FrameLayout) view.findViewById(R.id.frameLayoutSearchView1);
        searchCloseBtn = (AppCompatImageButton) view.findViewById(R.id.searchCloseBtn);
        buttonFrame = (ConstraintLayout) view.findViewById(R.id.buttonFrame);
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Back acts like cancel: nothing is written to Config and the back stack is popped.
     */
    @Override
    public void onBackPressed() {
        cancelButton.callOnClick();
    }

    /**
     * Removes the existing marker and circle before running onMapReady again, which would
     * otherwise draw a second pair. The rerun redoes the location layer and start position, for
     * example once permission has been granted.
     */
    public void requestLocationPermission() {
        if (googleMap == null) return;
        if (locMarker != null) locMarker.remove();
        if (circle != null) circle.remove();
        onMapReady(googleMap);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView forwards low-memory callbacks only when its map delegate exists.
        mMapView.onLowMemory();
    }


    /**
     * Each call cancels any pending lookup, so only the newest query is geocoded. A null or empty
     * query only cancels.
     */
    public void searchAddresses(String query) {

        if (addressSearchDownTimer != null) {
            addressSearchDownTimer.cancel();
        }

        addressSearchDownTimer = null;

        if (query != null && !query.equals("")) {
            addressSearchDownTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {

                    cancel();

                    if (addressSearchDownTimer == null)
                        return;

                    // The lists are emptied before the task starts, so until its result arrives
                    // they stay empty and onQueryTextSubmit sees size 0.
                    addressList.clear();
                    addresses.clear();

                    getRunner().executeAsync(new GeocoderTask(getContext(), query, null, null, 10, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                            // A null adapter means onDestroy has run, so the result is discarded.
                            if (addressSearchLocationAdapter == null)
                                return;

                            // Results are appended to the freshly cleared list, and a null output
                            // leaves it empty.
                            if (output != null)
                                addressList.addAll((List<Address>) output);

                            if (addressList.size() > 0) {

                                // Display strings are rebuilt from addressList in the same order,
                                // keeping both lists index-aligned.
                                addresses.clear();
                                Iterator<Address> iterator = addressList.iterator();

                                while (iterator.hasNext()) {
                                    Address address = iterator.next();
                                    addresses.add(Config.getStringAddress(address));
                                }

                            }
                            // The adapter is updated even when nothing was found, so a failed
                            // search empties the shown list.
                            addressSearchLocationAdapter.UpdateData(addressList, addresses);
                        }
                    }));


                    // Marks that no lookup is pending once the task has been handed off.
                    addressSearchDownTimer = null;


                }
            }.start();
        }

    }
    
    /**
     * Posted to the UI thread; the search frame turns transparent while the list is visible and
     * gets its search drawable back when the list is hidden.
     */
    public void showRecycler(boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    recyclerFrame.setVisibility(View.VISIBLE);
                    frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
                } else {
                    recyclerFrame.setVisibility(View.GONE);
                    frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
                }
            }
        });

    }
    
    /**
     * Both branches apply the same margins to the search frame; they differ in visibility and
     * backgrounds only.
     */
    public void showMap(boolean show) {

        if (show) {
            mMapView.setVisibility(View.VISIBLE);
            mapEdits.setVisibility(View.VISIBLE);
            searchCloseBtn.setVisibility(View.GONE);
            searchView.setBackground(getContext().getResources().getDrawable(R.drawable.border6));
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
            ShareTripActivity.setMargins(frameLayoutSearchView, 5, 5, 5, 0);

        } else {
            mMapView.setVisibility(View.GONE);
            mapEdits.setVisibility(View.GONE);
            searchView.setBackground(getContext().getResources().getDrawable(R.drawable.border));
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
            ShareTripActivity.setMargins(frameLayoutSearchView, 5, 5, 5, 0);
        }

    }

    /**
     * Flow: store the map, set the location layer if permission allows, choose position and
     * radius, move the camera, then add the marker and circle and sync the seek bar.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        Config.setMapType(googleMap);

        Boolean permissionOk = true;

        // Location counts as permitted when either fine or coarse permission is granted.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            permissionOk = false;
        }

        // The built-in my-location button is turned off; locButton does that job.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setAllGesturesEnabled(Config.getUser().getRightGeoBool());

        if (permissionOk) {
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (location == null) {
                        return;
                    }
                    // Every my-location fix is kept in Config.myPosition.
                    Config.myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                }
            });

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            location = getCurrentLatLong(getContext(), MainActivity.Current);
            this.googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // locButton shows as selected while the stored fix is on screen at zoom 12 or
                    // closer. For example, zoom 15 centred on the fix selects it, and zooming out
                    // to 11 deselects it.
                    VisibleRegion vr = ChooseLocationFragment.this.googleMap.getProjection().getVisibleRegion();

                    Boolean done = vr.latLngBounds.contains(new LatLng(latitudeF, longitudeF));
                    if (done && ChooseLocationFragment.this.googleMap.getCameraPosition().zoom >= 12f) {
                        locButton.setSelected(true);
                    } else {
                        locButton.setSelected(false);
                    }
                }
            });

        } else {
            // Without location permission, MainActivity is asked for it only when its own check
            // also fails.
            if (!MainActivity.Current.check_location_permission()) {
                MainActivity.Current.askPermissions();
            }

        }

        // In update mode the stored position is taken even if null; the check below then supplies
        // a fallback.
        if (getTag().equals("ChooseLocationUpdate")) {
            position = Config.pointUpdatePosition;
            radius = Config.pointUpdateRadius;
        } else {
            if (Config.pointAddPosition != null) {
                position = Config.pointAddPosition;
            } else {
                location = getCurrentLatLong(getContext(), MainActivity.Current);
                if (location != null) {
                    position = new LatLng(location.getLatitude(), location.getLongitude());
                } else {
                    position = Config.turkeyPosition;
                }
            }
        }


        // && binds tighter than ||, so this is true for null or for exactly 0,0, and either is
        // treated as unset.
        if (position == null || position.latitude == 0 && position.longitude == 0) {
            location = getCurrentLatLong(getContext(), MainActivity.Current);
            if (location != null) {
                position = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                position = Config.turkeyPosition;
            }
        }
        // An update-tag screen with no stored update radius falls through to the add radius. For
        // example, pointUpdateRadius null and pointAddRadius "300" gives 300; with neither set it
        // gives "500".
        if (getTag().equals("ChooseLocationUpdate") && Config.pointUpdateRadius != null) {
            radius = Config.pointUpdateRadius;
        } else if (Config.pointAddRadius != null) {
            radius = Config.pointAddRadius;
        } else {
            radius = "500";
        }


        if (position == null) {
            position = Config.turkeyPosition;
        }

        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        cameraPositionBuilder.target(position);
        cameraPositionBuilder.zoom(15);
        CameraPosition cameraPosition1 = cameraPositionBuilder.build();

        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));

        // Applies the same selection rule as the camera-move listener once, for the initial
        // camera.
        VisibleRegion vr = this.googleMap.getProjection().getVisibleRegion();

        Boolean done = vr.latLngBounds.contains(new LatLng(latitudeF, longitudeF));
        if (done && this.googleMap.getCameraPosition().zoom >= 12f) {
            locButton.setSelected(true);
        } else {
            locButton.setSelected(false);
        }


        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(bitmapDescriptorFromVector(R.drawable.point));


        markerOptionsAddress = markerOptions;
        // The marker is marked draggable here but then limited to users with the geo right.
        markerOptionsAddress.draggable(true);
        locMarker = this.googleMap.addMarker(markerOptionsAddress);
        locMarker.setDraggable(Config.getUser().getRightGeoBool());

        CircleOptions newCircleOptions = new CircleOptions();
        // The circle centre is the camera target, which is position.
        LatLng c = cameraPosition1.target;
        newCircleOptions.center(c);
        // radius must parse as an integer here or onMapReady throws before the listeners below are
        // set.
        newCircleOptions.radius(Integer.parseInt(radius));
        newCircleOptions.strokeColor(getResources().getColor(R.color.blue));
        newCircleOptions.strokeWidth(10);
        newCircleOptions.fillColor(getResources().getColor(R.color.blue_cirle));

        circleOptions = newCircleOptions;
        circle = this.googleMap.addCircle(circleOptions);
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the map's default marker-click behaviour after the z lift.
                marker.setZIndex(marker.getZIndex() + 1.0f);
                return false;
            }
        });

        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {
                // While dragging, the circle centre tracks the marker and the camera pans to
                // follow it.
                circle.setCenter(marker.getPosition());

                LatLng target = marker.getPosition();
                ChooseLocationFragment.this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(target));

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {

                LatLng target = marker.getPosition();
                ChooseLocationFragment.this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(target));

            }
        });

        // Re-syncs the seek bar with the radius just chosen, now that circleOptions exists and the
        // bar can resize the circle.
        setRadiusSeekBar();
    }

    private void setCancelOnClickListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the flag that getCurrentLatLong sets, then leaves without saving.
                Config.myLocation = false;

                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    private void setOkListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved point is the marker's position, which drag and address picks keep in
                // step with the circle. The tag decides whether the update or add fields are
                // written and which open screen is notified.
                if (getTag().equals("ChooseLocationUpdate")) {
                    Config.pointUpdateRadius = radius;
                    Config.pointUpdatePosition = new LatLng(locMarker.getPosition().latitude, locMarker.getPosition().longitude);
                    UpdatePointFragment updatePointFragment = UpdatePointFragment.instance;
                    if (updatePointFragment != null) {
                        updatePointFragment.updateLoc();
                    }
                    getFragmentManager().popBackStack();
                }else{
                    Config.pointAddRadius = radius;
                    Config.pointAddPosition = new LatLng(locMarker.getPosition().latitude, locMarker.getPosition().longitude);
                    AddPointFragment addPointFragment = AddPointFragment.instance;
                    if (addPointFragment != null) {
                        addPointFragment.addLoc();
                    }
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * No default creation extras are supplied to ViewModel factories created for this fragment.
     */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }


}
