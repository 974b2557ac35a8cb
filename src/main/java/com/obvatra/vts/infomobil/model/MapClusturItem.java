/*
 * Immutable marker item for Google's map clustering utility; its position, title and snippet are
 * fixed at construction and handed to the clusterer through the ClusterItem getters.
 */
package com.obvatra.vts.infomobil.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapClusturItem implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;

    /**
     * Builds the LatLng once here, so every later read returns the same object.
     */
    public MapClusturItem(double lat, double lng, String title, String snippet) {
        position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
