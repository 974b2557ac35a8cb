package com.obvatra.vts.infomobil.menu;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.util.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signs a seed user in against the web-service stand-in and opens the menu tab of the main screen. */
final class MenuScreens {

    private MenuScreens() {
    }

    static MainActivity openMenu(String user, String password, boolean hms) {
        TestServer.start();
        Config.clearAllData();
        Config.IS_HMS = hms;
        Register.signup = false;
        Register.userName = user;
        Register.password = password;
        new Register(RuntimeEnvironment.getApplication());
        assertTrue("seed user signs in", Register.validation);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The vehicle lists come with the map's first load, which only the HMS map stand-in gets to
        // (a Google map never becomes ready without Play services).
        waitFor(() -> Config.user != null && (!hms || Config.mobileList != null && Config.groupList != null));
        activity.bottomNavigationView.setSelectedItemId(R.id.action_menu);
        waitFor(() -> activity.findViewById(R.id.logOut) != null);
        return activity;
    }

    /** Taps the view with this id once it is on screen. */
    static void tap(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        waitFor(() -> activity.findViewById(id) != null);
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The laid-out row of a list whose given text view starts with the given text. */
    static View row(RecyclerView list, int textId, String start) {
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.getText().toString().startsWith(start)) {
                return list.getChildAt(i);
            }
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            texts.append(" | ").append(text == null ? null : text.getText());
        }
        fail("no row " + start + " in" + texts);
        return null;
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
