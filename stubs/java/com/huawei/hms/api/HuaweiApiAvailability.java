/* Stand-in for Huawei Mobile Services (com.huawei.hms.api.HuaweiApiAvailability), which no
 * reachable registry serves. It always answers SUCCESS (0): the stand-ins in this folder are "the
 * services" and they are always there. Whether the app takes the HMS path is still decided by the
 * app, as SplashActivity does: R.bool.has_hms and a Huawei manufacturer (ro.product.manufacturer)
 * must hold too, so a default run stays on the Google path. */
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    public static final int SUCCESS = 0;
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SUCCESS;
    }
}
