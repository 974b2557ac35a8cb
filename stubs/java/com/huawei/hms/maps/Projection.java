/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.Projection), which no reachable
 * registry serves: screen/map conversions on a Web Mercator map of 256 dp tiles around the map's
 * current camera and view size (tilt and bearing are not drawn, so they are left out). */
package com.huawei.hms.maps;

import android.graphics.Point;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /** Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private double worldPx() {
        return 256.0 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double world = worldPx();
        double dx = (latLng.longitude - camera.target.longitude) / 360.0 * world;
        double dy = (mercatorY(latLng.latitude) - mercatorY(camera.target.latitude)) * world;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldPx();
        double lng = camera.target.longitude + (point.x - width / 2.0) / world * 360.0;
        double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / world;
        return new LatLng(latitudeOf(Math.max(0, Math.min(1, y))), lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
