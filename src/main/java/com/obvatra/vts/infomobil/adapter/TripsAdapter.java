/*
 * Builds a list with one row per day that has trips, stepping from an end date back to a start
 * date, and sums statistics across that range. UpdateData resets the totals, builds the day list
 * with setDayList, fetches each day's Trip through FetchTrips, adds up distance and time, tracks
 * maximum speed, averages the per-trip average speeds, and keeps the days whose trip has data.
 * Each day row holds a nested TripDayAdapter, which onBindViewHolder fills through setDates with
 * that day's Trip and TripData list. UpdateData does not notify the RecyclerView, so a notify call
 * must follow it for the rows to redraw.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.FetchTrips;
import com.obvatra.vts.infomobil.fragment.trips.ShowAllTripsFragment;
import com.obvatra.vts.infomobil.fragment.trips.ShowAllTripsHMSFragment;
import com.obvatra.vts.infomobil.fragment.trips.TripSelectedFragment;
import com.obvatra.vts.infomobil.model.Trip;
import com.obvatra.vts.infomobil.model.TripData;
import com.obvatra.vts.infomobil.model.TripDay;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.MyViewHolder> {

    private Context context;
    private List<TripDay> myDataset = new ArrayList<>();
    private List<Date> dates = new ArrayList<>();
    /**
     * hasItem and the four statistics are public results of UpdateData; they are reset at its
     * start and hold their final values only after it returns.
     */
    public Boolean hasItem = false;
    public float speedMax = 0;
    public float distanceTotal = 0;
    public float timeTotal = 0;
    public float averageSpeed = 0;
    /**
     * Number of TripData entries summed into averageSpeed, used as its divisor.
     */
    int totalItemCount = 0;

    /**
     * Both use the yyyy-MM-dd form that dayStr produces; setDayList parses endDate and compares
     * each step against startDate.
     */
    private String startDate;
    private String endDate;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TripDayAdapter mAdapter;
        private TextView date;
        public RecyclerView recyclerView;
        private TextView showAllOnMap;

        public FrameLayout frameLayout;

        /**
         * Installs a new vertical LinearLayoutManager on each bind. Fixed size tells the
         * RecyclerView that its own size does not depend on its adapter contents.
         */
        private void setRecyclerView() {
            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }

        /**
         * Expects a day in yyyy-MM-dd form and reorders it to dd-MM-yyyy for getDateStr. Today and
         * yesterday, computed in the device time zone through dayStr, show localized words instead
         * of a date. Every branch shows the show-all-on-map link, which the constructor hides.
         */
        @SuppressLint("SetTextI18n")
        public void setData(TripDay tripDay) {
            String dayString = tripDay.getDay();
            String[] arr = dayString.split("-", 3);
            String year = arr[0];
            String month = arr[1];
            String selectedDate = arr[2];
            String day = tripDay.getDay();
            day = selectedDate + "-" + month + "-" + year;
            if (tripDay.getDay().equals(dayStr(new Date()))) {
                date.setText(context.getResources().getString(R.string.today));
                showShowAllOnMap(true);
            } else if (tripDay.getDay().equals(dayStr(dayBefore(new Date())))) {
                date.setText(context.getResources().getString(R.string.yesterday));
                showShowAllOnMap(true);
            } else {
                date.setText(getDateStr(day));
                showShowAllOnMap(true);
            }

            setRecyclerView();
        }

        /**
         * Each holder owns its own TripDayAdapter, created once here and refilled on each bind by
         * setDates. The link hands the nested adapter's current list and trip to Config, then
         * switches to the all-trips map screen, the HMS variant when Config.IS_HMS is set.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.day);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.tripDayRecycler);
            showAllOnMap = (TextView) itemView.findViewById(R.id.showAllonMap);
            frameLayout = itemView.findViewById(R.id.tripDetailFrame);
            mAdapter = new TripDayAdapter(context);
            recyclerView.setAdapter(mAdapter);
            showShowAllOnMap(false);
            showAllOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.showTripDaysTrips = mAdapter.myDataset;
                    Config.showTrip = mAdapter.trip;
                    if (Config.IS_HMS) {
                        MainActivity.Current.changeFragment(ShowAllTripsHMSFragment.newInstance(), "ShowAllTrips", "ShowAllTripsFragment", null);
                    } else {
                        MainActivity.Current.changeFragment(ShowAllTripsFragment.newInstance(), "ShowAllTrips", "ShowAllTripsFragment", null);
                    }
                }
            });
        }

        /**
         * runOnUiThread runs the change at once when called on the UI thread and posts it
         * otherwise; MainActivity.Current must be set.
         */
        private void showShowAllOnMap(boolean show) {
            MainActivity.Current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        showAllOnMap.setVisibility(View.VISIBLE);
                    } else {
                        showAllOnMap.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public TripsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Linear search by day string; UpdateData uses it to keep one row per day.
     */
    private boolean contains(TripDay data) {
        for (int i = 0; i < myDataset.size(); i++) {
            if (myDataset.get(i).getDay().equals(data.getDay())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads dd at 0–2, MM at 3–5 and yyyy at 6–10 of a dd-MM-yyyy string and replaces the month
     * number with its localized name, so "05-03-yyyy" gives "05 <march> yyyy". A month outside
     * 01–12 stays as digits.
     */
    private String getDateStr(String dateStr) {
        String selectedDate = dateStr.substring(0, 2);
        String month = dateStr.substring(3, 5);
        String year = dateStr.substring(6, 10);

        switch (month) {
            case "01":
                month = this.context.getResources().getString(R.string.january);
                break;
            case "02":
                month = this.context.getResources().getString(R.string.february);
                break;
            case "03":
                month = this.context.getResources().getString(R.string.march);
                break;
            case "04":
                month = this.context.getResources().getString(R.string.april);
                break;
            case "05":
                month = this.context.getResources().getString(R.string.may);
                break;
            case "06":
                month = this.context.getResources().getString(R.string.june);
                break;
            case "07":
                month = this.context.getResources().getString(R.string.july);
                break;
            case "08":
                month = this.context.getResources().getString(R.string.august);
                break;
            case "09":
                month = this.context.getResources().getString(R.string.september);
                break;
            case "10":
                month = this.context.getResources().getString(R.string.october);
                break;
            case "11":
                month = this.context.getResources().getString(R.string.november);
                break;
            case "12":
                month = this.context.getResources().getString(R.string.december);
                break;
        }

        String resultStr = selectedDate + " " + month + " " + year;

        return resultStr;
    }

    /**
     * Formats with Locale.US so the digits are ASCII whatever the device language; formatting
     * errors are logged and give an empty string.
     */
    public static String dayStr(Date dates) {
        String resultStr = "";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            resultStr = formatter.format(dates);
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        return resultStr;
    }

    /**
     * Calendar.add moves one calendar day in the default time zone, here and in dayBefore, so
     * daylight-saving changes do not shift the date the way a fixed 24-hour step could.
     */
    public static Date dayAfter(Date date) {
        Date result = date;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);
        result = cal.getTime();

        return result;
    }

    public static Date dayBefore(Date date) {
        Date result = date;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);
        result = cal.getTime();

        return result;
    }

    /**
     * Fills dates from endDate back to startDate inclusive, latest first: with endDate two days
     * after startDate the list holds three days. Both branches produce the same list. A parse
     * failure leaves the list empty, and UpdateData then returns with no rows.
     */
    private void setDayList() {
        myDataset = new ArrayList<TripDay>();
        this.dates = new ArrayList<>();

        if (TripSelectedFragment.instance.choice == 5) {
            Date endDay = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                endDay = formatter.parse(endDate);
                Date tmp = endDay;

                // The check comes before each step back, so when startDate equals endDate
                // the list holds only endDate.
                while (!dayStr(tmp).equals(startDate)) {
                    dates.add(tmp);
                    tmp = dayBefore(tmp);
                }

                dates.add(tmp);
            } catch (ParseException e) {
                FSLog.setLog(e.getMessage());
            }
        } else {
            Date endDay = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                endDay = formatter.parse(endDate);
                Date tmp = endDay;
                dates.add(tmp);

                while (!dayStr(tmp).equals(startDate)) {
                    tmp = dayBefore(tmp);
                    dates.add(tmp);
                }

            } catch (ParseException e) {
                FSLog.setLog(e.getMessage());
            }
        }
    }

    public void UpdateData(String startDate, String endDate) {
        speedMax = 0;
        distanceTotal = 0;
        timeTotal = 0;
        averageSpeed = 0;
        totalItemCount = 0;

        this.startDate = startDate;
        this.endDate = endDate;

        hasItem = false;

        setDayList();
        // An empty day list ends here, with hasItem false and all totals zero.
        if (dates == null) return;
        if (dates.size() == 0) return;

        for (int i = 0; i < dates.size(); ++i) {
            String dayf = dayStr(dates.get(i));
            String dayl = "";
            try {
                // The day and the day after it are passed to FetchTrips as dayf and dayl. A
                // failure here stops the loop and keeps the rows and totals gathered so far.
                dayl = dayStr(dayAfter(dates.get(i)));
            } catch (Exception e) {
                FSLog.setLog(e.getMessage());
                return;
            }

            FetchTrips ft = new FetchTrips(context, dayf, dayl);

            Trip trp = ft.getTrip();
            // A trip adds to the totals even when its data list is empty, but only days with data
            // become rows.
            if (trp != null) {
                distanceTotal += trp.getDistanceTotal();
                timeTotal += trp.getTimeTotal();
                if (trp.getSpeedMax() > speedMax)
                    speedMax = trp.getSpeedMax();
            }

            List<TripData> dataList = null;
            if (trp != null) {
                dataList = trp.getDataTrip();
            }

            if (dataList != null && dataList.size() > 0) {

                totalItemCount += dataList.size();

                for (TripData data : dataList) {
                    // Sums the per-trip average speeds; dividing by totalItemCount after the loop
                    // gives their mean: trips at 30, 40 and 50 give 120 / 3 = 40.
                    averageSpeed += data.getSpeedAvg();
                }

                TripDay tripDays = new TripDay();
                tripDays.setDay(dayf);
                tripDays.setTrip(trp);
                tripDays.setTripDataList(dataList);

                try {
                    if (!contains(tripDays)) {
                        myDataset.add(tripDays);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    FSLog.setLog(e.getMessage());
                }
            }

            // Recomputed on each pass, so after the loop it is true once any day has been added.
            this.hasItem = myDataset != null && myDataset.size() > 0;
        }

        // The guard avoids dividing by zero when no trip data was found.
        if (totalItemCount > 0) {
            averageSpeed = averageSpeed / totalItemCount;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tripView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trip_cell, parent, false);
        return new MyViewHolder(tripView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // setData fills the header, then setDates gives the nested adapter this day's data;
        // TripDayAdapter.UpdateData sorts that list in place.
        holder.setData(myDataset.get(position));
        setDates(holder, position);
    }

    private void setDates(MyViewHolder holder, int position) {
        holder.mAdapter.UpdateData(myDataset.get(position).getTrip(), myDataset.get(position).getTripDataList());
    }

    @Override
    public int getItemCount() {
        if (myDataset != null) {
            return myDataset.size();
        }
        return 0;
    }
}
