/*
 * Checks that pressing back on the main screen, after signing in through Screens, shows an
 * ExitDialog, and that its exit button finishes MainActivity.
 */
package com.obvatra.vts.infomobil.shared;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.dialog.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class ExitDialogTest {

    @Test
    public void backOnTheMapAsksAndExitFinishesMainActivity() {
        MainActivity activity = Screens.signInAndOpenMain(TestServer.USER, TestServer.PASSWORD);

        activity.onBackPressed();
        // Lets the dialog be shown before it is looked up.
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exitExit).performClick();
        // Checked straight after the click with no idle, so the finish has to be requested within
        // the click handler itself.
        assertTrue(activity.isFinishing());
    }
}
