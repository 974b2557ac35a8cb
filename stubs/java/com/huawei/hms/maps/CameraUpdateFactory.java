/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.CameraUpdateFactory), which no
 * reachable registry serves. A bounds update picks the largest zoom at which the bounds, less the
 * padding, fit the given (or the map's) size on a Web Mercator map of 256 dp tiles. */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((c, w, h, d) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, Math.min(MAX_ZOOM, c.zoom + 1), c.tilt, c.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, Math.max(MIN_ZOOM, c.zoom - 1), c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h, d) -> fit(bounds, w, h, padding, d));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((c, w, h, d) -> fit(bounds, width, height, padding, d));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double usableW = Math.max(1, width - 2 * padding) / density / 256.0;
        double usableH = Math.max(1, height - 2 * padding) / density / 256.0;
        // Bounds whose northeast longitude is below the southwest one, which cross the 180th
        // meridian, get no width fit here and a centre averaged the long way round the globe. The
        // library fits such bounds across that meridian.
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double spanY = Math.abs(Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude));
        double zoom = MAX_ZOOM;
        if (spanX > 0) zoom = Math.min(zoom, Math.log(usableW / spanX) / Math.log(2));
        if (spanY > 0) zoom = Math.min(zoom, Math.log(usableH / spanY) / Math.log(2));
        zoom = Math.max(MIN_ZOOM, zoom);
        LatLng center = new LatLng(Projection.latitudeOf((Projection.mercatorY(bounds.southwest.latitude) + Projection.mercatorY(bounds.northeast.latitude)) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }
}
