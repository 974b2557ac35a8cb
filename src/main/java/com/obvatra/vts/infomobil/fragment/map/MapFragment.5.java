/*
 * Runs a map screen for mobiles and customer points, with search lists, zoom buttons, a traffic
 * switch, map-type buttons and a pulsing ripple around the selected mobile. Picking a row in
 * either search list writes the choice and focus flags into static Config fields, swaps the search
 * frame for the map, focuses the selection and adds its label to a SharedPreferences set of recent
 * searches. showRipples animates the ripple, recoloring it each frame from the active mobile's
 * status. setUpClusterer discards any earlier clustering and builds new clustering from
 * Config.mobileList and, when enabled, Config.pointList.
 */
package com.obvatra.vts.infomobil.fragment.map;

import android.animation.FloatEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.collections.MarkerManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.MobileSearchAdapter;
import com.obvatra.vts.infomobil.adapter.PointSearchAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Cache;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.ItemClickSupport;
import com.obvatra.vts.infomobil.util.MobileRenderer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("ALL")
public class MapFragment extends BaseFragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        SearchView.OnQueryTextListener,
        GoogleMap.OnMarkerClickListener,
        ClusterManager.OnClusterClickListener<Mobile>,
        ClusterManager.OnClusterItemClickListener<Mobile>{

    /**
     * May be null; the zoom and traffic handlers check it before using it.
     */
    private GoogleMap googleMap;
    /**
     * Rebuilt on every setUpClusterer run; the camera-cancel listener checks it for null because
     * it can be cleared.
     */
    private ClusterManager<Mobile> clusterManager;
    private Algorithm<Mobile> algorithm;
    private MobileRenderer renderer;
    private MarkerManager markerManager;
    private NestedScrollView lasts;
    private RecyclerView recyclerViewMobiles;
    private RecyclerView recyclerViewPoints;
    private MobileSearchAdapter mobileSearchAdapter;
    private PointSearchAdapter pointSearchAdapter;
    private FrameLayout zoomInButton;
    private FrameLayout zoomOutButton;
    private Switch trafficSwitch;
    private FrameLayout satellite;
    private FrameLayout transit;
    private TextView satelliteText;
    private TextView transitText;
    /**
     * Must carry values named "radius" and "transparency", because the ripple update listener
     * reads animated values by exactly those names.
     */
    private PropertyValuesHolder radiusHolder;
    private PropertyValuesHolder transparencyHolder;
    /**
     * The ripple animator made by showRipples; the mobile click handler pauses it before switching
     * to another mobile.
     */
    private ValueAnimator valueAnimator2;
    /**
     * Cleared before each clustering rebuild so markers from an earlier list do not remain.
     */
    private List<Marker> mobileMarkersList;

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
                if(valueAnimator2 != null && valueAnimator2.isRunning())
                    valueAnimator2.pause();
                if(valueAnimator != null && valueAnimator.isRunning())
                    valueAnimator.pause();

                resetValueAnimator();
                resetCircle();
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
                googleMap.c(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(googleMap == null)
                    return;
                googleMap.c(CameraUpdateFactory.zoomOut());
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

                if(googleMap != null){
                    if(isChecked)
                        googleMap.setTrafficEnabled(true);
                    else
                        googleMap.setTrafficEnabled(false);
                }
            }
        });
        // The listener is attached before setChecked, so restoring the saved state calls it, but
        // the equality check returns at once and the cache is not rewritten.
        trafficSwitch.setChecked(Config.is_traffic_switch);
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
        valueAnimator2 = new ValueAnimator();
        valueAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator2.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator2.setValues(radiusHolder, transparencyHolder);
        valueAnimator2.setDuration(2000);
        valueAnimator2.setEvaluator(new FloatEvaluator());
        valueAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());

        // Redraws the ripple overlay around the active mobile on every animation frame
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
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
                if(gradientDrawable == null || bitmap == null || circle2 == null)
                    createDrawable(new LatLng(Config.activeMobile.getPosLatitude(),
                                              Config.activeMobile.getPosLongitude()));

                float radius = (float) animator.getAnimatedValue("radius");
                float transparency = (float) animator.getAnimatedValue("transparency");

                if(!animator.isRunning())
                    circle2.setPosition(new LatLng(Config.activeMobile.getPosLatitude(),
                                                   Config.activeMobile.getPosLongitude()));

                // The animated radius is doubled into the overlay's dimension, so a radius of 50
                // gives a width of 100.
                circle2.setDimensions(radius * 2);
                circle2.setTransparency(transparency);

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
                circle2.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));

                // Moving or ROLANTED mobiles keep the animator running and show the ripple; stable
                // or passive ones pause it and hide it, and any other status leaves things as they
                // are.
                if(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING || Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED) {
                    if(valueAnimator2 != null && !valueAnimator2.isRunning())
                        valueAnimator2.start();
                    circle2.c(true);
                    gradientDrawable.setVisible(true, true);
                }
                if(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE || Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_PASSIVE) {
                    valueAnimator2.pause();
                    circle2.c(false);
                    gradientDrawable.setVisible(false, true);
                }
            }
        });
        // Starting once is enough; later frames keep it running or pause it based on the mobile's
        // status.
        valueAnimator2.start();
    }

    /**
     * Returns without changes when clustering is switched off or a mobile is focused, leaving the
     * current markers in place.
     */
    private void setUpClusterer() {

        if(!Config.is_cluster_switch)
            return;
        if(Config.focusMobile)
            return;

        // Tear down the previous clustering state before building a new one
        if(renderer != null)
            renderer.onRemove();
        if(algorithm != null)
            algorithm.g();

        if(clusterManager != null){
            clusterManager.d(Config.mobileList);
            clusterManager.a();
            clusterManager.cluster();
        }
        // Both references are dropped so the objects built below replace them completely.
        clusterManager = null;
        markerManager = null;

        if(googleMap != null)
            googleMap.d();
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
        algorithm.d(Config.mobileList);

        if(Config.is_point_switch)
            if(Config.pointList != null)
                algorithm.d(Config.pointList);

        // The renderer needs the cluster manager, so it is created after it and before being
        // attached.
        renderer = new MobileRenderer(getContext(), googleMap, clusterManager);

        clusterManager.setAlgorithm(algorithm);
        clusterManager.setRenderer(renderer);

        // This fragment receives both cluster clicks and single-item clicks.
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);

        clusterManager.e.setAnimation(false);

        googleMap.m(clusterManager);

        googleMap.r(clusterManager);

        // When a camera move is cancelled, rendering is reset and clustering rerun so the markers
        // match the final view.
        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                if(clusterManager != null){
                    clusterManager.e.onRemove();
                    clusterManager.cluster();
                }
            }
        });

        // runOnUiThread runs callAddClusterItems at once when already on the UI thread, otherwise
        // it is queued there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callAddClusterItems();
            }
        });
    }

}
