/*
 * Replays one recorded trip on a Huawei map. Each resume runs init. init requests the map, fills
 * the summary and the two time bounds, and then builds the FetchPositions query from those bounds.
 * When the map is ready, the fetched positions become the route, its markers and the zoom levels.
 * Playback is a chain of Handler ticks, one per route point, and each tick starts a 500 ms
 * ValueAnimator that slides the car marker along one segment. The fields index, next, stop, end,
 * resumeAnim, endAnim, stopButtonClick and lastKnownIndex carry state between the ticks and the
 * buttons, while follow mode lives in the static Config.focusClickTrip.
 */
package com.obvatra.vts.infomobil.fragment.trips;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.ShareTripHMSActivity;
import com.obvatra.vts.infomobil.db.FetchPositions;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Position;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * HMS twin of ActiveTripFragment, opened by TripDayAdapter when Config.IS_HMS: plays back
 * Config.selectedTripData of Config.selectedMobileTrip on a HuaweiMap. The summary fills a bottom
 * sheet, the fetched positions become a route line with start and stop markers, and a Handler
 * runnable moves the car one segment every 500 ms, posting begin, current and end events to
 * JourneyEventBus. Play/pause, stop, focus and the start/stop marker clicks steer that loop as in
 * the Google twin; share opens ShareTripHMSActivity.
 */
public class ActiveTripHMSFragment extends BaseFragment {
    /**
     * Sheet holding the trip summary; its behaviour is attached in setBottomSheetListener, and
     * playback expands it while a stop or arrival collapses it.
     */
    private AppBarLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Summary texts, filled on each resume from Config.selectedTripData.
     */
    private TextView name, alias, distance, date, time, times, speed, maxSpeed;
    /**
     * Live readout of the position at the current playback index; its table is hidden when
     * playback stops or ends.
     */
    private TextView posTimeStamp, posSpeed, location;
    private TableLayout lytPosInfo;
    private ImageButton cancel, shareButton, focusButton;
    private LinearLayout lytButton;
    /**
     * playPauseButton and stopButton drive the tick chain; playPauseState is selected while the
     * car moves, so its look shows play versus pause.
     */
    private FrameLayout playPauseButton, stopButton;
    private ImageView playPauseState;

    private MapView mMapView;
    private HuaweiMap huaweiMap;
    /**
     * Rebuilt in each init from the summary time range; its position list feeds both the route and
     * the per-step readout, in the same order.
     */
    private FetchPositions fetchPositions;
    /**
     * Query bounds as yyyy-MM-dd HH:mm:ss, set by setBottomSheetListener before FetchPositions is
     * built.
     */
    private String startTimePosition, endTimePosition;

    /**
     * marker is the moving car, created on the first play and then reused; the start and stop
     * markers are replaced whenever the map becomes ready.
     */
    private Marker marker, startMarker, stopMarker;
    /**
     * First route point, where the car is placed at each fresh start.
     */
    private LatLng loc1;
    //0,45,90,135,180,225,270,315,0
    private BitmapDescriptor[] iconArray;
    private Polyline polyline;
    /**
     * Route points in position-list order; null until the map is ready with a non-empty list, and
     * both defaultZoom and the stop button read it.
     */
    private List<LatLng> polylines;
    private ValueAnimator valueAnimator;
    /**
     * Zoom levels set once the route is fitted; currentZoom is the zoom the camera uses while
     * following the car, and the focus button switches it.
     */
    private int firstZoom, currentZoom, focusZoom;
    /**
     * The segment being animated, from startPosition to endPosition, plus the car's last
     * interpolated point, shared by each tick and the update listener.
     */
    private LatLng startPosition, endPosition, newPosition;
    /**
     * index is the route point the current tick has reached and next is the point after it; a
     * fresh run starts them at -1 and 1.
     */
    private int index, next;
    /**
     * stop asks the next tick to save its index and end the chain; end is raised when the car
     * reaches the stop marker.
     */
    private boolean stop = false, end = false;
    // -500: no saved stop index
    private int lastKnownIndex = -500;
    /**
     * resumeAnim keeps index and next across a resume from pause; endAnim hides the readout for
     * one tick; stopButtonClick makes the next play a fresh start.
     */
    private boolean resumeAnim = false, endAnim = false, stopButtonClick = false;

