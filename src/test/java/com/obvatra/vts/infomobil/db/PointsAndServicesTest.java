/*
 * Runs the customer-point, report, support-message and address-suggestion tasks against the test
 * server, signed in as the seed user before each test. Each test builds a task inside
 * TestServer.run and casts the untyped result to the type that task yields: a Boolean, a list, or
 * a reply object with an error description. The point test needs its calls in order, because the
 * server keeps state between them. The id read back after the add is reused for the update and
 * both deletes. The report test builds the report URL itself from ServiceConfig's service URL and
 * the token the login left there.
 */
package com.obvatra.vts.infomobil.db;

import static com.obvatra.vts.infomobil.TestServer.PASSWORD;
import static com.obvatra.vts.infomobil.TestServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.model.ReportGroup;
import com.obvatra.vts.infomobil.task.AddPointTask;
import com.obvatra.vts.infomobil.task.DeletePointTask;
import com.obvatra.vts.infomobil.task.FetchReportLinkTask;
import com.obvatra.vts.infomobil.task.GeocoderTask;
import com.obvatra.vts.infomobil.task.PointsTask;
import com.obvatra.vts.infomobil.task.ReportsTask;
import com.obvatra.vts.infomobil.task.SupportSendInfoTask;
import com.obvatra.vts.infomobil.task.UpdatePointTask;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Customer points, reports, support messages and address suggestions. */
@RunWith(RobolectricTestRunner.class)
public class PointsAndServicesTest {
    /**
     * Robolectric's application, passed as the Context to every task.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts signed in, so the tasks below find a session token in ServiceConfig.
        TestServer.login(context, USER, PASSWORD);
    }

    @SuppressWarnings("unchecked")
    private CustomerPoint point(String name) {
        // Fetches the whole point list from the server on every call and returns the first point
        // whose name matches exactly, or null when none does. A lookup after a delete therefore
        // sees the server's current list, not a cached one.
        for (CustomerPoint p : (List<CustomerPoint>) TestServer.run(d -> new PointsTask(context, d)))
            if (p.getName().equals(name))
                return p;
        return null;
    }

    @Test
    public void pointIsAddedUpdatedAndDeleted() {
        // Coordinates, tolerance and the last numeric argument are all passed as strings. A true
        // result means the server accepted the new point.
        assertTrue((Boolean) TestServer.run(d -> new AddPointTask(context, "Test Nokta", "41.0123", "29.0456", "500", "3", d)));
        CustomerPoint added = point("Test Nokta");
        // The tolerance sent as "500" must come back as exactly 500, since the delta is 0.
        assertEquals(500, added.getTolerance(), 0);
        // The id the server assigned, turned into the string form that the update and delete tasks
        // take.
        String id = String.valueOf(added.getId());

        // The tolerance is sent as "150.0" this time, and it must still compare equal to the
        // integer 150 below.
        assertTrue((Boolean) TestServer.run(d -> new UpdatePointTask(context, "Test Nokta 2", "41.0123", "29.0456", id, "150.0", "4", d)));
        // This checks Config.customerPointList rather than fetching again, so the update task
        // itself must leave the app's cached list holding the renamed point.
        assertTrue(Config.customerPointList.stream().anyMatch(p -> p.getName().equals("Test Nokta 2") && p.getTolerance() == 150));

        assertTrue((Boolean) TestServer.run(d -> new DeletePointTask(context, id, d)));
        assertEquals(null, point("Test Nokta 2"));
        // A second delete of the same id must report false, so the delete task reports failure for
        // a point that no longer exists.
        assertFalse((Boolean) TestServer.run(d -> new DeletePointTask(context, id, d)));
    }

    @Test
    public void userWithoutRightgeoCannotAddPoints() {
        // Logging in again replaces the session with the viewer account. SessionTest shows that
        // account's getRightGeo() as 0, and here its add is refused.
        TestServer.login(context, TestServer.VIEWER, TestServer.VIEWER_PASSWORD);
        assertFalse((Boolean) TestServer.run(d -> new AddPointTask(context, "Viewer Nokta", "41.0", "29.0", "500", "1", d)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportListThenLinkToAPdf() throws Exception {
        // The seed data has two report groups. The first group's first report supplies the row
        // number for the link.
        FetchReportListWithGroup lists = (FetchReportListWithGroup) TestServer.run(d -> new ReportsTask(context, d));
        List<ReportGroup> groups = lists.getReportGroupList();
        assertEquals(2, groups.size());
        // rowno becomes the path segment after "reports", giving a URL of the form
        // serviceURL/reports/<rowno>?token=…&start_date=…&end_date=…&mobiles=….
        int rowno = (int) groups.get(0).getReport().get(0).getRowno();

        // LocalDate.toString gives the yyyy-MM-dd form, so the period covers today from 00:00:00
        // to 23:59:59. HttpUrl encodes the spaces in these query values.
        String day = LocalDate.now().toString();
        HttpUrl.Builder b = HttpUrl.get(ServiceConfig.serviceURL).newBuilder().addPathSegment("reports").addPathSegment(String.valueOf(rowno));
        b.addQueryParameter("token", ServiceConfig.Token).addQueryParameter("start_date", day + " 00:00:00")
                .addQueryParameter("end_date", day + " 23:59:59");
        // The two vehicle ids are joined with "-". The refused call below depends on this form
        // when it swaps "-1003" for "-9999".
        String url = b.addQueryParameter("mobiles", TestServer.MOVING + "-" + TestServer.STOPPED).build().toString();
        FetchReportLink link = (FetchReportLink) TestServer.run(d -> new FetchReportLinkTask(context, url, d));
        // An empty error description means the server produced a link.
        assertEquals("", link.getErrorDesc());
        // The link is fetched directly with a new OkHttpClient, outside the app's tasks. The
        // try-with-resources block closes the response.
        try (Response pdf = new OkHttpClient().newCall(new Request.Builder().url(link.getReportLink()).build()).execute()) {
            assertEquals("application/pdf", pdf.header("Content-Type"));
            String body = pdf.body().string();
            // "%PDF-" is the header every PDF file starts with. Both vehicles' aliases must then
            // appear in the body text.
            assertTrue(body.startsWith("%PDF-"));
            assertTrue(body.contains("34 ABC 101") && body.contains("34 GHI 303"));
        }

        FetchReportLink refused = (FetchReportLink) TestServer.run(d -> new FetchReportLinkTask(context, url.replace("-1003", "-9999"), d));
        // An unknown id in the vehicle list refuses the whole report, and the error names the
        // offending id.
        assertEquals("Unknown vehicle 9999", refused.getErrorDesc());
    }

    @Test
    public void supportMessageIsAcceptedWhenNotEmpty() {
        // The accepted message is recognised by an error description of exactly "Success".
        SupportSendInfo sent = (SupportSendInfo) TestServer.run(d -> new SupportSendInfoTask(context, "1", "demo@obvatra.example", "905321112233", "Harita yavaş - demo - Deniz Demir - OBV01", d));
        assertEquals("Success", sent.getErrorDesc());
        SupportSendInfo empty = (SupportSendInfo) TestServer.run(d -> new SupportSendInfoTask(context, "1", "demo@obvatra.example", "905321112233", "", d));
        // For the empty message, only the absence of "Success" is checked, so any other
        // description passes.
        assertFalse(empty.getErrorDesc().contains("Success"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addressSuggestionsMatchTheKeyword() {
        // The ASCII keyword "besiktas" finds a name spelled with Turkish letters, so the match
        // does not depend on those letters. Exactly one address matches near the given point, even
        // though up to 10 were allowed.
        List<Address> found = (List<Address>) TestServer.run(d -> new GeocoderTask(context, "besiktas", "41.04", "29.0", 10, d));
        assertEquals(1, found.size());
        assertEquals("Beşiktaş Meydanı, Beşiktaş, İstanbul", found.get(0).getName());
        // "meydan" fits both seeded squares. With the reference point set in Ankara and a limit of
        // 2, the Ankara square must come first, i.e. the one nearer the given coordinates.
        List<Address> nearest = (List<Address>) TestServer.run(d -> new GeocoderTask(context, "meydan", "39.92", "32.85", 2, d));
        assertEquals("Kızılay Meydanı, Çankaya, Ankara", nearest.get(0).getName());
    }
}
