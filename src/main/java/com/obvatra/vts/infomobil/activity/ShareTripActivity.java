/*
 * Shows a recorded trip on a map with its details in a bottom sheet, then saves a picture of the
 * screen and shares it. onCreate prepares the views and map, then posts a message to the main
 * thread. That message fills the sheet from Config.selectedTripData, which also yields the start
 * and end time strings used to build FetchPositions. The map is then requested, and the track,
 * start and stop markers and camera are set. When the map has finished loading, a snapshot
 * replaces the live map, the screen is captured to a PNG, a share chooser opens and the activity
 * finishes.
 */
package com.obvatra.vts.infomobil.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.FetchPositions;
import com.obvatra.vts.infomobil.model.Position;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * Trip data comes only from static Config fields, so Config.selectedMobileTrip and
 * Config.selectedTripData must be set before this activity starts.
 */
public class ShareTripActivity extends AppCompatActivity {
private AppBarLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout sheetFrame;
    private TextView name, alias, distance, date, time,times, speed, maxSpeed;
    private MapView mMapView;
    private GoogleMap googleMap;
    private FetchPositions fetchPositions;
    private CameraUpdate mCameraUpdate;
    /**
     * Both hold "yyyy-MM-dd HH:mm:ss" strings built in setBottomSheetListener; they stay null if
     * that method returns early, and FetchPositions receives them as they are.
     */
    private String startTimePosition, endTimePosition;
    private Float loc1Latitude, loc1Longitude;
    private LatLng loc1;
    private ImageButton expandButton,shareButton;
    private Marker startMarker, stopMarker;
/**
 * Holds the map snapshot shown in mapImage in place of the live map.
 */
private Bitmap bitmapMap;
    /**
     * Holds the whole-screen capture written to disk by saveBitmap and recycled once the share
     * chooser has been started.
     */
    private Bitmap bitmap;
    /**
     * Set by saveBitmap and read by openShareImageDialog, so saving must come before sharing.
     */
    private File imagePath;
    private ImageView mapImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trip);
        checkPermissonGranted(this);
        // Installs a VM policy with no checks enabled, which replaces any earlier one; this
        // includes the file-URI exposure check, so the Uri.fromFile fallback in
        // openShareImageDialog is not stopped by it.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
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
        expandButton = findViewById(R.id.expandButton);expandButton.setVisibility(View.GONE);
        shareButton = findViewById(R.id.shareButton);shareButton.setVisibility(View.GONE);
        mapImage = findViewById(R.id.mapImage);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            MapsInitializer.initialize(this);
        } catch (Exception m) {
            FSLog.setLog(m.getMessage());
        }
        // Lets the window extend past the system bars, so the captured content can cover the full
        // display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Nothing is loaded here directly; the work runs on a later main-thread pass, after
        // onCreate has returned.
        handler();

    }
/**
 * Draws mainContent into a new bitmap through screenShot and keeps it as the image to share;
 * unlike captureScreen, it leaves the drawing cache switched on.
 */
public void capturceScreen(){
    View v1 = findViewById(R.id.mainContent);
    v1.setDrawingCacheEnabled(true);
    Bitmap b = screenShot(v1);
    bitmap=b;
}

    /**
     * Copies the view's drawing cache into a separate bitmap before switching the cache off,
     * because turning it off can free the cached bitmap.
     */
    private void captureScreen() {
        View view = findViewById(R.id.mainContent);
        view.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
    }

    /**
     * Snapshots are asynchronous, so saving, sharing and finishing all take place inside the
     * callback and never before the snapshot exists.
     */
    public void captureMap() {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            public void onSnapshotReady(Bitmap snapshot) {
                // The screen can be left before the map hands over its picture; onDestroy has
                // released the views by then.
                if (isDestroyed()) return;
bitmapMap = snapshot;
                mapImage.setImageBitmap(bitmapMap);
                Drawable d = new BitmapDrawable(getResources(),bitmapMap);
                mapImage.setImageDrawable(d);
                // The live map is replaced by a plain ImageView showing the snapshot, so the
                // following screen capture of mainContent includes the map as an ordinary image.
                mMapView.setVisibility(View.GONE);
                mapImage.setVisibility(View.VISIBLE);
                mMapView.onStop();
// The steps must stay in this order: capture fills bitmap, saveBitmap writes it and sets
// imagePath, and the share intent reads imagePath before bitmap is recycled and the activity
// closes.
captureScreen();
 saveBitmap();
                if (imagePath != null) {
                    openShareImageDialog();
                }
                bitmap.recycle();
                ShareTripActivity.this.finish();

            }
        };
        googleMap.snapshot(callback);

    }
