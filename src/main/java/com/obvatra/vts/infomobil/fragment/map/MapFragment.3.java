/*
 * Runs the map screen. A search box filters mobiles, customer points and addresses into three
 * result lists, and the screen switches between the map frame and a search frame as the keyboard
 * appears and disappears. It also manages two bottom sheets, a clustering switch, a points layer
 * and a timed refresh. Much of the shared state lives in static Config flags such as focusMobile,
 * focusPoint, focusAddress, is_cluster_switch, is_point_switch, pointList and customerPointList,
 * which the listeners read and reset, so the order of flag changes matters. The anonymous
 * listeners reach fragment state through static MapFragment accessors that take the fragment as an
 * argument. The setup methods dereference their view and behavior fields immediately, so those
 * fields must be assigned before the methods run.
 */
package com.obvatra.vts.infomobil.fragment.map;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.AddressSearchAdapter;
import com.obvatra.vts.infomobil.adapter.MobileSearchAdapter;
import com.obvatra.vts.infomobil.adapter.PointSearchAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.util.Cache;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.widget.keyboardvisibilityevent.KeyboardVisibilityEvent;
import com.obvatra.vts.infomobil.widget.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import com.obvatra.vts.infomobil.widget.keyboardvisibilityevent.Unregistrar;
import java.util.ArrayList;
import java.util.List;

