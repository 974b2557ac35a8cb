/*
 * Shows the user's notifications for the current day in a list and caches the fetched result in
 * Config.userNotification so later visits can reuse it. onViewCreated binds the views through
 * setViewRef. It then starts NotificationsTask only when nothing is cached or the refresh argument
 * is set. Pull-to-refresh and the remove-all button start the same fetch. The isRefresh flag is
 * shared by every fetch path, and onDestroy nulls the views that the async callbacks check before
 * touching anything.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.NotificationAdapter;
import com.obvatra.vts.infomobil.adapter.NotificationDateAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.UserNotification;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.NotificationRemoveAllTask;
import com.obvatra.vts.infomobil.task.NotificationsTask;
import com.obvatra.vts.infomobil.util.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationsFragment extends BaseFragment {

    /**
     * Set to the fragment whose views were most recently bound, so other code can reach it
     * statically; onDestroy clears it again.
     */
    public static NotificationsFragment instance;
    private RecyclerView recyclerView;
    private String startDate;
    private String endDate;
    public SwipeRefreshLayout swipeRefreshLayout;
    private NotificationAdapter notificationAdapter;
    /**
     * True while a fetch is running; the pull-to-refresh listener ignores gestures until the fetch
     * callback resets it.
     */
    private Boolean isRefresh = false;
    private TextView removeAll;


    /**
     * The refresh flag travels in the arguments bundle, and onViewCreated reads it to force a new
     * fetch even when a cached result exists.
     */
    public static NotificationsFragment newInstance(Boolean refresh) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh",refresh);
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public NotificationsFragment() {
        layoutId = R.layout.fragment_notifications;
    }


    @Override
    public void setViewRef(View rootView) {
        instance = this;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_notifications);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshNotifications);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        notificationAdapter = new NotificationAdapter(getContext());
        // Both bounds use dayStr's yyyy-MM-dd form. dayBefore with 0 days returns the same day, so
        // start and end are equal and the query covers only today.
        endDate = dayStr(new Date());
        startDate = dayStr(dayBefore(new Date(),0));
        removeAll = rootView.findViewById(R.id.removeAll);
        // Stays hidden until a fetch shows at least one item.
        removeAll.setVisibility(View.GONE);

        setRecyclerView();
        setSwipeRefreshLayoutListener();
        setRemoveAllListener();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        setViewRef(rootView);
        // setViewRef is called directly here, so every view field is bound before the fetch needs
        // swipeRefreshLayout and the adapter.
        if(Config.userNotification == null || (getArguments()!=null && getArguments().getBoolean("refresh",false)))
            NotificationsTask();
    }

    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Disabling the swipe-to-refresh if scrolling is not at the top
                boolean enable = false;
                // With no children there is nothing to compare, so refresh stays disabled.
                // Otherwise it is enabled only when the first laid-out child's top sits exactly at
                // 0, so a pull while scrolled down scrolls the list instead of refreshing.
                if(recyclerView != null && recyclerView.getChildCount() > 0) {
                    // Check if the first item is fully visible
                    boolean firstItemVisible = recyclerView.getChildAt(0).getTop() == 0;

                    enable = firstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        recyclerView.setAdapter(notificationAdapter);
        // When a cached day list exists, the adapter is filled from the cached notifications at
        // once, before any fetch finishes.
        if(Config.userNotificationDay != null )
        {
            notificationAdapter.UpdateData(Config.userNotification);
        }
    }

    /**
     * Moves d back by the given number of calendar days through Calendar, so 1 on the first of a
     * month lands on the previous month's last day; a negative count moves forward.
     */
    private static Date dayBefore(Date d, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, -day);
        return cal.getTime();
    }

    public String dayStr(Date currentDay)
    {
        // Locale.US keeps the formatted digits ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String endAt = sdf.format(currentDay);

        return endAt;
    }

    private void setSwipeRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A second pull while a fetch is running is dropped, so only one request
                        // is outstanding at a time.
                        if (isRefresh)
                            return;
                        isRefresh = true;

                        // Refresh items
                        NotificationsTask();

                    }
                });
    }

    public void NotificationsTask() {
        // Setting the flag here as well covers fetches started from onViewCreated or remove-all,
        // not only those started by a swipe.
        isRefresh = true;
        swipeRefreshLayout.setRefreshing(true);
        getRunner().executeAsync(new NotificationsTask(getContext(),startDate,endDate, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

                // A null layout means onDestroy already ran, so the callback stops before touching
                // any released view.
                if (swipeRefreshLayout == null)
                    return;

                isRefresh = false;
                swipeRefreshLayout.setRefreshing(false);

                // On failure the current items stay. The button shows only if items remain, and
                // the empty-list dialog appears only when nothing is listed.
                if (output == null) {
                    removeAll.setVisibility(notificationAdapter==null || notificationAdapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
                    if(notificationAdapter == null || notificationAdapter.getItemCount()==0){
                        AlertMessage();
                    }
                    return;
                }
                // The result replaces the shared cache, which a later visit reads in onViewCreated
                // and setRecyclerView.
                Config.userNotification = (UserNotification) output;
                notificationAdapter.UpdateData(Config.userNotification);
                removeAll.setVisibility(notificationAdapter.getItemCount()<=0 ? View.GONE : View.VISIBLE);

                if(notificationAdapter.getItemCount()==0){
                    AlertMessage();
                }
                // An empty day list resets the shared page size to 50. Otherwise the size is
                // raised to at least 50, the step is set to 50 and handler runs. A size of 120
                // stays 120, while 20 becomes 50.
                if(Config.userNotification.getUserNotificationDayList().size()==0) {
                    NotificationDateAdapter.notificationSize = 50;
                }
               else {
                    if (NotificationDateAdapter.notificationSize < 50)
                        NotificationDateAdapter.notificationSize = 50;
                    NotificationDateAdapter.addCount = 50;
                    handler();
               }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending async callbacks test swipeRefreshLayout for null to detect this teardown.
        recyclerView = null;
        startDate = null;
        endDate = null;
        swipeRefreshLayout = null;
        notificationAdapter = null;
        isRefresh = false;
        removeAll = null;
        instance = null;
    }

    private void setRemoveAllListener() {
        removeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The removal uses the same single-day range that the list was fetched with.
                getRunner().executeAsync(new NotificationRemoveAllTask(getContext(),startDate,endDate, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                        // A false result leaves the list untouched.
                        Boolean status = (Boolean) output;
                        if(!status) return;

                        if (swipeRefreshLayout == null)
                            return;

                        // The adapter's list is cleared right away so the screen empties before
                        // the new fetch returns.
                        notificationAdapter.myDataset1.clear();
                        notificationAdapter.notifyDataSetChanged();

                        removeAll.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(true);
                        // Refetching confirms the server state; with nothing left, that fetch
                        // opens the no-notifications dialog.
                        NotificationsTask();

                        Toast.makeText(getContext(),getContext().getResources().getString(R.string.all_notifications_removed),Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        });
    }

    /**
     * Tells the user the list is empty. Pressing OK also pops the back stack, so the screen closes
     * instead of staying blank.
     */
    private void AlertMessage() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("");
        String errorDesc = getContext().getResources().getString(R.string.no_notifications_message);

        alert.setMessage(errorDesc);
        alert.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface inf, int i) {
                inf.dismiss();
                getFragmentManager().popBackStack();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
        // When Config reports direction 1, the message and title are right-aligned after show(),
        // because the dialog's views exist only once it is shown.
        if(Config.getLayoutDirection() == 1){
            ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.RIGHT);
            // The title view is looked up by its framework id name, and that lookup may return
            // nothing, hence the null check.
            int resId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView title = dialog.findViewById(resId);
            if( title != null)
                title.setGravity(Gravity.RIGHT);
        }
    }
}
