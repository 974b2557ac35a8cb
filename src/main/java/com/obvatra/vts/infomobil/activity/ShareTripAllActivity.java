/*
 * Shows every trip of a day on one map with a summary sheet, then turns the screen into a PNG and
 * offers it for sharing. handler reads the trips from Config.allTripsPositions into per-trip point
 * lists and end-point lists, and fills the sheet from Config.showTripDaysTrips and
 * Config.showTrip. Once the map is ready, locationAndContactsTask draws the lines and markers and
 * fits the camera. When the map has loaded, captureMap takes a snapshot and swaps it in for the
 * live map. It then screenshots the content view, saves it, opens the chooser and finishes the
 * activity.
 */
package com.obvatra.vts.infomobil.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.LatLngList;
import com.obvatra.vts.infomobil.model.Position;
import com.obvatra.vts.infomobil.model.Positions;
import com.obvatra.vts.infomobil.model.TripData;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShareTripAllActivity extends AppCompatActivity {

    private static final String[] requestWritePermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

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
    private TextView maxSpeed;
    private MapView mMapView;
    private GoogleMap googleMap;
    private ImageButton expandButton;
    private ImageButton shareButton;
    private Bitmap bitmapMap;
    private File imagePath;
    private ImageView mapImage;

    /**
     * Marker points in trip order. Each trip with two or more points adds only its last point; a
     * trip adds its first point only when its position list has exactly one entry.
     */
    private List<LatLng> polylineStartEndPositions = new ArrayList<>();
    /**
     * One LatLngList per trip, in the order of Config.allTripsPositions; drawPolyline later
     * changes these lists in place.
     */
    private List<LatLngList> polylines = new ArrayList<>();
    /**
     * Every non-null point of all trips, used only to build the camera bounds, and cleared after
     * that.
     */
    private List<LatLng> polylineLatLngs = new ArrayList<>();
    /**
     * Points of the trip being read; handler gives it a new list for each trip, because each
     * LatLngList keeps a reference to it.
     */
    private List<LatLng> lines = new ArrayList<>();
    private LatLngList latLngList;
    private LatLng positionDecoded;
    /**
     * Set on each position of the inner loop, so afterwards it is true only if the last position
     * handled had index 0, that is, the list had exactly one entry.
     */
    private Boolean isStartPoint = false;
    /**
     * Label of the next numbered marker; starts at 1, so the first marker reads "1".
     */
    private int numberIndex = 1;
    private List<Integer> colorIds = new ArrayList<>();
    /**
     * Cursor into colorIds used by getColorId.
     */
    private int index = 0;
    /**
     * Screenshot of the content view: written by captureScreen, saved by saveBitmap, and recycled
     * in the snapshot callback.
     */
    private Bitmap bitmap;
    /**
     * The four totals start at 0; averageSpeedTotal holds a sum until setBottomSheetListener
     * divides it by the trip count.
     */
    private float speedMaxTotal = 0;
    private float distanceTotal = 0;
    private float timeTotal = 0;
    private float averageSpeedTotal = 0;

    /**
     * On create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trip);
        checkPermissonGranted(this);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        mMapView = findViewById(R.id.mapViewTrip);
        bottomSheetLayout = findViewById(R.id.bottomSheet);
        sheetFrame = findViewById(R.id.sheetFrame);
        name = findViewById(R.id.nameTrip);
        alias = findViewById(R.id.aliasTrip);
        distance = findViewById(R.id.distanceTrip);
        date = findViewById(R.id.dateTrip);
        time = findViewById(R.id.timeTrip);
        times = findViewById(R.id.timesTrip);
        speed = findViewById(R.id.speedTrip);
        maxSpeed = findViewById(R.id.maxSpeedTrip);
        expandButton = findViewById(R.id.expandButton);
        // Both buttons stay hidden for the life of this screen; nothing below shows them again.
        expandButton.setVisibility(View.GONE);
        shareButton = findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
        mapImage = findViewById(R.id.mapImage);

        // MapView needs its lifecycle calls passed on by hand; onResume is sent here directly so
        // the map starts drawing without waiting for the activity's onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            // Prepares the Maps classes before BitmapDescriptorFactory is used for the marker
            // icons; a failure is only logged.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        // Lets the window extend past the screen edges and under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Must run after the views are found, because it writes into the sheet's text views and
        // uses the map view.
        handler();

    }

    /**
     * On Destroy
     */
    @Override
    public void onDestroy() {
        // References are dropped after the super call. A snapshot callback arriving later sees
        // isDestroyed() and returns.
        super.onDestroy();
        mMapView.onDestroy();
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
        mMapView = null;
        googleMap = null;
        maxSpeed = null;
        expandButton = null;
        shareButton = null;
        bitmapMap = null;
        bitmap = null;
        imagePath = null;
        mapImage = null;
        polylineStartEndPositions = null;
        polylines = null;
        polylineLatLngs = null;
        lines = null;
        latLngList = null;
        positionDecoded = null;
        colorIds = null;
    }

    /**
     * Capturce screen
     */
    public void capturceScreen() {
        // Draws the view onto a new canvas of its own size instead of copying the drawing cache,
        // and leaves the cache flag on.
        View v1 = findViewById(R.id.mainContent);
        v1.setDrawingCacheEnabled(true);
        bitmap = screenShot(v1);
    }

    /**
     * Screen shot
     */
    public Bitmap screenShot(View view) {
        // Needs a view that has been laid out: Bitmap.createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Captrure google map
     */
    public void captureMap() {
        // Runs once, after the map has loaded. It puts the snapshot in place of the live map,
        // captures the content view, saves it, shares it if the save worked, then frees the
        // screenshot and closes the activity.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                // The screen can be left before the map hands over its picture; onDestroy has
                // released the views by then.
                if (isDestroyed()) return;

                bitmapMap = snapshot;

                // The second call below replaces this image with a drawable that wraps the same
                // bitmap.
                mapImage.setImageBitmap(bitmapMap);

                BitmapDrawable background = new BitmapDrawable(getResources(), bitmapMap);
                mapImage.setImageDrawable(background);

                // The live map is hidden and the still image shown, so the screenshot taken next
                // shows the map as a plain view drawing.
                mMapView.setVisibility(View.GONE);
                mapImage.setVisibility(View.VISIBLE);

                mMapView.onStop();

                captureScreen();
                saveBitmap();
                // imagePath stays null when saveBitmap failed, so the chooser opens only if the
                // PNG was written.
                if (imagePath != null) {
                    openShareImageDialog();
                }

                // The screenshot is no longer needed once it is written to the file; the share
                // passes the file, not the bitmap.
                bitmap.recycle();

                // Runs right after the chooser is started, which opens as its own activity.
                finish();

            }
        };

        // The callback is called later, on the main thread.
        googleMap.snapshot(callback);
    }

    /**
     * Screen shot
     */
    private void captureScreen() {
        View v = findViewById(R.id.mainContent);
        v.setDrawingCacheEnabled(true);
        // Copies the cache, so the result stays valid after the cache is turned off on the next
        // line.
        bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
    }

    private void loadedCallback() {
        // Set only after the camera has moved, so the snapshot comes once the map has finished
        // drawing the framed trips.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                captureMap();
            }
        });
    }


    /**
     * Save bitmap
     */
    private void saveBitmap() {

        Calendar calendar = Calendar.getInstance();
        // The timestamp down to the second keeps names apart between runs, for example
        // trip_info_all_<date>_<hh.mm.ss>.png, in the app's own external Pictures folder.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(calendar.getTime());
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "trip_info_all_" + dateStr+".png");

        try {
            FileOutputStream fOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
            // Set only after the write and close worked; on an exception it is only logged, and
            // imagePath stays null.
            imagePath = file;
        } catch (FileNotFoundException e) {
            FSLog.setLog(e.getMessage());
        } catch (IOException e) {
            FSLog.setLog(e.getMessage());
        }

    }

    /**
     * Open share image dialog
     */
    private void openShareImageDialog() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        try {
            String providerName = getPackageName() + ".fileprovider";
            Uri imageUri = FileProvider.getUriForFile(this, providerName, imagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } catch (Exception e){
            Uri imageUri = Uri.fromFile(imagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        // Gives the app that receives the intent read access to the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wraps the intent in a chooser with an empty title.
        startActivity(Intent.createChooser(shareIntent, ""));

    }

    /**
     * Check permissons are granted
     */
    private boolean checkPermissonGranted(Context context) {
        // True only when both storage permissions are granted.
        boolean is = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return is;
    }

    /**
     * On request permission result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Results for request code 100 are taken here with no action; other codes go to the
            // superclass.
            case 100:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Handler
     */
    private void handler() {

        // Without trip data the method stops here: the sheet stays empty, the map is never set up,
        // and no snapshot is taken.
        if (Config.allTripsPositions == null) {
            return;
        }

        setBottomSheetListener();

        if (Config.allTripsPositions != null && Config.allTripsPositions.size() > 0) {
            for (Positions allTripPositions : Config.allTripsPositions) {

                lines = new ArrayList<>();
                int j = 0;

                for (Position position : allTripPositions.getPositionList()) {

                    // j counts every entry, null ones too, so the first entry of the list is the
                    // start even when it is null.
                    isStartPoint = j == 0 ? true : false;
                    j++;
                    if (position != null) {
                        polylineLatLngs.add(new LatLng(position.getLatitude(),
                                position.getLongitude()));
                        lines.add(new LatLng(position.getLatitude(),
                                position.getLongitude()));
                    }

                }

                // For a trip with points P1..Pn and n > 1, only Pn is added; for a trip with the
                // single point P1, P1 is added.
                if (isStartPoint && lines.size() > 0) {
                    polylineStartEndPositions.add(lines.get(0));
                }

                if (lines.size() > 1) {
                    polylineStartEndPositions.add(
                            lines.get(lines.size() - 1));
                }

                latLngList = new LatLngList();
                latLngList.latLngs = lines;
                polylines.add(latLngList);

            }

            // Colors are filled only when there are trips, and getColorId is only reached through
            // drawPolyline, which also needs trips.
            setColorList();
        }

        // Runs even when no trip has points; the map then shows a default camera and is still
        // captured.
        locationAndContactsTask();

    }

    /**
     * Set color list
     */
    private void setColorList() {
        // Trips take colors in this order, one per polyline: trip 1 purple, trip 14
        // holo_blue_dark, and trip 15 back to purple.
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
     * Create a marker icon with the given number drawn on it
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId, String index) {
        // Makes a bitmap the size of the drawable, paints the drawable, and writes the number in
        // white on top.
        Drawable background = ContextCompat.getDrawable(context, vectorDrawableResourceId);
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        float scale = context.getResources().getDisplayMetrics().density;

        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size is (15 - number of digits) dp: "7" gives 14 dp and "12" gives 13 dp,
        // multiplied by the screen density.
        paint.setTextSize((15-index.length()) * scale);

        Rect bounds = new Rect();
        paint.getTextBounds(index, 0, index.length(), bounds);
        // index must not be empty, or this divides by zero; callers pass numberIndex, which is at
        // least 1. With a 60 px wide icon, "7" starts at 60/2 - 10 = 20 px and "12" at 60/3 - 10/2
        // = 15 px.
        int x = (bitmap.getWidth() / (index.length()+1)) - (10/index.length());
        // Baseline sits 10 px below the vertical middle.
        int y = (bitmap.getHeight() / 2) + 10;

        canvas.drawText(index, x, y, paint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Get date string
     */
    private String getDateStr2(String date) {
        // Reads a yyyyMMdd-style prefix: "12345678" becomes "1234-56-78". A string shorter than 8
        // characters throws StringIndexOutOfBoundsException.
        return date.substring(0, 4) + "-" +
                date.substring(4, 6) + "-" +
                date.substring(6, 8);
    }

    /**
     * Get time string
     */
    private String getTimeStr(String time) {

        // Needs at least 6 characters, HHmmss; "093015" becomes "09:30" and the seconds are
        // dropped.
        String hour = time.substring(0, 2);
        String min = time.substring(2, 4);
        String sec = time.substring(4, 6);

        return hour + ":" + min;
    }

    /**
     * Get time string
     */
    private String getTimeStrWithSec(String time) {

        // "093015" becomes "09:30:15".
        String hour = time.substring(0, 2);
        String min = time.substring(2, 4);
        String sec = time.substring(4, 6);

        return hour + ":" + min + ":" + sec;
    }

    /**
     * Trimmed string
     */
    private String trimmedString(String str) {
        // Splits at the first dot only: "12.0" returns "12", while "12.5" and "12.00" are returned
        // unchanged. A string with no dot makes res[1] throw ArrayIndexOutOfBoundsException.
        String[] res = str.split("\\.", 2);

        if (res[1].equals("0")) {
            return res[0];
        }

        return str;
    }

    /**
     * Set text
     */
    private void setBottomSheetListener() {

        // Falls back to the active vehicle when no trip vehicle was chosen.
        if (Config.selectedMobileTrip == null) {
            Config.selectedMobileTrip = Config.activeMobile;
        }

        name.setText("");
        name.setVisibility(View.GONE);
        alias.setText(Config.selectedMobileTrip.getAlias());

        // Config.showTripDaysTrips must not be empty; the date comes from the first 8 characters
        // of the first trip's start timestamp.
        String dateString = Config.getDateStr(this, Config.showTripDaysTrips.get(0).getStartPosTimeStamp().substring(0, 8),
                0, 4, 6);
        date.setText(dateString);

        for (TripData td : Config.showTripDaysTrips) {
            // Sums the average speeds here and keeps the highest max speed.
            averageSpeedTotal += td.getSpeedAvg();
            if(td.getSpeedMax() > speedMaxTotal) {
                speedMaxTotal = td.getSpeedMax();
            }
        }

        // Without Config.showTrip, distance and time stay 0.
        if(Config.showTrip != null) {
            distanceTotal = Config.showTrip.getDistanceTotal();
            timeTotal = Config.showTrip.getTimeTotal();
        }

        // A plain mean of per-trip averages, not weighted by distance: averages of 40 and 60 give
        // 50.
        averageSpeedTotal = averageSpeedTotal/(float) Config.showTripDaysTrips.size();

        BigDecimal distanceKM = null;
        try {
            // Meters to km, rounded half up to one decimal: 12345 becomes 12.3. BigDecimal throws
            // NumberFormatException only for NaN or infinite values, and those show as 0.
            distanceKM = new BigDecimal((float) distanceTotal/1000).setScale(1, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            distanceKM = new BigDecimal(0);
        }
        BigDecimal timeOrij = null;
        try {
            timeOrij = new BigDecimal((float) timeTotal);
        } catch (NumberFormatException e) {
            timeOrij = new BigDecimal(0);
        }
        BigDecimal avgSpeed = null;
        try {
            avgSpeed = new BigDecimal((float) averageSpeedTotal).setScale(1, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            avgSpeed = new BigDecimal(0);
        }
        BigDecimal max = null;
        try {
            max = new BigDecimal((float) speedMaxTotal).setScale(1, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            max = new BigDecimal(0);
        }

        // Drops a trailing ".0": 12.0 shows "12" and 12.3 shows "12.3".
        distance.setText(String.valueOf(distanceKM.floatValue()).replace(".0", ""));
        time.setText(String.valueOf(timeOrij.intValue()));
        // intValue cuts off the decimal after rounding: an average of 49.96 rounds to 50.0 and
        // shows 50, while 49.94 shows 49.
        speed.setText(String.valueOf(avgSpeed.intValue()));
        maxSpeed.setText(String.valueOf(max.intValue()));

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The peek height is the frame's height at the time of this call, which runs from
        // onCreate.
        bottomSheetBehavior.setPeekHeight(sheetFrame.getHeight());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        // Dragging the sheet down to its collapsed state closes the screen.
                        finish();
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Process.myPid();
                        Process.killProcess(0);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Draw the trips and their numbered markers once the map is ready
     */
    private void locationAndContactsTask() {

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {

                googleMap = map;
                // The map type comes from Config, so the snapshot uses the same map style as the
                // rest of the app.
                Config.setMapType(googleMap);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                if (polylines == null || polylines.size() == 0) {
                    // With no trips, the camera goes to a fixed position from Config at the
                    // device's default zoom.
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
                            .newCameraPosition(new CameraPosition.Builder().target(Config.turkeyPosition)
                                    .zoom(Config.getDefaultZoomForDevice(ShareTripAllActivity.this)).build()));
                    loadedCallback();
                    return;
                }

                // Drawn in trip order, which matters because each polyline is joined to the end of
                // the one before it.
                for (LatLngList lines : polylines) {
                    drawPolyline(lines.latLngs);
                }

                for (int i = 0; i < polylineStartEndPositions.size(); i++) {
                    positionDecoded = polylineStartEndPositions.get(i);

                    // Every marker but the last gets a numbered icon; the last one uses the
                    // default pin, though numberIndex still counts it.
                    if (i < polylineStartEndPositions.size() - 1) {

                        googleMap.addMarker(new MarkerOptions()
                                .position(positionDecoded)
                                .anchor(0.5F, 0.5F)
                                .icon(bitmapDescriptorFromVector(ShareTripAllActivity.this, R.drawable.ic_trip_marker, String.valueOf(numberIndex))));

                    } else {

                        googleMap.addMarker(new MarkerOptions()
                                .position(positionDecoded)
                                .anchor(0.5F, 0.5F));

                    }

                    numberIndex++;
                }

                // build() throws IllegalStateException unless at least one point was included.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LatLng latLng : polylineLatLngs) {
                    if (latLng != null) {
                        builder.include(latLng);
                    }
                }

                LatLngBounds bounds = builder.build();
                // On a 1080 x 2340 px screen, the bounds fit in 880 x 1940 px with 176 px padding.
                // Passing the size lets this run before the map view is laid out.
                int width = getResources().getDisplayMetrics().widthPixels - 200;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, getResources().getDisplayMetrics().heightPixels - 400,
                        (int) (width * 0.2));
                googleMap.moveCamera(cu);

                // The points are not read again once the camera is set.
                polylineLatLngs.clear();

                loadedCallback();

            }
        });

    }

    /**
     * The previous trip's point list, kept between calls so the next trip can be joined to it.
     */
    List<LatLng> lastLatLngs = null;

    /**
     * Draw polyline on the map, joined to the end of the previous one
     *
     * @param latLngs points of the polyline
     */
    private void drawPolyline(List<LatLng> latLngs) {

        // Puts the previous trip's last point in front, changing the list held in polylines: A
        // ends at P, so B [Q, R] becomes [P, Q, R]. The marker points were taken before this
        // change.
        if (lastLatLngs != null && lastLatLngs.size() > 0) {
            latLngs.add(0, lastLatLngs.get(lastLatLngs.size() - 1));
        }

        lastLatLngs = latLngs;

        // Width is 12 px, drawn as geodesic curves, and each call takes the next color in the
        // cycle.
        googleMap.addPolyline(new PolylineOptions()
                .addAll(latLngs)
                .color(ContextCompat.getColor(this, getColorId()))
                .width(12)
                .geodesic(true));
    }

    /**
     * Get color id
     */
    private int getColorId() {

        // Cycles through colorIds from index 0 up to size-1 and then restarts at 0, so every
        // entry is returned. With 14 colors, the order is indices 0 to 13, then 0 again.
        if (index < colorIds.size()) {
            return colorIds.get(index++);
        } else {
            int colorId = colorIds.get(0);
            index = 0;
            index++;
            return colorId;
        }

    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed() {
        // Closes the screen without calling super.
        finish();
    }

    /**
     * SetMargins
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        // Only views whose layout params carry margins are changed; others are left as they are,
        // and requestLayout applies the new margins.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

}