/**
 * Renders the view at its current measured size into an ARGB_8888 bitmap; the view must already be
 * laid out, because Bitmap.createBitmap throws on a zero width or height.
 */
public Bitmap screenShot(View view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    return bitmap;
}
    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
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
        fetchPositions = null;
        startTimePosition = null;
        endTimePosition = null;
        loc1 = null;
        mCameraUpdate = null;
        expandButton = null;
        shareButton = null;
        startMarker = null;
        stopMarker = null;
        bitmapMap=null;
        bitmap=null;
        imagePath=null;
        mapImage=null;
    }

    /**
     * Sends the saved PNG through ACTION_SEND, with read permission granted on the URI so the
     * receiving app can open the file.
     */
    private void openShareImageDialog() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        Uri uri;
        try {
            // The authority is the package name plus ".fileprovider"; it must match a provider
            // declared by the app, or getting the content URI fails.
            String authority= this.getPackageName()+".fileprovider";
            uri = FileProvider.getUriForFile(this,authority,imagePath);
        }catch (Exception e){
            uri = Uri.fromFile(imagePath);
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    /**
     * Writes bitmap as a lossless PNG into the app's external Pictures folder, in a file named
     * from the current time, for example trip_info_ followed by yyyy-MM-dd_HH.mm.ss and ".png".
     */
    private void saveBitmap() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        String filePath = sdf.format(cal.getTime());

        File snapshot = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "trip_info_" + filePath + ".png");
        try {
            FileOutputStream ostream = new FileOutputStream(snapshot);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();
            imagePath=snapshot;
        } catch (FileNotFoundException ex) {
            FSLog.setLog(ex.getMessage());
        } catch (IOException ex) {
            FSLog.setLog(ex.getMessage());
        }
    }

    /**
     * Fills the sheet from Config.selectedTripData and must run before FetchPositions is built,
     * because it is the method that sets startTimePosition and endTimePosition.
     */
    private void setBottomSheetListener() {
        if (Config.selectedTripData == null) {
            return;
        }
        if (Config.selectedMobileTrip == null) {
            Config.selectedMobileTrip=Config.activeMobile;
        }
        if (Config.isNotNull(Config.selectedTripData.getDriverName())) {
            name.setVisibility(View.VISIBLE);
            name.setText(Config.selectedTripData.getDriverName());
        } else {
            name.setVisibility(View.GONE);
        }
        alias.setText(Config.selectedMobileTrip.getAlias());
        double distanceOriginal = Config.selectedTripData.getDistanceGps();
        // Rounds to one decimal: 12.34 becomes 123.4 after multiplying by 10, rounds to 123, and
        // dividing by 10.0 gives 12.3.
        distanceOriginal = Math.round((float) distanceOriginal * 10) / 10.0;
        distance.setText(trimmedString(String.valueOf(distanceOriginal)));
        // The first eight characters of the timestamp are its yyyyMMdd date; characters 8 to 14
        // below are HHmmss.
        String startTimeStamp = Config.isNotNull(Config.selectedTripData.getStartPosTimeStamp()) && Config.selectedTripData.getStartPosTimeStamp().length() >= 8
                ? Config.selectedTripData.getStartPosTimeStamp().substring(0,8) : "";
        String dateRes =Config.isNotNull(startTimeStamp) ? Config.getDateStr(this,startTimeStamp, 0, 4, 6) : "";
        date.setText(dateRes);
        time.setText(trimmedString(String.valueOf(Config.selectedTripData.getDeltaTime())));
        String startTime = "";
        // Only timestamps of at least 14 characters supply a time; shorter or null ones leave the
        // time empty, and it is then shown as "00:00".
        if (Config.isNotNull(Config.selectedTripData.getStartPosTimeStamp()) && Config.selectedTripData.getStartPosTimeStamp().length() >= 14) {
            startTime = Config.selectedTripData.getStartPosTimeStamp().substring(8, 14);
        }
        String startTimeText;
        if (!Config.isNotNull(startTime)) {
            startTimeText = "00:00";
        } else {
            startTimeText = getTimeStr(startTime);
        }
        String stopTime = "";
        if (Config.isNotNull(Config.selectedTripData.getStopPosTimeStamp()) && Config.selectedTripData.getStopPosTimeStamp().length() >= 14) {
            stopTime = Config.selectedTripData.getStopPosTimeStamp().substring(8, 14);
        }
        String stopTimeText;
        if (!Config.isNotNull(stopTime)) {
            stopTimeText = "00:00";
        } else {
            stopTimeText = getTimeStr(stopTime);
        }
        times.setText(" " + startTimeText + " - " + stopTimeText);
        speed.setText(trimmedString(String.valueOf(Config.selectedTripData.getSpeedAvg())));
        maxSpeed.setText(trimmedString(String.valueOf(Config.selectedTripData.getSpeedMax())));
        // The end uses the stop date when present, so a trip past midnight keeps its end after
        // its start.
        String stopTimeStamp = Config.isNotNull(Config.selectedTripData.getStopPosTimeStamp()) && Config.selectedTripData.getStopPosTimeStamp().length() >= 8
                ? Config.selectedTripData.getStopPosTimeStamp().substring(0,8) : startTimeStamp;
        startTimePosition = getDateStr2(startTimeStamp) + " " + getTimeStrWithSec(startTime);
        endTimePosition = getDateStr2(stopTimeStamp) + " " + getTimeStrWithSec(stopTime);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight(sheetFrame.getHeight());

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Hiding the sheet ends the whole process, while collapsing it only finishes this
                // activity.
                switch (newState) {

                    case BottomSheetBehavior.STATE_HIDDEN:
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        finish();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Changes margins only when the view's layout params support them; any other view is left
     * unchanged.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Removes a trailing ".0": "15.0" becomes "15", while "12.3" is returned unchanged; the input
     * must contain a decimal point, which String.valueOf of a double always has.
     */
    private String trimmedString(String str) {
        String[] parts = str.split("\\.", 2);
        if (parts[1].equals("0")) {
            return parts[0];
        }
        return str;
    }

    /**
     * Turns an HHmmss string into HH:mm:ss, for example "083012" into "08:30:12"; it needs at
     * least six characters.
     */
    private String getTimeStrWithSec(String time) {
        if (!Config.isNotNull(time)) {
            return "00:00:00";
        }
        return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
    }

    /**
     * Turns yyyyMMdd into yyyy-MM-dd, and an empty value into "0000-00-00".
     */
    private String getDateStr2(String time) {
        if (!Config.isNotNull(time)) {
            return "0000-00-00";
        }
        return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
    }

    /**
     * Keeps only hours and minutes, so "083012" becomes "08:30".
     */
    private String getTimeStr(String time) {
        if (!Config.isNotNull(time)) {
            return "00:00";
        }
        return time.substring(0, 2) + ":" + time.substring(2, 4);
    }

    /**
     * With no selected vehicle it returns at once, so the map is never requested and no capture or
     * share takes place.
     */
    private void handler() {
        if (Config.selectedMobileTrip == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Order matters: the sheet sets the time range first, FetchPositions uses that
                // range, and the map then reads the fetched positions.
                setBottomSheetListener();
                fetchPositions = new FetchPositions(ShareTripActivity.this, Config.selectedMobileTrip.getMobile(), startTimePosition, endTimePosition, 0);
                locationAndContactsTask();
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns true only if both the write and the read storage permissions are granted.
     */
    private boolean checkPermissonGranted(Context context) {
        int permissionState1 = ContextCompat.checkSelfPermission(context, requestWritePermission[0]);
        int permissionState2 = ContextCompat.checkSelfPermission(context, requestWritePermission[1]);
        return permissionState1 == PackageManager.PERMISSION_GRANTED && permissionState2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 is handled by doing nothing; every other code is passed to the
        // superclass.
        switch (requestCode) {
            case 100:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static final String[] requestWritePermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Capture waits for OnMapLoaded rather than onMapReady, so the snapshot is taken only after
     * the map has finished loading.
     */
    private void loadedCallback() {
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
captureMap();
            }
        });
    }
    /**
     * In every branch the camera is positioned and loadedCallback is registered, so a snapshot and
     * share follow even when there is no track.
     */
    private void locationAndContactsTask() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                Config.setMapType(googleMap);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // With no fetcher or no positions, the camera goes to Config.turkeyPosition at the
                // device's default zoom and no markers or line are drawn.
                if (fetchPositions == null || fetchPositions.getPositionList().size() == 0) {
                    CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                    cameraBuilder.target(Config.turkeyPosition);
                    cameraBuilder.zoom(Config.getDefaultZoomForDevice(ShareTripActivity.this));
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                    loadedCallback();
                    return;
                }
                // The first position becomes the start marker and the last becomes the stop
                // marker; with a single position both sit on the same point.
                loc1Latitude = fetchPositions.getPositionList().get(0).getLatitude();
                loc1Longitude = fetchPositions.getPositionList().get(0).getLongitude();
                Float loc2Latitude = fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLatitude();
                Float loc2Longitude = fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLongitude();
                loc1 = new LatLng(loc1Latitude, loc1Longitude);
                MarkerOptions startOptions = new MarkerOptions();
                startOptions.position(loc1);
                startOptions.anchor(0.5f, 0.5f);
                startOptions.icon(bitmapDescriptorFromVectorStartStop(R.drawable.start));
                startMarker = googleMap.addMarker(startOptions);
                startMarker.setTag("start");
                LatLng loc2 = new LatLng(loc2Latitude, loc2Longitude);
                MarkerOptions stopOptions = new MarkerOptions();
                stopOptions.position(loc2);
                stopOptions.anchor(0.5f, 0.5f);
                stopOptions.icon(bitmapDescriptorFromVectorStartStop(R.drawable.stop));
                stopMarker = googleMap.addMarker(stopOptions);
                stopMarker.setTag("stop");
                // The list keeps the fetch order, so the polyline joins each fix to the next one
                // in sequence.
                List<LatLng> positionArrayList = new ArrayList<>();
                for (Position pos : fetchPositions.getPositionList()) {
                    positionArrayList.add(new LatLng(pos.getLatitude(), pos.getLongitude()));
                }
                if (positionArrayList.size() < 1) {
                    CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                    cameraBuilder.target(Config.turkeyPosition);
                    cameraBuilder.zoom(Config.getDefaultZoomForDevice(ShareTripActivity.this));
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                    loadedCallback();
                    return;
                }
                drawPolyline(positionArrayList);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : positionArrayList) {
                    if (latLng != null)
                        builder.include(latLng);
                }
                LatLngBounds bounds = builder.build();
                // Fits the track into a box smaller than the display: on a 1080 by 2340 screen the
                // box is 980 by 1840, with a padding of 196.
                int width = getResources().getDisplayMetrics().widthPixels - 100;
                int height = getResources().getDisplayMetrics().heightPixels - 500;
                int padding = (int) (width * 0.20);
                mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                googleMap.moveCamera(mCameraUpdate);
                loadedCallback();
            }
        });
    }

    /**
     * Rasterizes a drawable resource at its intrinsic size so it can be used as a marker icon; a
     * drawable with no intrinsic size would make createBitmap throw.
     */
    private BitmapDescriptor bitmapDescriptorFromVectorStartStop(int vectorDrawableResourceId) {
        Drawable background = getResources().getDrawable(vectorDrawableResourceId);
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Adds the whole path to the map as a single line drawn in R.color.blue.
     */
    private void drawPolyline(List<LatLng> decodedPath) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(decodedPath);
        polylineOptions.color(ContextCompat.getColor(this, R.color.blue));
        polylineOptions.width(12);
        polylineOptions.geodesic(true);
        googleMap.addPolyline(polylineOptions);
    }

}
