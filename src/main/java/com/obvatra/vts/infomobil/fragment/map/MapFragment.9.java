/*
 * Shows one selected mobile's details in a bottom sheet on the map screen, and switches between
 * the map panel and the search panel. setViewRef binds every view and must run first, because the
 * other methods use those fields without null checks. singleMobileTask fetches one mobile
 * asynchronously, refreshes the cluster markers and the current marker's icon, and then fetches
 * today's trip summary. That summary's callback calls setSingleMobileData to fill the sheet.
 * showFrameMap and showFrameSearch toggle the panels and route through showBottomSheetLayout,
 * which uses the Config focus flags, mapBottomSheetOpen and the options dialog to decide whether
 * the sheet is shown or hidden. State shared with the rest of the app lives in static Config
 * fields such as activeMobile, mobileList, pointList and the focus flags.
 */
package com.obvatra.vts.infomobil.fragment.map;
import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.View;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.LastAddressAdapter;
import com.obvatra.vts.infomobil.dialog.MobileOptionsDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.model.TripSummaryInfo;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchSingleMobileTask;
import com.obvatra.vts.infomobil.task.FetchTripSummaryInfoTask;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Config;
import java.util.List;

public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {
    /**
     * Static handle to the fragment whose setViewRef ran most recently, so outside code can reach
     * the live instance.
     */
    public static MapFragment instance;
    private AppCompatImageButton searchCloseBtn;
    private String query;
    /**
     * When mapBottomSheetOpen is true, showBottomSheetLayout hides the mobile sheet before doing
     * anything else.
     */
    private boolean mapBottomSheetOpen, refresh;
    private boolean selected;
    private RecyclerView recyclerViewMobiles, recyclerViewPoints, recyclerViewLastMobiles, recyclerViewLastPoints, recyclerViewAddresses, recyclerViewLastAddresses;
    private NestedScrollView relateds, lasts;
    private LinearLayout layoutS;
    private FrameLayout pointsFrame, mobilesFrame, addressesFrame;
    private BottomSheetBehavior mapSheetBehavior;
    public AppBarLayout mobileBottomSheet;
    private AppBarLayout bottomSheetMap;
    private MapView mMapView;
    private Switch clusterSwitch, trafficSwitch, mobileTagSwitch, pointsSwitch;
    private FrameLayout zoomInButton, zoomOutButton, frameMap, frameLayoutSearchView, lytLastPoints, satellite, transit;
    public CoordinatorLayout coordinatorLayout;
    private CoordinatorLayout frameSearch;
    private ImageButton bottomSheetButton, refreshButton, locationButton, cancelButton, filter, filterMobilesBtn, focusButton;
    private com.obvatra.vts.infomobil.util.SearchView mapSearch;
    private FrameLayout sheetFrame3, frmPointSwitch;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    private TextView satelliteText, transitText, alias, speedMobile1, maxSpeed, mesafe, timeMobile1, address, loc, group;
    private TextView lastDriver, rolanti, timeMobile, timeUnitMobile, mobileKm, description, nearestPoint, nearestPoint2;

    /**
     * singleMobile holds the last fetched result; setSingleMobileData assigns it to mobile and
     * reads every field from there.
     */
    private SingleMobile singleMobile, mobile;
    /**
     * Stays null until a trip summary arrives; while it is null, setSingleMobileData blanks the
     * four trip fields.
     */
    private TripSummaryInfo tripSummaryInfo;
    /**
     * Non-null while a fetch is pending; singleMobileTask checks it so only one fetch runs at a
     * time, and the callback clears it.
     */
    private FetchSingleMobileTask fetchSingleMobileTask;

    public MobileOptionsDialog mobileOptionsDialog;
    private BitmapDescriptor[] iconArrayOfMobile = new BitmapDescriptor[9];
    private BitmapDescriptor[] iconArray;
    private MapIconsTask mapIconsTask = null;
    private LatLng newPosition;
    private LastAddressAdapter lastAddressAdapter;
    private GradientDrawable gradientDrawable;
    private CountDownTimer refreshTimer;
    private List<String> lastAddresses;
    private int index;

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
        mobileBottomSheetBehavior.G((int) getResources().getDimension(R.dimen.share_trip_peek));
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
        mapSheetBehavior = BottomSheetBehavior.A(bottomSheetMap = (AppBarLayout) v.findViewById(R.id.bottomSheetMap));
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
        sheetFrame3 = v.findViewById(R.id.sheetFrameMobile);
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
        mobileBottomSheetBehavior.G((int) getResources().getDimension(R.dimen.share_trip_peek));
        // Every show passes state 4 to the behavior; showFrameSearch passes 5, and
        // showBottomSheetLayout compares L with 3.
        mobileBottomSheetBehavior.a(4);
        locationButton.setVisibility(View.GONE);
        zoomInButton.setVisibility(View.GONE);
        zoomOutButton.setVisibility(View.GONE);
        focusButton.setVisibility(View.VISIBLE);
    }

    /**
     * b is Config.focusMobile when the caller is showFrameMap, and false from showFrameSearch.
     * With b true, the sheet is hidden first if the map sheet is open or the dialog is showing,
     * then shown unless L is 3 or the dialog is showing. So with mapBottomSheetOpen true and no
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
            // 3: map sheet expanded
            if (mapSheetBehavior.L != 3) {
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
     * Opening the search panel hides the sheet, passes 5 to the map sheet behavior, empties the
     * query, and gives the search box a transparent frame and the plain border.
     */
    public void showFrameSearch(boolean b) {
        if (b) {
            setMargins(frameLayoutSearchView, 8, 5, 0, 0);
            showBottomSheetLayout(false);
            mapSheetBehavior.a(5);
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
                        // Hands Config.mobileList and Config.pointList to the cluster manager
                        // before refreshMapMarkers; the whole step is skipped while
                        // getClusterManager returns null.
                        if (getClusterManager() != null) {
                            getClusterManager().d(Config.mobileList);
                            getClusterManager().d(Config.pointList);
                            getClusterManager().a();
                            getClusterManager().c();
                            refreshMapMarkers();
                        }
                        // Replaces Config.activeMobile with the list entry of the same alias and
                        // copies the fetched total distance into it, so the shared list carries
                        // the new figure.
                        Config.activeMobile = Config.findMobileByAlias(singleMobile.getAlias());
                        if (Config.activeMobile != null) {
                            Config.activeMobile.setTotalDistanceTravelled(singleMobile.getTotalDistanceTravelled());
                            if (getCurrentMarker() != null) {
                                // With the tag switch on, icons are built from drawable resources
                                // together with the alias; with it off, prebuilt descriptors are
                                // used. In both branches, a moving mobile whose marker's c()
                                // equals the alias and whose green index is 0 or more gets its
                                // indexed green icon; otherwise status picks idle, stationary or
                                // passive.
                                if (mobileTagSwitch.isChecked()) {
                                    if (getCurrentMarker() != null && getCurrentMarker().c().equals(Config.activeMobile.getAlias()) && Config.activeMobile != null && Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING && getCurrentGreenMarkerResourceIndex() > -1) {
                                        getCurrentMarker().f(bitmapDescriptorFromVector(callGetIconDrawable(getCurrentGreenMarkerResourceIndex()), Config.activeMobile.getAlias()));
                                    } else {
                                        getCurrentMarker().f(bitmapDescriptorFromVector(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? R.drawable.icon_car_active_08 : Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? R.drawable.icon_car_idle : Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive, Config.activeMobile.getAlias()));
                                    }
                                } else if (Config.activeMobile != null) {
                                    if (getCurrentMarker().c().equals(Config.activeMobile.getAlias()) && Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING && getCurrentGreenMarkerResourceIndex() > -1) {
                                        getCurrentMarker().f(iconArray[getCurrentGreenMarkerResourceIndex()]);
                                    } else {
                                        // Index mapping: moving is 1, ROLANTED 2, STABLE 3, and
                                        // any other status 4; slot 0 is never picked here.
                                        getCurrentMarker().f(getMobileIcons()[Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? 1 : Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? 2 : Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? 3 : 4]);
                                    }
                                }
                                getCurrentMarker().e();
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
                            getRunner().executeAsync(new FetchTripSummaryInfoTask(getContext(), callGetTodaysDate(), String.valueOf(Config.activeMobile.getMobile()), new AsyncResponse() {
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
}
