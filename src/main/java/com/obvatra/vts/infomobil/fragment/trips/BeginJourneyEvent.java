package com.obvatra.vts.infomobil.fragment.trips;

import com.huawei.hms.maps.model.LatLng;

/**
 * The start point of a replayed journey, for either the Google or the Huawei maps SDK; each setter
 * fills only its own field, so the other getter stays null.
 */
public class BeginJourneyEvent {
    private String event = "BEGIN_JOURNEY";
    private com.google.android.gms.maps.model.LatLng beginLatLng;
    private LatLng HMSBeginLatLng;


    public void setBeginLatLng(com.google.android.gms.maps.model.LatLng beginLatLng) {
        this.beginLatLng = beginLatLng;

    }

    public void setBeginLatLng(LatLng latLng) {
        this.HMSBeginLatLng = latLng;
    }

    public com.google.android.gms.maps.model.LatLng getBeginLatLng() {
        return beginLatLng;
    }
    public LatLng getHMSBeginLatLng(){return HMSBeginLatLng;}
}
