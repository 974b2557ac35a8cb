/*
 * Checks that MainActivity reacts to connectivity broadcasts: losing the network clears
 * ServiceConfig.call_service and shows the connection error toast, and regaining it sets the flag
 * again. network sets the active network through Robolectric's ConnectivityManager shadow before
 * sending CONNECTIVITY_ACTION, so the receiver reads the new state when it runs. The main screen
 * comes from Flow.toMain with the seed user.
 */
package com.obvatra.vts.infomobil.start;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.ServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionReceiverTest {

    private static void network(MainActivity main, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state mirrors the plain state; only CONNECTED and DISCONNECTED are used.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the broadcast be delivered before the caller makes its assertions.
        idle();
    }

    @Test
    public void losingTheNetworkStopsServiceCallsUntilItIsBack() {
        MainActivity main = Flow.toMain("demo", "demo123");
        try {
            network(main, NetworkInfo.State.DISCONNECTED);
            assertFalse(ServiceConfig.call_service);
            assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

            network(main, NetworkInfo.State.CONNECTED);
            assertTrue(ServiceConfig.call_service);
        } finally {
            // The flag is static, so it is restored even if an assertion fails, leaving service
            // calls enabled for later tests in the same JVM.
            ServiceConfig.call_service = true;
        }
    }
}
