/*
 * Shows one user's driving performance: their rank out of a total, the company average, a coloured
 * score gauge and a list of per-event rows. handler() hides the content and, when the static
 * drivePerformance cache is empty, runs FetchPerformanceScoresTask for PerformanceFragment's date
 * range, using the swipe spinner as a loading indicator. The callback either shows a no-trips
 * dialog that leaves the screen, or caches the result and fills the views through initData.
 * handler and initData rely on the view fields bound in setViewRef. onDestroy clears those fields
 * and the static cache, so the next instance fetches again.
 */
package com.obvatra.vts.infomobil.fragment.performance;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.ProgressBarAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.SelectMobileFragment;
import com.obvatra.vts.infomobil.model.DrivePerformance;
import com.obvatra.vts.infomobil.model.PerformanceEvent;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchPerformanceScoresTask;

import java.util.List;

public class PerformanceSelectedFragment extends BaseFragment {

    private AppCompatSeekBar semiCircleProgressBarView, seekBar;
    private ImageButton filter;
    private TextView plateTitle, changeTitle, score, companyMean, order, orderAll;
    private TextView aniFren, HARSH_ACCELERATION, aniSaglama, aniSollama, aniZiplama, asiriRolanti, dinlenmeSuresi, hizAsimi,
            kanuniHizSiniri, seferSuresiAsimi;
    private ProgressBar aniFrenProgressBar, HARSH_ACCELERATIONProgessBar, aniSaglamaProgressBar, aniSollamaProgressBar, aniZiplamaProgressBar,
            asiriRolantiProgressBar, dinlenmeSuresiProgressBar, hizAsimiProgressBar, kanuniHizSiniriProgressBar, seferSuresiAsimiProgressBar;
    private ScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<PerformanceEvent> eventList;
    /**
     * Static, so it is shared by every instance and outlives any one of them. Null means nothing
     * is loaded and makes handler start a fetch; onDestroy resets it to null.
     */
    public static DrivePerformance drivePerformance;
    private RecyclerView recyclerView;
    private ProgressBarAdapter mAdapter;

