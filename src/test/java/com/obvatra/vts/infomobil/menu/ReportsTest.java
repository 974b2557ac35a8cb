/*
 * Tests the reports screens of the menu. The trip list report is reached through the report groups
 * list, whose rows hold nested lists of reports. openTripReport signs in with the HMS map so the
 * vehicle lists are loaded before the form opens. One test uses the Google variant instead, to
 * check that the form refuses to open without those lists. The PDF test follows the create button
 * to a chooser intent and reads the file it points to under Utils.getRootDirPath.
 */
package com.obvatra.vts.infomobil.menu;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static com.obvatra.vts.infomobil.menu.MenuScreens.openMenu;
import static com.obvatra.vts.infomobil.menu.MenuScreens.row;
import static com.obvatra.vts.infomobil.menu.MenuScreens.tap;
import static com.obvatra.vts.infomobil.menu.MenuScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Menu → Reports: the list, the selection form, the link and the PDF handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReportsTest {

    /** The app's statics outlive a test: later tests expect the Google variant again. */
    @After
    public void googleVariantAgain() {
        Config.IS_HMS = false;
    }

    private static MainActivity openTripReport() {
        // With hms true, openMenu also waits for Config.mobileList and Config.groupList to be
        // filled.
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, true);
        tapTripReport(activity);
        waitFor(() -> activity.findViewById(R.id.createButton) != null);
        assertEquals("Sefer listesi", ((TextView) activity.findViewById(R.id.reportTitleReports)).getText().toString());
        return activity;
    }

    private static void tapTripReport(MainActivity activity) {
        tap(activity, R.id.reports);
        RecyclerView groups = activity.findViewById(R.id.recyclerReports);
        // The group row starting with "Sefer" holds its own list of reports, which is searched
        // next.
        RecyclerView reports = row(groups, R.id.rgName, "Sefer").findViewById(R.id.reports_rw);
        // Report names start with a tab, so the search text includes one.
        row(reports, R.id.reportName, "\tSefer listesi").findViewById(R.id.reportLayout).performClick();
    }

    @Test
    public void aReportOpenedBeforeTheVehicleListsAreLoadedTellsTheUserAndCloses() {
        // Google path: the map that loads the vehicle lists never arrives here.
        MainActivity activity = openMenu(TestServer.USER, TestServer.PASSWORD, false);
        tapTripReport(activity);
        waitForToast("Mobile not found");
        // The form closes back to the list: the create button is gone and the groups list is
        // present.
        waitFor(() -> activity.findViewById(R.id.createButton) == null && activity.findViewById(R.id.recyclerReports) != null);
    }

    @Test
    public void createIsRefusedWithoutAVehicleOrWithTheEndBeforeTheStart() {
        MainActivity activity = openTripReport();
        tap(activity, R.id.createButton);
        // No vehicle is selected yet, so create is refused for that reason first.
        waitForToast("Select mobile error");

        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(4);
        waitFor(() -> activity.findViewById(R.id.dateLayout).isShown());
        // Tomorrow in dd.MM.yyyy becomes the start date, so the start lies after the end date and
        // create is refused.
        String tomorrow = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 86_400_000L));
        ((TextView) activity.findViewById(R.id.startDateReports)).setText(tomorrow);
        tap(activity, R.id.createButton);
        waitForToast("The end date is before the start date");
    }

    @Test
    public void reportForAVehicleIsSavedAsPdfAndOfferedToAViewer() throws Exception {
        MainActivity activity = openTripReport();
        tap(activity, R.id.spinnerMobilesReport);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView cars = sheet.findViewById(R.id.recyclerCars);
        // The vehicle sheet is the latest dialog. A vehicle row is chosen by its text, and the
        // sheet is confirmed with okButton.
        row(cars, R.id.textCellFrame, "34 ABC 101").findViewById(R.id.cellFrame).performClick();
        sheet.findViewById(R.id.okButton).performClick();
        idle();
        assertEquals("34 ABC 101", ((TextView) activity.findViewById(R.id.selected_mobile)).getText().toString());

        tap(activity, R.id.createButton);
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls for, since a lambda
        // cannot assign a local variable.
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the actual view intent in EXTRA_INTENT.
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("com.example.vehicletracker.fileprovider", view.getData().getAuthority());
        // The file is found by taking the URI's last path segment under the app's root directory.
        File pdf = new File(Utils.getRootDirPath(activity), view.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to exactly one char, so the "%PDF" header check works on
        // binary content.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
