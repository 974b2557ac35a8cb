/*
 * Lists the trips of one day in a RecyclerView, each row showing start and stop addresses,
 * duration, distance, average speed and a start–stop time range. UpdateData receives the day's
 * Trip and its TripData list, sorts the list by stop time with the latest first, replaces the
 * dataset and notifies the view. Each bind then formats one TripData through MyViewHolder.setData.
 * Tapping a row stores that TripData in Config.selectedTripData and opens the active-trip screen
 * through MainActivity.Current, picking the HMS variant when Config.IS_HMS is set.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.trips.ActiveTripFragment;
import com.obvatra.vts.infomobil.fragment.trips.ActiveTripHMSFragment;
import com.obvatra.vts.infomobil.model.Trip;
import com.obvatra.vts.infomobil.model.TripData;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TripDayAdapter extends RecyclerView.Adapter<TripDayAdapter.MyViewHolder> {

    private Context context;
    public List<TripData> myDataset;
    /**
     * Holds the holder most recently created in onCreateViewHolder; each creation overwrites it.
     */
    public MyViewHolder holder;
    /**
     * Set by UpdateData; TripsAdapter copies it and myDataset into Config when its show-all-on-map
     * link is tapped.
     */
    public Trip trip;
    public String startDate;
    public String endDate;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView startAddress;
        private TextView stopAddress;
        private TextView info;
        private TextView timeTrip;
        public RelativeLayout tripDetailFrame;

        public MyViewHolder(View itemView) {
            super(itemView);
            stopAddress = itemView.findViewById(R.id.stopAddress);
            startAddress = itemView.findViewById(R.id.startAddress);
            info = itemView.findViewById(R.id.detailTrip);
            timeTrip = itemView.findViewById(R.id.timeTrip);
            tripDetailFrame = itemView.findViewById(R.id.tripDetailFrame);
        }

        /**
         * Turns a string whose first four characters are HHmm into "HH:mm", e.g. "143205" gives
         * "14:32"; input that Config.isNotNull rejects gives an empty string.
         */
        private String getTimeStr(String timeStr) {
            String result = "";

            if (!Config.isNotNull(timeStr)) {
                return result;
            }

            String hour = timeStr.substring(0, 2);
            String minute = timeStr.substring(2, 4);

            result = hour + ":" + minute;

            return result;
        }

        /**
         * Drops a fraction that is exactly "0" so whole numbers show without decimals: "12.0"
         * becomes "12" while "12.5" stays. Only the first dot splits the string.
         */
        private String trimmedString(String s) {
            String result = s;

            if (!Config.isNotNull(s)) {
                return "";
            }

            String[] arr = s.split("\\.", 2);
            String next = arr[1];
            if (next != null) {
                if (next.equals("0")) {
                    result = arr[0];
                }
            }

            return result;
        }

        @SuppressLint("SetTextI18n")
        public void setData(TripData data) {

            stopAddress.setMaxLines(1);
            stopAddress.setEllipsize(TextUtils.TruncateAt.END);

            startAddress.setMaxLines(1);
            startAddress.setEllipsize(TextUtils.TruncateAt.END);

            String startAddressStr = data.getStartLbsLocation();
            // Only the text before the first semicolon is shown, and a space is added after each
            // comma.
            String[] startTab = startAddressStr.split(";", 2);
            startAddressStr = startTab[0];
            startAddressStr = startAddressStr.replace(",", ", ");
            startAddress.setText(startAddressStr);

            String stopAddressStr = data.getStopLbsLocation();
            String[] stopTab = stopAddressStr.split(";", 2);
            stopAddressStr = stopTab[0];
            stopAddressStr = stopAddressStr.replace(",", ", ");
            stopAddress.setText(stopAddressStr);

            // Rounds distance to one decimal: 12.34 gives round(123.4) = 123, then 12.3; 12.04
            // gives 12.0, which trimmedString shortens to "12".
            double dis = Math.round(data.getDistanceGps() * 10);
            dis = dis / 10;
            String dists = String.valueOf(dis);
            dists = trimmedString(dists);

            // deltaTime is truncated to whole minutes before formatting.
            int minute = (int) data.getDeltaTime();
            String time = convertMinToHour(minute);

            String startTime = data.getStartPosTimeStamp();
            String stopTime = data.getStopPosTimeStamp();

            String avgSpeed = String.valueOf(data.getSpeedAvg());
            avgSpeed = trimmedString(avgSpeed);

            // convertMinToHour output already ends with a space, so the duration and the distance
            // join without an added separator.
            String text = time + dists + " " + context.getResources().getString(R.string.km) + " " + avgSpeed + " " + context.getResources().getString(R.string.speedUnit);
            info.setText(text);

            String startTimeStr = "";
            // Characters 8 to 13 of a timestamp at least 14 characters long are read as HHmmss;
            // shorter or missing timestamps fall back to "00:00".
            if (Config.isNotNull(startTime)) {
                if (startTime.length() >= 14) {
                    startTimeStr = startTime.substring(8, 14);
                }
            }

            if (!Config.isNotNull(startTimeStr)) {
                startTimeStr = "00:00";
            } else {
                startTimeStr = getTimeStr(startTimeStr);
            }

            String stopTimeStr = "";
            if (Config.isNotNull(stopTime)) {
                if (stopTime.length() >= 14) {
                    stopTimeStr = stopTime.substring(8, 14);
                }
            }

            if (!Config.isNotNull(stopTimeStr)) {
                stopTimeStr = "00:00";
            } else {
                stopTimeStr = getTimeStr(stopTimeStr);
            }

            text = startTimeStr + " - " + stopTimeStr;
            timeTrip.setText(text);
        }
    }

    public TripDayAdapter(Context context) {
        myDataset = new ArrayList<>();
        this.context = context;
    }

    /**
     * Splits minutes into hours and remaining minutes, with localized unit words and a trailing
     * space: 45 gives "45 <minute> ", 125 gives h = 2, min = 5 and "2 <hour> 5 <minute> ", and 120
     * leaves out the minute part. Negative values take the first branch.
     */
    private String convertMinToHour(int minPar) {
        int minute = minPar;
        String resultStr;

        if (minute < 60) {
            resultStr = minute + " " + context.getResources().getString(R.string.minute) + " ";
        } else {
            int h = minute / 60;
            int min = minute % 60;
            if (min != 0) {
                resultStr = h + " " + context.getResources().getString(R.string.hour) + " " + min + " " + context.getResources().getString(R.string.minute) + " ";
            } else {
                resultStr = h + " " + context.getResources().getString(R.string.hour) + " ";
            }
        }

        return resultStr;
    }

    /**
     * Sorts the caller's list in place, then copies it into myDataset. myDataset is cleared first,
     * so repeated calls replace the rows rather than append to them.
     */
    public void UpdateData(Trip trip, List<TripData> dataTrip) {
        this.trip = trip;
        myDataset.clear();

        // latest stop time first
        Collections.sort(dataTrip, new Comparator<TripData>() {
            @Override
            public int compare(TripData u1, TripData u2) {
                Integer i1 = 0;
                Integer i2 = 0;
                int res = 0;
                try {
                    String strDate1 = u1.getStopPosTimeStamp();
                    String time1 = strDate1.substring(8, 14);
                    i1 = Integer.parseInt(time1);

                    String strDate2 = u2.getStopPosTimeStamp();
                    String time2 = strDate2.substring(8, 14);
                    i2 = Integer.parseInt(time2);

                    res = i2.compareTo(i1);
                } catch (Exception e) {
                    FSLog.setLog(e.getMessage());
                }
                return res;
            }
        });

        myDataset.addAll(dataTrip);
        this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View tripView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trip_date_cell, parent, false);

        holder = new MyViewHolder(tripView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The listener is set on every bind, so a recycled row opens the TripData of the position
        // it is currently bound to.
        holder.tripDetailFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.selectedTripData = myDataset.get(position);
                if (Config.IS_HMS) {
                    MainActivity.Current.changeFragment(ActiveTripHMSFragment.newInstance(), "ActiveTrip", "ActiveTripFragment", null);
                } else {
                    MainActivity.Current.changeFragment(ActiveTripFragment.newInstance(), "ActiveTrip", "ActiveTripFragment", null);
                }
            }
        });

        holder.setData(myDataset.get(position));

        if (getItemCount() == 0) {
            holder.tripDetailFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // myDataset is assigned in the constructor; the null check returns zero otherwise.
        if (myDataset != null) {
            return myDataset.size();
        }
        return 0;
    }
}
