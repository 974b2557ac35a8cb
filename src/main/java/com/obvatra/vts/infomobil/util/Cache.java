/*
 * Holds the map display state, which is the map type plus four on/off flags for traffic,
 * clustering, mobile tags and points. It saves and loads that state in a private shared
 * preferences file named from the trimmed service_name resource plus "MapCache". setCache writes
 * all five values and then reloads them through getCache. getCache overwrites the fields with the
 * stored values, or with a default for each missing key.
 */
package com.obvatra.vts.infomobil.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.obvatra.vts.infomobil.R;

public class Cache {

    private Context context;
    /**
     * These are boxed Booleans that the constructor sets to false; if a setter stores null,
     * setCache throws NullPointerException when putBoolean unboxes it.
     */
    private Boolean trafficIsEnabled, clusterIsEnabled, mobileTagEnabled,pointIsEnabled;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public Cache(Context context) {
        this.clusterIsEnabled = false;
        this.trafficIsEnabled = false;
        this.pointIsEnabled   = false;
        this.mobileTagEnabled = false;
        this.context = context;
    }

    /**
     * Despite the name, this pair tests and sets GoogleMap.MAP_TYPE_NORMAL; only normal and
     * satellite are set by these methods, though getCache can load any stored int.
     */
    public Boolean getIsMapTypeTransit() {
        return mapType == GoogleMap.MAP_TYPE_NORMAL;
    }

    public void setIsMapTypeTransit() {
        mapType = GoogleMap.MAP_TYPE_NORMAL;
    }

    public Boolean getIsMapTypeSatellite() {
        return mapType == GoogleMap.MAP_TYPE_SATELLITE;
    }

    public void setIsMapTypeSatellite() {
        mapType = GoogleMap.MAP_TYPE_SATELLITE;
    }

    public Boolean getTrafficIsEnabled() {
        return trafficIsEnabled;
    }

    public void setTrafficIsEnabled(Boolean trafficIsEnabled) {
        this.trafficIsEnabled = trafficIsEnabled;
    }

    public Boolean getPointIsEnabled() {
        return pointIsEnabled;
    }

    public void setPointIsEnabled(Boolean pointIsEnabled) {
        this.pointIsEnabled = pointIsEnabled;
    }

    public Boolean getClusterIsEnabled() {
        return clusterIsEnabled;
    }

    public void setClusterIsEnabled(Boolean clusterIsEnabled) {
        this.clusterIsEnabled = clusterIsEnabled;
    }

    public Boolean getMobileTagEnabled() {
        return mobileTagEnabled;
    }

    public void setMobileTagEnabled(Boolean mobileTagEnabled) {
        this.mobileTagEnabled = mobileTagEnabled;
    }

    /**
     * Uygulamanın mobile haritasında kullanıcının durumunu kaydetmek için.
     */
    public void setCache() {

        // getCache builds the same file name, which is how it finds these values.
        SharedPreferences preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.service_name).trim() + "MapCache", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("mapType",mapType);
        editor.putBoolean("clusterIsEnabled", clusterIsEnabled);
        editor.putBoolean("trafficIsEnabled", trafficIsEnabled);
        editor.putBoolean("mobileTagEnabled", mobileTagEnabled);
        editor.putBoolean("pointIsEnabled", pointIsEnabled);
        editor.apply();

        // apply updates the in-memory preferences at once, so this reload leaves the fields equal
        // to what was just written.
        getCache();
    }

    /**
     * Uygulamanın mobile haritasında kullanıcının durumunu almak için.
     */
    public void getCache() {

        SharedPreferences preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.service_name).trim() + "MapCache", Context.MODE_PRIVATE);

        if (preferences != null) {
            mapType = preferences.getInt("mapType",GoogleMap.MAP_TYPE_NORMAL);
            // Defaults apply per missing key. Clustering defaults to true, unlike the
            // constructor's false, so a getCache call with nothing stored turns clustering on
            // while traffic, points and tags stay off.
            clusterIsEnabled = preferences.getBoolean("clusterIsEnabled", true);
            trafficIsEnabled = preferences.getBoolean("trafficIsEnabled", false);
            pointIsEnabled   = preferences.getBoolean("pointIsEnabled", false);
            mobileTagEnabled = preferences.getBoolean("mobileTagEnabled", false);
        }
    }
}
