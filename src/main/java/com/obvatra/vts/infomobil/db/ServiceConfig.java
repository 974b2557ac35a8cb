/*
 * Holds process-wide settings and shared state for the request classes in this package: the base
 * service URL, the session token, the retry limit and the on/off switch that callers check before
 * each request. getClient builds one OkHttpClient on first use, with a disk cache, a TLS
 * connection spec and 30-second timeouts, and keeps it in a static field. isInternetOn reports
 * whether the active network is connected.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvatra.vts.infomobil.util.FSLog;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public class ServiceConfig {
    public static String Token;
    /**
     * Upper bound on attempts per request object. Callers count every attempt against it,
     * including recursive retries after null replies.
     */
    public static int call_count = 10;
    public static boolean closedConnection = false;
    public static OkHttpClient httpclient;
    public static String locationboxKey = "YOUR_LOCATIONBOX_KEY";
    /**
     * The infomobil.serviceURL system property can replace this value; it is read once, when the
     * class is initialised. Callers append path segments to it, and one of them also concatenates
     * auth/validate directly, so the trailing slash matters.
     */
    public static String serviceURL = System.getProperty("infomobil.serviceURL", "https://ws.tracking.example/ws/services/");
    public static Boolean call_service = true;

    public static OkHttpClient getClient() {
        if (httpclient == null) {
            // Starts from OkHttp's MODERN_TLS spec, then enables every TLS version and cipher
            // suite the platform supports.
            ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
            specBuilder.allEnabledTlsVersions();
            specBuilder.allEnabledCipherSuites();
            ConnectionSpec spec = specBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // 10485760 bytes is 10 MiB of response cache.
            clientBuilder.cache(new Cache(getDirectory(), Long.parseLong(String.valueOf(10485760))));
            clientBuilder.retryOnConnectionFailure(true);
            List<ConnectionSpec> specs = Collections.singletonList(spec);
            clientBuilder.connectionSpecs(specs);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            httpclient = clientBuilder.build();
        }
        return httpclient;
    }

    public static File getDirectory() {
        // Resolves to java.io.tmpdir/UCC/; the empty segment adds only a second separator. mkdirs
        // creates the directory when it is absent, and the cache uses the tmp entry inside it.
        File directory = new File(System.getProperty("java.io.tmpdir") + File.separator + "UCC" + File.separator + "" + File.separator);
        directory.mkdirs();
        return new File(directory, "tmp");
    }


    public static boolean isInternetOn(Context context) {
        boolean isConnected = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // No active network gives false, and so does any exception, such as a missing
            // connectivity service.
            if (activeNetwork != null)
                isConnected = activeNetwork.isConnected();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        return isConnected;
    }
}
