/*
 * Checks what the main screen's menu does to the session. Logging out clears the stored login and
 * restarts the app at the splash screen. Switching to German logs in again and changes the locale.
 * openMenu logs the seed user in through Flow and waits for the log-out view, so both tests start
 * from the same screen. The language test restores the default locale and Config.language
 * afterwards, since both are static state later tests share.
 */
package com.obvatra.vts.infomobil.start;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.SplashActivity;
import com.obvatra.vts.infomobil.db.ServiceConfig;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Opens the main screen for the seed user and switches the bottom bar to the menu tab,
     * returning once its log-out view exists.
     */
    private static MainActivity openMenu() {
        MainActivity main = Flow.toMain("demo", "demo123");
        main.bottomNavigationView.setSelectedItemId(R.id.action_menu);
        waitFor(() -> main.findViewById(R.id.logOut) != null);
        return main;
    }

    @Test
    public void logOutForgetsTheLoginAndRestartsAtTheLauncher() {
        MainActivity main = openMenu();
        main.findViewById(R.id.logOut).performClick();

        // The log-out click must clear the Login preferences at once: user and password gone, and
        // remember read back as false even though the default asked for is true.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
        assertNull(prefs.getString("username", null));
        assertNull(prefs.getString("password", null));
        assertFalse(prefs.getBoolean("remember", true));

        // The app ends its process right after restarting the launcher task; here that exit is
        // stopped at System.exit so the test can look at what came before it.
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so only checkExit changes behaviour;
        // it turns System.exit into an exception carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Idling the looper runs the work the log-out posted, up to the exit; if no exit
            // happens the test fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            fail("the app should have ended its process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is put back in every case, so later tests run without the exit
            // trap.
            System.setSecurityManager(before);
        }
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must clear the old task, so no earlier screen is left under the splash
        // screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Config.user);
    }

    @Test
    public void languageChangeLogsInAgainAndSwitchesTheLocale() {
        // Default locale and language are saved first because the test changes both and the
        // finally block restores them.
        Locale locale = Locale.getDefault();
        String language = Config.language;
        try {
            MainActivity main = openMenu();
            // The token and login count from before the switch let the test prove that a fresh
            // login took place and brought a new token.
            String firstToken = ServiceConfig.Token;
            int logins = TestServer.hits("registeractivationpost");
            main.findViewById(R.id.settings).performClick();
            main.findViewById(R.id.changeLanguage).performClick();
            waitFor(() -> main.findViewById(R.id.sw_de) != null);
            ((Switch) main.findViewById(R.id.sw_de)).setChecked(true);
            // The wait ends only when a user is set again and the default locale is German, that
            // is after the second login has been handled.
            waitFor(() -> Config.user != null && "de".equals(Locale.getDefault().getLanguage()));

            // Exactly one more login request: the language change logs in once, not repeatedly.
            assertEquals(logins + 1, TestServer.hits("registeractivationpost"));
            assertNotNull(ServiceConfig.Token);
            assertNotEquals(firstToken, ServiceConfig.Token);
            assertEquals("de", Locale.getDefault().getLanguage());
            // The activity's own resources must follow too, not just the JVM default, and the
            // screen must stay open.
            assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
            assertFalse(main.isFinishing());
        } finally {
            Locale.setDefault(locale);
            Config.language = language;
        }
    }
}
