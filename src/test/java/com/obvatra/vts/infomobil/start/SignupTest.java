/*
 * Tests the sign-up screen opened from the login screen's link. A complete form finishes sign-up
 * and returns to login, and mismatched passwords or an unticked contract are refused on the
 * device. The skip link goes straight to the main screen. openAndFill fills every field with fixed
 * sample values and takes only the passwords and the contract tick as parameters. Each test thus
 * varies just the part it checks. Counts on the checkactivation endpoint show when no request was
 * sent.
 */
package com.obvatra.vts.infomobil.start;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.LoginActivity;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.SignupActivity;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /** The sign-up screen as the login screen's "Sign up" link opens it, with the form filled in. */
    private SignupActivity openAndFill(String password, String passwordAgain, boolean contract) {
        LoginActivity login = Flow.splashToLogin();
        // The click records a SignupActivity start on the login screen, and the sign-up screen is
        // built from that intent.
        login.findViewById(R.id.signUp).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, Flow.next(login, SignupActivity.class)).setup().get();
        ((EditText) signup.findViewById(R.id.imei)).setText("356938035649003");
        ((EditText) signup.findViewById(R.id.alias)).setText("35 NEW 303");
        ((EditText) signup.findViewById(R.id.phone)).setText("905550001122");
        ((EditText) signup.findViewById(R.id.emailSignUp)).setText("fleet.owner@obvatra.example");
        ((EditText) signup.findViewById(R.id.passwordSignUp)).setText(password);
        ((EditText) signup.findViewById(R.id.passwordAgain)).setText(passwordAgain);
        ((CheckBox) signup.findViewById(R.id.checkBoxSignUp)).setChecked(contract);
        return signup;
    }

    @Test
    public void newDeviceOwnerSignsUpAndIsSentToLogin() {
        // Matching passwords and a ticked contract should pass every local check and reach the
        // service.
        SignupActivity signup = openAndFill("secret1", "secret1", true);
        signup.findViewById(R.id.signUpButton).performClick();
        // The sign-up answer comes later, so the test waits for the screen to finish before
        // looking for the login start.
        waitFor(signup::isFinishing);

        Flow.next(signup, LoginActivity.class);
    }

    @Test
    public void differentPasswordsAreToldAndNothingIsSent() {
        SignupActivity signup = openAndFill("secret1", "secret2", true);
        // The count is taken before the click, so an unchanged count proves the mismatch was
        // caught before any request.
        int sent = TestServer.hits("checkactivation");
        signup.findViewById(R.id.signUpButton).performClick();
        // The condition is true at once; it only gives the click the same waitFor step as
        // elsewhere, and nothing is expected to follow.
        waitFor(() -> true);

        assertEquals(signup.getString(R.string.password_not_matching), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.hits("checkactivation"));
        assertFalse(signup.isFinishing());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void untickedContractIsToldAndNothingIsSent() {
        SignupActivity signup = openAndFill("secret1", "secret1", false);
        int sent = TestServer.hits("checkactivation");
        signup.findViewById(R.id.signUpButton).performClick();
        waitFor(() -> true);

        assertEquals(signup.getString(R.string.contract_not_checked), ShadowToast.getTextOfLatestToast());
        // The screen must stay open and start nothing.
        assertTrue(!signup.isFinishing() && shadowOf(signup).getNextStartedActivity() == null);
        assertEquals(sent, TestServer.hits("checkactivation"));
    }

    @Test
    public void skipOpensTheMainScreenWhoseMenuShowsWithoutAUser() {
        LoginActivity login = Flow.splashToLogin();
        login.findViewById(R.id.signUp).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, Flow.next(login, SignupActivity.class)).setup().get();
        // With a null view the handler must still take the skip path and start MainActivity, as
        // the next line checks.
        signup.onButtonClick(null); // the "Skip" link
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Flow.next(signup, MainActivity.class)).setup().get();
        // The main screen is given time to set Config.user before the menu tab is opened.
        waitFor(() -> Config.user != null);

        main.bottomNavigationView.setSelectedItemId(R.id.action_menu);
        // The test passes once the menu tab has built its log-out view.
        waitFor(() -> main.findViewById(R.id.logOut) != null);
    }
}
