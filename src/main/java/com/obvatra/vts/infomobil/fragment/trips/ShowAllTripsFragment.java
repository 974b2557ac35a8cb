/*
 * Replays a day's trips on a Google map. Once the map is ready, fetchPositions loads each trip's
 * positions one after another, advancing pos from its own callback, and then draws joined coloured
 * polylines with numbered and start/stop markers. Trip data and the follow-camera flag
 * Config.focusClickTrip live in static Config fields shared with other screens. Playback is a
 * Handler loop that builds one 500 ms ValueAnimator per segment, steered by the index,
 * lastKnownIndex, resumeAnim, stop, end and stopButtonClick fields that the play, stop, cancel and
 * marker-click handlers set.
 */
package com.obvatra.vts.infomobil.fragment.trips;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.ShareTripAllActivity;
import com.obvatra.vts.infomobil.db.FetchPositions;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.map.GoogleMapReadyCallback;
import com.obvatra.vts.infomobil.model.LatLngList;
import com.obvatra.vts.infomobil.model.Position;
import com.obvatra.vts.infomobil.model.Positions;
import com.obvatra.vts.infomobil.model.TripData;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchPositionsTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * onMapReady is where map setup ends and fetching of trip positions begins; nothing is drawn
 * before it runs.
 */
public class ShowAllTripsFragment extends BaseFragment implements OnMapReadyCallback {
    private TextView alias;
    /**
     * Fraction of the running segment animation, from 0 to 1, used to interpolate the car between
     * startPosition and endPosition.
     */
    private float animateFraction;
    private TextView averageSpeed;
    /**
     * Created on first use by setBottomSheetTrips and reused afterwards.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private AppBarLayout bottomSheetTrips;
    private ImageButton cancelButton;
    /**
     * Last bounds update built by defaultZoom.
     */
    private com.google.android.gms.maps.CameraUpdate cameraUpdate;
    private Marker currentMarker;
    /**
     * Zoom the follow camera uses while animating; the focus button switches it between focusZoom
     * and firstZoom.
     */
    private int currentZoom;
    private TextView date;
    /**
     * Result of the task currently being handled; cleared again before the next trip is fetched.
     */
    private FetchPositions fetchPositions;
    /**
     * Non-null while a position query is pending; its callback also checks it to decide whether
     * the result still applies.
     */
    private FetchPositionsTask fetchPositionsTask;
    /**
     * Set once after every trip has loaded, from getCameraPosition().zoom truncated to int, right after
     * defaultZoom has fitted the route.
     */
    private int firstZoom;
    private ImageButton focusButton;
    /**
     * firstZoom plus 2 but never below 14: firstZoom 10 gives 14, firstZoom 13 gives 15.
     */
    private int focusZoom;
    private GoogleMap googleMap;
    /**
     * Nine car icons for 0, 45, ... 360 degrees, picked by getNearest.
     */
    private BitmapDescriptor[] iconArray;
    private LatLngList latLngList;
    private LoadingDialog loadingDialog;
    private TextView location;
    private LinearLayout lytButton;
    private LinearLayout lytPosInfo;
    private MapView mMapView;
    private TextView maxSpeed;
    private TextView name;
    /**
     * End point index of the segment being animated; kept at index + 1 while playing.
     */
    private int next;
    private FrameLayout playPauseButton;
    private ImageView playPauseState;
    private TextView posSpeed;
    private TextView posTimeStamp;
    private LatLng positionDecoded;
    private ImageButton shareButton;
    private Marker startMarker;
    private LatLng startloc;
    private FrameLayout stopButton;
    private Marker stopMarker;
    private LatLng stoploc;
    private TextView totalDistance;
    private TextView totalTime;
    /**
     * Animator for the current segment; null means no playback, which the play button treats as a
     * fresh start.
     */
    private ValueAnimator valueAnimator;
    /**
     * Colour resource ids handed out in order by getColorId.
     */
    private List<Integer> colorIds = new ArrayList();
    /**
     * Shared cursor: getColorId steps it while polylines are drawn, and animateCar later reuses it
     * as the current point index after setting it to -1.
     */
    private int index = 0;
    /**
     * Label for the numbered trip markers, starting at 1 and raised once per entry of
     * polylineStartEndPositions.
     */
    private int numberIndex = 1;
    /**
     * First point of the first trip plus the last point of every trip that has at least two
     * points.
     */
    private List<LatLng> polylineStartEndPositions = new ArrayList();
    /**
     * One LatLngList per trip that returned positions, in fetch order.
     */
    private List<LatLngList> polylines = new ArrayList();
    /**
     * All non-null positions of all trips, concatenated; this is the animation path and the source
     * of every camera bounds.
     */
    private List<LatLng> polylineLatLngs = new ArrayList();
    private List<LatLng> lines = new ArrayList();
    /**
     * Index-aligned with polylineLatLngs: element i is the Position that produced point i, so the
     * info panel can show it for the animation index.
     */
    private List<Position> allPositions = new ArrayList();
    private List<Position> positions = new ArrayList();
    /**
     * True only while the callback for the trip at pos 0 runs.
     */
    private Boolean isStartPoint = false;
    private float speedMaxTotal = 0.0f;
    private float distanceTotal = 0.0f;
    private float timeTotal = 0.0f;
    private float averageSpeedTotal = 0.0f;
    /**
     * When true, animateCar keeps index and next instead of restarting at the first point.
     */
    private Boolean resumeAnim = false;
    /**
     * When true at the end of a runnable pass, the position panel is hidden for that pass; it is
     * cleared at the end of every pass.
     */
    private Boolean endAnim = false;
    /**
     * Set by the stop handler so the next play press restarts from the first point.
     */
    private Boolean stopButtonClick = false;
    /**
     * Set by the stop handler; the running animation pauses and the next runnable pass saves the
     * index without rescheduling.
     */
    private boolean stop = false;
    /**
     * Set by the update listener when the car reaches the stop marker's exact position.
     */
    private boolean end = false;
    // -500 means no paused animation index is stored
    private int lastKnownIndex = -500;
    /**
     * startPosition and endPosition are the current segment's endpoints; newPosition is the last
     * interpolated point, used to skip repeated updates.
     */
    private LatLng startPosition = null;
    private LatLng endPosition = null;
    private LatLng newPosition = null;
    private double currentLat = 0.0d;
    private double currentLng = 0.0d;
    /**
     * Previously drawn polyline; its last point is prepended to the next one drawn.
     */
    List<LatLng> lastLatLngs = null;
    /**
     * Index into Config.showTripDaysTrips of the trip being fetched.
     */
    private int pos = 0;

