/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.OnMapReadyCallback), which no
 * reachable registry serves. */
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap huaweiMap);
}
