/*
 * Bridges the Huawei HMS map ready callback to one of two fragments. onMapReady casts the stored
 * fragment according to targetType and hands it the map, so the fragment passed in must be of the
 * class that targetType selects.
 */
package com.obvatra.vts.infomobil.fragment.map;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.trips.ShowAllTripsHMSFragment;

public final class HmsMapReadyCallback implements OnMapReadyCallback {
    // 0 forwards to HMSMapFragment, any other value to ShowAllTripsHMSFragment
    public final int targetType;
    public final BaseFragment fragment;

    public HmsMapReadyCallback(BaseFragment baseFragment, int i) {
        this.targetType = i;
        this.fragment = baseFragment;
    }

    @Override // com.huawei.hms.maps.OnMapReadyCallback
    public final void onMapReady(HuaweiMap huaweiMap) {
        // A mismatched pair makes the cast throw ClassCastException when the map becomes ready.
        switch (this.targetType) {
            case 0:
                ((HMSMapFragment) this.fragment).onMapReady(huaweiMap);
                return;
            default:
                ((ShowAllTripsHMSFragment) this.fragment).onMapReady(huaweiMap);
                return;
        }
    }
}
