package com.obvatra.vts.infomobil.mobiles;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

import java.util.ArrayList;
import java.util.List;

/** Signs the seed user "demo" in against the web-service stand-in and opens one tab of the main screen, after the mobiles tab. */
final class MobileScreens {

    private MobileScreens() {
    }

    static MainActivity openTab(int itemId) {
        TestServer.start();
        Config.clearAllData();
        Config.IS_HMS = false;
        Register.signup = false;
        Register.userName = "demo";
        Register.password = "demo123";
        new Register(RuntimeEnvironment.getApplication());
        assertTrue("seed user signs in", Register.validation);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Config.user != null);
        // Without Google Play services the map tab loads no fleet; the mobiles tab does.
        activity.bottomNavigationView.setSelectedItemId(R.id.action_mobiles);
        waitFor(() -> Config.mobileList != null && Config.groupList != null);
        activity.bottomNavigationView.setSelectedItemId(itemId);
        idle();
        return activity;
    }

    /** The texts of the given view in every laid-out row of a list. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The laid-out row whose given text starts with the given text. */
    static View row(RecyclerView list, int textId, String start) {
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().startsWith(start)) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + start + " in " + rowTexts(list, textId));
        return null;
    }
}
