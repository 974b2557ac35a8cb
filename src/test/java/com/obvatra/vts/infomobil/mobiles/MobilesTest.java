/*
 * Drives the mobiles tab, opened through MobileScreens.openTab, against the test server's six seed
 * vehicles. The tests cover the listed aliases and count, text search, the status and group
 * filters of the filter dialog, a filtered load that completes after the screen is left, and a row
 * tap that opens the map. Each test first calls openList, which stores the activity and waits
 * until both the total text and the laid-out row count show six. list and total look their views
 * up again on every call, so they always read what the activity shows at that moment.
 */
package com.obvatra.vts.infomobil.mobiles;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.mobiles.MobileScreens.openTab;
import static com.obvatra.vts.infomobil.mobiles.MobileScreens.row;
import static com.obvatra.vts.infomobil.mobiles.MobileScreens.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.ServiceConfig;
import com.obvatra.vts.infomobil.fragment.map.MapFragment;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The "mobiles" tab (a screen tall enough for every row): the stand-in's vehicles (seed user demo sees groups IST, ANK and IZM), search, filter, open on the map. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1000dp")
public class MobilesTest {

    /**
     * Aliases exactly as the rows show them, one without a dash suffix; containsAll below compares
     * whole strings in any order.
     */
    private static final List<String> ALL = Arrays.asList("34 ABC 101 - Ahmet Yılmaz", "34 DEF 202 - Elif Aydın",
            "34 GHI 303 - Murat Çelik", "06 JKL 404 - Zeynep Koç", "06 MNO 505", "35 PRS 606 - Can Öztürk");

    private MainActivity activity;

    /**
     * Found anew on each call, so a wait condition that uses it sees the current view, or null
     * while the tab's layout is not shown.
     */
    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerMobiles);
    }

    private String total() {
        return ((TextView) activity.findViewById(R.id.totalMobileNumber)).getText().toString();
    }

    private MainActivity openList() {
        activity = openTab(R.id.action_mobiles);
        // Three conditions are needed: the view exists, the count text has reached six, and six
        // rows are laid out. rowTexts reads only laid-out children, which is why the class asks
        // for a screen 1000dp tall.
        waitFor(() -> list() != null && total().equals("Total 6 vehicles") && list().getChildCount() == 6);
        return activity;
    }

    @Test
    public void listShowsTheServersVehiclesAndCount() {
        openList();
        // Together with containsAll of six distinct aliases, a size of exactly six means the list
        // holds those aliases and nothing else, with no duplicates.
        assertEquals(ALL.size(), rowTexts(list(), R.id.alias).size());
        assertTrue(rowTexts(list(), R.id.alias).containsAll(ALL));
    }

    @Test
    public void searchNarrowsListAndCount() {
        openList();
        com.obvatra.vts.infomobil.util.SearchView search = activity.findViewById(R.id.mobileSearch);
        // With submit false the query only changes the text. The lower-case query still matches
        // the capitalised alias, and idle lets the list update run before the count is read.
        search.setQuery("zeynep", false);
        idle();
        assertEquals("Total 1 vehicles", total());
        assertEquals(Arrays.asList("06 JKL 404 - Zeynep Koç"), rowTexts(list(), R.id.alias));
    }

    /** Status "moving" (41): the list and count come from the server's filtered answer. */
    @Test
    public void filterByStatusShowsServersFilteredList() {
        openList();
        Dialog filter = openFilter();
        // Choosing "moving" and then tapping the text applies the filter, which asks the server
        // instead of filtering locally.
        filter.findViewById(R.id.moving_mobiles).performClick();
        filter.findViewById(R.id.filterMobilesText).performClick();
        // The filtered answer arrives asynchronously, so the test waits for both the count text
        // and the rows to drop to two.
        waitFor(() -> total().equals("Total 2 vehicles") && list().getChildCount() == 2);
        assertEquals(41, Config.filter_status_code);
        assertTrue(rowTexts(list(), R.id.alias).containsAll(Arrays.asList("34 ABC 101 - Ahmet Yılmaz", "06 JKL 404 - Zeynep Koç")));
    }

    @Test
    public void filterByGroupShowsServersFilteredList() {
        openList();
        Dialog filter = openFilter();
        Spinner groups = filter.findViewById(R.id.spinner2);
        // Selects the group by its label. If no item matches, the selection stays unchanged and
        // the two-vehicle wait below cannot be met.
        for (int i = 0; i < groups.getCount(); i++) {
            if (groups.getItemAtPosition(i).equals("Ankara filosu")) {
                groups.setSelection(i);
            }
        }
        // Lets the spinner's selection callback run before the filter is applied.
        idle();
        filter.findViewById(R.id.filterMobilesText).performClick();
        waitFor(() -> total().equals("Total 2 vehicles") && list().getChildCount() == 2);
        // The label "Ankara filosu" leads to the group key ANK being kept as the active group
        // filter.
        assertEquals("ANK", Config.filter_group.getGroupKey());
        assertTrue(rowTexts(list(), R.id.alias).containsAll(Arrays.asList("06 JKL 404 - Zeynep Koç", "06 MNO 505")));
    }

    /** Back while the filtered list is still loading: its answer comes after the screen is gone. */
    @Test
    public void leavingWhileTheFilteredListLoadsKeepsItsAnswer() {
        openList();
        Dialog filter = openFilter();
        filter.findViewById(R.id.moving_mobiles).performClick();
        // The answer is held back until the screen is gone, as on a slow network.
        synchronized (ServiceConfig.getClient().dispatcher()) {
            // The tap enqueues the filtered request, and back leaves the screen while the client's
            // dispatcher monitor is still held.
            filter.findViewById(R.id.filterMobilesText).performClick();
            activity.onBackPressed();
            // Waiting inside the block guarantees the mobiles fragment is gone before any answer
            // can be delivered.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Mobiles") == null);
        }
        // Once the monitor is released, the late answer still replaces Config.mobileList with the
        // two moving vehicles, and the map stays on screen.
        waitFor(() -> Config.mobileList.size() == 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.viewlayout) instanceof MapFragment);
    }

    @Test
    public void rowOpensTheMapOnThatVehicle() {
        openList();
        // row first waits for at least one laid-out row. If no alias starts with the prefix, it
        // fails and lists the aliases it did see.
        row(list(), R.id.alias, "34 DEF 202").performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.viewlayout) instanceof MapFragment);
        // The tap leaves the tapped vehicle in Config.activeMobile and sets focusMobile.
        assertEquals("34 DEF 202", Config.activeMobile.getAlias());
        assertTrue(Config.focusMobile);
    }

    /**
     * Taps the filter button, idles so the dialog gets shown, and takes Robolectric's latest
     * dialog. The isShowing check guards against getting an earlier dialog that has already been
     * dismissed.
     */
    private Dialog openFilter() {
        activity.findViewById(R.id.filterMobiles).performClick();
        idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        return filter;
    }
}
