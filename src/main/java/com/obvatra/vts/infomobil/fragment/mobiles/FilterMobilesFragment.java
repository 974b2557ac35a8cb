/*
 * Shows a screen for filtering the mobiles list by group and by movement status, and keeps the
 * choice in static fields so it survives after the fragment is gone. The handler wires the close
 * button, the group spinner and the status radio group. The spinner writes the chosen group into
 * Config and groupName, and the radio group writes statusCode. Pressing the filter text sets
 * Config.mobilesFiltered from those two values and goes back. The close button goes back without
 * touching Config.mobilesFiltered.
 */
package com.obvatra.vts.infomobil.fragment.mobiles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;

public class FilterMobilesFragment extends BaseFragment {
    /**
     * Static, so each new instance starts from the last choice; an empty string means no group is
     * chosen.
     */
    public static String groupName="";
    public static int statusCode= Mobile.MOBILE_STATUS_ALL;
    /**
     * -1 means no saved radio choice, in which case setRadioButtons checks the "all" button.
     */
    public static int checkedId=-1;

    private ImageButton closeButton;
    private TextView filter;
    private Spinner spinner;
    private RadioGroup radioGroup;

    public FilterMobilesFragment() {
        // layoutId is the field inherited from BaseFragment that holds the layout resource for
        // this screen.
        layoutId = R.layout.fragment_filter_mobiles;
    }

    /**
     * Factory method for this fragment class.
     */
    public static FilterMobilesFragment newInstance() {
        FilterMobilesFragment fragment = new FilterMobilesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setViewRef(View view) {
        closeButton = (ImageButton) view.findViewById(R.id.cancelButtonFilterMobiles);
        spinner = (android.widget.Spinner) view.findViewById(R.id.spinner2);
        filter = (TextView) view.findViewById(R.id.filterMobilesText);
        radioGroup=(RadioGroup)view.findViewById(R.id.myRadioGroup);
    }

    @Override
    public void handler() {
        // The order matters: setRadioButtons checks a button before setStatusCode attaches its
        // listener, so restoring the saved check does not rewrite statusCode.
        setCloseButtonListener();
        setSpinner();
        setRadioButtons();
        setStatusCode();
        setFilterListener();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // ViewModels created with this fragment as owner get no creation extras, such as the
        // arguments bundle.
        return CreationExtras.Empty.INSTANCE;
    }
    private void setRadioButtons(){
        if(checkedId==-1){
            radioGroup.check(R.id.all_mobiles);
        }else{
            radioGroup.check(checkedId);

        }

    }
/**
 * set Spinner adaptor.
 *
 * */
    private void setSpinner() {

        spinner.setPrompt(getString(R.string.selectGroup));

        // prepare array for adapter
        String[] array = new String[Config.groupList.size() + 1];
        // Slot 0 holds the prompt, so each group sits one slot after its index in
        // Config.groupList; with three groups the array has four entries and position 2 maps to
        // groupList.get(1).
        array[0] = getString(R.string.selectGroup);
        for (int i = 1; i < array.length; i++) {
            array[i] = Config.groupList.get(i - 1).getGroupValue();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        if (Config.groupSelected) {
            // If activeGroup is not in groupList, indexOf returns -1 and the +1 lands on the
            // prompt at position 0.
            spinner.setSelection(Config.groupList.indexOf(Config.activeGroup) + 1);
        } else {
            spinner.setSelection(0);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, so picking it clears the group choice in both Config
                // and groupName.
                if (position != 0) {
                    Config.activeGroup = Config.groupList.get(position - 1);
                    groupName = Config.activeGroup.getGroupKey();
                    Config.groupSelected = true;

                } else {
                    Config.groupSelected = false;
                    groupName="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    @SuppressLint("NonConstantResourceId")
    private void setCloseButtonListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });
    }
    private void setFilterListener(){


        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty groupName together with the "all" status counts as unfiltered; for
                // example, any chosen group with status ALL still sets mobilesFiltered to true.
                if(groupName.equals("")&&statusCode==Mobile.MOBILE_STATUS_ALL){
                    Config.mobilesFiltered=false;
                }else{
                    Config.mobilesFiltered=true;
                }
                onBackPressed();
            }
        });
    }
    private void setStatusCode(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    // RadioGroup reports -1 when its check is cleared, which is treated the same
                    // as "all".
                    case -1:
                        statusCode = Mobile.MOBILE_STATUS_ALL;
                        break;

                    case R.id.all_mobiles:
                        statusCode = Mobile.MOBILE_STATUS_ALL;
                        break;

                    case R.id.moving_mobiles:
                        statusCode = Mobile.MOBILE_STATUS_MOVING;
                        break;

                    case R.id.passive_mobiles:
                        statusCode = Mobile.MOBILE_STATUS_PASSIVE;
                        break;

                    case R.id.rolanted_mobiles:
                        statusCode = Mobile.MOBILE_STATUS_ROLANTED;
                        break;

                    case R.id.stable_mobiles:
                        statusCode = Mobile.MOBILE_STATUS_STABLE;
                        break;
                }
            }
        });

    }
    @Override
    public void onDestroy() {
        // Dropping the view references after destruction stops this instance from holding onto
        // widgets that are gone.
        super.onDestroy();
        closeButton = null;
        filter=null;
        spinner=null;
        radioGroup=null;

    }

}
