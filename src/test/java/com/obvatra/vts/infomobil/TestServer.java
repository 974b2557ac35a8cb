package com.obvatra.vts.infomobil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.db.ServiceConfig;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.BaseTask;
import com.obvatra.vts.infomobil.task.TaskRunner;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.Request;
import okhttp3.Response;
import stubs.webservice.WebServiceStandIn;

/**
 * Starts the web-service stand-in (stubs/java/stubs/webservice, data stubs/data/seed.json) once per
 * JVM on a free loopback port, trusts its certificate and points the app at it. Robolectric loads
 * this class once per sandbox, so the running server is remembered in system properties.
 */
public final class TestServer {
    /** Seed user: rightgeo 1, groups IST, ANK, IZM (all six vehicles). */
    public static final String USER = "demo", PASSWORD = "demo123";
    /** Seed user: rightgeo 0 (no points editing), group ANK only (vehicles 1004, 1005). */
    public static final String VIEWER = "viewer", VIEWER_PASSWORD = "viewer123";
    /** Seed vehicles: 1001 moving (IST, trips today/-1/-3), 1002 idling, 1003 stopped, 1004 moving (ANK), 1005 passive, 1006 stopped (IZM). */
    public static final long MOVING = 1001, IDLING = 1002, STOPPED = 1003, PASSIVE = 1005;
    private static final String PORT = "infomobil.standin.port";

    private TestServer() {
    }

    public static void start() {
        // Robolectric's Conscrypt provider breaks the JDK's TLS server for the whole JVM.
        if (java.security.Security.getProviders()[0].getName().equals("Conscrypt"))
            throw new IllegalStateException("TestServer needs conscryptMode=OFF (src/test/resources/robolectric.properties)");
        synchronized (System.getProperties()) {
            if (System.getProperty(PORT) == null) {
                try {
                    WebServiceStandIn s = WebServiceStandIn.start(0,
                            Path.of(System.getProperty("user.dir"), "stubs", "data", "seed.json").toString());
                    System.setProperty("javax.net.ssl.trustStore", s.trustStore);
                    System.setProperty("javax.net.ssl.trustStorePassword", s.trustStorePassword);
                    System.setProperty("infomobil.serviceURL", s.serviceURL());
                    System.setProperty("infomobil.suggestURL", s.suggestURL());
                    System.setProperty(PORT, String.valueOf(s.port));
                } catch (Exception e) {
                    throw new IllegalStateException("stand-in did not start", e);
                }
            }
        }
        // ServiceConfig reads the property once per sandbox; a client built before the trust
        // store was set would not trust the stand-in.
        if (!System.getProperty("infomobil.serviceURL").equals(ServiceConfig.serviceURL)) {
            ServiceConfig.serviceURL = System.getProperty("infomobil.serviceURL");
            ServiceConfig.httpclient = null;
        }
        ServiceConfig.call_service = true;
    }

    /** Logs in as the given seed user through db/Register; returns whether it was accepted. */
    public static boolean login(Context context, String user, String password) {
        start();
        Register.signup = false;
        Register.userName = user;
        Register.password = password;
        return new Register(context).getValidation();
    }

    /** The stand-in answers the next `times` calls of a service path (e.g. "user") with HTTP 503. */
    public static void failNext(String path, int times) {
        control("fail?path=" + path + "&times=" + times);
    }

    /** How many calls of a service path (e.g. "user") the stand-in has received. */
    public static int hits(String path) {
        return Integer.parseInt(control("hits?path=" + path).replaceAll(".*\"hits\":(\\d+).*", "$1"));
    }

    private static String control(String call) {
        start();
        String url = "https://127.0.0.1:" + System.getProperty(PORT) + "/standin/" + call;
        try (Response r = ServiceConfig.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a task as the app does (TaskRunner) and returns what it hands its delegate. */
    public static Object run(Function<AsyncResponse, BaseTask> task) {
        Object[] result = new Object[2];
        new TaskRunner().executeAsync(task.apply(o -> {
            result[0] = o;
            result[1] = Boolean.TRUE;
        }));
        long end = System.currentTimeMillis() + 60000;
        while (result[1] == null && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (result[1] == null)
            throw new AssertionError("task did not finish");
        return result[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
