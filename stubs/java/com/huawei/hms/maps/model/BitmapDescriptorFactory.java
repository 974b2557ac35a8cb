/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.model.BitmapDescriptorFactory),
 * which no reachable registry serves. */
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
