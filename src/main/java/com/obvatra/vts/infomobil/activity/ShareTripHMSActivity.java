/*
 * Shows a selected trip on a Huawei map with its summary in a bottom sheet, then saves the whole
 * screen as a PNG, opens a share chooser for it and closes. onCreate posts one main-thread
 * message. Its handler first fills the sheet from Config.selectedTripData, which also sets the
 * start and end time strings, and only then builds FetchPositions with those strings and asks for
 * the map. When the map is ready it draws the start and stop markers and the route, places the
 * camera and waits for the map to finish loading; the load callback takes a snapshot, shows it in
 * place of the live MapView, captures the layout, saves it and shares it. The steps pass state
 * through instance fields, which onDestroy clears.
 */
package com.obvatra.vts.infomobil.activity;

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

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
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
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.PolylineOptions;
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

public class ShareTripHMSActivity extends AppCompatActivity {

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
	private HuaweiMap huaweiMap;

	private FetchPositions fetchPositions;

	/**
	 * Set by setBottomSheetListener as "yyyy-MM-dd HH:mm:ss" strings and read right after by the
	 * handler when it builds FetchPositions; they stay null when there is no selected trip data.
	 */
	private String startTimePosition;
	private String endTimePosition;

	private Marker startMarker;
	private Marker stopMarker;

	private ImageButton expandButton;
	private ImageButton shareButton;

	private LatLng loc1;

	private Float loc1Latitude;
	private Float loc1Longitude;

	private com.huawei.hms.maps.CameraUpdate mCameraUpdate;

	private static final String[] requestWritePermission = {
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE"
	};

	/**
	 * bitmapMap holds the map snapshot shown in mapImage; bitmap holds the captured screen that
	 * saveBitmap writes and captureMap recycles.
	 */
	private Bitmap bitmapMap;
	private Bitmap bitmap;

	/**
	 * Null until saveBitmap writes a file; openShareImageDialog needs it to be set.
	 */
	private File imagePath;

	private ImageView mapImage;


