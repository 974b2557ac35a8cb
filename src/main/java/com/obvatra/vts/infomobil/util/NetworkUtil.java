/*
 * Reports network state from the active network given by ConnectivityManager:
 * connectedOrConnecting also accepts a network that is still connecting, while isOnline needs a
 * completed connection. Both return false, never null, for a null context, a missing service, no
 * active network or any exception.
 */
package com.obvatra.vts.infomobil.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static Boolean connectedOrConnecting(Context context) {

        Boolean isConnected = false;
        if (context != null){
            try {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo is called twice, so the second call can return null; the
                // activeNetwork != null check below covers that.
                if (connManager == null || connManager.getActiveNetworkInfo() == null) {
                    return isConnected;
                }

                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

                // A network still in the middle of connecting already counts as connected here.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

                    isConnected = true;
                }

            }
            catch (Exception e){
                // Any exception, such as a SecurityException when the network-state permission is
                // missing, reports false.
                isConnected = false;
            }
        }

        return isConnected;

    }

    public static Boolean isOnline(Context context) {

        Boolean isConnected = false;

        if (context != null){
            try {

                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connManager == null || connManager.getActiveNetworkInfo() == null) {
                    return isConnected;
                }

                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();


                // Only a fully established connection counts; a network still connecting returns
                // false.
                if (activeNetwork != null && activeNetwork.isConnected()) {


                    isConnected = true;
                }
            }
            catch (Exception e){
                isConnected = false;
            }
        }

        return isConnected;
    }
}
