/*
 * Shows a bottom-anchored options sheet for the active address. Its directions button opens a
 * DirectionsDialog, and its cancel button closes the sheet. The constructor inflates the layout
 * and binds both buttons, but their listeners are attached only when init or handler runs, so one
 * of those must be called before the buttons do anything. The DirectionsDialog lives in a static
 * field shared by every instance and is rebuilt only when the context it was made with differs
 * from this dialog's context.
 */
package com.obvatra.vts.infomobil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class AddressOptionsDialog extends Dialog {
    private View view;
    private Button cancelMapOptions;
    /**
     * Static, so one DirectionsDialog is shared and created lazily, and created again when
     * requested from a different context.
     */
    private static DirectionsDialog directionsDialog;
    /**
     * Context the shared DirectionsDialog was built with, compared by reference to decide whether
     * that dialog must be rebuilt.
     */
    private static Context directionsContext;
    private Button directions;

    public AddressOptionsDialog(Context context) {
        super(context,R.style.MyAlertDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_address_options, null);
        setViewRef(view);
        setContentView(view);
    }




    /**
     * Shows the dialog first, then styles the window and wires the listeners; show() logs and
     * swallows failures, so these later steps still run when showing fails.
     */
    public void handler(){
        this.show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        setDirectionsListener();
        setCancelListener();
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Runs when a listener is registered, not when the dialog closes, so registering any
        // listener, even null, sets the address focus flag.
        Config.focusAddress = true;
    }

    public void setViewRef(View view){
        directions = view.findViewById(R.id.directionsButton);
        cancelMapOptions = view.findViewById(R.id.cancelMapOptions);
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

    /**
     * Does not inflate the layout or bind the buttons; only the single-argument constructor does
     * that.
     */
    public AddressOptionsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static DirectionsDialog getDirectionsDialog() {
        return directionsDialog;
    }

    public static void setDirectionsDialog(DirectionsDialog directionsDialog) {
        AddressOptionsDialog.directionsDialog = directionsDialog;
    }

    private void setCancelListener(){
        cancelMapOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the focus flag before closing; DirectionsDialog's cancel reads this flag
                // when it chooses which options sheet to reopen.
                Config.focusAddress = true;
                MainActivity.Current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });

            }
        });
    }

    private void setDirectionsListener() {
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first press builds the dialog, a later press on the same context
                // reuses it, and a press from a dialog on a new activity context builds a fresh
                // one.
                if (getDirectionsDialog() == null || directionsContext != getContext()) {
                    DirectionsDialog dialog = new DirectionsDialog(getContext());
                    setDirectionsDialog(dialog);
                    directionsContext = getContext();
                }
                // Passes isPoint false and isAddress true, so the map buttons route to
                // Config.activeAddress and cancel returns to the address options sheet.
                getDirectionsDialog().init(false, true);
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        getDirectionsDialog().show();
                    }
                });
            }
        });
    }

    public void init(){
        handler();
    }


}
