/*
 * Shows a bottom-anchored dialog of actions for the active mobile: trips, directions, vale and
 * cancel. The constructor inflates the layout and binds the four buttons through setViewRef. After
 * that, init stores the instance in Config.mobileOptionsDialog, and handler shows the dialog,
 * styles its window and attaches every click listener. The directions dialog and the context it
 * was built with live in static fields, so every instance of this dialog shares them.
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
import com.obvatra.vts.infomobil.fragment.map.HMSMapFragment;
import com.obvatra.vts.infomobil.fragment.map.MapFragment;
import com.obvatra.vts.infomobil.fragment.trips.TripsFragment;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

public class MobileOptionsDialog extends Dialog {

    private View view;
    private Button directions, trips, vale, cancelMapOptions;

    /* Map directionsDialog */
    private static DirectionsDialog directionsDialog;
    /**
     * Holds the context the shared directions dialog was built with. It is compared by reference
     * against getContext() to decide whether that dialog must be rebuilt.
     */
    private static Context directionsContext;


    public MobileOptionsDialog(@NonNull Context context) {
        super(context, R.style.MyAlertDialogTheme);
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_mobile_options, null);
        setViewRef(view);
        this.setContentView(view);
    }

    public void init(){
        Config.mobileOptionsDialog = MobileOptionsDialog.this;
        handler();
    }

    public void handler() {
        show();
        // The window background is cleared and the window is pinned to the bottom edge, so only
        // the inflated layout is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        setTripsListener();
        setDirectionsListener();
        setValeListener();
        setCancelListener();
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Config.focusMobile is set to true when a listener is registered, not when the dialog is
        // later dismissed.
        Config.focusMobile = true;
    }


    public void setViewRef(View view) {
        trips = view.findViewById(R.id.tripsButton);
        directions = view.findViewById(R.id.directionsButton);
        vale = view.findViewById(R.id.valeButton);
        cancelMapOptions = view.findViewById(R.id.cancelMapOptions);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception exception) {
            FSLog.setLog(exception.getMessage());
            this.dismiss();
        }
    }

    public MobileOptionsDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        // This constructor inflates no layout and never calls setViewRef, so the button fields
        // stay null.
        super(context, cancelable, cancelListener);
    }


    /*
     * Mobile Options Dialog on Map Fragment
     * Directions Dialog
     * Dialog -> Dialog ...
     *
     * static directionsDialog instance & get and set metotları
     * */

    public static DirectionsDialog getDirectionsDialog() {
        return directionsDialog;
    }

    public static void setDirectionsDialog(DirectionsDialog directionsDialog) {
        MobileOptionsDialog.directionsDialog = directionsDialog;
    }


    private void setCancelListener() {
        cancelMapOptions.setOnClickListener(view -> {
            // Dismissal is posted through MainActivity.Current onto the UI thread, while
            // focusMobile is set immediately on the click.
            MainActivity.Current.runOnUiThread(() -> dismiss());
            Config.focusMobile = true;
        });
    }

    private void setDirectionsListener() {
        directions.setOnClickListener(view -> {
            // Created lazily, again when the context changes, and reused. init(false, false) runs
            // on every tap, so a reused dialog is reinitialised before it is shown.
            if (getDirectionsDialog() == null || directionsContext != getContext()) {
                setDirectionsDialog(new DirectionsDialog(getContext()));
                directionsContext = getContext();
            }
            getDirectionsDialog().init(false, false);
            MainActivity.Current.runOnUiThread(() -> getDirectionsDialog().show());
        });
    }

    private void setTripsListener() {
        trips.setOnClickListener(view -> {
            // The trips screen reads the mobile to show from Config.selectedMobileTrip, which is
            // copied from the active mobile before the fragment is switched.
            Config.selectedMobileTrip = Config.activeMobile;
            Config.mobileS = true;
            MainActivity.Current.changeFragment(TripsFragment.newInstance(), "TripsMobile", "TripsMobileFragment", null);
            MainActivity.Current.runOnUiThread(() -> dismiss());
        });
    }

    private void setValeListener() {
        vale.setOnClickListener(view -> {
            // The dialog is dismissed first, then the vale view is opened on whichever map
            // fragment singleton matches Config.IS_HMS.
            dismiss();
            if(Config.IS_HMS){
                HMSMapFragment.instance.showValeView();
            } else {
                MapFragment.instance.showValeView();
            }
        });
    }


}
