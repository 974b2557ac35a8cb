/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.model.Marker), which no reachable
 * registry serves: a marker on a stand-in HuaweiMap, holding the values it was given. */
package com.huawei.hms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float anchorU, anchorV;
    private boolean draggable, flat, visible, clusterable;
    private float rotation, zIndex, alpha;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by the stand-in HuaweiMap.addMarker; owner is the map's marker list. */
    public Marker(String id, MarkerOptions o, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        position = o.getPosition();
        icon = o.getIcon();
        title = o.getTitle();
        snippet = o.getSnippet();
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
        draggable = o.isDraggable();
        flat = o.isFlat();
        visible = o.isVisible();
        clusterable = o.isClusterable();
        rotation = o.getRotation();
        zIndex = o.getZIndex();
        alpha = o.getAlpha();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void setMarkerAnchor(float u, float v) { setAnchor(u, v); }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public boolean isFlat() { return flat; }
    public void setFlat(boolean flat) { this.flat = flat; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isClusterable() { return clusterable; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    /**
     * Only sets the flag that isInfoWindowShown reads back; in HMS this opens the marker's info
     * window on the map.
     */
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        owner.remove(this);
    }
}
