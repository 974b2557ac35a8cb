package com.obvatra.vts.infomobil.shared;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertTrue;

import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.db.ServiceConfig;
import com.obvatra.vts.infomobil.util.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs a seed user in against the web-service stand-in and opens the main screen, as the login screen does. */
final class Screens {

    private Screens() {
    }

    static MainActivity signInAndOpenMain(String username, String password) {
        TestServer.start();
        ServiceConfig.call_service = true;
        // A fresh start, as after a log out: the statics of earlier tests in this JVM are cleared.
        Config.clearAllData();
        Config.focusMobile = false;
        Config.focusPoint = false;
        Config.focusAddress = false;
        Register.signup = false;
        Register.validation = false;
        Register.userName = username;
        Register.password = password;
        new Register(RuntimeEnvironment.getApplication());
        assertTrue("seed user signs in", Register.validation);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Config.user != null);
        return activity;
    }
}