    /**
     * The argument bundle stays empty; every input comes from Config static fields.
     */
    public static ShowAllTripsFragment newInstance() {
        Bundle args = new Bundle();
        ShowAllTripsFragment fragment = new ShowAllTripsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only sets layoutId; the view references are looked up in setViewRef.
     */
    public ShowAllTripsFragment() {
        this.layoutId = R.layout.fragment_show_all_trips;
    }

    /**
     * Looks up every view this fragment uses by id; the play, state and stop views get visibility
     * 0 here.
     */
    @Override
    public void setViewRef(View v) {
        this.mMapView = (MapView) v.findViewById(R.id.mapView2);
        this.name = (TextView) v.findViewById(R.id.nameTrip);
        this.alias = (TextView) v.findViewById(R.id.aliasTrip);
        this.date = (TextView) v.findViewById(R.id.dateTrip);
        this.cancelButton = (ImageButton) v.findViewById(R.id.cancelButtonTrip);
        this.shareButton = (ImageButton) v.findViewById(R.id.shareButton);
        this.totalDistance = (TextView) v.findViewById(R.id.totalDistance);
        this.totalTime = (TextView) v.findViewById(R.id.totalTime);
        this.averageSpeed = (TextView) v.findViewById(R.id.averageSpeed);
        this.maxSpeed = (TextView) v.findViewById(R.id.maxSpeed);
        this.bottomSheetTrips = (AppBarLayout) v.findViewById(R.id.bottomSheet);
        this.lytButton = (LinearLayout) v.findViewById(R.id.lytButtonTrip);
        this.lytPosInfo = (LinearLayout) v.findViewById(R.id.lyt_pos_info);
        this.focusButton = (ImageButton) v.findViewById(R.id.focusButtonTrip);
        this.playPauseButton = (FrameLayout) v.findViewById(R.id.btn_play_pause);
        this.stopButton = (FrameLayout) v.findViewById(R.id.btn_stop);
        this.playPauseState = (ImageView) v.findViewById(R.id.btn_state_play_pause);
        this.posTimeStamp = (TextView) v.findViewById(R.id.pos_time_stamp);
        this.posSpeed = (TextView) v.findViewById(R.id.pos_speed);
        this.location = (TextView) v.findViewById(R.id.location);
        this.playPauseButton.setVisibility(View.VISIBLE);
        this.playPauseState.setVisibility(View.VISIBLE);
        this.stopButton.setVisibility(View.VISIBLE);
    }

    /**
     * Registers this fragment as MainActivity.Current's active fragment and wires the sheet and
     * buttons.
     */
    @Override
    public void handler() {
        MainActivity.Current.checkedItem("trips");
        MainActivity.Current.activeFragment = this;
        setColorList();
        // setBottomSheet reads Config.showTripDaysTrips.get(0), so that list must hold at least
        // one trip when this runs.
        setBottomSheet();
        setCancelButtonListener();
        setShareButtonListener();
        setOnFocusButtonClick();
        setOnPlayPauseButtonClick();
    }

    /**
     * Shows a loading dialog and, after a one-second CountDownTimer, runs the MapView setup calls
     * and hands a GoogleMapReadyCallback for this fragment to mMapView.getMapAsync.
     */
    @Override
    public void created(final Bundle savedInstanceState) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(getContext());
        }
        this.loadingDialog.init(true);
        this.loadingDialog.show();
        // With millisInFuture and the interval both 1000 ms the timer works as a one-shot delay,
        // so onTick is left empty.
        new CountDownTimer(1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cancel();
                if (ShowAllTripsFragment.this.mMapView == null) {
                    return;
                }
                ShowAllTripsFragment.this.mMapView.onCreate(savedInstanceState);
                ShowAllTripsFragment.this.mMapView.onResume();
                try {
                    MapsInitializer.initialize(ShowAllTripsFragment.this.getActivity());
                } catch (Exception e) {
                    // A failing MapsInitializer.initialize is only logged through FSLog; the
                    // remaining setup still runs.
                    FSLog.setLog(e.getMessage());
                }
                ShowAllTripsFragment.this.mMapView.getMapAsync(new GoogleMapReadyCallback(ShowAllTripsFragment.this, 1));
            }
        }.start();
    }

    /**
     * Stores the map, applies the configured map type, clears collected route points and centres
     * on Config.turkeyPosition at the device's default zoom; one second later it starts loading
     * trip positions.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        this.googleMap = mMap;
        // iconArray must be filled before animateCar, which reads iconArray[0] when it creates the
        // car marker; the icons need the maps SDK initialised, which it is once the map is ready.
        setIconArray();
        Config.setMapType(mMap);
        this.polylineLatLngs.clear();
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (this.googleMap != null) {
            // The inverse of Config.focusClickTrip is passed here, the same mapping the focus
            // button and the animation listener use.
            this.googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
        }
        CameraPosition cameraPosition = new CameraPosition.Builder().target(Config.turkeyPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        new CountDownTimer(1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cancel();
                // Collections.reverse works in place on the shared static list, so every reader of
                // Config.showTripDaysTrips sees the new order; it only runs while the list is
                // newest first, so a later onMapReady call keeps the order.
                if (Config.showTripDaysTrips.size() > 1 && Config.showTripDaysTrips.get(0).getStartPosTimeStamp().compareTo(Config.showTripDaysTrips.get(Config.showTripDaysTrips.size() - 1).getStartPosTimeStamp()) > 0) {
                    Collections.reverse(Config.showTripDaysTrips);
                }
                // Cleared so the fetch callbacks build a fresh list of per-trip Positions.
                Config.allTripsPositions = null;
                ShowAllTripsFragment.this.fetchPositions();
            }
        }.start();
    }

    /**
     * Resets the trip cursor so a later fetchPositions call begins with the first trip; a fetch
     * chain still running keeps its cursor.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.fetchPositionsTask == null) {
            this.pos = 0;
        }
        if (this.mMapView != null && this.googleMap != null) {
            this.mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (this.mMapView != null && this.googleMap != null) {
            this.mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.stopButton != null) {
            // Runs the stop handler first so the animator is cancelled while the views it uses are
            // still referenced.
            this.stopButton.callOnClick();
        }
        // With the task nulled, a result that arrives later returns at its first check and the
        // fetch chain stops.
        this.fetchPositionsTask = null;
        if (this.mMapView != null) {
            this.mMapView.onDestroy();
        }
        this.mMapView = null;
        this.googleMap = null;
        this.colorIds = null;
        this.positionDecoded = null;
        this.name = null;
        this.alias = null;
        this.date = null;
        this.cancelButton = null;
        this.loadingDialog = null;
        this.polylines = null;
        this.polylineLatLngs = null;
        this.fetchPositions = null;
        this.positions = null;
        this.lines = null;
        this.latLngList = null;
        this.lytButton = null;
        this.lytPosInfo = null;
        this.playPauseButton = null;
        this.stopButton = null;
        this.playPauseState = null;
        this.focusButton = null;
        this.posTimeStamp = null;
        this.posSpeed = null;
        this.location = null;
        this.valueAnimator = null;
        this.cameraUpdate = null;
        this.iconArray = null;
        this.currentMarker = null;
        this.startPosition = null;
        this.endPosition = null;
        this.newPosition = null;
        this.allPositions = null;
        this.startloc = null;
        this.stoploc = null;
        this.startMarker = null;
        this.stopMarker = null;
    }

    /**
     * Fills the summary sheet from Config: alias of the selected mobile, date of the first trip,
     * mean of the per-trip average speeds, highest per-trip max speed, and distance and time taken
     * from Config.showTrip.
     */
    private void setBottomSheet() {
        if (this.bottomSheetBehavior == null) {
            setBottomSheetTrips();
        }
        this.bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.all_trip_peek));
        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Falls back to the active mobile when none was chosen for trips; its alias is read just
        // below.
        if (Config.selectedMobileTrip == null) {
            Config.selectedMobileTrip = Config.activeMobile;
        }
        this.name.setText("");
        this.name.setVisibility(View.GONE);
        this.alias.setText(Config.selectedMobileTrip.getAlias());
        // The first 8 characters of the start timestamp are the date part, given to
        // Config.getDateStr with offsets 0, 4 and 6. An empty trip list throws at this get(0).
        String tempDate = Config.showTripDaysTrips.get(0).getStartPosTimeStamp().substring(0, 8);
        String mDate = Config.getDateStr(getActivity(), tempDate, 0, 4, 6);
        this.date.setText(mDate);
        // Plain sum of averages and running maximum of maxima: averages 40 and 60 with maxima 80
        // and 95 give a mean of 50 and a max of 95.
        for (TripData showTripDaysTrip : Config.showTripDaysTrips) {
            this.averageSpeedTotal += showTripDaysTrip.getSpeedAvg();
            if (showTripDaysTrip.getSpeedMax() > this.speedMaxTotal) {
                this.speedMaxTotal = showTripDaysTrip.getSpeedMax();
            }
        }
        // When Config.showTrip is null, distance and time stay at 0.
        if (Config.showTrip != null) {
            this.distanceTotal = Config.showTrip.getDistanceTotal();
            this.timeTotal = Config.showTrip.getTimeTotal();
        }
        // Every trip weighs the same in this mean, whatever its length or duration.
        this.averageSpeedTotal /= Config.showTripDaysTrips.size();
        BigDecimal distance_total;
        try {
            // Metres become kilometres rounded half up to one decimal: 12345 gives 12.3, 5000
            // gives 5.0.
            distance_total = new BigDecimal(this.distanceTotal / 1000.0f).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            // new BigDecimal(double) throws NumberFormatException for NaN or infinite values; such
            // values are shown as 0.
            distance_total = new BigDecimal(0);
        }
        BigDecimal time_total;
        try {
            time_total = new BigDecimal(this.timeTotal);
        } catch (NumberFormatException e) {
            time_total = new BigDecimal(0);
        }
        BigDecimal speed_average;
        try {
            speed_average = new BigDecimal(this.averageSpeedTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            speed_average = new BigDecimal(0);
        }
        BigDecimal speed_max;
        try {
            speed_max = new BigDecimal(this.speedMaxTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            speed_max = new BigDecimal(0);
        }
        // Removing ".0" prints whole kilometre values as integers: 5.0 shows 5, while 12.3 stays
        // 12.3.
        this.totalDistance.setText(String.valueOf(distance_total.floatValue()).replace(".0", ""));
        // intValue truncates toward zero: a time of 125.9 shows 125 and a speed of 57.8 shows 57.
        this.totalTime.setText(String.valueOf(time_total.intValue()));
        this.averageSpeed.setText(String.valueOf(speed_average.intValue()));
        this.maxSpeed.setText(String.valueOf(speed_max.intValue()));
    }

    /**
     * Binds the behaviour to bottomSheetTrips, sets the same peek height as setBottomSheet, and
     * registers a callback that moves the button column when the sheet changes state.
     */
    private void setBottomSheetTrips() {
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetTrips);
        this.bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.all_trip_peek));
        this.bottomSheetBehavior.setHideable(false);
        this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // STATE_EXPANDED sets the button layout's bottom margin to the sheet's full height and
                // STATE_COLLAPSED to the active_trip_peek dimension; other states leave the margin as it
                // is.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ShowAllTripsFragment.setBottomSheetMargin(ShowAllTripsFragment.this.lytButton, bottomSheet.getHeight());
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    ShowAllTripsFragment.setBottomSheetMargin(ShowAllTripsFragment.this.lytButton, (int) ShowAllTripsFragment.this.getResources().getDimension(R.dimen.active_trip_peek));
                }
            }
        });
    }

    /**
     * Left and top margins are zeroed and the right margin is a fixed 8 raw pixels.
     */
    private static void setBottomSheetMargin(LinearLayout layout, int bottom) {
        setMargins(layout, 0, 0, 8, bottom);
    }

    private static void setMargins(View view, int left, int top, int right, int bottom) {
        // Layout params that are not MarginLayoutParams are left untouched; requestLayout makes
        // the changed margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Fourteen colours in the order getColorId hands them out, app colours first and framework
     * holo colours last.
     */
    private void setColorList() {
        this.colorIds.add(R.color.purple);
        this.colorIds.add(R.color.orange);
        this.colorIds.add(R.color.light_blue);
        this.colorIds.add(R.color.green);
        this.colorIds.add(R.color.red2);
        this.colorIds.add(R.color.pink);
        this.colorIds.add(R.color.green2);
        this.colorIds.add(R.color.blue);
        this.colorIds.add(R.color.black);
        this.colorIds.add(R.color.green3);
        this.colorIds.add(R.color.red);
        this.colorIds.add(android.R.color.holo_purple);
        this.colorIds.add(android.R.color.holo_green_light);
        this.colorIds.add(android.R.color.holo_blue_dark);
    }

    /**
     * Slot i holds the icon for i times 45 degrees; slot 8 repeats icon_0 so bearings near 360 get
     * the same icon as bearings near 0.
     */
    private void setIconArray() {
        this.iconArray = new BitmapDescriptor[9];
        this.iconArray[0] = bitmapDescriptorFromVector(R.drawable.icon_0);
        this.iconArray[1] = bitmapDescriptorFromVector(R.drawable.icon_45);
        this.iconArray[2] = bitmapDescriptorFromVector(R.drawable.icon_90);
        this.iconArray[3] = bitmapDescriptorFromVector(R.drawable.icon_135);
        this.iconArray[4] = bitmapDescriptorFromVector(R.drawable.icon_180);
        this.iconArray[5] = bitmapDescriptorFromVector(R.drawable.icon_225);
        this.iconArray[6] = bitmapDescriptorFromVector(R.drawable.icon_270);
        this.iconArray[7] = bitmapDescriptorFromVector(R.drawable.icon__315);
        this.iconArray[8] = bitmapDescriptorFromVector(R.drawable.icon_0);
    }

    private void setCancelButtonListener() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop handler runs first so the animator is cancelled before the back stack is popped on
                // the fragment manager.
                ShowAllTripsFragment.this.stopButton.callOnClick();
                ShowAllTripsFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    private void setShareButtonListener() {
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries no extras.
                ShowAllTripsFragment.this.startActivity(new Intent(ShowAllTripsFragment.this.getContext(), ShareTripAllActivity.class));
            }
        });
    }

    /**
     * Toggles the global Config.focusClickTrip, mirrors it in the button's selected state and
     * chooses the follow zoom: focusZoom when on, firstZoom when off. The map's setAllGesturesEnabled always
     * receives the inverse of the flag.
     */
    private void setOnFocusButtonClick() {
        this.focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.focusClickTrip = !Config.focusClickTrip;
                ShowAllTripsFragment.this.focusButton.setSelected(Config.focusClickTrip);
                if (Config.focusClickTrip) {
                    if (ShowAllTripsFragment.this.googleMap != null) {
                        ShowAllTripsFragment.this.googleMap.getUiSettings().setAllGesturesEnabled(false);
                    }
                    ShowAllTripsFragment.this.currentZoom = ShowAllTripsFragment.this.focusZoom;
                    return;
                }
                if (ShowAllTripsFragment.this.googleMap != null) {
                    ShowAllTripsFragment.this.googleMap.getUiSettings().setAllGesturesEnabled(true);
                }
                ShowAllTripsFragment.this.currentZoom = ShowAllTripsFragment.this.firstZoom;
            }
        });
    }

    /**
     * Play has three cases: a fresh start when no animator exists or stop was pressed, a pause of
     * a running animator, or a resume of a paused one.
     */
    private void setOnPlayPauseButtonClick() {
        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index -1 and lastKnownIndex -500 make animateCar begin at the first point, and
                // resumeAnim false lets it put the car back on startloc. callOnClick on the focus
                // button only runs when focus is off, so focus always ends on.
                if (ShowAllTripsFragment.this.stopButtonClick.booleanValue() || ShowAllTripsFragment.this.valueAnimator == null) {
                    ShowAllTripsFragment.this.stopButtonClick = false;
                    ShowAllTripsFragment.this.index = -1;
                    ShowAllTripsFragment.this.next = 0;
                    ShowAllTripsFragment.this.lastKnownIndex = -500;
                    ShowAllTripsFragment.this.stop = ShowAllTripsFragment.this.end = false;
                    if (!Config.focusClickTrip) {
                        ShowAllTripsFragment.this.focusButton.callOnClick();
                    }
                    ShowAllTripsFragment.this.focusButton.setSelected(Config.focusClickTrip);
                    ShowAllTripsFragment.this.resumeAnim = false;
                    ShowAllTripsFragment.this.valueAnimator = null;
                    ShowAllTripsFragment.this.playPauseState.setSelected(true);
                    ShowAllTripsFragment.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    ShowAllTripsFragment.this.animateCar(ShowAllTripsFragment.this.polylineLatLngs);
                } else if (!ShowAllTripsFragment.this.valueAnimator.isPaused()) {
                    // Only the animator is paused; on its next run the Handler runnable sees
                    // isPaused, unselects the state view and stops posting itself.
                    ShowAllTripsFragment.this.resumeAnim = false;
                    ShowAllTripsFragment.this.valueAnimator.pause();
                    ShowAllTripsFragment.this.playPauseState.setSelected(false);
                } else {
                    // Resume keeps index where the loop left it and the runnable adds one before
                    // use, so a pause during segment 3 to 4 continues with segment 4 to 5.
                    ShowAllTripsFragment.this.resumeAnim = true;
                    ShowAllTripsFragment.this.handler.removeCallbacksAndMessages(null);
                    ShowAllTripsFragment.this.valueAnimator.cancel();
                    ShowAllTripsFragment.this.valueAnimator = null;
                    ShowAllTripsFragment.this.playPauseState.setSelected(true);
                    if (!Config.focusClickTrip) {
                        ShowAllTripsFragment.this.focusButton.callOnClick();
                    }
                    ShowAllTripsFragment.this.focusButton.setSelected(Config.focusClickTrip);
                    ShowAllTripsFragment.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    ShowAllTripsFragment.this.animateCar(ShowAllTripsFragment.this.polylineLatLngs);
                }
            }
        });
        // Parks the car on the last route point, cancels the animator, sets sheet state 4 and
        // hides the position panel before fitting the whole route.
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The car is only moved when it exists and the route has points; the remaining
                // steps always run.
                if (ShowAllTripsFragment.this.polylineLatLngs != null && ShowAllTripsFragment.this.polylineLatLngs.size() > 0 && ShowAllTripsFragment.this.currentMarker != null) {
                    ShowAllTripsFragment.this.currentMarker.setPosition(ShowAllTripsFragment.this.polylineLatLngs.get(ShowAllTripsFragment.this.polylineLatLngs.size() - 1));
                    ShowAllTripsFragment.this.currentMarker.setVisible(false);
                }
                // If the runnable is still queued, its next run sees stop, leaves its new animator
                // unstarted, saves the index in lastKnownIndex, clears stop and does not post
                // itself again.
                ShowAllTripsFragment.this.stop = true;
                ShowAllTripsFragment.this.endAnim = true;
                // Forcing the flag true and then toggling it through the focus button leaves
                // follow mode off with currentZoom at firstZoom.
                Config.focusClickTrip = true;
                ShowAllTripsFragment.this.resumeAnim = false;
                if (ShowAllTripsFragment.this.valueAnimator != null) {
                    ShowAllTripsFragment.this.valueAnimator.pause();
                    ShowAllTripsFragment.this.valueAnimator.cancel();
                    ShowAllTripsFragment.this.valueAnimator = null;
                }
                ShowAllTripsFragment.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                ShowAllTripsFragment.this.playPauseState.setSelected(false);
                ShowAllTripsFragment.this.focusButton.callOnClick();
                ShowAllTripsFragment.this.tripDescriptionVisibility(false);
                ShowAllTripsFragment.this.defaultZoom();
                // Makes the next play press take the fresh-start branch.
                ShowAllTripsFragment.this.stopButtonClick = true;
            }
        });
    }

    private void tripDescriptionVisibility(Boolean visibility) {
        this.lytPosInfo.setVisibility(visibility.booleanValue() ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects at least six characters hhmmss: "083005" becomes "08:30:05"; a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    private String getTimeStrWithSec(String timeStr) {
        String hour = timeStr.substring(0, 2);
        String minute = timeStr.substring(2, 4);
        String second = timeStr.substring(4, 6);
        return hour + ":" + minute + ":" + second;
    }

    /**
     * Splits an eight-character yyyyMMdd string into year, month and day joined by hyphens; a
     * shorter string throws.
     */
    private String getDateStr2(String date) {
        String year_str = date.substring(0, 4);
        String month_str = date.substring(4, 6);
        String day_str = date.substring(6, 8);
        return year_str + "-" + month_str + "-" + day_str;
    }

    /**
     * Returns the trip at index, or null when index is past the end; a negative index also gives
     * null because the loop never matches.
     */
    public TripData getTripData(int index) {
        if (index > Config.showTripDaysTrips.size() - 1) {
            return null;
        }
        for (int i = 0; i < Config.showTripDaysTrips.size(); i++) {
            if (index == i) {
                return Config.showTripDaysTrips.get(i);
            }
        }
        return null;
    }

    /**
     * Loads positions for the trip at pos; the callback advances pos and calls this method again,
     * so trips are fetched strictly one after another, and after the last one it draws everything.
     */
    private void fetchPositions() {
        TripData tripData = getTripData(this.pos);
        // pos beyond the list, for example with an empty trip list, ends the chain here.
        if (tripData == null) {
            return;
        }
        this.isStartPoint = false;
        String dateTime1 = "";
        String dateTime2 = "";
        int currentPos = this.pos;
        // Query window: the first trip runs from its own start to its stop; every later trip
        // starts at the previous trip's stop, so points between two trips belong to the later one.
        // The last-trip branch builds the same window as the middle one.
        if (currentPos == 0) {
            this.isStartPoint = true;
            dateTime1 = tripData.getStartPosTimeStamp();
            dateTime2 = tripData.getStopPosTimeStamp();
        } else if (currentPos == Config.showTripDaysTrips.size() - 1) {
            dateTime1 = getTripData(this.pos - 1).getStopPosTimeStamp();
            dateTime2 = tripData.getStopPosTimeStamp();
        } else {
            dateTime1 = getTripData(this.pos - 1).getStopPosTimeStamp();
            dateTime2 = tripData.getStopPosTimeStamp();
        }
        // Timestamps are read as 14 characters, date in 0 to 8 and time in 8 to 14, and
        // reformatted to "yyyy-MM-dd HH:mm:ss" for the task.
        String dateStr2 = dateTime1.substring(0, 8);
        String dateStr3 = dateTime2.substring(0, 8);
        String timeStr2 = dateTime1.substring(8, 14);
        String timeStr3 = dateTime2.substring(8, 14);
        String dateTime1Last = getDateStr2(dateStr2) + " " + getTimeStrWithSec(timeStr2);
        String dateTime2Last = getDateStr2(dateStr3) + " " + getTimeStrWithSec(timeStr3);
        // A new task is only built when none is pending, so a second call while a query runs
        // starts nothing.
        if (this.fetchPositionsTask == null) {
            this.fetchPositionsTask = new FetchPositionsTask(getContext(), dateTime1Last, dateTime2Last, new AsyncResponse() {
                @Override
                public void processFinish(Object result) {
                    // onDestroy nulls fetchPositionsTask, so a result that arrives after
                    // destruction is dropped here.
                    if (ShowAllTripsFragment.this.fetchPositionsTask == null) {
                        return;
                    }
                    boolean hasPolylines = false;
                    if (result != null) {
                        // A null result or an empty position list adds nothing for this trip, but
                        // the chain still moves on to the next one.
                        ShowAllTripsFragment.this.fetchPositions = (FetchPositions) result;
                        if (ShowAllTripsFragment.this.fetchPositions != null && ShowAllTripsFragment.this.fetchPositions.getPositionList() != null && ShowAllTripsFragment.this.fetchPositions.getPositionList().size() > 0) {
                            ShowAllTripsFragment.this.lines = new ArrayList();
                            ShowAllTripsFragment.this.positions = ShowAllTripsFragment.this.fetchPositions.getPositionList();
                            if (ShowAllTripsFragment.this.positions == null) {
                                return;
                            }
                            if (ShowAllTripsFragment.this.positions != null && ShowAllTripsFragment.this.positions.size() > 0) {
                                if (Config.allTripsPositions == null) {
                                    Config.allTripsPositions = new ArrayList();
                                }
                                // One Positions entry per trip with data is appended to the shared
                                // Config.allTripsPositions.
                                Config.allTripsPositions.add(new Positions(ShowAllTripsFragment.this.positions));
                                // Null positions are skipped for all three lists together, which
                                // keeps allPositions and polylineLatLngs index-aligned.
                                for (Position position : ShowAllTripsFragment.this.positions) {
                                    if (position != null) {
                                        ShowAllTripsFragment.this.allPositions.add(position);
                                        ShowAllTripsFragment.this.polylineLatLngs.add(new LatLng(position.getLatitude(), position.getLongitude()));
                                        ShowAllTripsFragment.this.lines.add(new LatLng(position.getLatitude(), position.getLongitude()));
                                    }
                                }
                                // The first trip adds its first point and every trip with at least
                                // two points adds its last, so three such trips give four marker
                                // points.
                                if (ShowAllTripsFragment.this.isStartPoint.booleanValue() && ShowAllTripsFragment.this.lines.size() > 0) {
                                    ShowAllTripsFragment.this.polylineStartEndPositions.add(ShowAllTripsFragment.this.lines.get(0));
                                }
                                if (ShowAllTripsFragment.this.lines.size() > 1) {
                                    ShowAllTripsFragment.this.polylineStartEndPositions.add(ShowAllTripsFragment.this.lines.get(ShowAllTripsFragment.this.lines.size() - 1));
                                }
                                // lines is stored by reference, so drawPolyline's later prepend
                                // changes this same list.
                                ShowAllTripsFragment.this.latLngList = new LatLngList();
                                ShowAllTripsFragment.this.latLngList.latLngs = ShowAllTripsFragment.this.lines;
                                ShowAllTripsFragment.this.polylines.add(ShowAllTripsFragment.this.latLngList);
                            }
                        }
                    }
                    // Both are cleared before the next step; a non-null task would make the
                    // recursive fetchPositions call do nothing.
                    ShowAllTripsFragment.this.fetchPositionsTask = null;
                    ShowAllTripsFragment.this.fetchPositions = null;
                    // More trips remain: advance and fetch the next one; the rest of this callback
                    // only runs after the last trip.
                    if (ShowAllTripsFragment.this.pos < Config.showTripDaysTrips.size() - 1) {
                        ShowAllTripsFragment.this.pos++;
                        ShowAllTripsFragment.this.fetchPositions();
                        return;
                    }
                    // The dialog shown in created is dismissed only here, once the last trip's
                    // callback has run.
                    if (ShowAllTripsFragment.this.loadingDialog != null) {
                        ShowAllTripsFragment.this.loadingDialog.dismiss();
                    }
                    // Stops when the fragment has no context, since resources are read below.
                    if (ShowAllTripsFragment.this.getContext() == null) {
                        return;
                    }
                    // defaultZoom moves the camera to fit the route before getCameraPosition().zoom is read
                    // into firstZoom.
                    ShowAllTripsFragment.this.defaultZoom();
                    ShowAllTripsFragment.this.firstZoom = (int) ShowAllTripsFragment.this.googleMap.getCameraPosition().zoom;
                    ShowAllTripsFragment.this.currentZoom = ShowAllTripsFragment.this.firstZoom;
                    ShowAllTripsFragment.this.focusZoom = ShowAllTripsFragment.this.firstZoom + 2;
                    if (ShowAllTripsFragment.this.focusZoom < 14) {
                        ShowAllTripsFragment.this.focusZoom = 14;
                    }
                    // currentZoom follows whatever the shared focus flag is at this moment.
                    if (Config.focusClickTrip) {
                        ShowAllTripsFragment.this.currentZoom = ShowAllTripsFragment.this.focusZoom;
                    } else {
                        ShowAllTripsFragment.this.currentZoom = ShowAllTripsFragment.this.firstZoom;
                    }
                    // With no trip data at all, or no position among it, the camera returns to
                    // Config.turkeyPosition and nothing is drawn.
                    if (ShowAllTripsFragment.this.polylines == null || ShowAllTripsFragment.this.polylines.size() == 0
                            || ShowAllTripsFragment.this.polylineLatLngs == null || ShowAllTripsFragment.this.polylineLatLngs.size() == 0) {
                        ShowAllTripsFragment.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(Config.turkeyPosition).zoom(Config.getDefaultZoomForDevice(ShowAllTripsFragment.this.getContext())).build()));
                        return;
                    }
                    // Drawn in fetch order; each polyline is joined to the previous one and takes
                    // the next colour.
                    for (LatLngList polyline : ShowAllTripsFragment.this.polylines) {
                        ShowAllTripsFragment.this.drawPolyline(polyline.latLngs);
                    }
                    // Every collected point but the last gets an ic_trip_marker labelled with
                    // numberIndex, and the last gets a default marker; with four points the labels
                    // are 1, 2 and 3 and the fourth is plain.
                    for (int i = 0; i < ShowAllTripsFragment.this.polylineStartEndPositions.size(); i++) {
                        ShowAllTripsFragment.this.positionDecoded = ShowAllTripsFragment.this.polylineStartEndPositions.get(i);
                        if (i < ShowAllTripsFragment.this.polylineStartEndPositions.size() - 1) {
                            MarkerOptions markerOptions = new MarkerOptions().position(ShowAllTripsFragment.this.positionDecoded).anchor(0.5f, 0.5f).icon(ShowAllTripsFragment.this.bitmapDescriptorFromVectorSVG(R.drawable.ic_trip_marker, String.valueOf(ShowAllTripsFragment.this.numberIndex)));
                            ShowAllTripsFragment.this.googleMap.addMarker(markerOptions);
                        } else {
                            MarkerOptions markerOptions = new MarkerOptions().position(ShowAllTripsFragment.this.positionDecoded).anchor(0.5f, 0.5f);
                            ShowAllTripsFragment.this.googleMap.addMarker(markerOptions);
                        }
                        ShowAllTripsFragment.this.numberIndex++;
                    }
                    // Start and stop markers sit on the first and last point of the whole route;
                    // the click listener below compares marker.getTag() with the same two strings given
                    // to setTag.
                    ShowAllTripsFragment.this.startloc = ShowAllTripsFragment.this.polylineLatLngs.get(0);
                    ShowAllTripsFragment.this.stoploc = ShowAllTripsFragment.this.polylineLatLngs.get(ShowAllTripsFragment.this.polylineLatLngs.size() - 1);
                    MarkerOptions startMarkerOptions = new MarkerOptions().position(ShowAllTripsFragment.this.startloc).anchor(0.5f, 0.5f).icon(ShowAllTripsFragment.this.bitmapDescriptorFromVectorIntrinsicSize(R.drawable.start));
                    ShowAllTripsFragment.this.startMarker = ShowAllTripsFragment.this.googleMap.addMarker(startMarkerOptions);
                    ShowAllTripsFragment.this.startMarker.setTag("start");
                    MarkerOptions stopMarkerOptions = new MarkerOptions().position(ShowAllTripsFragment.this.stoploc).anchor(0.5f, 0.5f).icon(ShowAllTripsFragment.this.bitmapDescriptorFromVectorIntrinsicSize(R.drawable.stop));
                    ShowAllTripsFragment.this.stopMarker = ShowAllTripsFragment.this.googleMap.addMarker(stopMarkerOptions);
                    ShowAllTripsFragment.this.stopMarker.setTag("stop");
                    if (ShowAllTripsFragment.this.polylineLatLngs != null && ShowAllTripsFragment.this.polylineLatLngs.size() > 0) {
                        hasPolylines = true;
                    }
                    if (hasPolylines) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng latLng : ShowAllTripsFragment.this.polylineLatLngs) {
                            if (latLng != null) {
                                builder.include(latLng);
                            }
                        }
                        LatLngBounds bounds = builder.build();
                        // Fits every route point with width = screen width - 200, height = screen
                        // height - 400 and padding 20% of that width; a 1080 x 1920 screen gives
                        // 880, 1520 and 176.
                        int width = ShowAllTripsFragment.this.getResources().getDisplayMetrics().widthPixels - 200;
                        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, ShowAllTripsFragment.this.getResources().getDisplayMetrics().heightPixels - 400, (int) (width * 0.2d));
                        ShowAllTripsFragment.this.googleMap.animateCamera(update);
                    }
                    // The start marker replays from the first point like a fresh play press,
                    // without setting the sheet state, and consumes the tap. The stop marker runs
                    // the stop handler on the UI thread; it and all other markers return false.
                    ShowAllTripsFragment.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            if (marker == null || marker.getTag() == null) {
                                return false;
                            }
                            if (marker.getTag().equals("start")) {
                                ShowAllTripsFragment.this.stopButtonClick = false;
                                ShowAllTripsFragment.this.index = -1;
                                ShowAllTripsFragment.this.next = 0;
                                ShowAllTripsFragment.this.lastKnownIndex = -500;
                                ShowAllTripsFragment.this.stop = ShowAllTripsFragment.this.end = false;
                                if (!Config.focusClickTrip) {
                                    ShowAllTripsFragment.this.focusButton.callOnClick();
                                }
                                ShowAllTripsFragment.this.focusButton.setSelected(Config.focusClickTrip);
                                ShowAllTripsFragment.this.resumeAnim = false;
                                if (ShowAllTripsFragment.this.valueAnimator != null) {
                                    ShowAllTripsFragment.this.valueAnimator.cancel();
                                }
                                if (ShowAllTripsFragment.this.handler != null) {
                                    ShowAllTripsFragment.this.handler.removeCallbacksAndMessages(null);
                                }
                                ShowAllTripsFragment.this.valueAnimator = null;
                                ShowAllTripsFragment.this.playPauseState.setSelected(true);
                                ShowAllTripsFragment.this.animateCar(ShowAllTripsFragment.this.polylineLatLngs);
                                return true;
                            }
                            if (marker.getTag().equals("stop")) {
                                ShowAllTripsFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShowAllTripsFragment.this.stopButton.callOnClick();
                                    }
                                });
                            }
                            return false;
                        }
                    });
                }
            });
            getRunner().executeAsync(this.fetchPositionsTask);
        }
    }

    /**
     * Fits the camera to all route points through googleMap.moveCamera with width = screen width - 100,
     * height = screen height - 500 and padding 20% of that width, e.g. 980, 1420 and 196 on a 1080
     * x 1920 screen. With no points nothing happens.
     */
    private void defaultZoom() {
        Boolean positionsOk = false;
        List<LatLng> list = this.polylineLatLngs;
        if (list != null && list.size() > 0) {
            positionsOk = true;
        }
        if (positionsOk.booleanValue()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : this.polylineLatLngs) {
                if (latLng != null) {
                    builder.include(latLng);
                }
            }
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels - 100;
            this.cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, getResources().getDisplayMetrics().heightPixels - 500, (int) (width * 0.2d));
            this.googleMap.moveCamera(this.cameraUpdate);
        }
    }

    // Draws one trip segment, joined to the end of the previous segment.
    private void drawPolyline(List<LatLng> latLngs) {
        // The previous segment's last point is inserted at the front of the caller's own list, so
        // segments A-B and C-D are drawn as A-B and B-C-D.
        List<LatLng> list = this.lastLatLngs;
        if (list != null && list.size() > 0) {
            latLngs.add(0, list.get(list.size() - 1));
        }
        this.lastLatLngs = latLngs;
        // The colour id from getColorId goes through ContextCompat.getColor with the context; width 12, geodesic.
        PolylineOptions polylineOptions = new PolylineOptions().addAll(latLngs).color(ContextCompat.getColor(getContext(), getColorId())).width(12.0f).geodesic(true);
        this.googleMap.addPolyline(polylineOptions);
    }

    // Cycles through the polyline colours.
    private int getColorId() {
        // While index is below size it returns colorIds[index] and increments; at index 14 it
        // returns colorIds[0] and sets index to 1. The first polyline gets purple, the second
        // orange, and so on.
        int colorId;
        int currentIndex = this.index;
        if (currentIndex < this.colorIds.size()) {
            this.index++;
            colorId = this.colorIds.get(currentIndex).intValue();
        } else {
            this.index = 1;
            colorId = this.colorIds.get(0).intValue();
        }
        return colorId;
    }

    /**
     * Starts the playback loop: sets up the cursor, makes sure the car marker exists, then posts a
     * runnable that every 500 ms advances one point and animates the segment to the next point.
     */
    private void animateCar(final List<LatLng> latLngList) {
        if (this.startloc == null) {
            return;
        }
        // Fresh start: index -1 so the first pass moves to point 0 and animates 0 to 1.
        if (!this.resumeAnim.booleanValue()) {
            this.index = -1;
            this.next = 1;
        }
        // A stored index overrides both values; the runnable still increments index before use.
        if (this.lastKnownIndex != -500) {
            int storedIndex = this.lastKnownIndex;
            this.index = storedIndex;
            this.next = storedIndex;
        }
        // On resume the marker is left where the paused animation put it.
        if (!this.resumeAnim.booleanValue()) {
            if (this.currentMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions().position(this.startloc).icon(this.iconArray[0]);
                this.currentMarker = this.googleMap.addMarker(markerOptions);
            } else if (this.lastKnownIndex == -500) {
                this.currentMarker.setPosition(this.startloc);
                this.currentMarker.setIcon(this.iconArray[0]);
            }
        }
        // Cleared so a later call is a fresh start unless the play handler sets it again.
        this.resumeAnim = false;
        // Flat, so the car icon lies on the map
        this.currentMarker.setFlat(true);
        // "mobile" matches neither string the marker click listener tests, so a tap on the car
        // returns false there.
        this.currentMarker.setTag("mobile");
        // The runnable reposts itself through this.handler, so the loop runs on the Handler made
        // here.
        this.handler = new Handler();
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A paused animator ends the loop: the runnable returns without reposting, which
                // is how pause stops playback.
                if (ShowAllTripsFragment.this.valueAnimator != null && ShowAllTripsFragment.this.valueAnimator.isPaused()) {
                    ShowAllTripsFragment.this.playPauseState.setSelected(false);
                    return;
                }
                // Advance one point and aim at the next; at the last point index stays and the
                // segment endpoints keep their previous values.
                if (ShowAllTripsFragment.this.index < latLngList.size() - 1) {
                    ShowAllTripsFragment.this.index++;
                    ShowAllTripsFragment.this.next = ShowAllTripsFragment.this.index + 1;
                }
                if (ShowAllTripsFragment.this.index < latLngList.size() - 1) {
                    ShowAllTripsFragment.this.startPosition = latLngList.get(ShowAllTripsFragment.this.index);
                    ShowAllTripsFragment.this.endPosition = latLngList.get(ShowAllTripsFragment.this.next);
                }
                // The begin event fires at the first point and the end event once index reaches
                // the last point.
                if (ShowAllTripsFragment.this.index == 0) {
                    BeginJourneyEvent beginJourneyEvent = new BeginJourneyEvent();
                    beginJourneyEvent.setBeginLatLng(ShowAllTripsFragment.this.startPosition);
                    JourneyEventBus.getInstance().setOnJourneyBegin(beginJourneyEvent);
                }
                if (ShowAllTripsFragment.this.index == latLngList.size() - 1) {
                    EndJourneyEvent endJourneyEvent = new EndJourneyEvent();
                    endJourneyEvent.setEndJourneyLatLng(new LatLng(latLngList.get(ShowAllTripsFragment.this.index).latitude, latLngList.get(ShowAllTripsFragment.this.index).longitude));
                    JourneyEventBus.getInstance().setOnJourneyEnd(endJourneyEvent);
                }
                // The animator runs from 0 to 0.5, but the listener reads getAnimatedFraction,
                // which goes from 0 to 1 over the 500 ms whatever these values are.
                ShowAllTripsFragment.this.valueAnimator = ValueAnimator.ofFloat(0.0f, 0.5f);
                ShowAllTripsFragment.this.valueAnimator.setDuration(500L);
                ShowAllTripsFragment.this.valueAnimator.setInterpolator(new LinearInterpolator());
                ShowAllTripsFragment.this.valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (ShowAllTripsFragment.this.googleMap != null && animation != null && ShowAllTripsFragment.this.currentMarker != null) {
                            ShowAllTripsFragment.this.animateFraction = animation.getAnimatedFraction();
                            if (ShowAllTripsFragment.this.startPosition != null && ShowAllTripsFragment.this.endPosition != null) {
                                // Linear interpolation per coordinate, position = f * end + (1 -
                                // f) * start: f 0.25 between latitudes 10.0 and 10.4 gives 10.1.
                                double lat_diff = ShowAllTripsFragment.this.animateFraction * ShowAllTripsFragment.this.endPosition.longitude;
                                ShowAllTripsFragment.this.currentLng = lat_diff + ((1.0f - ShowAllTripsFragment.this.animateFraction) * ShowAllTripsFragment.this.startPosition.longitude);
                                double lat_diff2 = ShowAllTripsFragment.this.animateFraction * ShowAllTripsFragment.this.endPosition.latitude;
                                ShowAllTripsFragment.this.currentLat = lat_diff2 + ((1.0f - ShowAllTripsFragment.this.animateFraction) * ShowAllTripsFragment.this.startPosition.latitude);
                                // Nothing is posted or moved when the interpolated point equals
                                // the last one.
                                if (ShowAllTripsFragment.this.newPosition == null || ShowAllTripsFragment.this.newPosition.latitude != ShowAllTripsFragment.this.currentLat || ShowAllTripsFragment.this.newPosition.longitude != ShowAllTripsFragment.this.currentLng) {
                                    ShowAllTripsFragment.this.newPosition = new LatLng(ShowAllTripsFragment.this.currentLat, ShowAllTripsFragment.this.currentLng);
                                    CurrentJourneyEvent currentJourneyEvent = new CurrentJourneyEvent();
                                    currentJourneyEvent.setCurrentLatLng(ShowAllTripsFragment.this.newPosition);
                                    JourneyEventBus.getInstance().setOnJourneyUpdate(currentJourneyEvent);
                                    ShowAllTripsFragment.this.currentMarker.setPosition(ShowAllTripsFragment.this.newPosition);
                                    ShowAllTripsFragment.this.currentMarker.setAnchor(0.5f, 0.5f);
                                    float bearing = ShowAllTripsFragment.this.getBearing(ShowAllTripsFragment.this.startPosition, ShowAllTripsFragment.this.endPosition);
                                    // With stop set, the animation pauses at the current point.
                                    if (ShowAllTripsFragment.this.stop) {
                                        animation.pause();
                                    }
                                    // getBearing yields NaN for two identical points, and NaN
                                    // fails this test, as does exactly 0, so such a segment leaves
                                    // the icon and camera unchanged.
                                    if (bearing > 0.0f) {
                                        ShowAllTripsFragment.this.currentMarker.setIcon(ShowAllTripsFragment.this.iconArray[ShowAllTripsFragment.this.getNearest(bearing)]);
                                        if (Config.focusClickTrip) {
                                            // In follow mode the camera centres on the car at
                                            // currentZoom on every update.
                                            ShowAllTripsFragment.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ShowAllTripsFragment.this.currentMarker.getPosition(), ShowAllTripsFragment.this.currentZoom));
                                        }
                                        if (ShowAllTripsFragment.this.googleMap != null) {
                                            ShowAllTripsFragment.this.googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
                                        }
                                    }
                                    // Only exact equality with the stop marker's position
                                    // counts; it sets end and pauses, and the runnable's end
                                    // branch reacts to end.
                                    if (ShowAllTripsFragment.this.currentMarker.getPosition().equals(ShowAllTripsFragment.this.stopMarker.getPosition())) {
                                        ShowAllTripsFragment.this.end = true;
                                        animation.pause();
                                    }
                                }
                            }
                        }
                    }
                });
                // Three outcomes: stop saves the index and leaves the new animator unstarted; end
                // cancels it, hides the panel and fits the whole route; otherwise the segment
                // starts and the runnable reposts itself.
                if (ShowAllTripsFragment.this.stop) {
                    ShowAllTripsFragment.this.lastKnownIndex = ShowAllTripsFragment.this.index;
                    ShowAllTripsFragment.this.stop = false;
                    if (ShowAllTripsFragment.this.googleMap != null) {
                        ShowAllTripsFragment.this.googleMap.getUiSettings().setAllGesturesEnabled(true);
                    }
                    if (ShowAllTripsFragment.this.playPauseState != null) {
                        ShowAllTripsFragment.this.playPauseState.setSelected(false);
                    }
                } else if (ShowAllTripsFragment.this.end) {
                    ShowAllTripsFragment.this.lastKnownIndex = -500;
                    if (ShowAllTripsFragment.this.currentMarker != null) {
                        ShowAllTripsFragment.this.currentMarker.setVisible(false);
                    }
                    ShowAllTripsFragment.this.valueAnimator.cancel();
                    ShowAllTripsFragment.this.valueAnimator = null;
                    // Forcing the flag true and toggling it through the focus button leaves follow
                    // mode off with currentZoom at firstZoom.
                    Config.focusClickTrip = true;
                    ShowAllTripsFragment.this.focusButton.callOnClick();
                    if (ShowAllTripsFragment.this.playPauseState != null) {
                        ShowAllTripsFragment.this.playPauseState.setSelected(false);
                    }
                    ShowAllTripsFragment.this.tripDescriptionVisibility(false);
                    ShowAllTripsFragment.this.defaultZoom();
                    ShowAllTripsFragment.this.end = false;
                    ShowAllTripsFragment.this.endAnim = true;
                } else {
                    // Normal step: any stored index is dropped because playback is moving forward
                    // again.
                    if (ShowAllTripsFragment.this.currentMarker != null) {
                        ShowAllTripsFragment.this.currentMarker.setVisible(true);
                    }
                    ShowAllTripsFragment.this.lastKnownIndex = -500;
                    ShowAllTripsFragment.this.valueAnimator.start();
                    // No repost once the last point is reached; with 5 points the loop ends at the
                    // tick of point 4.
                    if (ShowAllTripsFragment.this.index != latLngList.size() - 1) {
                        ShowAllTripsFragment.this.handler.postDelayed(this, 500L);
                    }
                    if (ShowAllTripsFragment.this.googleMap != null) {
                        ShowAllTripsFragment.this.googleMap.getUiSettings().setAllGesturesEnabled(false);
                    }
                    if (ShowAllTripsFragment.this.playPauseState != null) {
                        ShowAllTripsFragment.this.playPauseState.setSelected(true);
                    }
                }
                // Because allPositions is index-aligned with polylineLatLngs, the panel shows the
                // record for the current point; endAnim hides it for this pass only.
                if (ShowAllTripsFragment.this.allPositions != null && ShowAllTripsFragment.this.allPositions.size() > ShowAllTripsFragment.this.index) {
                    Position position = ShowAllTripsFragment.this.allPositions.get(ShowAllTripsFragment.this.index);
                    if (position != null) {
                        ShowAllTripsFragment.this.tripDescriptionVisibility(Boolean.valueOf(!ShowAllTripsFragment.this.endAnim.booleanValue()));
                        ShowAllTripsFragment.this.posTimeStamp.setText(position.getPos_time_stamp());
                        ShowAllTripsFragment.this.posSpeed.setText(position.getPosSpeed() + " " + ShowAllTripsFragment.this.getResources().getString(R.string.speedUnit));
                        ShowAllTripsFragment.this.location.setText(position.getLocation());
                    }
                }
                ShowAllTripsFragment.this.endAnim = false;
            }
        }, 500L);
    }

    // Heading in degrees from one point to the other, worked out per quadrant; -1 if none applies.
    private float getBearing(LatLng from, LatLng to) {
        // Absolute degree differences are used as flat legs; from (0,0), (1,1) gives 45, (-1,1)
        // gives 135, (-1,-1) gives 225 and (1,-1) gives 315. Due east gives 90 through atan of
        // infinity, due south 180, due west 270 and due north 360.
        double lat = Math.abs(from.latitude - to.latitude);
        double lng = Math.abs(from.longitude - to.longitude);
        if (from.latitude < to.latitude && from.longitude < to.longitude) {
            return (float) Math.toDegrees(Math.atan(lng / lat));
        }
        if (from.latitude >= to.latitude && from.longitude < to.longitude) {
            return (float) (90.0d - Math.toDegrees(Math.atan(lng / lat)) + 90.0d);
        }
        if (from.latitude >= to.latitude && from.longitude >= to.longitude) {
            return (float) (180.0d + Math.toDegrees(Math.atan(lng / lat)));
        }
        if (from.latitude < to.latitude && from.longitude >= to.longitude) {
            return (float) (90.0d - Math.toDegrees(Math.atan(lng / lat)) + 270.0d);
        }
        return -1.0f;
    }

    // Index of the nearest 45 degree step, used to pick the rotated car icon.
    private int getNearest(float mBearing) {
        // Distances to each 45 degree step, ignoring wrap-around: bearing 100 picks index 2 and
        // bearing 350 picks index 8, which holds icon_0 again.
        float[] angle = {Math.abs(0.0f - mBearing), Math.abs(45.0f - mBearing), Math.abs(90.0f - mBearing), Math.abs(135.0f - mBearing), Math.abs(180.0f - mBearing), Math.abs(225.0f - mBearing), Math.abs(270.0f - mBearing), Math.abs(315.0f - mBearing), Math.abs(360.0f - mBearing)};
        int nearestIndex = 0;
        float mindiff = angle[0];
        for (int i = 1; i < 9; i++) {
            // Strict less-than keeps the lower index on a tie, so 22.5 picks index 0.
            if (angle[i] < mindiff) {
                mindiff = angle[i];
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }
}
