package com.obvatra.vts.infomobil.start;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.LoginActivity;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.SplashActivity;
import com.obvatra.vts.infomobil.db.ServiceConfig;
import com.obvatra.vts.infomobil.util.Config;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The start chain as the app runs it: SplashActivity, then LoginActivity, then MainActivity. */
final class Flow {

    private Flow() {
    }

    /** Launches the splash screen and, after its second, the login screen it opens. */
    static LoginActivity splashToLogin() {
        TestServer.start();
        ServiceConfig.call_service = true;
        Config.clearAllData();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(LoginActivity.class, next(splash, LoginActivity.class)).setup().get();
    }

    /** Types the user and password and taps the login button; returns once the answer is handled. */
    static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.findViewById(R.id.loginButton).isEnabled());
    }

    /** Logs a seed user in from the splash screen and opens the main screen the login leads to. */
    static MainActivity toMain(String user, String password) {
        LoginActivity login = splashToLogin();
        logIn(login, user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
        waitFor(() -> Config.user != null);
        return main;
    }

    /** The activity that from started last, checked to be of the given class. */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
