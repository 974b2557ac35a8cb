/*
 * Map screen that puts the fleet's mobiles and points into a clustered map, frames the camera on
 * their bounds, and moves the active mobile's marker from a start to an end position. The cluster
 * loading and camera framing read shared lists and bounds from Config, while animateCar drives a
 * Handler runnable plus a ValueAnimator whose frames update the marker, its icon, a circle overlay
 * and the camera. Each frame publishes begin, current and end positions on the JourneyEventBus so
 * journey screens can follow the same movement. animateCar needs Config.activeMobile,
 * currentMarker, the icon arrays, the switches and the gradient drawable set up before it is
 * called.
 */
package com.obvatra.vts.infomobil.fragment.map;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.collections.MarkerManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.AddressSearchAdapter;
import com.obvatra.vts.infomobil.adapter.LastAddressAdapter;
import com.obvatra.vts.infomobil.adapter.LastMobileAdapter;
import com.obvatra.vts.infomobil.adapter.LastPointAdapter;
import com.obvatra.vts.infomobil.adapter.MobileSearchAdapter;
import com.obvatra.vts.infomobil.adapter.PointSearchAdapter;
import com.obvatra.vts.infomobil.dialog.AddressOptionsDialog;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.dialog.MobileOptionsDialog;
import com.obvatra.vts.infomobil.dialog.PointOptionsDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.trips.BeginJourneyEvent;
import com.obvatra.vts.infomobil.fragment.trips.CurrentJourneyEvent;
import com.obvatra.vts.infomobil.fragment.trips.EndJourneyEvent;
import com.obvatra.vts.infomobil.fragment.trips.JourneyEventBus;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.model.TripSummaryInfo;
import com.obvatra.vts.infomobil.task.FetchSingleMobileTask;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.MobileRenderer;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;
import java.util.ArrayList;
import java.util.List;
import android.Manifest;
import android.animation.FloatEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.dialog.ExitDialog;
import com.obvatra.vts.infomobil.fragment.mobiles.FilterMobilesView;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchGroupMobilesAccordingToStatusTask;
import com.obvatra.vts.infomobil.task.FetchTripSummaryInfoTask;
import com.obvatra.vts.infomobil.task.GeocoderTask;
import com.obvatra.vts.infomobil.util.Cache;
import com.obvatra.vts.infomobil.util.FSLog;
import com.obvatra.vts.infomobil.util.ItemClickSupport;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Listens for marker and cluster clicks, Play services connection callbacks, map readiness and
 * search text changes, so one instance serves as the hub for all map interaction.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback,
        SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener<Mobile>,
        ClusterManager.OnClusterItemClickListener<Mobile> {

    /**
     * Strategy for placing a point a given fraction of the way between two coordinates; fraction 0
     * gives from and 1 gives to.
     */
    public interface LatLngInterpolatorNew {
        LatLng interpolate(float fraction, LatLng from, LatLng to);

        /**
         * Blends latitude straight and longitude along the shorter arc, so a track across the 180
         * degree line does not sweep the wrong way round the globe.
         */
        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng from, LatLng to) {
                // Latitude needs no wrapping, since it runs only from -90 to 90 and never crosses
                // a seam.
                double lat = (to.latitude - from.latitude) * fraction + from.latitude;
                double lngDelta = to.longitude - from.longitude;
                // Take the shorter way across the antimeridian
                if (Math.abs(lngDelta) > 180) {
                    // Example: from 170 to -170 gives a delta of -340; subtracting -1 times 360
                    // turns it into +20, so at fraction 0.5 the result is 180 instead of 0. LatLng
                    // wraps longitudes outside -180..180 back into range.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + from.longitude;
                return new LatLng(lat, lng);
            }
        }
    }


    private GoogleMap googleMap;

    private LinearLayout layoutS;

    private GoogleApiClient googleApiClient;

    /**
     * Static handle to a fragment instance, visible to code outside the fragment.
     */
    public static MapFragment instance;

    public Boolean shouldCluster_zoom = false;

    private Boolean closeFrameSearch = false;

    int callingcount = 0;

    private ImageButton cancelButton;

    public CoordinatorLayout coordinatorLayout;
    private CoordinatorLayout frameSearch;

    public AppBarLayout mobileBottomSheet;

    private FrameLayout satellite, transit, zoomInButton, zoomOutButton;

    private static BitmapDescriptor[] mobileIcons = new BitmapDescriptor[5];

    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];

    private Boolean resume = false;

    private MapView mMapView;

    private Marker locMarker;
    private Location location;
    private float markerOldId;
    private LatLng markerOldPosition;


    private LoadingDialog loadingDialog;
    public MobileOptionsDialog mobileOptionsDialog;
    public AddressOptionsDialog addressOptionsDialog;
    public PointOptionsDialog pointOptionsDialog;

    private LocationManager locationManager;
    private MarkerOptions markerOptions;
    private MarkerOptions markerOptionsAddress;
    private MarkerOptions markerOptionsPoints;

    private CameraPosition cameraPositionAddress, cameraPositionMobile, cameraPositionPoint;
    private MarkerManager markerManager;
    private Algorithm<Mobile> algorithm;
    private ClusterManager<Mobile> clusterManager;
    private MobileRenderer renderer;

    private Bitmap bitmap;
    private GradientDrawable gradientDrawable;

    private BitmapDescriptor[] iconArray;
    /**
     * One icon per heading slot 0..8; animateCar fills it with icons that carry the active
     * mobile's alias, and the nearest-heading index picks from it.
     */
    private BitmapDescriptor[] iconArrayOfMobile = new BitmapDescriptor[9];
    private MapIconsTask mapIconsTask = null;

    private int index, currentGreenMarkerResourceIndex = 0;
    private double latitudeF, longitudeF;
    private ValueAnimator valueAnimator, rippleAnimator;

    private static final int DURATION = 2000;

    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 1000 * 60 * 1 milliseconds is one minute.
     */
    private final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    private Marker currentMarker;
    private Marker pointMarker;
    /**
     * Coordinates computed for the current animation frame; they are compared with newPosition so
     * a frame that lands on the same point does no further work.
     */
    private double animatedLat = 0, animatedLng = 0;
    private float animatedFraction;

    private String query;
    private boolean selected = false;
    private boolean refresh = false;
    private GroundOverlay circle;
    private SingleMobile singleMobile;
    private FetchSingleMobileTask fetchSingleMobileTask;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;

    private AppBarLayout bottomSheetMap;
    private BottomSheetBehavior mapSheetBehavior;

    private BottomSheetBehavior mobileBottomSheetBehavior;

    private FrameLayout sheetFrameMobile;

    private boolean mapBottomSheetOpen = false;

    public boolean inProgress = false;

    private ImageButton filter, locationButton, refreshButton, filterMobilesBtn;

    private FrameLayout lytLastPoints;

    private TextView alias;

    private TextView group;

    private TextView description;

    private TextView rolanti;

    private TextView mesafe;

    private TextView timeMobile;

    private TextView mobileKm;

    private TextView address;

    private TextView loc;

    private TextView timeMobile1;

    private TextView timeUnitMobile;

    private TextView speedMobile1;

    private TextView nearestPoint2;


    private TextView nearestPoint;

    private TextView maxSpeed;

    private TextView lastDriver;

    private TextView satelliteText;

    private TextView transitText;

    private NestedScrollView relateds;
    private NestedScrollView lasts;
    private LastMobileAdapter lastMobileAdapter;
    private LastPointAdapter lastPointAdapter;
    private LastAddressAdapter lastAddressAdapter;
    private AddressSearchAdapter addressSearchAdapter;
    private MobileSearchAdapter mobileSearchAdapter;
    private PointSearchAdapter pointSearchAdapter;

    private Switch trafficSwitch;

    private Switch clusterSwitch;

    private Switch pointsSwitch;

    private Switch mobileTagSwitch;

    private FrameLayout frmPointSwitch;

    private List<String> lastAddressesLoc = new ArrayList<>();

    private List<String> lastAddresses = new ArrayList<>();
    private List<String> lastMobiles = new ArrayList<>();
    private List<String> lastPoints = new ArrayList<>();
    public List<String> addresses = new ArrayList<>();
    public List<Address> addressList = new ArrayList<>();
    private List<Marker> pointMarkersList = new ArrayList<>();
    private List<Marker> mobileMarkersList = new ArrayList<>();
    /**
     * startPosition is set by animateCar, endPosition is read through its accessor as the
     * animation target, and newPosition holds the last point actually pushed to the marker;
     * newPosition stays null until the first moving frame.
     */
    private LatLng startPosition = null, endPosition = null, newPosition = null;

    private CountDownTimer refreshTimer = null;
    private CountDownTimer addressSearchDownTimer = null;

    private com.obvatra.vts.infomobil.util.SearchView mapSearch;

    private RecyclerView recyclerViewMobiles;
    private RecyclerView recyclerViewPoints;
    private RecyclerView recyclerViewAddresses;
    private RecyclerView recyclerViewLastMobiles;
    private RecyclerView recyclerViewLastPoints;
    private RecyclerView recyclerViewLastAddresses;
    private Unregistrar keyboardVisibilityUnregistar;
    private FrameLayout mobilesFrame;
    private FrameLayout pointsFrame;
    private FrameLayout addressesFrame;
    private FrameLayout frameLayoutSearchView;
    private FrameLayout frameMap;
    private AppCompatImageButton searchCloseBtn;

    private SingleMobile mobile;

    private ImageButton focusButton, bottomSheetButton;
    private PropertyValuesHolder radiusHolder;
    private PropertyValuesHolder transparencyHolder;
    private TripSummaryInfo tripSummaryInfo;


    /**
     * Android recreates fragments through a public no-argument constructor, so the layout resource
     * is chosen here instead of through arguments.
     */
    public MapFragment(){
        layoutId = R.layout.fragment_map;
    }


    /**
     * Mobiles are passed first without a null check, and points only when Config.pointList exists.
     * The later steps hand each list to the algorithm under its lock. A lock/unlock pair wraps
     * every algorithm call, so other threads using it are held off until the call ends.
     */
    private void addClusterItems() {
        clusterManager.removeItems(Config.mobileList);

        if (Config.pointList != null) {
            clusterManager.removeItems(Config.pointList);
        }

        clusterManager.clearItems();

        clusterManager.cluster();

        // Points reach the algorithm only when the point switch setting is on and a point list
        // exists; with the switch off only mobiles are added here.
        if (Config.is_point_switch && Config.pointList != null) {
            Algorithm<Mobile> clusterAlgorithm = clusterManager.getAlgorithm();
            clusterAlgorithm.lock();
            // try/finally makes sure unlock runs even if the call throws, so the algorithm is
            // never left locked.
            try {
                clusterAlgorithm.addItems(Config.pointList);
            } finally {
                clusterAlgorithm.unlock();
            }
            clusterManager.cluster();
        }

        // Mobiles go to the algorithm whenever the list exists, whatever the point switch says.
        if (Config.mobileList != null) {
            Algorithm<Mobile> clusterAlgorithm = clusterManager.getAlgorithm();
            clusterAlgorithm.lock();
            try {
                clusterAlgorithm.addItems(Config.mobileList);
            } finally {
                clusterAlgorithm.unlock();
            }
        }
        clusterManager.cluster();

    }

    /**
     * Picks between fitting the default bounds and a fixed target at the device's default zoom.
     * With onlyMobiles true, the bounds are used only when more than two mobile markers exist.
     * Otherwise the bounds are used whenever the builder has been created.
     */
    protected void animateCameraDefaultPosition(Boolean onlyMobiles) {
        // Without Google Play services no map is handed over, so there is no camera to move.
        if (googleMap == null) return;

        if (onlyMobiles){
            if (mobileMarkersList != null && mobileMarkersList.size() > 2){
                LatLngBounds bounds = Config.defaultLatLngBoundsBuilder.build();
                // The fitted area is the screen minus 200 px each way, padded by 10% of the
                // reduced width. Example: a 1080x1920 screen gives an 880x1720 area and (int)(880
                // * 0.10) = 88 px of padding.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels - 200,
                        MapFragment.this.getResources().getDisplayMetrics().heightPixels - 200,
                        (int) ((getResources().getDisplayMetrics().widthPixels - 200) * 0.10)); // offset from edges of the map 10% of screen
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(Config.turkeyPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
            }
        } else {
            // Without a bounds builder there is nothing to fit, so the camera falls back to the
            // fixed default target.
            if (Config.defaultLatLngBoundsBuilder != null) {

                LatLngBounds bounds = Config.defaultLatLngBoundsBuilder.build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels - 200,
                        MapFragment.this.getResources().getDisplayMetrics().heightPixels - 200,
                        (int) ((getResources().getDisplayMetrics().widthPixels - 200) * 0.10)); // offset from edges of the map 10% of screen
                googleMap.animateCamera(cameraUpdate);

            } else {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(Config.turkeyPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
            }
        }

    }

    /**
     * Builds the nine alias icons, chooses where the movement starts, then runs a Handler runnable
     * that publishes journey events and starts a 9000 ms linear animation toward the end position.
     */
    private void animateCar() {
        // The icons carry the alias of Config.activeMobile, so they must be rebuilt whenever the
        // active mobile changes.
        for (int i = 0; i < 9; i++) {
            iconArrayOfMobile[i] = bitmapDescriptorFromVector(getIconDrawable(i), Config.activeMobile.getAlias());
        }

        // When the remembered marker id matches the active mobile, the animation resumes from the
        // remembered position; for any other mobile it starts from wherever its marker stands now.
        if (markerOldId == Config.activeMobile.getMobile()) {
            startPosition = markerOldPosition;
        } else {
            startPosition = currentMarker.getPosition();
        }


        // Starting at -1 makes the first run see index 0, so the begin event is published exactly
        // once per call.
        index = -1;
        handler = new Handler();
        // A Handler created without a Looper posts to the calling thread's looper, so the runnable
        // and the animator run on the thread that called animateCar.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                index++;

                if (index == 0) {
                    BeginJourneyEvent beginJourneyEvent = new BeginJourneyEvent();
                    beginJourneyEvent.setBeginLatLng(getStartPosition(MapFragment.this));
                    JourneyEventBus.getInstance().setOnJourneyBegin(beginJourneyEvent);
                }

                // The end event is sent on every run that has a target, so listeners learn the
                // destination before the frames arrive.
                if (getEndPosition(MapFragment.this) != null) {
                    EndJourneyEvent endJourneyEvent = new EndJourneyEvent();
                    endJourneyEvent.setEndJourneyLatLng(getEndPosition(MapFragment.this));
                    JourneyEventBus.getInstance().setOnJourneyEnd(endJourneyEvent);
                }

                final LatLngInterpolatorNew latLngInterpolator = new LatLngInterpolatorNew.LinearFixed();
                // The fraction runs 0 to 1 evenly over 9000 ms; at 4500 ms it is 0.5.
                valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(9000);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        // Frames move the marker only while Config.focusMobile is on and a marker
                        // exists; any other frame pauses the animation and hides the gradient
                        // drawable.
                        if (Config.focusMobile && currentMarker != null) {
                            setAnimatedFraction(MapFragment.this, animation.getAnimatedFraction());

                            if (getStartPosition(MapFragment.this) != null && getEndPosition(MapFragment.this) != null) {
                                // Plain linear blend, (1 - f) * start + f * end. Example:
                                // longitudes 29.0 to 29.2 at f = 0.25 give 29.05. Unlike
                                // LinearFixed, this blend does not take the shorter way across the
                                // 180 degree line.
                                setAnimatedLng(MapFragment.this,
                                        (1 - getAnimatedFraction(MapFragment.this)) * getStartPosition(MapFragment.this).longitude
                                        + getAnimatedFraction(MapFragment.this) * getEndPosition(MapFragment.this).longitude);

                                setAnimatedLat(MapFragment.this,
                                        (1 - getAnimatedFraction(MapFragment.this)) * getStartPosition(MapFragment.this).latitude
                                        + getAnimatedFraction(MapFragment.this) * getEndPosition(MapFragment.this).latitude);

                                // Skips frames that land on the point already shown; when start
                                // equals end, only the first frame moves the marker and sends an
                                // update event.
                                if (getNewPosition(MapFragment.this) == null ||
                                        getNewPosition(MapFragment.this).latitude != getAnimatedLat(MapFragment.this)
                                        ||
                                        getNewPosition(MapFragment.this).longitude != getAnimatedLng(MapFragment.this)) {

                                    setNewPosition(MapFragment.this,
                                            new LatLng(getAnimatedLat(MapFragment.this),
                                                    getAnimatedLng(MapFragment.this))
                                    );

                                    // Each distinct position is published, so journey listeners
                                    // see the same path as the marker.
                                    CurrentJourneyEvent currentJourneyEvent = new CurrentJourneyEvent();
                                    currentJourneyEvent.setCurrentLatLng(getNewPosition(MapFragment.this));
                                    JourneyEventBus.getInstance().setOnJourneyUpdate(currentJourneyEvent);


                                    if (currentMarker == null) {
                                        for (int i = 0; i < getMobileMarkersList(MapFragment.this).size(); i++) {
                                            if (mobileMarkersList.get(i).getTitle().equals(Config.activeMobile.getAlias())) {
                                                setCurrentMarker(MapFragment.this, mobileMarkersList.get(i));
                                            }
                                        }
                                    }

                                    currentMarker.setPosition(getNewPosition(MapFragment.this));
                                    currentMarker.setAnchor(0.5f, 0.5f);


                                    // The heading comes from the start and end positions, not from
                                    // frame to frame, so the icon keeps one heading for the whole
                                    // run. An angle of zero or below leaves the icon, circle and
                                    // camera unchanged for that frame.
                                    float angle = callGetBearing(MapFragment.this,
                                            getStartPosition(MapFragment.this), getEndPosition(MapFragment.this));
                                    if (angle > 0) {
                                        int nearest = callGetNearest(MapFragment.this, angle);

                                        // Both icon arrays have nine entries, so any slot outside
                                        // 0..8 falls back to 0 instead of indexing out of range.
                                        if (nearest < 0 || nearest > 8) {
                                            nearest = 0;
                                        }
                                        setCurrentGreenMarkerResourceIndex(MapFragment.this, nearest);

                                        // With the tag switch on, the icons built at the start of
                                        // animateCar, which include the alias, are used; otherwise
                                        // the shared iconArray is used.
                                        if (getMobileTagSwitch(MapFragment.this).isChecked()) {
                                            currentMarker.setIcon(getIconArrayOfMobile(MapFragment.this)[getCurrentGreenMarkerResourceIndex(MapFragment.this)]);
                                        } else {
                                            currentMarker.setIcon(getIconArray(MapFragment.this)[getCurrentGreenMarkerResourceIndex(MapFragment.this)]);
                                        }

                                        // Update the circle.
                                        if (getCircle(MapFragment.this) != null) {
                                            getCircle(MapFragment.this).setPosition(getNewPosition(MapFragment.this));

                                        }

                                        // When focusClickMap is set, the camera recentres on the
                                        // marker at zoom 18 on every frame, following it smoothly.
                                        if (Config.focusClickMap && getGoogleMap(MapFragment.this) != null) {

                                            // update camera
                                            getGoogleMap(MapFragment.this).getUiSettings().setAllGesturesEnabled(false);
                                            CameraPosition cameraPositionGM = new CameraPosition.Builder().target(getNewPosition(MapFragment.this)).zoom(18f).build();
                                            getGoogleMap(MapFragment.this).moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionGM));

                                        }

                                    }


                                }
                            }
                        } else {
                            // Pausing keeps the animator at its current fraction; nothing in this
                            // listener resumes it.
                            animation.pause();
                            getGradientDrawable(MapFragment.this).setVisible(false, true);
                        }

                    }
                });
                // The animator was created just above, so it is not yet running and this check
                // passes.
                if (valueAnimator != null && !valueAnimator.isRunning()) {
                    valueAnimator.start();
                }
                // Only runs after the first schedule another pass in 10000 ms; the first run
                // leaves index at 0, so it does not post itself again.
                if (index > 0) {

                    handler.postDelayed(this, 10000);

                }
            }
        }, 0);

    }


    /**
     * Hides the map bottom sheet only when the cancel came from the map; with isFromMap false the
     * call does nothing.
     */
    private void cancelButtonClick(Boolean isFromMap) {

        if (isFromMap) {
            mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

    }


        /**
         * Rebuilds the recent-mobiles list from the "mobiles" string set in the "Mobiles"
         * preferences file and attaches a fresh adapter and click handler; order follows HashSet
         * iteration, not the order of the searches.
         */
        private void getLastMobiles() {
            SharedPreferences prefs = getActivity().getSharedPreferences("Mobiles", Context.MODE_PRIVATE);
            // The set returned by getStringSet must not be modified, so it is copied into a new
            // HashSet before use.
            Set<String> lastSearchedMobiles = new HashSet<>(prefs.getStringSet("mobiles", new HashSet<>()));
            lastMobiles.clear();
            if (lastSearchedMobiles.size() != 0)
                lastMobiles.addAll(lastSearchedMobiles);
            // A new adapter replaces the old one on every call, so the click handler below always
            // indexes the data that is currently shown.
            lastMobileAdapter = null;
            lastMobileAdapter = new LastMobileAdapter(getContext());
            recyclerViewLastMobiles.setAdapter(lastMobileAdapter);
            lastMobileAdapter.UpdateData(lastMobiles);
            // Picking a mobile resolves it by alias into Config.activeMobile, switches focus to
            // mobiles, stops and resets the ripple, closes the search frame and moves the camera
            // through setFocus.
            ItemClickSupport.addTo(recyclerViewLastMobiles).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // If no mobile has this alias, the result of findMobileByAlias is stored as it
                    // is and later steps work with that value.
                    Config.activeMobile = Config.findMobileByAlias(lastMobileAdapter.myDataset.get(position));
                    Config.focusMobile = true;
                    Config.focusPoint = false; // Odak noktasını resetle
                    Config.focusAddress = true;
                    // Pausing before resetAnimators and resetCircle makes sure a running ripple
                    // does not keep updating an overlay that is about to be reset.
                    if (rippleAnimator != null)
                        if (rippleAnimator.isRunning())// Daha önce oluşturulduysa ve hala çalışıyorsa
                            rippleAnimator.pause();
                    if (valueAnimator != null)
                        if (valueAnimator.isRunning()) // Daha önce oluşturulduysa ve hala çalışıyorsa
                            valueAnimator.pause();
                    MapFragment.resetAnimators(MapFragment.this);
                    MapFragment.resetCircle(MapFragment.this);
                    setCurrentMarker(MapFragment.this, null);   // Marker resetlensin
                    showFrameSearch(false);
                    showFrameMap(true);
                    setFocus();
                    mapSearch.clearFocus();
                    mapSearch.setIconified(false);
                    showBottomSheetLayout(Config.focusMobile);
                    callHideKeyboard(MapFragment.this);
                }
            });
        }

        /**
         * Only users whose getRightGeo value is above zero see the recent-points block; with a
         * value of zero it is hidden and loading stops before any preferences are read.
         */
        private void getLastPoints() {
            lytLastPoints.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
            if (Config.getUser().getRightGeo() == 0)
                return;
            SharedPreferences prefs = getActivity().getSharedPreferences("Points", Context.MODE_PRIVATE);
            Set<String> pointFinds = new HashSet<>(prefs.getStringSet("points", new HashSet<>()));
            // Prunes stale names from the copied set in place and writes the result back, so the
            // list below only holds names that still match a loaded customer point.
            delete(pointFinds);
            lastPoints.clear();
            if (pointFinds.size() != 0)
                lastPoints.addAll(pointFinds);
            lastPointAdapter = null;
            lastPointAdapter = new LastPointAdapter();
            recyclerViewLastPoints.setAdapter(lastPointAdapter);
            lastPointAdapter.UpdateData(lastPoints);
            ItemClickSupport.addTo(recyclerViewLastPoints).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // Selecting a point clears mobile and address focus and sets point focus, so
                    // setFocus and icons take the point branch.
                    Config.activePoint = Config.findPointByName(lastPointAdapter.myDataset.get(position));
                    Config.focusMobile = false;
                    Config.focusPoint = true;
                    Config.focusAddress = false;
                    if (rippleAnimator != null)
                        if (rippleAnimator.isRunning())// Daha önce oluşturulduysa ve hala çalışıyorsa
                            rippleAnimator.pause();
                    if (valueAnimator != null)
                        if (valueAnimator.isRunning()) // Daha önce oluşturulduysa ve hala çalışıyorsa
                            valueAnimator.pause();
                    setCurrentMarker(MapFragment.this, null);   // Marker resetlensin
                    showFrameSearch(false);
                    showFrameMap(true);
                    setFocus();
                    showBottomSheetLayout(Config.focusMobile);
                    mapSearch.clearFocus();
                    mapSearch.setIconified(false);
                    callHideKeyboard(MapFragment.this);
                }
            });
        }

        /**
         * Same flow as the other two loaders, but reads the "Addresses" key from the "Addresses"
         * preferences file and lets the adapter resolve strings back into address objects.
         */
        private void getLastAddresses() {
            SharedPreferences prefs = getActivity().getSharedPreferences("Addresses", Context.MODE_PRIVATE);
            Set<String> addressFinds = new HashSet<>(prefs.getStringSet("Addresses", new HashSet<>()));
            lastAddresses.clear();
            if (addressFinds.size() != 0)
                lastAddresses.addAll(addressFinds);
            lastAddressAdapter = null;
            lastAddressAdapter = new LastAddressAdapter(getContext());
            recyclerViewLastAddresses.setAdapter(lastAddressAdapter);
            lastAddressAdapter.UpdateData(lastAddresses);
            ItemClickSupport.addTo(recyclerViewLastAddresses).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The adapter turns the stored text back into an address; the text itself is
                    // also kept in activeAddressStr.
                    Config.activeAddress = lastAddressAdapter.findAddressByStr(lastAddressAdapter.myDataset.get(position));
                    Config.activeAddressStr = lastAddressAdapter.myDataset.get(position);
                    // When the text no longer resolves, the click stops here, so the query, focus
                    // flags and visible frame stay as they were.
                    if (Config.activeAddress == null)
                        return;
                    mapSearch.setQuery(lastAddressAdapter.myDataset.get(position), false);
                    Config.focusMobile = false;
                    Config.focusPoint = false; // Odak noktasını resetle
                    Config.focusAddress = true;
                    if (rippleAnimator != null)
                        if (rippleAnimator.isRunning())// Daha önce oluşturulduysa ve hala çalışıyorsa
                            rippleAnimator.pause();
                    if (valueAnimator != null)
                        if (valueAnimator.isRunning()) // Daha önce oluşturulduysa ve hala çalışıyorsa
                            valueAnimator.pause();
                    setCurrentMarker(MapFragment.this, null);   // Marker resetlensin
                    showFrameSearch(false);
                    showFrameMap(true);
                    setFocus();
                    showBottomSheetLayout(Config.focusMobile);
                    mapSearch.clearFocus();
                    mapSearch.setIconified(false);
                    callHideKeyboard(MapFragment.this);
                }
            });
        }

        /**
         * Paints a 500x500 oval in a colour that depends on the active mobile's status into a
         * bitmap, places it as a ground overlay 60 map-metres wide centred on the given location,
         * and prepares the radius and transparency holders that animate it.
         */
        private void createDrawable(LatLng location) {
            gradientDrawable = new GradientDrawable();

            gradientDrawable.setShape(GradientDrawable.OVAL);
            // setSize fixes the intrinsic size, which is what the bitmap below takes as its width
            // and height.
            gradientDrawable.setSize(500, 500);
            if (Config.activeMobile == null)
                gradientDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
            else {
                // MOBILE_STATUS_MOVING gives ripple_green, MOBILE_STATUS_ROLANTED gives
                // ripple_yellow, and any other status gives transparent, the same as when no
                // mobile is active.
                gradientDrawable.setColor(
                        Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? getContext().getResources().getColor(R.color.ripple_green) :
                                Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? getContext().getResources().getColor(R.color.ripple_yellow) :
                                        getContext().getResources().getColor(android.R.color.transparent));
            }
            gradientDrawable.setStroke(0, 0);

            // ARGB_8888 keeps the alpha channel, so a transparent fill stays invisible over the
            // map.
            bitmap = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(), gradientDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gradientDrawable.draw(canvas);
            // With position(LatLng, float) the overlay's width is given in metres and its height
            // follows the bitmap's aspect ratio, so the square bitmap covers a 60 by 60 metre
            // area.
            GroundOverlayOptions gOpts = new GroundOverlayOptions()
                    .position(location, 60)
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap));
            circle = googleMap.addGroundOverlay(gOpts);
            // Properties animated on the ripple overlay
            radiusHolder = PropertyValuesHolder.ofFloat("radius", 0, 30);
            transparencyHolder = PropertyValuesHolder.ofFloat("transparency", 0, 1);
        }

        // Convert layout to bitmap
        public static Bitmap createDrawableFromView(Context context, View view) {
            // Renders a view into a bitmap, for example to use it as a marker icon; the context
            // must be an Activity, because it is cast to one to read the screen metrics.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // WRAP_CONTENT lets the view take its own content size rather than the full screen
            // size used for the layout call below.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            // A view that measures to zero width or height makes Bitmap.createBitmap throw, so the
            // view must have some content.
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));

            return bitmap;
        }

        /**
         * Removes saved point names whose lookup is not found in Config.customerPointList, writes
         * the set back under "points", and returns that same set, which has been changed in place.
         */
        private Set<String> delete(Set<String> pointFinds) {
            // Drop saved point names that no longer match a customer point
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // With no customer point list loaded there is nothing to compare against, so the
                // set is returned unchanged and nothing is written.
                if(Config.customerPointList == null) // Liste yoksa çıkış yap
                    return pointFinds;
                // Looping over a copied list and removing from the set avoids changing the
                // collection that is being iterated.
                List<String> del = new ArrayList<>();
                del.addAll(pointFinds);
                // Example: with saved names A and B where only A resolves to a listed point, B is
                // removed and the stored set becomes just A.
                for (int i = 0; i < del.size(); i++) {
                    if (!Config.customerPointList.contains(Config.findPointByName(del.get(i)))) {
                        pointFinds.remove(del.get(i));
                    }
                }
            }
            // On API levels below N no pruning happens, but the set is still written back
            // unchanged.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Points", Context.MODE_PRIVATE).edit();
            editor.putStringSet("points",pointFinds);
            editor.apply();
            return pointFinds;
        }

        /**
         * Returns the first mobile marker whose title equals the active mobile's alias, or null if
         * none matches; Config.activeMobile must be non-null.
         */
        private Marker getMarkerByTitle() {

            for (int i = 0; i < mobileMarkersList.size(); i++) {
                // Aktif araca göre marker buluyor
                if (mobileMarkersList.get(i).getTitle().equals(Config.activeMobile.getAlias())) {
                    // The matched marker is made visible before it is returned, so finding the marker
                    // also changes it.
                    mobileMarkersList.get(i).setVisible(true);
                    return mobileMarkersList.get(i);
                }
            }
            return null;
        }

        /**
         * Looks up a drawable by name, e.g. icon 7 gives "cp_7"; getIdentifier returns 0 when no
         * resource with that name exists.
         */
        private int getPointIcon(int Icon) {

            return getResources().getIdentifier("cp_" + Icon, "drawable", getContext().getPackageName());
        }

        /**
         * Day, month and four-digit year with no separators, always eight characters, formatted in
         * the default time zone.
         */
        private String getTodaysDate() {

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy", Locale.US);
            return simpleDateFormat.format(date);
        }

        /**
         * Returns a compass-style angle in degrees from org to dest, measured clockwise from north
         * on a flat latitude/longitude grid, with one branch per quadrant.
         */
        private float getBearing(LatLng org, LatLng dest) {

            double latDiff = Math.abs(org.latitude - dest.latitude);//y
            double lngDiff = Math.abs(org.longitude - dest.longitude);//x
            // Example: org (0,0) to dest (1,1) gives atan(1) = 45; org (1,0) to dest (0,1) takes
            // the next branch and gives 90 - 45 + 90 = 135.
            if (org.latitude < dest.latitude && org.longitude < dest.longitude ) return  (float) Math.toDegrees((Math.atan(lngDiff / latDiff)));
            else if (org.latitude >= dest.latitude && org.longitude < dest.longitude) return (float) ((90 - Math.toDegrees((Math.atan(lngDiff / latDiff))) + 90));
            else if (org.latitude >= dest.latitude && org.longitude >= dest.longitude) return (float) (180 + (Math.toDegrees(Math.atan(lngDiff / latDiff))));
            else if (org.latitude < dest.latitude && org.longitude >= dest.longitude) return (float) ((90 - (Math.toDegrees(Math.atan(lngDiff / latDiff)))) + 270);
            return -1;
        }

        /**
         * Maps a marker back to its customer point by exact equality of latitude and longitude;
         * returns null for a null marker or when nothing matches.
         */
        private CustomerPoint getPoint(Marker marker) {
            if (marker == null)
                return null;
            // The active point is checked first, which skips the scan when the tapped marker is
            // already the selected one.
            if (Config.activePoint != null)
                if ((Config.activePoint.getLatitude() == marker.getPosition().latitude) && (Config.activePoint.getLongitude() == marker.getPosition().longitude))
                    return Config.activePoint;
            // A match found by the scan also becomes Config.activePoint, so the lookup changes the
            // shared selection.
            for (CustomerPoint customerPoint : Config.customerPointList) {
                if (customerPoint.getLatitude() == marker.getPosition().latitude)
                    if (customerPoint.getLongitude() == marker.getPosition().longitude) {
                        // Aktif alanına müşteri noktasını atar.
                        Config.activePoint = customerPoint;
                        return customerPoint;
                    }
            }
            return null;
        }

        /**
         * Uses the search view's window token, so it needs mapSearch to be attached to a window.
         */
        private void hideKeyboard() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mapSearch.getWindowToken(), 0);
        }

        /**
         * Returns the first mobile in Config.mobileList whose LatLng equals the marker position,
         * or null; two mobiles at the same position resolve to the earlier one.
         */
        private Mobile getMobile(Marker marker) {

            for (Mobile mobile : Config.mobileList) {
                if (mobile.getPosition().equals(marker.getPosition()))
                    return mobile;
            }
            return null;
        }

        /**
         * Snaps an angle to the nearest of nine 45-degree steps and returns the step index, where
         * both 0 and 8 mean north.
         */
        private int getNearest(float degree) {
            float[] degrees = new float[9];
            degrees[0] = Math.abs(0 - degree);   // North
            degrees[1] = Math.abs(45 - degree);  // North East
            degrees[2] = Math.abs(90 - degree);  // East
            degrees[3] = Math.abs(135 - degree); // South East
            degrees[4] = Math.abs(180 - degree); // South
            degrees[5] = Math.abs(225 - degree); // South West
            degrees[6] = Math.abs(270 - degree); // West
            degrees[7] = Math.abs(315 - degree); // North West
            degrees[8] = Math.abs(360 - degree); // North
            // The comparison is strict, so on a tie the lower index wins; e.g. 22.5 is equally far
            // from 0 and 45 and returns 0.
            int position = 0;
            float minVal = degrees[0];
            // Example: 100 gives differences 100, 55, 10, 35 and more, so index 2 (east); 350 is
            // 10 from 360 and 35 from 315, so index 8.
            for (int j = 0; j < 9; j++) {
                if (degrees[j] < minVal) {
                    minVal = degrees[j];
                    position = j;
                }
            }
            return position;
        }

        /**
         * Brings the screen back to the map view, resets search, and when resuming fits the camera
         * to every mobile marker again.
         */
        private void init() {
            if (mMapView != null)
                mMapView.onResume();
            showFrameMap(true);
            showFrameSearch(false);
            search();
            // Closing through the button runs its full close handler rather than only hiding the
            // frame.
            if (frameSearch.getVisibility() == View.VISIBLE) {

                searchCloseBtn.callOnClick();
            }
            Config.clickClose = false;
            // The bounds are rebuilt from the current markers, so the default camera position
            // includes mobiles added since the last fit.
            if (resume) {
                if (mobileMarkersList != null)
                    if (mobileMarkersList.size() > 0) {
                        Config.defaultLatLngBoundsBuilder = new LatLngBounds.Builder();
                        for (Marker marker : mobileMarkersList) {
                            Config.defaultLatLngBoundsBuilder.include(marker.getPosition());
                        }
                        animateCameraDefaultPosition(false);

                    }
            }

        }

        /**
         * Sets up the map once it is usable; GoogleMap must be non-null, because the location
         * button check at the end reads its projection on both branches.
         */
        private void initMaps() {

            // The second visibility check below catches the case where the close handler left the
            // search frame visible.
            if (frameSearch.getVisibility() == View.VISIBLE) {
                searchCloseBtn.callOnClick();
            }

            if (frameSearch.getVisibility() == View.VISIBLE) {
                frameSearch.setVisibility(View.GONE);
                frameMap.setVisibility(View.VISIBLE);
            }

            setLocationButtonListener();
            setZoomButtonListener();
            // All three Config lists must be loaded before markers are built; otherwise the
            // loading branch runs and the marker setup happens later.
            if (Config.mobileList != null &&
                    Config.groupList != null && Config.customerPointList != null
            ) {
                setUpClusterer();
                setData();
                if (mobileMarkersList != null)
                    if (mobileMarkersList.size() > 0) {
                        Config.defaultLatLngBoundsBuilder = new LatLngBounds.Builder();
                        for (Marker marker : mobileMarkersList) {
                            Config.defaultLatLngBoundsBuilder.include(marker.getPosition());
                        }
                        animateCameraDefaultPosition(false);
                    }
                if (frameSearch.getVisibility() == View.VISIBLE) {
                    frameSearch.setVisibility(View.GONE);
                    frameMap.setVisibility(View.VISIBLE);
                }
                // Any running ripple is paused and then dropped, so icons and setFocus start with
                // no overlay or animator left over.
                if (rippleAnimator != null) {
                    if (rippleAnimator.isRunning()) { // Daha önce oluşturulduysa ve hala çalışıyorsa
                        rippleAnimator.pause();
                    }
                }
                if (valueAnimator != null) {
                    if (valueAnimator.isRunning()) {
                        valueAnimator.pause();
                    }
                }
                // Nulling the animators and circle makes later null checks treat the ripple as
                // never created.
                rippleAnimator = null;
                valueAnimator = null;
                circle = null;

                icons();
                Config.clickClose = true;
                TimerTask();
                refresh();

            } else {
                // Marks the load as in progress and hands that flag to the dialog before it is
                // shown.
                inProgress = true;
                if (loadingDialog == null)
                    loadingDialog = new LoadingDialog(getContext());
                loadingDialog.init(inProgress);
                // show() is posted to the UI thread, so the dialog opens even if this method runs
                // on another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                setMapIconsTask();
            }
            // Point or address focus replaces any mobile ripple and recentres the map on the
            // selected target.
            if (Config.focusPoint || Config.focusAddress) {

                if (rippleAnimator != null) {
                    if (rippleAnimator.isRunning()) { // Daha önce oluşturulduysa ve hala çalışıyorsa
                        rippleAnimator.pause();
                    }
                }
                if (valueAnimator != null) {
                    if (valueAnimator.isRunning()) {
                        valueAnimator.pause();
                    }
                }
                rippleAnimator = null;
                valueAnimator = null;
                circle = null;
                setFocus();
            }
            // The button is selected only when the position in latitudeF and longitudeF is inside
            // the visible region and the zoom is at least 12.
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12.0f);
            // GoogleMap keeps only one camera-move listener, so this replaces any earlier one and
            // re-evaluates the same rule on every move.
            googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12.0f);
                }
            });

        }

    /**
     * Draws the mobile markers, then chooses the focus routine, then draws the customer point
     * markers unless point focus is on and point markers already exist.
     */
    private void icons() {
        setMobileMarkers();
        // Without point focus, a pending focus from the mobiles screen or from a resume uses
        // setFocus and clears resume; otherwise setFocusAfter runs.
        if ((!Config.focusPoint) && (Config.fromMobiles || resume)) {
            setFocus();
            resume = false;
        } else if (!Config.focusPoint) {
            setFocusAfter();
        }
        // The empty middle branch keeps existing point markers while a point is focused, which
        // avoids recreating them.
        if (!Config.focusPoint) {
            setCustomerPoints();
        } else if (pointMarkersList != null && pointMarkersList.size() != 0) {
        } else {
            setCustomerPoints();
        }
    }

    /**
     * Hides the marker of a searched point or address.
     */
    protected void hideSearchMarkers() {
        if (pointMarker != null) pointMarker.setVisible(false);
        if (locMarker != null) locMarker.setVisible(false);
    }

    /**
     * Null or empty text shows the recent list and hides the related list; any other text does the
     * reverse. It returns true and stores query only when the search frame handles the text. For
     * example, "ab" with frameSearch visible filters all three adapters, shows each list that has
     * items, stores "ab" and returns true.
     */
    private boolean onTextChange(String text) {
        if (text == null || text.equals("")) {
            showRelateds(false);
            showLasts(true);

            hideSearchMarkers();
        } else {
            showRelateds(true);
            showLasts(false);
        }

        // Null text, or a selection made while mobileSearchAdapter is still null, resets selected,
        // hides the close button and clears closeFrameSearch before any adapter is touched.
        if (text == null || (mobileSearchAdapter == null && selected)) {
            selected = false;
            searchCloseBtn.setVisibility(View.GONE);
            closeFrameSearch = false;
            return false;
        }

        // While the map frame is showing, text is never filtered; only the close button and
        // keyboard react, and query keeps its previous value.
        if (frameMap.getVisibility() == View.VISIBLE && text.equals("")) {
            searchCloseBtn.setVisibility(View.GONE);
            hideKeyboard();
            return false;
        } else if (frameMap.getVisibility() == View.VISIBLE && !text.equals("")) {
            searchCloseBtn.setVisibility(View.VISIBLE);
            return false;
        } else if (frameSearch.getVisibility() == View.VISIBLE && text.equals("")) {
            searchCloseBtn.setVisibility(View.VISIBLE);
            showRecyclerViewMobile(false);
            showRecyclerViewPoint(false);
            showRecyclerViewAddress(false);
        } else {
            searchCloseBtn.setVisibility(View.VISIBLE);

            // Mobil
            mobileSearchAdapter.filter(text);
            if (mobileSearchAdapter.getItemCount() > 0) {
                showRecyclerViewMobile(true);
            } else {
                showRecyclerViewMobile(false);
            }

            // Musteri Noktasi
            pointSearchAdapter.filter(text);
            if (pointSearchAdapter.getItemCount() > 0) {
                showRecyclerViewPoint(true);
            } else {
                showRecyclerViewPoint(false);
            }

            // Adresler
            searchAddresses(text);
            if (addressSearchAdapter.getItemCount() > 0) {
                showRecyclerViewAddress(true);
            } else {
                showRecyclerViewAddress(false);
            }
        }
        query = text;
        return true;
    }

    /**
     * Does nothing unless the map tab is selected in MainActivity's bottom navigation, so other
     * tabs never schedule map refreshes.
     */
    private void refresh() {
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() != R.id.action_map)
            return;

        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = null;
        // A 9000 ms countdown with 1000 ms ticks that do nothing; only onFinish acts, so TimerTask
        // runs once, about nine seconds after this call.
        refreshTimer = new CountDownTimer(9000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // If the accessor reports no timer at finish time, the finish is ignored instead
                // of running TimerTask.
                if (MapFragment.getRefreshTimer(MapFragment.this) == null) return;
                cancel();
                MapFragment.resetRefreshTimer(MapFragment.this);
                TimerTask();
            }
        }.start();
    }

    /**
     * Wires four listeners: the query listener, focus changes, the close button and keyboard
     * visibility. mapSearch, searchCloseBtn and getActivity() must be available when it runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void search() {
        mapSearch.setOnQueryTextListener(this);
        mapSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The filter-mobiles button is hidden whenever focus arrives on a blank query or
                // the query is non-blank. It returns only when focus leaves a blank query; a query
                // of spaces trims to "" and counts as blank.
                if (hasFocus && (MapFragment.getQuery(MapFragment.this) == null  || MapFragment.getQuery(MapFragment.this).trim().equals(""))) {
                    MapFragment.callShowFilterMobilesButton(MapFragment.this, false);
                    MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.VISIBLE);
                } else if (MapFragment.getQuery(MapFragment.this) != null && !MapFragment.getQuery(MapFragment.this).trim().equals("")) {
                    MapFragment.callShowFilterMobilesButton(MapFragment.this, false);
                    MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.VISIBLE);
                } else {
                    MapFragment.callShowFilterMobilesButton(MapFragment.this, true);
                    MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.GONE);
                }
            }
        });
        // Tears down all focus state: animators, the selected marker, search text, the frames and
        // the Config focus flags. It then restarts clustering and runs TimerTask.
        searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MapFragment.getGoogleMap(MapFragment.this) != null) MapFragment.getGoogleMap(MapFragment.this).getUiSettings().setAllGesturesEnabled(true);

                // The pulse shown around a focused item is stopped and hidden only if the second
                // animator is still running.
                if (MapFragment.getRippleAnimator(MapFragment.this) != null && MapFragment.getRippleAnimator(MapFragment.this).isRunning()) {
                    MapFragment.getRippleAnimator(MapFragment.this).pause();
                    MapFragment.getCircle(MapFragment.this).setVisible(false);
                    MapFragment.getGradientDrawable(MapFragment.this).setVisible(false, true);
                }
                if (MapFragment.getGoogleMap(MapFragment.this) != null) {
                    MapFragment.getGoogleMap(MapFragment.this).getProjection();
                    if (MapFragment.getGoogleMap(MapFragment.this).getProjection().getVisibleRegion() != null) {
                        MapFragment.getLocationButton(MapFragment.this).setSelected(MapFragment.getGoogleMap(MapFragment.this).getProjection().getVisibleRegion().latLngBounds
                                .contains(new LatLng(MapFragment.getLocationLatitude(MapFragment.this), MapFragment.getLocationLongitude(MapFragment.this)))
                                && MapFragment.getGoogleMap(MapFragment.this).getCameraPosition().zoom >= 12.0F);
                    }
                }
                if (!(Config.focusMobile && Config.focusPoint && Config.focusAddress)) {
                    MapFragment.getMapSearch(MapFragment.this).setQuery("", false);
                }
                // On the map frame the sheet is hidden and the query, focus and keyboard are
                // cleared. On the search frame closeFrameSearch is set so that the keyboard
                // listener treats the resulting hide as a reset rather than a switch.
                if (MapFragment.getFrameMap(MapFragment.this).getVisibility() == View.VISIBLE) {
                    MapFragment.this.showBottomSheetLayout(false);
                    MapFragment.resetQuery(MapFragment.this);
                    MapFragment.getMapSearch(MapFragment.this).setQuery("", false);

                    MapFragment.getMapSearch(MapFragment.this).clearFocus();
                    hideSearchMarkers();
                    MapFragment.callHideKeyboard(MapFragment.this);
                } else {
                    MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.GONE);

                    MapFragment.setCloseFrameSearch(MapFragment.this, true);
                    MapFragment.getMapSearch(MapFragment.this).clearFocus();

                    MapFragment.callHideKeyboard(MapFragment.this);

                    MapFragment.this.showFrameSearch(false);
                    MapFragment.this.showFrameMap(true);

                    // Focus flags are read here before they are cleared below.
                    showBottomSheetLayout(Config.focusMobile);
                }
                if (MapFragment.getRippleAnimator(MapFragment.this) != null && MapFragment.getRippleAnimator(MapFragment.this).isRunning()) MapFragment.getRippleAnimator(MapFragment.this).pause();
                if (MapFragment.getValueAnimator(MapFragment.this) != null && MapFragment.getValueAnimator(MapFragment.this).isRunning()) MapFragment.getValueAnimator(MapFragment.this).pause();
                // The current marker is handled only while clustering is on, but the reference is
                // dropped in both modes.
                if (MapFragment.getCurrentMarker(MapFragment.this) != null && Config.is_cluster_switch) MapFragment.getCurrentMarker(MapFragment.this).setVisible(false);
                MapFragment.setCurrentMarker(MapFragment.this, null);

                // These are static, so clearing them here also changes what the bottom-sheet
                // callback and the cluster switch see afterwards.
                Config.focusMobile = false;
                Config.focusPoint = false;
                Config.focusAddress = false;

                MapFragment.callAnimateCameraDefaultPosition(MapFragment.this, false);
                MapFragment.getMapSearch(MapFragment.this).setQuery("", false);
                MapFragment.this.showBottomSheetLayout(false);

                MapFragment.callShowFilterMobilesButton(MapFragment.this, true);

                // Set to true here and never reset in this code; other code reading
                // Config.clickClose sees it.
                Config.clickClose = true;
                // The cluster work and TimerTask are posted through the activity's UI thread, so
                // getActivity() must not be null when the button is clicked. TimerTask runs
                // without waiting for the refresh countdown.
                MapFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MapFragment.getClusterManager(MapFragment.this) != null) {
                            MapFragment.getClusterManager(MapFragment.this).clearItems();
                            MapFragment.getClusterManager(MapFragment.this).cluster();
                            if (MapFragment.getGoogleMap(MapFragment.this) != null) MapFragment.getGoogleMap(MapFragment.this).clear();
                        }
                        MapFragment.this.TimerTask();
                    }
                });
            }
        });
        // Registered against the activity; the returned Unregistrar is kept in
        // keyboardVisibilityUnregistar.
        if (keyboardVisibilityUnregistar != null)
            keyboardVisibilityUnregistar.unregister();
        keyboardVisibilityUnregistar = KeyboardVisibilityEvent.registerEventListener(getActivity(),
            new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    // Trace: the close button sets the flag to true and hides the keyboard; the
                    // hide arrives with the flag true and ends in the last branch, which resets it
                    // to false. The next show takes the second branch, switches to the search
                    // frame and sets the flag to true again. In effect, every keyboard show
                    // switches to the search frame, and a hide only flips the flag.
                    if (!visible && !MapFragment.getCloseFrameSearch(MapFragment.this)) return;
                    if (visible && MapFragment.getCloseFrameSearch(MapFragment.this)) {
                        showFrameMap(false);
                        showFrameSearch(true);
                        MapFragment.callShowFilterMobilesButton(MapFragment.this, false);
                        MapFragment.getMapSearch(MapFragment.this).setIconified(true);
                        MapFragment.setSelectedFlag(MapFragment.this, false);
                        MapFragment.setCloseFrameSearch(MapFragment.this, true);
                    } else if (!MapFragment.getCloseFrameSearch(MapFragment.this)) {
                        // The only difference from the branch above is that the recent list loses
                        // its padding.
                        MapFragment.getLasts(MapFragment.this).setPadding(0,0,0,0);
                        showFrameMap(false);
                        showFrameSearch(true);
                        MapFragment.callShowFilterMobilesButton(MapFragment.this, false);
                        MapFragment.getMapSearch(MapFragment.this).setIconified(true);
                        MapFragment.setSelectedFlag(MapFragment.this, false);
                        MapFragment.setCloseFrameSearch(MapFragment.this, true);
                    } else {
                        MapFragment.setCloseFrameSearch(MapFragment.this, false);
                    }
                }
            });
    }

    /**
     * The tools button shows its clicked icon, expands the map sheet, records it as open and hides
     * the other sheet. The refresh button cancels any countdown and refreshes at once.
     */
    private void setBottomSheetButtonClickListener() {
        bottomSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapFragment.getBottomSheetButton(MapFragment.this).setImageDrawable(MapFragment.this.getResources().getDrawable(R.drawable.tools_1_clicked));
                MapFragment.getMapSheetBehavior(MapFragment.this).setState(BottomSheetBehavior.STATE_EXPANDED);
                MapFragment.setMapBottomSheetOpen(MapFragment.this, true);
                MapFragment.this.hideBottomSheet();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MapFragment.getRefreshButton(MapFragment.this).setImageDrawable(MapFragment.this.getResources().getDrawable(R.drawable.tools_2_clicked));
                if (MapFragment.getRefreshTimer(MapFragment.this) != null) MapFragment.getRefreshTimer(MapFragment.this).cancel();

                // The accessor runs before TimerTask, so the cancelled countdown's state is
                // replaced before the immediate refresh.
                MapFragment.resetRefreshTimer(MapFragment.this);
                MapFragment.this.TimerTask();
            }
        });
    }

    /**
     * The callback is registered before the initial hidden state is applied, so the sheet's state
     * changes from then on go through it.
     */
    private void setBottomSheetLayout() {
        mapSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // On hiding, the tools icon is restored and the sheet is marked closed. If a
                // mobile is still focused on the map frame, the mobile sheet is shown again.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    MapFragment.getBottomSheetButton(MapFragment.this).setImageDrawable(MapFragment.this.getResources().getDrawable(R.drawable.tools_1));
                    MapFragment.setMapBottomSheetOpen(MapFragment.this, false);
                    if (Config.focusMobile && MapFragment.getFrameMap(MapFragment.this).getVisibility() == View.VISIBLE) {
                        MapFragment.this.showBottomSheetLayout(true);
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Sets up the mobile sheet with the share_trip_peek dimension. Its callback moves the focus
     * button when the sheet settles.
     */
    private void setBottomSheetMobile() {
        mobileBottomSheetBehavior = BottomSheetBehavior.from(mobileBottomSheet);
        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.share_trip_peek));
        mobileBottomSheetBehavior.setHideable(false);
        mobileBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Expanded passes the sheet's full height as the margin; for example, a 600 px
                // sheet gives 600. Collapsed passes the peek dimension, and other states leave the
                // margin unchanged.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    MapFragment.callSetMargins(MapFragment.this, MapFragment.getFocusButton(MapFragment.this), bottomSheet.getHeight());
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    MapFragment.callSetMargins(MapFragment.this, MapFragment.getFocusButton(MapFragment.this), (int) getResources().getDimension(R.dimen.share_trip_peek));
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Toggles clustering, saves the choice, and rebuilds the markers either through the clusterer
     * or as plain markers.
     */
    private void setClusterSwitchListener() {
        clusterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton clusterSwitch, boolean isChecked) {
                // An unchanged state returns at once, so the setChecked call at the end fires no
                // rebuild when the switch already matches Config.
                if (Config.is_cluster_switch == isChecked) return;
                Config.is_cluster_switch = isChecked;

                // The stored cache is loaded first so that only the cluster flag changes before it
                // is written back.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setClusterIsEnabled(isChecked);
                cache.setCache();

                // Any existing cluster manager is cleared and reset before either mode rebuilds,
                // so two managers never coexist.
                if (MapFragment.getClusterManager(MapFragment.this) != null) {
                    MapFragment.getClusterManager(MapFragment.this).clearItems();
                    MapFragment.getClusterManager(MapFragment.this).cluster();
                    MapFragment.resetClusterManager(MapFragment.this);
                }

                if (Config.is_cluster_switch) {
                    MapFragment.callSetUpClusterer(MapFragment.this);
                } else {
                    // The choice has already been saved and the manager reset when this return
                    // happens.
                    if (MapFragment.getMobileMarkersList(MapFragment.this) == null) return;
                    if (MapFragment.getGoogleMap(MapFragment.this) != null) MapFragment.getGoogleMap(MapFragment.this).clear();

                    MapFragment.getMobileMarkersList(MapFragment.this).clear();
                    if (Config.is_point_switch) MapFragment.getPointMarkersList(MapFragment.this).clear();

                    // focusMobile is cleared only while the animators pause and is then restored
                    // to true, so the flag is unchanged afterwards.
                    if (Config.focusMobile) {
                        Config.focusMobile = false;
                        if (MapFragment.getValueAnimator(MapFragment.this) != null)
                            MapFragment.getValueAnimator(MapFragment.this).pause();
                        if (MapFragment.getRippleAnimator(MapFragment.this) != null)
                            MapFragment.getRippleAnimator(MapFragment.this).pause();
                        Config.focusMobile = true;
                    }

                    MapFragment.callSetMobileMarkers(MapFragment.this);

                    // The focus flag is cleared just before onMarkerClick replays a click on the
                    // current marker, so the focused mobile is shown again in plain-marker mode.
                    if (Config.focusMobile) {
                        Config.focusMobile = false;
                        onMarkerClick(MapFragment.getCurrentMarker(MapFragment.this));
                    }
                    // Existing point markers are re-shown through the points switch; otherwise
                    // setCustomerPoints builds them.
                    if (Config.is_point_switch) {
                        if (MapFragment.getPointMarkersList(MapFragment.this) != null
                                && MapFragment.getPointMarkersList(MapFragment.this).size() > 0)
                            MapFragment.getPointsSwitch(MapFragment.this).setChecked(true);
                        else MapFragment.callSetCustomerPoints(MapFragment.this);
                    }
                }
            }
        });
        clusterSwitch.setChecked(Config.is_cluster_switch);
    }

    /**
     * Builds a marker for each valid customer point and records each point in Config.pointList as
     * a Mobile flagged as a point. The first branch runs when pointMarkersList is null or empty
     * and skips repeated coordinates; the second adds every valid point. The info window adapter
     * is installed even when customerPointList is null.
     */
    protected void setCustomerPoints() {
        // Without Google Play services no map is handed over, so no marker can be drawn.
        if (googleMap == null) return;

        if (Config.customerPointList != null) {
            if (pointMarkersList == null || (pointMarkersList != null && pointMarkersList.size() == 0)) {
                for (int i = 0; i < Config.customerPointList.size(); i++) {
                    Boolean exists = false;
                    CustomerPoint customerPoint = Config.customerPointList.get(i);
                    // A latitude or longitude of zero or below is skipped, so a point at (41.0,
                    // -3.7) never gets a marker.
                    if (customerPoint == null || customerPoint.getLatitude() <= 0 || customerPoint.getLongitude() <= 0)
                        continue;

                    // In this branch the list starts empty, so this compares only against markers
                    // added earlier in the same loop. That catches repeats within
                    // customerPointList, using exact double equality.
                    for (int j = 0; j < pointMarkersList.size(); j++) {
                        Marker m = pointMarkersList.get(j);
                        if (customerPoint.getLatitude() == m.getPosition().latitude && customerPoint.getLongitude() == m.getPosition().longitude) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) continue;

                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude());
                    markerOptions.position(latLng);
                    // The type is truncated to int and indexes the 15-slot pointIcons; a point saved
                    // with no icon (type -1) keeps the default marker.
                    markerOptions.icon(customerPoint.getTyp() < 0 ? null : pointIcons[(int) customerPoint.getTyp()]);
                    markerOptions.title(customerPoint.getName());
                    markerOptionsPoints = markerOptions;
                    Marker marker = googleMap.addMarker(markerOptionsPoints);
                    // The flag passed is true only while Config.pointList is null or empty and the
                    // points switch is on. Because each accepted point is appended to
                    // Config.pointList below, starting from an empty list only the first marker
                    // receives true.
                    marker.setVisible((Config.pointList == null || Config.pointList.size() == 0) && Config.is_point_switch);
                    pointMarkersList.add(marker);

                    // A point Mobile is added only when no point entry in Config.pointList has the
                    // same latitude and longitude, so repeated calls do not duplicate entries
                    // there.
                    if (Config.pointList == null) Config.pointList = new ArrayList<>();
                    Boolean added = false;
                    for (Mobile m :Config.pointList) {
                        if (m == null || !m.getPoint() || m.getPosLatitude() != customerPoint.getLatitude() || m.getPosLongitude() != customerPoint.getLongitude()) continue;
                        added = true;
                        break;
                    }
                    if (!added) {
                        Mobile mobile = new Mobile();
                        mobile.setPosLatitude(customerPoint.getLatitude());
                        mobile.setPosLongitude(customerPoint.getLongitude());
                        mobile.setOptions(markerOptionsPoints);
                        mobile.setPoint(true);
                        Config.pointList.add(mobile);
                    }
                }
            } else {
                // Unlike the first branch, no check is made against existing markers here; the
                // old markers are removed first and every valid point gets a new marker on each
                // call; only Config.pointList entries are still deduplicated.
                for (Marker oldMarker : pointMarkersList) {
                    oldMarker.remove();
                }
                pointMarkersList.clear();
                for (int i=0;i<Config.customerPointList.size();i++) {
                    CustomerPoint customerPoint = Config.customerPointList.get(i);
                    if (customerPoint == null || customerPoint.getLatitude() <= 0 || customerPoint.getLongitude() <= 0)
                        continue;

                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude());
                    markerOptions.position(latLng);
                    markerOptions.icon(customerPoint.getTyp() < 0 ? null : pointIcons[(int) customerPoint.getTyp()]);
                    markerOptions.title(customerPoint.getName());
                    markerOptionsPoints = markerOptions;
                    Marker marker = googleMap.addMarker(markerOptionsPoints);
                    marker.setVisible((Config.pointList == null || Config.pointList.size() == 0) && Config.is_point_switch);
                    pointMarkersList.add(marker);

                    if (Config.pointList == null) Config.pointList = new ArrayList<>();
                    Boolean added = false;
                    for (Mobile m :Config.pointList) {
                        if (m == null || !m.getPoint() || m.getPosLatitude() != customerPoint.getLatitude() || m.getPosLongitude() != customerPoint.getLongitude()) continue;
                        added = true;
                        break;
                    }
                    if (!added) {
                        Mobile mobile = new Mobile();
                        mobile.setPosLatitude(customerPoint.getLatitude());
                        mobile.setPosLongitude(customerPoint.getLongitude());
                        mobile.setOptions(markerOptionsPoints);
                        mobile.setPoint(true);
                        Config.pointList.add(mobile);
                    }
                }
            }

            // Setting the switch to false and then to true on a later message makes the checked
            // state really change twice, so its checked-change listener runs even if the switch
            // was already on.
            if (!Config.is_cluster_switch && Config.is_point_switch) {
                pointsSwitch.setChecked(false);
                pointsSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        MapFragment.getPointsSwitch(MapFragment.this).setChecked(true);
                    }
                });
            }
        }

        // A non-null view from getInfoWindow replaces the whole info window. The window shows the
        // custom layout with the marker's text, so getInfoContents is not used.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                TextView name = v.findViewById(R.id.name);
                name.setText(marker.getTitle());
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Rebuilds all nine icons on each call, converting getIconDrawable(i) for i from 0 to 8.
     */
    private void setIconArray() {
        iconArray = new BitmapDescriptor[9];
        for (int i = 0; i < 9; i++) {
            iconArray[i] = bitmapDescriptorFromVector(getIconDrawable(i));
        }
    }

    //endregion

    /**
     * Sets the click listeners of the satellite and transit map type buttons.
     */
    private void setMapButtonListeners() {
        // Selects the first map type, optionally applies the max zoom value, and saves the choice.
        satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(googleMap == null)
                    return;
                callSetSatelliteSelected(MapFragment.this);
                // The max zoom value is passed on only when positive; zero or less leaves that
                // setting as it is.
                if(Config.maxZoomReference > 0) {
                    GoogleMap map = getGoogleMap(MapFragment.this);
                    map.setMaxZoomPreference(Config.maxZoomReference);
                }
                // The map type is set only when it differs from the current one, so repeated
                // clicks leave the map as it is.
                if(getGoogleMap(MapFragment.this).getMapType() != GoogleMap.MAP_TYPE_HYBRID) getGoogleMap(MapFragment.this).setMapType(GoogleMap.MAP_TYPE_HYBRID);
                Config.satellite = true;
                // The cache is read before the flag is set and then saved with setCache, the same
                // read, set and save order that every settings handler here uses.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeSatellite();
                cache.setCache();
            }
        });

        // Selects map type 1 and saves the choice; unlike the satellite handler it resets the zoom
        // preference and has no positive-value check.
        transit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(googleMap == null)
                    return;
                callSetTransitSelected(MapFragment.this);
                GoogleMap map = getGoogleMap(MapFragment.this);
                map.resetMinMaxZoomPreference();
                if(getGoogleMap(MapFragment.this).getMapType() != GoogleMap.MAP_TYPE_NORMAL) getGoogleMap(MapFragment.this).setMapType(GoogleMap.MAP_TYPE_NORMAL);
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
                    // zoom from getDefaultZoomForDevice, animated before any marker exists.
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(Config.turkeyPosition);
                    builder.zoom(Config.getDefaultZoomForDevice(getContext()));
                    CameraPosition cameraPosition = builder.build();
                    getGoogleMap(MapFragment.this).animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // Clustering is set up before setData, icons and refresh, so the cluster
                    // manager exists when markers and lists are filled.
                    callSetUpClusterer(MapFragment.this);
                    setData();
                    callIcons(MapFragment.this);
                    callRefresh(MapFragment.this);

                    // When a cluster manager exists the mobile list, then the point list, are
                    // removed from it, then it is cleared and clustered before it is reset.
                    if(getClusterManager(MapFragment.this) != null){
                        getClusterManager(MapFragment.this).removeItems(Config.mobileList);
                        if (Config.pointList != null)
                            getClusterManager(MapFragment.this).removeItems(Config.pointList);
                        getClusterManager(MapFragment.this).clearItems();
                        getClusterManager(MapFragment.this).cluster();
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
    protected void setMobileMarkers() {
        // Without Google Play services no map is handed over, so no marker can be drawn.
        if(googleMap == null) return;

        // The list is created on first use and never replaced, so other methods that read it see
        // the same instance.
        if(mobileMarkersList == null) {
            mobileMarkersList = new ArrayList<>();
        }

        // Passive icon used as the starting value before any status is checked.
        BitmapDescriptor bitmapDescriptor = mobileIcons[4];

        // Set when any existing marker matched a mobile; new markers are added only when it stays
        // false. For example, on the first call the list is empty, the loop does nothing, anyMarkerMatched stays
        // false, and one marker is added for every mobile that passes the filters.
        boolean anyMarkerMatched = false;

        /**
         * Older marker list
         * Marker list update without reset
         */

        for(int i = 0; i < mobileMarkersList.size(); i++){
            // Each marker scans Config.mobileList in order, and the break below stops the scan at
            // the first mobile whose alias equals the marker's title.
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
                                    ("".equals(Config.getFilterGroup().getGroupKey()) ||
                                            mobile.getGroupname() != null &&
                                                    mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim()))) {
                                if (marker != null) {
                                    if (marker.getTitle() != null && marker.getTitle().equals(mobile.getAlias())) {
                                        // The matched marker is moved to the mobile's latest
                                        // coordinates before its icon is chosen, then its anchor is
                                        // centred.
                                        mobileMarkersList.get(i).setPosition(new LatLng(mobile.
                                                getPosLatitude(), mobile.getPosLongitude()));
                                        mobileMarkersList.get(i).setAnchor(0.5f, 0.5f);

                                        if(mobileTagSwitch.isChecked()) {
                                            // Only the tracked current marker of a moving mobile
                                            // with a valid index gets the green icon from
                                            // getIconDrawable; every other marker gets the icon
                                            // for its status.
                                            if(currentMarker != null && currentMarker.getTitle() != null &&
                                                    currentMarker.getTitle().equals(mobile.getAlias()) &&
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
                                            if(currentMarker != null && currentMarker.getTitle() != null &&
                                                    currentMarker.getTitle().equals(mobile.getAlias()) &&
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
                                        anyMarkerMatched = true;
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
        if(!anyMarkerMatched && Config.mobileList != null){
            // Reached only when no existing marker matched; uses the same status and group filters
            // as the update loop.
            for(Mobile mobile : Config.mobileList){
                if (mobile != null) {

                    if(Config.filter_status_code == Mobile.MOBILE_STATUS_ALL ||
                            mobile.getMobileStatus() == Config.filter_status_code) {

                        if (Config.getFilterGroup() != null &&
                                ("".equals(Config.getFilterGroup().getGroupKey()) ||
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
                                // The alias is set as title and the icon on the options
                                // before the marker is added.
                                markerOptions.title(mobile.getAlias());
                                markerOptions.icon(bitmapDescriptor);

                                marker = googleMap.addMarker(markerOptions);
                            }

                            else {
                                bitmapDescriptor = mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING
                                        ? bitmapDescriptorFromVector(R.drawable.icon_car_active_08, mobile.getAlias()) : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED
                                        ? bitmapDescriptorFromVector(R.drawable.icon_car_idle, mobile.getAlias()) : mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE
                                        ? bitmapDescriptorFromVector(R.drawable.icon_car_stationary, mobile.getAlias()) : bitmapDescriptorFromVector(R.drawable.icon_car_passive, mobile.getAlias());


                                markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                markerOptions.title(mobile.getAlias());
                                markerOptions.icon(bitmapDescriptor);
                                marker = googleMap.addMarker(markerOptions);
                            }

                            // Only a non-null marker has its anchor set and is stored, so the list
                            // holds no nulls added here.
                            if(marker != null) {
                                marker.setAnchor(0.5f, 0.5f);
                                mobileMarkersList.add(marker);
                            }

                            if(Config.is_cluster_switch) marker.setVisible(false);
                        }
                    }
                }
            }

        }

        googleMap.setOnMarkerClickListener(marker -> clusterManager != null ? clusterManager.onMarkerClick(marker) : onMarkerClick(marker));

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
                // position's zoom; for example, with cameraPositionMobile still null, the
                // camera goes to the active mobile's coordinates with 18.
                float zoom = 18;
                if (cameraPositionMobile != null) {
                    zoom = cameraPositionMobile.zoom;
                }

                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(new LatLng(Config.activeMobile.getPosLatitude(),
                        Config.activeMobile.getPosLongitude()));
                builder.zoom(zoom);
                CameraPosition cameraPosition = builder.build();
                // Saved so the next call reads this same value back when it builds its position.
                cameraPositionMobile = cameraPosition;
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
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

                // The cluster manager is cleared and clustered when present, then reset and set
                // up again, so it is rebuilt with the new icon style.
                if(getClusterManager(MapFragment.this) != null) {
                    getClusterManager(MapFragment.this).clearItems();
                    getClusterManager(MapFragment.this).cluster();
                }

                resetClusterManager(MapFragment.this);
                callSetUpClusterer(MapFragment.this);

                // Every marker is removed and the list is emptied, so the next
                // setMobileMarkers finds nothing to match, keeps anyMarkerMatched false, and creates all markers
                // again with the new icon style.
                for (Marker m : (List<Marker>) getMobileMarkersList(MapFragment.this)) {
                    if (m != null) {
                        m.remove();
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
                            getLastAddresses(MapFragment.this).clear();
                            getLastAddressesLoc(MapFragment.this).clear();

                            // The in-memory recent lists are replaced with the full stored sets,
                            // in HashSet order rather than selection order.
                            getLastAddresses(MapFragment.this).addAll(addressesLastSelected);
                            getLastAddressesLoc(MapFragment.this).addAll(addressesLastSelectedLoc);

                        } else {
                            // With no stored addresses, the first selection starts both sets with
                            // a single entry each.
                            List<String> addressesLastSelected1 = new ArrayList<String>();
                            List<String> addressesLastSelectedLoc1 = new ArrayList<String>();
                            if(addressesLastSelected1.contains(Config.activeAddress)){
                                getLastAddresses(MapFragment.this).clear();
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

                            getLastAddresses(MapFragment.this).clear();
                            getLastAddresses(MapFragment.this).addAll(addressesLastSelected);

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

    /**
     * The adapter is created only once and kept, so later calls just reload Config.mobileList into
     * it; the layout manager is replaced on every call.
     */
    private void setRecyclerMobiles()
    {
        recyclerViewMobiles.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerViewMobiles.setLayoutManager(layoutManager);

        if(mobileSearchAdapter == null){
            mobileSearchAdapter = new MobileSearchAdapter();
            recyclerViewMobiles.setAdapter(mobileSearchAdapter);
        }
        mobileSearchAdapter.UpdateData(Config.mobileList);

        // The clicked position indexes the adapter's myDataset, so it only picks the right mobile
        // while that list matches the rows on screen.
        ItemClickSupport.addTo(recyclerViewMobiles).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // Mobile and address focus are switched on and point focus off before the map is
                // focused, so the calls below run with those flags set.
                Config.activeMobile = mobileSearchAdapter.myDataset.get(position);
                setSelected(true);
                Config.focusMobile = true;
                Config.focusPoint = false;
                Config.focusAddress = true;

                // Both animators are paused, then reset along with the circle and current marker,
                // so the new selection starts without the previous animation state.
                if(rippleAnimator != null && rippleAnimator.isRunning())
                    rippleAnimator.pause();
                if(valueAnimator != null && valueAnimator.isRunning())
                    valueAnimator.pause();

                resetAnimators(MapFragment.this);
                circle = null;
                currentMarker = null;
                showFrameSearch(false);
                showFrameMap(true);
                hideKeyboard();
                setFocus();
                showBottomSheetLayout(Config.focusMobile);

                // Remember the selected mobile in the list of recent searches
                SharedPreferences preferences = getActivity().getSharedPreferences("Mobiles", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();

                // A copy is made because the set returned by getStringSet must not be changed in
                // place; the empty default sends the first ever selection to the else branch.
                HashSet<String> lastMobileList = new HashSet<>(preferences.getStringSet("mobiles", new HashSet<>()));
                // With existing history, a label is added and written only when missing, and
                // lastMobiles always mirrors the stored set; for example stored {"A"} plus a
                // selection of "B" stores {"A","B"}.
                if(lastMobileList.size() != 0)
                {
                    if(!lastMobileList.contains(Config.activeMobile.getAliasAndDriverInfo())) {
                        lastMobileList.add(Config.activeMobile.getAliasAndDriverInfo());
                        edit.putStringSet("mobiles", lastMobileList);
                    }
                    lastMobiles.clear();
                    lastMobiles.addAll(lastMobileList);
                }
                else{
                    // With no history, the single label is turned into a set by convertListToSet
                    // and stored as the first entry.
                    List<String> lastMobileAdd = new ArrayList<>();
                    if(lastMobileAdd.contains(Config.activeMobile.getAliasAndDriverInfo())) {
                        lastMobiles.clear();
                        return;
                    }
                    else{
                        lastMobileAdd.add(Config.activeMobile.getAliasAndDriverInfo());
                        lastMobileList = MobileSearchAdapter.convertListToSet(lastMobileAdd);
                        edit.putStringSet("mobiles", lastMobileList);
                        lastMobiles.clear();
                        lastMobiles.addAll(lastMobileList);
                    }
                }
                // apply() saves in the background; the editor holds a change only if a label was
                // put above.
                edit.apply();
                hideKeyboard();
                showBottomSheetLayout(Config.focusMobile);
            }
        });
    }

    /**
     * Same setup as the mobile list but fed from Config.customerPointList, with the adapter also
     * created only once.
     */
    private void setRecyclerPoints()
    {
        recyclerViewPoints.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerViewPoints.setLayoutManager(layoutManager);

        if(pointSearchAdapter == null){
            pointSearchAdapter = new PointSearchAdapter();
            recyclerViewPoints.setAdapter(pointSearchAdapter);
        }
        pointSearchAdapter.UpdateData(Config.customerPointList);

        ItemClickSupport.addTo(recyclerViewPoints).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // Only point focus is set here; the mobile and address flags keep whatever values
                // they already had.
                Config.activePoint = pointSearchAdapter.myDataset.get(position);
                setSelected(true);
                Config.focusPoint = true;
                showFrameSearch(false);
                showFrameMap(true);
                hideKeyboard();
                setFocus();

                // Remember the selected point in the list of recent searches
                SharedPreferences preferences = getActivity().getSharedPreferences("Points", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();

                // Recent points are stored by name under "points" in the "Points" preferences, so
                // two points that share a name count as one entry.
                HashSet<String> lastPointList = new HashSet<>(preferences.getStringSet("points", new HashSet<>()));
                if(lastPointList.size() != 0){
                    if(!lastPointList.contains(Config.activePoint.getName())){
                        lastPointList.add(Config.activePoint.getName());
                        edit.putStringSet("points",  lastPointList);
                    }
                    lastPoints.clear();
                    lastPoints.addAll(lastPointList);
                }
                else{
                    List<String> lastPointAdd = new ArrayList<>();
                    if(lastPointAdd.contains(Config.activePoint.getName())) {
                        lastPoints.clear();
                        return;
                    }
                    else {
                        lastPointAdd.add(Config.activePoint.getName());
                        lastPointList = PointSearchAdapter.convertListToSet(lastPointAdd);
                        edit.putStringSet("points", lastPointList);
                        lastPoints.clear();
                        lastPoints.addAll(lastPointList);
                    }

                }
                edit.apply();
            }
        });

    }

    /**
     * Each button moves the camera one zoom level via CameraUpdateFactory and does nothing while
     * the map is null.
     */
    private void setZoomButtonListener()
    {
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(googleMap == null)
                    return;
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(googleMap == null)
                    return;
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    private void setTrafficSwitchListener()
    {
        trafficSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The early return skips work when the switch already matches the stored flag,
                // which also covers the setChecked call below.
                if(Config.is_traffic_switch == isChecked)
                    return;

                Config.is_traffic_switch = isChecked;

                // The cache is loaded first, then only the traffic flag is changed before it is
                // saved again.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setTrafficIsEnabled(isChecked);
                cache.setCache();

                setTraffic(isChecked);
            }
        });
        // The listener is attached before setChecked, so restoring the saved state calls it, but
        // the equality check returns at once and the cache is not rewritten.
        trafficSwitch.setChecked(Config.is_traffic_switch);
    }

    /**
     * Shows or hides the traffic layer of the map.
     */
    protected void setTraffic(boolean isChecked)
    {
        if(googleMap != null){
            if(isChecked)
                googleMap.setTrafficEnabled(true);
            else
                googleMap.setTrafficEnabled(false);
        }
    }

    /**
     * Both buttons are always restyled, so exactly one looks selected: border4 and light text for
     * the chosen one, border3 and blue text for the other.
     */
    private void setSatelliteSelected()
    {
        satellite.setBackground(getResources().getDrawable(R.drawable.border4));
        transit.setBackground(getResources().getDrawable(R.drawable.border3));
        satelliteText.setTextColor(getResources().getColor(R.color.light));
        transitText.setTextColor(getResources().getColor(R.color.blue));
    }

    private void setTransitSelected()
    {
        transit.setBackground(getResources().getDrawable(R.drawable.border4));
        satellite.setBackground(getResources().getDrawable(R.drawable.border3));
        transitText.setTextColor(getResources().getColor(R.color.light));
        satelliteText.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Showing the panel reloads recent addresses, mobiles and points every time; hiding uses GONE
     * so the panel takes no layout space.
     */
    private void showLasts(Boolean show)
    {
        if(show)
        {
            lasts.setVisibility(View.VISIBLE);
            getLastAddresses();
            getLastMobiles();
            getLastPoints();
        }
        else
            lasts.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh animator that repeats a 2000 ms cycle forever from the start, interpolating
     * both holders as floats with an accelerate-decelerate curve.
     */
    private void showRipples(LatLng myLatLng)
    {
        createDrawable(myLatLng);
        rippleAnimator = new ValueAnimator();
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.setRepeatMode(ValueAnimator.RESTART);
        rippleAnimator.setValues(radiusHolder, transparencyHolder);
        rippleAnimator.setDuration(2000);
        rippleAnimator.setEvaluator(new FloatEvaluator());
        rippleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Redraws the ripple overlay around the active mobile on every animation frame
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                // Frames are skipped when no mobile is active or the fragment has no context,
                // because the colors below come from the context's resources.
                if(Config.activeMobile == null)
                    return;

                if(getContext() == null)
                    return;
                if(getContext().getResources() == null)
                    return;

                // If any of the ripple drawing objects is missing, they are rebuilt at the active
                // mobile's current position.
                if(gradientDrawable == null || bitmap == null || circle == null)
                    createDrawable(new LatLng(Config.activeMobile.getPosLatitude(),
                                              Config.activeMobile.getPosLongitude()));

                float radius = (float) animator.getAnimatedValue("radius");
                float transparency = (float) animator.getAnimatedValue("transparency");

                if(!animator.isRunning())
                    circle.setPosition(new LatLng(Config.activeMobile.getPosLatitude(),
                                                   Config.activeMobile.getPosLongitude()));

                // The animated radius is doubled into the overlay's dimension, so a radius of 50
                // gives a width of 100.
                circle.setDimensions(radius * 2);
                circle.setTransparency(transparency);

                // mutate() gives this drawable its own state, so recoloring it does not change
                // other drawables loaded from the same resource.
                gradientDrawable.mutate();
                // Moving gives green, ROLANTED gives yellow, and any other status gives
                // transparent.
                gradientDrawable.setColor((Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING) ?
                        getContext().getResources().getColor(R.color.ripple_green) : (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED) ?
                        getContext().getResources().getColor(R.color.ripple_yellow) :
                        getContext().getResources().getColor(android.R.color.transparent));
                gradientDrawable.invalidateSelf();
                // A new bitmap is drawn every frame at the drawable's intrinsic size and set as
                // the overlay image; createBitmap throws if that width or height is not positive.
                bitmap = Bitmap.createBitmap((int)gradientDrawable.getIntrinsicWidth(), (int)gradientDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                gradientDrawable.draw(canvas);
                circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));

                // Moving or ROLANTED mobiles keep the animator running and show the ripple; stable
                // or passive ones pause it and hide it, and any other status leaves things as they
                // are.
                if(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING || Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED) {
                    if(rippleAnimator != null && !rippleAnimator.isRunning())
                        rippleAnimator.start();
                    circle.setVisible(true);
                    gradientDrawable.setVisible(true, true);
                }
                if(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE || Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_PASSIVE) {
                    rippleAnimator.pause();
                    circle.setVisible(false);
                    gradientDrawable.setVisible(false, true);
                }
            }
        });
        // Starting once is enough; later frames keep it running or pause it based on the mobile's
        // status.
        rippleAnimator.start();
    }

    /**
     * Returns without changes when clustering is switched off or a mobile is focused, leaving the
     * current markers in place.
     */
    protected void setUpClusterer() {

        if(!Config.is_cluster_switch)
            return;
        if(Config.focusMobile)
            return;
        // Without Google Play services no map is handed over, so there is nothing to cluster.
        if(googleMap == null)
            return;

        // Tear down the previous clustering state before building a new one
        if(renderer != null)
            renderer.onRemove();
        if(algorithm != null)
            algorithm.clearItems();

        if(clusterManager != null){
            clusterManager.removeItems(Config.mobileList);
            clusterManager.clearItems();
            clusterManager.cluster();
        }
        // Both references are dropped so the objects built below replace them completely.
        clusterManager = null;
        markerManager = null;

        if(googleMap != null)
            googleMap.clear();
        // The marker list is cleared and refilled by setMobileMarkers only when a mobile list
        // exists.
        if(Config.mobileList != null){
            if(mobileMarkersList == null)
                mobileMarkersList = new ArrayList<>();
            mobileMarkersList.clear();
            setMobileMarkers();
        }

        markerManager = new MarkerManager(googleMap);
        clusterManager = new ClusterManager<>(getContext(), googleMap, markerManager);

        // Mobiles are always added; points are added to the same algorithm only when the point
        // switch is on and the list is non-null.
        algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
        algorithm.addItems(Config.mobileList);

        if(Config.is_point_switch)
            if(Config.pointList != null)
                algorithm.addItems(Config.pointList);

        // The renderer needs the cluster manager, so it is created after it and before being
        // attached.
        renderer = new MobileRenderer(getContext(), googleMap, clusterManager);

        clusterManager.setAlgorithm(algorithm);
        clusterManager.setRenderer(renderer);

        // This fragment receives both cluster clicks and single-item clicks.
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);

        clusterManager.getRenderer().setAnimation(false);

        googleMap.setOnCameraIdleListener(clusterManager);

        googleMap.setOnInfoWindowClickListener(clusterManager);

        // When a camera move is cancelled, rendering is reset and clustering rerun so the markers
        // match the final view.
        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                if(clusterManager != null){
                    clusterManager.getRenderer().onRemove();
                    clusterManager.cluster();
                }
            }
        });

        // runOnUiThread runs addClusterItems at once when already on the UI thread, otherwise
        // it is queued there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addClusterItems();
            }
        });
    }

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
        // Clears the map only when a close click is pending, clustering is on and no mobile
        // is focused; onBackPressed sets exactly this state (clickClose true, focusMobile false)
        // right before calling here.
        if (Config.clickClose && Config.is_cluster_switch && !Config.focusMobile && googleMap != null) {

            googleMap.clear();
        }

        // Shows the clicked refresh icon while the refresh runs; every exit path of the callback
        // puts tools_2 back.
        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2_clicked));
        if (Config.activeMobile != null) {
            // Records the old marker position and id before the refresh can replace
            // Config.activeMobile.
            markerOldPosition = this.currentMarker != null ? this.currentMarker.getPosition() : new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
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

                                        resetMapIconsTask(MapFragment.this);
                                        getRefreshButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                        return;
                                    }

                                    // Clears the in-flight marker first, so the next TimerTask can
                                    // start a new single-mobile fetch.
                                    setFetchSingleMobileTask(MapFragment.this, null);
                                    setRefresh(MapFragment.this, true);
                                    setSingleMobile(MapFragment.this, (SingleMobile) output);

                                    if (getSingleMobile(MapFragment.this) == null) {
                                        resetMapIconsTask(MapFragment.this);
                                        getRefreshButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                        callRefresh(MapFragment.this);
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
                                        getClusterManager(MapFragment.this).clearItems();
                                        getClusterManager(MapFragment.this).cluster();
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
                                            Config.defaultLatLngBoundsBuilder.include(marker.getPosition());
                                        }
                                    }

                                    // Moving and ROLANTED mobiles get a pulsing circle, green for
                                    // moving and yellow for ROLANTED; any other status pauses the
                                    // animator and hides the circle.
                                    if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ||
                                            Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED)) {
                                        if (getRippleAnimator(MapFragment.this) != null && !getRippleAnimator(MapFragment.this).isRunning()) {
                                            getRippleAnimator(MapFragment.this).start();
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

                                            getCircle(MapFragment.this).setImage(BitmapDescriptorFactory.fromBitmap(getBitmap(MapFragment.this)));
                                            getCircle(MapFragment.this).setVisible(true);
                                            getGradientDrawable(MapFragment.this).setVisible(true, true);

                                            // The circle is moved to the mobile's latest stored
                                            // coordinates.
                                            getCircle(MapFragment.this).setPosition(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                                        }
                                    } else if (getRippleAnimator(MapFragment.this) != null) {
                                        if (getRippleAnimator(MapFragment.this).isRunning()) {
                                            getRippleAnimator(MapFragment.this).pause();
                                        }
                                        getCircle(MapFragment.this).setVisible(false);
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
                                            builder.target(new LatLng(Config.activeMobile.getPosLatitude(),
                                                    Config.activeMobile.getPosLongitude()));
                                            // zoom level
                                            builder.zoom(18.0F);
                                            setCameraPositionMobile(MapFragment.this, builder.build());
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
                                    resetMapIconsTask(MapFragment.this);
                                }
                            });
                            setFetchSingleMobileTask(MapFragment.this, fetchSingleMobileTask);
                            getRunner().executeAsync(getFetchSingleMobileTask(MapFragment.this));
                        } else {
                            resetMapIconsTask(MapFragment.this);
                            getRefreshButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                            callRefresh(MapFragment.this);
                        }
                    } else {
                        // all mobile fetch
                        callingcount = 0;
                        // Here the icons task is released first, before the redraw, unlike the
                        // focused path.
                        resetMapIconsTask(MapFragment.this);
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
     * asynchronously, then builds the location API client.
     */
    @Override
    public void created(Bundle bundle) {

        mMapView = (MapView) view.findViewById(R.id.mapView);

        mMapView.onCreate(bundle);

        MapsInitializer.initialize(getActivity());

        mMapView.getMapAsync(new GoogleMapReadyCallback(this, 0));

        // Builds the Google API client with the location API
        googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addApi(LocationServices.API).build();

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
     * Reads the saved map options back into Config, then wires the bottom sheet, filter, switch
     * and button listeners in order; the filter button starts visible.
     */
    @Override
    public void handler() {

        Cache cache = new Cache(getContext());
        cache.getCache();
        Config.is_traffic_switch = cache.getTrafficIsEnabled();
        Config.is_cluster_switch = cache.getClusterIsEnabled();
        Config.is_mobile_tag_switch = cache.getMobileTagEnabled();
        Config.satellite = cache.getIsMapTypeSatellite();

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
     * dialog. all map gestures are enabled first, whatever branch follows.
     */
    @Override
    public void onBackPressed() {
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        }
        if (frameSearch.getVisibility() == View.VISIBLE) {
            searchCloseBtn.callOnClick();
        } else if (mapSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            cancelButtonClick(true);
        } else if (locationButton.isSelected()) {
            locationButton.callOnClick();
        }
        else {
            // Clearing focus pauses both animators, drops currentMarker, resets all three focus
            // flags and the search query, hides the sheet, restores the default camera and sets
            // clickClose, so the following TimerTask runs the clear() step at its top.
            if (Config.focusMobile || Config.focusPoint || Config.focusAddress) {
                if (rippleAnimator != null) {
                    if (rippleAnimator.isRunning()) {
                        rippleAnimator.pause();
                    }
                }
                if (valueAnimator != null) {
                    if (valueAnimator.isRunning()) {
                        valueAnimator.pause();
                    }
                }
                // The old marker is hidden only when clustering is on.
                if (currentMarker != null && Config.is_cluster_switch) {
                    currentMarker.setVisible(false);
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
        for (Mobile item : (Collection<Mobile>) cluster.getItems()) {
            builder.include(item.getPosition());
        }
        LatLngBounds bounds = builder.build();
        try {
            // Derived from the screen size, e.g. 1080x2160 pixels gives 980 and 2060, with 98,
            // (int)(980 * 0.1), as the last argument. Any exception from the camera update is
            // printed and ignored.
            int padding = (getResources().getDisplayMetrics().widthPixels) - 100;
            int padding1 = (getResources().getDisplayMetrics().heightPixels) - 100;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding, padding1, (int) (padding * 0.1));
            googleMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Finds the first marker of the cluster manager's marker collection whose position equals the item's; with no
     * match it returns false, and it also returns false after handling a match.
     */
    @Override
    public boolean onClusterItemClick(Mobile item) {

        Marker marker = null;
        for (Marker m : (Collection<Marker>) this.clusterManager.getMarkerCollection().getMarkers()) {
            if (m.getPosition().equals(item.getPosition())) {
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

            marker.setVisible(true);
            onMarkerClick(marker);
        } else {
            marker.setVisible(false);
            if (googleMap != null) {
                googleMap.clear();
            }
            clusterManager.clearItems();
            clusterManager.cluster();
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
            mMapView.onDestroy();
        }

        // Dropping the task references lets the destroyed fragment stop holding its running tasks.
        mapIconsTask = null;
        fetchSingleMobileTask = null;


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Each old mobile marker is removed and the list is cleared, so a repeated
        // onMapReady starts with no tracked mobile markers.
        if (mobileMarkersList != null) {
            for (Marker marker : mobileMarkersList) {
                marker.remove();
            }
            mobileMarkersList.clear();
        }

        if (iconArray == null)
            setIconArray();

        googleMap = map;
        googleMap.setTrafficEnabled(Config.is_traffic_switch);
        UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);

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
            permission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);


            if (permission) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Each non-null fix is stored in Config.myPosition, and null fixes are ignored.
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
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
            marker.setVisible(false);
            // The tapped marker is swapped for the list entry whose title matches, so the
            // focus logic below works on the tracked instance.
            List<Marker> markers = mobileMarkersList;
            for (Marker reader : markers) {
                String id = reader.getTitle();
                if (id.equals(marker.getTitle())) {
                    reader.setVisible(true);
                    marker = reader;
                    break;
                }
            }

            // Tapping the mobile that is already focused (its title equals the active alias) opens
            // the options dialog instead of refocusing. The dialog is created once and reused.
            if (Config.focusMobile
                    && Config.isNotNull(marker.getTitle())) {
                if (Config.activeMobile != null
                        && Config.isNotNull(Config.activeMobile.getAlias())
                        && marker.getTitle().equals(Config.activeMobile.getAlias())) {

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

            if (rippleAnimator != null)
                rippleAnimator.pause();

            valueAnimator = null;
            rippleAnimator = null;

            circle = null;

            if (clusterManager != null) {
                clusterManager.removeItems((List) Config.mobileList);
                if (Config.pointList != null)
                    clusterManager.removeItems((List) Config.pointList);
                clusterManager.clearItems();
                clusterManager.cluster();
            }

            // Selection is published through Config so setFocus and the dialogs see the new
            // mobile. The old position and id are recorded for later comparison.
            Config.activeMobile = getMobile(marker);
            currentMarker = marker;
            currentMarker.setVisible(false);
            Config.focusMobile = true;
            focusButton.setSelected(Config.focusClickMap);
            markerOldPosition = currentMarker.getPosition();
            if (Config.activeMobile != null)
                markerOldId = Config.activeMobile.getMobile();

            if (circle != null)
                circle.setPosition(markerOldPosition);

            setFocus();

            return true;
        }

        // The address branch takes priority over the point branch when both conditions hold. Its
        // dialog is created on first use and then reused.
        if (ControlAddress) {


            marker.showInfoWindow();
            if (locMarker != null)
                locMarker.showInfoWindow();

            if (addressOptionsDialog == null)
                addressOptionsDialog = new AddressOptionsDialog(getContext());
            addressOptionsDialog.init();

        } else if (ControlPoint) {


            // With no point focused, whether the info window is shown decides the case. When it is
            // not, the point becomes the active and focused point. When it is, the info window is
            // hidden, the marker is made visible, and any open point dialog is dismissed.
            if (!Config.focusPoint) {
                boolean shown;
                shown = marker.isInfoWindowShown();
                if (!shown) {
                    marker.showInfoWindow();
                    Config.activePoint = getPoint(marker);
                    // Returning false hands the tap back to the map's default marker handling when
                    // the marker maps to no point.
                    if (Config.activePoint == null)
                        return false;
                    Config.focusPoint = true;
                    setFocus();

                } else {
                    marker.hideInfoWindow();
                    marker.setVisible(true);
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
                marker.setVisible(true);


                if (Config.activePoint == null) {
                    Config.activePoint = getPoint(marker);

                }

                if (Config.activePoint == null)
                    return false;

                if (pointMarker != null) {
                    pointMarker.showInfoWindow();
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
            mMapView.onPause();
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
            mMapView.onStop();
        }

    }

    public void pointSwitch(Boolean bool) {


        // Every point marker is shown or hidden by bool.
        if (bool)
            for (Marker point : pointMarkersList)
                point.setVisible(true);
        else
            for (Marker point : pointMarkersList)
                point.setVisible(false);


        // The old clusterer is cleared and clustered once more and then discarded, so setUpClusterer
        // builds a fresh one.
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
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

    /**
     * Applies a newly chosen focus target; when no flag is set, only the bottom sheet is hidden.
     */
    public void setFocus() {
        if(Config.focusPoint) {

            if(pointMarker != null)
                pointMarker.setVisible(true);

            showFilterMobilesButton(false);

            // Clearing the other flags keeps point focus exclusive, so a later call cannot fall
            // into the mobile or address branch.
            Config.focusMobile = false;
            Config.focusAddress = false;

            if(locMarker != null)
                locMarker.remove();
            currentMarker=null;

            // Both animators are paused so no ripple keeps running once a point has focus.
            if(rippleAnimator!=null)
                if (rippleAnimator.isRunning())
                    rippleAnimator.pause();
            if(valueAnimator!=null)
                if(valueAnimator.isRunning())
                    valueAnimator.pause();

            showBottomSheetLayout(false);

            mapSearch.setQuery(Config.activePoint.getName(),false);
            // With clustering on and points loaded, the marker and camera steps are skipped; only
            // the search text and the cleanup above apply.
            if (!Config.is_cluster_switch || Config.pointList.size()<=0) {
                LatLng ll = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
                markerOptionsPoints = new MarkerOptions()
                                        .position(ll)
                                        .icon(Config.activePoint.getTyp() < 0 ? null : pointIcons[(int) Config.activePoint.getTyp()])
                                        .title(Config.activePoint.getName());

                // The previous point marker is removed before the new one is added, so pointMarker
                // holds the only point marker.
                if (pointMarker != null)
                    pointMarker.remove();

                pointMarker = googleMap.addMarker(markerOptionsPoints);
                pointMarker.showInfoWindow();

                CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
                cameraPositionPoint = builder.build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));

                // The bounds hold a single position, so the padding decides how closely the camera
                // frames it.
                LatLngBounds.Builder b = new LatLngBounds.Builder().include(ll);

                // The map size given for the bounds is the screen minus 200 px each way; on a 1080
                // x 1920 screen, width is 880, height is 1720 and padding is (int)(880 * 0.20) =
                // 176.
                final int width = getResources().getDisplayMetrics().widthPixels - 200;
                final int height = getResources().getDisplayMetrics().heightPixels - 200;
                final int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), width, height, padding);
                googleMap.animateCamera(cu);

                // locationButton is selected only when the stored user position lies inside the
                // visible region and the zoom is at least 12. With the user on screen after the
                // zoom-18 move it is selected; otherwise it is not.
                float maxZoom = 12.0f;
                locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(
                        new LatLng(latitudeF, longitudeF)) &&
                        googleMap.getCameraPosition().zoom >= maxZoom);
            }
        }
        else if(Config.focusMobile) {
            showFilterMobilesButton(false);

            // A one-element array so the loop can set the result; it stays false when mobileList
            // or activeMobile is null.
            final boolean[] isContain = {false};

            if (Config.mobileList != null & Config.activeMobile != null) {
                for (Mobile mobile : Config.mobileList) {
                    if (mobile != null) {
                        if (mobile.getMobile() == Config.activeMobile.getMobile()) {
                            isContain[0] = true;
                            break;
                        }
                    }
                }
            }

            // A mobile no longer in the list clears the search through the close button's click
            // handler, and nothing else in this branch runs.
            if(!isContain[0]) {
                searchCloseBtn.callOnClick();
                return;
            }

            Config.focusPoint= false;
            Config.focusAddress= false;
            if(locMarker != null)
                locMarker.remove();

            if(pointMarker != null)
                pointMarker.remove();

            if(valueAnimator!=null)
                if(valueAnimator.isRunning())
                    valueAnimator.pause();

            if(Config.activeMobile != null) {
                // Moving and ROLANTED statuses set Config.focusClickMap, which focusButton
                // mirrors. setFocusAfter uses it to recentre the camera and to allow animateCar;
                // any other status clears it.
                if(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ||
                        Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED)
                    Config.focusClickMap = true;
                else
                    Config.focusClickMap = false;
            }

            focusButton.setSelected(Config.focusClickMap);
            if(googleMap != null)
                googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickMap);

            cancelButtonClick(!refresh);
            // Posting to sheetFrameMobile defers the margin update to the view's message queue, so it
            // runs after the current call returns.
            sheetFrameMobile.post(new Runnable() {
                @Override
                public void run() {
                    callSetMargins(MapFragment.this, getFocusButton(MapFragment.this), (int) getResources().getDimension(R.dimen.share_trip_peek));
                }
            });

            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }

            // The mobile's marker comes from getMarkerByTitle; with no match the branch ends
            // before the camera moves.
            currentMarker = getMarkerByTitle();
            if (currentMarker == null)
                return;

            LatLng ll = new LatLng(currentMarker.getPosition().latitude, currentMarker.getPosition().longitude);
            CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
            cameraPositionMobile = builder.build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));

            float maxZoom = 12.0f;
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(
                    new LatLng(latitudeF, longitudeF)) &&
                    googleMap.getCameraPosition().zoom >= maxZoom);

            mapSearch.setQuery(Config.activeMobile.getAlias(), false);

            if(Config.activeMobile != null) {
                if(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ||
                        Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED) {
                    // showRipples is called while rippleAnimator is null; once the animator exists
                    // it is restarted instead.
                    if (rippleAnimator == null)
                        showRipples(currentMarker.getPosition());
                    else
                        rippleAnimator.start();

                    // mutate gives this drawable its own state, so the color change does not
                    // spread to other drawables from the same resource. Green marks a moving
                    // mobile, yellow a ROLANTED one.
                    gradientDrawable.mutate();
                    gradientDrawable.setColor(
                            (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ?
                                    getContext().getResources().getColor(R.color.ripple_green) :
                                    getContext().getResources().getColor(R.color.ripple_yellow))
                    );
                    gradientDrawable.invalidateSelf();
                    // The drawable is rendered into a new ARGB_8888 bitmap at its intrinsic size,
                    // which must be positive or createBitmap throws; the bitmap becomes the circle
                    // overlay's image.
                    bitmap = Bitmap.createBitmap(
                            gradientDrawable.getIntrinsicWidth(),
                            gradientDrawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    gradientDrawable.draw(canvas);

                    circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                    circle.setVisible(true);

                    gradientDrawable.setVisible(true, true);
                    circle.setPosition(currentMarker != null ? currentMarker.getPosition() :
                            new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                } else {
                    // For other statuses the ripple is paused and hidden only while it is running;
                    // an animator that is already paused is left as it is.
                    if(rippleAnimator!=null) {
                        if (rippleAnimator.isRunning()) {
                            rippleAnimator.pause();
                            gradientDrawable.setVisible(false, true);
                        }
                    }
                }
            }

            // Runs after the camera, search text and ripple are set for the focused mobile.
            singleMobileTask();
        }
        else if(Config.focusAddress) {

            // With no active address the flag is reset before any marker or animator is touched,
            // and nothing else changes.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }

            Config.focusMobile = false;
            Config.focusPoint = false;

            if(pointMarker != null)
                pointMarker.remove();

            if(rippleAnimator!=null)
                if (rippleAnimator.isRunning())
                    rippleAnimator.pause();
            if(valueAnimator!=null)
                if(valueAnimator.isRunning())
                    valueAnimator.pause();

            showFilterMobilesButton(false);
            showBottomSheetLayout(false);

            currentMarker = null;

            mapSearch.setQuery(Config.activeAddressStr, false);

            LatLng ll = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            markerOptionsAddress = new MarkerOptions()
                                    .position(ll)
                                    .icon(bitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i))
                                    .title(Config.activeAddressStr);

            // Removing the old address marker first keeps a single one in locMarker.
            if (locMarker != null)
                locMarker.remove();

            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.showInfoWindow();

            LatLngBounds.Builder b = new LatLngBounds.Builder().include(ll);

            // Same framing as for points: single-position bounds inside the screen size less 200
            // px, with 20 percent of that width as padding.
            final int width = getResources().getDisplayMetrics().widthPixels - 200;
            final int height = getResources().getDisplayMetrics().heightPixels - 200;
            final int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), width, height, padding);
            googleMap.animateCamera(cu);

            float maxZoom = 12.0f;
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(
                    new LatLng(latitudeF, longitudeF)) &&
                    googleMap.getCameraPosition().zoom >= maxZoom);
        }
        else
            showBottomSheetLayout(false);
    }

    /**
     * Refreshes a focus already chosen, using the same flag order. It repeats the marker and
     * camera work, and for a mobile it updates the ripple and the follow behavior.
     */
    public void setFocusAfter() {
        if(Config.focusPoint) {
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null)
                locMarker.remove();
            currentMarker = null;
            showBottomSheetLayout(false);

            showFilterMobilesButton(false);

            mapSearch.setQuery(Config.activePoint.getName(), false);

            LatLng ll = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            markerOptionsPoints = new MarkerOptions()
                                .position(ll)
                                .icon(Config.activePoint.getTyp() < 0 ? null : pointIcons[(int)Config.activePoint.getTyp()])
                                .title(Config.activePoint.getName());

            pointMarker = googleMap.addMarker(markerOptionsPoints);
            pointMarker.showInfoWindow();

            // The camera goes straight to the point at zoom 18, with no bounds framing.
            CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
            cameraPositionPoint = builder.build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));
        }
        else if(Config.focusMobile){
            // Called before the null check, so it runs even when the branch then stops for a
            // missing active mobile.
            cancelButtonClick(!refresh);
            Config.focusAddress = false;
            Config.focusPoint = false;

            if(locMarker != null)
                locMarker.remove();

            if(pointMarker != null)
                pointMarker.remove();

            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }

            sheetFrameMobile.post(new Runnable() {
                @Override
                public void run() {
                    callSetMargins(MapFragment.this, getFocusButton(MapFragment.this), (int) getResources().getDimension(R.dimen.share_trip_peek));
                }
            });

            // Relies on currentMarker as setFocus left it; when that lookup found nothing, the
            // ripple, camera and animation steps are skipped.
            if(currentMarker == null)
                return;

            // Ripple and follow work run only when the marker sits exactly on the mobile's
            // reported coordinates; any difference in either double skips the whole block.
            if (Config.activeMobile != null)
                if (currentMarker.getPosition().latitude == Config.activeMobile.getPosLatitude() && currentMarker.getPosition().longitude == Config.activeMobile.getPosLongitude()) {

                    if(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ||
                            Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED) {
                        if (rippleAnimator == null)
                            showRipples(currentMarker.getPosition());

                        // The animator is started only when not running, so repeated refreshes do
                        // not restart the ripple.
                        if (rippleAnimator != null && !rippleAnimator.isRunning())
                            rippleAnimator.start();

                        gradientDrawable.mutate();
                        gradientDrawable.setColor(
                                (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ?
                                        getContext().getResources().getColor(R.color.ripple_green) :
                                        getContext().getResources().getColor(R.color.ripple_yellow))
                        );
                        gradientDrawable.invalidateSelf();
                        bitmap = Bitmap.createBitmap(
                                gradientDrawable.getIntrinsicWidth(),
                                gradientDrawable.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap);
                        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        gradientDrawable.draw(canvas);

                        circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                        circle.setVisible(true);

                        gradientDrawable.setVisible(true, true);
                        circle.setPosition(currentMarker.getPosition());
                    }
                    else {
                        // A mobile with another status and no ripple ever created ends the method
                        // here, so the camera and animation steps below do not run.
                        if(rippleAnimator==null)
                            return;

                        if (rippleAnimator.isRunning())
                            rippleAnimator.pause();

                        circle.setVisible(false);

                        gradientDrawable.setVisible(false, true);
                    }

                    // While focusClickMap is set, each refresh recentres the camera on the
                    // mobile's reported position at zoom 18.
                    if (Config.focusClickMap) {
                        LatLng ll = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
                        CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
                        cameraPositionMobile = builder.build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
                    }

                    // When the stored marker no longer matches the active alias, it is looked up
                    // again with getMarkerByTitle.
                    if(currentMarker != null)
                        if(!currentMarker.getTitle().equals(Config.activeMobile.getAlias()))
                            currentMarker = getMarkerByTitle();

                    // animateCar runs only when the same moving mobile is seen on repeated
                    // refreshes. The first call for mobile 42 stores 42 in markerOldId; the next
                    // call with 42 animates.
                    if (Config.focusClickMap) {
                        if (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING) {
                            if (markerOldId == Config.activeMobile.getMobile())
                                animateCar();
                            else
                                markerOldId = Config.activeMobile.getMobile();
                        }
                    }
                }
        }
        else if(Config.focusAddress) {

            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }

            Config.focusMobile = false;
            Config.focusPoint = false;

            if (pointMarker != null)
                pointMarker.remove();

            // The close button is shown so the address search can be cleared.
            searchCloseBtn.setVisibility(View.VISIBLE);

            currentMarker = null;

            mapSearch.setQuery(Config.activeAddressStr, false);

            LatLng ll = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            markerOptionsAddress = new MarkerOptions()
                                    .position(ll)
                                    .icon(bitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i))
                                    .title(Config.activeAddressStr);

            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.showInfoWindow();

            // Here the address is centred at zoom 18 directly, not framed by bounds as in
            // setFocus.
            CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
            cameraPositionAddress = builder.build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionAddress));

            showBottomSheetLayout(false);

            showFilterMobilesButton(false);
        }
        else
            showBottomSheetLayout(false);
    }

    /**
     * Fills the sheet from singleMobile and tripSummaryInfo. With no mobile yet, it starts a fetch
     * and returns; that fetch's chain later calls this method again.
     */
    public void setSingleMobileData() {
        if (singleMobile == null) {
            singleMobileTask();
            return;
        }
        mobile = singleMobile;
        // Rewrites the alias text only when the shown text differs from the mobile's alias.
        if (!alias.getText().equals(mobile.getAlias()))
            alias.setText(mobile.getAlias());
        // Resolves the active mobile by alias when none is set; if that lookup also fails, the
        // method returns and every field below keeps its previous value.
        if (Config.activeMobile == null)
            Config.activeMobile = Config.findMobileByAlias(mobile.getAlias());
        if (Config.activeMobile == null)
            return;
        else if (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING)
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_green), null, null, null);
        else if (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED)
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_yellow), null, null, null);
        else if (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE)
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_red), null, null, null);
        else if (Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_PASSIVE)
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_gray), null, null, null);
        address.setText(mobile.getLbsLocation());

        // Each fill passes the share_trip_peek dimension to the behavior; getDimension returns
        // pixels, and the cast truncates them to an int.
        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.share_trip_peek));
        // Speed is truncated, not rounded: a posSpeed of 57.9 shows as "57" plus the speedUnit
        // string.
        speedMobile1.setText((int) mobile.getPosSpeed() + " " + getResources().getString(R.string.speedUnit));
        timeMobile1.setText(mobile.getPosTimestampStrtime());
        mobileKm.setText((int) mobile.getTotalDistanceTravelled() + "");
        nearestPoint.setText(mobile.getLbsCustomerPoint());
        nearestPoint2.setText(mobile.getLbsPoint());
        // Joins latitude and longitude with a comma at full double precision, e.g.
        // "41.0151,28.9795".
        loc.setText(mobile.getPosLatitude() + "," + mobile.getPosLongitude());
        group.setText(mobile.getGroupname());
        lastDriver.setText(mobile.getDriverInfo());
        description.setText(mobile.getAciklama());
        timeUnitMobile.setText(getResources().getString(R.string.timeUnit));
        // Distance goes through Math.round, while max speed, idle total and duration are
        // truncated: 12.6 shows as 13 for distance but 12 for the others.
        if (!(tripSummaryInfo == null)) {
            mesafe.setText(Math.round(tripSummaryInfo.getDistance()) + "");
            maxSpeed.setText((int) tripSummaryInfo.getSpeedMax() + "");
            rolanti.setText((int) tripSummaryInfo.getRolantiTotal() + "");
            timeMobile.setText((int) tripSummaryInfo.getDuration() + "");
        } else {
            mesafe.setText("");
            maxSpeed.setText("");
            rolanti.setText("");
            timeMobile.setText("");
        }
        if (mobileBottomSheetBehavior == null)
            setBottomSheetMobile();
        // The sheet is brought up only while the map panel is visible; from the search panel the
        // fields are filled but the sheet's state is left alone.
        if (MapFragment.this.frameMap.getVisibility() == View.VISIBLE)
            showBottomSheet();
        // Resets Config.fromMobiles after the sheet has been filled.
        if (Config.fromMobiles) {
            Config.fromMobiles = false;
        }
    }

    /**
     * Binds every view field from the inflated layout, and registers this fragment as
     * MainActivity.Current's active fragment and as instance.
     */
    @Override
    public void setViewRef(View v) {
        MainActivity.Current.activeFragment = this;
        instance = this;
        filterMobilesBtn = (ImageButton) v.findViewById(R.id.filterMobiles);
        searchCloseBtn = (AppCompatImageButton) v.findViewById(R.id.searchCloseBtn);
        mapSearch = (com.obvatra.vts.infomobil.util.SearchView) v.findViewById(R.id.mapSearch);
        frameMap = (FrameLayout) v.findViewById(R.id.frameLayoutMap);
        frameSearch = (CoordinatorLayout) v.findViewById(R.id.frameLayoutSearch);
        recyclerViewAddresses = (RecyclerView) v.findViewById(R.id.recyclerAddresses);
        recyclerViewMobiles = (RecyclerView) v.findViewById(R.id.recyclerMobiles);
        recyclerViewPoints = (RecyclerView) v.findViewById(R.id.recyclerPoints);
        recyclerViewLastMobiles = (RecyclerView) v.findViewById(R.id.recyclerLastMobiles);
        recyclerViewLastAddresses = (RecyclerView) v.findViewById(R.id.recyclerLastAddresses);
        recyclerViewLastPoints = (RecyclerView) v.findViewById(R.id.recyclerLastPoints);
        lytLastPoints = (FrameLayout) v.findViewById(R.id.lytLastPoints);
        frmPointSwitch = (FrameLayout) v.findViewById(R.id.frmPointSwitch);
        pointsFrame = (FrameLayout) v.findViewById(R.id.pointsFrame);
        mobilesFrame = (FrameLayout) v.findViewById(R.id.mobilesFrame);
        addressesFrame = (FrameLayout) v.findViewById(R.id.addressesFrame);
        relateds = (NestedScrollView) v.findViewById(R.id.relatedScrollView);
        lasts = (NestedScrollView) v.findViewById(R.id.lastScrollView);
        // bottomSheetMap is assigned inside the argument, so this one line sets both
        // bottomSheetMap and mapSheetBehavior.
        mapSheetBehavior = BottomSheetBehavior.from(bottomSheetMap = (AppBarLayout) v.findViewById(R.id.bottomSheetMap));
        satellite = (FrameLayout) v.findViewById(R.id.satellite);
        transit = (FrameLayout) v.findViewById(R.id.transit);
        satelliteText = (TextView) v.findViewById(R.id.satelliteText);
        transitText = (TextView) v.findViewById(R.id.transitText);
        mMapView = (MapView) v.findViewById(R.id.mapView);
        clusterSwitch = (Switch) v.findViewById(R.id.clusterSwitch);
        trafficSwitch = (Switch) v.findViewById(R.id.trafficSwitch);
        mobileTagSwitch = (Switch) v.findViewById(R.id.mobileTagSwitch);
        pointsSwitch = (Switch) v.findViewById(R.id.pointsSwitch);
        bottomSheetButton = (ImageButton) v.findViewById(R.id.bottomSheetButton);
        refreshButton = (ImageButton) v.findViewById(R.id.refreshButton);
        locationButton = (ImageButton) v.findViewById(R.id.locationButton);
        zoomInButton = (FrameLayout) v.findViewById(R.id.zoomInButton);
        zoomOutButton = (FrameLayout) v.findViewById(R.id.zoomOutButton);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorL);
        cancelButton = (ImageButton) v.findViewById(R.id.cancelButtonMap);
        filter = (ImageButton) v.findViewById(R.id.filterMap);
        alias = (TextView) v.findViewById(R.id.aliasMobile);
        // These views are assigned without casts and rely on the generic return type of
        // findViewById.
        timeMobile = v.findViewById(R.id.timeMobile);
        mesafe = v.findViewById(R.id.distanceMobile);
        maxSpeed = v.findViewById(R.id.maxSpeedMobile);
        rolanti = v.findViewById(R.id.rolantiMobile);
        timeMobile1 = (TextView) v.findViewById(R.id.timeMobile1);
        speedMobile1 = (TextView) v.findViewById(R.id.speedMobile1);
        address = (TextView) v.findViewById(R.id.addressMobile);
        timeUnitMobile = (TextView) v.findViewById(R.id.timeUnitMobile);
        mobileKm = (TextView) v.findViewById(R.id.mobileKm);
        nearestPoint = (TextView) v.findViewById(R.id.nearestPoint);
        nearestPoint2 = (TextView) v.findViewById(R.id.nearestPoint2);
        loc = (TextView) v.findViewById(R.id.loc);
        group = (TextView) v.findViewById(R.id.group);
        lastDriver = (TextView) v.findViewById(R.id.last_driver);
        description = (TextView) v.findViewById(R.id.description);
        sheetFrameMobile = v.findViewById(R.id.sheetFrameMobile);
        mobileBottomSheet = (AppBarLayout) v.findViewById(R.id.bottom_sheet_mobile);
        focusButton = (ImageButton) v.findViewById(R.id.focusButton);
        frameLayoutSearchView = (FrameLayout) v.findViewById(R.id.frameLayoutSearchView);
        layoutS = (LinearLayout) v.findViewById(R.id.loayoutS);
    }

    /**
     * Shows the mobile sheet and swaps the location and zoom controls for the focus button. When a
     * point or address is focused, the sheet view is set GONE, but the behavior calls and control
     * swaps still run.
     */
    public void showBottomSheet() {
        mobileBottomSheet.setVisibility(Config.focusPoint || Config.focusAddress ? View.GONE : View.VISIBLE);
        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.share_trip_peek));
        // Every show collapses the sheet; showFrameSearch hides the map sheet, and
        // showBottomSheetLayout checks whether the map sheet is expanded.
        mobileBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        locationButton.setVisibility(View.GONE);
        zoomInButton.setVisibility(View.GONE);
        zoomOutButton.setVisibility(View.GONE);
        focusButton.setVisibility(View.VISIBLE);
    }

    /**
     * b is Config.focusMobile when the caller is showFrameMap, and false from showFrameSearch.
     * With b true, the sheet is hidden first if the map sheet is open or the dialog is showing,
     * then shown unless the map sheet is expanded or the dialog is showing. So with mapBottomSheetOpen true and no
     * dialog, the sheet ends up shown.
     */
    public void showBottomSheetLayout(Boolean b) {
        // A focused point or address hides the sheet first; a later showBottomSheet keeps it GONE
        // anyway under the same flags.
        if (Config.focusPoint || Config.focusAddress) {
            hideBottomSheet();
        }
        if (b) {
            if (mapBottomSheetOpen) {
                hideBottomSheet();
            } else if (mobileOptionsDialog != null) {
                if (mobileOptionsDialog.isShowing()) {
                    hideBottomSheet();
                }
            }
            if (mapSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                // The dialog check comes before showBottomSheet, so an open options dialog keeps
                // the sheet hidden.
                if (mobileOptionsDialog != null)
                    if (mobileOptionsDialog.isShowing()) {
                        return;
                    }
                showBottomSheet();
            }
        } else {
            // With b false, an open map sheet or a showing dialog hides the sheet and ends the
            // method early.
            if (mapBottomSheetOpen) {
                hideBottomSheet();
                return;
            } else if (mobileOptionsDialog != null) {
                if (mobileOptionsDialog.isShowing()) {
                    hideBottomSheet();
                    return;
                }
            }
            // The sheet is hidden when no mobile is focused, or when a mobile is focused and the
            // search panel is visible. A focused mobile with the search panel hidden leaves the
            // sheet as it is.
            if (!Config.focusMobile) {
                hideBottomSheet();
            } else {
                if (frameSearch.getVisibility() == View.VISIBLE) {

                    hideBottomSheet();
                }
            }
        }
    }

    /**
     * Showing the map panel restyles the search box for it (margins 5,5,5,0 and the search and
     * border6 backgrounds). It then reapplies the sheet rules with Config.focusMobile as the flag.
     * Hiding the panel changes only its visibility.
     */
    public void showFrameMap(boolean b) {
        if (b) {
            frameMap.setVisibility(View.VISIBLE);
            setMargins(frameLayoutSearchView, 5, 5, 5, 0);
            if (Config.focusMobile) {
                showBottomSheetLayout(true);
            } else {
                showBottomSheetLayout(false);
            }
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
            mapSearch.setBackground(getContext().getResources().getDrawable(R.drawable.border6));
        } else {
            frameMap.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the search panel hides the sheet and the map sheet, empties the
     * query, and gives the search box a transparent frame and the plain border.
     */
    public void showFrameSearch(boolean b) {
        if (b) {
            setMargins(frameLayoutSearchView, 8, 5, 0, 0);
            showBottomSheetLayout(false);
            mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            frameSearch.setVisibility(View.VISIBLE);
            // The second call matters when a mobile is focused. The first call returned without
            // hiding because frameSearch was not yet visible; now it is VISIBLE, so this call
            // hides the sheet.
            if (MapFragment.this.mobileBottomSheet.getVisibility() == View.VISIBLE) {
                showBottomSheetLayout(false);
            }
            // Resets the query text to empty each time the search panel opens.
            mapSearch.setQuery("", false);
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
            mapSearch.setBackground(getContext().getResources().getDrawable(R.drawable.border));
        } else {
            frameSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Starts one fetch of the active mobile's data, unless one is already pending. The sheet is
     * hidden until a result comes back.
     */
    public void singleMobileTask() {
        if (fetchSingleMobileTask != null)
            return;
        mobileBottomSheet.setVisibility(View.GONE);
        fetchSingleMobileTask = new FetchSingleMobileTask(getContext(), new AsyncResponse() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void processFinish(Object output) {
                // A callback arriving after the task field was cleared is ignored.
                if (fetchSingleMobileTask == null)
                    return;
                fetchSingleMobileTask = null;
                // A null result starts a new fetch immediately; this repeats until a non-null
                // result arrives.
                if (output == null) {
                    singleMobileTask();
                } else {
                    singleMobile = (SingleMobile) output;
                    if (singleMobile == null) {
                        singleMobileTask();
                    } else {
                        // Takes Config.mobileList and Config.pointList out of the cluster manager
                        // and adds them again; the whole step is skipped while clusterManager
                        // is null.
                        if (clusterManager != null) {
                            clusterManager.removeItems(Config.mobileList);
                            if (Config.pointList != null)
                                clusterManager.removeItems(Config.pointList);
                            clusterManager.clearItems();
                            clusterManager.cluster();
                            addClusterItems();
                        }
                        // Replaces Config.activeMobile with the list entry of the same alias and
                        // copies the fetched total distance into it, so the shared list carries
                        // the new figure.
                        Config.activeMobile = Config.findMobileByAlias(singleMobile.getAlias());
                        if (Config.activeMobile != null) {
                            Config.activeMobile.setTotalDistanceTravelled(singleMobile.getTotalDistanceTravelled());
                            if (currentMarker != null) {
                                // With the tag switch on, icons are built from drawable resources
                                // together with the alias; with it off, prebuilt descriptors are
                                // used. In both branches, a moving mobile whose marker's title
                                // equals the alias and whose green index is 0 or more gets its
                                // indexed green icon; otherwise status picks idle, stationary or
                                // passive.
                                if (mobileTagSwitch.isChecked()) {
                                    if (currentMarker != null && currentMarker.getTitle().equals(Config.activeMobile.getAlias()) && Config.activeMobile != null && Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING && currentGreenMarkerResourceIndex > -1) {
                                        currentMarker.setIcon(bitmapDescriptorFromVector(callGetIconDrawable(currentGreenMarkerResourceIndex), Config.activeMobile.getAlias()));
                                    } else {
                                        currentMarker.setIcon(bitmapDescriptorFromVector(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? R.drawable.icon_car_active_08 : Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? R.drawable.icon_car_idle : Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive, Config.activeMobile.getAlias()));
                                    }
                                } else if (Config.activeMobile != null) {
                                    if (currentMarker.getTitle().equals(Config.activeMobile.getAlias()) && Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING && currentGreenMarkerResourceIndex > -1) {
                                        currentMarker.setIcon(iconArray[currentGreenMarkerResourceIndex]);
                                    } else {
                                        // Index mapping: moving is 1, ROLANTED 2, STABLE 3, and
                                        // any other status 4; slot 0 is never picked here.
                                        currentMarker.setIcon(mobileIcons[Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? 1 : Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? 2 : Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? 3 : 4]);
                                    }
                                }
                                currentMarker.setAnchor(0.5f, 0.5f);
                                // Sends the marker to the active mobile's coordinates through
                                // setEndPosition, then reveals the sheet hidden when the fetch
                                // began. Without a current marker, the sheet stays hidden until
                                // setSingleMobileData brings it up.
                                setEndPosition(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                                mobileBottomSheet.setVisibility(View.VISIBLE);
                            }
                            // Fetches today's trip summary for the active mobile's id. Only a
                            // non-null result is stored and triggers setSingleMobileData; on a
                            // null result the sheet keeps its old trip values.
                            getRunner().executeAsync(new FetchTripSummaryInfoTask(getContext(), getTodaysDate(), String.valueOf(Config.activeMobile.getMobile()), new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {
                                    if (output != null) {
                                        tripSummaryInfo = (TripSummaryInfo) output;
                                        setSingleMobileData();
                                    }
                                }
                            }));
                        }
                    }
                }
            }
        });
        // Runs the task through getRunner. Because the callback clears the field before doing
        // anything else, it can start the next fetch itself.
        getRunner().executeAsync(fetchSingleMobileTask);
    }

  public static MapFragment newInstance() {
    return new MapFragment();
  }

  /**
   * Maps an index to one of eight car icons. Indices 1 to 7 select icons _02 to _08, and any other
   * value, including 0 and negatives, falls to _01. For example, index 3 returns
   * icon_car_active_04.
   */
  private int getIconDrawable(int index) {
    switch (index) {
      case 1:
        return R.drawable.icon_car_active_02;
      case 2:
        return R.drawable.icon_car_active_03;
      case 3:
        return R.drawable.icon_car_active_04;
      case 4:
        return R.drawable.icon_car_active_05;
      case 5:
        return R.drawable.icon_car_active_06;
      case 6:
        return R.drawable.icon_car_active_07;
      case 7:
        return R.drawable.icon_car_active_08;
      default:
        return R.drawable.icon_car_active_01;
    }
  }

  private void setCancelButtonListener() {
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelButtonClick(Boolean.TRUE);
      }
    });
  }

  private void setFilterDrawable() {
    // Shows the filter drawable while Config.mobilesFiltered is true and filter2 otherwise. The
    // filter dialog calls this again after a change so the button follows the state.
    filterMobilesBtn.setImageDrawable(getResources().getDrawable(Config.mobilesFiltered ? R.drawable.filter : R.drawable.filter2));
  }

  private void setFilterMobilesButtonListener() {
    filterMobilesBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A new dialog is built on every tap and seeded with the current group and status code, so
        // it opens showing the filter already in force.
        FilterMobilesView filterMobilesView = new FilterMobilesView(getContext(), R.style.BaseBottomSheetDialog);
        filterMobilesView.initView(Config.getFilterGroup(), Config.filter_status_code);
        filterMobilesView.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {

            // Refetches only when the group key or the status code really changed. Dismissing
            // without a change leaves the markers and Config as they were. The group key read from
            // Config must not be null, because equals is called on it.
            if(!Config.getFilterGroup().getGroupKey().equals(filterMobilesView.groupName.getGroupKey())
            || Config.filter_status_code != filterMobilesView.statusCode) {

              // Written before the fetch is started, since the fetch reads the group back through
              // Config.getFilterGroup() and Config.filter_status_code.
              Config.filter_group = filterMobilesView.groupName;
              Config.filter_status_code = filterMobilesView.statusCode;

              setFilterDrawable();

              // The list may still be null if no markers were made yet. It is cleared here so the
              // later bounds fit only sees markers created after the new data arrives.
              if (mobileMarkersList != null) {
                for (Marker m : mobileMarkersList) {
                  m.remove();
                }

                mobileMarkersList.clear();
              }

              // Kept in a field so the async callback can dismiss it, then set to null once the
              // result comes back.
              loadingDialog = new LoadingDialog(getContext());
              loadingDialog.init(Boolean.TRUE);
              loadingDialog.show();

              getRunner().executeAsync(new FetchGroupMobilesAccordingToStatusTask(getContext(), Config.getFilterGroup().getGroupKey(), Config.filter_status_code, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                  if(loadingDialog != null) {
                    loadingDialog.dismiss();
                  }

                  loadingDialog = null;

                  // With no output the dialog is already gone and the marker list stays empty,
                  // while Config.mobileList keeps the previous data.
                  if (output == null) {
                    return;
                  }

                  // Unchecked cast: the task's result is taken to be a List of Mobile.
                  Config.mobileList = ((List<Mobile>) output);

                  setUpClusterer();
                  icons();
                  fitCameraToMobiles();
                }
              }));
            }
          }
        });

        filterMobilesView.show();
      }
    });
  }

  /**
   * Fits the camera to the mobile markers, as after a filter.
   */
  protected void fitCameraToMobiles() {
    // This check only passes if mobileMarkersList was filled again after the filter cleared it.
    // Otherwise the camera stays where it is.
    if (mobileMarkersList != null && mobileMarkersList.size() > 0) {

      // A fresh builder keeps old bounds from widening the fit. With two markers,
      // the box spans exactly those two positions.
      Config.defaultLatLngBoundsBuilder = new LatLngBounds.Builder();
      for (Marker m : mobileMarkersList) {
        Config.defaultLatLngBoundsBuilder.include(m.getPosition());
      }

      animateCameraDefaultPosition(Boolean.FALSE);
    }
  }

  private void setLocationButtonListener() {
    locationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Either fine or coarse permission is enough. With neither granted, the tap does nothing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

          if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
          }

          // The button's selected state picks the branch. Unselected centres the camera on the
          // user at zoom 12, and selected goes back to the default camera position.
          if (!locationButton.isSelected()) {
            if (location == null) {
              getCurrentLatLong(getContext(), MainActivity.Current);
            }

            CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
            // If location is still null even after getCurrentLatLong was called, the camera
            // targets Config.turkeyPosition.
            cameraPosition.target(location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : Config.turkeyPosition);
            cameraPosition.zoom(12.0f);
            CameraPosition cameraPositionNew = cameraPosition.build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionNew));
          } else {
            animateCameraDefaultPosition(Boolean.FALSE);
          }
        }
      }
    });
  }

  private void setOnFocusButtonClick() {
    focusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Flips the shared focus flag and mirrors it in the button's selected state, so other code
        // reading Config.focusClickMap sees the same mode.
        Config.focusClickMap = !Config.focusClickMap;
        focusButton.setSelected(Config.focusClickMap);
        if (googleMap == null)
          return;

        // Centring only happens when an active mobile exists. Without one, turning focus on acts
        // like the off branch. The zoom-18 position is kept in cameraPositionMobile.
        if(Config.focusClickMap && Config.activeMobile != null){
          googleMap.getUiSettings().setAllGesturesEnabled(false);

          CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
          cameraPosition.target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
          cameraPosition.zoom(18.0f);
          cameraPositionMobile =  cameraPosition.build();
          googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
        }else{
          googleMap.getUiSettings().setAllGesturesEnabled(true);
        }
      }
    });
  }

  /**
   * The show helpers below switch between VISIBLE and GONE. GONE also frees the layout space,
   * unlike INVISIBLE.
   */
  private void showFilterMobilesButton(boolean show) {
    filterMobilesBtn.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void showRecyclerViewMobile(boolean show) {
    mobilesFrame.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void showRecyclerViewPoint(boolean show) {
    pointsFrame.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void showRecyclerViewAddress(boolean show) {
    addressesFrame.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void showRelateds(Boolean show) {
    relateds.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void showValeView() {
    // Navigation goes through the static MainActivity.Current, so it needs that activity to be
    // set.
    MainActivity.Current.changeOtherFragment(ValeFragment.newInstance(), "Vale", "ValeFragment", null);
  }

  /**
   * Empty callback: a connection gives the fragment nothing to do.
   */
  @Override
  public void onConnected(Bundle bundle) {
  }

  @Override
  public void onConnectionSuspended(int cause) {
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // A submitted query takes the same path as typed text, so submitting and typing give the same
    // result.
    return onTextChange(query);
  }

    public static AddressSearchAdapter getAddressSearchAdapter(MapFragment fragment) {
        return fragment.addressSearchAdapter;
    }

    public static CountDownTimer getAddressSearchDownTimer(MapFragment fragment) {
        return fragment.addressSearchDownTimer;
    }

    public static float getAnimatedFraction(MapFragment fragment) {
        return fragment.animatedFraction;
    }

    public static double getAnimatedLat(MapFragment fragment) {
        return fragment.animatedLat;
    }

    public static double getAnimatedLng(MapFragment fragment) {
        return fragment.animatedLng;
    }

    public static Bitmap getBitmap(MapFragment fragment) {
        return fragment.bitmap;
    }

    public static ImageButton getBottomSheetButton(MapFragment fragment) {
        return fragment.bottomSheetButton;
    }

    public static GroundOverlay getCircle(MapFragment fragment) {
        return fragment.circle;
    }

    public static Boolean getCloseFrameSearch(MapFragment fragment) {
        return fragment.closeFrameSearch;
    }

    public static ClusterManager<Mobile> getClusterManager(MapFragment fragment) {
        return fragment.clusterManager;
    }

    public static int getCurrentGreenMarkerResourceIndex(MapFragment fragment) {
        return fragment.currentGreenMarkerResourceIndex;
    }

    public static Marker getCurrentMarker(MapFragment fragment) {
        return fragment.currentMarker;
    }

    public static LatLng getEndPosition(MapFragment fragment) {
        return fragment.endPosition;
    }

    public static FetchSingleMobileTask getFetchSingleMobileTask(MapFragment fragment) {
        return fragment.fetchSingleMobileTask;
    }

    public static ImageButton getFocusButton(MapFragment fragment) {
        return fragment.focusButton;
    }

    public static FrameLayout getFrameMap(MapFragment fragment) {
        return fragment.frameMap;
    }

    public static CoordinatorLayout getFrameSearch(MapFragment fragment) {
        return fragment.frameSearch;
    }

    public static GoogleMap getGoogleMap(MapFragment fragment) {
        return fragment.googleMap;
    }

    public static GradientDrawable getGradientDrawable(MapFragment fragment) {
        return fragment.gradientDrawable;
    }

    public static BitmapDescriptor[] getIconArray(MapFragment fragment) {
        return fragment.iconArray;
    }

    public static BitmapDescriptor[] getIconArrayOfMobile(MapFragment fragment) {
        return fragment.iconArrayOfMobile;
    }

    public static List<String> getLastAddresses(MapFragment fragment) {
        return fragment.lastAddresses;
    }

    public static List<String> getLastAddressesLoc(MapFragment fragment) {
        return fragment.lastAddressesLoc;
    }

    public static NestedScrollView getLasts(MapFragment fragment) {
        return fragment.lasts;
    }

    public static LoadingDialog getLoadingDialog(MapFragment fragment) {
        return fragment.loadingDialog;
    }

    public static Marker getLocMarker(MapFragment fragment) {
        return fragment.locMarker;
    }

    public static ImageButton getLocationButton(MapFragment fragment) {
        return fragment.locationButton;
    }

    public static double getLocationLatitude(MapFragment fragment) {
        return fragment.latitudeF;
    }

    public static double getLocationLongitude(MapFragment fragment) {
        return fragment.longitudeF;
    }

    public static MapIconsTask getMapIconsTask(MapFragment fragment) {
        return fragment.mapIconsTask;
    }

    public static com.obvatra.vts.infomobil.util.SearchView getMapSearch(MapFragment fragment) {
        return fragment.mapSearch;
    }

    public static BottomSheetBehavior getMapSheetBehavior(MapFragment fragment) {
        return fragment.mapSheetBehavior;
    }

    public static List<Marker> getMobileMarkersList(MapFragment fragment) {
        return fragment.mobileMarkersList;
    }

    public static MobileSearchAdapter getMobileSearchAdapter(MapFragment fragment) {
        return fragment.mobileSearchAdapter;
    }

    public static Switch getMobileTagSwitch(MapFragment fragment) {
        return fragment.mobileTagSwitch;
    }

    public static LatLng getNewPosition(MapFragment fragment) {
        return fragment.newPosition;
    }

    public static Marker getPointMarker(MapFragment fragment) {
        return fragment.pointMarker;
    }

    public static List<Marker> getPointMarkersList(MapFragment fragment) {
        return fragment.pointMarkersList;
    }

    public static PointSearchAdapter getPointSearchAdapter(MapFragment fragment) {
        return fragment.pointSearchAdapter;
    }

    public static Switch getPointsSwitch(MapFragment fragment) {
        return fragment.pointsSwitch;
    }

    public static String getQuery(MapFragment fragment) {
        return fragment.query;
    }

    public static ImageButton getRefreshButton(MapFragment fragment) {
        return fragment.refreshButton;
    }

    public static CountDownTimer getRefreshTimer(MapFragment fragment) {
        return fragment.refreshTimer;
    }

    public static AppCompatImageButton getSearchCloseBtn(MapFragment fragment) {
        return fragment.searchCloseBtn;
    }

    public static SingleMobile getSingleMobile(MapFragment fragment) {
        return fragment.singleMobile;
    }

    public static LatLng getStartPosition(MapFragment fragment) {
        return fragment.startPosition;
    }

    public static ValueAnimator getValueAnimator(MapFragment fragment) {
        return fragment.valueAnimator;
    }

    public static ValueAnimator getRippleAnimator(MapFragment fragment) {
        return fragment.rippleAnimator;
    }

    public static void setAnimatedFraction(MapFragment fragment, float value) {
        fragment.animatedFraction = value;
    }

    public static void setAnimatedLat(MapFragment fragment, double value) {
        fragment.animatedLat = value;
    }

    public static void setAnimatedLng(MapFragment fragment, double value) {
        fragment.animatedLng = value;
    }

    public static void setBitmap(MapFragment fragment, Bitmap value) {
        fragment.bitmap = value;
    }

    public static void setCameraPositionMobile(MapFragment fragment, CameraPosition value) {
        fragment.cameraPositionMobile = value;
    }

    public static void setCloseFrameSearch(MapFragment fragment, Boolean value) {
        fragment.closeFrameSearch = value;
    }

    public static void setCurrentGreenMarkerResourceIndex(MapFragment fragment, int value) {
        fragment.currentGreenMarkerResourceIndex = value;
    }

    public static void setCurrentMarker(MapFragment fragment, Marker value) {
        fragment.currentMarker = value;
    }

    public static void setEndPosition(MapFragment fragment, LatLng value) {
        fragment.endPosition = value;
    }

    public static void setFetchSingleMobileTask(MapFragment fragment, FetchSingleMobileTask value) {
        fragment.fetchSingleMobileTask = value;
    }

    public static void setLoadingDialog(MapFragment fragment, LoadingDialog value) {
        fragment.loadingDialog = value;
    }

    public static void setMapBottomSheetOpen(MapFragment fragment, boolean value) {
        fragment.mapBottomSheetOpen = value;
    }

    public static void setNewPosition(MapFragment fragment, LatLng value) {
        fragment.newPosition = value;
    }

    public static void setRefresh(MapFragment fragment, boolean value) {
        fragment.refresh = value;
    }

    public static void setSelectedFlag(MapFragment fragment, boolean value) {
        fragment.selected = value;
    }

    public static void setSingleMobile(MapFragment fragment, SingleMobile value) {
        fragment.singleMobile = value;
    }

    public static void setTripSummaryInfo(MapFragment fragment, TripSummaryInfo value) {
        fragment.tripSummaryInfo = value;
    }

    public static void resetMapIconsTask(MapFragment fragment) {
        fragment.mapIconsTask = null;
    }

    public static void resetRefreshTimer(MapFragment fragment) {
        fragment.refreshTimer = null;
    }

    public static void resetQuery(MapFragment fragment) {
        fragment.query = null;
    }

    public static void resetAnimators(MapFragment fragment) {
        fragment.valueAnimator = fragment.rippleAnimator = null;
    }

    public static void resetCircle(MapFragment fragment) {
        fragment.circle = null;
    }

    public static void resetClusterManager(MapFragment fragment) {
        fragment.clusterManager = null;
    }

    public static void callAnimateCameraDefaultPosition(MapFragment fragment, Boolean value) {
        fragment.animateCameraDefaultPosition(value);
    }

    public static float callGetBearing(MapFragment fragment, LatLng a, LatLng b) {
        return fragment.getBearing(a, b);
    }

    public static Marker callGetMarkerByTitle(MapFragment fragment) {
        return fragment.getMarkerByTitle();
    }

    public static int callGetNearest(MapFragment fragment, float value) {
        return fragment.getNearest(value);
    }

    public static String callGetTodaysDate(MapFragment fragment) {
        return fragment.getTodaysDate();
    }

    public static void callHideKeyboard(MapFragment fragment) {
        fragment.hideKeyboard();
    }

    public static void callIcons(MapFragment fragment) {
        fragment.icons();
    }

    public static void callRefresh(MapFragment fragment) {
        fragment.refresh();
    }

    public static void callSetCustomerPoints(MapFragment fragment) {
        fragment.setCustomerPoints();
    }

    public static void callSetMobileMarkers(MapFragment fragment) {
        fragment.setMobileMarkers();
    }

    public static void callSetPointIcons(MapFragment fragment) {
        fragment.setPointIcons();
    }

    public static void callSetSatelliteSelected(MapFragment fragment) {
        fragment.setSatelliteSelected();
    }

    public static void callSetTransitSelected(MapFragment fragment) {
        fragment.setTransitSelected();
    }

    public static void callSetUpClusterer(MapFragment fragment) {
        fragment.setUpClusterer();
    }

    public static void callShowFilterMobilesButton(MapFragment fragment, boolean value) {
        fragment.showFilterMobilesButton(value);
    }

    public static void callShowRecyclerViewAddress(MapFragment fragment, boolean value) {
        fragment.showRecyclerViewAddress(value);
    }

    public static void callSetMargins(MapFragment fragment, View v, int bottom) {
        fragment.setMargins(v, 0, 0, 8, bottom);
    }

    private int callGetIconDrawable(int index) {
        return getIconDrawable(index);
    }

    private void setEndPosition(LatLng position) {
        endPosition = position;
    }

    private void setSelected(boolean value) {
        selected = value;
    }
}
