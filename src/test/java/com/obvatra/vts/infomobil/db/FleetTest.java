/*
 * Robolectric tests that run the app's fleet tasks through TestServer.run against the seeded test
 * server and check what each task hands its delegate. Every test starts logged in as the
 * full-access seed user from setUp. Several tasks take the vehicle from a Config static field
 * (activeMobile, selectedMobileTrip, selectedMobilePerformance), so that field is set before the
 * task is built. Expected counts, names and figures are those of the seed data, with dates taken
 * relative to today.
 */
package com.obvatra.vts.infomobil.db;

import static com.obvatra.vts.infomobil.TestServer.MOVING;
import static com.obvatra.vts.infomobil.TestServer.PASSWORD;
import static com.obvatra.vts.infomobil.TestServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvatra.vts.infomobil.TestServer;
import com.obvatra.vts.infomobil.model.DrivePerformance;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.Position;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.model.TripData;
import com.obvatra.vts.infomobil.model.TripSummaryInfo;
import com.obvatra.vts.infomobil.task.AddMobileTask;
import com.obvatra.vts.infomobil.task.FetchGroupMobilesAccordingToStatusTask;
import com.obvatra.vts.infomobil.task.FetchGroupsTask;
import com.obvatra.vts.infomobil.task.FetchPerformanceScoresTask;
import com.obvatra.vts.infomobil.task.FetchPositionsTask;
import com.obvatra.vts.infomobil.task.FetchSingleMobileTask;
import com.obvatra.vts.infomobil.task.FetchTripSummaryInfoTask;
import com.obvatra.vts.infomobil.task.FetchTripsTask;
import com.obvatra.vts.infomobil.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

