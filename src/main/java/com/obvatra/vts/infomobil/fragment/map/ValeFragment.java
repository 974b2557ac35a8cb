/*
 * Edits the leave-location alarm for Config.activeMobile, with a switch to turn it on or off and a
 * seek bar to set its distance in metres. handler() shows a loading dialog, starts FetchAlarmTask
 * and wires the controls with defaults at once. When the fetch returns, the callback derives
 * status and distance from the stored alarm and wires the controls again. Saving either sets the
 * alarm at the device's current position or removes it, then closes the screen without waiting.
 * The bottom navigation is hidden in setViewRef and shown again in onDestroy.
 */
package com.obvatra.vts.infomobil.fragment.map;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.db.FetchAlarm;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.fragment.BaseOtherFragment;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchAlarmTask;
import com.obvatra.vts.infomobil.task.RemoveAlarmTask;
import com.obvatra.vts.infomobil.task.SetAlarmTask;
import com.obvatra.vts.infomobil.util.Config;

public class ValeFragment extends BaseOtherFragment {

    private TextView mobileAlias;
    private TextView saveButton;
    private TextView distance;
    private TextView cancelVale;
    private SeekBar seekBar;
    private CoordinatorLayout cLayout;
    private Switch valeSwitch;
    /**
     * Distance in metres as text, kept in step with the seek bar and sent by SetAlarmTask; it
     * defaults to 500.
     */
    private String distanceTxt = "500";
    /**
     * Whether the alarm is on; it mirrors the switch and controls the seek bar and the save
     * action.
     */
    private boolean status = false;
    private FetchAlarm fetchAlarm;
    private LoadingDialog loadingDialog;

    public ValeFragment() {
        this.layoutId = R.layout.fragment_vale;
    }

