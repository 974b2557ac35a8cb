/*
 * Opens the mobiles tab after signing in through Screens and checks that each of the six seed
 * vehicles' rows shows the status circle for its status. The expected drawables come from the
 * adapter's own static getters, and assertSame compares instances, so a row has to use that exact
 * drawable object, not an equal copy. Rows are reached by scrolling to each adapter position,
 * because the 640dp-high screen may not lay out all six rows at once.
 */
package com.obvatra.vts.infomobil.shared;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.MobilesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class MobilesAdapterTest {

    @Test
    public void mobilesTabColoursEachVehicleByItsStatus() {
        MainActivity activity = Screens.signInAndOpenMain(TestServer.USER, TestServer.PASSWORD);
        activity.bottomNavigationView.setSelectedItemId(R.id.action_mobiles);
        waitFor(() -> activity.findViewById(R.id.recyclerMobiles) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerMobiles);
        // Waits for the full count of six in the adapter, not just for an adapter to be attached.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        MobilesAdapter adapter = (MobilesAdapter) list.getAdapter();

        // Seed statuses: 41 moving, 42 idling, 43 stopped, 44 passive.
        Map<String, Drawable> expected = new HashMap<>();
        expected.put("34 ABC 101", MobilesAdapter.getCircleGreen(adapter));
        expected.put("06 JKL 404", MobilesAdapter.getCircleGreen(adapter));
        expected.put("34 DEF 202", MobilesAdapter.getCircleYellow(adapter));
        expected.put("34 GHI 303", MobilesAdapter.getCircleRed(adapter));
        expected.put("35 PRS 606", MobilesAdapter.getCircleRed(adapter));
        expected.put("06 MNO 505", MobilesAdapter.getCircleGray(adapter));

        int checked = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final int position = i;
            // Scrolling only requests layout, so the holder is waited for before its view is read.
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            String alias = ((TextView) row.findViewById(R.id.alias)).getText().toString();
            for (Map.Entry<String, Drawable> e : expected.entrySet()) {
                // Prefix match, because an alias can carry a dash suffix after the plate.
                if (alias.startsWith(e.getKey())) {
                    assertSame(alias, e.getValue(), ((ImageView) row.findViewById(R.id.mobileCircle)).getDrawable());
                    checked++;
                }
            }
        }
        // The keys are distinct plates, so each row matches at most one key; a total of six means
        // every row was checked exactly once.
        assertEquals(6, checked);
    }
}