/**
 * search() registers the fragment itself as mapSearch's query-text listener, so query callbacks
 * arrive on this instance.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback,
        SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {

    /**
     * Given to BottomSheetBehavior in setBottomSheetMobile, so it must be assigned before that
     * method runs.
     */
    public AppBarLayout mobileBottomSheet;
    /**
     * onTextChange and the close button choose their branch by which of frameMap or frameSearch is
     * visible.
     */
    private FrameLayout frameMap;
    private CoordinatorLayout frameSearch;
    private Switch clusterSwitch;
    private Switch pointsSwitch;
    private ImageButton bottomSheetButton;
    private ImageButton refreshButton;
    /**
     * This is the project's own SearchView type, not the androidx SearchView imported above.
     */
    private com.obvatra.vts.infomobil.util.SearchView mapSearch;
    /**
     * Starts hidden in setBottomSheetLayout and is expanded by the tools button.
     */
    private BottomSheetBehavior mapSheetBehavior;
    private AppCompatImageButton searchCloseBtn;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    private MobileSearchAdapter mobileSearchAdapter;
    private PointSearchAdapter pointSearchAdapter;
    private AddressSearchAdapter addressSearchAdapter;
    private GoogleMap googleMap;
    /**
     * Filled with exactly nine entries, indices 0 to 8, by setIconArray.
     */
    private BitmapDescriptor[] iconArray;

    /**
     * Static, so all fragment instances share it. It is indexed by a customer point's type, which
     * must therefore lie between 0 and 14.
     */
    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];
    private Marker locMarker;
    private Marker pointMarker;
    /**
     * Holds the options of the most recently built customer point marker; setCustomerPoints
     * overwrites it on every point.
     */
    private MarkerOptions markerOptionsPoints;
    /**
     * Markers created for customer points; setCustomerPoints reads its size to choose a branch and
     * appends to it.
     */
    private List<Marker> pointMarkersList;
    private SingleMobile mobile;

    private boolean selected;
    private boolean refresh;
    /**
     * The last text that onTextChange accepted. The focus listener trims it to decide whether the
     * filter-mobiles button comes back.
     */
    private String query;
    /**
     * Flipped by the close button and the keyboard listener. It records whether the next keyboard
     * hide only resets the flag.
     */
    private Boolean closeFrameSearch;
    /**
     * At most one countdown is kept; refresh() and the refresh button cancel the old one before
     * replacing it.
     */
    private CountDownTimer refreshTimer;
    /**
     * The handle returned when the keyboard listener is registered; it is kept so the listener can
     * later be removed.
     */
    private Unregistrar keyboardVisibilityUnregistar;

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

            if (pointMarker != null) pointMarker.j(false);
            if (locMarker != null) locMarker.j(false);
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
                MapFragment.setRefreshTimer(MapFragment.this);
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
                if (MapFragment.getGoogleMap(MapFragment.this) != null) MapFragment.getGoogleMap(MapFragment.this).h().a(true);

                // The pulse shown around a focused item is stopped and hidden only if the second
                // animator is still running.
                if (MapFragment.getValueAnimator2(MapFragment.this) != null && MapFragment.getValueAnimator2(MapFragment.this).isRunning()) {
                    MapFragment.getValueAnimator2(MapFragment.this).pause();
                    MapFragment.getCircle(MapFragment.this).c(false);
                    MapFragment.getGradientDrawable(MapFragment.this).setVisible(false, true);
                }
                if (MapFragment.getGoogleMap(MapFragment.this) != null) {
                    MapFragment.getGoogleMap(MapFragment.this).g();
                    if (MapFragment.getGoogleMap(MapFragment.this).g().a() != null) {
                        MapFragment.getLocationButton(MapFragment.this).setSelected(MapFragment.getGoogleMap(MapFragment.this).g().a().e
                                .v0(new LatLng(MapFragment.getLocationLatitude(MapFragment.this), MapFragment.getLocationLongitude(MapFragment.this)))
                                && MapFragment.getGoogleMap(MapFragment.this).e().b >= 12.0F);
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
                    MapFragment.setQuery2(MapFragment.this);
                    MapFragment.getMapSearch(MapFragment.this).setQuery("", false);

                    MapFragment.getMapSearch(MapFragment.this).clearFocus();
                    if (MapFragment.getPointMarker(MapFragment.this) != null) MapFragment.getPointMarker(MapFragment.this).j(false);
                    if (MapFragment.getLocMarker(MapFragment.this) != null) MapFragment.getLocMarker(MapFragment.this).j(false);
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
                if (MapFragment.getValueAnimator2(MapFragment.this) != null && MapFragment.getValueAnimator2(MapFragment.this).isRunning()) MapFragment.getValueAnimator2(MapFragment.this).pause();
                if (MapFragment.getValueAnimator(MapFragment.this) != null && MapFragment.getValueAnimator(MapFragment.this).isRunning()) MapFragment.getValueAnimator(MapFragment.this).pause();
                // The current marker is handled only while clustering is on, but the reference is
                // dropped in both modes.
                if (MapFragment.getCurrentMarker(MapFragment.this) != null && Config.is_cluster_switch) MapFragment.getCurrentMarker(MapFragment.this).j(false);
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
                            MapFragment.getClusterManager(MapFragment.this).a();
                            MapFragment.getClusterManager(MapFragment.this).c();
                            if (MapFragment.getGoogleMap(MapFragment.this) != null) MapFragment.getGoogleMap(MapFragment.this).d();
                        }
                        MapFragment.this.TimerTask();
                    }
                });
            }
        });
        // Registered against the activity; the returned Unregistrar is kept in
        // keyboardVisibilityUnregistar.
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
                        MapFragment.setSelected3(MapFragment.this, false);
                        MapFragment.setCloseFrameSearch(MapFragment.this, true);
                    } else if (!MapFragment.getCloseFrameSearch(MapFragment.this)) {
                        // The only difference from the branch above is that the recent list loses
                        // its padding.
                        MapFragment.getLasts(MapFragment.this).setPadding(0,0,0,0);
                        showFrameMap(false);
                        showFrameSearch(true);
                        MapFragment.callShowFilterMobilesButton(MapFragment.this, false);
                        MapFragment.getMapSearch(MapFragment.this).setIconified(true);
                        MapFragment.setSelected3(MapFragment.this, false);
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
                MapFragment.getMapSheetBehavior(MapFragment.this).a(BottomSheetBehavior.STATE_EXPANDED);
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
                MapFragment.setRefreshTimer(MapFragment.this);
                MapFragment.this.TimerTask();
            }
        });
    }

    /**
     * The callback is registered before the initial hidden state is applied, so the sheet's state
     * changes from then on go through it.
     */
    private void setBottomSheetLayout() {
        mapSheetBehavior.u(new BottomSheetBehavior.BottomSheetCallback() {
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
        mapSheetBehavior.a(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Sets up the mobile sheet with the share_trip_peek dimension. Its callback moves the focus
     * button when the sheet settles.
     */
    private void setBottomSheetMobile() {
        mobileBottomSheetBehavior = BottomSheetBehavior.A(mobileBottomSheet);
        mobileBottomSheetBehavior.G((int) getResources().getDimension(R.dimen.share_trip_peek));
        mobileBottomSheetBehavior.F(false);
        mobileBottomSheetBehavior.u(new BottomSheetBehavior.BottomSheetCallback() {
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
                    MapFragment.getClusterManager(MapFragment.this).a();
                    MapFragment.getClusterManager(MapFragment.this).c();
                    MapFragment.resetClusterManager(MapFragment.this);
                }

                if (Config.is_cluster_switch) {
                    MapFragment.callSetUpClusterer(MapFragment.this);
                } else {
                    // The choice has already been saved and the manager reset when this return
                    // happens.
                    if (MapFragment.getMobileMarkersList(MapFragment.this) == null) return;
                    if (MapFragment.getGoogleMap(MapFragment.this) != null) MapFragment.getGoogleMap(MapFragment.this).d();

                    MapFragment.getMobileMarkersList(MapFragment.this).clear();
                    if (Config.is_point_switch) MapFragment.getPointMarkersList(MapFragment.this).clear();

                    // focusMobile is cleared only while the animators pause and is then restored
                    // to true, so the flag is unchanged afterwards.
                    if (Config.focusMobile) {
                        Config.focusMobile = false;
                        if (MapFragment.getValueAnimator(MapFragment.this) != null)
                            MapFragment.getValueAnimator(MapFragment.this).pause();
                        if (MapFragment.getValueAnimator2(MapFragment.this) != null)
                            MapFragment.getValueAnimator2(MapFragment.this).pause();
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
    private void setCustomerPoints() {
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
                        if (customerPoint.getLatitude() == m.a().a && customerPoint.getLongitude() == m.a().b) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) continue;

                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude());
                    markerOptions.v0(latLng);
                    // The type is truncated to int and indexes the 15-slot pointIcons, so a type
                    // outside 0 to 14 throws.
                    markerOptions.d = pointIcons[(int) customerPoint.getTyp()];
                    markerOptions.b = customerPoint.getName();
                    markerOptionsPoints = markerOptions;
                    Marker marker = googleMap.a(markerOptionsPoints);
                    // The flag passed is true only while Config.pointList is null or empty and the
                    // points switch is on. Because each accepted point is appended to
                    // Config.pointList below, starting from an empty list only the first marker
                    // receives true.
                    marker.j((Config.pointList == null || Config.pointList.size() == 0) && Config.is_point_switch);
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
                // Unlike the first branch, no check is made against existing markers here, so
                // every valid point gets a new marker on each call; only Config.pointList entries
                // are still deduplicated.
                for (int i=0;i<Config.customerPointList.size();i++) {
                    CustomerPoint customerPoint = Config.customerPointList.get(i);
                    if (customerPoint == null || customerPoint.getLatitude() <= 0 || customerPoint.getLongitude() <= 0)
                        continue;

                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude());
                    markerOptions.v0(latLng);
                    markerOptions.d = pointIcons[(int) customerPoint.getTyp()];
                    markerOptions.b = customerPoint.getName();
                    markerOptionsPoints = markerOptions;
                    Marker marker = googleMap.a(markerOptionsPoints);
                    marker.j((Config.pointList == null || Config.pointList.size() == 0) && Config.is_point_switch);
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
        googleMap.j(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                TextView name = v.findViewById(R.id.name);
                name.setText(marker.c());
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
}
