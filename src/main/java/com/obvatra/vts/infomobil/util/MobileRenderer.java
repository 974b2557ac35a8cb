/*
 * Draws vehicle items on a Google Map through the maps-utils clustering library, choosing each
 * marker's icon from the vehicle's status. Items that fail the status or group filter held in
 * Config get no status icon from this class. Plain icons are decoded once at construction into
 * iconArray and the shared mobileIcons table. Icons labelled with the vehicle alias are redrawn on
 * every call while the cached tag setting is on. Items flagged as points skip the status logic and
 * take their own MarkerOptions. setUpdateMarker and the creation and update callbacks apply the
 * same filter and status-to-icon rules.
 */
package com.obvatra.vts.infomobil.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Mobile;

import androidx.core.content.ContextCompat;

public class MobileRenderer extends DefaultClusterRenderer<Mobile> {

    /**
     * Nine prebuilt descriptors indexed by currentGreenMarkerResourceIndex, used for moving
     * vehicles when labels are off.
     */
    private BitmapDescriptor[] iconArray;

    /**
     * Source of resources and display density for every icon build, and of the Cache instances.
     */
    private Context context;
    private ClusterManager<Mobile> clusterManager;
    private GoogleMap googleMap;

    /**
     * Static, so one table is shared by every renderer instance, and each new renderer rebuilds it
     * at its own context's density; slots 1 to 4 serve moving, ROLANTED, STABLE and any other
     * status, and slot 0 holds the same image as slot 1.
     */
    private static BitmapDescriptor[] mobileIcons = new BitmapDescriptor[5];

    /**
     * Selects the iconArray entry for moving vehicles; any negative value sends moving vehicles to
     * the plain status mapping instead.
     */
    private int currentGreenMarkerResourceIndex = 0;

    /**
     * Created lazily by the two cluster callbacks and then reused, but re-read with getCache on
     * each call, so a changed tag setting applies on the next render; setUpdateMarker builds its
     * own local Cache instead.
     */
    private Cache cache;

    public MobileRenderer(Context context, GoogleMap googleMap, ClusterManager<Mobile> clusterManager) {
        super(context, googleMap, clusterManager);

        this.context = context;
        this.googleMap = googleMap;
        this.clusterManager = clusterManager;

        // Runs after context is assigned because both builders read context for resources and
        // density; called earlier, they would hit a null context.
        setIconArray();
        setMobileIcons();
    }



