/*
 * Tests the customer points screens of the menu: adding a point picked on the map, renaming a
 * point, and hiding the add path from a user without the geo right. Results are read back from the
 * static Config.customerPointList through point. Each test that changes server data undoes the
 * change itself by running DeletePointTask or UpdatePointTask through TestServer.run.
 */
package com.obvatra.vts.infomobil.menu;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.menu.MenuScreens.openMenu;
import static com.obvatra.vts.infomobil.menu.MenuScreens.row;
import static com.obvatra.vts.infomobil.menu.MenuScreens.tap;
import static com.obvatra.vts.infomobil.menu.MenuScreens.type;
import static com.obvatra.vts.infomobil.menu.MenuScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.menu.AddPointFragment;
import com.obvatra.vts.infomobil.fragment.menu.PointsFragment;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.task.DeletePointTask;
import com.obvatra.vts.infomobil.task.UpdatePointTask;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Menu → Points: the list, adding (location from the map picker), updating, and the geo right. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class PointsTest {

    /** The app's statics outlive a test: later tests expect the Google variant again. */
    @After
    public void googleVariantAgain() {
        Config.IS_HMS = false;
    }

    /**
     * Returns the first point whose name matches exactly, or null. Config.customerPointList must
     * be non-null here, which the caller waits for first.
     */
    private static CustomerPoint point(String name) {
        for (CustomerPoint p : Config.customerPointList)
            if (p.getName().equals(name))
                return p;
        return null;
    }

    @Test
    public void addNeedsANameThenSavesThePointPickedOnTheMap() {
        // The HMS map stand-in answers getMapAsync, so the picker's marker exists.
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, true);
        tap(activity, R.id.points);
        RecyclerView list = activity.findViewById(R.id.recyclerPoints);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        tap(activity, R.id.addButton);
        // Opens the map picker. okChooseLoc confirms the picked place, after which pointLoc shows
        // it as two values joined by ", ".
        tap(activity, R.id.selectOnMapUpdate2);
        tap(activity, R.id.okChooseLoc);
        waitFor(() -> activity.findViewById(R.id.pointLoc).isShown()
                && ((TextView) activity.findViewById(R.id.pointLoc)).getText().toString().contains(", "));

        tap(activity, R.id.savePoint);
        // idle runs the pending main-looper work, so any toast would already be recorded before
        // the null check.
        idle();
        assertNull("an empty name sends nothing", ShadowToast.getTextOfLatestToast());
        // The add screen is still visible, which shows that the save was refused.
        assertTrue(AddPointFragment.instance.isVisible());

        type(activity, R.id.point_name, "Test Depo");
        tap(activity, R.id.savePoint);
        waitForToast("Point added");
        waitFor(() -> PointsFragment.instance != null && Config.customerPointList != null && point("Test Depo") != null);
        CustomerPoint added = point("Test Depo");
        // The test enters no tolerance, so the saved point must carry 500.
        assertEquals(500, added.getTolerance(), 0);
        // Deletes the added point so that reruns and other tests see the seed list. The id is sent
        // as an integer string.
        TestServer.run(d -> new DeletePointTask(activity, String.valueOf((int) added.getId()), d));
    }

    @Test
    public void updateSavesTheNewName() {
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, false);
        tap(activity, R.id.points);
        RecyclerView list = activity.findViewById(R.id.recyclerPoints);
        row(list, R.id.pointName, "Merkez Depo").findViewById(R.id.front_layout).performClick();
        // The row click stores the chosen point in Config.selectedPoint. Its values are kept so
        // the point can be restored afterwards.
        CustomerPoint p = Config.selectedPoint;
        type(activity, R.id.pointNameTextUpdatePoint, "Merkez Depo 2");
        tap(activity, R.id.sendUpdatePoint);
        try {
            waitForToast("Point updated");
            // After a successful update, the cancel button's text reads "Back".
            assertEquals("Back", ((TextView) activity.findViewById(R.id.cancelUpdatePoint)).getText().toString());
            assertTrue(Config.customerPointList.stream().anyMatch(c -> c.getName().equals("Merkez Depo 2")));
        } finally {
            // Restores the name "Merkez Depo" with the other values read before the change, even
            // when an assertion failed.
            TestServer.run(d -> new UpdatePointTask(activity, "Merkez Depo", String.valueOf(p.getLatitude()), String.valueOf(p.getLongitude()),
                    String.valueOf((int) p.getId()), String.valueOf(p.getTolerance()), String.valueOf((int) p.getTyp()), d));
        }
    }

    @Test
    public void withoutTheGeoRightPointsCannotBeAdded() {
        MainActivity activity = openMenu(TestServer.VIEWER, TestServer.VIEWER_PASSWORD, false);
        // The viewer has no geo right, so the menu hides the points entry.
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_points).getVisibility());
        // Even opened directly, the list offers no add button.
        activity.changeFragment(PointsFragment.newInstance(), "Points", "PointsFragment", null);
        waitFor(() -> activity.findViewById(R.id.addButton) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.addButton).getVisibility());
    }
}
