/*
 * Bridges the Google Maps ready callback to one of two fragments. onMapReady casts the stored
 * fragment according to targetType and hands it the map, so the fragment passed in must be of the
 * class that targetType selects.
 */
package com.obvatra.vts.infomobil.fragment.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.trips.ShowAllTripsFragment;

public final class GoogleMapReadyCallback implements OnMapReadyCallback {
    // 0 forwards to MapFragment, any other value to ShowAllTripsFragment
    public final int targetType;
    public final BaseFragment fragment;

    public GoogleMapReadyCallback(BaseFragment baseFragment, int i) {
        this.targetType = i;
        this.fragment = baseFragment;
    }

    @Override // com.google.android.gms.maps.OnMapReadyCallback
    public final void onMapReady(GoogleMap googleMap) {
        // A mismatched pair makes the cast throw ClassCastException when the map becomes ready.
        switch (this.targetType) {
            case 0:
                ((MapFragment) this.fragment).onMapReady(googleMap);
                return;
            default:
                ((ShowAllTripsFragment) this.fragment).onMapReady(googleMap);
                return;
        }
    }
}
