/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.model.Polyline), which no reachable
 * registry serves: a polyline on a stand-in HuaweiMap, holding the values it was given. */
package com.huawei.hms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final List<Polyline> owner;
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean visible;
    private float zIndex;

    /** Made by the stand-in HuaweiMap.addPolyline; owner is the map's polyline list. */
    public Polyline(String id, PolylineOptions o, List<Polyline> owner) {
        this.id = id;
        this.owner = owner;
        points = new ArrayList<>(o.getPoints());
        width = o.getWidth();
        color = o.getColor();
        visible = o.isVisible();
        zIndex = o.getZIndex();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return points; }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public void remove() {
        owner.remove(this);
    }
}
