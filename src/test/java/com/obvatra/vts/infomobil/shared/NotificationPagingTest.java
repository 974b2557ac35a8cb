/*
 * Checks paging of the notifications list without the server. show hosts a RecyclerView with one
 * NotificationAdapter in a plain Activity, sets NotificationDateAdapter's static page size and
 * step to 50, and loads data built by today, which makes one day of count notifications dated
 * today. One test checks that a day of 60 shows 50, and then all 60 after load more. The other
 * puts a 3-item day before a 60-item day and checks that the second day still starts at 50.
 */
package com.obvatra.vts.infomobil.shared;

import static com.obvatra.vts.infomobil.TestServer.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.NotificationAdapter;
import com.obvatra.vts.infomobil.adapter.NotificationDateAdapter;
import com.obvatra.vts.infomobil.model.Notification;
import com.obvatra.vts.infomobil.model.UserNotification;
import com.obvatra.vts.infomobil.model.UserNotificationDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class NotificationPagingTest {

    @Test
    public void aDayOfSixtyShowsFiftyThenLoadMoreShowsTheRest() {
        RecyclerView list = show(today(60));

        // Each child is one day, and its nested recycler holds that day's notifications.
        View day = list.getChildAt(0);
        RecyclerView dayList = day.findViewById(R.id.notificationDayRecycler);
        View loadMore = day.findViewById(R.id.load_more);
        // The label is "Today" because today builds its notifications with the current date.
        assertEquals("Today", ((TextView) day.findViewById(R.id.day)).getText().toString());
        assertEquals(50, dayList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        // One tap reaches all 60: 50 are shown and 10 remain, fewer than the 50 step, so the
        // button is then hidden.
        loadMore.performClick();
        idle();
        assertEquals(60, dayList.getAdapter().getItemCount());
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    /** A short day lowers nothing for the day after it: that one still shows its first fifty. */
    @Test
    public void aShortDayDoesNotShortenTheNextDay() {
        UserNotification days = today(3);
        // Appends the 60-item day after the 3-item day. Both days carry today's date.
        days.getUserNotificationDayList().addAll(today(60).getUserNotificationDayList());
        RecyclerView list = show(days);

        View next = list.getChildAt(1);
        assertEquals(3, ((RecyclerView) list.getChildAt(0).findViewById(R.id.notificationDayRecycler)).getAdapter().getItemCount());
        assertEquals(50, ((RecyclerView) next.findViewById(R.id.notificationDayRecycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, next.findViewById(R.id.load_more).getVisibility());
    }

    /** As the notifications screen sets it up: one adapter, the page size reset to 50 after a load. */
    private static RecyclerView show(UserNotification notifications) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        NotificationAdapter adapter = new NotificationAdapter(host);
        list.setAdapter(adapter);
        // Both values are static and shared by every day adapter, so they are reset before each
        // load to keep earlier tests from carrying over.
        NotificationDateAdapter.notificationSize = 50;
        NotificationDateAdapter.addCount = 50;
        adapter.UpdateData(notifications);
        idle();
        return list;
    }

    private static UserNotification today(int count) {
        // The yyyyMMdd date is followed by "0931" and two seconds digits, making a yyyyMMddHHmmss
        // stamp. i % 60 keeps the seconds within 00 to 59, and rowno 7000 + i keeps row numbers
        // distinct.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        List<Notification> notifications = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            notifications.add(new Gson().fromJson("{\"rowno\":" + (7000 + i) + ",\"alias\":\"34 ABC 101\",\"eventCodeDesc\":\"Speed limit exceeded\","
                    + "\"posTimeStamp\":\"" + date + "0931" + String.format("%02d", i % 60) + "\",\"lbsLocation\":\"D-100,Uskudar;Istanbul\"}", Notification.class));
        }
        UserNotificationDay day = new UserNotificationDay();
        day.setDate(date);
        day.setNotificationList(notifications);
        UserNotification userNotification = new UserNotification();
        userNotification.setUserNotificationDayList(new ArrayList<>(Collections.singletonList(day)));
        return userNotification;
    }
}
