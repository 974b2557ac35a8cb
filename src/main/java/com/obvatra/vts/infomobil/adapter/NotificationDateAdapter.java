/*
 * Shows one day's notifications as swipeable cells with time, alias, event description and
 * address. UpdateData copies the given list, and getItemCount caps the rows shown at the static
 * notificationSize, which NotificationAdapter raises on load more. Tapping a cell stores the
 * notification in Config and opens a detail fragment, choosing the HMS variant when Config.IS_HMS
 * is set. The delete area starts an asynchronous removal with the row number and a reformatted
 * timestamp. On success the row is dropped from this list and the notifications screen is told to
 * reload.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.custom.swipereveal.SwipeRevealLayout;
import com.obvatra.vts.infomobil.custom.swipereveal.ViewBinderHelper;
import com.obvatra.vts.infomobil.fragment.menu.NotificationDetailFragment;
import com.obvatra.vts.infomobil.fragment.menu.NotificationDetailHMSFragment;
import com.obvatra.vts.infomobil.fragment.menu.NotificationsFragment;
import com.obvatra.vts.infomobil.model.Notification;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.NotificationRemoveTask;
import com.obvatra.vts.infomobil.task.TaskRunner;
import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

//adapter for the select notifications
public class NotificationDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Used for the removal task and its toast, reached through the static getContext.
     */
    private Context context;

    //number of notifications displayed
    public static int notificationSize = 50;

    //additional number when load more is chosen
    public static int addCount = 50;

    //list of selected notifications for displaying
    public List<Notification> myDataset = new ArrayList<>();
    /**
     * Refers only to the most recently created holder; each onCreateViewHolder overwrites it.
     */
    public NotificationDateHolder holder;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    //constructor for date notification adapter
    public NotificationDateAdapter(Context context)
    {
        this.context = context;
    }

    //copy the list; getItemCount caps the displayed count to its size
    private void trimList(List<Notification> list)
    {
        // Clearing first means repeated updates replace the rows rather than append to them. The
        // rows are held in this adapter's own ArrayList, so later adds or removes on the caller's
        // list do not change them.
        myDataset.clear();
        myDataset.addAll(list);
    }

    //update the displayed notifications
    public void UpdateData(List<Notification> data)
    {
        trimList(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        onBindViewHolder((NotificationDateHolder) holder, position);
    }

    @Override
    public NotificationDateHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_date_cell, parent, false);

        holder = new NotificationDateHolder(itemView);

        return holder;
    }


    public void onBindViewHolder(NotificationDateHolder holder, @SuppressLint("RecyclerView") int position)
    {
        // Each swipe layout is registered with the helper under the notification's row number as
        // text. saveStates and restoreStates pass the helper's state through a Bundle.
        binderHelper.bind(holder.swipeRevealLayout, String.valueOf(myDataset.get(position).getRowno()));

        holder.eventFrame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //selected event details
                int pos = holder.getAdapterPosition();
                // The position is read at click time. A holder that no longer has a position
                // reports NO_POSITION, and the tap is ignored.
                if(pos == RecyclerView.NO_POSITION) return;
                // The chosen notification is stored in Config before the fragment switch.
                Config.selectedNotification = myDataset.get(pos);

                //form notification details if the HMS is activated
                if(Config.IS_HMS)
                    MainActivity.Current.changeFragment(NotificationDetailHMSFragment.newInstance(), "NotificationDetail", "NotificationDetailFragment", null);

                else
                    MainActivity.Current.changeFragment(NotificationDetailFragment.newInstance(), "NotificationDetail", "NotificationDetailFragment", null);

            }
        });

        holder.setData(myDataset.get(position)); //set data


        //set the event frame is gone if there is no notification
        if(getItemCount() == 0)
        {
            holder.eventFrame.setVisibility(View.GONE);
        }
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }

    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    public static Context getContext(NotificationDateAdapter adapter)
    {
        return adapter.context;
    }

    /**
     * With 120 items and the limit at 50, only the first 50 rows show. A null list counts as zero.
     */
    @Override
    public int getItemCount()
    {
        //return size of notificatons
        return myDataset != null ? Math.min(notificationSize, myDataset.size()) : 0;
    }

    public class NotificationDateHolder extends RecyclerView.ViewHolder
    {
        TextView eventDescription;
        SwipeRevealLayout swipeRevealLayout;
        FrameLayout eventFrame;
        TextView address;
        public TextView date;
        private TextView time;

        View deleteLayout;

        public NotificationDateHolder(View view)
        {
            super(view);
            eventDescription = view.findViewById(R.id.notifDes);
            swipeRevealLayout = view.findViewById(R.id.notifFrame);
            eventFrame = view.findViewById(R.id.notificationDateCellFrame);
            address = view.findViewById(R.id.notifEventCell);
            date = view.findViewById(R.id.notifDate);
            time = view.findViewById(R.id.notifTime);
            deleteLayout = view.findViewById(R.id.delete_layout);
        }

        //display time stamp on notifications
        private String getPosTimeStampOfNotification(Notification notification)
        {
            // Expects at least 14 characters in yyyyMMddHHmmss order and rebuilds them as
            // yyyy-MM-dd HH:mm:ss for the removal request.
            String time = notification.getPosTimeStamp().substring(8, 10);
            String minute = notification.getPosTimeStamp().substring(10, 12);
            String seconds = notification.getPosTimeStamp().substring(12, 14);

            String year = notification.getPosTimeStamp().substring(0, 4);
            String month = notification.getPosTimeStamp().substring(4, 6);
            String day = notification.getPosTimeStamp().substring(6, 8);

            //timestamp for the select notifications
            String timeStamp = year + "-" + month + "-" + day + " " + time + ":" + minute + ":" + seconds;

            return timeStamp;
        }

        //set data for notifications selected from
        @SuppressLint("SetTextI18n")
        public void setData(Notification notification)
        {
            //set notification time
            String myTimes = notification.getPosTimeStamp().substring(8, notification.getPosTimeStamp().length());
            // From the part after the date, a suffix of 143005 is shown as 14:30; seconds are
            // dropped.
            time.setText(myTimes.substring(0, 2) + ":" + myTimes.substring(2, 4));
            // The view held in date receives the notification's alias.
            date.setText(notification.getAlias());

            //get text description of notification
            eventDescription.setText(notification.getEventCodeDesc());

            //sets address
            String address = notification.getLbsLocation().replace(",", ", ").replace(";", "; ");
            // Each comma and semicolon gains a trailing space, so a,b;c displays as a, b; c.
            this.address.setText(address);


            //deletes notification
            deleteLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Built when the delete area is tapped, from the notification captured at bind
                    // time.
                    String timeStamp = getPosTimeStampOfNotification(notification);

                    // The row number goes through an int cast before becoming text, and the result
                    // comes back through processFinish.
                    new TaskRunner().executeAsync(new NotificationRemoveTask(getContext(NotificationDateAdapter.this), String.valueOf((int) notification.getRowno()), timeStamp, new AsyncResponse()
                    {
                        @Override
                        public void processFinish(Object output)
                        {
                            // The output is unboxed to boolean, so the task must deliver a
                            // Boolean.
                            boolean deleteStatus = (boolean) output;

                            //stop if the notification could not be deleted
                            if(!deleteStatus) return;

                            // The row is looked up by its notification at callback time, because the
                            // position may have changed while the delete ran.
                            int index = myDataset.indexOf(notification);
                            if(index != -1)
                            {
                                myDataset.remove(index);
                                notifyItemRemoved(index);
                            }


                            //refresh the notification fragment
                            NotificationsFragment.instance.swipeRefreshLayout.setRefreshing(true);
                            // The fragment's static instance is used: setRefreshing(true) shows
                            // the spinner, then NotificationsTask reloads the notifications.
                            NotificationsFragment.instance.NotificationsTask();

                            //notification status message
                            Toast.makeText(getContext(NotificationDateAdapter.this), getContext(NotificationDateAdapter.this).getResources().getString(R.string.notification_removed), Toast.LENGTH_SHORT).show();
                        }
                    }));
                }
            });
        }
    }
}
