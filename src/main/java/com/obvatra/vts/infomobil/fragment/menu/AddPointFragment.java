/*
 * Builds a form for a new map point: a name, an icon picked from a spinner, a location chosen on a
 * separate map screen, and a radius that defaults to "500". Draft values pass through static
 * fields of Config and of this class. The name is parked in Config.namePointAdd before the map
 * picker opens, and handler and addLoc read the picked position back from Config.pointAddPosition
 * or Config.pointAddPositionHMS, chosen by Config.IS_HMS. Saving runs AddPointTask, and on success
 * it clears the Config draft and pops the back stack; onDestroy clears the draft as well.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.maps.model.LatLng;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.SpinnerAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.task.AddPointTask;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.util.Config;

public class AddPointFragment extends BaseFragment {

    /**
     * Holds the last fragment whose views were bound in setViewRef. onDestroy does not clear it.
     */
    public static AddPointFragment instance;

    /**
     * Coordinates are kept as the text of doubles and passed to AddPointTask as strings. radius
     * mirrors Config.pointAddRadius.
     */
    public static String longitude, latitude, addressStr, radius;
    public static boolean pointAdded = false;

    public static TextView pointLoc;
    private TextView cancelButton, chooseLoc, savePoint;

    private Spinner spinner;
    /**
     * These are parallel arrays for the spinner: index i of strs is the label and index i of
     * images is the drawable id for that row.
     */
    private Integer[] images;
    private String[] strs;

    private EditText pointName;

    private int type;
    private String nameStr = "";

    public AddPointFragment() {
        layoutId = R.layout.fragment_add_point;
    }

    public static AddPointFragment newInstance() {
        // Clears the radius held in UpdatePointFragment's static field before the form is created.
        UpdatePointFragment.radius = null;
        Bundle args = new Bundle();
        AddPointFragment instance = new AddPointFragment();
        instance.setArguments(args);
        return instance;
    }

    private void setData() {
        // Row 0 carries the choose-icon label with the cp_6 drawable. Rows 1 to 15 have empty
        // labels and drawables cp_0 to cp_14, so row 3 shows cp_2 and gives type 2. getIdentifier
        // returns 0 when a name has no drawable.
        this.images = new Integer[16];
        this.strs = new String[16];
        this.strs[0] = getString(R.string.choose_point_icon);
        this.images[0] = this.getResources().getIdentifier("cp_6", "drawable", getContext().getPackageName());
        for (int i = 1; i < 16; i++) {
            this.strs[i] = "";
            this.images[i] = this.getResources().getIdentifier("cp_" + (i - 1), "drawable", getContext().getPackageName());
        }
    }

    @SuppressLint("SetTextI18n")
    private void setSpinnerText() {
        // Uses the arrays filled by setData, so setViewRef must have run before handler calls
        // this.
        SpinnerAdapter customSpinnerAdapter = new SpinnerAdapter(this.getContext(), R.layout.spinner_cell, strs, images);
        customSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(customSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // the first entry is the "choose icon" hint, so icon types start at -1
                AddPointFragment.this.type = pos - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        cancelButton.callOnClick();
    }

    /**
     * Refreshes the form from the Config draft, repeating the second half of handler. When either
     * position field is set, the coordinates are read from the field chosen by IS_HMS, so that
     * field is expected to be non-null.
     */
    public void addLoc() {
        if (Config.pointAddRadius == null) {
            radius = "500";
            // The default is written back to Config so that later reads in handler and addLoc
            // agree on "500".
            Config.pointAddRadius = "500";
        } else {
            radius = Config.pointAddRadius;
        }
        if (Config.pointAddPosition == null && Config.pointAddPositionHMS == null) {
            chooseLoc.setText(getString(R.string.choose_on_map));
            Config.pointAddPosition = null;
            Config.pointAddPositionHMS = null;
        } else {
            // String.valueOf followed by Double.parseDouble returns the same double. A pick at
            // 41.3, 69.2 therefore shows as "41.3, 69.2" and is stored again as an equal LatLng.
            AddPointFragment.latitude = String.valueOf(Config.IS_HMS ? Config.pointAddPositionHMS.latitude : Config.pointAddPosition.latitude);
            AddPointFragment.longitude = String.valueOf(Config.IS_HMS ? Config.pointAddPositionHMS.longitude : Config.pointAddPosition.longitude);
            pointLoc.setText(Double.parseDouble(AddPointFragment.latitude) + ", " + Double.parseDouble(AddPointFragment.longitude));
            // addressStr holds the displayed coordinate text, not a looked-up street address.
            addressStr = String.valueOf(pointLoc.getText());
            chooseLoc.setText(getString(R.string.changeMobile));
            if (Config.IS_HMS) {
                Config.pointAddPositionHMS = new LatLng(Double.parseDouble(AddPointFragment.latitude), Double.parseDouble(AddPointFragment.longitude));
            } else {
                Config.pointAddPosition = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(AddPointFragment.latitude), Double.parseDouble(AddPointFragment.longitude));
            }
        }
    }

    @Override
    public void handler() {
        // Listeners are attached before the draft is restored. As a result, the final
        // pointName.setText fires the name watcher and sets nameStr again.
        setSpinnerText();
        setCancelButtonListener();
        setSaveListener();
        setNameListener();
        setChooseLocListener();
        setPointLocListener();

        if(Config.namePointAdd!=null){
            this.nameStr = Config.namePointAdd;
        }

        // The position is read from whichever field matches IS_HMS.
        if (Config.IS_HMS ? Config.pointAddPositionHMS != null : Config.pointAddPosition != null) {
            AddPointFragment.latitude = String.valueOf(Config.IS_HMS ? Config.pointAddPositionHMS.latitude : Config.pointAddPosition.latitude);
            AddPointFragment.longitude = String.valueOf(Config.IS_HMS ? Config.pointAddPositionHMS.longitude : Config.pointAddPosition.longitude);
        }

        if (Config.pointAddRadius == null) {
            radius = "500";
            Config.pointAddRadius = "500";
        } else {
            radius = Config.pointAddRadius;
        }

        // With no position for the current map service, both Config positions are cleared and the
        // button asks for a map pick. Otherwise the coordinates are shown and the button switches
        // to the change label.
        if (Config.IS_HMS ? Config.pointAddPositionHMS == null : Config.pointAddPosition == null) {
            chooseLoc.setText(getString(R.string.choose_on_map));
            Config.pointAddPosition = null;
            Config.pointAddPositionHMS = null;
        } else {
            pointLoc.setText(Double.parseDouble(AddPointFragment.latitude) + ", " + Double.parseDouble(AddPointFragment.longitude));
            addressStr = String.valueOf(pointLoc.getText());
            chooseLoc.setText(getString(R.string.changeMobile));
            if (!Config.IS_HMS) {
                Config.pointAddPosition = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(AddPointFragment.latitude), Double.parseDouble(AddPointFragment.longitude));
            } else {
                Config.pointAddPositionHMS = new LatLng(Double.parseDouble(AddPointFragment.latitude), Double.parseDouble(AddPointFragment.longitude));
            }
        }

        if(Config.namePointAdd!=null){
            pointName.setText(Config.namePointAdd);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the Config draft here means a form opened after this fragment is destroyed
        // starts with no name, no location and the default radius.
        Config.pointAddPosition = null;
        Config.pointAddPositionHMS = null;
        Config.pointAddRadius = null;
        Config.namePointAdd = null;

        longitude = null;
        latitude = null;
        addressStr = null;
        pointLoc = null;
        radius = null;
        spinner = null;
        cancelButton = null;
        chooseLoc = null;
        pointName = null;
        images = null;
        strs = null;
        savePoint = null;
        nameStr = null;
    }

    @Override
    public void setViewRef(View v) {
        instance = this;
        this.chooseLoc = v.findViewById(R.id.selectOnMapUpdate2);
        this.cancelButton = v.findViewById(R.id.cancelAddPoint);
        this.spinner = v.findViewById(R.id.spinnerPoint);
        pointLoc = v.findViewById(R.id.pointLoc);
        this.pointName = v.findViewById(R.id.point_name);
        this.savePoint = v.findViewById(R.id.savePoint);

        setData();
    }

    private void setCancelButtonListener() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPointFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    private void setSaveListener() {
        this.savePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is not trimmed, so whitespace alone counts as a name. With no name or
                // no location the press does nothing and shows no message. type is sent as a
                // decimal string, which is -1 for the hint row.
                if (!AddPointFragment.this.nameStr.equals("") && latitude != null && longitude != null) {
                    getRunner().executeAsync(new AddPointTask(getContext(), AddPointFragment.this.nameStr, latitude, longitude, radius, String.valueOf(AddPointFragment.this.type), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // A false result, or a fragment no longer attached, stops here so that
                            // getString and getFragmentManager are never called on a detached
                            // fragment.
                            if (!((Boolean) output) || !AddPointFragment.this.isAdded()) {
                                return;
                            }
                            Toast.makeText(AddPointFragment.this.getContext(), AddPointFragment.this.getString(R.string.point_added), Toast.LENGTH_SHORT).show();
                            // Success clears the whole draft before leaving, so the next form
                            // opens empty.
                            Config.pointAddRadius = null;
                            Config.pointAddPosition = null;
                            Config.pointAddPositionHMS = null;
                            Config.namePointAdd = null;
                            AddPointFragment.this.getFragmentManager().popBackStack();
                        }
                    }));
                }
            }
        });
    }

    private void setNameListener() {
        this.pointName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nameStr is updated on every change, including the setText done in handler.
                AddPointFragment.this.nameStr = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setChooseLocListener() {
        this.chooseLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a non-empty name is parked in Config, where handler restores it when the
                // form is shown again. An empty name leaves any earlier parked value in place.
                if(!nameStr.equals("")){
                    Config.namePointAdd = nameStr;
                }

                // The picker fragment is chosen by IS_HMS. Both pickers are opened with the same
                // ChooseLocationAdd and ChooseLocationAddFragment tags.
                if (Config.IS_HMS) {
                    MainActivity.Current.changeOtherFragment(ChooseLocationHMSFragment.newInstance(), "ChooseLocationAdd", "ChooseLocationAddFragment", null);
                } else {

                    MainActivity.Current.changeOtherFragment(ChooseLocationFragment.newInstance(), "ChooseLocationAdd", "ChooseLocationAddFragment", null);
                }
            }
        });
    }

    private void setPointLocListener() {
        pointLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the coordinate text does the same as the choose-location button.
                AddPointFragment.this.chooseLoc.callOnClick();
            }
        });
    }
}
