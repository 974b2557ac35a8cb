/*
 * Drives the login screen end to end through Flow, each test starting at the splash screen against
 * the test server. Success is seen in the next started activity, the finishing login screen and
 * the Login shared preferences. Refusals are seen in the latest toast, Register.validation and the
 * lack of any started activity. TestServer request counts show when nothing was sent.
 */
package com.obvatra.vts.infomobil.start;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.LoginActivity;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void seedUserLogsInFromSplashAndLandsOnMainScreen() {
        LoginActivity login = Flow.splashToLogin();
        // Remember-me is ticked so the login should save the user, password and flag in the Login
        // preferences checked below.
        login.<android.widget.CheckBox>findViewById(R.id.rememberMe).setChecked(true);
        Flow.logIn(login, "demo", "demo123");

        Flow.next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(Config.RememberMe);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
        assertEquals("demo", prefs.getString("username", null));
        assertEquals("demo123", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("remember", false));
    }

    @Test
    public void rememberedLoginSignsInByItself() {
        // commit writes synchronously, unlike apply, so the saved login is in place before the
        // splash screen starts and the login screen looks for it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("username", "demo").putString("password", "demo123").putBoolean("remember", true).commit();
        LoginActivity login = Flow.splashToLogin();
        // No fields are typed here; the test waits for the login screen to finish on its own with
        // the remembered values.
        waitFor(login::isFinishing);

        Flow.next(login, MainActivity.class);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServiceMessage() {
        LoginActivity login = Flow.splashToLogin();
        Flow.logIn(login, "demo", "wrong");

        assertFalse(Register.validation);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        // A refused login must start no activity and must keep the login screen open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordWithTheServiceDownAfterAGoodLoginIsRefused() {
        LoginActivity login = Flow.splashToLogin();
        // A first good login goes straight through the TestServer helper. Then failNext is set for
        // registeractivationpost with a count of 10, so the wrong password meets a service that
        // doesn't answer and the earlier success must not let it through.
        assertTrue(TestServer.login(login, "demo", "demo123"));
        TestServer.failNext("registeractivationpost", 10);
        Flow.logIn(login, "demo", "wrong");

        assertFalse(Register.validation);
        assertEquals(login.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsToldAndNothingIsSent() {
        LoginActivity login = Flow.splashToLogin();
        // Counting requests before and after shows that an empty password is caught on the device,
        // without a call to the service.
        int sent = TestServer.hits("registeractivationpost");
        Flow.logIn(login, "demo", "");

        assertEquals(login.getString(R.string.enter_username_password), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.hits("registeractivationpost"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