/** Groups and vehicles, one vehicle, trips, positions, performance, adding a vehicle. */
@RunWith(RobolectricTestRunner.class)
public class FleetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An ISO yyyy-MM-dd string, used as a range bound and, with its dashes removed, as the date
     * part of yyyyMMddHHmmss stamps.
     */
    private final String today = LocalDate.now().toString();

    @Before
    public void setUp() {
        TestServer.login(context, USER, PASSWORD);
    }

    /**
     * Only the id is set on this Mobile.
     */
    private static Mobile mobile(long id) {
        Mobile m = new Mobile();
        m.setMobile(id);
        return m;
    }

    @SuppressWarnings("unchecked")
    private List<String> aliases(String group, int status) {
        // run returns Object, so the task's list is cast here; the aliases come back in the order
        // the task returns them.
        List<Mobile> list = (List<Mobile>) TestServer.run(d -> new FetchGroupMobilesAccordingToStatusTask(context, group, status, d));
        return list.stream().map(Mobile::getAlias).collect(Collectors.toList());
    }

    @Test
    public void groupsThenVehiclesByStatusAndGroup() {
        TestServer.run(d -> new FetchGroupsTask(context, d));
        assertEquals(3, Config.groupList.size());
        assertEquals("IST", Config.groupList.get(0).getGroupKey());
        assertTrue(Config.groupList.get(0).getMobiles().size() >= 3);

        // The group can be named by its key or by its full name, and both give the same single
        // moving vehicle of that group.
        assertEquals(List.of("06 JKL 404"), aliases("ANK", Mobile.MOBILE_STATUS_MOVING));
        assertEquals(List.of("06 JKL 404"), aliases("Ankara", Mobile.MOBILE_STATUS_MOVING));
        // With no group, the single idling vehicle of the seed is returned.
        assertEquals(List.of("34 DEF 202"), aliases(null, Mobile.MOBILE_STATUS_ROLANTED));
        assertEquals(List.of("06 MNO 505"), aliases("ANK", Mobile.MOBILE_STATUS_PASSIVE));
    }

    @Test
    public void groupsReceivedOnTheLastTryStillGetTheirVehicles() {
        // All tries but the last are answered with HTTP 503, so this passes only if the task keeps
        // trying up to call_count times and still fills each group's vehicles from the one good
        // answer.
        TestServer.failNext("usergroups", ServiceConfig.call_count - 1);
        TestServer.run(d -> new FetchGroupsTask(context, d));
        assertEquals(3, Config.groupList.size());
        assertTrue(Config.groupList.get(0).getMobiles().size() >= 3);
    }

    @Test
    public void oneVehicleAndItsDay() {
        Config.activeMobile = mobile(MOVING);
        SingleMobile one = (SingleMobile) TestServer.run(d -> new FetchSingleMobileTask(context, d));
        assertEquals("34 ABC 101", one.getAlias());
        assertEquals("Istanbul", one.getGroupname());

        // This task takes its date as ddMMyyyy, unlike the ISO dates the other tasks here take.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        TripSummaryInfo day = (TripSummaryInfo) TestServer.run(d -> new FetchTripSummaryInfoTask(context, date, String.valueOf(MOVING), d));
        assertEquals(32.5, day.getDistance(), 0.01);
        assertEquals(93, day.getDuration(), 0);
        assertEquals(104, day.getSpeedMax(), 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tripsOfADayAndTheirPositions() {
        Config.selectedMobileTrip = mobile(MOVING);
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // The range from today to tomorrow holds only today's trips of the moving vehicle, and the
        // seed has two of them.
        List<TripData> trips = (List<TripData>) TestServer.run(d -> new FetchTripsTask(context, today, tomorrow, d));
        assertEquals(2, trips.size());
        TripData second = trips.get(1);
        // The start stamp is yyyyMMddHHmmss, so the second trip starts at 09:10:00 today.
        assertEquals(today.replace("-", "") + "091000", second.getStartPosTimeStamp());
        assertEquals(17.9, second.getDistanceGps(), 0.01);
        assertEquals(48, second.getDeltaTime(), 0);

        // The window is that trip's own span: it starts at 09:10 and lasts 48 minutes, so it ends
        // at 09:58.
        FetchPositions positions = (FetchPositions) TestServer.run(d ->
                new FetchPositionsTask(context, today + " 09:10:00", today + " 09:58:00", d));
        List<Position> list = positions.getPositionList();
        assertEquals(10, list.size());
        assertEquals("Kadıköy, İstanbul", list.get(0).getLocation());
        assertEquals("Beşiktaş, İstanbul", list.get(9).getLocation());
    }

    @Test
    public void performanceOfAWeekAndOfAnEmptyRange() {
        Config.selectedMobilePerformance = mobile(MOVING);
        String weekAgo = LocalDate.now().minusDays(7).toString();
        DrivePerformance week = (DrivePerformance) TestServer.run(d -> new FetchPerformanceScoresTask(context, weekAgo, today, d));
        assertEquals(79, week.getUserScore());
        assertEquals(5, week.getTotalRow());
        assertEquals(4, week.getEvents().size());

        String yearAgo = LocalDate.now().minusYears(1).toString();
        // A range with no data makes the task hand null rather than an empty result.
        assertNull(TestServer.run(d -> new FetchPerformanceScoresTask(context, yearAgo, yearAgo, d)));
    }

    @Test
    public void addingAVehicleWorksOncePerDevice() {
        TestServer.login(context, "owner", "owner123");
        // Status 1 means the device was added under the new plate.
        AddMobile added = (AddMobile) TestServer.run(d -> new AddMobileTask(context, "356938035649004", "35 YEN 04", d));
        assertEquals(1, added.getStatusCode());
        AddMobile again = (AddMobile) TestServer.run(d -> new AddMobileTask(context, "356938035649004", "35 YEN 04", d));
        // Adding the same device a second time gives -1.
        assertEquals(-1, again.getStatusCode());
        AddMobile unknown = (AddMobile) TestServer.run(d -> new AddMobileTask(context, "111", "35 YEN 99", d));
        // An unknown device number gives 0.
        assertEquals(0, unknown.getStatusCode());
        // The added vehicle then shows up among all vehicles of the IZM group.
        assertTrue(aliases("IZM", Mobile.MOBILE_STATUS_ALL).contains("35 YEN 04"));
    }
}
