/*
 * Checks sign-in, sign-up, the password mail, the profile, password change, retries of failed
 * answers and the refusal of calls without a token, against a test server started before each
 * test. Register takes its inputs from static fields that must be set before it is constructed.
 * Constructing it performs the request, and getValidation and getErrorDesc report the outcome.
 * Other checks read what the calls leave in the static fields of Config and ServiceConfig, so each
 * test sets every field it depends on.
 */
package com.obvatra.vts.infomobil.db;

import static com.obvatra.vts.infomobil.TestServer.PASSWORD;
import static com.obvatra.vts.infomobil.TestServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.model.NewPassword;
import com.obvatra.vts.infomobil.model.RetrievePassword;
import com.obvatra.vts.infomobil.task.ChangePasswordTask;
import com.obvatra.vts.infomobil.task.FetchUserTask;
import com.obvatra.vts.infomobil.task.RetrievePasswordWithMailTask;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, sign-up, password mail, profile, change password; retries and the token rule. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only starts the server. Each test signs in itself, with the account it needs.
        TestServer.start();
    }

    @Test
    public void loginAcceptsOnlyTheRightPassword() {
        // Register's fields are static and shared between tests, so signup is reset here.
        // Otherwise a value left over from the sign-up test would turn this request into a
        // sign-up.
        Register.signup = false;
        Register.userName = USER;
        Register.password = "wrong";
        // Constructing Register sends the login request right away.
        Register refused = new Register(context);
        assertFalse(refused.getValidation());
        assertEquals("Wrong user name or password", refused.getErrorDesc());

        assertTrue(TestServer.login(context, USER, PASSWORD));
        // A successful login leaves a token in ServiceConfig.Token that Config.isNotNull accepts.
        assertTrue(Config.isNotNull(ServiceConfig.Token));
    }

    @Test
    public void signUpActivatesAWaitingDeviceOnce() {
        Register.signup = true;
        Register.email = "new.driver@obvatra.example";
        Register.password = "pw1";
        Register.imei = "356938035649005";
        Register.alias = "35 YEN 05";
        Register.phone = "905000000000";
        // The first sign-up with this device's IMEI succeeds. The identical second one is refused
        // because the e-mail is already registered.
        assertTrue(new Register(context).getValidation());
        Register again = new Register(context);
        assertFalse(again.getValidation());
        assertEquals("This e-mail is already registered", again.getErrorDesc());
        // The new account can then sign in with the e-mail and password it registered.
        assertTrue(TestServer.login(context, "new.driver@obvatra.example", "pw1"));
    }

    @Test
    public void passwordMailNeedsTheUsersAddress() {
        RetrievePassword sent = (RetrievePassword) TestServer.run(d ->
                new RetrievePasswordWithMailTask(context, USER, "demo@obvatra.example", d));
        // Status 0 means the mail was sent to the address stored for the user. An address that is
        // not the user's gets status 1.
        assertEquals(0, sent.getStatus(), 0);
        RetrievePassword refused = (RetrievePassword) TestServer.run(d ->
                new RetrievePasswordWithMailTask(context, USER, "other@obvatra.example", d));
        assertEquals(1, refused.getStatus(), 0);
    }

    @Test
    public void profileIsTheLoggedInUsers() {
        TestServer.login(context, TestServer.VIEWER, TestServer.VIEWER_PASSWORD);
        // FetchUserTask stores the profile in Config.user, which is then read directly.
        TestServer.run(d -> new FetchUserTask(context, d));
        assertEquals(TestServer.VIEWER, Config.user.getUsername());
        assertEquals(0, Config.user.getRightGeo());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        TestServer.login(context, "owner", "owner123");
        // Status 0 means the server accepted the new password. After that, the old password must
        // no longer sign in.
        NewPassword changed = (NewPassword) TestServer.run(d -> new ChangePasswordTask(context, "owner456", d));
        assertEquals(0, changed.getStatus(), 0);
        assertFalse(TestServer.login(context, "owner", "owner123"));
        assertTrue(TestServer.login(context, "owner", "owner456"));
        // Sets the password back to "owner123", so that the other tests which sign in as owner
        // with that password still can.
        TestServer.run(d -> new ChangePasswordTask(context, "owner123", d));
    }

    @Test
    public void failedAnswersAreRetriedUpToCallCount() {
        TestServer.login(context, USER, PASSWORD);
        // The number of requests the server has counted on its "user" endpoint so far, used as the
        // baseline for both rounds.
        int before = TestServer.hits("user");
        // Cleared so that a fetch which gives up leaves Config.user null rather than the earlier
        // profile.
        Config.user = null;
        TestServer.failNext("user", 12);
        // Twelve queued failures outlast every try, so FetchUser stops after exactly call_count
        // requests and stores nothing.
        new FetchUser(context);
        assertNull(Config.user);
        assertEquals(before + ServiceConfig.call_count, TestServer.hits("user"));

        // Two failures followed by a good answer cost three requests. The user is loaded, and the
        // count rises by call_count + 3 in total.
        TestServer.failNext("user", 2);
        new FetchUser(context);
        assertEquals(USER, Config.user.getUsername());
        assertEquals(before + ServiceConfig.call_count + 3, TestServer.hits("user"));
    }

    @Test
    public void callWithoutTokenIsRefused() {
        TestServer.login(context, USER, PASSWORD);
        // Without a token, FetchUser still sets Config.user, but to a user with an empty name.
        // Setting a point fails outright.
        ServiceConfig.Token = null;
        new FetchUser(context);
        assertEquals("", Config.user.getUsername());
        assertFalse(new SetCustomerPoint(context, "No token", "41.0", "29.0", "100", "1").call());
    }
}
