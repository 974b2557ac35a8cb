/*
 * Carries a current position for a journey event, keeping Google and Huawei map coordinates in
 * separate fields.
 */
package com.obvatra.vts.infomobil.fragment.trips;

import com.huawei.hms.maps.model.LatLng;

public class CurrentJourneyEvent {
    private String event = "BEGIN_JOURNEY";
    private com.google.android.gms.maps.model.LatLng currentLatLng;
    private LatLng HMSCurrentLatLng;


    public void setCurrentLatLng(com.google.android.gms.maps.model.LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;

    }

    /**
     * Chosen by argument type; this value is read back only through getHMSCurrentLatLng.
     */
    public void setCurrentLatLng(LatLng latLng) {
        this.HMSCurrentLatLng = latLng;
    }

    public com.google.android.gms.maps.model.LatLng getCurrentLatLng() {
        return currentLatLng;
    }
    public LatLng getHMSCurrentLatLng(){return HMSCurrentLatLng;}
}
