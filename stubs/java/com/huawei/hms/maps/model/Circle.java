/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.model.Circle), which no reachable
 * registry serves: a circle on a stand-in HuaweiMap, holding the values it was given. */
package com.huawei.hms.maps.model;

import java.util.List;

public final class Circle {
    private final String id;
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private int strokeColor, fillColor;
    private float strokeWidth, zIndex;
    private boolean visible;

    /** Made by the stand-in HuaweiMap.addCircle; owner is the map's circle list. */
    public Circle(String id, CircleOptions o, List<Circle> owner) {
        this.id = id;
        this.owner = owner;
        center = o.getCenter();
        radius = o.getRadius();
        strokeColor = o.getStrokeColor();
        strokeWidth = o.getStrokeWidth();
        fillColor = o.getFillColor();
        visible = o.isVisible();
        zIndex = o.getZIndex();
    }

    public String getId() { return id; }
    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { strokeColor = color; }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float width) { strokeWidth = width; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { fillColor = color; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public void remove() {
        owner.remove(this);
    }
}
