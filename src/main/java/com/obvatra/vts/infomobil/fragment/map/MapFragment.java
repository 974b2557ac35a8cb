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
import com.obvatra.vts.infomobil.widget.keyboardvisibilityevent.Unregistrar;
import java.util.ArrayList;
import java.util.List;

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
    private ValueAnimator valueAnimator, valueAnimator2;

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

    private FrameLayout sheetFrame3;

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
        clusterManager.d(Config.mobileList);

        if (Config.pointList != null) {
            clusterManager.d(Config.pointList);
        }

        clusterManager.a();

        clusterManager.c();

        // Points reach the algorithm only when the point switch setting is on and a point list
        // exists; with the switch off only mobiles are added here.
        if (Config.is_point_switch && Config.pointList != null) {
            Algorithm<Mobile> clusterAlgorithm = clusterManager.d;
            clusterAlgorithm.lock();
            // try/finally makes sure unlock runs even if the call throws, so the algorithm is
            // never left locked.
            try {
                clusterAlgorithm.d(Config.pointList);
            } finally {
                clusterAlgorithm.unlock();
            }
            clusterManager.c();
        }

        // Mobiles go to the algorithm whenever the list exists, whatever the point switch says.
        if (Config.mobileList != null) {
            Algorithm<Mobile> clusterAlgorithm = clusterManager.d;
            clusterAlgorithm.lock();
            try {
                clusterAlgorithm.d(Config.mobileList);
            } finally {
                clusterAlgorithm.unlock();
            }
        }
        clusterManager.c();

    }

    /**
     * Picks between fitting the default bounds and a fixed target at the device's default zoom.
     * With onlyMobiles true, the bounds are used only when more than two mobile markers exist.
     * Otherwise the bounds are used whenever the builder has been created.
     */
    private void animateCameraDefaultPosition(Boolean onlyMobiles) {
        if (onlyMobiles){
            if (mobileMarkersList != null && mobileMarkersList.size() > 2){
                LatLngBounds bounds = Config.defaultLatLngBoundsBuilder.build();
                // The fitted area is the screen minus 200 px each way, padded by 10% of the
                // reduced width. Example: a 1080x1920 screen gives an 880x1720 area and (int)(880
                // * 0.10) = 88 px of padding.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels - 200,
                        MapFragment.this.getResources().getDisplayMetrics().heightPixels - 200,
                        (int) ((getResources().getDisplayMetrics().widthPixels - 200) * 0.10)); // offset from edges of the map 10% of screen
                googleMap.c(cameraUpdate);
            } else {
                googleMap.i(CameraUpdateFactory.newCameraPosition(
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
                googleMap.c(cameraUpdate);

            } else {
                googleMap.c(CameraUpdateFactory.newCameraPosition(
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
                                            if (mobileMarkersList.get(i).c().equals(Config.activeMobile.getAlias())) {
                                                setCurrentMarker(MapFragment.this, mobileMarkersList.get(i));
                                            }
                                        }
                                    }

                                    currentMarker.setPosition(getNewPosition(MapFragment.this));
                                    currentMarker.e();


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
                                            getGoogleMap(MapFragment.this).h().a(false);
                                            CameraPosition cameraPositionGM = new CameraPosition.Builder().target(getNewPosition(MapFragment.this)).zoom(18f).build();
                                            getGoogleMap(MapFragment.this).i(CameraUpdateFactory.newCameraPosition(cameraPositionGM));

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
            mapSheetBehavior.a(BottomSheetBehavior.STATE_HIDDEN);
        }

    }

}
