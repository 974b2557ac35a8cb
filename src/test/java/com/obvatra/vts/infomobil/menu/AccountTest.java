/*
 * Tests the Settings, Support and privacy screens of the menu against TestServer. Each test signs
 * in through MenuScreens.openMenu and drives the views with its tap, type and waitForToast
 * helpers. Effects on the server are checked either by signing in again with TestServer.login or
 * by comparing TestServer.hits for a service path before and after a tap. The tests that change
 * the password or the language undo those changes in a finally block, because the server account,
 * Locale and static Config fields outlive a single test.
 */
package com.obvatra.vts.infomobil.menu;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.menu.MenuScreens.openMenu;
import static com.obvatra.vts.infomobil.menu.MenuScreens.tap;
import static com.obvatra.vts.infomobil.menu.MenuScreens.type;
import static com.obvatra.vts.infomobil.menu.MenuScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.ServiceConfig;
import com.obvatra.vts.infomobil.task.ChangePasswordTask;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Menu → Settings (change password, language, add a vehicle), Support and the privacy page. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class AccountTest {

    @Test
    public void changePasswordChecksTheOldOneAndTheRepeatThenChangesIt() {
        // Passing false keeps the Google variant, so openMenu waits only for the user and not for
        // the vehicle lists.
        MainActivity activity = openMenu("owner", "owner123", false);
        // As the login screen leaves them without "Remember me": the language change signs in with these.
        activity.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("username", "owner").putString("password", "owner123").commit();
        tap(activity, R.id.settings);
        tap(activity, R.id.changePassword);
        waitFor(() -> activity.findViewById(R.id.passwordOld) != null);
        type(activity, R.id.passwordOld, "wrong");
        type(activity, R.id.passwordNew, "owner789");
        type(activity, R.id.passwordNew2, "owner789");
        // Here the old password is wrong while the two new ones match, so only the old-password
        // check can produce this toast.
        tap(activity, R.id.changePassword);
        waitForToast("The old password is incorrect");

        type(activity, R.id.passwordOld, "owner123");
        // Only the repeat is changed. passwordNew still holds owner789 from the first attempt, so
        // the two new fields now differ.
        type(activity, R.id.passwordNew2, "owner788");
        tap(activity, R.id.changePassword);
        waitForToast("The new passwords do not match");

        type(activity, R.id.passwordNew2, "owner789");
        tap(activity, R.id.changePassword);
        // On success the screen closes back to the menu.
        waitFor(() -> activity.findViewById(R.id.logOut) != null);
        // A second change in the same session starts from the new password.
        tap(activity, R.id.changePassword);
        waitFor(() -> activity.findViewById(R.id.passwordOld) != null);
        type(activity, R.id.passwordOld, "owner789");
        type(activity, R.id.passwordNew, "owner456");
        type(activity, R.id.passwordNew2, "owner456");
        tap(activity, R.id.changePassword);
        waitFor(() -> activity.findViewById(R.id.logOut) != null);
        // The application context outlives the activity, so it serves both the login checks and
        // the task that restores the password in finally.
        Context context = activity.getApplicationContext();
        String language = Config.language;
        try {
            // The first password must now fail and the last one must succeed, which shows that
            // both changes reached the server.
            assertFalse(TestServer.login(context, "owner", "owner123"));
            assertTrue(TestServer.login(context, "owner", "owner456"));
            // The language change signs in again with the stored, changed password.
            tap(activity, R.id.changeLanguage);
            tap(activity, R.id.sw_de);
            waitFor(() -> Locale.getDefault().getLanguage().equals("de") && Config.user != null);
            assertFalse(activity.isFinishing());
        } finally {
            // Resetting the default locale, Config.language and the cached settings puts later
            // tests back in English.
            Locale.setDefault(Locale.US);
            Config.language = language;
            Config.settings = null;
            Config.appSettings = null;
            // Sets the owner password back to owner123 even when an assertion failed. Otherwise
            // later tests that sign in as owner with owner123 would fail.
            TestServer.run(d -> new ChangePasswordTask(context, "owner123", d));
        }
    }

    @Test
    public void emptyNewPasswordsAreNotSent() {
        MainActivity activity = openMenu("owner", "owner123", false);
        tap(activity, R.id.settings);
        tap(activity, R.id.changePassword);
        waitFor(() -> activity.findViewById(R.id.passwordOld) != null);
        type(activity, R.id.passwordOld, "owner123");
        // The count is read right before the tap, so only a request caused by that tap could
        // change it.
        int sent = TestServer.hits("auth/changepassword");
        tap(activity, R.id.changePassword);
        // A request sent disables the button until its answer.
        waitFor(() -> activity.findViewById(R.id.changePassword).isEnabled());
        // An equal count means the empty new passwords were refused before any request was sent.
        assertEquals(sent, TestServer.hits("auth/changepassword"));
    }

    @Test
    public void choosingALanguageSignsInAgainAndSwitchesTheLocale() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, false);
        // As the login screen leaves them: the language change signs in again with these.
        activity.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("username", TestServer.USER).putString("password", TestServer.PASSWORD).commit();
        tap(activity, R.id.settings);
        tap(activity, R.id.changeLanguage);
        // The current language is saved before the tap so that the finally block can restore it.
        String language = Config.language;
        tap(activity, R.id.sw_de);
        try {
            waitFor(() -> Locale.getDefault().getLanguage().equals("de") && Config.user != null);
            assertEquals(3, Config.getSettings(activity).getLanguageType());
            assertFalse(activity.isFinishing());
            // The bottom navigation and, back on the menu, the menu read in the chosen language.
            waitFor(() -> activity.bottomNavigationView.getMenu().findItem(R.id.action_mobiles).getTitle().toString().equals("Fahrzeuge"));
            // Back returns to the menu, whose change-language label is checked next in the new
            // language.
            activity.onBackPressed();
            waitFor(() -> activity.findViewById(R.id.changeLanguage) != null);
            assertEquals("Sprache ändern", ((TextView) activity.findViewById(R.id.changeLanguage)).getText().toString());
            tap(activity, R.id.changeLanguage);
            // Switching on to Turkish checks that a change works from a language other than the
            // default as well.
            tap(activity, R.id.sw_tr);
            waitFor(() -> activity.bottomNavigationView.getMenu().findItem(R.id.action_mobiles).getTitle().toString().equals("Araçlar"));
            activity.onBackPressed();
            waitFor(() -> activity.findViewById(R.id.changeLanguage) != null);
            assertEquals("Dil değiştir", ((TextView) activity.findViewById(R.id.changeLanguage)).getText().toString());
        } finally {
            Locale.setDefault(Locale.US);
            Config.language = language;
            Config.settings = null;
            Config.appSettings = null;
        }
    }

    @Test
    public void supportMessageIsNotSentEmptyThenIsSent() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, false);
        tap(activity, R.id.support);
        // The message field is still empty, so the first tap must not reach support/sendinfo.
        int before = TestServer.hits("support/sendinfo");
        tap(activity, R.id.send_button);
        assertEquals(before, TestServer.hits("support/sendinfo"));

        type(activity, R.id.messageText, "The map does not load");
        tap(activity, R.id.send_button);
        waitForToast("Send support message");
        // After the success toast the screen closes back to the menu, and exactly one request must
        // have been counted.
        waitFor(() -> activity.findViewById(R.id.logOut) != null);
        assertEquals(before + 1, TestServer.hits("support/sendinfo"));
    }

    @Test
    public void supportMessageTheServiceFailsIsNotReportedAsSent() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, false);
        tap(activity, R.id.support);
        // TestServer is told to fail the next support/sendinfo call. The app must then show the
        // connection error and not the sent toast.
        TestServer.failNext("support/sendinfo", 1);
        type(activity, R.id.messageText, "The map does not load");
        tap(activity, R.id.send_button);
        waitForToast("Connection error");
    }

    /** Back while the message is on its way: the late reply leaves the menu as it is. */
    @Test
    public void leavingSupportBeforeTheReplyComesKeepsTheMenu() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, false);
        tap(activity, R.id.support);
        type(activity, R.id.messageText, "The map does not load");
        // Send, cancel and the return to the menu all happen while this thread holds the client's
        // dispatcher monitor. The test relies on this so the reply is handled only after the
        // support screen is left.
        synchronized (ServiceConfig.getClient().dispatcher()) {
            tap(activity, R.id.send_button);
            tap(activity, R.id.cancel);
            waitFor(() -> activity.findViewById(R.id.logOut) != null);
        }
        // The latest dialog is the loading dialog that the send opened. Its closing marks that the
        // late reply has been handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // isShown checks that the menu is actually visible, not only that it is present in the
        // view hierarchy.
        assertTrue(activity.findViewById(R.id.logOut).isShown());
    }

    @Test
    public void addVehicleNeedsAnImeiThenActivatesTheDevice() {
        MainActivity activity = openMenu("owner", "owner123", false);
        tap(activity, R.id.settings);
        tap(activity, R.id.add_mobile);
        type(activity, R.id.aliasEditText, "35 YEN 01");
        // An alias without an IMEI must be refused, so the count must stay the same after
        // okNewMobile.
        int before = TestServer.hits("addMobileActivation");
        tap(activity, R.id.okNewMobile);
        assertEquals(before, TestServer.hits("addMobileActivation"));

        type(activity, R.id.imeiEditText, "356938035649001");
        tap(activity, R.id.okNewMobile);
        waitForToast("The vehicle 35 YEN 01 has been added");
        // After the add, the vehicles-update toast must have been shown, and Config.newMobileAdded
        // must be false again.
        assertTrue(ShadowToast.showedToast("Updating vehicles…"));
        assertFalse(Config.newMobileAdded);
    }

    @Test
    public void privacyPolicyOpensInTheWebView() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, false);
        tap(activity, R.id.privacy_policy);
        waitFor(() -> activity.findViewById(R.id.webview) != null);
        WebView page = activity.findViewById(R.id.webview);
        // The Robolectric shadow records the URL the WebView was last asked to load, which must be
        // the privacy_policy_url string.
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(page).getLastLoadedUrl());
    }
}
