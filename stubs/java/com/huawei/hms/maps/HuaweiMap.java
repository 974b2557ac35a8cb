/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.HuaweiMap), which no reachable
 * registry serves. It renders nothing (its MapView shows a plain background) but keeps what the app
 * gives it - markers, polylines, circles, overlays, camera, map type, listeners, UI settings - so
 * the app's map code runs and what it put on the map can be read back (getMarkers() and the other
 * getters below). Camera changes take effect at once; the camera listeners and the map-loaded
 * callback are called on the main looper afterwards, as the real map calls them. */
package com.huawei.hms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.GroundOverlay;
import com.huawei.hms.maps.model.GroundOverlayOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveStartedListener { int REASON_GESTURE = 1; int REASON_API_ANIMATION = 2; int REASON_DEVELOPER_ANIMATION = 3; void onCameraMoveStarted(int reason); }
    public interface OnCameraMoveCanceledListener { void onCameraMoveCanceled(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMarkerDragListener { void onMarkerDragStart(Marker marker); void onMarkerDrag(Marker marker); void onMarkerDragEnd(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private boolean markersClustering;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    HuaweiMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("c" + nextId++, options, circles);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay("go" + nextId++, options, groundOverlays);
        groundOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        groundOverlays.clear();
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    /**
     * durationMs is ignored in this stub: the camera jumps at once and onFinish follows on the
     * main looper, whereas the real map animates over that time and calls onFinish at the end.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    /**
     * This does nothing in the stub, since no camera change is ever still running; on the real map
     * it stops an animation in progress.
     */
    public void stopAnimation() {
    }

    private void changeCamera(CameraUpdate update, final int reason, final CancelableCallback callback) {
        camera = update.apply(camera, width(), height(), density());
        // All the callbacks come in one post, with a single onCameraMove, and
        // onCameraMoveCanceledListener is never called here. The real map reports moves while the
        // camera travels and reports interrupted moves as cancelled.
        main.post(() -> {
            if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(reason);
            if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
            if (callback != null) callback.onFinish();
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMarkersClustering(boolean enabled) {
        markersClustering = enabled;
    }

    public boolean isMarkersClustering() {
        return markersClustering;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { onCameraMoveListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { onCameraMoveStartedListener = listener; }
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) { onCameraMoveCanceledListener = listener; }
    /**
     * The marker click, marker drag, map click and info window listeners are only stored; nothing
     * in this stub calls them, whereas the real map calls them on user touches.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { onMarkerDragListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { onInfoWindowClickListener = listener; }

    /** The stand-in has nothing to load: the callback comes on the main looper right after. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) main.post(() -> { if (onMapLoadedCallback == callback) callback.onMapLoaded(); });
    }

    /** Hands over, on the main looper, a picture of the map view (its plain background). */
    public void snapshot(final SnapshotReadyCallback callback) {
        snapshot(callback, null);
    }

    public void snapshot(final SnapshotReadyCallback callback, final Bitmap bitmap) {
        main.post(() -> {
            Bitmap out = bitmap != null ? bitmap : Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(out));
            callback.onSnapshotReady(out);
        });
    }

    // Read-back for tests: what the app has put on the map and which listeners it set.
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<Circle> getCircles() { return new ArrayList<>(circles); }
    public List<GroundOverlay> getGroundOverlays() { return new ArrayList<>(groundOverlays); }
    public int[] getPadding() { return new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom}; }
    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }
    public OnCameraMoveListener getOnCameraMoveListener() { return onCameraMoveListener; }
    public OnCameraIdleListener getOnCameraIdleListener() { return onCameraIdleListener; }
    public OnCameraMoveStartedListener getOnCameraMoveStartedListener() { return onCameraMoveStartedListener; }
    public OnCameraMoveCanceledListener getOnCameraMoveCanceledListener() { return onCameraMoveCanceledListener; }
    public OnMarkerClickListener getOnMarkerClickListener() { return onMarkerClickListener; }
    public OnMarkerDragListener getOnMarkerDragListener() { return onMarkerDragListener; }
    public OnMapClickListener getOnMapClickListener() { return onMapClickListener; }
    public OnInfoWindowClickListener getOnInfoWindowClickListener() { return onInfoWindowClickListener; }
    public OnMapLoadedCallback getOnMapLoadedCallback() { return onMapLoadedCallback; }
}
