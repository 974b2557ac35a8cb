/*
 * Shows a full-screen transparent overlay whose only content is a SwipeRefreshLayout used as a
 * progress spinner. init records whether work is in progress and configures the layout: when true
 * the spinner runs, and when false it is stopped and disabled. init does not show the dialog.
 * dismiss always stops the spinner after closing, so a reused instance stays idle until init turns
 * it on again.
 */
package com.obvatra.vts.infomobil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.util.FSLog;

/**
 * Loading indicator dialog.
 */
public class LoadingDialog extends Dialog{
    private View view;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read by setSwipeRefresh, which is why init assigns it before calling handler.
     */
    private Boolean inProgress;

    public LoadingDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_loading, null);
        setViewRef(view);
        setContentView(view);
        getWindow().setLayout(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
    }

    private void handler() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setSwipeRefresh();
    }

    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Sets swipe refresh configurations.
     */
    private void setSwipeRefresh() {
        // Moves the spinner toward mid-screen: a 1920-pixel display with a 48-pixel loader_margin
        // gives a top margin of 960 minus 48, or 912 pixels.
        int toMargin = (getContext().getResources().getDisplayMetrics().heightPixels / 2) - (int) getContext().getResources().getDimension(R.dimen.loader_margin);
        // Resets the progress spinner offsets to zero
        swipeRefreshLayout.setProgressViewOffset(false, 0, 0);
        setMargins(swipeRefreshLayout, 0, toMargin, 0, 0);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        if (inProgress) {
            // A very large trigger distance keeps a user's pull from starting a new refresh while
            // setRefreshing drives the spinner.
            swipeRefreshLayout.setDistanceToTriggerSync(999999);
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window closes, so the spinner is stopped and disabled until a later init
        // with true restarts it.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }

    public void init(Boolean inProgress) {
        this.inProgress = inProgress;
        handler();
    }

    @Override
    public void show(){
        try{
            super.show();
        }catch (Exception e){
            FSLog.setLog(e.getMessage());
            this.dismiss();
        }
    }

    private void setViewRef(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLoading);

    }



}
