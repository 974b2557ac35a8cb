/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.model.MarkerOptions), which no
 * reachable registry serves: holds the values a marker is added with. */
package com.huawei.hms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float anchorU = 0.5f, anchorV = 1.0f;
    private boolean draggable;
    private boolean flat;
    private boolean visible = true;
    private boolean clusterable;
    private float rotation;
    private float zIndex;
    private float alpha = 1.0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions anchorMarker(float u, float v) {
        return anchor(u, v);
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions clusterable(boolean clusterable) {
        this.clusterable = clusterable;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isDraggable() { return draggable; }
    public boolean isFlat() { return flat; }
    public boolean isVisible() { return visible; }
    public boolean isClusterable() { return clusterable; }
    public float getRotation() { return rotation; }
    public float getZIndex() { return zIndex; }
    public float getAlpha() { return alpha; }
}
