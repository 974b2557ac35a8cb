/*
 * Asks the user to confirm leaving the app: cancel closes the dialog, and exit closes it and then
 * finishes MainActivity.Current. Nothing happens until init runs handler, which makes the window
 * background transparent, centers the window, wires both buttons and shows the dialog.
 */
package com.obvatra.vts.infomobil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.util.FSLog;

/**
 * Application exit dialog without callback method.
 */
public class ExitDialog extends Dialog {
    private View view;
    private TextView cancel;
    private TextView exit;


    public ExitDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_exit, null);
        setViewRef(view);
        setContentView(view);
        // Sizes the window to the full screen in pixels; with the transparent background set later
        // in handler, the inflated layout alone decides where the visible content sits.
        getWindow().setLayout(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
    }

    private void handler() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setButtonListener();
        // Showing happens here, so callers only need init; the show override logs and dismisses if
        // attaching the window fails.
        show();
    }


    private void setButtonListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismisses first, so the dialog's window is detached before its host activity
                // finishes.
                MainActivity.Current.finish();
            }
        });
    }


    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private void setViewRef(View view) {
        cancel = view.findViewById(R.id.cancelExit);
        exit = view.findViewById(R.id.exitExit);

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

    public void init() {
        handler();
    }


}
