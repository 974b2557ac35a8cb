/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.model.BitmapDescriptor), which no
 * reachable registry serves: holds the bitmap a marker icon is made of. */
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
