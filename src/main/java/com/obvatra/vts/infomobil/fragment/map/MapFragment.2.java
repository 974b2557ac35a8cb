/*
 * Runs a Google map screen that shows markers for mobiles and customer points, draws a coloured
 * ripple overlay at the active mobile, and offers a search panel listing recently searched
 * mobiles, points and addresses read from SharedPreferences. Selections and focus flags live in
 * the static Config fields, so the list click handlers, the marker lookups and the focus routines
 * all read and write the same state. initMaps drives setup: if Config already holds the mobile,
 * group and customer point lists, it builds clustered markers, fits the camera and starts the
 * timer and refresh; otherwise it shows a loading dialog and starts the icon-loading task. Each
 * list click follows the same order: write the selection and focus flags, pause any running ripple
 * animator, clear the current marker, swap the search frame for the map, then call setFocus.
 */
package com.obvatra.vts.infomobil.fragment.map;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.LastAddressAdapter;
import com.obvatra.vts.infomobil.adapter.LastMobileAdapter;
import com.obvatra.vts.infomobil.adapter.LastPointAdapter;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.ItemClickSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

    /**
     * Registers itself for marker, cluster, cluster-item, map-ready, API-connection and
     * search-query callbacks, so one instance receives every map and search event for the screen.
     */
    public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
            GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener,
            ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {
        private GoogleMap googleMap;
        private MapView mMapView;
        /**
         * Ground overlay holding the ripple bitmap from createDrawable; initMaps sets it to null
         * together with both animators so that the next ripple is built from scratch.
         */
        private GroundOverlay circle;
        private ImageButton locationButton;
        private com.obvatra.vts.infomobil.util.SearchView mapSearch;
        private RecyclerView recyclerViewLastPoints;
        private RecyclerView recyclerViewLastAddresses;
        private RecyclerView recyclerViewLastMobiles;
        private LastPointAdapter lastPointAdapter;
        private LastAddressAdapter lastAddressAdapter;
        private LastMobileAdapter lastMobileAdapter;
        private LoadingDialog loadingDialog;
        /**
         * Together with longitudeF, the position that decides the location button's selected state
         * in initMaps and in its camera-move listener.
         */
        private double latitudeF;
        private double longitudeF;
        /**
         * Boxed flag that init tests directly, so it must hold a value before init runs, because
         * unboxing null throws; icons sets it back to false once the focus has been applied.
         */
        private Boolean resume;
        private FrameLayout frameMap;
        private CoordinatorLayout frameSearch;
        private AppCompatImageButton searchCloseBtn;
        private FrameLayout lytLastPoints;
        /**
         * This animator and valueAnimator2 are always checked for null and for isRunning before
         * pause, because either may not have been created yet or may already have finished.
         */
        private ValueAnimator valueAnimator;
        private ValueAnimator valueAnimator2;
        /**
         * Built in createDrawable together with transparencyHolder, so each new ripple overlay
         * gets fresh holders.
         */
        private PropertyValuesHolder radiusHolder;
        private PropertyValuesHolder transparencyHolder;
        private List<Marker> mobileMarkersList; // Bu liste üzerindede marker yönetilir.
        private List<Marker> pointMarkersList;
        /**
         * Backing lists for the three recent-search adapters; each is cleared and refilled from
         * SharedPreferences on every load, so entries are never appended twice.
         */
        private List<String> lastPoints;
        private List<String> lastAddresses;

        private List<String> lastMobiles;
        private Bitmap bitmap;
        private GradientDrawable gradientDrawable;
        private boolean refresh;
        /**
         * Passed to the loading dialog when initMaps finds the Config lists still empty.
         */
        public boolean inProgress;
        private SingleMobile mobile;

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
                    if (valueAnimator2 != null)
                        if (valueAnimator2.isRunning())// Daha önce oluşturulduysa ve hala çalışıyorsa
                            valueAnimator2.pause();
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
                    if (valueAnimator2 != null)
                        if (valueAnimator2.isRunning())// Daha önce oluşturulduysa ve hala çalışıyorsa
                            valueAnimator2.pause();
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
                    if (valueAnimator2 != null)
                        if (valueAnimator2.isRunning())// Daha önce oluşturulduysa ve hala çalışıyorsa
                            valueAnimator2.pause();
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
                    // The matched marker gets j(true) before it is returned, so finding the marker
                    // also changes it.
                    mobileMarkersList.get(i).j(true);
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
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy");
            return simpleDateFormat.format(date);
        }
        /**
         * Returns a compass-style angle in degrees from org to dest, measured clockwise from north
         * on a flat latitude/longitude grid, with one branch per quadrant.
         */
        private float getBearing(LatLng org, LatLng dest) {

            // The names are swapped: lon holds the latitude difference (the y side) and lat holds
            // the longitude difference (the x side), so lat / lon is x over y.
            double lon = Math.abs(org.latitude - dest.latitude);//y
            double lat = Math.abs(org.longitude - dest.longitude);//x
            // Example: org (0,0) to dest (1,1) gives atan(1) = 45; org (1,0) to dest (0,1) takes
            // the next branch and gives 90 - 45 + 90 = 135.
            if (org.latitude < dest.latitude && org.longitude < dest.longitude ) return  (float) Math.toDegrees((Math.atan(lat / lon)));
            else if (org.latitude >= dest.latitude && org.longitude < dest.longitude) return (float) ((90 - Math.toDegrees((Math.atan(lat / lon))) + 90));
            else if (org.latitude >= dest.latitude && org.longitude >= dest.longitude) return (float) (180 + (Math.toDegrees(Math.atan(lat / lon))));
            else if (org.latitude < dest.latitude && org.longitude >= dest.longitude) return (float) ((90 - (Math.toDegrees(Math.atan(lat / lon)))) + 270);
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
                mMapView.c();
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
                if (valueAnimator2 != null) {
                    if (valueAnimator2.isRunning()) { // Daha önce oluşturulduysa ve hala çalışıyorsa
                        valueAnimator2.pause();
                    }
                }
                if (valueAnimator != null) {
                    if (valueAnimator.isRunning()) {
                        valueAnimator.pause();
                    }
                }
                // Nulling the animators and circle makes later null checks treat the ripple as
                // never created.
                valueAnimator2 = null;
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

                if (valueAnimator2 != null) {
                    if (valueAnimator2.isRunning()) { // Daha önce oluşturulduysa ve hala çalışıyorsa
                        valueAnimator2.pause();
                    }
                }
                if (valueAnimator != null) {
                    if (valueAnimator.isRunning()) {
                        valueAnimator.pause();
                    }
                }
                valueAnimator2 = null;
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
}
