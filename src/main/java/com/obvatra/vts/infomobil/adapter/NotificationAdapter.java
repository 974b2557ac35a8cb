/*
 * Lists notification days, each row holding its own nested NotificationDateAdapter that shows that
 * day's notifications. UpdateData replaces the static day list. Each bind sets the day heading,
 * shows or hides the load-more button, and hands the day's list to the nested adapter.
 * NotificationDateAdapter.notificationSize is a static display limit shared by every nested
 * adapter; the load-more click raises it by addCount and refreshes that row. The static context
 * set in the constructor is what the static holder class uses for strings and for building nested
 * adapters, so an adapter must be constructed before any holder is created.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Notification;
import com.obvatra.vts.infomobil.model.UserNotification;
import com.obvatra.vts.infomobil.model.UserNotificationDay;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//main notification adapter  in the main notification fragment
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Static, so each new adapter replaces it for all holders. The static MyViewHolder has no
     * other way to reach a Context.
     */
    private static Context context;

    private String endDate;
    private String startDate;

    public NotificationAdapter instance;

    //list of notification list by day
    public static List<UserNotificationDay> myDataset1 = new ArrayList<>();

    public NotificationAdapter(Context context)
    {
        this.context = context;
        instance = this;
    }

    //update the recycler view with the list of UserNotificationDay list
    public void UpdateData(UserNotification m)
    {
        // The day list is static, so clearing it here also changes what any other instance binds.
        myDataset1.clear();
        myDataset1.addAll(m.getUserNotificationDayList());
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        onBindViewHolder((MyViewHolder) holder,position);
    }

    //view holder class for notifications
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_cell, parent, false);

        return new MyViewHolder(view);
    }

    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        holder.setData(myDataset1.get(position));

        // With the limit at 50, a day of 50 notifications hides the button and a day of 51 shows
        // it.
        if(myDataset1.get(position).getNotificationList().size() <= NotificationDateAdapter.notificationSize)
        {
            // Hides the load-more button of the holder at this position.
            holder.loadMoreButton.setVisibility(View.GONE);
        }else
        {
            holder.loadMoreButton.setVisibility(View.VISIBLE);
        }

        setDates(holder,position);        //set dates
    }

    public static Context getContext()
    {
        return context;
    }

    private void setDates(MyViewHolder holder, int position)
    {
        // The nested adapter copies the day's list and shows at most the shared limit of it.
        holder.notificationDateAdapter.UpdateData(myDataset1.get(position).getNotificationList());//load event notification
    }

    @Override
    public int getItemCount()
    {
        return myDataset1 != null ? myDataset1.size() : 0;
    }

    //every notification data view class
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        private RecyclerView recyclerView;
        private TextView date;
        public NotificationDateAdapter notificationDateAdapter;

        public Button loadMoreButton;


        public MyViewHolder(View view)
        {
            super(view);
            recyclerView = view.findViewById(R.id.notificationDayRecycler);
            date = view.findViewById(R.id.day);
            recyclerView.setHasFixedSize(true);
            loadMoreButton = view.findViewById(R.id.load_more);

            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // Each holder gets its own nested adapter, built with the static context, so the outer
            // adapter's constructor must have run first.
            recyclerView.setAdapter(notificationDateAdapter = new NotificationDateAdapter(getContext()));

            loadMoreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // There is nothing to expand when the nested list is empty, so the limit stays
                    // unchanged.
                    if(notificationDateAdapter.myDataset.size() == 0)
                    {
                        return;
                    }

                    // The limit is static, so raising it widens every day's nested list on its
                    // next bind, not just this one.
                    NotificationDateAdapter.notificationSize += NotificationDateAdapter.addCount;

                    if(myDataset1.get(getAdapterPosition()).getNotificationList().size() <= NotificationDateAdapter.notificationSize)
                    {
                        // For a day of 120 items, 50 becomes 100, which is still below 120, so the
                        // button stays. The next click gives 150, which is clamped to 120 and
                        // hides the button.
                        NotificationDateAdapter.notificationSize = myDataset1.get(getAdapterPosition()).getNotificationList().size();
                        loadMoreButton.setVisibility(View.GONE);
                    }else
                    {
                        loadMoreButton.setVisibility(View.VISIBLE);
                    }

                    // Passing the day's list again makes the nested adapter redraw, and its
                    // getItemCount picks up the new limit.
                    notificationDateAdapter.UpdateData(myDataset1.get(getAdapterPosition()).getNotificationList());
                }
            });
        }

        // position reported by the layout manager
        private int getCurrentItem()
        {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            return layoutManager.findFirstVisibleItemPosition();
        }

        //recyler view layout manager
        private void setRecyclerView()
        {
            // improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // use a linear layout manager
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }

        //sets the day of the notification view
        @SuppressLint("SetTextI18n")
        public void setData(UserNotificationDay userNotificationDay)
        {
           //split the date string into its parts
            String year = userNotificationDay.getDate().substring(0, 4);
            // The date must start with eight characters in yyyyMMdd order; a shorter string throws
            // on substring.
            String month = userNotificationDay.getDate().substring(4, 6);
            String day = userNotificationDay.getDate().substring(6,8);

            Date nowDate = new Date();

            //one day before now
            Date yesterday = dayBefore(new Date());

            //day string formats
            String currentDayString = dayStr(nowDate);
            // Rebuilt in the same dd MM yyyy shape that dayStr produces, so plain string equality
            // detects today and yesterday.
            String mDateString = day + " " + month + " " + year;
            String yesterDayString = dayStr(yesterday);

            //check if today of notifications
            if(currentDayString.equals(mDateString))
            {
                date.setText(getContext().getResources().getString( R.string.today));
            }
            //check yesterday of notifications
            else if(mDateString.equals(yesterDayString))
            {
                date.setText(getContext().getResources().getString(R.string.yesterday));
            }
            else
            {
                // Older days show the month as text from Config.monthString, with day and year
                // around it.
                date.setText(day + " " + Config.monthString(month, getContext()) + " " + year);
            }
        }
    }

    //returns the date one day before the given date
    public static Date dayBefore(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add rolls over month and year boundaries, so the first day of a month yields
        // the last day of the previous month.
        cal.add(Calendar.DATE, -1);

        return cal.getTime();
    }

    //convert date into a string format
    public static String dayStr(Date date)
    {
        String string1 = "";
        // Day and month are two digits, separated by spaces from the four-digit year. If
        // formatting fails, the message is logged and the empty initial string is returned.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
        try
        {
            string1 = formatter.format(date);
        }
        catch (Exception e)
        {
            FSLog.setLog(e.getMessage()) ;
        }

        return string1;
    }

    private void trimList(List<Notification> list)
    {
        List<Notification> newList = new ArrayList<>();

        if(NotificationDateAdapter.notificationSize > list.size())
        {
            NotificationDateAdapter.notificationSize = list.size();
        }

        for(int i = 0; i < NotificationDateAdapter.notificationSize; i++)
        {
            newList.add(list.get(i));
        }
    }
}
