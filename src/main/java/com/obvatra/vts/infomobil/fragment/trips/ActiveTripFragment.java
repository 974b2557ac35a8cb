/*
 * Plays back a recorded trip of the selected mobile on a map inside a fragment. The trip summary
 * fills a bottom sheet, and the fetched positions become a route line with start and stop markers
 * along which a car marker moves. A Handler runnable fires every 500 ms: it advances index/next,
 * starts a ValueAnimator that moves the car between the two points, picks one of nine heading
 * icons, and posts begin, current and end events to JourneyEventBus. The play/pause, stop and
 * focus buttons and the start/stop marker clicks all steer that loop through shared fields and the
 * static Config.focusClickTrip. onResume runs init, which derives the trip time bounds before it
 * builds FetchPositions.
 */
package com.obvatra.vts.infomobil.fragment.trips;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.ShareTripActivity;
import com.obvatra.vts.infomobil.db.FetchPositions;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Position;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Implements LocationListener, but every location callback is left empty, so location updates have
 * no effect on playback.
 */
public class ActiveTripFragment extends BaseFragment implements LocationListener {
    private AppBarLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout sheetFrame;
    private TextView name;
    private TextView alias;
    private TextView distance;
    private TextView date;
    private TextView time;
    private TextView times;
    private TextView speed;
    private TextView posTimeStamp;
    private TextView posSpeed;
    private TextView location;
    private TableLayout lytPosInfo;
    private TextView maxSpeed;
    private ImageButton cancel;
    private MapView mMapView;
    private ImageButton shareButton;
    private ImageButton focusButton;
    private LinearLayout lytButton;

    private FrameLayout playPauseButton;
    private ImageView playPauseState;
    private FrameLayout stopButton;

    private GoogleMap googleMap;
    private FetchPositions fetchPositions;
    /**
     * Trip bounds in "yyyy-MM-dd HH:mm:ss" form, written by setBottomSheetListener and handed to
     * FetchPositions in init; each takes its date from its own timestamp when that one is present.
     */
    private String startTimePosition;
    private String endTimePosition;

    /**
     * Moving car marker; created on the first fresh playback and reused, moved and re-iconed on
     * later runs.
     */
    private Marker marker;
    /**
     * First fetched position, where a fresh playback places the car; set only when the map becomes
     * ready with a non-empty position list.
     */
    private LatLng loc1;
    private Float loc1Latitude, loc1Longitude;
    private Disposable disposable;
    /**
     * Interpolated coordinates of the latest animation frame, compared with newPosition to skip
     * frames that did not move.
     */
    private double lat = 0.0, lng = 0.0;

    //0,45,90,135,180,225,270,315,0
    private BitmapDescriptor[] iconArray;

    //PolyLine drawn for current Mobile trip
    private Polyline polyline;
    private ValueAnimator valueAnimator;
    /**
     * firstZoom is the zoom after the whole route is fitted, focusZoom is the closer zoom used
     * while following the car, and currentZoom is whichever of the two the focus toggle last
     * chose.
     */
    private int firstZoom, currentZoom, focusZoom;

    private LatLng startPosition = null;
    private LatLng endPosition = null;
    private LatLng newPosition = null;
    /**
     * index is the route point the current segment starts from and next the point it ends at
     * (index + 1); -1 before the first tick so that the first advance lands on point 0.
     */
    private int index, next;
    private Marker startMarker;
    private Marker stopMarker;
    /**
     * stop is raised by the stop button and consumed by the next tick; end is raised when the car
     * reaches the stop marker and consumed the same way.
     */
    private boolean stop = false;
    private boolean end = false;
    /**
     * One point per fetched position, in list order, so a route index also indexes the position
     * list; also the input for the bounds fit in defaultZoom.
     */
    private List<LatLng> polylines;

    /**
     * Elapsed-time fraction (0 to 1) of the current 500 ms segment animation, used as the
     * interpolation weight.
     */
    private float animFraction;

    /**
     * -500 is the sentinel for "no saved stop index"; any other value makes animateCar resume from
     * that point.
     */
    private int lastKnownIndex = -500;
    /**
     * True only while play resumes a paused run, so animateCar keeps index/next instead of
     * restarting; animateCar clears it after reading it.
     */
    private Boolean resumeAnim = false;
    /**
     * When true, the next tick hides the position info panel and then clears the flag.
     */
    private Boolean endAnim = false;
    /**
     * Set after the stop button runs; makes the next play click take the fresh-start path instead
     * of pause/resume.
     */
    private Boolean stopButtonClick = false;

    private CameraUpdate cameraUpdate;

    private CountDownTimer timer;


    public ActiveTripFragment() {
        layoutId = R.layout.fragment_active_trip;
    }

    /**
     * The arguments bundle is empty; all trip data is read from Config statics
     * (selectedMobileTrip, selectedTripData).
     */
    public static ActiveTripFragment newInstance() {
        Bundle args = new Bundle();

        ActiveTripFragment fragment = new ActiveTripFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_active_trip, null, false);
        mMapView = view.findViewById(R.id.mapViewTrip);
        mMapView.onCreate(savedInstanceState);