    /**
     * Runs when the fetch yields no data. Pressing OK dismisses the dialog and pops the back
     * stack, which returns the user to the previous screen instead of leaving an empty page.
     */
    private void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("");
        builder.setMessage(getContext().getResources().getString(R.string.no_trips_message))
                .setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.popBackStack();
                    }
                });
        builder.create().show();
    }

    /**
     * Only sets the inherited layoutId; the views are looked up later in setViewRef.
     */
    public PerformanceSelectedFragment() {
        layoutId = R.layout.fragment_performance_selected;
    }

    /**
     * The arguments bundle stays empty, because this screen takes its input from static fields
     * (drivePerformance and PerformanceFragment's dates), not from arguments.
     */
    public static PerformanceSelectedFragment newInstance() {
        Bundle args = new Bundle();
        PerformanceSelectedFragment fragment = new PerformanceSelectedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handler() {
        MainActivity.Current.checkedItem("performance");
        // The content stays hidden until initData has filled it and calls showScrollView(true).
        showScrollView(false);
        // The spinner is enabled and spinning only when there is no cached data to show, that is,
        // only while a fetch runs.
        swipeRefreshLayout.setEnabled(drivePerformance == null);
        swipeRefreshLayout.setRefreshing(drivePerformance == null);
        if (drivePerformance == null) {
            // A trigger distance this large means a pull gesture practically never starts a
            // refresh, so the layout serves only to show the spinner.
            swipeRefreshLayout.setDistanceToTriggerSync(999999);
            // Dates are read from PerformanceFragment's static fields at this moment, so they must
            // already be set when this screen opens.
            getRunner().executeAsync(new FetchPerformanceScoresTask(getContext(), PerformanceFragment.startDate, PerformanceFragment.endDate, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    if (swipeRefreshLayout == null) { // fragment already destroyed, views released
                        return;
                    }
                    // Stop and disable the spinner before either outcome, so it never keeps
                    // spinning under the dialog.
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                    // A null result is treated as "no trips". Any other result is cast to
                    // DrivePerformance, and a different type would throw ClassCastException.
                    if (output == null) {
                        alert();
                    } else {
                        drivePerformance = (DrivePerformance) output;
                        initData();
                    }
                }
            }));
        } else {
            // Cached data from an earlier fetch is shown without a new request.
            initData();
        }
    }

    /**
     * Wires the change button before the null check, so the user can pick another vehicle even
     * without data. Each call builds a new layout manager and adapter, so calling it again
     * replaces the list instead of appending to it.
     */
    private void initData() {
        setChangeListener();
        if (drivePerformance == null) {
            return;
        }
        order.setText(String.valueOf(drivePerformance.getUserRowNumber()));
        orderAll.setText(String.valueOf(drivePerformance.getTotalRow()));
        companyMean.setText(String.valueOf(drivePerformance.getAvgCompanyScore()));
        score.setText(String.valueOf(drivePerformance.getUserScore()));
        eventList = drivePerformance.getEvents();
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        mAdapter = new ProgressBarAdapter(getContext());
        mAdapter.UpdateData(eventList);
        recyclerView.setAdapter(mAdapter);
        setProgressBar();
        showScrollView(true);
    }

    /**
     * Chooses the gauge colour by score band. For example, 20 gives red (0 to 33), 50 gives yellow
     * (34 to 65) and 80 gives green (66 and up). A negative score matches no band and keeps color
     * 0, which is a fully transparent colour int.
     */
    private void setProgressBar(){

        int score = drivePerformance.getUserScore();
        this.score.setText(String.valueOf(score));
        int color = 0;
        if (score >= 0 && score <= 33) {
            color = getContext().getResources().getColor(R.color.red);
        } else if (score > 33 && score < 66) {
            color = getContext().getResources().getColor(R.color.yellow);
        } else if (score >= 66) {
            color = getContext().getResources().getColor(R.color.green);
        }
        // ProgressBar clamps the value to the bar's range, so a score above the maximum shows as a
        // full gauge.
        semiCircleProgressBarView.setProgress(score);
        semiCircleProgressBarView.setProgressTintList(ColorStateList.valueOf(color));
        // Qualified with the outer class because the local int score hides the TextView field.
        PerformanceSelectedFragment.this.score.setTextColor(color);
        // seek bars are display-only, swallow touches
        semiCircleProgressBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // The second bar only gets the touch blocker; its progress is not set in this class.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Every view used by handler, initData and setProgressBar must be bound here first; an id
     * missing from the layout leaves its field null.
     */
    @Override
    public void setViewRef(View rootView) {
        plateTitle = (TextView) rootView.findViewById(R.id.aliasTitle);
        changeTitle = (TextView) rootView.findViewById(R.id.changeButton);
        semiCircleProgressBarView = (AppCompatSeekBar) rootView.findViewById(R.id.progressBar);
        seekBar = (AppCompatSeekBar) rootView.findViewById(R.id.seekBar2);
        score = (TextView) rootView.findViewById(R.id.mobileScore);
        companyMean = (TextView) rootView.findViewById(R.id.companyMean);
        order = (TextView) rootView.findViewById(R.id.order);

        aniFren = (TextView) rootView.findViewById(R.id.aniFrenProgress);
        aniFrenProgressBar = (ProgressBar) rootView.findViewById(R.id.aniFrenProgressBar);

        HARSH_ACCELERATION = (TextView)rootView.findViewById(R.id.aniHizlanmaProgress);
        HARSH_ACCELERATIONProgessBar = (ProgressBar) rootView.findViewById(R.id.aniHizlanmaProgressBar);
        aniSaglama = (TextView) rootView.findViewById(R.id.aniSaglamaProgress);
        aniSaglamaProgressBar = (ProgressBar) rootView.findViewById(R.id.aniSaglamaProgressBar);
        aniSollama = (TextView) rootView.findViewById(R.id.aniSollamaProgress);
        aniSollamaProgressBar = (ProgressBar) rootView.findViewById(R.id.aniSollamaProgressBar);
        aniZiplama = (TextView) rootView.findViewById(R.id.aniZiplamaProgress);
        aniZiplamaProgressBar = (ProgressBar) rootView.findViewById(R.id.aniZiplamaProgressBar);
        asiriRolanti = (TextView) rootView.findViewById(R.id.asiriRolantiProgress);
        asiriRolantiProgressBar = (ProgressBar) rootView.findViewById(R.id.asiriRolantiProgressBar);
        dinlenmeSuresi = (TextView) rootView.findViewById(R.id.dinlenmeSuresiProgress);
        dinlenmeSuresiProgressBar = (ProgressBar) rootView.findViewById(R.id.dinlenmeSuresiProgressBar);
        hizAsimi = (TextView) rootView.findViewById(R.id.hizAsimiProgress);
        hizAsimiProgressBar = (ProgressBar) rootView.findViewById(R.id.hizAsimiProgressBar);
        kanuniHizSiniri = (TextView) rootView.findViewById(R.id.kanuniHizSiniriIhlaliProgress);
        kanuniHizSiniriProgressBar = (ProgressBar) rootView.findViewById(R.id.kanuniHizSiniriIhlaliProgressBar);
        seferSuresiAsimi = (TextView) rootView.findViewById(R.id.sureAsimiProgress);
        seferSuresiAsimiProgressBar = (ProgressBar) rootView.findViewById(R.id.sureAsimiProgressBar);

        orderAll = (TextView) rootView.findViewById(R.id.orderAll);
        filter = (ImageButton) rootView.findViewById(R.id.filterButton);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollViewPerformance);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshPerformance);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.progress_bar_recycler);
    }

    /**
     * Nulling swipeRefreshLayout is what lets a late fetch callback detect the destroyed fragment
     * and return early. Clearing the static drivePerformance forces a fresh fetch the next time
     * the screen opens.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        semiCircleProgressBarView = null;
        seekBar = null;
        filter = null;
        plateTitle = null;
        changeTitle = null;
        score = null;
        companyMean = null;
        order = null;
        orderAll = null;
        scrollView = null;
        swipeRefreshLayout = null;
        aniFren = null;
        aniFrenProgressBar = null;
        HARSH_ACCELERATION = null;
        HARSH_ACCELERATIONProgessBar = null;
        aniSaglama = null;
        aniSaglamaProgressBar = null;
        aniSollama = null;
        aniSollamaProgressBar = null;
        aniZiplama = null;
        aniZiplamaProgressBar = null;
        asiriRolanti = null;
        asiriRolantiProgressBar = null;
        dinlenmeSuresi = null;
        dinlenmeSuresiProgressBar = null;
        hizAsimi = null;
        hizAsimiProgressBar = null;
        kanuniHizSiniri = null;
        kanuniHizSiniriProgressBar = null;
        seferSuresiAsimi = null;
        seferSuresiAsimiProgressBar = null;
        eventList = null;
        drivePerformance = null;
        recyclerView = null;
        mAdapter = null;
    }

    private void setChangeListener() {
        changeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the vehicle picker through the activity's static Current reference,
                // using fixed tag strings that MainActivity receives.
                MainActivity.Current.changeFragment(SelectMobileFragment.newInstance(), "SelectMobilePerformance", "SelectMobilePerformanceFragment", null);
            }
        });
    }

    /**
     * Posts to the UI thread, so it works whether it is called from the main thread or from a task
     * callback. It needs an attached activity, and a null Boolean would throw when unboxed in the
     * if.
     */
    private void showScrollView(final Boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (show) {
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.GONE);
                }
            }
        });
    }
}
