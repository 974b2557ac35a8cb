/* Stand-in for Huawei Mobile Services push (com.huawei.hms.push.HmsMessageService), which no
 * reachable registry serves: the Service the push services call with new tokens and messages
 * (registered in the manifest for com.huawei.push.action.MESSAGING_EVENT). Nothing delivers pushes
 * here; the callbacks are called by whoever plays the push service. */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
        onNewToken(token);
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