	/**
	 * Draws the drawable at its intrinsic size and writes white text over it, with the text size
	 * scaled by screen density. The text offsets are raw pixels, not scaled. For a 48x48 bitmap
	 * the text starts at x = 24 - 16 = 8 and has its baseline at y = 24 + 16 = 40.
	 */
	private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId, String text) {

		Drawable background = ContextCompat.getDrawable(context, vectorDrawableResourceId);

		background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());

		Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(),
				background.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);

		final float scale = context.getResources().getDisplayMetrics().density;

		Canvas canvas = new Canvas(bitmap);
		background.draw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14 * scale); // Set text size

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		int x = (bitmap.getWidth() / 2) - 16;
		int y = ((bitmap.getHeight() / 2)) + 16;

		canvas.drawText(text, x, y, paint);

		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	/**
	 * Renders a drawable resource into a bitmap of its intrinsic size, with no text, for use as a
	 * marker icon.
	 */
	private BitmapDescriptor bitmapDescriptorFromVectorStartStop(int vectorId) {
		Drawable background = getResources().getDrawable(vectorId);

		background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());

		Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(),
				background.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		background.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	private void drawPolyline(List<LatLng> points) {
		PolylineOptions options = new PolylineOptions();
		options.addAll(points).color(ContextCompat.getColor(ShareTripHMSActivity.this, R.color.blue)).width(3f).geodesic(true);
		huaweiMap.addPolyline(options);
	}

	private void captureScreen() {
		// The copy is taken while the drawing cache is on, because turning the cache off drops it.
		View v = findViewById(R.id.mainContent);//get Main Layout
		v.setDrawingCacheEnabled(true);
		bitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
	}

	/**
	 * Drops a trailing ".0" from a number's string form: "12.0" -> "12", "12.5" stays. The input
	 * must contain a dot, or parts[1] throws; "1.0E7" is returned as is.
	 */
	private String trimmedString(String str) {
		String[] parts = str.split("\\.", 2);
		if (parts[1].equals("0")) {
			return parts[0];
		} else {
			return str;
		}
	}

	/**
	 * Saves into the app's own external Pictures dir, named by the local time to the second.
	 * imagePath is set only when writing succeeds, so no share is started for a missing file.
	 */
	private void saveBitmap() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");

		String dateString = dateformat.format(cal.getTime());
		String fileName = "trip_info" + "_" + dateString + ".png";
		File dest = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
		try {
			FileOutputStream out = new FileOutputStream(dest);
			// For PNG the quality argument has no effect because the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			imagePath = dest;

		} catch (FileNotFoundException e) {
			FSLog.setLog(e.getMessage());
		} catch (IOException e) {
			FSLog.setLog(e.getMessage());
		}
	}

	/**
	 * Returns true only when both storage permissions are already granted. It never requests them.
	 */
	private boolean checkPermissonGranted(Context context)
	{
		return (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") ==
				PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") ==
					PackageManager.PERMISSION_GRANTED);
	}

	private void openShareImageDialog() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");

		try {
			final String PACKAGE_NAME = getPackageName();
			Uri contentUri = FileProvider.getUriForFile(this, PACKAGE_NAME + ".fileprovider", imagePath);
			share.putExtra(Intent.EXTRA_STREAM, contentUri);
		} catch (Exception e) {
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
		}
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, ""));
	}

	/**
	 * Renders mainContent into a new bitmap through screenShot, not through the drawing cache, and
	 * stores it in the same bitmap field that saveBitmap reads.
	 */
	public void capturceScreen() {
		View v = findViewById(R.id.mainContent);//get Main Layout
		v.setDrawingCacheEnabled(true);
		bitmap = screenShot(v);
	}

	public void captureMap() {
		// This callback is the last step of the flow. It shows the snapshot, stops the map,
		// captures the screen, saves it, shares it and finishes the activity.
		HuaweiMap.SnapshotReadyCallback callback = new HuaweiMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				// The screen can be left before the map hands over its picture; onDestroy has
				// released the views by then.
				if (isDestroyed()) return;
				bitmapMap = bitmap;
				mapImage.setImageBitmap(bitmapMap);

				Drawable d = new BitmapDrawable(getResources(), bitmapMap);
				mapImage.setImageDrawable(d);

				// The live map is hidden and the still image shown, so the layout captured next
				// shows the snapshot where the map was.
				mMapView.setVisibility(View.GONE);
				mapImage.setVisibility(View.VISIBLE);
				mMapView.onStop();
				captureScreen();
				saveBitmap();
				// imagePath stays null when saving failed, and then no chooser is opened.
				if (imagePath != null) {
					openShareImageDialog();
				}
				// The chooser reads the saved file, so the screen bitmap can be recycled once the
				// share has been started.
				ShareTripHMSActivity.this.bitmap.recycle();
				finish();
			}
		};
		huaweiMap.snapshot(callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_trip_hms);

		checkPermissonGranted(this);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		mMapView = (MapView) findViewById(R.id.mapViewTrip);

		bottomSheetLayout = (AppBarLayout) findViewById(R.id.bottomSheet);
		sheetFrame = (FrameLayout) findViewById(R.id.sheetFrame);

		name = (TextView) findViewById(R.id.nameTrip);
		alias = (TextView) findViewById(R.id.aliasTrip);
		distance = (TextView) findViewById(R.id.distanceTrip);
		date = (TextView) findViewById(R.id.dateTrip);
		time = (TextView) findViewById(R.id.timeTrip);
		times = (TextView) findViewById(R.id.timesTrip);
		speed = (TextView) findViewById(R.id.speedTrip);
		maxSpeed = (TextView) findViewById(R.id.maxSpeedTrip);

		expandButton = (ImageButton) findViewById(R.id.expandButton);
		expandButton.setVisibility(View.GONE);

		shareButton = (ImageButton) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.GONE);

		mapImage = (ImageView) findViewById(R.id.mapImage);

		// The MapView gets no lifecycle calls from this activity apart from these two, onStop
		// after the snapshot and onDestroy when the activity is destroyed.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();

		try {
			// A failure here is only logged, and onCreate goes on.
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			FSLog.setLog(e.getMessage());
		}

		// FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, behind the system
		// bars.
		final int uiParams = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		getWindow().setFlags(uiParams, uiParams);

		// handler returns at once when Config.selectedMobileTrip is null; the map is then never
		// requested, and the screen is never captured.
		handler();
	}

	@Override
	public void onDestroy() {
		// The MapView is destroyed while it is still referenced, before the fields are nulled; the
		// snapshot callback checks isDestroyed so that it does not touch them afterwards.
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
		huaweiMap = null;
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

		bitmapMap = null;
		bitmap = null;
		imagePath = null;
		mapImage = null;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Request code 100 is taken here with no action. Every other code goes to the
			// superclass.
			case 100:
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public Bitmap screenShot(View view) {
		// The bitmap takes the view's current size; a view with zero width or height makes
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	private void loadedCallback() {
		// The capture waits until the map reports it has loaded, so that the snapshot is not taken
		// of a half-drawn map.
		huaweiMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				captureMap();
			}
		});
	}

	private void handler() {
		if (Config.selectedMobileTrip == null) return;

		// The message's contents are ignored. Posting it makes the work run in a later main-thread
		// pass instead of inside onCreate. setBottomSheetListener must come before FetchPositions,
		// because it sets the start and end times that FetchPositions is given.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				setBottomSheetListener();
				fetchPositions = new FetchPositions(ShareTripHMSActivity.this,
						Config.selectedMobileTrip.getMobile(), startTimePosition,
						endTimePosition, 0);
				locationAndContactsTask();
			}
		};
		handler.sendEmptyMessage(1);
	}

	private void locationAndContactsTask() {
		mMapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(HuaweiMap map) {

				huaweiMap = map;
				Config.setHMSMapType(huaweiMap);

				huaweiMap.getUiSettings().setZoomControlsEnabled(false);
				huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);

				// A missing or empty position list sends the camera to the default
				// Config.turkeyHMSPosition view.
				if (fetchPositions != null && fetchPositions.getPositionList().size() != 0) {

					// The first position is the start marker and the last is the stop marker, so a
					// list with one position puts both markers on the same point.
					loc1Latitude = fetchPositions.getPositionList().get(0).getLatitude();
					loc1Longitude = fetchPositions.getPositionList().get(0).getLongitude();

					Float loc2Latitude = fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLatitude();
					Float loc2Longitude = fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLongitude();

					loc1 = new LatLng(loc1Latitude, loc1Longitude);
					startMarker = huaweiMap.addMarker(new MarkerOptions()
							.position(loc1)
							.anchor(0.5f, 0.5f)
							.icon(ShareTripHMSActivity.this.bitmapDescriptorFromVectorStartStop(R.drawable.start)));
					startMarker.setTag("start");

					LatLng loc2 = new LatLng(loc2Latitude, loc2Longitude);
					stopMarker = huaweiMap.addMarker(new MarkerOptions()
							.position(loc2)
							.anchor(0.5f, 0.5f)
							.icon(bitmapDescriptorFromVectorStartStop(R.drawable.stop)));
					stopMarker.setTag("stop");

					final ArrayList<LatLng> points = new ArrayList<>();

					for (Position p : fetchPositions.getPositionList()) {
						LatLng mp = new LatLng(p.getLatitude(), p.getLongitude());
						points.add(mp);
					}

					if (points.size() < 1) {
						huaweiMap.animateCamera(
								CameraUpdateFactory.newCameraPosition(
										new CameraPosition.Builder()
												.target(Config.turkeyHMSPosition)
												.zoom(Config.getDefaultZoomForDevice(ShareTripHMSActivity.this))
												.build()));
						loadedCallback();
					} else {
						drawPolyline(points);

						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (LatLng latLng : points) {
							if (latLng != null) {
								builder.include(latLng);
							}
						}
						LatLngBounds bounds = builder.build();

						// With a 1080x2340 screen the bounds are fitted into 980x1840 pixels with
						// 196 pixels of padding.
						int width      = getResources().getDisplayMetrics().widthPixels - 100;
						int height     = getResources().getDisplayMetrics().heightPixels - 500;
						// padding around the bounds, a fifth of the width
						int verticalShift = (int)(0.2 * width);

						mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, verticalShift);

						// moveCamera jumps at once, while the fallback views use animateCamera. In
						// both cases the capture waits for the load callback.
						huaweiMap.moveCamera(mCameraUpdate);

						loadedCallback();
					}
				} else {
					huaweiMap.animateCamera(
							CameraUpdateFactory.newCameraPosition(
									new CameraPosition.Builder()
											.target(Config.turkeyHMSPosition)
											.zoom(Config.getDefaultZoomForDevice(ShareTripHMSActivity.this))
											.build()));
					loadedCallback();
				}
			}
		});
	}

	private void setBottomSheetListener() {

		// With no trip data nothing is filled, and the two time strings stay null.
		if (Config.selectedTripData == null) return;

		if (Config.selectedMobileTrip == null) {
			Config.selectedMobileTrip = Config.activeMobile;
		}

		if (Config.isNotNull(Config.selectedTripData.getDriverName())) {
			name.setVisibility(View.VISIBLE);
			name.setText(Config.selectedTripData.getDriverName());
		} else {
			name.setVisibility(View.GONE);
		}

		alias.setText(Config.selectedMobileTrip.getAlias());

		// Rounds to one decimal: 12.34 gives 123.4, which rounds to 123 and becomes 12.3. 12.04
		// gives 12.0, which trimmedString shows as "12".
		double distanceDouble = Math.round(Config.selectedTripData.getDistanceGps() * 10) / 10.0;

		distance.setText(trimmedString(String.valueOf(distanceDouble)));

		// The start timestamp is read as yyyyMMddHHmmss: the first 8 characters are the date and
		// 8..14 the time. This substring is taken with null and length checks like those used for
		// the time parts below.
		String dateNot = Config.isNotNull(Config.selectedTripData.getStartPosTimeStamp())
				&& Config.selectedTripData.getStartPosTimeStamp().length() >= 8
				? Config.selectedTripData.getStartPosTimeStamp().substring(0, 8) : "";
		final String dateStr0 = Config.isNotNull(dateNot) ? Config.getDateStr(this, dateNot, 0, 4, 6) : "";
		date.setText(dateStr0);

		time.setText(trimmedString(String.valueOf(Config.selectedTripData.getDeltaTime())));

		String startTimeNot = Config.isNotNull(Config.selectedTripData.getStartPosTimeStamp())
				&& Config.selectedTripData.getStartPosTimeStamp().length() >= 14
				? Config.selectedTripData.getStartPosTimeStamp().substring(8, 14) : "";
		// A time part "083012" is shown as "08:30". A missing or short stamp gives "00:00".
		String startTimeStr = Config.isNotNull(startTimeNot) ? getTimeStr(startTimeNot) : "00:00";
		String stopTimeNot = Config.isNotNull(Config.selectedTripData.getStopPosTimeStamp())
				&& Config.selectedTripData.getStopPosTimeStamp().length() >= 14
				? Config.selectedTripData.getStopPosTimeStamp().substring(8, 14) : "";
		String stopTimeStr = Config.isNotNull(stopTimeNot) ? getTimeStr(stopTimeNot) : "00:00";
		// The line starts with a space and shows the start and stop clock times joined by " - ".
		times.setText(" " + startTimeStr + " - " + stopTimeStr);

		speed.setText(trimmedString(String.valueOf(Config.selectedTripData.getSpeedAvg())));
		maxSpeed.setText(trimmedString(String.valueOf(Config.selectedTripData.getSpeedMax())));

		// The end uses the stop date when present, so a trip past midnight keeps its end time
		// after its start.
		String stopDateNot = Config.isNotNull(Config.selectedTripData.getStopPosTimeStamp())
				&& Config.selectedTripData.getStopPosTimeStamp().length() >= 8
				? Config.selectedTripData.getStopPosTimeStamp().substring(0, 8) : dateNot;
		// Each half is either the full "yyyy-MM-dd" date or "0000-00-00", and either "HH:mm:ss" or
		// "00:00:00". A time part "083012" becomes "08:30:12".
		startTimePosition = getDateStr2(dateNot) + " " + getTimeStrWithSec(startTimeNot);
		endTimePosition = getDateStr2(stopDateNot) + " " + getTimeStrWithSec(stopTimeNot);

		// The peek height is taken from sheetFrame's height at the time of this call, and the
		// sheet opens expanded.
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
		bottomSheetBehavior.setPeekHeight(sheetFrame.getHeight());
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				switch (newState) {
					// Hiding the sheet ends the app's whole process, not just this screen.
					case BottomSheetBehavior.STATE_HIDDEN: {
						final int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
					}
					break;

					case BottomSheetBehavior.STATE_HALF_EXPANDED:
						break;

					case BottomSheetBehavior.STATE_EXPANDED:
						break;

					case BottomSheetBehavior.STATE_DRAGGING:
						break;

					case BottomSheetBehavior.STATE_SETTLING:
						break;

					// Collapsing the sheet closes only this activity.
					case BottomSheetBehavior.STATE_COLLAPSED:
						finish();
						break;
				}
			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
			}
		});
	}

	/**
	 * It expects at least 8 characters; shorter input would throw. Its callers pass either an
	 * 8-character substring or an empty string.
	 */
	private String getDateStr2(String date) {
		if (!Config.isNotNull(date)) {
			return "0000-00-00";
		}
		String year1 = date.substring(0, 4);
		String month1 = date.substring(4, 6);
		String day1 = date.substring(6, 8);
		return year1 + "-" + month1 + "-" + day1;
	}

	/**
	 * It expects at least 4 characters. Callers pass either a 6-character time part or an empty
	 * string.
	 */
	private String getTimeStr(String time) {
		if (!Config.isNotNull(time)) {
			return "00:00";
		}
		String hour1 = time.substring(0, 2);
		String minute1 = time.substring(2, 4);
		return hour1 + ":" + minute1;
	}

	/**
	 * It needs at least 6 characters, which the 8..14 substrings in setBottomSheetListener
	 * provide.
	 */
	private String getTimeStrWithSec(String time) {
		if (!Config.isNotNull(time)) {
			return "00:00:00";
		}
		String hour1 = time.substring(0, 2);
		String minute1 = time.substring(2, 4);
		String second1 = time.substring(4, 6);
		return hour1 + ":" + minute1 + ":" + second1;
	}

	/**
	 * Margins are in pixels. The call has no effect when the view's layout params do not support
	 * margins.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

}
