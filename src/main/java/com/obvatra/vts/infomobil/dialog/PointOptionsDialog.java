/*
 * Shows a small options dialog anchored to the bottom of the screen, with a directions button and
 * a cancel button. The constructor inflates the layout and caches both buttons. init or handler
 * then shows the window, makes its background transparent, pins it to the bottom and attaches the
 * click listeners, so the buttons do nothing until one of those runs. Directions opens one
 * DirectionsDialog held in static fields and shared by every instance, while cancel dismisses the
 * dialog and sets Config.focusPoint.
 */
package com.obvatra.vts.infomobil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

public class PointOptionsDialog extends Dialog {
    private Button directions;
    private Button cancelMapOptions;
    /**
     * Shared by all instances. directionsContext records which context built the shared dialog, so
     * a dialog built for another context is replaced instead of reused.
     */
    private static DirectionsDialog directionsDialog;
    private static Context directionsContext;
    private View view;

    public PointOptionsDialog(Context context) {
        super(context, R.style.MyAlertDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_point_options, null);
        setViewRef(view);
        setContentView(view);
    }

    public void handler() {
        show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        // Listeners are wired on every handler call. setOnClickListener replaces the previous
        // listener, so repeated calls do not stack handlers.
        setDirectionsListener();
        setCancelListener();
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Sets the flag when a listener is registered, not when the dialog later closes.
        Config.focusPoint=true;
    }

    public void setViewRef(View view) {
        this.directions = (Button) view.findViewById(R.id.directionsButton);
        this.cancelMapOptions = (Button) view.findViewById(R.id.cancelMapOptions);


    }

    @Override
    public void show() {
        // Any exception from showing is logged by its message and the dialog is dismissed, so
        // callers never see it.
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }


    }

    /**
     * Does not inflate the layout, so the button fields stay null. handler depends on the
     * single-argument constructor having set them.
     */
    public PointOptionsDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    public static DirectionsDialog getDirectionsDialog() {
        return directionsDialog;
    }

    public static void setDirectionsDialog(DirectionsDialog directionsDialog) {
        PointOptionsDialog.directionsDialog = directionsDialog;
    }

    private void setCancelListener() {
        cancelMapOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                });
                Config.focusPoint=true;

            }
        });
    }

    private void setDirectionsListener() {

        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created lazily on first tap with this dialog's context, then reused on later
                // taps while that context stays the same.
                if (getDirectionsDialog() == null || directionsContext != getContext()) {
                    setDirectionsDialog(new DirectionsDialog(getContext()));
                    directionsContext = getContext();
                }
                // Reconfigured on each tap, whether the dialog is new or reused.
                getDirectionsDialog().init(Boolean.TRUE, Boolean.FALSE);
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        getDirectionsDialog().show();
                    }
                });


            }
        });
    }


    public void init() {
        handler();
    }
}
