/*
 * Pairs a Huawei Maps coordinate list with a Google Maps one.
 */
package com.obvatra.vts.infomobil.model;

import com.huawei.hms.maps.model.LatLng;

import java.util.List;

public class LatLngList {
    public List<LatLng> hmslatLngs;
    public List<com.google.android.gms.maps.model.LatLng> latLngs;

}
