/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.model.GroundOverlayOptions), which
 * no reachable registry serves: holds the values a ground overlay is added with. */
package com.huawei.hms.maps.model;

public final class GroundOverlayOptions {
    private LatLng location;
    private float width, height;
    private BitmapDescriptor image;
    private float transparency;
    private float zIndex;

    /**
     * Copies the width into the height; in HMS this form derives the height from the image's
     * aspect ratio.
     */
    public GroundOverlayOptions position(LatLng location, float width) {
        this.location = location;
        this.width = width;
        this.height = width;
        return this;
    }

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.location = location;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getLocation() { return location; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public BitmapDescriptor getImage() { return image; }
    public float getTransparency() { return transparency; }
    public float getZIndex() { return zIndex; }
}
