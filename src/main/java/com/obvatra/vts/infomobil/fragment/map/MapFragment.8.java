/*
 * Moves the map and its overlays to whichever target the shared Config flags select: a saved
 * point, a tracked mobile or a searched address. The flags are checked in that order, so only the
 * first one that is set takes effect. setFocus makes the full switch: it removes the other
 * targets' markers, pauses animators, fills the search box and places the camera. For a mobile it
 * also draws a colored ripple and calls singleMobileTask. setFocusAfter repeats the same choice
 * for a target already in focus and recentres or animates a moving mobile. Callers set a flag and
 * its Config active item before calling, and each branch clears the other two flags so the modes
 * stay exclusive.
 */
package com.obvatra.vts.infomobil.fragment.map;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.util.Config;

/**
 * Map ekranını temsil eden ve içinde araç verileri konum ve aksiyonları olan fragment sınıfıdır
 */

public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {
    /**
     * Shared by all instances and indexed by a point's getTyp value, so a type outside 0 to 14
     * throws ArrayIndexOutOfBoundsException when a point is focused.
     */
    private static BitmapDescriptor[]   pointIcons = new BitmapDescriptor[15];
    private Bitmap bitmap;
    /**
     * Last camera positions built for each focus target; each is overwritten whenever that target
     * is focused again.
     */
    private CameraPosition cameraPositionAddress;
    private CameraPosition cameraPositionMobile;
    private CameraPosition cameraPositionPoint;
    /**
     * Overlay placed on the focused mobile; its image is the ripple bitmap drawn from
     * gradientDrawable.
     */
    private GroundOverlay circle;
    /**
     * Marker of the focused mobile; set to null whenever a point or address takes focus, and
     * setFocusAfter's mobile branch stops early while it is null.
     */
    private Marker currentMarker;
    private ImageButton focusButton;
    private GoogleMap googleMap;
    private GradientDrawable gradientDrawable;
    /**
     * Together with longitudeF, the position tested against the visible region to decide whether
     * locationButton shows as selected.
     */
    private double latitudeF;
    private Marker locMarker;
    private ImageButton locationButton;
    private double longitudeF;
    private com.obvatra.vts.infomobil.util.SearchView mapSearch;
    /**
     * Mobile id seen on an earlier setFocusAfter call, stored as a float and compared with
     * getMobile to decide when animateCar runs.
     */
    private float markerOldId;
    private MarkerOptions markerOptionsAddress;
    private MarkerOptions markerOptionsPoints;
    private SingleMobile mobile;
    private Marker pointMarker;
    private AppCompatImageButton searchCloseBtn;
    private FrameLayout sheetFrame3;
    /**
     * valueAnimator2 drives the ripple around a mobile; both animators are paused, not cancelled,
     * when focus moves away, so they can be started again later.
     */
    private ValueAnimator valueAnimator;
    private ValueAnimator valueAnimator2;
    /**
     * Passed negated to cancelButtonClick in both mobile branches.
     */
    private boolean refresh;

    /**
     * Applies a newly chosen focus target; when no flag is set, only the bottom sheet is hidden.
     */
    public void setFocus() {
        if(Config.focusPoint) {

            if(pointMarker != null)
                pointMarker.j(true);

            showFilterMobilesButton(false);

            // Clearing the other flags keeps point focus exclusive, so a later call cannot fall
            // into the mobile or address branch.
            Config.focusMobile = false;
            Config.focusAddress = false;

            if(locMarker != null)
                locMarker.d();
            currentMarker=null;

            // Both animators are paused so no ripple keeps running once a point has focus.
            if(valueAnimator2!=null)
                if (valueAnimator2.isRunning())
                    valueAnimator2.pause();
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
                                        .icon(pointIcons[(int) Config.activePoint.getTyp()])
                                        .title(Config.activePoint.getName());

                // The previous point marker is removed before the new one is added, so pointMarker
                // holds the only point marker.
                if (pointMarker != null)
                    pointMarker.d();

                pointMarker = googleMap.addMarker(markerOptionsPoints);
                pointMarker.k();

                CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
                cameraPositionPoint = builder.build();
                googleMap.i(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));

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
                googleMap.c(cu);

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
                locMarker.d();

            if(pointMarker != null)
                pointMarker.d();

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
                googleMap.h().a(!Config.focusClickMap);

            cancelButtonClick(!refresh);
            // Posting to sheetFrame3 defers the margin update to the view's message queue, so it
            // runs after the current call returns.
            sheetFrame3.post(new Runnable() {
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
            googleMap.i(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));

            float maxZoom = 12.0f;
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(
                    new LatLng(latitudeF, longitudeF)) &&
                    googleMap.getCameraPosition().zoom >= maxZoom);

            mapSearch.setQuery(Config.activeMobile.getAlias(), false);

            if(Config.activeMobile != null) {
                if(Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ||
                        Config.activeMobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED) {
                    // showRipples is called while valueAnimator2 is null; once the animator exists
                    // it is restarted instead.
                    if (valueAnimator2 == null)
                        showRipples(currentMarker.getPosition());
                    else
                        valueAnimator2.start();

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
                    circle.c(true);

                    gradientDrawable.setVisible(true, true);
                    circle.setPosition(currentMarker != null ? currentMarker.getPosition() :
                            new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                } else {
                    // For other statuses the ripple is paused and hidden only while it is running;
                    // an animator that is already paused is left as it is.
                    if(valueAnimator2!=null) {
                        if (valueAnimator2.isRunning()) {
                            valueAnimator2.pause();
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
                pointMarker.d();

            if(valueAnimator2!=null)
                if (valueAnimator2.isRunning())
                    valueAnimator2.pause();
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
                locMarker.d();

            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.k();

            LatLngBounds.Builder b = new LatLngBounds.Builder().include(ll);

            // Same framing as for points: single-position bounds inside the screen size less 200
            // px, with 20 percent of that width as padding.
            final int width = getResources().getDisplayMetrics().widthPixels - 200;
            final int height = getResources().getDisplayMetrics().heightPixels - 200;
            final int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), width, height, padding);
            googleMap.c(cu);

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
                locMarker.d();
            currentMarker = null;
            showBottomSheetLayout(false);

            showFilterMobilesButton(false);

            mapSearch.setQuery(Config.activePoint.getName(), false);

            LatLng ll = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            markerOptionsPoints = new MarkerOptions()
                                .position(ll)
                                .icon(pointIcons[(int)Config.activePoint.getTyp()])
                                .title(Config.activePoint.getName());

            pointMarker = googleMap.addMarker(markerOptionsPoints);
            pointMarker.k();

            // The camera goes straight to the point at zoom 18, with no bounds framing.
            CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
            cameraPositionPoint = builder.build();
            googleMap.c(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));
        }
        else if(Config.focusMobile){
            // Called before the null check, so it runs even when the branch then stops for a
            // missing active mobile.
            cancelButtonClick(!refresh);
            Config.focusAddress = false;
            Config.focusPoint = false;

            if(locMarker != null)
                locMarker.d();

            if(pointMarker != null)
                pointMarker.d();

            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }

            sheetFrame3.post(new Runnable() {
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
                        if (valueAnimator2 == null)
                            showRipples(currentMarker.getPosition());

                        // The animator is started only when not running, so repeated refreshes do
                        // not restart the ripple.
                        if (valueAnimator2 != null && !valueAnimator2.isRunning())
                            valueAnimator2.start();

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
                        circle.c(true);

                        gradientDrawable.setVisible(true, true);
                        circle.setPosition(currentMarker.getPosition());
                    }
                    else {
                        // A mobile with another status and no ripple ever created ends the method
                        // here, so the camera and animation steps below do not run.
                        if(valueAnimator2==null)
                            return;

                        if (valueAnimator2.isRunning())
                            valueAnimator2.pause();

                        circle.c(false);

                        gradientDrawable.setVisible(false, true);
                    }

                    // While focusClickMap is set, each refresh recentres the camera on the
                    // mobile's reported position at zoom 18.
                    if (Config.focusClickMap) {
                        LatLng ll = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
                        CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
                        cameraPositionMobile = builder.build();
                        googleMap.i(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
                    }

                    // When the stored marker no longer matches the active alias, it is looked up
                    // again with getMarkerByTitle.
                    if(currentMarker != null)
                        if(!currentMarker.c().equals(Config.activeMobile.getAlias()))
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
                pointMarker.d();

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
            locMarker.k();

            // Here the address is centred at zoom 18 directly, not framed by bounds as in
            // setFocus.
            CameraPosition.Builder builder = new CameraPosition.Builder().target(ll).zoom(18f);
            cameraPositionAddress = builder.build();
            googleMap.i(CameraUpdateFactory.newCameraPosition(cameraPositionAddress));

            showBottomSheetLayout(false);

            showFilterMobilesButton(false);
        }
        else
            showBottomSheetLayout(false);
    }
}
