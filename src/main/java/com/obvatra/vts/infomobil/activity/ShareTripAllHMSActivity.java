/*
 * Draws every trip in Config.allTripsPositions on a Huawei map, then turns the result into a PNG
 * that the user can share, and finishes on its own. onCreate binds the views and calls handler,
 * which fills the summary sheet from Config and builds per-trip point lists in fields.
 * locationAndContactsTask waits for the map, draws one colored polyline per trip plus the end
 * markers, and fits the camera to every point. When the map has loaded, captureMap takes a
 * snapshot and shows it in place of the map view. It then captures the content view, saves it with
 * saveBitmap and shares the saved file.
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
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.PolylineOptions;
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
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

public class ShareTripAllHMSActivity extends AppCompatActivity {

    private ImageButton expandButton;
    private ImageButton shareButton;
    private TextView distance;
    private TextView date;
    private TextView name;
    private TextView time;
    private TextView alias;
    private TextView times;
    private TextView speed;
    private TextView maxSpeed;
    private BottomSheetBehavior bottomSheetBehavior;
    private AppBarLayout bottomSheetLayout;
    private FrameLayout sheetFrame;
    private MapView mMapView;
    private HuaweiMap huaweiMap;

    /**
     * One entry per trip: its last point, added only when the trip has more than one point. These
     * entries become the markers in onMapReady.
     */
    private List<LatLng> polylineStartEndPositions = new ArrayList<>();
    /**
     * One LatLngList per trip, whose hmslatLngs is that trip's point list; drawPolyline later
     * changes these same lists in place.
     */
    private List<LatLngList> polylines = new ArrayList<>();
    /**
     * Every non-null point of every trip, used only to build the camera bounds; it is cleared once
     * the camera has moved.
     */
    private List<LatLng> polylineLatLngs = new ArrayList<>();
    private List<LatLng> lines = new ArrayList<>();
    private LatLngList latLngList;
    private LatLng positionDecoded;
    private Boolean isStartPoint = false;


    private Bitmap bitmapMap;
    private Bitmap bitmap;
    private File imagePath;
    private ImageView mapImage;

    /**
     * Label for the next numbered marker, starting at 1 and rising once for every marker added,
     * numbered or not.
     */
    private int numberIndex = 1;
    /**
     * Draws the vector drawable into a new ARGB bitmap of its intrinsic size and writes numberText
     * in white on top of it. Longer labels get a smaller font: "1" uses 14 × density and "12" uses
     * 13 × density. The x offset is width/(len+1) − 10/len, so a 60-pixel icon places "1" at 20
     * and "12" at 15; y is half the height plus 10. numberText must not be empty, because a length
     * of 0 would divide by zero.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId, String numberText) {
        Drawable vectorDrawable = AppCompatResources.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        float scale = context.getResources().getDisplayMetrics().density;
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(scale * (15 - numberText.length()));
        Rect bounds = new Rect();
        paint.getTextBounds(numberText, 0, numberText.length(), bounds);
        int x = (bitmap.getWidth() / (numberText.length()+1)) - 10/numberText.length();
        int y = (bitmap.getHeight() / 2) + 10;
        canvas.drawText(numberText, x, y, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private List<Integer> colorIds = new ArrayList<>();
    private int index = 0;

    /**
     * Returns the color resource at the current index and moves the index forward; the index is a
     * field, so it carries over between calls. When the index reaches the end of the list it goes
     * back to 0. colorIds must already be filled by setColorList, or get(0) throws on the empty
     * list.
     */
    private int getColorId() {
        if (this.index < this.colorIds.size())
            return this.colorIds.get(this.index++);

        this.index = 0;
        return this.colorIds.get(this.index++);
    }

    /**
     * Summary totals shown in the bottom sheet, filled only by setBottomSheetListener.
     */
    private float speedMaxTotal = 0f;
    private float distanceTotal = 0f;
    private float timeTotal = 0f;
    private float averageSpeedTotal = 0f;

    private static final String[] requestWritePermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Returns true only when both the write and read storage checks return
     * PackageManager.PERMISSION_GRANTED; any other result gives false.
     */
    private boolean checkPermissonGranted(Context context) {
        int PermissionStatusWriteExternalStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PermissionStatusReadExternalStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        boolean flag = false;
        if (PermissionStatusWriteExternalStorage == PackageManager.PERMISSION_GRANTED &&
                PermissionStatusReadExternalStorage == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        }

        return flag;
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trip_hms);

        this.checkPermissonGranted(this);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy
                .Builder()
                .build());

        this.mMapView = findViewById(R.id.mapViewTrip);

        this.bottomSheetLayout = findViewById(R.id.bottomSheet);
        this.sheetFrame = findViewById(R.id.sheetFrame);
        this.name = findViewById(R.id.nameTrip);
        this.alias = findViewById(R.id.aliasTrip);
        this.distance = findViewById(R.id.distanceTrip);
        this.date = findViewById(R.id.dateTrip);
        this.time = findViewById(R.id.timeTrip);
        this.times = findViewById(R.id.timesTrip);
        this.speed = findViewById(R.id.speedTrip);
        this.maxSpeed = findViewById(R.id.maxSpeedTrip);
        this.expandButton = findViewById(R.id.expandButton);
        this.expandButton.setVisibility(View.GONE);
        this.shareButton = findViewById(R.id.shareButton);
        this.shareButton.setVisibility(View.GONE);

        this.mapImage = findViewById(R.id.mapImage);

        // The MapView is given onCreate and onResume right away because the map must render and
        // load before any snapshot can be taken.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // If map initialization fails, the error is only logged and setup continues.
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        // Runs after every view is bound, because handler writes into the sheet's TextViews at
        // once.
        this.handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.mMapView.onDestroy();

        this.bottomSheetLayout = null;
        this.bottomSheetBehavior = null;
        this.sheetFrame = null;
        this.name = null;
        this.alias = null;
        this.distance = null;
        this.date = null;
        this.time = null;
        this.times = null;
        this.speed = null;
        this.mMapView = null;
        this.huaweiMap = null;
        this.maxSpeed = null;
        this.expandButton = null;
        this.shareButton = null;
        this.bitmapMap = null;
        this.bitmap = null;
        this.imagePath = null;
        this.mapImage = null;
        this.polylineStartEndPositions = null;
        this.polylines = null;
        this.polylineLatLngs = null;
        this.lines = null;
        this.latLngList = null;
        this.positionDecoded = null;
        this.colorIds = null;
    }

    /**
     * Returns without doing anything when there is no trip data, so the map is never requested and
     * no snapshot is taken. Otherwise it converts each Positions entry into a LatLng list,
     * skipping null positions. Each list is stored in polylines, and all points also go into
     * polylineLatLngs. The colors are loaded before the map is requested, so they are ready when
     * drawing starts.
     */
    private void handler() {
        if (Config.allTripsPositions == null) return;

        this.setBottomSheetListener();

        List<Positions> positionsList = Config.allTripsPositions;

        if (positionsList != null && positionsList.size() > 0) {

            for (Positions positions : positionsList) {
                // A fresh list per trip, so each polyline keeps only its own points.
                this.lines = new ArrayList<>();

                int index = 0;

                for (Position po : positions.getPositionList()) {
                    this.isStartPoint = index == 0;
                    index++;

                    if (po == null) continue;

                    this.polylineLatLngs.add(new LatLng(po.getLatitude(), po.getLongitude()));
                    this.lines.add(new LatLng(po.getLatitude(), po.getLongitude()));
                }

                if (this.isStartPoint && this.lines.size() > 0)
                    this.polylineStartEndPositions.add(this.lines.get(0));

                // Records a trip's last point only when the trip has at least two points.
                if (this.lines.size() > 1)
                    this.polylineStartEndPositions.add(this.lines.get(this.lines.size() - 1));


                this.latLngList = new LatLngList();
                this.latLngList.hmslatLngs = this.lines;

                this.polylines.add(this.latLngList);

            }

            this.setColorList();
        }

        this.locationAndContactsTask();
    }

    private void setColorList() {
        this.colorIds.add(R.color.purple);
        this.colorIds.add(R.color.orange);
        this.colorIds.add(R.color.light_blue);
        this.colorIds.add(R.color.green);
        this.colorIds.add(R.color.red2);
        this.colorIds.add(R.color.pink);
        this.colorIds.add(R.color.green2);
        this.colorIds.add(R.color.blue);
        this.colorIds.add(R.color.black);
        this.colorIds.add(R.color.green3);
        this.colorIds.add(R.color.red);
        this.colorIds.add(android.R.color.holo_purple);
        this.colorIds.add(android.R.color.holo_green_light);
        this.colorIds.add(android.R.color.holo_blue_dark);
    }


    List<LatLng> lastLatLngs = null;

    /**
     * Puts the last point of the previous segment at the front of this list, so consecutive trips
     * are drawn as one connected path. The list passed in is changed in place and then kept as
     * lastLatLngs. Each segment takes the next color from getColorId and is drawn 3 pixels wide
     * along geodesic lines.
     */
    private void drawPolyline(List<LatLng> latLngs) {

        // Connect this segment to the end of the previous one
        if (this.lastLatLngs != null && this.lastLatLngs.size() > 0) {
            latLngs.add(0, this.lastLatLngs.get(this.lastLatLngs.size() - 1));
        }
        this.lastLatLngs = latLngs;

        PolylineOptions polylineOptions = new PolylineOptions();

        polylineOptions
                .addAll(latLngs)
                .color(ContextCompat.getColor(this, this.getColorId()))
                .width(3)
                .geodesic(true);

        huaweiMap.addPolyline(polylineOptions);
    }

    /**
     * Asks for the map asynchronously; everything that needs the map runs inside onMapReady. With
     * no polylines, the camera moves to Config.turkeyHMSPosition at the device's default zoom, and
     * the snapshot flow still runs.
     */
    private void locationAndContactsTask() {
        this.mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap map) {
                huaweiMap = map;

                Config.setHMSMapType(huaweiMap);

                huaweiMap.getUiSettings().setZoomControlsEnabled(false);
                huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);

                if (polylines == null || polylines.size() == 0) {
                    huaweiMap.moveCamera(
                            CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition.Builder()
                                            .target(Config.turkeyHMSPosition)
                                            .zoom(Config.getDefaultZoomForDevice(ShareTripAllHMSActivity.this))
                                            .build()));

                    loadedCallback();
                    return;
                }

                for (LatLngList latLngList : polylines) {
                    drawPolyline(latLngList.hmslatLngs);
                }

                // Every entry except the last gets a numbered icon centered on its point, while
                // the last gets the default marker. With three entries, the markers are "1", "2"
                // and a plain marker.
                for (int index = 0; index < polylineStartEndPositions.size(); index++) {

                    positionDecoded = polylineStartEndPositions.get(index);

                    if (index < polylineStartEndPositions.size() - 1)
                        huaweiMap.addMarker(new MarkerOptions().position(positionDecoded)
                                .anchor(0.5f, 0.5f)
                                .icon(bitmapDescriptorFromVector(ShareTripAllHMSActivity.this,
                                        R.drawable.ic_trip_marker,
                                        String.valueOf(numberIndex))));
                    else
                        huaweiMap.addMarker(new MarkerOptions().position(positionDecoded)
                                .anchor(0.5f, 0.5f));

                    numberIndex++;
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LatLng polylineLatLng : polylineLatLngs) {
                    if (polylineLatLng == null) continue;

                    builder.include(polylineLatLng);
                }

                LatLngBounds bounds = builder.build();

                // Fits the bounds inside an area 200 pixels narrower and 400 pixels shorter than
                // the screen, with padding of 20% of that width. On a 1080×2340 screen this gives
                // 880×1940 with 176 pixels of padding.
                CameraUpdate cameraUpdatenew = CameraUpdateFactory.newLatLngBounds(bounds,
                        getResources().getDisplayMetrics().widthPixels - 200,
                        getResources().getDisplayMetrics().heightPixels - 400,
                        (int) ((getResources().getDisplayMetrics().widthPixels - 200) * 0.2));

                huaweiMap.moveCamera(cameraUpdatenew);

                polylineLatLngs.clear();

                loadedCallback();
            }
        });
    }

    /**
     * Capture is deferred until the map reports it has finished loading, so the snapshot includes
     * the tiles and the drawn overlays.
     */
    private void loadedCallback() {
        huaweiMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                captureMap();
            }
        });
    }

    /**
     * Fills the summary sheet from Config. If no trip is selected, it falls back to
     * Config.activeMobile. Config.showTripDaysTrips must not be empty, because both its first
     * element and its size are used. The date is taken from the first 8 characters of the first
     * trip's start timestamp.
     */
    private void setBottomSheetListener() {
        if (Config.selectedMobileTrip == null)
            Config.selectedMobileTrip = Config.activeMobile;

        this.name.setText("");
        this.name.setVisibility(View.GONE);

        this.alias.setText(Config.selectedMobileTrip.getAlias());

        String dateString = Config.showTripDaysTrips.get(0).getStartPosTimeStamp().substring(0, 8);
        dateString = Config.getDateStr(this, dateString, 0, 4, 6);

        this.date.setText(dateString);

        // Adds up the average speeds so they can be divided by the trip count below; the maximum
        // speed is the largest value seen across all trips.
        for (TripData data: Config.showTripDaysTrips) {
            this.averageSpeedTotal += data.getSpeedAvg();

            if (data.getSpeedMax() > this.speedMaxTotal)
                this.speedMaxTotal = data.getSpeedMax();
        }


        // Distance and time come only from Config.showTrip; when it is null, both stay 0.
        if (Config.showTrip != null) {
            this.distanceTotal = Config.showTrip.getDistanceTotal();
            this.timeTotal = Config.showTrip.getTimeTotal();
        }

        this.averageSpeedTotal = this.averageSpeedTotal / Config.showTripDaysTrips.size();

        BigDecimal bdDis;
        BigDecimal bdTime;
        BigDecimal bdSpeed;
        BigDecimal bdMaxSpeed;

        // new BigDecimal on a NaN or infinite float throws NumberFormatException, and each of
        // these blocks then falls back to 0.
        try {
            bdDis = new BigDecimal(this.distanceTotal / 1000).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            bdDis = new BigDecimal(0);
        }

        try {
            bdTime = new BigDecimal(this.timeTotal);
        } catch (NumberFormatException e) {
            bdTime = new BigDecimal(0);
        }

        try {
            bdSpeed = new BigDecimal(this.averageSpeedTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            bdSpeed = new BigDecimal(0);
        }

        try {
            bdMaxSpeed = new BigDecimal(this.speedMaxTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            bdMaxSpeed = new BigDecimal(0);
        }

        // The distance is shown in kilometres to one decimal, and a trailing ".0" is dropped. For
        // example, 12345 becomes "12.3", and 12000 becomes "12.0", shown as "12". Time and both
        // speeds are truncated to whole numbers.
        this.distance.setText(String.valueOf(bdDis.floatValue()).replace(".0", ""));
        this.time.setText(String.valueOf(bdTime.intValue()));
        this.speed.setText(String.valueOf(bdSpeed.intValue()));
        this.maxSpeed.setText(String.valueOf(bdMaxSpeed.intValue()));

        this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetLayout);
        this.bottomSheetBehavior.setPeekHeight(this.sheetFrame.getHeight());
        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsing the sheet closes this screen, and hiding it ends the whole process.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED: {

                        ShareTripAllHMSActivity.this.finish();
                    }
                    break;
                    case BottomSheetBehavior.STATE_HIDDEN: {

                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    public void capturceScreen() {
        View v = findViewById(R.id.mainContent);
        v.setDrawingCacheEnabled(true);
        bitmap = this.screenShot(v);
    }

    /**
     * Draws the view into a new bitmap of the view's current size; a width or height of 0 makes
     * Bitmap.createBitmap throw.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Once the snapshot arrives, it is shown in mapImage and the live MapView is hidden and
     * stopped. Only then is the content view captured, so the capture shows the snapshot image
     * where the map was. The order matters: saveBitmap needs the bitmap from captureScreen, and
     * openShareImageDialog needs the imagePath set by saveBitmap. The capture bitmap is recycled
     * only after it has been compressed to a file.
     */
    public void captureMap() {
        HuaweiMap.SnapshotReadyCallback callback = new HuaweiMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // The screen can be left before the map hands over its picture; onDestroy has
                // released the views by then.
                if (isDestroyed()) return;
                bitmapMap = bitmap;
                mapImage.setImageBitmap(bitmapMap);
                BitmapDrawable image = new BitmapDrawable(getResources(), bitmapMap);
                mapImage.setImageDrawable(image);
                mMapView.setVisibility(View.GONE);
                mapImage.setVisibility(View.VISIBLE);
                mMapView.onStop();
                captureScreen();
                saveBitmap();
                if (imagePath != null)
                    openShareImageDialog();
                ShareTripAllHMSActivity.this.bitmap.recycle();
                finish();
            }
        };

        huaweiMap.snapshot(callback);

    }

    /**
     * Copies the drawing cache into a bitmap it owns before the cache is disabled, so the result
     * stays valid after the cache is dropped.
     */
    private void captureScreen() {

        View v = findViewById(R.id.mainContent);
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        bitmap = b;

    }

    /**
     * Writes the capture as a full-quality PNG into the app's external Pictures directory, named
     * trip_info_all_ plus a yyyy-MM-dd_HH.mm.ss timestamp. Write errors are only logged, and
     * imagePath is set only when writing succeeds.
     */
    private void saveBitmap() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        String date = df.format(c.getTime());
        File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "trip_info_all_" + date + ".png");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();
            imagePath = file;
        } catch (FileNotFoundException e) {
            FSLog.setLog(e.getMessage());
        } catch (IOException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    /**
     * Shares the saved file through a content URI under the authority package name plus
     * ".fileprovider". If that throws, it falls back to a plain file URI. Read permission is
     * granted to the app that receives the URI.
     */
    private void openShareImageDialog() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        try {
            String packageName = getPackageName() + ".fileprovider";

            Uri uri = FileProvider.getUriForFile(this, packageName, imagePath);
            share.putExtra(Intent.EXTRA_STREAM, uri);

        } catch (Exception e) {
            Uri uri = Uri.fromFile(imagePath);
            share.putExtra(Intent.EXTRA_STREAM, uri);
        }

        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, ""));
    }

    /**
     * Takes an HHmmss string and returns "HH:mm", so "143015" becomes "14:30". The seconds are
     * read but not used, and any input shorter than 6 characters throws.
     */
    private String getTimeStr(String timeStr) {
        String hours = timeStr.substring(0, 2);
        String minutes = timeStr.substring(2, 4);
        String seconds = timeStr.substring(4, 6);

        return hours + ":" + minutes;
    }

    /**
     * Takes an HHmmss string and returns "HH:mm:ss", so "143015" becomes "14:30:15".
     */
    private String getTimeStrWithSec(String timeStr) {
        String hours = timeStr.substring(0, 2);
        String minutes = timeStr.substring(2, 4);
        String seconds = timeStr.substring(4, 6);

        return hours + ":" + minutes + ":" + seconds;
    }

    /**
     * Reorders a yyyyMMdd string into yyyy-MM-dd; the input needs at least 8 characters.
     */
    private String getDateStr2(String dateStr) {
        String year = dateStr.substring(0, 4);
        String month = dateStr.substring(4, 6);
        String day = dateStr.substring(6, 8);

        return year + "-" + month + "-" + day;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 is handled with no action, and every other code goes to the superclass.
        switch (requestCode) {
            case 100: {

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Drops the fraction only when it is exactly "0", so "12.0" becomes "12" and "12.5" stays as
     * it is. The input must contain a dot, because without one index 1 is out of bounds.
     */
    private String trimmedString(String str) {
        String trimmedStr = str;
        String[] parts = str.split("\\.", 2);
        String fraction = parts[1];
        if (fraction.equals("0")) {
            trimmedStr = parts[0];
        }
        return trimmedStr;
    }

    /**
     * Applies the margins only when the view's layout params support margins; otherwise it does
     * nothing.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