    /**
     * Decodes the resource as a bitmap and scales it to a 50 dp square, so at density 2.0 the icon
     * is 100 by 100 pixels; filtering is off, so the scaling samples the nearest pixels without
     * smoothing.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        float scale =context.getResources().getDisplayMetrics().density;
        int pixels = (int) (50 * scale);
        Bitmap immutableBitmap = BitmapFactory.decodeResource(context.getResources(), vectorResId);
        Bitmap mutableBitmap = Bitmap.createScaledBitmap(immutableBitmap, pixels, pixels, false);
        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }

    //Initialize markers
    private void setIconArray() {
        // One entry per index; because getIconDrawable returns the same drawable for any index,
        // all nine entries show the same image.
        iconArray = new BitmapDescriptor[9];
        for (int i = 0; i < iconArray.length; i++) {
            iconArray[i] = bitmapDescriptorFromVector(getIconDrawable(i));
        }
    }


    private void setMobileIcons(){

        mobileIcons[0] = bitmapDescriptorFromVector(R.drawable.icon_car_active_08);
        mobileIcons[1] = bitmapDescriptorFromVector(R.drawable.icon_car_active_08);
        mobileIcons[2] = bitmapDescriptorFromVector(R.drawable.icon_car_idle);
        mobileIcons[3] = bitmapDescriptorFromVector(R.drawable.icon_car_stationary);
        mobileIcons[4] = bitmapDescriptorFromVector(R.drawable.icon_car_passive);

    }

    /**
     * Refreshes the icon of the marker now shown for the vehicle, found through getMarker rather
     * than the marker argument, and only when that marker's title equals the alias. Checks run in
     * order: status filter, group filter, title, then the tag setting.
     */
    @SuppressLint("NewApi")
    public void setUpdateMarker(Marker marker, Mobile mobile) {

        // Null when the item has no marker of its own, for example while it sits inside a cluster,
        // and then nothing below runs.
        Marker current_marker = getMarker(mobile);

        if(current_marker != null){
            // Centres the icon on the coordinate instead of the default bottom-centre anchor.
            current_marker.setAnchor(0.5f, 0.5f);

            if(mobile != null){

                // MOBILE_STATUS_ALL lets every status through; otherwise only an exact status
                // match continues.
                if(Config.filter_status_code == Mobile.MOBILE_STATUS_ALL || mobile.getMobileStatus() == Config.filter_status_code){
                    // An empty group key matches every group. Any other key is compared with the
                    // trimmed group name.
                    if(Config.getFilterGroup() != null && ("".equals(Config.getFilterGroup().getGroupKey()) || (mobile.getGroupname() != null && mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))){

                        if(current_marker.getTitle() != null && current_marker.getTitle().equals(mobile.getAlias())){
                            // setup markers with custom icons
                            Cache cache = new Cache(context);
                            // Loads the saved settings before getMobileTagEnabled is read.
                            cache.getCache();

                            if(cache.getMobileTagEnabled()){
                                if(current_marker.getTitle().equals(mobile.getAlias()) && mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING) {
                                    // With the field's initial value 0 this branch runs for every
                                    // moving vehicle, so the else matters only once the index is
                                    // negative.
                                    if(currentGreenMarkerResourceIndex > -1) {
                                        current_marker.setIcon(bitmapDescriptorFromVector(getIconDrawable(currentGreenMarkerResourceIndex), mobile.getAlias()));
                                    }
                                    else {
                                        int icon = (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? R.drawable.icon_car_active_08 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? R.drawable.icon_car_idle : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive)));
                                        current_marker.setIcon(bitmapDescriptorFromVector(icon, mobile.getAlias()));
                                    }
                                }
                                else {
                                    // Moving gives the active icon, ROLANTED idle, STABLE
                                    // stationary and any other status passive; for example, a
                                    // STABLE vehicle with alias AB gets the stationary image with
                                    // AB drawn along its bottom edge.
                                    int icon = (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? R.drawable.icon_car_active_08 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? R.drawable.icon_car_idle : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive)));
                                    current_marker.setIcon(bitmapDescriptorFromVector(icon, mobile.getAlias()));
                                }
                            }
                            else{
                                if(current_marker.getTitle().equals(mobile.getAlias()) && mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING) {
                                    if(currentGreenMarkerResourceIndex > -1) {
                                        current_marker.setIcon(iconArray[currentGreenMarkerResourceIndex]);
                                    }
                                    else {
                                        // Slot 0 is never selected here: moving gives 1, ROLANTED
                                        // 2, STABLE 3 and any other status 4.
                                        current_marker.setIcon(mobileIcons[mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? 1 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? 2 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? 3 : 4))]);
                                    }
                                }
                                else {
                                    current_marker.setIcon(mobileIcons[mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? 1 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? 2 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? 3 : 4))]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the options before the library creates a marker for a single item; items failing
     * either filter get no icon from this method and keep whatever the options already hold.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBeforeClusterItemRendered(@NonNull Mobile mobile, @NonNull MarkerOptions markerOptions) {
        if(mobile != null){
            if(mobile.getPoint()){
                // Copies the item's own options into the caller's options object for point items.
                MarkerOptions own = mobile.getOptions();
                if(own != null) {
                    // Copied only when set, so a missing position leaves the caller's position in
                    // place.
                    if(own.getPosition() != null) {
                        markerOptions.position(own.getPosition());
                    }
                    markerOptions.title(own.getTitle()).snippet(own.getSnippet()).icon(own.getIcon())
                            .anchor(own.getAnchorU(), own.getAnchorV()).rotation(own.getRotation())
                            .flat(own.isFlat()).alpha(own.getAlpha()).zIndex(own.getZIndex())
                            .visible(own.isVisible()).draggable(own.isDraggable())
                            .infoWindowAnchor(own.getInfoWindowAnchorU(), own.getInfoWindowAnchorV());
                }
                super.onBeforeClusterItemRendered(mobile, markerOptions);
                // Returns early so a point item never reaches the status filters, which could
                // otherwise replace the copied icon.
                return;
            }

            if(Config.filter_status_code == Mobile.MOBILE_STATUS_ALL || mobile.getMobileStatus() == Config.filter_status_code){

                if(Config.getFilterGroup() != null && ("".equals(Config.getFilterGroup().getGroupKey()) || (mobile.getGroupname() != null && mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))){

                    if(cache == null) {
                        cache = new Cache(context);
                    }

                    cache.getCache();

                    if(cache.getMobileTagEnabled()){

                        // Unlike setUpdateMarker, the title is compared with Config.currentMarker
                        // rather than the item's own marker, so only the vehicle whose alias
                        // matches that marker gets the indexed labelled icon.
                        if(Config.currentMarker != null && Config.currentMarker.getTitle().equals(mobile.getAlias())
                                && mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING
                                && currentGreenMarkerResourceIndex > -1) {
                            markerOptions.icon(bitmapDescriptorFromVector(getIconDrawable(currentGreenMarkerResourceIndex), mobile.getAlias()));
                        }
                        else {
                            int icon = (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? R.drawable.icon_car_active_08 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? R.drawable.icon_car_idle : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive)));
                            // A null alias yields a null descriptor from the labelling builder.
                            markerOptions.icon(bitmapDescriptorFromVector(icon, mobile.getAlias()));
                        }
                    }
                    else {
                        // With labels off no title check is made, so every moving vehicle gets the
                        // indexed icon.
                        if(mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING && currentGreenMarkerResourceIndex > -1) {
                            markerOptions.icon(iconArray[currentGreenMarkerResourceIndex]);
                        }
                        else {

                            markerOptions.icon(mobileIcons[mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? 1 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? 2 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? 3 : 4))]);
                        }
                    }
                }
            }
        }

        // Reached for null and filtered-out items too, so the base renderer still runs for them.
        super.onBeforeClusterItemRendered(mobile, markerOptions);
    }


    /**
     * Runs once the marker exists: it sets the title for every item, and for any item carrying
     * options, point or not, it replaces the icon chosen in onBeforeClusterItemRendered with the
     * options' icon.
     */
    @Override
    public void onClusterItemRendered(@NonNull Mobile mobile, @NonNull Marker marker) {
        marker.setTitle(mobile.getTitle());

        if(mobile.getOptions() != null) {
            marker.setIcon(mobile.getOptions().getIcon());
        }
    }


    /**
     * Re-styles a marker whose item changed. Non-point items repeat the filter and icon rules on
     * the marker found by getMarker, while point items copy icon and title from their own options.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClusterItemUpdated(@NonNull Mobile mobile, @NonNull Marker marker) {
        if(mobile != null && mobile.getPoint()==false){
            Marker m = getMarker(mobile);
            if(m != null){
                if(Config.filter_status_code == Mobile.MOBILE_STATUS_ALL || mobile.getMobileStatus() == Config.filter_status_code){
                    if(Config.getFilterGroup() != null && ("".equals(Config.getFilterGroup().getGroupKey()) || (mobile.getGroupname() != null && mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))){

                        if(cache == null) {
                            cache = new Cache(context);
                        }

                        cache.getCache();
                        // Exceptions here, such as from icon building or a null marker title, are
                        // logged and swallowed, and the previous icon stays in place.
                        try {

                            if(cache.getMobileTagEnabled()){

                                if(m.getTitle().equals(mobile.getAlias()) && mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING
                                        && currentGreenMarkerResourceIndex > -1) {

                                    m.setIcon(bitmapDescriptorFromVector(getIconDrawable(currentGreenMarkerResourceIndex), mobile.getAlias()));
                                }
                                else {
                                    int icon = (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? R.drawable.icon_car_active_08 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? R.drawable.icon_car_idle : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? R.drawable.icon_car_stationary : R.drawable.icon_car_passive)));
                                    m.setIcon(bitmapDescriptorFromVector(icon, mobile.getAlias()));
                                }
                            }
                            else{
                                if(mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING && currentGreenMarkerResourceIndex > -1){
                                    m.setIcon(iconArray[currentGreenMarkerResourceIndex]);
                                }
                                else{
                                    m.setIcon(mobileIcons[mobile.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING ? 1 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED ? 2 : (mobile.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE ? 3 : 4))]);
                                }
                            }
                        }
                        catch (Exception e){
                            FSLog.setLog(e.getMessage());
                        }
                    }
                }
            }

            // Hands the looked-up marker, not the argument, to the base update, then returns so
            // the point branch below is skipped.
            super.onClusterItemUpdated(mobile, m);
            return;
        }

        if(mobile != null && mobile.getOptions() != null){
            marker.setIcon(mobile.getOptions().getIcon());
            marker.setTitle(mobile.getTitle());
        }

        super.onClusterItemUpdated(mobile, marker);
    }



    /**
     * Builds a labelled icon: a null label gives null; otherwise it paints the drawable over the
     * decoded bitmap at the 50 dp size and writes the label in black along the bottom edge.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId, String label) {
        if(label == null)
            return null;

        float scale =context.getResources().getDisplayMetrics().density;
        int pixels = (int) (50 * scale);

        Drawable drawable = ContextCompat.getDrawable(this.context, vectorResId);
        // Without bounds the drawable has zero size, and draw would paint nothing.
        drawable.setBounds(0, 0, pixels, pixels);

        Bitmap immutableBitmap = BitmapFactory.decodeResource(context.getResources(), vectorResId);
        Bitmap mutableBitmap = Bitmap.createScaledBitmap(immutableBitmap, pixels, pixels, false);

        Canvas canvas = new Canvas(mutableBitmap);
        drawable.draw(canvas);


        // new antialised Paint
        TextPaint paint=new TextPaint();
        // text color - black
        paint.setColor(Color.BLACK);
        Typeface face = Typeface.create("roboto_medium", Typeface.NORMAL);
        paint.setTypeface(face);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Text is 9 dp, so at density 3.0 it is 27 px on a 150 px icon.
        paint.setTextSize(9 * scale);
        // text alignment
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setLinearText(true);

        // text bounds
        Rect bounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), bounds);
        // Long labels are cut to the icon width with a trailing ellipsis; at density 2.0 any label
        // wider than 100 px is shortened.
        CharSequence txt = TextUtils.ellipsize(label, paint, pixels, TextUtils.TruncateAt.END);

        int x = 0;
        // The baseline sits on the bottom edge, so letters rest on it and descenders fall outside
        // the bitmap.
        int y = mutableBitmap.getHeight();

        canvas.drawText(txt, 0, txt.length(), x, y, paint);

        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }

    /**
     * Ignores the index and returns the active car drawable for every value.
     */
    private int getIconDrawable(int drawableIndex){

        return R.drawable.icon_car_active_08;
    }


    @Override
    public boolean shouldRenderAsCluster(@NonNull Cluster<Mobile> cluster) {
        // Two or more items form a cluster; a lone item is drawn as its own marker.
        return cluster.getSize() > 1;
    }

}
