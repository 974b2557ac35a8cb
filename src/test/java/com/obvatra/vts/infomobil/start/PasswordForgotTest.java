/*
 * Tests the forgotten-password screen reached from the login screen. A good address gets the
 * service's answer and a return to login, an empty address is refused locally, and leaving before
 * the answer arrives must not crash. The open helper first types the user name on the login
 * screen, since the new screen shows it in its text. Request counts on retrievepasswordwithmail
 * tell whether anything was sent.
 */
package com.obvatra.vts.infomobil.start;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.LoginActivity;
import com.obvatra.vts.infomobil.activity.PasswordForgotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PasswordForgotTest {

    /** The forgotten-password screen as the login screen opens it for the user name typed there. */
    private PasswordForgotActivity open() {
        LoginActivity login = Flow.splashToLogin();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        // The screen is built from the intent this click started, so what the login screen put
        // there, such as the user name checked below, reaches it.
        login.findViewById(R.id.forgotPassword).performClick();
        return Robolectric.buildActivity(PasswordForgotActivity.class, Flow.next(login, PasswordForgotActivity.class)).setup().get();
    }

    @Test
    public void passwordIsSentToTheUsersAddressAndLoginReopens() {
        PasswordForgotActivity forgot = open();
        // The screen's text must name the user typed on the login screen.
        assertTrue(((TextView) forgot.findViewById(R.id.forgotText)).getText().toString().contains("demo"));
        ((EditText) forgot.findViewById(R.id.emailForgot)).setText("demo@obvatra.example");
        forgot.findViewById(R.id.resetButton).performClick();
        // The answer to the reset comes later, so the test waits for the screen to finish rather
        // than checking right after the click.
        waitFor(forgot::isFinishing);

        assertEquals("Your password has been sent to demo@obvatra.example", ShadowToast.getTextOfLatestToast());
        Flow.next(forgot, LoginActivity.class);
    }

    @Test
    public void emptyAddressIsToldAndNothingIsSent() {
        PasswordForgotActivity forgot = open();
        int sent = TestServer.hits("retrievepasswordwithmail");
        forgot.findViewById(R.id.resetButton).performClick();
        // The condition is true at once, so this waits for no particular event; it only gives the
        // click the same waitFor step the other tests take before their checks.
        waitFor(() -> true);

        assertEquals(forgot.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        // The address field stays enabled, so the user can still type an address and retry.
        assertTrue(forgot.findViewById(R.id.emailForgot).isEnabled());
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertEquals(sent, TestServer.hits("retrievepasswordwithmail"));
    }

    @Test
    public void leavingBeforeTheAnswerComesIsNoCrash() {
        LoginActivity login = Flow.splashToLogin();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        login.findViewById(R.id.forgotPassword).performClick();
        // Unlike in open, the controller is kept so the screen can be taken through pause, stop
        // and destroy below.
        ActivityController<PasswordForgotActivity> screen = Robolectric.buildActivity(PasswordForgotActivity.class, Flow.next(login, PasswordForgotActivity.class)).setup();
        PasswordForgotActivity forgot = screen.get();
        int sent = TestServer.hits("retrievepasswordwithmail");
        ((EditText) forgot.findViewById(R.id.emailForgot)).setText("demo@obvatra.example");
        forgot.findViewById(R.id.resetButton).performClick();
        // Back is pressed and the screen destroyed right after the click, while the reset request
        // is still out.
        forgot.onBackPressed();
        screen.pause().stop().destroy();

        // the answer is handed to the gone screen
        waitFor(() -> TestServer.hits("retrievepasswordwithmail") > sent);
        // Once the request has reached the server, one more second of wall time lets the late
        // answer arrive at the destroyed screen; a crash there would fail the test.
        long handedOn = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > handedOn);
        // A LoginActivity start must still be recorded on the destroyed screen.
        Flow.next(forgot, LoginActivity.class);
    }
}
