/*
 * Edits an existing point held in Config.selectedPoint: its name, icon type, coordinates and
 * radius. setViewRef must run before handler, because it binds the views and builds the icon lists
 * that setSpinner needs. handler fills the views from the stored point, or from the position and
 * radius that the map picker left in Config, and then wires the listeners. Choosing on the map
 * stores the current values in Config before the fragment is switched, and updateLoc refreshes the
 * views afterwards. Save sends the values through UpdatePointTask, while cancel and onDestroy
 * clear the shared Config fields so that the next edit starts from the stored point.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.maps.model.LatLng;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.SpinnerAdapter;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.UpdatePointTask;
import com.obvatra.vts.infomobil.util.Config;

import androidx.lifecycle.viewmodel.CreationExtras;

public class UpdatePointFragment extends BaseFragment {
    public static UpdatePointFragment instance;

    public static String latitude;
    public static String longitude;
    public static String addressStr;
    public static boolean pointUpdated;
    public static String radius;
    public static TextView pointLocation;

    private TextView cancel;
    private TextView save;
    private Spinner spinner;
    private TextView pointName;
    public static SeekBar seekBar;

    private String nameStr = "";
    private Integer[] images;
    private String[] strs;
    private TextView selectOnMap;
    private TextView radiusText;
    private Boolean changeSeekBarVal = true;
    private LoadingDialog loadingDialog;

    public UpdatePointFragment() {
        super();
        layoutId = R.layout.fragment_update_point;
    }

    public static UpdatePointFragment newInstance() {
        Bundle args = new Bundle();
        UpdatePointFragment fragment = new UpdatePointFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setData() {

        // Sixteen slots cover point types 0 to 14. Spinner position p stands for type p - 1, so
        // position 5 shows cp_4 and means type 4.
        images = new Integer[16];
        strs = new String[16];

        // entry 0 is the "choose icon" prompt, the rest map to cp_0, cp_1, ...
        strs[0] = getString(R.string.choose_point_icon);
        // The prompt entry borrows the cp_6 image. getIdentifier returns 0 when a drawable name
        // does not exist.
        images[0] = getResources().getIdentifier("cp_6", "drawable", getContext().getPackageName());
        for (int i = 1; i < 16; i++) {
            strs[i] = "";
            images[i] = getResources().getIdentifier("cp_" + (i - 1), "drawable", getContext().getPackageName());
        }
    }

    private void setSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // An accepted value is also written to Config.pointUpdateRadius, so it survives
                // the trip to the map picker. Otherwise the bar is pushed back to radius, which
                // undoes the drag.
                if (changeSeekBarVal) {
                    Config.pointUpdateRadius = radius = String.valueOf(progress);
                    radiusText.setText(String.valueOf(progress) + "m");
                } else {
                    seekBar.setProgress((int) Double.parseDouble(radius));
                }
                // The flag starts true, so the first change is always accepted, including the
                // setProgress call below. After that, users without the geo right have every
                // change reverted.
                changeSeekBarVal = Config.getUser().getRightGeoBool();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // radius can hold a decimal string such as "150.0", so it is parsed as a double and
        // truncated to 150. A null radius would throw here.
        seekBar.setProgress((int) Double.parseDouble(radius));
        radiusText.setText(radius + "m");
    }

    private void setSpinner() {
        ArrayAdapter<String> arrayAdapter = new SpinnerAdapter(getContext(),
                R.layout.spinner_cell, strs, images);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // A stored type t selects position t + 1, so type 3 selects position 4 and type -1 selects
        // the prompt.
        spinner.setSelection((int) Config.selectedPoint.getTyp() + 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the inverse mapping, and choosing the prompt gives type -1. It writes
                // straight into Config.selectedPoint, which the save button reads later.
                Config.selectedPoint.setTyp(position - 1);
            }

            @Override

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void handler() {
        // setSpinner relies on strs and images from setViewRef, and setSeekBar further down relies
        // on radius being set first.
        setCancelListener();
        pointName.setText(Config.selectedPoint.getName());
        setSpinner();
        setChangeLocListener();
        // A non-null position for the active provider means the user came back from the map
        // picker; otherwise the stored point coordinates are shown.
        if (Config.IS_HMS ? Config.pointUpdatePositionHMS == null : Config.pointUpdatePosition == null) {
            latitude = String.valueOf(Config.selectedPoint.getLatitude());
            longitude = String.valueOf(Config.selectedPoint.getLongitude());
        } else {
            if (Config.IS_HMS && (Config.pointUpdatePositionHMS != null)) {
                latitude = String.valueOf(Config.pointUpdatePositionHMS.latitude);
                longitude = String.valueOf(Config.pointUpdatePositionHMS.longitude);
            } else if (!Config.IS_HMS && (Config.pointUpdatePosition != null)) {
                latitude = String.valueOf(Config.pointUpdatePosition.latitude);
                longitude = String.valueOf(Config.pointUpdatePosition.longitude);
            }
        }
        // A radius left by the seek bar or the map picker takes precedence over the point's stored
        // tolerance.
        if (Config.pointUpdateRadius == null) {
            radius = String.valueOf(Config.selectedPoint.getTolerance());
        } else {
            radius = Config.pointUpdateRadius;
        }
        // Parsing and re-formatting gives the same text layout whatever the source of the
        // coordinates. addressStr keeps a copy of what is shown.
        pointLocation.setText(Double.parseDouble(latitude) + ", " + Double.parseDouble(longitude));
        addressStr = String.valueOf(pointLocation.getText());
        setSeekBar();
        setSaveButton();
        setPointLocListener();

        // Without the geo right, save and map picking are hidden and the name and icon are locked.
        // The seek bar stays enabled, but its listener reverts any change.
        save.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        selectOnMap.setVisibility(!Config.getUser().getRightGeoBool() ? View.GONE : View.VISIBLE);
        spinner.setEnabled(Config.getUser().getRightGeoBool());
        pointName.setEnabled(Config.getUser().getRightGeoBool());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the shared picker state makes the next editor start from the stored point.
        // Nulling the statics stops other classes from reaching this fragment and its views.
        Config.pointUpdateRadius = null;
        Config.pointUpdatePosition = null;
        Config.pointUpdatePositionHMS = null;
        Config.myLocation = false;
        if (loadingDialog != null)
            loadingDialog.dismiss();
        loadingDialog = null;
        longitude = null;
        latitude = null;
        addressStr = null;
        pointUpdated = false;
        radius = null;
        pointLocation = null;
        cancel = null;
        save = null;
        spinner = null;
        pointName = null;
        seekBar = null;
        images = null;
        strs = null;
        selectOnMap = null;
        nameStr = null;
        radiusText = null;
        instance = null;
    }

    @Override
    public void setViewRef(View view) {
        // Setting instance here lets outside code call updateLoc once the views are bound.
        instance = this;
        cancel = view.findViewById(R.id.cancelUpdatePoint);
        save = view.findViewById(R.id.sendUpdatePoint);
        pointName = view.findViewById(R.id.pointNameTextUpdatePoint);
        spinner = view.findViewById(R.id.spinnerPoint);
        seekBar = view.findViewById(R.id.seekBarUpdate);
        pointLocation = view.findViewById(R.id.pointLocUpdate);
        selectOnMap = view.findViewById(R.id.selectOnMapUpdate);
        radiusText = view.findViewById(R.id.radiusTextUpdate);
        setData();
    }

    /**
     * Called from outside after a new location is chosen. As in handler, a stored HMS or Google
     * position for the active provider overrides the point's coordinates.
     */
    public void updateLoc() {
        // The stored coordinates are used as a fallback only when the Google position is null. The
        // position for the active provider then overrides them.
        if (Config.pointUpdatePosition == null) {
            latitude = String.valueOf(Config.selectedPoint.getLatitude());
            longitude = String.valueOf(Config.selectedPoint.getLongitude());
        }

        if (Config.IS_HMS && (Config.pointUpdatePositionHMS != null)) {
            latitude = String.valueOf(Config.pointUpdatePositionHMS.latitude);
            longitude = String.valueOf(Config.pointUpdatePositionHMS.longitude);
        } else if (!Config.IS_HMS && (Config.pointUpdatePosition != null)) {
            latitude = String.valueOf(Config.pointUpdatePosition.latitude);
            longitude = String.valueOf(Config.pointUpdatePosition.longitude);
        }

        if (Config.pointUpdateRadius == null) {
            radius = String.valueOf(Config.selectedPoint.getTolerance());
        } else {
            radius = Config.pointUpdateRadius;
        }

        // The same truncation as in setSeekBar applies, so "75.0" gives progress 75.
        seekBar.setProgress((int) Double.parseDouble(radius));
        radiusText.setText(radius + "m");
        pointLocation.setText(Double.parseDouble(latitude) + ", " + Double.parseDouble(longitude));
        addressStr = String.valueOf(pointLocation.getText());
    }

    private void setChangeLocListener() {
        selectOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current coordinates and radius are stored in Config so the picker can start
                // from them, and handler and updateLoc read them back on return.
                if (Config.IS_HMS)
                    Config.pointUpdatePositionHMS = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                else
                    Config.pointUpdatePosition = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                Config.pointUpdateRadius = radius;
                // The picker fragment is chosen to match the active map provider.
                MainActivity.Current.changeOtherFragment(Config.IS_HMS ? ChooseLocationHMSFragment.newInstance() : ChooseLocationFragment.newInstance(), "ChooseLocationUpdate", "ChooseLocationUpdateFragment", null);
            }
        });
    }

    private void setPointLocListener() {
        pointLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callOnClick invokes the attached listener directly, regardless of the visibility
                // set in handler.
                selectOnMap.callOnClick();
            }
        });
    }

    private void setSaveButton() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the name passes Config.isNotNull and both coordinates are
                // set.
                nameStr = (pointName.getText() != null) ? pointName.getText().toString() : null;
                if (Config.isNotNull(nameStr) && latitude != null && longitude != null) {
                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.init(true);
                    loadingDialog.show();
                    // The id and type are sent as truncated integer strings, so the prompt entry
                    // sends "-1".
                    getRunner().executeAsync(new UpdatePointTask(getContext(), nameStr, latitude, longitude, String.valueOf((int) Config.selectedPoint.getId()), radius, String.valueOf((int) Config.selectedPoint.getTyp()), new AsyncResponse() {
                        @Override
                        public void processFinish(Object o) {
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            // The task result must be a Boolean. isAdded prevents getString and
                            // getResources from being called after the fragment has been detached.
                            if (((boolean) o) && isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.point_updated), Toast.LENGTH_SHORT).show();
                                // After a successful save, the cancel button reads as a back
                                // button.
                                cancel.setText(getResources().getString(R.string.back));
                            }
                        }
                    }));
                }
            }
        });
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Empty extras are supplied here instead of the defaults.
        return CreationExtras.Empty.INSTANCE;
    }

    public void setCancelListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This clears the same shared state as onDestroy, before the back stack is popped.
                Config.pointUpdateRadius = null;
                Config.pointUpdatePosition = null;
                Config.pointUpdatePositionHMS = null;
                Config.myLocation = false;
                getFragmentManager().popBackStack();
            }
        });
    }
}
