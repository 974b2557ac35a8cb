/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.model.GroundOverlay), which no
 * reachable registry serves: an overlay on a stand-in HuaweiMap, holding the values it was given. */
package com.huawei.hms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final String id;
    private final List<GroundOverlay> owner;
    private LatLng position;
    private float width, height, transparency, zIndex;
    private BitmapDescriptor image;
    private boolean visible = true;

    /** Made by the stand-in HuaweiMap.addGroundOverlay; owner is the map's overlay list. */
    public GroundOverlay(String id, GroundOverlayOptions o, List<GroundOverlay> owner) {
        this.id = id;
        this.owner = owner;
        position = o.getLocation();
        width = o.getWidth();
        height = o.getHeight();
        image = o.getImage();
        transparency = o.getTransparency();
        zIndex = o.getZIndex();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    /**
     * Sets the height equal to the width; in HMS this one-argument form keeps the image's aspect
     * ratio, so the height follows from the image.
     */
    public void setDimensions(float width) { this.width = width; this.height = width; }
    public void setDimensions(float width, float height) { this.width = width; this.height = height; }
    public void setImage(BitmapDescriptor image) { this.image = image; }
    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void remove() {
        owner.remove(this);
    }
}
