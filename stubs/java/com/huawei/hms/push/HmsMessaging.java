/* Stand-in for Huawei Mobile Services push (com.huawei.hms.push.HmsMessaging), which no reachable
 * registry serves: keeps the auto-init setting. */
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static final HmsMessaging INSTANCE = new HmsMessaging();
    private volatile boolean autoInitEnabled;

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
