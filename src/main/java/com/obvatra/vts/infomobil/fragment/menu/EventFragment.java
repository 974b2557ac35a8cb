/*
 * Shows a pull-to-refresh list of events under today's date. setViewRef finds the views, builds
 * the adapter and attaches the list and swipe listeners; EventTask then fetches in the background.
 * Its callback stops the spinner, stores the result in the shared Config.events and feeds that
 * same list to the adapter. Item clicks index into Config.events, so it and the adapter must hold
 * one list. The isRefresh flag keeps a swipe from starting a second fetch while one runs.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.EventAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Event;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.EventTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;
import com.obvatra.vts.infomobil.util.ItemClickSupport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private EventAdapter eventAdapter;

    private Boolean isRefresh = false;

    private TextView date;

    {
        layoutId = R.layout.fragment_events;
    }

    /**
     * Marks a fetch as running and shows the spinner, then hands an EventTask to the runner; the
     * callback below resets the flag and spinner when the task finishes.
     */
    private void EventTask() {
        isRefresh = true;
        swipeRefreshLayout.setRefreshing(true);

        getRunner().executeAsync(new EventTask(getContext(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // onDestroy nulls the views, so a result arriving after the fragment is destroyed
                // is dropped here before anything touches them.
                if (EventFragment.getSwipeRefreshLayout(EventFragment.this) == null) return;

                EventFragment.setIsRefresh(EventFragment.this, false);
                EventFragment.getSwipeRefreshLayout(EventFragment.this).setRefreshing(false);

                // The spinner and flag are reset before this check, so a failed fetch (null
                // output) still lets the user swipe again; the previous list stays on screen.
                if(output == null) return;

                // Cached statically so item clicks can find the tapped event by position, and so a
                // later visit shows the list before its own fetch returns.
                Config.events = (List<Event>) output;

                getEventAdapter(EventFragment.this).UpdateData((List<Event>) output);

                EventFragment.this.handler();
            }
        }));
    }

    public static EventFragment newInstance() {
        Bundle args = new Bundle();

        EventFragment fragment = new EventFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL,false)
        );

        recyclerView.setAdapter(eventAdapter);
        
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {

                // Position indexes Config.events directly; this holds because the adapter is only
                // ever fed that same list, here in setRecyclerView and in the fetch callback.
                Config.selectedEvent = Config.events.get(position);

                // Config.IS_HMS picks between the two detail fragment variants; the chosen event
                // is handed over through Config.selectedEvent, since the bundle passed is null.
                if(Config.IS_HMS)
                    MainActivity.Current.changeFragment(EventDetailHMSFragment.newInstance(), "EventDetail", "EventDetailFragment", null);
                else
                    MainActivity.Current.changeFragment(EventDetailFragment.newInstance(), "EventDetail", "EventDetailFragment", null);
            }
        });


        // Events cached by an earlier fetch appear at once; the fetch started in onViewCreated
        // replaces them when it returns.
        if(Config.events != null)
            eventAdapter.UpdateData(Config.events);
    }

    public String dayStr() {
        //Bugünün tarihini "gg Ay yyyy" biçiminde döndürür
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String dateStr = "";
        try {
            Date date = new Date();
            dateStr = dateFormat.format(date).toString();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        // The dd-MM-yyyy pattern yields three dash-separated parts: index 0 is the two-digit day,
        // 1 the two-digit month number that Config.monthString turns into a name, 2 the four-digit
        // year.
        String[] dateStrArr = dateStr.split("-");
        String day = dateStrArr[0];
        String month = dateStrArr[1];
        String year = dateStrArr[2];

        return day + " " + Config.monthString(month, getActivity()) + " " + year;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.recyclerView = null;
        this.swipeRefreshLayout = null;
        this.eventAdapter = null;
        this.isRefresh = false;
        this.date = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setViewRef must run first: EventTask calls setRefreshing on swipeRefreshLayout, which is
        // only assigned there.
        setViewRef(view);
        EventTask();
    }

    @Override
    public void setViewRef(View view) {
        this.recyclerView = view.findViewById(R.id.recycler_events);
        this.swipeRefreshLayout = view.findViewById(R.id.swiperefreshEvents);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        this.date = view.findViewById(R.id.dateEvents);
        this.eventAdapter = new EventAdapter(getContext());

        setEventDate();
        setRecyclerView();
        setSwipeRefreshLayoutListener();
    }

    public static EventAdapter getEventAdapter(EventFragment fragment) {
        return fragment.eventAdapter;
    }

    public static Boolean getIsRefresh(EventFragment fragment) {
        return fragment.isRefresh;
    }
    public static SwipeRefreshLayout getSwipeRefreshLayout(EventFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    public static void setIsRefresh(EventFragment fragment, Boolean isRefresh) {
        fragment.isRefresh = isRefresh;
    }

    public static void refreshEvents(EventFragment fragment) {
        fragment.EventTask();
    }

    private void setEventDate() {
        this.date.setText(dayStr());
    }

    private void setSwipeRefreshLayoutListener() {
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores swipes while a fetch is running; EventTask sets the flag itself too, so
                // the fetch started from onViewCreated also blocks swipes.
                if(getIsRefresh(EventFragment.this))
                    return;

                setIsRefresh(EventFragment.this, true);
                refreshEvents(EventFragment.this);
            }
        });
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
