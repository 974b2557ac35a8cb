/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.MapsInitializer), which no reachable
 * registry serves: the stand-in map needs no set-up, so initializing only records that it ran. */
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean initialized;

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
