/*
 * Lets the user pick a point and a radius on a map; a fragment tag of "ChooseLocationUpdate"
 * selects update mode and any other tag selects add mode. onCreateView starts the MapView, and
 * onViewCreated binds the views and wires the search, buttons and seek bar. onMapReady then places
 * a draggable marker and a radius circle at a start point taken from Config, the last device fix
 * or Config.turkeyHMSPosition. Typed queries pass through two timers into a GeocoderTask whose
 * results fill a list, and tapping a row moves the camera, marker and circle there. OK writes the
 * marker position and radius into static Config fields and notifies the add or update fragment,
 * while cancel writes nothing.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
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

public class ChooseLocationHMSFragment extends BaseOtherFragment implements LocationListener, SearchView.OnCloseListener, OnMapReadyCallback {
    /**
     * Set by newInstance, and set to null in onDestroy of any instance.
     */
    public static ChooseLocationHMSFragment instance;
    private AddressSearchLocationAdapter addressSearchLocationAdapter;
    private ConstraintLayout buttonFrame;
    private CameraPosition cameraPositionAddress;
    private Button cancelButton;
    private Circle circle;
    /**
     * Assigned in onMapReady just before circle, so the seek bar listener tests it as the sign
     * that the circle exists.
     */
    private CircleOptions circleOptions;
    /**
     * Debounce timer for typed text; each text change cancels it and starts a new one.
     */
    private CountDownTimer countDownTimer;
    private FrameLayout frameLayoutSearchView;
    public HuaweiMap huaweiMap;
    /**
     * latitudeF and longitudeF hold the last fix read by getCurrentLatLong and stay 0.0 until one
     * is found; they decide whether the location button is shown as selected.
     */
    double latitudeF;
    private ImageButton locButton;
    private Marker locMarker;
    public Location location;
    private LocationManager locationManager;
    double longitudeF;
    private MapView mMapView;
    private ConstraintLayout mapEdits;
    private MarkerOptions markerOptionsAddress;
    private Button okButton;
    /**
     * Start point chosen in onMapReady; after that the marker, not this field, carries the point
     * that OK saves.
     */
    public LatLng position;
    /**
     * Radius in metres as a decimal string, such as "500"; it is parsed with Integer.parseInt
     * wherever it is used, so it must hold only digits.
     */
    public String radius;
    private SeekBar radiusSeekBar;
    private TextView radiusText;
    private FrameLayout recyclerFrame;
    private RecyclerView recyclerView;
    private AppCompatImageButton searchCloseBtn;
    /**
     * The app's own SearchView type, bound in setViewRef; its listener types come from the
     * androidx SearchView.
     */
    public com.obvatra.vts.infomobil.util.SearchView searchView;
    public Address selectedAddress;
    public String selectedAddressStr;
    /**
     * Parallel to addressList: entry i is the display text built by Config.getStringAddress for
     * addressList entry i, and both lists are handed to the adapter together.
     */
    public List<String> addresses = new ArrayList<>();
    public List<Address> addressList = new ArrayList<>();
    private String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public boolean upDate = false;
    /**
     * Starts true so the first seek bar change is accepted; after each change it takes the user's
     * geo right.
     */
    private Boolean changeSeekBarVal = true;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * The same values, 10 metres and 60000 ms, are passed as literals to requestLocationUpdates in
     * getCurrentLatLong.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private final long MIN_TIME_BW_UPDATES = 60000;
    /**
     * Second-stage timer created by searchAddresses; it is null whenever no lookup is pending.
     */
    private CountDownTimer addressSearchDownTimer = null;

    public ChooseLocationHMSFragment() {
        layoutId = R.layout.fragment_choose_loc;
    }

    /**
     * Stores the new fragment in the static instance field so other code can reach it, and gives
     * it an empty arguments bundle.
     */
    public static ChooseLocationHMSFragment newInstance() {
        Bundle bundle = new Bundle();
        ChooseLocationHMSFragment chooseLocationHMSFragment = new ChooseLocationHMSFragment();
        instance = chooseLocationHMSFragment;
        chooseLocationHMSFragment.setArguments(bundle);
        return instance;
    }

    /**
     * Installs the listener before any setProgress call, so the programmatic values below also
     * update radius, radiusText and, once the map is ready, the circle. It runs twice: from
     * handler, before the map exists, and at the end of onMapReady, after the circle is drawn.
     * Example: in update mode with Config.pointUpdateRadius "750", the bar moves to 750, the text
     * reads "750m" and radius becomes "750".
     */
    private void setRadiusSeekBar() {
        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // When changeSeekBarVal is false the user's drag is undone by snapping the bar
                // back to the stored radius, so a user without geo rights cannot change it. The
                // flag is refreshed from the user's rights after every change. Programmatic
                // setProgress calls, such as those made during setup, always pass through.
                if (!fromUser || ChooseLocationHMSFragment.this.changeSeekBarVal.booleanValue()) {
                    ChooseLocationHMSFragment.this.radius = String.valueOf(progress);
                    ChooseLocationHMSFragment.this.radiusText.setText(progress + "m");
                    // During the call from handler this is still null, so only the field and the
                    // text change.
                    if (ChooseLocationHMSFragment.this.circleOptions != null) {
                        ChooseLocationHMSFragment.this.circle.setRadius((double) Integer.parseInt(ChooseLocationHMSFragment.this.radius));
                    }
                } else if (Config.isNotNull(ChooseLocationHMSFragment.this.radius)) {
                    ChooseLocationHMSFragment.this.radiusSeekBar.setProgress(Integer.parseInt(ChooseLocationHMSFragment.this.radius));
                }
                ChooseLocationHMSFragment.this.changeSeekBarVal = Config.getUser().getRightGeoBool();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The default of 500 applies first; a non-null Config radius for the current mode then
        // overrides it.
        this.radiusSeekBar.setProgress(500);
        this.radius = "500";
        // getTag must be non-null here, so the fragment has to be added with a tag.
        if (getTag().equals("ChooseLocationUpdate")) {
            if (Config.pointUpdateRadius != null) {
                this.radiusSeekBar.setProgress(Integer.parseInt(Config.pointUpdateRadius));
                this.radius = Config.pointUpdateRadius;
                return;
            }
            return;
        }
        if (Config.pointAddRadius != null) {
            this.radiusSeekBar.setProgress(Integer.parseInt(Config.pointAddRadius));
            this.radius = Config.pointAddRadius;
        }
    }

    private void setSearch() {
        // Clearing the query without submitting and dropping focus returns the screen from the
        // result list to the map.
        this.searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChooseLocationHMSFragment.this.searchView.setQuery("", false);
                ChooseLocationHMSFragment.this.searchView.clearFocus();
                ChooseLocationHMSFragment.this.showMap(true);
                ChooseLocationHMSFragment.this.showRecycler(false);
            }
        });
        // Gaining focus swaps the map for the result list and shows the close button; losing focus
        // swaps back.
        this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && (ChooseLocationHMSFragment.this.searchView.getQuery() != null || !ChooseLocationHMSFragment.this.searchView.getQuery().equals(""))) {
                    ChooseLocationHMSFragment.this.searchCloseBtn.setVisibility(View.VISIBLE);
                    ChooseLocationHMSFragment.this.showMap(false);
                    ChooseLocationHMSFragment.this.showRecycler(true);
                    return;
                }
                ChooseLocationHMSFragment.this.showMap(true);
                ChooseLocationHMSFragment.this.showRecycler(false);
            }
        });
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(final String query) {
                ChooseLocationHMSFragment.this.searchAddresses(query);
                // searchAddresses only schedules the lookup, so addressList still holds the
                // results of the previous search at this point. The camera jumps to
                // selectedAddress only when this query is the text of the last tapped row.
                if (ChooseLocationHMSFragment.this.addressList.size() == 0 || ChooseLocationHMSFragment.this.selectedAddress == null || !query.equals(ChooseLocationHMSFragment.this.selectedAddressStr)) {
                    return false;
                }
                ChooseLocationHMSFragment.this.focusAdrress();
                return true;
            }

            @Override
            public final boolean onQueryTextChange(final String query) {
                // Every keystroke restarts a one-second timer, so searchAddresses runs only once
                // typing has paused for a second, with the text of the last keystroke. Example:
                // typing "a" then "ab" within a second cancels the "a" timer and only "ab" is
                // searched.
                if (ChooseLocationHMSFragment.this.countDownTimer != null) {
                    ChooseLocationHMSFragment.this.countDownTimer.cancel();
                    ChooseLocationHMSFragment.this.countDownTimer = null;
                }
                ChooseLocationHMSFragment.this.countDownTimer = new CountDownTimer(1000, 1000) {

                    public final void onFinish() {
                        // A null field means the timer was dropped, for example by onDestroy, so
                        // no search is started.
                        if (ChooseLocationHMSFragment.this.countDownTimer == null) {
                            return;
                        }
                        ChooseLocationHMSFragment.this.searchAddresses(query);
                        cancel();
                        ChooseLocationHMSFragment.this.countDownTimer = null;
                    }

                    @Override
                    public final void onTick(long millisUntilFinished) {

                    }
                }.start();
                return true;
            }
        });
        // Closing the search view takes the same route as the close button, through onClose.
        this.searchView.setOnCloseListener(this::onClose);
    }

    /**
     * Needs a ready map, marker and circle and a non-null selectedAddress; it is reached from a
     * tapped result row or from a submit that matches that row. The camera jumps without animation
     * at zoom 14, and the marker's z-index grows by one on each call so it is drawn above overlays
     * with a lower z-index. clearFocus fires the focus listener, which brings the map back.
     */
    public void focusAdrress() {
        LatLng latLng = new LatLng(this.selectedAddress.getLatitude(), this.selectedAddress.getLongitude());
        this.cameraPositionAddress = new CameraPosition.Builder().target(latLng).zoom(14.0f).build();
        this.huaweiMap.moveCamera(CameraUpdateFactory.newCameraPosition(this.cameraPositionAddress));
        this.locMarker.setPosition(latLng);
        this.locMarker.setZIndex(this.locMarker.getZIndex() + 1.0f);
        this.circle.setCenter(latLng);
        this.searchView.setQuery(this.selectedAddressStr, false);
        this.searchView.clearFocus();
    }

    /**
     * Returns the last known fix, preferring the network provider. GPS is tried only when network
     * is disabled and no location is held yet; without either location permission null is
     * returned. The listener argument is cast
     * to AppCompatActivity to reach the system service, so it must be an activity. Any exception
     * is logged and the previously held location is returned, which may be null.
     */
    public Location getCurrentLatLong(Context context, LocationListener locationListener) {
        // Set on every call, even when no fix is found; the cancel button resets it to false.
        Config.myLocation = true;
        try {
            this.locationManager = (LocationManager) ((AppCompatActivity) locationListener).getSystemService(Context.LOCATION_SERVICE);
            this.isGPSEnabled = this.locationManager.isProviderEnabled("gps");
            this.isNetworkEnabled = this.locationManager.isProviderEnabled("network");
            if (!this.isGPSEnabled && !this.isNetworkEnabled) {
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, "No provider is enabled", 0).show();
            } else {
                this.canGetLocation = true;
                // On API 23 and above, without either location permission no provider is asked
                // and no location is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                if (this.isNetworkEnabled) {
                    if (this.isNetworkEnabled) {
                        // Registers the listener for updates every 60 s or 10 m, then reads the
                        // provider's cached fix, which is null when the provider has none yet.
                        this.locationManager.requestLocationUpdates("network", 60000L, 10.0f, locationListener);
                        if (this.locationManager != null) {
                            this.location = this.locationManager.getLastKnownLocation("network");
                            if (this.location != null) {
                                this.latitudeF = this.location.getLatitude();
                                this.longitudeF = this.location.getLongitude();
                            }
                        }
                    }
                }
                // Because location keeps its value across calls, a fix found earlier skips this
                // GPS branch; it also runs only when the network provider is off.
                if (!this.isNetworkEnabled && this.isGPSEnabled && this.location == null) {
                    this.locationManager.requestLocationUpdates("gps", 60000L, 10.0f, locationListener);
                    if (this.locationManager != null) {
                        this.location = this.locationManager.getLastKnownLocation("gps");
                        if (this.location != null) {
                            this.latitudeF = this.location.getLatitude();
                            this.longitudeF = this.location.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, such as a listener that is not an AppCompatActivity, the message is
            // logged and the field's current value is returned below.
            FSLog.setLog(e.getMessage());

        }
        return this.location;
    }

    /**
     * Called from onViewCreated after setViewRef, since every view field it touches is bound
     * there. Users without the geo right get no buttonFrame, no search frame and no location
     * button, and the map view is disabled.
     */
    @Override
    public void handler() {
        this.buttonFrame.setVisibility(Config.getUser().getRightGeoBool().booleanValue() ? View.VISIBLE : View.GONE);
        this.frameLayoutSearchView.setVisibility(Config.getUser().getRightGeoBool().booleanValue() ? View.VISIBLE : View.GONE);
        this.locButton.setVisibility(Config.getUser().getRightGeoBool().booleanValue() ? View.VISIBLE : View.GONE);
        this.mMapView.setEnabled(Config.getUser().getRightGeoBool().booleanValue());
        setSearch();
        setCancelOnClickListener();
        setOkListener();
        this.addressSearchLocationAdapter = new AddressSearchLocationAdapter();
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.addressSearchLocationAdapter);
        setRadiusSeekBar();
        // The row position picks the Address from myDataset and its text from myDataset2;
        // focusAdrress then moves the map to that address.
        ItemClickSupport.addTo(this.recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public final void onItemClicked(RecyclerView recyclerView, int position, View view) {
                ChooseLocationHMSFragment.this.selectedAddress = ChooseLocationHMSFragment.this.addressSearchLocationAdapter.myDataset.get(position);
                ChooseLocationHMSFragment.this.selectedAddressStr = ChooseLocationHMSFragment.this.addressSearchLocationAdapter.myDataset2.get(position);
                ChooseLocationHMSFragment.this.showMap(true);
                ChooseLocationHMSFragment.this.showRecycler(false);
                ChooseLocationHMSFragment.this.focusAdrress();
            }
        });
        this.locButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // MainActivity.Current is passed as the listener because getCurrentLatLong casts
                // it to AppCompatActivity. Nothing happens when no fix is found or the map is not
                // ready yet; otherwise the camera animates to the fix at zoom 15.
                ChooseLocationHMSFragment.this.location = ChooseLocationHMSFragment.this.getCurrentLatLong(ChooseLocationHMSFragment.this.getContext(), MainActivity.Current);
                if (ChooseLocationHMSFragment.this.location == null || ChooseLocationHMSFragment.this.huaweiMap == null) {
                    return;
                }
                ChooseLocationHMSFragment.this.huaweiMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(ChooseLocationHMSFragment.this.location.getLatitude(), ChooseLocationHMSFragment.this.location.getLongitude())).zoom(15.0f).build()));
            }
        });
    }

    /**
     * Returning false lets the SearchView carry out its default close handling after the map is
     * shown again.
     */
    @Override
    public boolean onClose() {
        showMap(true);
        showRecycler(false);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent and kept in view. It replaces the layout set in
        // the constructor.
        view = inflater.inflate(R.layout.fragment_hms_choose_loc, null, false);
        this.mMapView = view.findViewById(R.id.mapViewChooseLoc);
        // The fragment forwards lifecycle calls to the MapView itself: onCreate with the saved
        // state and onResume here, and onPause, onResume, onDestroy and onLowMemory in the
        // matching callbacks. getMapAsync(this) leads to onMapReady once the map is available.
        this.mMapView.onCreate(savedInstanceState);
        this.mMapView.onResume();
        this.mMapView.getMapAsync(this);
        try {
            // A failure to initialise the maps library is only logged; the view is still returned.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled before the fields their callbacks read are set to null, and
        // the null checks in those callbacks stop any later run. mMapView.onDestroy must come
        // before mMapView is cleared.
        super.onDestroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        if (this.addressSearchDownTimer != null) {
            this.addressSearchDownTimer.cancel();
            this.addressSearchDownTimer = null;
        }
        this.mMapView.onDestroy();
        this.addresses = new ArrayList();
        this.addressList = new ArrayList();
        this.huaweiMap = null;
        this.searchView = null;
        this.location = null;
        this.locMarker = null;
        this.mMapView = null;
        this.locationManager = null;
        this.cameraPositionAddress = null;
        this.markerOptionsAddress = null;
        this.perms = null;
        this.okButton = null;
        this.cancelButton = null;
        this.recyclerView = null;
        this.recyclerFrame = null;
        this.selectedAddress = null;
        this.selectedAddressStr = null;
        this.mapEdits = null;
        this.addressSearchLocationAdapter = null;
        this.radiusSeekBar = null;
        this.radius = null;
        this.radiusText = null;
        this.circle = null;
        this.circleOptions = null;
        this.position = null;
        this.locButton = null;
        this.frameLayoutSearchView = null;
        this.searchCloseBtn = null;
        // Clears the static reference so it no longer points at this destroyed fragment.
        instance = null;
    }

    /**
     * Fixes are read with getLastKnownLocation in getCurrentLatLong, and the calls shown register
     * MainActivity.Current rather than this fragment, so this callback does nothing.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mMapView.onLowMemory();
    }

    /**
     * Runs when the map is delivered and again from requestLocationPermission. It applies Config's
     * map type, hides the zoom and my-location controls, and allows gestures only for users with
     * the geo right.
     */
    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        this.huaweiMap = huaweiMap;
        Config.setHMSMapType(huaweiMap);
        LatLng latLng;
        Boolean hasLocationPermission = Boolean.valueOf(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        this.huaweiMap.getUiSettings().setZoomControlsEnabled(false);
        this.huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.huaweiMap.getUiSettings().setAllGesturesEnabled(Config.getUser().getRightGeoBool().booleanValue());
        // With a location permission the map shows the device location, the last fix is stored in
        // Config.myHMSPosition and a camera listener is added. Without one, MainActivity is asked
        // to request permissions when its own check fails.
        if (hasLocationPermission.booleanValue()) {
            this.huaweiMap.setMyLocationEnabled(true);
            this.locationManager = (LocationManager) getActivity().getSystemService("location");
            this.location = getCurrentLatLong(getContext(), MainActivity.Current);
            if (this.location != null) {
                Config.myHMSPosition = new LatLng(this.location.getLatitude(), this.location.getLongitude());
            }
            this.huaweiMap.setOnCameraMoveListener(new HuaweiMap.OnCameraMoveListener() {

                @Override
                public void onCameraMove() {
                    // The location button is marked selected while the last fix lies in the
                    // visible region and the zoom is at least 12; each camera move also stores the
                    // camera target in Config.myHMSPosition.
                    if (ChooseLocationHMSFragment.this.huaweiMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(ChooseLocationHMSFragment.this.latitudeF, ChooseLocationHMSFragment.this.longitudeF)) && ChooseLocationHMSFragment.this.huaweiMap.getCameraPosition().zoom >= 12.0f) {
                        ChooseLocationHMSFragment.this.locButton.setSelected(true);
                    } else {
                        ChooseLocationHMSFragment.this.locButton.setSelected(false);
                    }
                    LatLng latLng2 = ChooseLocationHMSFragment.this.huaweiMap.getCameraPosition().target;
                    if (latLng2 != null) {
                        Config.myHMSPosition = latLng2;
                    }
                }
            });
        } else if (!MainActivity.Current.check_location_permission()) {
            MainActivity.Current.askPermissions();
        }
        // Update mode starts from Config.pointUpdatePositionHMS, which may be null. Add mode
        // starts from Config.pointAddPositionHMS, else the current fix, else
        // Config.turkeyHMSPosition.
        if (getTag().equals("ChooseLocationUpdate")) {
            latLng = Config.pointUpdatePositionHMS;
            this.position = latLng;
            this.radius = Config.pointUpdateRadius;
        } else {
            latLng = Config.pointAddPositionHMS;
            if (latLng != null) {
                this.position = latLng;
            } else {
                this.location = getCurrentLatLong(getContext(), MainActivity.Current);
                if (this.location != null) {
                    this.position = new LatLng(this.location.getLatitude(), this.location.getLongitude());
                } else {
                    this.position = Config.turkeyHMSPosition;
                }
            }
        }
        // A null position, or one exactly at 0,0, counts as unset and goes through the same
        // fix-or-fallback choice. Example: an update point stored as (0.0, 0.0) opens at the
        // device's last fix if there is one.
        if (this.position == null || (this.position.latitude == 0.0d && this.position.longitude == 0.0d)) {
            this.location = getCurrentLatLong(getContext(), MainActivity.Current);
            if (this.location != null) {
                this.position = new LatLng(this.location.getLatitude(), this.location.getLongitude());
            } else {
                this.position = Config.turkeyHMSPosition;
            }
        }
        // In update mode a set update radius is kept; otherwise the radius is the add-mode value
        // or 500, so the circle starts with that value. setRadiusSeekBar then applies the stored
        // radius to the seek bar.
        if (getTag().equals("ChooseLocationUpdate") && Config.pointUpdateRadius != null) {
            this.radius = Config.pointUpdateRadius;
        } else if (Config.pointAddRadius != null) {
            this.radius = Config.pointAddRadius;
        } else {
            this.radius = "500";
        }
        if (this.position == null) {
            this.position = Config.turkeyHMSPosition;
        }
        // The camera jumps without animation to the start point at zoom 15; the circle below is
        // centred on this same target.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(this.position).zoom(15.0f).build();
        this.huaweiMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Same selection rule as the camera listener, applied once for the first view; with no fix
        // the check is made against 0,0.
        if (this.huaweiMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(this.latitudeF, this.longitudeF)) && this.huaweiMap.getCameraPosition().zoom >= 12.0f) {
            this.locButton.setSelected(true);
        } else {
            this.locButton.setSelected(false);
        }
        // The marker is drawn with the point drawable through hmsbitmapDescriptorFromVector. It is
        // draggable in the options, then setDraggable limits dragging to users with the geo right.
        this.markerOptionsAddress = new MarkerOptions().position(this.position).icon(hmsbitmapDescriptorFromVector(R.drawable.point));
        this.markerOptionsAddress.draggable(true);
        this.locMarker = this.huaweiMap.addMarker(this.markerOptionsAddress);
        this.locMarker.setDraggable(Config.getUser().getRightGeoBool().booleanValue());
        // radius is parsed as whole metres; the circle has a blue stroke of width 10 and the
        // blue_cirle fill.
        this.circleOptions = new CircleOptions().center(cameraPosition.target).radius(Integer.parseInt(this.radius)).strokeColor(getResources().getColor(R.color.blue)).strokeWidth(10.0f).fillColor(getResources().getColor(R.color.blue_cirle));
        this.circle = this.huaweiMap.addCircle(this.circleOptions);
        this.huaweiMap.setOnMarkerClickListener(new HuaweiMap.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {
                // Each tap lifts the marker one z-index step; returning false keeps the map's
                // default click handling.
                marker.setZIndex(marker.getZIndex() + 1.0f);
                return false;
            }
        });
        this.huaweiMap.setOnMarkerDragListener(new HuaweiMap.OnMarkerDragListener() {
            @Override
            public final void onMarkerDragStart(Marker marker) {
            }

            @Override
            public final void onMarkerDrag(Marker marker) {
                // While the marker is dragged, the circle centre and the camera follow it; the
                // final position is read from the marker when OK is pressed.
                ChooseLocationHMSFragment.this.circle.setCenter(marker.getPosition());
                ChooseLocationHMSFragment.this.huaweiMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }

            @Override
            public final void onMarkerDragEnd(Marker marker) {
                ChooseLocationHMSFragment.this.huaweiMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        });
        // Runs after the circle exists, so the stored radius now reaches the circle too.
        setRadiusSeekBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mMapView.onResume();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // setViewRef has to bind the views before handler wires them.
        setViewRef(view);
        handler();
    }

    /**
     * Cancels any pending lookup first; a null or empty query stops there and leaves the previous
     * results in the lists. Otherwise the lookup runs on the timer's first tick, where cancel()
     * stops any further tick, and onFinish does nothing.
     */
    public void searchAddresses(final String query) {
        if (this.addressSearchDownTimer != null) {
            this.addressSearchDownTimer.cancel();
        }
        this.addressSearchDownTimer = null;
        if (query == null || query.equals("")) {
            return;
        }
        this.addressSearchDownTimer = new CountDownTimer(1000L, 1000L) {

            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                cancel();
                // The field is null when onDestroy or a newer call has dropped this timer, so no
                // lookup is started.
                if (ChooseLocationHMSFragment.this.addressSearchDownTimer == null) {
                    return;
                }
                // Both lists are emptied before the task runs, so the results replace the previous
                // search rather than add to it.
                ChooseLocationHMSFragment.this.addressList.clear();
                ChooseLocationHMSFragment.this.addresses.clear();
                ChooseLocationHMSFragment.this.getRunner().executeAsync(new GeocoderTask(ChooseLocationHMSFragment.this.getContext(), query, null, null, 10, new AsyncResponse() {

                    @Override
                    public void processFinish(Object result) {
                        // After onDestroy the adapter is null and the result is dropped.
                        if (ChooseLocationHMSFragment.this.addressSearchLocationAdapter == null)
                            return;
                        if (result != null) {
                            ChooseLocationHMSFragment.this.addressList.addAll((List) result);
                        }
                        // The adapter receives the lists even when they are empty.
                        if (ChooseLocationHMSFragment.this.addressList.size() > 0) {
                            ChooseLocationHMSFragment.this.addresses.clear();
                            Iterator it = ChooseLocationHMSFragment.this.addressList.iterator();
                            while (it.hasNext()) {
                                ChooseLocationHMSFragment.this.addresses.add(Config.getStringAddress((Address) it.next()));
                            }
                        }
                        ChooseLocationHMSFragment.this.addressSearchLocationAdapter.UpdateData(ChooseLocationHMSFragment.this.addressList, ChooseLocationHMSFragment.this.addresses);
                    }
                }));
                ChooseLocationHMSFragment.this.addressSearchDownTimer = null;
            }
        }.start();
    }

    /**
     * The MapView is bound in onCreateView, not here; every other view field used later comes from
     * this method.
     */
    @Override
    public void setViewRef(View view) {
        this.searchView = view.findViewById(R.id.searchChooseLoc);
        this.okButton = view.findViewById(R.id.okChooseLoc);
        this.cancelButton = view.findViewById(R.id.cancelChooseLoc);
        this.recyclerFrame = view.findViewById(R.id.recycler_frame);
        this.recyclerView = view.findViewById(R.id.addresses_recycler);
        this.mapEdits = view.findViewById(R.id.mapEdits);
        this.radiusSeekBar = view.findViewById(R.id.seekBar);
        this.radiusText = view.findViewById(R.id.radiusText);
        this.locButton = view.findViewById(R.id.locButtonChooseLoc);
        this.frameLayoutSearchView = view.findViewById(R.id.frameLayoutSearchView1);
        this.searchCloseBtn = view.findViewById(R.id.searchCloseBtn);
        this.buttonFrame = view.findViewById(R.id.buttonFrame);
    }

    /**
     * Switches between the map with its edit controls and the search-only state by swapping the
     * backgrounds of the search view and its frame; the frame margins are the same in both states.
     * Callers pair it with showRecycler(!show).
     */
    public void showMap(boolean show) {
        if (show) {
            this.mMapView.setVisibility(View.VISIBLE);
            this.mapEdits.setVisibility(View.VISIBLE);
            this.searchCloseBtn.setVisibility(View.GONE);
            this.searchView.setBackground(getContext().getResources().getDrawable(R.drawable.border6));
            this.frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
            Config.setMapMargins(this.frameLayoutSearchView, 5, 5, 5, 0);
            return;
        }
        this.mMapView.setVisibility(View.GONE);
        this.mapEdits.setVisibility(View.GONE);
        this.searchView.setBackground(getContext().getResources().getDrawable(R.drawable.border));
        this.frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
        Config.setMapMargins(this.frameLayoutSearchView, 5, 5, 5, 0);
    }

    /**
     * Values 1 to 14 map to cp_1 to cp_14; 0 and any other value give cp_0.
     */
    private int getPointIcon(int pointType) {
        switch (pointType) {
            case 0:
            default:
                return R.drawable.cp_0;
            case 1:
                return R.drawable.cp_1;
            case 2:
                return R.drawable.cp_2;
            case 3:
                return R.drawable.cp_3;
            case 4:
                return R.drawable.cp_4;
            case 5:
                return R.drawable.cp_5;
            case 6:
                return R.drawable.cp_6;
            case 7:
                return R.drawable.cp_7;
            case 8:
                return R.drawable.cp_8;
            case 9:
                return R.drawable.cp_9;
            case 10:
                return R.drawable.cp_10;
            case 11:
                return R.drawable.cp_11;
            case 12:
                return R.drawable.cp_12;
            case 13:
                return R.drawable.cp_13;
            case 14:
                return R.drawable.cp_14;
        }
    }

    private void setCancelOnClickListener() {
        // Cancel resets Config.myLocation and leaves without touching the stored add or update
        // fields.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                Config.myLocation = false;
                ChooseLocationHMSFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    private void setOkListener() {
        // Saves the marker's current position, wherever dragging or a search left it, together
        // with the current radius into Config for the active mode. It then calls updateLoc or
        // addLoc on the live instance of the matching fragment and pops the back stack. locMarker
        // must exist, so OK works only after onMapReady.
        this.okButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                if (ChooseLocationHMSFragment.this.getTag().equals("ChooseLocationUpdate")) {
                    Config.pointUpdateRadius = ChooseLocationHMSFragment.this.radius;
                    Config.pointUpdatePositionHMS = new LatLng(ChooseLocationHMSFragment.this.locMarker.getPosition().latitude, ChooseLocationHMSFragment.this.locMarker.getPosition().longitude);
                    if (UpdatePointFragment.instance != null) {
                        UpdatePointFragment.instance.updateLoc();
                    }
                    ChooseLocationHMSFragment.this.getFragmentManager().popBackStack();
                    return;
                }
                Config.pointAddRadius = ChooseLocationHMSFragment.this.radius;
                Config.pointAddPositionHMS = new LatLng(ChooseLocationHMSFragment.this.locMarker.getPosition().latitude, ChooseLocationHMSFragment.this.locMarker.getPosition().longitude);
                if (AddPointFragment.instance != null) {
                    AddPointFragment.instance.addLoc();
                }
                ChooseLocationHMSFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * The back key behaves exactly like the cancel button.
     */
    @Override
    public void onBackPressed() {
        this.cancelButton.callOnClick();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    public void requestLocationPermission() {
        // This re-runs the whole map setup, so the previous marker and circle are removed first.
        // Before the map is ready there is nothing to redo.
        if (this.huaweiMap == null) {
            return;
        }
        if (this.locMarker != null) {
            this.locMarker.remove();
        }
        if (this.circle != null) {
            this.circle.remove();
        }
        // onMapReady works out the start point again from Config or the last fix, so a drag that
        // was not saved with OK is not kept.
        onMapReady(this.huaweiMap);
    }

    /**
     * runOnUiThread runs the change at once when called on the UI thread and posts it otherwise.
     * The frame background is transparent while the list shows and uses the search drawable when
     * the list is hidden.
     */
    public void showRecycler(final boolean show) {
        MainActivity.Current.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (show) {
                    ChooseLocationHMSFragment.this.recyclerFrame.setVisibility(View.VISIBLE);
                    ChooseLocationHMSFragment.this.frameLayoutSearchView.setBackground(ChooseLocationHMSFragment.this.getContext().getResources().getDrawable(android.R.color.transparent));
                    return;
                }
                ChooseLocationHMSFragment.this.recyclerFrame.setVisibility(View.GONE);
                ChooseLocationHMSFragment.this.frameLayoutSearchView.setBackground(ChooseLocationHMSFragment.this.getContext().getResources().getDrawable(R.drawable.search));
            }
        });
    }

}
