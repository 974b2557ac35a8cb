package com.obvatra.vts.infomobil.fragment.trips;

import com.huawei.hms.maps.model.LatLng;

/**
 * The end point of a replayed journey, for either the Google or the Huawei maps SDK; each setter
 * fills only its own field, so the other getter stays null.
 */
public class EndJourneyEvent {
    private String event = "END_JOURNEY";
    private com.google.android.gms.maps.model.LatLng endJourneyLatLng;
    private LatLng HMSEndJourneyLatLng;


    public void setEndJourneyLatLng(com.google.android.gms.maps.model.LatLng endJourneyLatLng) {
        this.endJourneyLatLng = endJourneyLatLng;

    }

    public void setEndJourneyLatLng(LatLng latLng) {
        this.HMSEndJourneyLatLng = latLng;
    }

    public com.google.android.gms.maps.model.LatLng getEndJourneyLatLng() {
        return endJourneyLatLng;
    }
    public LatLng getHMSEndJourneyLatLng(){return HMSEndJourneyLatLng;}
}
