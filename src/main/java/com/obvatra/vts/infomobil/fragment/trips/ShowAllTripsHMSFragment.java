/*
 * Shows every trip of one selected day on an HMS map as colored lines, then replays them with a
 * moving marker. Once the map is ready, fetchPositions loads one trip's positions at a time, and
 * each finished task starts the next. The results build a flattened point list, per-trip line
 * lists and a parallel list of Position rows. After the last trip it draws the lines, the numbered
 * markers and the start and stop markers. animateCar then walks the flattened list on a 500 ms
 * Handler tick, and the play, stop, focus and marker-click listeners steer it through shared flags
 * such as index, stop, end, resumeAnim and lastKnownIndex.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.PolylineOptions;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.ShareTripAllHMSActivity;
import com.obvatra.vts.infomobil.db.FetchPositions;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.map.HmsMapReadyCallback;
import com.obvatra.vts.infomobil.model.LatLngList;
import com.obvatra.vts.infomobil.model.Position;
import com.obvatra.vts.infomobil.model.Positions;
import com.obvatra.vts.infomobil.model.Trip;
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

public class ShowAllTripsHMSFragment extends BaseFragment implements OnMapReadyCallback{

    /**
     * Color resources that getColorId cycles through, one per drawn trip line; filled by
     * setColorList from handler.
     */
    private List<Integer> colorIds;
    /**
     * Shared counter. During replay it is the current point in polylineLatLngs, starting at -1
     * before the first tick. While lines are drawn, getColorId uses it as the color rotation
     * position.
     */
    private int index;
    private HuaweiMap huaweiMap;
    private MapView mMapView;
    /**
     * Set only after mMapView.onCreate has run in the delayed timer of created; the lifecycle
     * forwards check it so the MapView gets no resume, pause or destroy call before onCreate.
     */
    private boolean mapViewCreated;
    private LatLng positionDecoded;
    private TextView name;
    private TextView alias;
    private TextView date;
    private ImageButton cancelButton;
    private ImageButton shareButton;
    private TextView totalDistance;
    private TextView totalTime;
    private TextView averageSpeed;
    private TextView maxSpeed;
    private LoadingDialog loadingDialog;
    private AppBarLayout bottomSheetTrips;
    private BottomSheetBehavior bottomSheetBehavior;
    private FetchPositionsTask fetchPositionsTask;
    /**
     * Every fetched point of all trips, in trip order; the replay path, the zoom bounds and
     * startloc/stoploc come from it. Its indexes match allPositions because both grow together for
     * each non-null Position.
     */
    private List<LatLng> polylineLatLngs;
    /**
     * One entry per trip that returned points; each becomes its own line in drawPolyline.
     */
    private List<LatLngList> polylines;
    private FetchPositions fetchPositions;
    private List<Position> positions;
    private List<LatLng> lines;
    private LatLngList latLngList;

    /**
     * True only while the first trip is processed, so only that trip adds its first point to
     * polylineStartEndPositions.
     */
    private Boolean isStartPoint;

    /**
     * Largest per-trip maximum speed; averageSpeedTotal first holds the sum of per-trip averages
     * and is divided by the trip count in setBottomSheet.
     */
    private float speedMaxTotal;
    private float distanceTotal;
    private float timeTotal;
    private float averageSpeedTotal;

    private LinearLayout lytButton;
    private LinearLayout lytPosInfo;
    private ImageButton focusButton;
    private FrameLayout playPauseButton;
    private FrameLayout stopButton;
    private ImageView playPauseState;
    private TextView posTimeStamp;
    private TextView posSpeed;
    private TextView location;

    /**
     * An anchor of 0.5 on both axes centres each marker icon on its point.
     */
    private static final float TRIANGLE_ITEM_MARGIN = 0.5f;

    private ValueAnimator valueAnimator;
    /**
     * True when play resumes a paused run, telling animateCar to keep index and next instead of
     * restarting at -1.
     */
    private Boolean resumeAnim;
    /**
     * Set by stop or by the end of a run; the next tick hides the position panel once through
     * tripDescriptionVisibility(!endAnim) and clears it.
     */
    private Boolean endAnim;
    /**
     * True after a stop click, so the next play click starts a fresh run from the first point.
     */
    private Boolean stopButtonClick;
    private CameraUpdate cameraUpdate;
    /**
     * Nine heading icons in 45 degree steps, indexed by the slot getNearest picks.
     */
    private BitmapDescriptor[] iconArray;
    private Marker currentMarker;
    private LatLng startPosition, endPosition, newPosition;
    private double currentLat;
    private double currentLng;
    /**
     * Last list passed to drawPolyline; its final point is prepended to the next list so
     * consecutive trip lines meet.
     */
    List<LatLng> lastLatLngs;
    /**
     * Zoom used when the camera follows the marker: focusZoom while focus mode is on, otherwise
     * firstZoom.
     */
    private int currentZoom;
    /**
     * stop asks the next tick to remember its index and end the loop; end is set when the marker
     * reaches the stop marker and makes the next tick finish the run.
     */
    private boolean stop, end;
    private LatLng startloc;
    private LatLng stoploc;
    private Marker startMarker, stopMarker;
    private float animateFraction;
    /**
     * Zoom after fitting all points. focusZoom is two levels deeper but at least 14.
     */
    private int firstZoom;
    private int focusZoom;
    /**
     * Index into Config.showTripDaysTrips of the trip being fetched; it advances after each task
     * completes.
     */
    private int pos;
    /**
     * Point index that a later run resumes from after a stop.
     */
    private int lastKnownIndex;
    private int next;
    /**
     * First point of the first trip, plus the last point of each trip with two or more points;
     * these get the numbered markers.
     */
    private List<LatLng> polylineStartEndPositions;
    private List<Position> allPositions;
    /**
     * Label for the next numbered marker, starting at 1.
     */
    private int numberIndex;

    /**
     * Only sets starting values; views come from setViewRef and the map from onMapReady.
     */
    public ShowAllTripsHMSFragment() {
        layoutId = R.layout.fragment_hms_show_all_trips;
        colorIds = new ArrayList<>();
        index = 0;
        numberIndex = 1;
        polylineStartEndPositions = new ArrayList<>();
        polylines = new ArrayList<>();
        polylineLatLngs = new ArrayList<>();
        lines = new ArrayList<>();
        allPositions = new ArrayList<>();
        positions = new ArrayList<>();
        isStartPoint = false;
        speedMaxTotal = 0;
        distanceTotal = 0;
        timeTotal = 0;
        averageSpeedTotal = 0;
        resumeAnim = false;
        endAnim = false;
        stopButtonClick = false;
        stop = false;
        end = false;
        lastKnownIndex = -500;
        startPosition = null;
        endPosition = null;
        newPosition = null;
        currentLat = 0;
        currentLng = 0;
        lastLatLngs = null;
        pos = 0;
    }

    /**
     * The arguments bundle stays empty; every input is read from Config.
     */
    public static ShowAllTripsHMSFragment newInstance() {
        Bundle args = new Bundle();

        ShowAllTripsHMSFragment fragment = new ShowAllTripsHMSFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setViewRef(View v) {
        // Binds views from the inflated layout; the play, state and stop controls are forced
        // visible.
        mMapView = v.findViewById(R.id.mapView2);
        name = v.findViewById(R.id.nameTrip);
        alias = v.findViewById(R.id.aliasTrip);
        date = v.findViewById(R.id.dateTrip);
        cancelButton = v.findViewById(R.id.cancelButtonTrip);
        shareButton = v.findViewById(R.id.shareButton);
        totalDistance = v.findViewById(R.id.totalDistance);
        totalTime = v.findViewById(R.id.totalTime);
        averageSpeed = v.findViewById(R.id.averageSpeed);
        maxSpeed = v.findViewById(R.id.maxSpeed);
        bottomSheetTrips = v.findViewById(R.id.bottomSheet);
        lytButton = v.findViewById(R.id.lytButtonTrip);
        lytPosInfo = v.findViewById(R.id.lyt_pos_info);
        focusButton = v.findViewById(R.id.focusButtonTrip);
        playPauseButton = v.findViewById(R.id.btn_play_pause);
        stopButton = v.findViewById(R.id.btn_stop);
        playPauseState = v.findViewById(R.id.btn_state_play_pause);
        posTimeStamp = v.findViewById(R.id.pos_time_stamp);
        posSpeed = v.findViewById(R.id.pos_speed);
        location = v.findViewById(R.id.location);
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseState.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void created(Bundle savedInstanceState) {
        // The MapView is created one second later, while the loading dialog shows; if the view was
        // released meanwhile, nothing is created.
        mapViewCreated = false;
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getContext());

        loadingDialog.init(true);
        loadingDialog.show();

        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cancel();
                if (mMapView == null)
                    return;
                mMapView.onCreate(savedInstanceState);
                mapViewCreated = true;
                mMapView.onResume();
                try {
                    // A failure here is only logged, and the map is still requested.
                    MapsInitializer.initialize(getActivity());
                } catch (Exception e) {
                    FSLog.setLog(e.getMessage());
                }
                mMapView.getMapAsync(new HmsMapReadyCallback(ShowAllTripsHMSFragment.this,1));
            }
        }.start();
    }
    @Override
    public void handler() {
        // Marks the trips entry and registers this fragment as the active one in MainActivity
        // before wiring the controls.
        MainActivity.Current.checkedItem("trips");
        MainActivity.Current.activeFragment = this;
        setColorList();
        setBottomSheet();
        setCancelButtonListener();
        setShareButtonListener();
        setOnFocusButtonClick();
        setOnPlayPauseButtonClick();
        setIconArray();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Halts any replay through the stop listener before the references below are cleared.
        if (stopButton != null)
            stopButton.callOnClick();

        // With the task cleared, a late processFinish returns at once, so the fetch chain ends.
        fetchPositionsTask = null;
        if (mapViewCreated)
            mMapView.onDestroy();
        mapViewCreated = false;
        mMapView = null;
        huaweiMap = null;
        colorIds = null;
        positionDecoded = null;
        name = null;
        alias = null;
        date = null;
        cancelButton = null;
        loadingDialog = null;
        polylines = null;
        polylineLatLngs = null;
        fetchPositions = null;
        positions = null;
        lines = null;
        latLngList = null;
        lytButton = null;
        lytPosInfo = null;
        playPauseButton = null;
        stopButton = null;
        playPauseState = null;
        focusButton = null;
        posTimeStamp = null;
        posSpeed = null;
        location = null;
        valueAnimator = null;
        cameraUpdate = null;
        iconArray = null;
        currentMarker = null;
        startPosition = null;
        endPosition = null;
        newPosition = null;
        allPositions = null;
        startloc = null;
        stoploc = null;
        startMarker = null;
        stopMarker = null;
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        this.huaweiMap = huaweiMap;

        Config.setHMSMapType(huaweiMap);
        // Each fetch appends to this list, so the flattened path starts empty here.
        polylineLatLngs.clear();
        this.huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Gestures stay off while focus mode follows the marker.
        if (this.huaweiMap != null)
            this.huaweiMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);

        // Shows Config.turkeyHMSPosition at the device default zoom until the trip bounds are
        // known.
        this.huaweiMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().
                target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));


        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cancel();

                // The trip list is reversed in place in shared Config; it is reversed only while it
                // is newest first, so a later map-ready call keeps the order.
                if (Config.showTripDaysTrips.size() > 1 && Config.showTripDaysTrips.get(0).getStartPosTimeStamp().compareTo(Config.showTripDaysTrips.get(Config.showTripDaysTrips.size() - 1).getStartPosTimeStamp()) > 0)
                    Collections.reverse(Config.showTripDaysTrips);
                // Cleared so the fetch chain fills it again, one Positions entry per trip.
                Config.allTripsPositions = null;
                fetchPositions();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // pos goes back to 0 only when no fetch is in flight, so a running chain keeps its
        // progress.
        if (fetchPositionsTask == null)
            pos = 0;
        if (mapViewCreated)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapViewCreated)
            mMapView.onPause();
    }

    /**
     * List order sets the line colors: the first drawn trip gets purple, the second orange, and so
     * on.
     */
    private void setColorList() {
        colorIds.add(R.color.purple);
        colorIds.add(R.color.orange);
        colorIds.add(R.color.light_blue);
        colorIds.add(R.color.green);
        colorIds.add(R.color.red2);
        colorIds.add(R.color.pink);
        colorIds.add(R.color.green2);
        colorIds.add(R.color.blue);
        colorIds.add(R.color.black);
        colorIds.add(R.color.green3);
        colorIds.add(R.color.red);
        colorIds.add(android.R.color.holo_purple);
        colorIds.add(android.R.color.holo_green_light);
        colorIds.add(android.R.color.holo_blue_dark);
    }

    /**
     * Fills the summary sheet. Config.showTripDaysTrips must be non-empty, since trip 0 gives the
     * date and the list size divides the speed sum. Speeds come from the day's TripData rows;
     * distance and time come from Config.showTrip and stay 0 when it is null.
     */
    private void setBottomSheet() {
        if (bottomSheetBehavior == null)
            setBottomSheetTrips();

        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.all_trip_peek));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Falls back to the active mobile when no mobile was chosen for trips.
        if (Config.selectedMobileTrip == null)
            Config.selectedMobileTrip = Config.activeMobile;

        name.setText("");
        name.setVisibility(View.GONE);

        alias.setText(Config.selectedMobileTrip.getAlias());
        // The first eight characters hold the date digits, passed with split offsets 0, 4 and 6.
        String dateDigits = Config.showTripDaysTrips.get(0).getStartPosTimeStamp().substring(0, 8);
        String dateStr = Config.getDateStr(getActivity(), dateDigits, 0, 4, 6);

        date.setText(dateStr);
        // The average is a plain mean of per-trip averages, not weighted by duration: trips
        // averaging 40 and 60 give 50.
        for(TripData tripData: Config.showTripDaysTrips){
            averageSpeedTotal += tripData.getSpeedAvg();
            if(tripData.getSpeedMax() > speedMaxTotal){
                speedMaxTotal = tripData.getSpeedMax();
            }
        }
        Trip trip = Config.showTrip;
        if(trip != null){
            distanceTotal = trip.getDistanceTotal();
            timeTotal = trip.getTimeTotal();
        }
        averageSpeedTotal = averageSpeedTotal / Config.showTripDaysTrips.size();

        BigDecimal distanceBig;
        try {
            // Meters to kilometers, rounded to one decimal: 12345 becomes 12.3. new
            // BigDecimal(double) throws NumberFormatException for NaN or infinite values, and each
            // block then falls back to 0.
            distanceBig = new BigDecimal(distanceTotal / 1000).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException ex) {
            distanceBig = new BigDecimal(0);
        }

        BigDecimal timeBig;
        try {
            timeBig = new BigDecimal(timeTotal);
        } catch (NumberFormatException ex) {
            timeBig = new BigDecimal(0);
        }

        BigDecimal averageBig;
        try {
            // Rounded to one decimal before intValue truncates: 49.96 becomes 50.0 and shows 50,
            // while 49.94 becomes 49.9 and shows 49.
            averageBig = new BigDecimal(averageSpeedTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException ex) {
            averageBig = new BigDecimal(0);
        }

        BigDecimal maxSpeedBig;
        try {
            maxSpeedBig = new BigDecimal(speedMaxTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException ex) {
            maxSpeedBig = new BigDecimal(0);
        }

        // Removing ".0" drops a zero fraction, so 5.0 shows as 5 and 12.3 stays as it is.
        totalDistance.setText(String.valueOf(distanceBig.floatValue()).replace(".0", ""));
        totalTime.setText(String.valueOf(timeBig.intValue()));
        averageSpeed.setText(String.valueOf(averageBig.intValue()));
        maxSpeed.setText(String.valueOf(maxSpeedBig.intValue()));

    }

    private void setCancelButtonListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the replay through the stop listener, then pops this fragment off the back
                // stack.
                stopButton.callOnClick();
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setBottomSheetTrips() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetTrips);
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.all_trip_peek));
        // The sheet cannot be hidden, so the summary stays at least at peek height.
        bottomSheetBehavior.setHideable(false);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Keeps the button column above the sheet. Collapsed sets its bottom margin to a
                // peek dimension, expanded sets it to the sheet height, and other states leave it
                // as it was.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED :
                        setMargins(lytButton, 0, 0, 8, (int) getResources().getDimension(R.dimen.active_trip_peek));
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED :
                        setMargins(lytButton, 0, 0, 8, bottomSheet.getHeight());
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) { }
        });
    }

    private static void setMargins (View view, int left, int top, int right, int bottom) {
        // Views whose layout params lack margins are left untouched.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private void setOnPlayPauseButtonClick() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fresh start when nothing has run or after stop: index, next, flags and the
                // remembered index are reset, focus is forced on, the sheet expands and replay
                // starts at the first point.
                if(stopButtonClick || valueAnimator == null){
                    stopButtonClick = false;
                    index = -1;
                    next = 0;
                    lastKnownIndex = -500;
                    stop = end = false;
                    // A focus click toggles Config.focusClickTrip, so this turns focus mode on
                    // only when it was off.
                    if (!Config.focusClickTrip)
                        focusButton.callOnClick();
                    focusButton.setSelected(Config.focusClickTrip);
                    resumeAnim = false;
                    valueAnimator = null;
                    playPauseState.setSelected(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    animateCar(polylineLatLngs);
                }else {
                    // Pausing freezes the animator; the next tick sees it paused, clears the state
                    // icon and posts nothing more, so the tick loop ends.
                    if(!valueAnimator.isPaused()){
                        resumeAnim = false;
                        valueAnimator.pause();
                        playPauseState.setSelected(false);
                    }else {
                        // Resume: pending ticks are removed and the animator dropped. animateCar,
                        // with resumeAnim true, keeps index, so the next tick goes on with the
                        // segment after the paused one.
                        resumeAnim = true;
                        handler.removeCallbacksAndMessages(null);
                        valueAnimator.cancel();
                        valueAnimator = null;
                        playPauseState.setSelected(true);
                        if (!Config.focusClickTrip)
                            focusButton.callOnClick();
                        focusButton.setSelected(Config.focusClickTrip);
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        animateCar(polylineLatLngs);
                    }
                }

            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker is parked on the last point and hidden.
                if(polylineLatLngs != null && polylineLatLngs.size()>0){
                    if(currentMarker != null){
                        currentMarker.setPosition(polylineLatLngs.get(polylineLatLngs.size() -1));
                        currentMarker.setVisible(false);
                    }
                }

                stop = true;
                endAnim = true;
                // Focus is set true and the focus click below toggles it to false, which enables
                // gestures and sets currentZoom back to firstZoom.
                Config.focusClickTrip = true;
                resumeAnim = false;

                if(valueAnimator != null){
                    valueAnimator.pause();
                    valueAnimator.cancel();
                    valueAnimator = null;
                }
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                playPauseState.setSelected(false);
                focusButton.callOnClick();
                tripDescriptionVisibility(false);
                defaultZoom();
                // Makes the next play click a fresh run.
                stopButtonClick = true;
            }
        });
    }

    private void setIconArray() {
        // Slot i holds the icon for heading i times 45 degrees; slot 8, for 360, reuses the 0
        // degree icon because both are the same heading.
        iconArray = new BitmapDescriptor[9];
        iconArray[0] = hmsbitmapDescriptorFromVector(R.drawable.icon_0);
        iconArray[1] = hmsbitmapDescriptorFromVector(R.drawable.icon_45);
        iconArray[2] = hmsbitmapDescriptorFromVector(R.drawable.icon_90);
        iconArray[3] = hmsbitmapDescriptorFromVector(R.drawable.icon_135);
        iconArray[4] = hmsbitmapDescriptorFromVector(R.drawable.icon_180);
        iconArray[5] = hmsbitmapDescriptorFromVector(R.drawable.icon_225);
        iconArray[6] = hmsbitmapDescriptorFromVector(R.drawable.icon_270);
        iconArray[7] = hmsbitmapDescriptorFromVector(R.drawable.icon__315);
        iconArray[8] = hmsbitmapDescriptorFromVector(R.drawable.icon_0);
    }

    /**
     * Does nothing until a fetch has set startloc. Each 500 ms tick moves index one point forward
     * and takes the segment from index to next. A 500 ms animator then slides the marker along
     * that segment. The tick reposts itself until the last point, a stop or a pause; the position
     * panel shows allPositions at the current index.
     */
    private void animateCar(final List<LatLng> latLngs) {
        if (startloc == null)
            return;
        if (!resumeAnim){
            index = -1;
            next = 1;
        }

        // -500 means no stopped position is remembered
        if(lastKnownIndex != -500){
            // Resuming after a stop sets both to the stopped index. The first tick advances one
            // step, so replay restarts at the segment that begins one point after it.
            index = lastKnownIndex;
            next = lastKnownIndex;
        }

        if (!resumeAnim){
            // One marker is reused across runs; only a fresh run, with no remembered index, moves
            // it back to the start with the 0 degree icon.
            if(currentMarker == null){
                currentMarker = huaweiMap.addMarker(new MarkerOptions().
                        position(startloc).
                        icon(iconArray[0]));
            }else {
                if(lastKnownIndex == -500){
                    currentMarker.setPosition(startloc);
                    currentMarker.setIcon(iconArray[0]);
                }
            }
        }

        resumeAnim = false;
        // The "mobile" tag differs from the "start" and "stop" tags, so the marker-click listener
        // ignores this marker.
        currentMarker.setFlat(true);
        currentMarker.setTag("mobile");

        // A new handler is made each run; the play and start-marker paths call
        // removeCallbacksAndMessages to drop earlier ticks.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override

            public void run() {
                // While paused, the tick only clears the state icon and posts nothing more.
                if(valueAnimator != null && valueAnimator.isPaused()){
                    playPauseState.setSelected(false);
                }else {
                    // index stops at size - 1. With 5 points the ticks give the segments 0→1, 1→2,
                    // 2→3 and 3→4. The fifth tick reaches index 4, where the segment is not
                    // replaced and stays 3→4.
                    if (index < latLngs.size() - 1) {
                        index++;
                        next = index + 1;
                    }
                    if (index < latLngs.size() - 1) {
                        startPosition = latLngs.get(index);
                        endPosition = latLngs.get(next);
                    }

                    // Events go out on JourneyEventBus: begin at the first point, current on each
                    // interpolated update, end at the last point.
                    if (index == 0) {
                        BeginJourneyEvent beginJourneyEvent = new BeginJourneyEvent();
                        beginJourneyEvent.setBeginLatLng(startPosition);
                        JourneyEventBus.getInstance().setOnJourneyBegin(beginJourneyEvent);
                    }

                    if (index == latLngs.size() - 1) {
                        EndJourneyEvent endJourneyEvent = new EndJourneyEvent();
                        endJourneyEvent.setEndJourneyLatLng(new LatLng(latLngs.get(index).latitude, latLngs.get(index).longitude));
                        JourneyEventBus.getInstance().setOnJourneyEnd(endJourneyEvent);
                    }

                    // The value range is 0 to 0.5, but the listener reads getAnimatedFraction,
                    // which runs from 0 to 1 over the 500 ms, so each tick covers a whole segment.
                    valueAnimator = ValueAnimator.ofFloat(0, (float) 0.5);
                    valueAnimator.setDuration(500);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The map, marker or animation may already be gone after onDestroy or
                            // a stop.
                            if (huaweiMap == null || animation == null || currentMarker == null) {
                                return;
                            }
                            animateFraction = animation.getAnimatedFraction();

                            if (startPosition != null && endPosition != null) {
                                // Linear blend: at fraction 0.5 between (10, 20) and (10, 22) the
                                // marker is at (10, 21).
                                currentLng = animateFraction * endPosition.longitude +
                                        (1 - animateFraction) * startPosition.longitude;
                                currentLat = animateFraction * endPosition.latitude +
                                        (1 - animateFraction) * startPosition.latitude;

                                // A position equal to the last one is skipped, so no duplicate
                                // event or marker update is sent.
                                if(newPosition != null){
                                    if(newPosition.latitude == currentLat && newPosition.longitude == currentLng){
                                        return;
                                    }
                                }

                                newPosition = new LatLng(currentLat, currentLng);
                                CurrentJourneyEvent currentJourneyEvent = new CurrentJourneyEvent();
                                currentJourneyEvent.setCurrentLatLng(newPosition);
                                JourneyEventBus.getInstance().setOnJourneyUpdate(currentJourneyEvent);

                                currentMarker.setPosition(newPosition);
                                currentMarker.setAnchor(TRIANGLE_ITEM_MARGIN, TRIANGLE_ITEM_MARGIN);
                                float bearing = getBearing(startPosition, endPosition);
                                // A pending stop pauses the animator mid-segment.
                                if(stop){
                                    animation.pause();
                                }
                                // False only when getBearing gives NaN, as for two equal points,
                                // or -1; the icon and camera are then left as they were.
                                if(bearing > 0) {
                                    int nearest = getNearest(bearing);
                                    currentMarker.setIcon(iconArray[nearest]);
                                    if (Config.focusClickTrip){
                                        // In focus mode the camera follows the marker at
                                        // currentZoom.
                                        huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentMarker.getPosition(), currentZoom));
                                    }
                                    if (huaweiMap != null)
                                        huaweiMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
                                }

                                // At fraction 1 the blend equals endPosition exactly, so the last
                                // segment lands on stoploc and sets end; any earlier segment that
                                // ends on an equal point sets it too.
                                if(currentMarker.getPosition().equals(stopMarker.getPosition())){
                                    end = true;
                                    animation.pause();
                                }
                            }
                        }
                    });

                    // Stop path: the index is kept for resume, gestures are enabled again and
                    // nothing is reposted, so the loop ends.
                    if(stop){
                        lastKnownIndex = index;

                        stop = false;
                        if (huaweiMap != null)
                            huaweiMap.getUiSettings().setAllGesturesEnabled(true);

                        if (playPauseState != null)
                            playPauseState.setSelected(false);

                    }else {
                        // End path: the marker is hidden, focus is switched off through the focus
                        // click, the panel is hidden and the whole route is refitted.
                        if (end) {
                            lastKnownIndex = -500;
                            if (currentMarker != null)
                                currentMarker.setVisible(false);
                            valueAnimator.cancel();
                            valueAnimator = null;
                            Config.focusClickTrip = true;
                            focusButton.callOnClick();
                            if (playPauseState != null)
                                playPauseState.setSelected(false);
                            tripDescriptionVisibility(false);
                            defaultZoom();
                            end = false;
                            endAnim = true;
                        }else {
                            if (currentMarker != null)
                                currentMarker.setVisible(true);
                            lastKnownIndex = -500;
                            // Normal path: the segment plays and the next tick is queued, with
                            // gestures locked meanwhile.
                            valueAnimator.start();

                            // No further tick is posted once the last point is reached.
                            if (index != latLngs.size() - 1) {
                                handler.postDelayed(this, 500);
                            }
                            if (huaweiMap != null)
                                huaweiMap.getUiSettings().setAllGesturesEnabled(false);

                            if (playPauseState != null)
                                playPauseState.setSelected(true);
                        }
                    }
                    // allPositions lines up with polylineLatLngs by index, so this shows the row
                    // for the marker's current point.
                    if (allPositions != null && allPositions.size() > index) {
                        Position position = allPositions.get(index);
                        if(position != null) {

                            // The panel is hidden on the tick after a stop or an end, and shown
                            // otherwise.
                            tripDescriptionVisibility(!endAnim);

                            posTimeStamp.setText(position.getPos_time_stamp());
                            posSpeed.setText(position.getPosSpeed() + " " + getResources().getString(R.string.speedUnit));
                            location.setText(position.getLocation());
                        }
                    }
                    endAnim = false;
                }
            }
        }, 500);
    }

    /**
     * The quadrant comes from the signs of the change. 0 means latitude rising, and the angle
     * grows clockwise, so rising longitude gives 90. (0,0)→(1,1) gives atan(1) = 45, and
     * (1,0)→(0,1) gives 90 - 45 + 90 = 135. A zero latitude change gives atan(infinity) = 90.
     * Equal points divide 0 by 0 and give NaN.
     */
    private float getBearing(LatLng startPosition, LatLng endPosition) { //The method calculates the bearing angle
        float bearing = -1;
        double latitude = Math.abs(startPosition.latitude - endPosition.latitude);
        double longitude = Math.abs(startPosition.longitude - endPosition.longitude);

        if (startPosition.latitude < endPosition.latitude && startPosition.longitude < endPosition.longitude) {
            bearing = (float) (Math.toDegrees(Math.atan(longitude / latitude)));
        } else if (startPosition.latitude >= endPosition.latitude && startPosition.longitude < endPosition.longitude) {
            bearing = (float) ((90 - Math.toDegrees(Math.atan(longitude / latitude))) + 90);
        } else if (startPosition.latitude >= endPosition.latitude && startPosition.longitude >= endPosition.longitude) {
            bearing = (float) (Math.toDegrees(Math.atan(longitude / latitude)) + 180);
        } else if (startPosition.latitude < endPosition.latitude && startPosition.longitude >= endPosition.longitude) {
            bearing = (float) ((90 - Math.toDegrees(Math.atan(longitude / latitude))) + 270);
        }
        return bearing;
    }
    /**
     * Returns the slot of the closest multiple of 45 from 0 to 360. Ties keep the lower slot, so
     * 22.5 gives 0; 350 gives 8, which holds the same icon as 0.
     */
    private int getNearest(float value) {
        float arr[] = new float[9];
        arr[0] = Math.abs(0 - value);
        arr[1] = Math.abs(45 - value);
        arr[2] = Math.abs(90 - value);
        arr[3] = Math.abs(135 - value);
        arr[4] = Math.abs(180 - value);
        arr[5] = Math.abs(225 - value);
        arr[6] = Math.abs(270 - value);
        arr[7] = Math.abs(315 - value);
        arr[8] = Math.abs(360 - value);

        int index = 0;
        float min = arr[0];

        for (int i = 1; i < arr.length; i++) {
            if (arr[i] < min) {
                min = arr[i];
                index = i;
            }
        }
        return index;
    }

    /**
     * Fits all points into a box of screen width minus 100 by screen height minus 500, with
     * padding of 20 percent of that width. A 1080 px wide screen gives 980 and 196. With no points
     * it does nothing.
     */
    private void defaultZoom() {
        if (polylineLatLngs != null && polylineLatLngs.size() > 0) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng position : polylineLatLngs) {
                if (position != null) {
                    builder.include(position);
                }
            }
            LatLngBounds bounds = builder.build();
            int paddingWH = getResources().getDisplayMetrics().widthPixels-100;
            int padding = (int) (paddingWH * 0.2);
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, paddingWH,
                    getResources().getDisplayMetrics().heightPixels-500, padding);

            huaweiMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Changes the list it is given: the previous line's last point goes first, so trip B's line
     * starts where trip A's ended.
     */
    private void drawPolyline(List<LatLng> latLngs){
        if(lastLatLngs != null && lastLatLngs.size() > 0){
            latLngs.add(0,lastLatLngs.get(lastLatLngs.size()-1));
        }
        lastLatLngs = latLngs;
        PolylineOptions polylineOptions = new PolylineOptions();
        // Each call takes the next color from getColorId, 12 px wide and geodesic.
        polylineOptions.addAll(latLngs).color(ContextCompat.getColor(getContext(),getColorId())).width(12).geodesic(true);
        huaweiMap.addPolyline(polylineOptions);
    }

    /**
     * Returns the next color in rotation, sharing the index field with the animation. With 14
     * colors, indexes 0..13 are used and index 14 resets to 0.
     */
    private int getColorId() {
        int id;
        if (index < colorIds.size()) {
            id = colorIds.get(index++);
        } else {
            index = 0;
            id = colorIds.get(index++);
        }
        return id;
    }

    /**
     * Fetches positions for trip pos. Trip 0 uses its own start to stop; every later trip starts
     * at the previous trip's stop, so the time between trips falls into the later trip.
     * processFinish calls this again with pos + 1 until the last trip.
     */
    private void fetchPositions() {
        TripData tripData = getTripData(pos);
        // A pos past the end of the list ends the chain quietly.
        if(tripData == null){
            return;
        }

        isStartPoint = false;
        String startTimeStamp = "";
        String stopTimeStamp = "";
        if(pos == 0){
            isStartPoint = true;
            startTimeStamp = tripData.getStartPosTimeStamp();
            stopTimeStamp = tripData.getStopPosTimeStamp();
        }else if(pos == Config.showTripDaysTrips.size()-1){
            startTimeStamp = getTripData(pos-1).getStopPosTimeStamp();
            stopTimeStamp =  tripData.getStopPosTimeStamp();
        }else{
            startTimeStamp = getTripData(pos-1).getStopPosTimeStamp();
            stopTimeStamp =  tripData.getStopPosTimeStamp();
        }

        // Timestamps need at least 14 digits: the date sits in characters 0 to 7 and the time in 8
        // to 13, reformatted as "yyyy-MM-dd HH:mm:ss".
        String startTimeStampDate = startTimeStamp.substring(0, 8);
        String endTimeStampDate = stopTimeStamp.substring(0, 8);
        String startTimeStampHour = startTimeStamp.substring(8, 14);
        String endTimeStampHour = stopTimeStamp.substring(8, 14);
        String startDate = getDateStr2(startTimeStampDate) + " " + getTimeStrWithSec(startTimeStampHour);
        String endDate = getDateStr2(endTimeStampDate) + " " + getTimeStrWithSec(endTimeStampHour);

        // Only one task runs at a time; a call made while a task is in flight does nothing.
        if(fetchPositionsTask ==null) {
            fetchPositionsTask = new FetchPositionsTask(getContext(),startDate, endDate, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // The result is dropped once the task field was cleared, for example by
                    // onDestroy.
                    if(fetchPositionsTask == null){
                        return;
                    }
                    if (output != null) {
                        fetchPositions = (FetchPositions)output;

                        if(fetchPositions != null && fetchPositions.getPositionList() != null && fetchPositions.getPositionList().size() > 0){
                            lines = new ArrayList<>();
                            positions = fetchPositions.getPositionList();
                            if(positions == null){return;}

                            if (positions != null && positions.size() > 0){
                                if(Config.allTripsPositions == null){
                                    Config.allTripsPositions = new ArrayList<>();
                                }
                                // Each trip's list is also added to Config.allTripsPositions as
                                // one Positions entry.
                                Config.allTripsPositions.add(new Positions(positions));
                                for (Position position : positions){
                                    if (position != null){
                                        allPositions.add(position);
                                        polylineLatLngs.add( new LatLng(position.getLatitude(),position.getLongitude()));
                                        lines.add(new LatLng(position.getLatitude(),position.getLongitude()));
                                    }
                                }
                                // Only the first trip adds its starting point; each trip with more
                                // than one point adds its last.
                                if(isStartPoint && lines.size() > 0){
                                    polylineStartEndPositions.add(lines.get(0));
                                }
                                if(lines.size() > 1) {
                                    polylineStartEndPositions.add(lines.get(lines.size() - 1));
                                }
                                latLngList = new LatLngList();
                                latLngList.hmslatLngs = lines;
                                polylines.add(latLngList);
                            }
                        }
                    }

                    // An empty or failed result still moves on to the next trip.
                    fetchPositionsTask = null;
                    fetchPositions = null;
                    if (pos < Config.showTripDaysTrips.size() - 1) {
                        pos++;
                        fetchPositions();
                    } else {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        if (getContext() == null)
                            return;

                        // After the last trip the dialog closes, the route is fitted and the zooms
                        // are derived from that fit.
                        defaultZoom();
                        firstZoom = (int) huaweiMap.getCameraPosition().zoom;
                        focusZoom = firstZoom;
                        // A fitted zoom of 10 becomes 12 and is then raised to 14; a fitted zoom
                        // of 13 becomes 15.
                        focusZoom = focusZoom + 2;

                        if(focusZoom < 14){
                            focusZoom = 14;
                        }

                        if(Config.focusClickTrip){
                            currentZoom = focusZoom;
                        }else {
                            currentZoom = firstZoom;
                        }

                        // With no points the map returns to the default view, and startloc stays
                        // null, so play does nothing.
                        if(polylines == null || polylines.size() == 0 || polylineLatLngs == null || polylineLatLngs.size() == 0){
                            huaweiMap.animateCamera(CameraUpdateFactory.
                                    newCameraPosition(new CameraPosition.Builder().
                                            target(Config.turkeyHMSPosition).
                                            zoom(Config.getDefaultZoomForDevice(getContext())).
                                            build()));
                            return;
                        }
                        for(LatLngList latLngList: polylines){
                            drawPolyline(latLngList.hmslatLngs);
                        }
                        // Every entry but the last gets a numbered icon from numberIndex; the last
                        // gets a default marker. Three trips with several points each give markers
                        // 1, 2 and 3 and a plain one on the final point.
                        for(int i = 0; i<polylineStartEndPositions.size(); i++){
                            positionDecoded = polylineStartEndPositions.get(i);
                            if(i< polylineStartEndPositions.size()-1){
                                huaweiMap.addMarker(new MarkerOptions().position(positionDecoded).anchor(TRIANGLE_ITEM_MARGIN,TRIANGLE_ITEM_MARGIN).icon(
                                        hmsbitmapDescriptorFromVectorSVG(R.drawable.ic_trip_marker, String.valueOf(numberIndex))));
                            }else {
                                huaweiMap.addMarker(new MarkerOptions().position(positionDecoded).anchor(TRIANGLE_ITEM_MARGIN,TRIANGLE_ITEM_MARGIN));
                            }
                            numberIndex++;
                        }

                        startloc = polylineLatLngs.get(0);
                        stoploc = polylineLatLngs.get(polylineLatLngs.size() - 1);

                        // The "start" and "stop" tags are what the marker-click listener below
                        // checks.
                        startMarker = huaweiMap.addMarker(new MarkerOptions().position(startloc).
                                anchor(TRIANGLE_ITEM_MARGIN,TRIANGLE_ITEM_MARGIN).icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.start)));
                        startMarker.setTag("start");

                        stopMarker = huaweiMap.addMarker(new MarkerOptions().position(stoploc).
                                anchor(TRIANGLE_ITEM_MARGIN,TRIANGLE_ITEM_MARGIN).icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.stop)));
                        stopMarker.setTag("stop");

                        // A second fit, animated, with a box of width minus 200 by height minus
                        // 400.
                        if (polylineLatLngs != null && polylineLatLngs.size() > 0) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (LatLng position : polylineLatLngs) {
                                if (position != null) {
                                    builder.include(position);
                                }
                            }
                            LatLngBounds bounds = builder.build();
                            int paddingWH = getResources().getDisplayMetrics().widthPixels-200;
                            int padding = (int) (paddingWH * 0.2);
                            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, paddingWH,
                                    getResources().getDisplayMetrics().heightPixels-400, padding);

                            huaweiMap.animateCamera(update);
                        }

                        // Tapping start restarts replay from the first point and consumes the tap;
                        // tapping stop runs the stop listener. Other markers keep the default
                        // behavior.
                        huaweiMap.setOnMarkerClickListener(new HuaweiMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                if(marker == null || marker.getTag() == null)
                                    return false;

                                if(marker.getTag().equals("start")){
                                    stopButtonClick = false;
                                    index = -1;
                                    next = 0;
                                    lastKnownIndex = -500;
                                    stop = end = false;
                                    if (!Config.focusClickTrip)
                                        focusButton.callOnClick();
                                    focusButton.setSelected(Config.focusClickTrip);
                                    resumeAnim = false;
                                    if (valueAnimator != null)
                                        valueAnimator.cancel();
                                    if (handler != null)
                                        handler.removeCallbacksAndMessages(null);
                                    valueAnimator = null;
                                    playPauseState.setSelected(true);
                                    animateCar(polylineLatLngs);
                                    return true;
                                }else if(marker.getTag().equals("stop")){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopButton.callOnClick();
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                    }
                }
            });

            getRunner().executeAsync(fetchPositionsTask);
        }
    }

    /**
     * Walks the list to element i; any i outside 0 to size - 1, negative included, gives null.
     */
    public TripData getTripData(int i) {
        if(i > Config.showTripDaysTrips.size() -1){
            return null;
        }
        int pos = 0;
        for (TripData tripData : Config.showTripDaysTrips) {
            if(i == pos){
                return tripData;
            }
            pos++;
        }
        return null;
    }


    private void setShareButtonListener() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are attached to the intent.
                startActivity(new Intent(getContext(), ShareTripAllHMSActivity.class));
            }
        });
    }

    private void setOnFocusButtonClick(){
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles focus mode. On: gestures locked, camera follows at focusZoom. Off:
                // gestures free, and currentZoom returns to firstZoom.
                Config.focusClickTrip ^= true;
                focusButton.setSelected(Config.focusClickTrip);
                if (Config.focusClickTrip) {
                    if (huaweiMap != null)
                        huaweiMap.getUiSettings().setAllGesturesEnabled(false);

                    currentZoom = focusZoom;
                }
                else {
                    if (huaweiMap != null)
                        huaweiMap.getUiSettings().setAllGesturesEnabled(true);
                    currentZoom = firstZoom;
                }
            }
        });
    }

    /**
     * Turns "yyyyMMdd" into "yyyy-MM-dd"; input shorter than 8 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getDateStr2(String inputStr) {
        String dateStr = inputStr.substring(0, 4) + "-" + inputStr.substring(4, 6) + "-" + inputStr.substring(6, 8);
        return dateStr;
    }

    /**
     * Turns "HHmmss" into "HH:mm:ss"; input shorter than 6 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getTimeStrWithSec(String inputStr) {
        String timeStr = inputStr.substring(0, 2) + ":" + inputStr.substring(2, 4) + ":" + inputStr.substring(4, 6);
        return timeStr;
    }

    private void tripDescriptionVisibility(Boolean visible){
        // Hidden views use GONE, so the panel takes no space in the layout.
        lytPosInfo.setVisibility(visible ? View.VISIBLE: View.GONE);
    }
}
