/*
 * Lists the trips of the mobile chosen in Config for a start and end date passed as fragment
 * arguments, and shows distance, time, average and maximum speed totals under the list. setViewRef
 * binds the views, reads the arguments, and installs an empty TripsAdapter and the refresh
 * listener; handler then resolves the selected mobile, updates the header and forces a first load.
 * Each load, guarded by isRefresh, runs TripTask, which builds a fresh adapter, fills it through
 * AdapterTask on the fragment's runner and, on completion, swaps it into the list and formats its
 * totals. The static instance and Config fields are state shared outside this class.
 */
package com.obvatra.vts.infomobil.fragment.trips;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.TripsAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.SelectMobileFragment;
import com.obvatra.vts.infomobil.model.TripDay;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.BaseTask;
import com.obvatra.vts.infomobil.util.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class TripSelectedFragment extends BaseFragment {

    private TextView mobileName;
    private FrameLayout changeMobileFrame, totalLayout;
    private TextView changeMobile, totalDistance, totalTime, averageSpeed, maxSpeed;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TripsAdapter mAdapter;
    /**
     * isRefresh is true while a load is in flight; it is set in onRefresh and cleared in
     * processFinish and onDestroy.
     */
    private Boolean isRefresh = false, isViewExpanded = true;
    private  static final int DURATION = 300;
    ValueAnimator valueAnimator;

    public String startDate;
    public String endDate;
    public int choice;

    /**
     * Set in setViewRef and cleared in onDestroy, so it refers to a fragment whose views are bound
     * or is null.
     */
    public static TripSelectedFragment instance;
    public static List<TripDay> tripDays = new ArrayList<>();

    public TripSelectedFragment() {
        layoutId = R.layout.fragment_trip_selected;
    }

    public static TripSelectedFragment newInstance() {

        TripSelectedFragment fragment = new TripSelectedFragment();
        return fragment;
    }

    @Override
    public void handler() {
        MainActivity.Current.checkedItem("trips");
        totalLayout.setVisibility(View.GONE);
        // Falls back to the active mobile when none was picked for trips; unlike TripTask, this
        // path leaves mobileS unchanged.
        if (Config.selectedMobileTrip == null) {
            if (Config.activeMobile != null)
                Config.selectedMobileTrip = Config.activeMobile;
        }
        // A null mobileName means the views are not bound, so the header update and the load are
        // skipped.
        if (mobileName == null) return;
        mobileName.setText(Config.selectedMobileTrip != null && Config.selectedMobileTrip.getAlias() != null ? Config.selectedMobileTrip.getAlias() : "");

        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        setChangeMobileListener();
        // When mobileS is true, the change-mobile frame is hidden.
        if (Config.mobileS) {
            showChangeMobileFrame(false);
        } else {
            showChangeMobileFrame(true);
        }
        // Cleared so a flag left by an unfinished earlier load cannot make onRefresh skip this
        // forced load.
        isRefresh = false;
        // Posted so it runs once the layout is attached; onRefresh is called directly because
        // setRefreshing(true) only shows the spinner and does not notify the listener.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                swipeRefreshLayoutListener.onRefresh();
            }
        });
    }
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshLayoutListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Ignores pulls while a load is running, so only one adapter is being filled at a
            // time.
            if (isRefresh) return;
            isRefresh = true;
            TripTask();
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        startDate = null;
        endDate = null;
        recyclerView = null;
        mobileName = null;
        changeMobileFrame = null;
        changeMobile = null;
        swipeRefreshLayout = null;
        mAdapter = null;
        isRefresh = false;
        instance = null;
    }

    @Override
    public void setViewRef(View view) {

        instance = TripSelectedFragment.this;
        // Missing arguments default to choice 0 and empty date strings, which are passed unchanged
        // to UpdateData.
        choice = getArguments() != null ? getArguments().getInt("choice", 0) : 0;
        startDate = getArguments() != null ? getArguments().getString("startDate", "") : "";
        endDate = getArguments() != null ? getArguments().getString("endDate", "") : "";

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh1);
        mobileName = view.findViewById(R.id.mobileName);
        totalLayout = view.findViewById(R.id.totalLayout);
        totalDistance = view.findViewById(R.id.totalDistance);
        totalTime = view.findViewById(R.id.totalTime);
        averageSpeed = view.findViewById(R.id.averageSpeed);
        maxSpeed = view.findViewById(R.id.maxSpeed);
        changeMobileFrame = (FrameLayout) view.findViewById(R.id.changeMobileFrame);
        changeMobile = view.findViewById(R.id.changeMobile);

        swipeRefreshLayout.setRefreshing(false);

        recyclerView = view.findViewById(R.id.recyclerTrips);
        // Returning here leaves mAdapter null and no refresh listener installed.
        if (recyclerView == null) return;
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pull-to-refresh is enabled only when the first laid-out row's top edge is
                // exactly 0; with no rows it stays disabled, so an empty list can be reloaded only
                // through handler.
                @SuppressLint("RestrictedApi")
                boolean enabled = (recyclerView == null || recyclerView.getChildCount() <= 0) ? false : recyclerView.getChildAt(0).getTop() == 0;
                swipeRefreshLayout.setEnabled(enabled);
            }
        });
        // Placeholder adapter; each load replaces it with a newly filled one.
        mAdapter = new TripsAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        setSwipeRefreshLayoutListener();

    }


    private void TripTask() {
        // Same fallback as handler, but it also sets mobileS, so the next handler call hides the
        // change-mobile frame.
        if (Config.selectedMobileTrip == null) {
            if (Config.activeMobile != null) {
                Config.selectedMobileTrip = Config.activeMobile;
                Config.mobileS = true;
            }
        }

        AdapterTask task = new AdapterTask(new AsyncResponse() {
            @Override
            public void processFinish(Object object) {
                // The fragment was destroyed before the load finished, so the UI is not touched.
                if (swipeRefreshLayout == null)
                    return;
                swipeRefreshLayout.setRefreshing(false);
                isRefresh = false;
                // Swaps in the adapter that AdapterTask just filled.
                recyclerView.setAdapter(mAdapter);

                BigDecimal altKat;
                BigDecimal sure;
                BigDecimal avergeSpeed;
                BigDecimal maxSpeed;
                try {
                    // Scaled down by 1000 and rounded half-up to one decimal, so 12345 gives 12.3;
                    // a NaN or infinite value makes the constructor throw, and 0 is shown instead.
                    altKat = new BigDecimal((mAdapter.distanceTotal / 1000.0F)).setScale(1, RoundingMode.HALF_UP);
                } catch (NumberFormatException ex) {
                    altKat = new BigDecimal(0);
                }
                try {
                    // Time is not rounded here; intValue below truncates any fraction.
                    sure = new BigDecimal(mAdapter.timeTotal
                    );

                } catch (NumberFormatException ex) {
                    sure = new BigDecimal(0);
                }

                try {
                    // Rounded to one decimal and then truncated by intValue, so 42.96 becomes 43.0
                    // and shows 43, while 42.7 shows 42.
                    avergeSpeed = new BigDecimal(mAdapter.averageSpeed).setScale(1, RoundingMode.HALF_UP);
                } catch (NumberFormatException ex) {
                    avergeSpeed = new BigDecimal(0);
                }
                try {
                    maxSpeed = new BigDecimal(mAdapter.speedMax).setScale(1, RoundingMode.HALF_UP);
                } catch (NumberFormatException ex) {
                    maxSpeed = new BigDecimal(0);
                }

                // Removing ".0" drops a zero decimal, so 12.0 shows as "12" while 12.3 stays
                // "12.3".
                totalDistance.setText(String.valueOf(altKat.floatValue()).replace(".0", ""));
                totalTime.setText(String.valueOf(sure.intValue()));
                averageSpeed.setText(String.valueOf(avergeSpeed.intValue()));
                // Qualified because the local maxSpeed shadows the field.
                TripSelectedFragment.this.maxSpeed.setText(String.valueOf(maxSpeed.intValue()));
                totalLayout.setVisibility(View.VISIBLE);
                // With no trips for the range, a dialog is shown whose OK button pops this screen
                // off the back stack.
                if (!mAdapter.hasItem) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("");
                    builder.setMessage(getContext().getResources().getString(R.string.no_trips_message));
                    builder.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FragmentManager fm = getFragmentManager();
                            fm.popBackStack();
                        }
                    });


                    AlertDialog alert = builder.create();
                    alert.show();
                    // In right-to-left layouts the message and title are right-aligned; the title
                    // is found by the platform id name "alertTitle" and may be absent, so it is
                    // null-checked.
                    if (Config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        TextView textView = (TextView) alert.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.RIGHT);
                        int alertTitleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
                        TextView alertTitle = (TextView) alert.findViewById(alertTitleId);
                        if (alertTitle != null) {
                            alertTitle.setGravity(Gravity.RIGHT);
                        }
                    }
                }
            }
        });
        // Filled off the UI thread while the list keeps showing the previous adapter.
        mAdapter = new TripsAdapter(getContext());
        // AdapterTask reads mAdapter when it runs, so the new adapter must be assigned before this
        // call; isRefresh stops a second load from replacing it before processFinish reads its
        // totals.
        getRunner().executeAsync(task);
    }

    /**
     * call fills whatever mAdapter currently holds for the fragment's date range and returns null;
     * onPostExecute passes that result to the delegate, which ignores it and reads the totals from
     * mAdapter.
     */
    public class AdapterTask extends BaseTask {

        private AsyncResponse delegate;

        public AdapterTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }


        @Override
        public Object call() throws Exception {
            mAdapter.UpdateData(startDate, endDate);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            delegate.processFinish(result);
        }

    }

    private void setSwipeRefreshLayoutListener() {
        if (swipeRefreshLayout == null) return;
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshLayoutListener);
    }

    private void setChangeMobileListener() {
        // Opens the mobile selection screen in place of this one, using the given tag strings.
        changeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(SelectMobileFragment.newInstance(), "SelectMobileTrips", "SelectMobileFragment", null);
            }
        });
    }

    private void showChangeMobileFrame(final boolean show) {
        // The visibility change is run through runOnUiThread on the host activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    changeMobileFrame.setVisibility(View.VISIBLE);
                } else {
                    changeMobileFrame.setVisibility(View.GONE);
                }
            }
        });
    }

}