        // Registers this fragment as the activity's current active fragment.
        MainActivity.Current.activeFragment = this;
        return view;
    }

    @Override
    public void handler() {
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops further update callbacks on the old animator before every view,
        // map and marker reference is dropped.
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        //release animator when view destroyed
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }

        valueAnimator = null;

        bottomSheetLayout = null;
        bottomSheetBehavior = null;
        sheetFrame = null;
        name = null;
        alias = null;
        distance = null;
        date = null;
        time = null;
        times = null;
        speed = null;
        posTimeStamp = null;
        posSpeed = null;
        location = null;
        if (mMapView != null)
            mMapView.onDestroy();
        mMapView = null;
        googleMap = null;
        maxSpeed = null;
        cancel = null;
        fetchPositions = null;
        startTimePosition = null;
        endTimePosition = null;
        marker = null;
        loc1 = null;
        disposable = null;
        startPosition = null;
        endPosition = null;
        newPosition = null;
        iconArray = null;
        lytButton = null;
        playPauseButton = null;
        focusButton = null;
        shareButton = null;
        polyline = null;
        startMarker = null;
        stopMarker = null;
        polylines = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, so listeners, FetchPositions, the icon array and the map
        // callback are rebuilt each time the fragment comes back.
        init();

        Observable<Object> journeyEvents = JourneyEventBus.getInstance().getOnJourneyEvent();
        Scheduler scheduler = AndroidSchedulers.mainThread();
        // The accept callback has an empty body, so journey events are received here but cause no
        // action.
        Disposable observer = journeyEvents.observeOn(scheduler).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object objectBaseEvent) throws Exception {
            }
        });
        // Stored so onStop can release it when the fragment stops.
        disposable = observer;
    }

    @Override
    public void onPause() {
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    /**
     * Location callbacks below do nothing; playback is driven only by the fetched positions.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Acts only when a subscription exists and is not yet disposed, so repeated stops do not
        // dispose it again.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    public void setViewRef(View view) {
        cancel = view.findViewById(R.id.cancelButtonTrip);
        bottomSheetLayout = view.findViewById(R.id.bottomSheet);
        sheetFrame = view.findViewById(R.id.sheetFrame);
        name = view.findViewById(R.id.nameTrip);
        alias = view.findViewById(R.id.aliasTrip);
        distance = view.findViewById(R.id.distanceTrip);
        date = view.findViewById(R.id.dateTrip);
        time = view.findViewById(R.id.timeTrip);
        times = view.findViewById(R.id.timesTrip);
        speed = view.findViewById(R.id.speedTrip);
        posTimeStamp = view.findViewById(R.id.pos_time_stamp);
        posSpeed = view.findViewById(R.id.pos_speed);
        location = view.findViewById(R.id.location);
        maxSpeed = view.findViewById(R.id.maxSpeedTrip);
        shareButton = view.findViewById(R.id.shareButton);
        lytButton = view.findViewById(R.id.lytButtonTrip);
        lytPosInfo = view.findViewById(R.id.lyt_pos_info);
        focusButton = view.findViewById(R.id.focusButtonTrip);
        playPauseButton = view.findViewById(R.id.btn_play_pause);
        stopButton = view.findViewById(R.id.btn_stop);
        playPauseState = view.findViewById(R.id.btn_state_play_pause);
        // The playback controls are forced visible here regardless of their state in the layout.
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseState.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
    }

    private void init() {
        mMapView.onResume();

        // A MapsInitializer failure is only logged through FSLog; init continues.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        // setBottomSheetListener must run before FetchPositions is built below, because it is what
        // fills startTimePosition and endTimePosition.
        locationAndContactsTask();
        setCancelButtonListener();
        setBottomSheetListener();

        // Positions are fetched for the selected mobile between the two time bounds just derived.
        fetchPositions = new FetchPositions(getContext(), Config.selectedMobileTrip.getMobile(), startTimePosition, endTimePosition, 0);

        setOnPlayPauseButtonClick();
        setOnFocusButtonClick();
        setShareButtonClick();

        // Playback always starts in the not-playing state; the focus button reflects
        // Config.focusClickTrip, which persists across fragment instances.
        playPauseState.setSelected(false);
        focusButton.setSelected(Config.focusClickTrip);

        // On the first resume googleMap is still null; the map-ready callback applies the same
        // focus-dependent setting once the map arrives.
        if (googleMap != null)
            googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
    }


    private void setBottomSheetListener() {
        // With no explicitly selected trip mobile, the active mobile is used, and the alias and
        // the fetch below read from it.
        if (Config.selectedMobileTrip == null) {
            Config.selectedMobileTrip = Config.activeMobile;
        }

        // The driver name row is shown only when a name is present, otherwise it is removed from
        // the layout.
        if (Config.isNotNull(Config.selectedTripData.getDriverName())) {
            name.setVisibility(View.VISIBLE);
            name.setText(Config.selectedTripData.getDriverName());
        } else {
            name.setVisibility(View.GONE);
        }

        alias.setText(Config.selectedMobileTrip.getAlias());

        // Rounds to one decimal: 12.345 * 10 = 123.45, rounded to 123, divided by 10 gives 12.3;
        // trimmedString then drops a ".0" ending.
        double roundDistance = Math.round((Config.selectedTripData.getDistanceGps() * 10)) / 10.0;
        distance.setText(trimmedString(String.valueOf(roundDistance)));

        // The first 8 characters of the start timestamp are the date digits, formatted through
        // Config.getDateStr.
        String dateStr = Config.selectedTripData.getStartPosTimeStamp().substring(0, 8);
        dateStr = Config.getDateStr(getActivity(), dateStr, 0, 4, 6);

        date.setText(dateStr + ", ");

        time.setText(trimmedString(String.valueOf(Config.selectedTripData.getDeltaTime())));

        // Characters 8 to 14 hold HHmmss; a timestamp shorter than 14 characters yields "" and
        // later "00:00".
        String strStartTime = Config.isNotNull(Config.selectedTripData.getStartPosTimeStamp()) ?
                (Config.selectedTripData.getStartPosTimeStamp().length() >= 14 ?
                        Config.selectedTripData.getStartPosTimeStamp().substring(8, 14) : "")
                : "";

        // "083045" becomes "08:30"; an empty time part becomes "00:00".
        String startTime = Config.isNotNull(strStartTime) ? getTimeStr(strStartTime) : "00:00";

        String strStopTime = Config.isNotNull(Config.selectedTripData.getStopPosTimeStamp()) ?
                (Config.selectedTripData.getStopPosTimeStamp().length() >= 14 ?
                        Config.selectedTripData.getStopPosTimeStamp().substring(8, 14) : "")
                : "";

        String stopTime = Config.isNotNull(strStopTime) ? getTimeStr(strStopTime) : "00:00";

        times.setText(" " + startTime + " - " + stopTime);
        speed.setText(trimmedString(String.valueOf(Config.selectedTripData.getSpeedAvg())));
        maxSpeed.setText(trimmedString(String.valueOf(Config.selectedTripData.getSpeedMax())));

        // Each bound uses its own timestamp's date (the end falls back to the start date) with its
        // own time part, e.g. "083045" gives "08:30:45"; an empty time part gives "00:00:00".
        startTimePosition = getDateStr2(Config.selectedTripData.getStartPosTimeStamp().substring(0, 8)) + " " + getTimeStrWithSec(strStartTime);
        endTimePosition = getDateStr2((Config.isNotNull(strStopTime) ? Config.selectedTripData.getStopPosTimeStamp() : Config.selectedTripData.getStartPosTimeStamp()).substring(0, 8)) + " " + getTimeStrWithSec(strStopTime);

        //lytButtonTrip bottom margin follows the peek height
        setMargins(lytButton, 0, 0, 8, (int) (getResources().getDimension(R.dimen.active_trip_peek)));

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight((int) (getResources().getDimension(R.dimen.active_trip_peek)));
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // The values follow the library's state constants: 4 is collapsed and 3 is
                // expanded; any other state leaves the button margin as it was.
                switch (newState) {
                    case 4:
                        //If user collapse the bottom sheet, keep margin default
                        applyButtonMargin(lytButton, (int) getResources().getDimension(R.dimen.active_trip_peek));
                        break;
                    case 3:
                        //If user expanded it, make margin same as bottom sheet view
                        applyButtonMargin(lytButton, bottomSheet.getHeight());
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
     * Only the position info table is toggled; the trip summary rows stay visible.
     */
    private void tripDescriptionVisibility(Boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        lytPosInfo.setVisibility(visibility);
    }

    /**
     * Splits at the first dot and keeps just the whole part when the fraction is exactly "0":
     * "12.0" becomes "12", while "12.5" and "12.05" are returned unchanged.
     */
    private String trimmedString(String value) {
        String[] strings = value.split("\\.", 2);
        value = strings[1] != null && strings[1].equals("0") ? strings[0] : value;

        return value;
    }

    private void locationAndContactsTask() {
        // Everything in this callback runs only once the map is ready, and it reads fetchPositions
        // as it stands at that moment.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                setGoogleMap(googleMap);
                // Marker icons need the maps SDK initialised, which it is once the map is ready.
                setIconArray();
                Config.setMapType(getGoogleMap());
                getGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);
                UiSettings uiSettings = getGoogleMap().getUiSettings();
                uiSettings.setZoomControlsEnabled(false);
                uiSettings = getGoogleMap().getUiSettings();
                uiSettings.setMapToolbarEnabled(false);

                // Needs a non-empty position list; only the first and last positions become the
                // start and stop markers, and everything in between only feeds the route line.
                if (getFetchPositions() != null && getFetchPositions().getPositionList().size() != 0) {
                    setLoc1Latitude(getFetchPositions().getPositionList().get(0).getLatitude());
                    setLoc1Longitude(getFetchPositions().getPositionList().get(0).getLongitude());

                    Float loc2Latitude = getFetchPositions().getPositionList().get(getFetchPositions().getPositionList().size() - 1).getLatitude();
                    Float loc2Longitude = getFetchPositions().getPositionList().get(getFetchPositions().getPositionList().size() - 1).getLongitude();

                    setLoc1(new LatLng(getLoc1Latitude(), getLoc1Longitude()));

                    MarkerOptions startOptions = new MarkerOptions();
                    startOptions.position(getLoc1());
                    startOptions.anchor(0.5f, 0.5f);
                    startOptions.icon(bitmapDescriptorFromVectorIntrinsicSize(R.drawable.start));
                    if (getStartMarker() != null)
                        getStartMarker().remove();
                    setStartMarker(getGoogleMap().addMarker(startOptions));
                    // The strings "start" and "stop" given here are the ones the marker click
                    // listener compares against.
                    getStartMarker().setTag("start");

                    LatLng loc2 = new LatLng(loc2Latitude, loc2Longitude);
                    MarkerOptions stopOptions = new MarkerOptions();
                    stopOptions.position(loc2);
                    stopOptions.anchor(0.5f, 0.5f);
                    stopOptions.icon(bitmapDescriptorFromVectorIntrinsicSize(R.drawable.stop));
                    if (getStopMarker() != null)
                        getStopMarker().remove();
                    setStopMarker(getGoogleMap().addMarker(stopOptions));
                    getStopMarker().setTag("stop");

                    // The list is reused across map-ready callbacks, so it is cleared instead of
                    // rebuilt to avoid stacking points from an earlier run.
                    if (getPolylines() != null)
                        getPolylines().clear();
                    else
                        setPolylines(new ArrayList<>());

                    // Points are added in position-list order, which is what lets animateCar read
                    // getPositionList().get(index) for the car's current step.
                    for (int i = 0; i < getFetchPositions().getPositionList().size(); i++) {
                        LatLng point = new LatLng(getFetchPositions().getPositionList().get(i).getLatitude(), getFetchPositions().getPositionList().get(i).getLongitude());
                        getPolylines().add(point);
                    }

                    // Fallback view: camera at Config.turkeyPosition with the device's default
                    // zoom.
                    if (getPolylines().size() < 1) {
                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        builder.target(Config.turkeyPosition);
                        builder.zoom(Config.getDefaultZoomForDevice(getContext()));
                        getGoogleMap().animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    } else {
                        // The route is drawn first and then fitted to the screen, and the
                        // resulting zoom becomes the base for both zoom levels.
                        drawPolyline(getPolylines());

                        defaultZoom();

                        // firstZoom is truncated to an int; focusZoom is two levels deeper but
                        // never below 14: firstZoom 10 gives 14, firstZoom 13 gives 15.
                        setFirstZoom((int) getGoogleMap().getCameraPosition().zoom);
                        setCurrentZoom(getFirstZoom());

                        setFocusZoom(getFirstZoom() + 2);
                        if (getFocusZoom() < 14)
                            setFocusZoom(14);

                        if (Config.focusClickTrip) {
                            setCurrentZoom(getFocusZoom());
                        } else {
                            setCurrentZoom(getFirstZoom());
                        }

                        if (getGoogleMap() != null) {
                            getGoogleMap().getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
                        }

                        // Clicking the start marker restarts playback from the first point;
                        // clicking the stop marker behaves like the stop button.
                        getGoogleMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker1) {
                                if(marker1.getTag().equals("start")){
                                    if (polyline != null && polyline.getPoints() != null) {
//ANIMASYON BASLATMA
                                        stopButtonClick = false;

                                        // Same fresh-start reset as the play button after a stop;
                                        // animateCar then sets next to 1 because resumeAnim is
                                        // false.
                                        setIndex(-1);
                                        setNext(0);
                                        lastKnownIndex = -500;
                                        stop = end = false;

                                        // Clicking the focus button toggles the flag, so it is
                                        // clicked only when focus is off, which leaves following
                                        // switched on.
                                        if (!Config.focusClickTrip) {
                                            focusButton.callOnClick();
                                        }
                                        focusButton.setSelected(Config.focusClickTrip);

                                        resumeAnim = false;
                                        if (valueAnimator != null)
                                            valueAnimator.cancel();
                                        valueAnimator = null;
                                        playPauseState.setSelected(true);
                                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                                        // Returning true consumes the click once playback has
                                        // started; without a drawn route the click is passed on
                                        // with false.
                                        animateCar(polyline.getPoints());
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }else if (marker1.getTag().equals("stop")) {
                                    // Routed through the stop button's own listener so a stop
                                    // marker click resets playback exactly as the button does.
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
                } else {
                    // Same fallback camera as an empty route when the fetch produced no positions
                    // at all.
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(Config.turkeyPosition);
                    builder.zoom(Config.getDefaultZoomForDevice(getContext()));
                    getGoogleMap().animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                }
            }
        });
    }

    /**
     * Fits every non-null route point; callers rely on polylines already holding at least one
     * point.
     */
    private void defaultZoom() {
        LatLngBounds.Builder aBuilder = new LatLngBounds.Builder();

        for (LatLng l : polylines) {
            if (l != null) {
                aBuilder.include(l);
            }
        }

        LatLngBounds bounds = aBuilder.build();

        // the route is fitted into the screen less 100 px of width and 500 px of height
        int width = getResources().getDisplayMetrics().widthPixels - 100;

        // Example: a 1080 × 1920 px screen gives width 980, padding 196 (20 % of 980) and height
        // 1420 for the bounds fit.
        int padding = (int) (width * 0.2);

        int height = getResources().getDisplayMetrics().heightPixels - 500;

        setCameraUpdate(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));

        googleMap.moveCamera(getCameraUpdate());
    }

    /**
     * Starts or resumes the car along latLngs; each tick of the runnable below drives one segment
     * and reschedules itself.
     */
    private void animateCar(final List<LatLng> latLngs) {
        // A fresh start resets to index -1 and next 1; a resume keeps the index where the paused
        // run left it.
        if (!resumeAnim) {
            index = -1;
            next = 1;
        }

        //Resume checking Logic
        if (lastKnownIndex != -500) {
            setIndex(lastKnownIndex);
            setNext(lastKnownIndex);
        }
        //On a fresh start place the car marker on the start location
        if (!resumeAnim) {
            // A fresh start creates the car marker at loc1 with the 0° icon, or, with no saved
            // stop index, moves the existing one back to loc1.
            if (marker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(loc1);
                markerOptions.icon(iconArray[0]);
                setMarker(getGoogleMap().addMarker(markerOptions));
            } else {
                if (lastKnownIndex == -500) {
                    getMarker().setPosition(loc1);
                    getMarker().setIcon(iconArray[0]);
                }
            }
        }

        //reset resumeAnim
        resumeAnim = false;

        marker.setFlat(true);
        marker.setTag("mobile");

        // A new Handler is created for every call; the runnable reposts itself on this handler.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        //moves the car one step along the route every 500 ms
        Runnable runnableTime = new Runnable() {
            @Override
            public void run() {
                // While the animator is paused, the tick only marks the state as not playing and
                // does not repost, which ends the chain until play is pressed again.
                if (valueAnimator != null && valueAnimator.isPaused()) {
                    playPauseState.setSelected(false);
                } else {
                    // The index never advances past the last point, so later ticks keep reusing
                    // the final segment.
                    if (getIndex() < latLngs.size() - 1) {
                        setIndex(getIndex() + 1);
                        setNext(getIndex() + 1);
                    }

                    // Segment endpoints are updated only while a following point exists.
                    if (getIndex() < latLngs.size() - 1) {
                        setStartPosition(latLngs.get(getIndex()));
                        setEndPosition(latLngs.get(getNext()));
                    }

                    // Index 0 is the first step of a run, announced once as BeginJourneyEvent with
                    // the first segment's start point.
                    if (getIndex() == 0) {
                        BeginJourneyEvent beginJourneyEvent = new BeginJourneyEvent();
                        beginJourneyEvent.setBeginLatLng(getStartPosition());
                        JourneyEventBus.getInstance().setOnJourneyBegin(beginJourneyEvent);
                    }

                    // Reaching the last index announces EndJourneyEvent with that point's
                    // coordinates.
                    if (getIndex() == latLngs.size() - 1) {
                        final double currentLat = latLngs.get(getIndex()).latitude;
                        final double currentLng = latLngs.get(getIndex()).longitude;

                        EndJourneyEvent endJourneyEvent = new EndJourneyEvent();
                        endJourneyEvent.setEndJourneyLatLng(new LatLng(currentLat, currentLng));
                        JourneyEventBus.getInstance().setOnJourneyEnd(endJourneyEvent);
                    }

                    // The animated values run 0 to 0.5, but only the elapsed-time fraction (0 to 1
                    // with the linear interpolator) is read, so each 500 ms animation covers the
                    // whole segment.
                    setValueAnimator(ValueAnimator.ofFloat(0, 0.5f));

                    getValueAnimator().setDuration(500);
                    getValueAnimator().setInterpolator(new LinearInterpolator());
                    getValueAnimator().addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (animation != null && marker != null) {
                                // Linear blend of the two endpoints: start (10, 20), end (12, 24)
                                // at fraction 0.25 gives (10.5, 21).
                                setAnimFraction(animation.getAnimatedFraction());
                                if (getStartPosition() != null && getEndPosition() != null) {
                                    setLng(getAnimFraction() * getEndPosition().longitude + (1 - getAnimFraction()) * getStartPosition().longitude);
                                    setLat(getAnimFraction() * getEndPosition().latitude + (1 - getAnimFraction()) * getStartPosition().latitude);
                                    // Frames that produce the same coordinates as the previous one
                                    // are skipped, so no duplicate update event is posted.
                                    if (getNewPosition() != null && getNewPosition().latitude == getLat() && getNewPosition().longitude == getLng()) {
                                        return;
                                    }

                                    setNewPosition(new LatLng(getLat(), getLng()));

                                    CurrentJourneyEvent currentJourneyEvent = new CurrentJourneyEvent();
                                    currentJourneyEvent.setCurrentLatLng(getNewPosition());
                                    JourneyEventBus.getInstance().setOnJourneyUpdate(currentJourneyEvent);

                                    getMarker().setPosition(getNewPosition());
                                    getMarker().setAnchor(0.5f, 0.5f);

                                    // Equal start and end points give NaN here, which fails
                                    // bearing > 0, so the icon and camera are skipped for that
                                    // frame.
                                    float bearing = getBearing(getStartPosition(), getEndPosition());
                                    // A pending stop pauses the animation mid-segment; the next
                                    // tick sees stop and saves the index.
                                    if (isStop()) {
                                        animation.pause();
                                    }

                                    // getNearest maps the bearing to an icon slot, e.g. 100° is
                                    // nearest to 90° and uses iconArray[2].
                                    if (bearing > 0) {
                                        int nearestVal = getNearest(bearing);
                                        getMarker().setIcon(iconArray[nearestVal]);

                                        // The camera follows the car only while focus is on, at
                                        // currentZoom.
                                        if (Config.focusClickTrip) {
                                            useAnimateCamera(marker.getPosition(), currentZoom);
                                        }

                                        if (getGoogleMap() != null) {
                                            getGoogleMap().getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
                                        }
                                    }

                                    // Arrival is detected by the car and the stop marker
                                    // reporting equal positions; the animation pauses and the
                                    // next tick takes the end branch.
                                    if (marker.getPosition().equals(stopMarker.getPosition())) {
                                        end = true;
                                        animation.pause();
                                    }
                                }
                            }
                        }
                    });

                    // Stop branch: the current index is saved so a later play resumes there, the
                    // flag is consumed and the tick does not repost.
                    if (isStop()) {
                        setLastKnownIndex(getIndex());
                        stop = false;

                        if (getGoogleMap() != null)
                            getGoogleMap().getUiSettings().setAllGesturesEnabled(true);

                        if (getPlayPauseState() != null) {
                            getPlayPauseState().setSelected(false);
                        }
                    } else if (isEnd()) {
                        end = false;
                        lastKnownIndex = -500;
                        if (getMarker() != null) {
                            //Hide marker
                            getMarker().setVisible(false);
                        }

                        getValueAnimator().cancel();
                        setValueAnimator(null);

                        Config.focusClickTrip = true;

                        getFocusButton().callOnClick();

                        if (getPlayPauseState() != null) {
                            getPlayPauseState().setSelected(false);
                        }

                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        tripDescriptionVisibility(false);

                        defaultZoom();
                        setEndAnim(true);
                    } else {
                        if (getMarker() != null) {
                            //Show marker
                            getMarker().setVisible(true);
                        }

                        lastKnownIndex = -500;
                        getValueAnimator().start();

                        if (getIndex() != latLngs.size() - 1)
                            handler.postDelayed(this, 500);

                        if (getGoogleMap() != null)
                            getGoogleMap().getUiSettings().setAllGesturesEnabled(false);

                        if (getPlayPauseState() != null) {
                            getPlayPauseState().setSelected(true);
                        }
                    }

                    // The position info is read at the same index as the route step, which holds
                    // because the route points were built from this list in order.
                    if (getFetchPositions() != null && getFetchPositions().getPositionList() != null) {
                        Position position = getFetchPositions().getPositionList().get(getIndex());

                        if (position != null) {
                            tripDescriptionVisibility(!getEndAnim());
                            posTimeStamp.setText(position.getPos_time_stamp());
                            posSpeed.setText(position.getPosSpeed() + " " + getResources().getString(R.string.speedUnit));
                            location.setText(position.getLocation());
                        }
                    }

                    // endAnim lasts one tick: it hides the panel for that tick, then the next tick
                    // shows it again.
                    setEndAnim(false);
                }
            }
        };
        // The first tick runs 500 ms after the call, not immediately.
        handler.postDelayed(runnableTime, 500);
    }

    /**
     * The stored polyline gates playback: play and marker clicks do nothing while it is null.
     */
    private void drawPolyline(List<LatLng> polylineList) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(polylineList);
        polylineOptions.color(ContextCompat.getColor(getContext(), R.color.blue));
        polylineOptions.width(12);
        polylineOptions.geodesic(true);

        if (polyline != null)
            polyline.remove();
        polyline = googleMap.addPolyline(polylineOptions);
    }

    /**
     * Returns an angle in 0–360° from the quadrant of end relative to start: start (0,0), end
     * (1,1) gives atan(1/1) = 45°; start (1,0), end (0,1) gives 90 - 45 + 90 = 135°.
     */
    private float getBearing(LatLng start, LatLng end) {
        double longDiff = Math.abs(start.latitude - end.latitude);
        double latDiff = Math.abs(start.longitude - end.longitude);

        if (start.latitude < end.latitude && start.longitude < end.longitude)
            return (float) Math.toDegrees(Math.atan(latDiff / longDiff));
        else if (start.latitude >= end.latitude && start.longitude < end.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(latDiff / longDiff))) + 90);
        else if (start.latitude >= end.latitude && start.longitude >= end.longitude)
            return (float) (Math.toDegrees(Math.atan(latDiff / longDiff)) + 180);
        else if (start.latitude < end.latitude && start.longitude >= end.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(latDiff / longDiff))) + 270);

        return -1;
    }

    /**
     * Picks the closest of nine 45° steps; ties keep the lower index because the comparison is
     * strict, so 22.5° gives 0, and 350° gives 8, the extra 360° slot.
     */
    private int getNearest(float bearing) {
        float[] base = new float[9];

        base[0] = Math.abs(0 - bearing);
        base[1] = Math.abs(45 - bearing);
        base[2] = Math.abs(90 - bearing);
        base[3] = Math.abs(135 - bearing);
        base[4] = Math.abs(180 - bearing);
        base[5] = Math.abs(225 - bearing);
        base[6] = Math.abs(270 - bearing);
        base[7] = Math.abs(315 - bearing);
        base[8] = Math.abs(360 - bearing);

        float min = base[0];
        int angleIndex = 0;

        for (int i = 0; i < base.length; i++) {
            if (base[i] < min) {
                min = base[i];
                angleIndex = i;
            }
        }

        return angleIndex;
    }

    /**
     * Splits 8 date digits into a 4-2-2 pattern joined by dashes; an empty value gives
     * "0000-00-00".
     */
    private String getDateStr2(String mobileDate) {
        return Config.isNotNull(mobileDate) ? mobileDate.substring(0, 4) + "-" + mobileDate.substring(4, 6) + "-" + mobileDate.substring(6, 8) : "0000-00-00";
    }

    private String getTimeStr(String mobileTime) {
        return Config.isNotNull(mobileTime) ? mobileTime.substring(0, 2) + ":" + mobileTime.substring(2, 4) : "00:00";
    }

    private String getTimeStrWithSec(String mobileTime) {
        return Config.isNotNull(mobileTime) ? mobileTime.substring(0, 2) + ":" + mobileTime.substring(2, 4) + ":" + mobileTime.substring(4, 6) : "00:00:00";
    }

    /**
     * Does nothing when the view's layout params carry no margins; otherwise it applies the
     * margins and requests a new layout.
     */
    private static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Play/pause has three paths: pause a running animator, resume a paused one, or start fresh
     * when none exists or after the stop button.
     */
    private void setOnPlayPauseButtonClick() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A live animator outside a stopped state means playback is in progress, so the
                // click pauses or resumes it.
                if (!stopButtonClick && getValueAnimator() != null) {
                    //Running animation is paused, paused animation is resumed
                    if (!getValueAnimator().isPaused()) {
                        setResumeAnim(false);
                        getValueAnimator().pause();
                        playPauseState.setSelected(false);
                    } else {
                        // Resume needs the drawn route; without it the click is ignored and the
                        // paused animator is kept.
                        if (getPolyline() == null || getPolyline().getPoints() == null)
                            return;

                        // The paused animator is discarded and animateCar is called with
                        // resumeAnim true, so index/next are kept and the next tick advances from
                        // there.
                        setResumeAnim(true);
                        getValueAnimator().cancel();
                        setValueAnimator(null);

                        playPauseState.setSelected(true);

                        if (!Config.focusClickTrip)
                            focusButton.callOnClick();

                        focusButton.setSelected(Config.focusClickTrip);

                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        animateCar(getPolyline().getPoints());
                    }
                } else {
                    // Fresh start: clears the stopped state and the saved index, turns focus on
                    // and restarts from the first point.
                    if (getPolyline() == null || getPolyline().getPoints() == null)
                        return;

                    stopButtonClick = false;

                    setIndex(-1);
                    setNext(0);
                    lastKnownIndex = -500;
                    stop = end = false;

                    if (!Config.focusClickTrip) {
                        focusButton.callOnClick();
                    }
                    focusButton.setSelected(Config.focusClickTrip);

                    setResumeAnim(false);
                    setValueAnimator(null);
                    playPauseState.setSelected(true);

                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    animateCar(getPolyline().getPoints());
                }
            }
        });

        // Stop parks the car on the route's last point and hides it, raises stop/endAnim for the
        // pending tick and shows the whole route again.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPolyline() != null && getPolyline().getPoints() != null && marker != null) {
                    marker.setPosition(getPolyline().getPoints().get(getPolyline().getPoints().size() - 1));
                    marker.setVisible(false);
                }

                stop = true;
                endAnim = true;
                // As in the end branch, forcing true and then clicking the focus button below
                // leaves focus off at firstZoom.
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
                defaultZoom();

                // Set last so the next play click takes the fresh-start path instead of the resume
                // path.
                stopButtonClick = true;
            }
        });
    }

    private void setCancelButtonListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Toggles the persistent Config.focusClickTrip and switches currentZoom between focusZoom and
     * firstZoom; the map setting is applied only when the map is already ready.
     */
    private void setOnFocusButtonClick() {
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.focusClickTrip = !Config.focusClickTrip;
                getFocusButton().setSelected(Config.focusClickTrip);
                if (Config.focusClickTrip) {
                    if (getGoogleMap() != null)
                        getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
                    setCurrentZoom(getFocusZoom());
                } else {
                    if (getGoogleMap() != null)
                        getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
                    setCurrentZoom(getFirstZoom());
                }
            }
        });
    }

    private void setShareButtonClick() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ShareTripActivity.class));
            }
        });
    }

    // keeps the camera on the car at the given zoom
    private void useAnimateCamera(LatLng myPos, int zoom) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(myPos, zoom);

        getGoogleMap().moveCamera(update);
    }

    /**
     * Used by the sheet callback: the bottom margin tracks the peek height when collapsed and the
     * sheet height when expanded, with a fixed right margin of 8.
     */
    private void applyButtonMargin(LinearLayout lytButton, int bottomSheetHeight) {
        setMargins(lytButton, 0, 0, 8, bottomSheetHeight);
    }

    /**
     * Nine slots follow getNearest's 0–360 steps; slot 8 reuses the 0° image so bearings near 360°
     * show the same icon as those near 0°.
     */
    private void setIconArray() {
        iconArray = new BitmapDescriptor[9];

        iconArray[0] = bitmapDescriptorFromVector(R.drawable.icon_0);//0
        iconArray[1] = bitmapDescriptorFromVector(R.drawable.icon_45);//45
        iconArray[2] = bitmapDescriptorFromVector(R.drawable.icon_90); //90
        iconArray[3] = bitmapDescriptorFromVector(R.drawable.icon_135);//135
        iconArray[4] = bitmapDescriptorFromVector(R.drawable.icon_180);//180
        iconArray[5] = bitmapDescriptorFromVector(R.drawable.icon_225);//225
        iconArray[6] = bitmapDescriptorFromVector(R.drawable.icon_270);//270
        iconArray[7] = bitmapDescriptorFromVector(R.drawable.icon__315);//315
        iconArray[8] = bitmapDescriptorFromVector(R.drawable.icon_0);//360
    }

    /**
     * The accessors below are plain field reads and writes; the playback state they expose is
     * shared by the tick runnable, the button listeners and the marker click listener.
     */
    private List<LatLng> getPolylines() {
        return polylines;
    }

    private void setPolylines(ArrayList<LatLng> polylines) {
        this.polylines = polylines;
    }

    private void setCameraUpdate(CameraUpdate boundsZoom) {
        this.cameraUpdate = boundsZoom;
    }

    private CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    private FetchPositions getFetchPositions() {
        return fetchPositions;
    }

    private ImageView getPlayPauseState() {
        return playPauseState;
    }

    private Polyline getPolyline() {
        return polyline;
    }

    private float getAnimFraction() {
        return animFraction;
    }

    private void setAnimFraction(float animFraction) {
        this.animFraction = animFraction;
    }

    private ValueAnimator getValueAnimator() {
        return valueAnimator;
    }

    private void setValueAnimator(ValueAnimator valueAnimator) {
        this.valueAnimator = valueAnimator;
    }

    private void setCurrentZoom(int currentZoom) {
        this.currentZoom = currentZoom;
    }

    private void setResumeAnim(Boolean resumeAnim) {
        this.resumeAnim = resumeAnim;
    }

    private void setFirstZoom(int firstZoom) {
        this.firstZoom = firstZoom;
    }

    private int getFirstZoom() {
        return firstZoom;
    }

    private int getFocusZoom() {
        return focusZoom;
    }

    private void setFocusZoom(int focusZoom) {
        this.focusZoom = focusZoom;
    }

    private GoogleMap getGoogleMap() {
        return googleMap;
    }

    private void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Read by the tick runnable to enter the end branch; set only in the animation update listener
     * when the car reaches the stop marker.
     */
    private boolean isEnd() {
        return end;
    }

    private boolean isStop() {
        return stop;
    }

    private Marker getStopMarker() {
        return stopMarker;
    }

    private void setStopMarker(Marker stopMarker) {
        this.stopMarker = stopMarker;
    }

    private Marker getMarker() {
        return marker;
    }

    private void setMarker(Marker marker) {
        this.marker = marker;
    }

    private ImageButton getFocusButton() {
        return focusButton;
    }

    private int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    private LatLng getStartPosition() {
        return startPosition;
    }

    private void setStartPosition(LatLng finalStartPosition) {
        this.startPosition = finalStartPosition;
    }

    private LatLng getNewPosition() {
        return newPosition;
    }

    private void setNewPosition(LatLng newPosition) {
        this.newPosition = newPosition;
    }

    private LatLng getEndPosition() {
        return endPosition;
    }

    private void setEndPosition(LatLng finalEndPosition) {
        this.endPosition = finalEndPosition;
    }

    private double getLat() {
        return lat;
    }

    private void setLat(double lat) {
        this.lat = lat;
    }

    private double getLng() {
        return lng;
    }

    private void setLng(double lng) {
        this.lng = lng;
    }

    private int getNext() {
        return next;
    }

    private void setNext(int next) {
        this.next = next;
    }

    /**
     * Any value other than -500 makes the next animateCar call restore index and next from it.
     */
    private void setLastKnownIndex(int lastKnownIndex) {
        this.lastKnownIndex = lastKnownIndex;
    }

    private Boolean getEndAnim() {
        return endAnim;
    }

    private void setEndAnim(Boolean endAnim) {
        this.endAnim = endAnim;
    }

    private LatLng getLoc1() {
        return loc1;
    }

    private void setLoc1(LatLng loc1) {
        this.loc1 = loc1;
    }

    /**
     * Boxed Float values, unboxed when loc1 is built from them in the map-ready callback.
     */
    private Float getLoc1Latitude() {
        return loc1Latitude;
    }

    private void setLoc1Latitude(Float loc1Latitude) {
        this.loc1Latitude = loc1Latitude;
    }

    private Float getLoc1Longitude() {
        return loc1Longitude;
    }

    private void setLoc1Longitude(Float loc1Longitude) {
        this.loc1Longitude = loc1Longitude;
    }

    private Marker getStartMarker() {
        return startMarker;
    }

    private void setStartMarker(Marker startMarker) {
        this.startMarker = startMarker;
    }

}