    public ActiveTripHMSFragment() {
        layoutId = R.layout.fragment_hms_active_trip;
    }

    /**
     * The arguments bundle is empty; all trip data is read from Config statics
     * (selectedMobileTrip, selectedTripData).
     */
    public static ActiveTripHMSFragment newInstance() {
        Bundle args = new Bundle();

        ActiveTripHMSFragment fragment = new ActiveTripHMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up every view once; the playback controls are made visible here whatever the layout
     * sets.
     */
    @Override
    public void setViewRef(View view) {
        mMapView = view.findViewById(R.id.mapViewTrip);
        cancel = view.findViewById(R.id.cancelButtonTrip);
        bottomSheetLayout = view.findViewById(R.id.bottomSheet);
        name = view.findViewById(R.id.nameTrip);
        alias = view.findViewById(R.id.aliasTrip);
        distance = view.findViewById(R.id.distanceTrip);
        date = view.findViewById(R.id.dateTrip);
        time = view.findViewById(R.id.timeTrip);
        times = view.findViewById(R.id.timesTrip);
        speed = view.findViewById(R.id.speedTrip);
        maxSpeed = view.findViewById(R.id.maxSpeedTrip);
        posTimeStamp = view.findViewById(R.id.pos_time_stamp);
        posSpeed = view.findViewById(R.id.pos_speed);
        location = view.findViewById(R.id.location);
        shareButton = view.findViewById(R.id.shareButton);
        lytButton = view.findViewById(R.id.lytButtonTrip);
        lytPosInfo = view.findViewById(R.id.lyt_pos_info);
        focusButton = view.findViewById(R.id.focusButtonTrip);
        playPauseButton = view.findViewById(R.id.btn_play_pause);
        stopButton = view.findViewById(R.id.btn_stop);
        playPauseState = view.findViewById(R.id.btn_state_play_pause);
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseState.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
    }

    /**
     * The MapView's lifecycle must be driven by its host; its onResume is forwarded through init
     * and its onPause below.
     */
    @Override
    public void created(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, so the listeners, summary, query and map setup are all redone
        // each time the fragment comes back.
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed and the animator is cancelled before the fields are nulled, so
        // no queued runnable or update reaches a released map or marker.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (valueAnimator != null)
            valueAnimator.cancel();
        valueAnimator = null;
        if (mMapView != null)
            mMapView.onDestroy();
        mMapView = null;
        huaweiMap = null;
        fetchPositions = null;
        marker = null;
        startMarker = null;
        stopMarker = null;
        polyline = null;
        polylines = null;
    }

    /**
     * Sets up the map, the summary and all button listeners; a failure in MapsInitializer is only
     * logged, and setup goes on.
     */
    private void init() {
        mMapView.onResume();
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        // setBottomSheetListener fills startTimePosition and endTimePosition for FetchPositions.
        locationAndContactsTask();
        setCancelButtonListener();
        setBottomSheetListener();

        // The trip's mobile and the two time bounds decide which positions are fetched; the
        // map-ready callback reads this list.
        fetchPositions = new FetchPositions(getContext(), Config.selectedMobileTrip.getMobile(), startTimePosition, endTimePosition, 0);

        setIconArray();
        setOnPlayPauseButtonClick();
        setOnFocusButtonClick();
        setShareButtonClick();

        // Playback always starts idle. The focus button and the gesture lock restore the follow
        // mode that Config kept from earlier visits. huaweiMap stays null until its ready callback
        // has run, and that callback applies the same lock itself.
        playPauseState.setSelected(false);
        focusButton.setSelected(Config.focusClickTrip);
        if (huaweiMap != null)
            huaweiMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
    }

    /**
     * Fills the summary from Config.selectedTripData, derives the fetch bounds from the start and
     * stop stamps, and sets up the bottom sheet.
     */
    private void setBottomSheetListener() {
        // Without a chosen trip mobile, the active mobile is used for the alias and the fetch
        // query.
        if (Config.selectedMobileTrip == null)
            Config.selectedMobileTrip = Config.activeMobile;

        // When there is no driver name, the driver row is removed from the layout.
        if (Config.isNotNull(Config.selectedTripData.getDriverName())) {
            name.setVisibility(View.VISIBLE);
            name.setText(Config.selectedTripData.getDriverName());
        } else {
            name.setVisibility(View.GONE);
        }
        alias.setText(Config.selectedMobileTrip.getAlias());

        // Rounds to one decimal: 12.345 becomes 123.45, rounds to 123 and gives 12.3; 12.04 gives
        // 12.0, which trimmedString shows as 12.
        double roundDistance = Math.round((Config.selectedTripData.getDistanceGps() * 10)) / 10.0;
        distance.setText(trimmedString(String.valueOf(roundDistance)));

        // The first eight characters of the start stamp are its yyyyMMdd date, shared by the date
        // label and the start bound.
        String dateDigits = Config.selectedTripData.getStartPosTimeStamp().substring(0, 8);
        date.setText(Config.getDateStr(getActivity(), dateDigits, 0, 4, 6) + ", ");
        time.setText(trimmedString(String.valueOf(Config.selectedTripData.getDeltaTime())));

        String strStartTime = timePart(Config.selectedTripData.getStartPosTimeStamp());
        String strStopTime = timePart(Config.selectedTripData.getStopPosTimeStamp());
        // Start part 083015 and stop part 174500 give " 08:30 - 17:45".
        times.setText(" " + getTimeStr(strStartTime) + " - " + getTimeStr(strStopTime));
        speed.setText(trimmedString(String.valueOf(Config.selectedTripData.getSpeedAvg())));
        maxSpeed.setText(trimmedString(String.valueOf(Config.selectedTripData.getSpeedMax())));

        // Each bound uses its own timestamp's date (the end falls back to the start date) and time
        // part.
        String stopDateDigits = Config.isNotNull(strStopTime) ? Config.selectedTripData.getStopPosTimeStamp().substring(0, 8) : dateDigits;
        // With those parts, the bounds end in 08:30:15 and 17:45:00 after their yyyy-MM-dd dates.
        startTimePosition = getDateStr2(dateDigits) + " " + getTimeStrWithSec(strStartTime);
        endTimePosition = getDateStr2(stopDateDigits) + " " + getTimeStrWithSec(strStopTime);

        // The button row starts above the collapsed sheet, with a bottom margin equal to the peek
        // height and an 8 px right margin.
        setMargins(lytButton, 0, 0, 8, (int) getResources().getDimension(R.dimen.active_trip_peek));

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.active_trip_peek));
        // The sheet cannot be hidden, so its peek stays on screen and the button margin keeps
        // matching it.
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Keeps the button row just above the sheet: the peek height when collapsed and
                // the sheet's full height when expanded. Dragging and settling states leave the
                // margin as it is.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        setMargins(lytButton, 0, 0, 8, (int) getResources().getDimension(R.dimen.active_trip_peek));
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        setMargins(lytButton, 0, 0, 8, bottomSheet.getHeight());
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Requests the map and, once it is ready, configures it and draws the trip. Each init calls
     * this again, so the old start, stop and route overlays are removed before new ones are added.
     */
    private void locationAndContactsTask() {
        mMapView.getMapAsync(new com.huawei.hms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap map) {
                huaweiMap = map;
                Config.setHMSMapType(huaweiMap);
                huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);
                huaweiMap.getUiSettings().setZoomControlsEnabled(false);
                huaweiMap.getUiSettings().setMapToolbarEnabled(false);

                // With no fetched positions, the camera goes to Config.turkeyHMSPosition at the
                // device default zoom and no route, markers, zoom levels or marker listener are
                // set; play does nothing while polyline is null.
                if (fetchPositions == null || fetchPositions.getPositionList().size() == 0) {
                    huaweiMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
                    return;
                }
                List<Position> positionList = fetchPositions.getPositionList();
                // loc1 is kept as the car's fresh-start position. loc2, the last point, places the
                // stop marker, which the update listener later compares with the car to detect
                // arrival.
                loc1 = new LatLng(positionList.get(0).getLatitude(), positionList.get(0).getLongitude());
                LatLng loc2 = new LatLng(positionList.get(positionList.size() - 1).getLatitude(), positionList.get(positionList.size() - 1).getLongitude());

                if (startMarker != null)
                    startMarker.remove();
                if (stopMarker != null)
                    stopMarker.remove();
                if (polyline != null)
                    polyline.remove();
                // Both markers are centred on their points and tagged, so the click listener below
                // can tell them apart from the car marker, which is tagged mobile.
                startMarker = huaweiMap.addMarker(new MarkerOptions().position(loc1).anchor(0.5f, 0.5f)
                        .icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.start)));
                startMarker.setTag("start");
                stopMarker = huaweiMap.addMarker(new MarkerOptions().position(loc2).anchor(0.5f, 0.5f)
                        .icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.stop)));
                stopMarker.setTag("stop");

                // In position-list order, so a route index also indexes the position list.
                polylines = new ArrayList<>();
                for (Position position : positionList)
                    polylines.add(new LatLng(position.getLatitude(), position.getLongitude()));

                drawPolyline(polylines);
                // defaultZoom must move the camera before the zoom is read, so that firstZoom is
                // the zoom fitting the whole route. A fitted 11.7 truncates to 11 and gives
                // focusZoom max(13, 14) = 14; a fitted 15 gives 17.
                defaultZoom();

                // focusZoom is two levels deeper than the fitted zoom, but never below 14.
                firstZoom = (int) huaweiMap.getCameraPosition().zoom;
                focusZoom = Math.max(firstZoom + 2, 14);
                // Follow mode from Config decides the starting zoom, and it locks gestures while
                // following.
                currentZoom = Config.focusClickTrip ? focusZoom : firstZoom;
                huaweiMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);

                // The start marker restarts playback from the first point; the stop marker acts
                // as the stop button.
                huaweiMap.setOnMarkerClickListener(new HuaweiMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker clicked) {
                        // Returning true consumes the click. A tap on the stop marker runs the
                        // stop button's handler and returns false, and so does a tap on the car,
                        // which leaves the click unconsumed.
                        if ("start".equals(clicked.getTag())) {
                            // Without a drawn route there is nothing to replay.
                            if (polyline == null || polyline.getPoints() == null)
                                return false;
                            freshStart();
                            return true;
                        } else if ("stop".equals(clicked.getTag())) {
                            stopButton.callOnClick();
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Adds the route as a blue geodesic line of width 12; freshStart and the play button later
     * read its points back as the car's path.
     */
    private void drawPolyline(List<LatLng> polylineList) {
        polyline = huaweiMap.addPolyline(new PolylineOptions().addAll(polylineList)
                .color(ContextCompat.getColor(getContext(), R.color.blue)).width(12).geodesic(true));
    }

    /**
     * Fits the whole route: screen less 100 px of width and 500 px of height, 20% padding.
     */
    private void defaultZoom() {
        // Null points are skipped; the bounds cover every other route point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng l : polylines) {
            if (l != null)
                builder.include(l);
        }
        // On a 1080 x 2340 screen, the box is 980 x 1840 with 196 px of padding.
        int width = getResources().getDisplayMetrics().widthPixels - 100;
        int height = getResources().getDisplayMetrics().heightPixels - 500;
        huaweiMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, (int) (width * 0.2)));
    }

    /**
     * Same reset as the play button after a stop: the car starts again from the first point with
     * follow mode on.
     */
    private void freshStart() {
        // Clearing stopButtonClick and lastKnownIndex and leaving resumeAnim false make animateCar
        // restart at index -1, so its first tick animates segment 0 to 1.
        stopButtonClick = false;
        index = -1;
        next = 0;
        lastKnownIndex = -500;
        stop = end = false;
        // The focus button toggles, so it is clicked only when follow mode is off; the click turns
        // follow mode on and sets currentZoom to focusZoom.
        if (!Config.focusClickTrip)
            focusButton.callOnClick();
        focusButton.setSelected(Config.focusClickTrip);
        resumeAnim = false;
        // The old animator is cancelled and dropped, so its listener stops moving the marker
        // before the new chain starts.
        if (valueAnimator != null)
            valueAnimator.cancel();
        valueAnimator = null;
        playPauseState.setSelected(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        animateCar(polyline.getPoints());
    }

    /**
     * Starts a tick chain over latLngs. A fresh run (resumeAnim false) starts before the first
     * point. A resume from pause (resumeAnim true) keeps index and next. A saved stop index in
     * lastKnownIndex overrides both, so with lastKnownIndex 5 the first tick animates 6 to 7.
     */
    private void animateCar(final List<LatLng> latLngs) {
        if (!resumeAnim) {
            index = -1;
            next = 1;
        }
        if (lastKnownIndex != -500) {
            index = lastKnownIndex;
            next = lastKnownIndex;
        }
        // On a fresh run, the car appears on the first point with the north icon; when an index is
        // saved, the existing marker stays where it was.
        if (!resumeAnim) {
            if (marker == null) {
                marker = huaweiMap.addMarker(new MarkerOptions().position(loc1).icon(iconArray[0]));
            } else if (lastKnownIndex == -500) {
                marker.setPosition(loc1);
                marker.setIcon(iconArray[0]);
            }
        }
        resumeAnim = false;
        marker.setFlat(true);
        marker.setTag("mobile");

        // Any earlier chain is removed and a new Handler replaces the shared one, so only one
        // chain of ticks runs; onDestroy clears this same handler.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        // Each tick advances one point and animates the segment from it, then reposts after 500
        // ms, the animator's duration, so the segments play back to back. With three points, the
        // ticks see index 0 (segment 0 to 1, begin event), then 1 (segment 1 to 2), then 2 (end
        // event, no repost).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A paused animator ends the chain until play is pressed again.
                if (valueAnimator != null && valueAnimator.isPaused()) {
                    playPauseState.setSelected(false);
                    return;
                }
                if (index < latLngs.size() - 1) {
                    index++;
                    next = index + 1;
                }
                // On the last point there is no further segment, so startPosition and endPosition
                // keep the previous one.
                if (index < latLngs.size() - 1) {
                    startPosition = latLngs.get(index);
                    endPosition = latLngs.get(next);
                }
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

                // The listener reads the elapsed fraction (0 to 1), so each 500 ms animation
                // covers the whole segment.
                valueAnimator = ValueAnimator.ofFloat(0, 0.5f);
                valueAnimator.setDuration(500);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Without a car marker or a segment, there is nothing to move.
                        if (animation == null || marker == null || startPosition == null || endPosition == null)
                            return;
                        float fraction = animation.getAnimatedFraction();
                        // Linear interpolation in latitude and longitude: at fraction 0.25 from
                        // (0, 0) to (4, 8), the car is at (1, 2). At fraction 1 the result equals
                        // endPosition exactly, which lets the arrival check below match the stop
                        // marker on the final segment.
                        double lng = fraction * endPosition.longitude + (1 - fraction) * startPosition.longitude;
                        double lat = fraction * endPosition.latitude + (1 - fraction) * startPosition.latitude;
                        // Identical consecutive frames are dropped, so the event bus and the
                        // marker only see changes.
                        if (newPosition != null && newPosition.latitude == lat && newPosition.longitude == lng)
                            return;
                        newPosition = new LatLng(lat, lng);

                        CurrentJourneyEvent currentJourneyEvent = new CurrentJourneyEvent();
                        currentJourneyEvent.setCurrentLatLng(newPosition);
                        JourneyEventBus.getInstance().setOnJourneyUpdate(currentJourneyEvent);

                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                        // For a zero-length segment, getBearing gets atan(0/0), which is NaN, and
                        // NaN > 0 is false, so repeated points keep the previous icon and the
                        // camera does not move.
                        float bearing = getBearing(startPosition, endPosition);
                        // A stop request freezes the marker at this frame.
                        if (stop)
                            animation.pause();
                        if (bearing > 0) {
                            marker.setIcon(iconArray[getNearest(bearing)]);
                            // While following, the camera recentres on the car at currentZoom on
                            // each frame.
                            if (Config.focusClickTrip)
                                huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), currentZoom));
                            huaweiMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
                        }
                        // Arrival: the car reports the stop marker's position.
                        if (marker.getPosition().equals(stopMarker.getPosition())) {
                            end = true;
                            animation.pause();
                        }
                    }
                });

                // A pending stop saves this index and ends the chain without starting the animator
                // or reposting. Arrival resets playback and fits the route. Otherwise the segment
                // plays, and the next tick is queued unless this was the last point.
                if (stop) {
                    lastKnownIndex = index;
                    stop = false;
                    if (huaweiMap != null)
                        huaweiMap.getUiSettings().setAllGesturesEnabled(true);
                    if (playPauseState != null)
                        playPauseState.setSelected(false);
                } else if (end) {
                    end = false;
                    lastKnownIndex = -500;
                    if (marker != null)
                        marker.setVisible(false);
                    valueAnimator.cancel();
                    valueAnimator = null;
                    // Follow mode is forced true and then toggled, so it ends off, with
                    // currentZoom at firstZoom and gestures enabled.
                    Config.focusClickTrip = true;
                    focusButton.callOnClick();
                    if (playPauseState != null)
                        playPauseState.setSelected(false);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    tripDescriptionVisibility(false);
                    defaultZoom();
                    endAnim = true;
                } else {
                    if (marker != null)
                        marker.setVisible(true);
                    lastKnownIndex = -500;
                    valueAnimator.start();
                    // The chain stops by itself at the last point; the map stays locked while the
                    // car moves.
                    if (index != latLngs.size() - 1)
                        handler.postDelayed(this, 500);
                    if (huaweiMap != null)
                        huaweiMap.getUiSettings().setAllGesturesEnabled(false);
                    if (playPauseState != null)
                        playPauseState.setSelected(true);
                }

                // The position info is read at the same index as the route step.
                if (fetchPositions != null && fetchPositions.getPositionList() != null) {
                    Position position = fetchPositions.getPositionList().get(index);
                    if (position != null) {
                        // endAnim, set by a stop or an arrival, hides the readout for this tick
                        // only, since it is cleared right after.
                        tripDescriptionVisibility(!endAnim);
                        posTimeStamp.setText(position.getPos_time_stamp());
                        posSpeed.setText(position.getPosSpeed() + " " + getResources().getString(R.string.speedUnit));
                        location.setText(position.getLocation());
                    }
                }
                endAnim = false;
            }
        }, 500);
    }

    /**
     * Play has three outcomes: a fresh start after a stop or when nothing has played yet, a pause
     * of a running animator, or a resume of a paused one.
     */
    private void setOnPlayPauseButtonClick() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (polyline == null || polyline.getPoints() == null)
                    return;
                if (stopButtonClick || valueAnimator == null) {
                    freshStart();
                } else if (!valueAnimator.isPaused()) {
                    // Pausing only freezes the animator; the next tick sees it paused, clears the
                    // play state and ends the chain without reposting.
                    resumeAnim = false;
                    valueAnimator.pause();
                    playPauseState.setSelected(false);
                } else {
                    // The paused animator is dropped; animateCar keeps index/next and the next
                    // tick advances from there.
                    resumeAnim = true;
                    valueAnimator.cancel();
                    valueAnimator = null;
                    playPauseState.setSelected(true);
                    if (!Config.focusClickTrip)
                        focusButton.callOnClick();
                    focusButton.setSelected(Config.focusClickTrip);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    animateCar(polyline.getPoints());
                }
            }
        });

        // Stop parks the car on the last point, hides it and shows the whole route again.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop may be tapped, or the stop marker clicked, before any car marker exists.
                if (polyline != null && polyline.getPoints() != null && marker != null) {
                    marker.setPosition(polyline.getPoints().get(polyline.getPoints().size() - 1));
                    marker.setVisible(false);
                }
                // A tick that may still run reads stop and ends the chain, and endAnim hides the
                // readout there. With the animator dropped, a later play sees stopButtonClick and
                // does a fresh start.
                stop = true;
                endAnim = true;
                // Forced true so the focus click below leaves follow mode off at firstZoom.
                Config.focusClickTrip = true;
                resumeAnim = false;
                if (valueAnimator != null) {
                    valueAnimator.pause();
                    valueAnimator.cancel();
                    valueAnimator = null;
                }
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                playPauseState.setSelected(false);
                focusButton.callOnClick();
                tripDescriptionVisibility(false);
                // polylines stays null until the route is drawn, and defaultZoom iterates over it.
                if (polylines != null)
                    defaultZoom();
                stopButtonClick = true;
            }
        });
    }

    /**
     * Cancel leaves the trip by popping this fragment off the back stack.
     */
    private void setCancelButtonListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * The flag is static, so follow mode carries over to later visits. While following, gestures
     * are off and the camera uses focusZoom; otherwise it uses firstZoom.
     */
    private void setOnFocusButtonClick() {
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.focusClickTrip = !Config.focusClickTrip;
                focusButton.setSelected(Config.focusClickTrip);
                if (huaweiMap != null)
                    huaweiMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
                currentZoom = Config.focusClickTrip ? focusZoom : firstZoom;
            }
        });
    }

    /**
     * ShareTripHMSActivity is started with no extras.
     */
    private void setShareButtonClick() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ShareTripHMSActivity.class));
            }
        });
    }

    /**
     * Icons are indexed by getNearest, where index i stands for i times 45 degrees; index 8
     * repeats the north icon, so bearings near 360 show it too.
     */
    private void setIconArray() {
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
     * GONE rather than INVISIBLE, so the table gives up its space in the sheet.
     */
    private void tripDescriptionVisibility(boolean visible) {
        lytPosInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Heading in degrees from the quadrant of end relative to start, as in the Google twin.
     */
    private float getBearing(LatLng start, LatLng end) {
        // The branches split by which way latitude and longitude change, and atan of the longitude
        // difference over the latitude difference gives the angle inside the quadrant. From (0,
        // 0): to (1, 1) gives 45; to (0, 1) gives atan(infinity), so 90; to (-1, 0) gives 180; to
        // (1, 0) takes the last branch, giving 90 + 270 = 360.
        double latDiff = Math.abs(start.latitude - end.latitude);
        double lngDiff = Math.abs(start.longitude - end.longitude);
        if (start.latitude < end.latitude && start.longitude < end.longitude)
            return (float) Math.toDegrees(Math.atan(lngDiff / latDiff));
        else if (start.latitude >= end.latitude && start.longitude < end.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(lngDiff / latDiff))) + 90);
        else if (start.latitude >= end.latitude && start.longitude >= end.longitude)
            return (float) (Math.toDegrees(Math.atan(lngDiff / latDiff)) + 180);
        else if (start.latitude < end.latitude && start.longitude >= end.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(lngDiff / latDiff))) + 270);
        // Reached only when no comparison holds, as with a NaN coordinate; the caller's bearing >
        // 0 check rejects -1.
        return -1;
    }

    // Nearest of the nine 45 degree steps; ties keep the lower index.
    private int getNearest(float bearing) {
        // min starts as the distance to 0. For 350, the distances are 350 to 0, 35 to 315 and 10
        // to 360, so the result is index 8; 20 stays at index 0, and 23 moves to index 1.
        int angleIndex = 0;
        float min = Math.abs(bearing);
        for (int i = 1; i < 9; i++) {
            if (Math.abs(i * 45 - bearing) < min) {
                min = Math.abs(i * 45 - bearing);
                angleIndex = i;
            }
        }
        return angleIndex;
    }

    // Characters 8 to 14 (HHmmss) of a yyyyMMddHHmmss stamp; a shorter stamp gives "".
    private String timePart(String timeStamp) {
        return Config.isNotNull(timeStamp) && timeStamp.length() >= 14 ? timeStamp.substring(8, 14) : "";
    }

    /**
     * Drops a .0 ending: 12.0 becomes 12, while 12.5 is unchanged. The text is split at its first
     * dot, so it must contain one.
     */
    private String trimmedString(String value) {
        String[] strings = value.split("\\.", 2);
        return strings[1].equals("0") ? strings[0] : value;
    }

    private String getDateStr2(String mobileDate) {
        // Needs at least eight characters; yyyyMMdd becomes yyyy-MM-dd.
        return Config.isNotNull(mobileDate) ? mobileDate.substring(0, 4) + "-" + mobileDate.substring(4, 6) + "-" + mobileDate.substring(6, 8) : "0000-00-00";
    }

    private String getTimeStr(String mobileTime) {
        // Reads the first four characters, so 174500 gives 17:45; the placeholder is used when
        // Config.isNotNull rejects the value.
        return Config.isNotNull(mobileTime) ? mobileTime.substring(0, 2) + ":" + mobileTime.substring(2, 4) : "00:00";
    }

    private String getTimeStrWithSec(String mobileTime) {
        // Needs six characters: 083015 gives 08:30:15.
        return Config.isNotNull(mobileTime) ? mobileTime.substring(0, 2) + ":" + mobileTime.substring(2, 4) + ":" + mobileTime.substring(4, 6) : "00:00:00";
    }

    /**
     * Only views whose layout params support margins are changed, and requestLayout applies the
     * new margins.
     */
    private static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
