/*
 * Shows the splash layout as a dialog sized to the full display width and height in pixels. The
 * constructor inflates the layout and sizes the window. init only centres the window, and show
 * logs a failure and dismisses instead of passing the exception on.
 */
package com.obvatra.vts.infomobil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.util.FSLog;

public class SplashDialog extends Dialog {
    private View view;

    public SplashDialog(@NonNull Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.activity_splash, null);
        setViewRef(view);
        setContentView(view);
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Looks up nothing; the inflated view is used as it is.
     */
    private void setViewRef(View view) {
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }

    public void init() {
        getWindow().setGravity(Gravity.CENTER);
    }
}