    public static ValeFragment newInstance() {
        Bundle args = new Bundle();
        ValeFragment fragment = new ValeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setSeekBar () {
        // When on, the distance comes from the fetched alarm or falls back to 500. When off, only
        // the label and distanceTxt are reset to 500, and the bar's progress is left as it is.
        if (status) {
            int mDistance;
            if (fetchAlarm != null && fetchAlarm.getAlarm() != null) {
                // Truncates toward zero: a stored distance of 750.9 becomes 750.
                // fetchAlarm.getAlarm() is null-checked here, as in setStatus.
                mDistance = (int) fetchAlarm.getAlarm().getDistance();
            } else {
                mDistance = 500;
            }
            distance.setText(String.valueOf(mDistance) + "m");
            distanceTxt = String.valueOf(mDistance);
            seekBar.setProgress(mDistance);
        } else {
            distance.setText("500m");
            distanceTxt = String.valueOf(500);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is skipped, so setSeekBarStatus(false) moving the bar to 0 does not
                // overwrite distanceTxt. With distanceTxt 750, switching off shows 0m, and
                // switching on again restores 750m.
                if (progress > 0) {
                    distanceTxt = String.valueOf(progress);
                    distance.setText(progress + "m");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Disabling also greys the label and thumb; enabling restores the bar from distanceTxt and
     * shows it in blue.
     */
    private void setSeekBarStatus () {
        seekBar.setEnabled(status);
        if (!status) {
            seekBar.setProgress(0);
            distance.setText("0m");
            distance.setTextColor(getResources().getColor(R.color.dark_gray));
            seekBar.getThumb().setTint(getResources().getColor(R.color.dark_gray));
        } else {
            seekBar.setProgress(Integer.parseInt(distanceTxt));
            distance.setText(distanceTxt + "m");
            distance.setTextColor(getResources().getColor(R.color.blue));
            seekBar.getThumb().setTint(getResources().getColor(R.color.blue));
        }
    }

    private void setStatus () {
        // status changes only when an alarm was fetched: an active_flag of 1 means on and any
        // other value means off. With no alarm, the previous value stays.
        if (fetchAlarm != null && fetchAlarm.getAlarm() != null) {
            status = fetchAlarm.getAlarm().getActive_flag() == 1;
        }
    }

    private void setValeSwitch () {
        // setChecked runs before the new listener is attached. On the call from the fetch
        // callback, a changed state fires the listener from the earlier call, which updates status
        // the same way.
        if (status) {
            valeSwitch.setChecked(true);
        } else {
            valeSwitch.setChecked(false);
        }
        valeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bool) {
                status = bool;
                setSeekBarStatus ();
            }
        });
        // Called directly because setChecked does not fire a listener when the state is unchanged
        // or when none is attached yet.
        setSeekBarStatus ();
    }

    @Override
    public void handler() {
        // A non-null dialog means a fetch is still running, so a repeated call returns without
        // starting another.
        if (loadingDialog != null) {
            return;
        }
        // An empty listener makes the layout clickable, so it consumes taps on its own area.
        cLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mobileAlias.setText(Config.activeMobile.getAlias());
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.init(true);
        loadingDialog.show();
        getRunner().executeAsync(new FetchAlarmTask(
                getContext(),
                String.valueOf(0),
                String.valueOf(1),
                String.valueOf( (int) Config.activeMobile.getMobile()),
                "LEAVELOCATION_ALARM",
                new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = null;
                        // seekBar is null once onDestroy has run, so a result that arrives after
                        // that is dropped; the dialog is dismissed first either way.
                        if (seekBar == null) {
                            return;
                        }
                        fetchAlarm = (FetchAlarm) result;
                        setStatus();
                        setSeekBar();
                        setValeSwitch();
                        setSendButton();
                        setCancelVale();
                    }

                }
        ));
        // Wiring runs now with status false and the default distance, so the controls work before
        // the fetch returns; the callback repeats these calls with the fetched values.
        setSeekBar ();
        setValeSwitch ();
        setSendButton ();
        setCancelVale ();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fetch callback checks for a null seekBar before touching the views.
        seekBar = null;
        distance = null;
        saveButton = null;
        valeSwitch = null;
        distanceTxt = null;
        cancelVale = null;
        fetchAlarm = null;
        // Dismissing here covers a fetch that is still running when the fragment is destroyed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        MainActivity.Current.bottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViewRef(View v) {
        MainActivity.Current.bottomNavigationView.setVisibility(View.GONE);
        cLayout = (CoordinatorLayout) v.findViewById(R.id.c_layout);
        valeSwitch = (Switch) v.findViewById(R.id.vale_switch);
        mobileAlias = (TextView) v.findViewById(R.id.mobile_alias);
        distance = (TextView) v.findViewById(R.id.distance_tw);
        saveButton = (TextView) v.findViewById(R.id.send_button);
        seekBar = (SeekBar) v.findViewById(R.id.distance_seekbar);
        cancelVale = (TextView) v.findViewById(R.id.cancel_vale);
    }

    private void setCancelVale () {
        cancelVale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    private void setSendButton () {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alarm is not set until the position for the active map provider (HMS or Google)
                // is known.
                if (status && ( (Config.IS_HMS && Config.myHMSPosition == null) || (!Config.IS_HMS && Config.myPosition == null) )) {
                    return;
                }
                // SetAlarmTask takes longitude before latitude, both from whichever provider
                // Config.IS_HMS selects.
                if (status) {
                    String mLat = String.valueOf(Config.IS_HMS ? Config.myHMSPosition.latitude : Config.myPosition.latitude);
                    String mLong = String.valueOf(Config.IS_HMS ? Config.myHMSPosition.longitude : Config.myPosition.longitude);
                    getRunner().executeAsync(new SetAlarmTask(
                            getContext(),
                            distanceTxt,
                            mLong,
                            mLat,
                            "LEAVELOCATION_ALARM",
                            String.valueOf(Config.activeMobile.getMobile()),
                            new AsyncResponse() {
                                @Override
                                public void processFinish(Object result) {

                                }
                            }
                    ));
                } else {
                    getRunner().executeAsync(new RemoveAlarmTask(
                            getContext(),
                            "LEAVELOCATION_ALARM",
                            String.valueOf(Config.activeMobile.getMobile()),
                            new AsyncResponse() {
                                @Override
                                public void processFinish(Object result) {

                                }
                            }
                    ));
                }
                // Reuses the cancel handler to pop the back stack right after queuing the task;
                // the empty callbacks mean no result is shown.
                cancelVale.callOnClick();
            }
        });
    }
}
