/*
 * Runs the same group and status filter as a full-height bottom sheet dialog instead of a
 * fragment. Callers call initView with the current group and status before showing it. initView
 * inflates the layout, restores the spinner and radio selections, and wires the listeners. The
 * user's choice is left in the public fields cancel, groupName and statusCode after the dialog is
 * dismissed. The spinner also writes Config.activeGroup and Config.groupSelected directly.
 * Config.mobilesFiltered is set to true only by the filter text.
 */
package com.obvatra.vts.infomobil.fragment.mobiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class FilterMobilesView extends BottomSheetDialog {
    /**
     * Result fields, public so the code that opened the dialog can read them once it closes;
     * cancel is false only when the filter text was pressed.
     */
    public int statusCode= Mobile.MOBILE_STATUS_ALL;
    public Group groupName=null;
    public Boolean cancel=true;
    /**
     * Static, so the last checked button id is shared by every instance of this dialog.
     */
    public static int checkedId=-1;

    private ImageButton closeButton;
    private TextView filter;
    private Spinner spinner;
    private RadioGroup radioGroup;
    private LinearLayout llayout;
    private View dialogView;
    private BottomSheetBehavior mBehavior;



    public FilterMobilesView(@NonNull Context context) {
        super(context);
    }

    public FilterMobilesView(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public FilterMobilesView(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void setRadioButtons(){
        // Maps the passed status to its radio button id. A status matching none of the cases
        // leaves checkedId at its previous value. A status of -1 falls back to the "all" button.
        if(statusCode!=-1){
            switch (statusCode){
                case 40:checkedId = R.id.all_mobiles; break;
                case 41:checkedId = R.id.moving_mobiles; break;
                case 42:checkedId = R.id.rolanted_mobiles; break;
                case 43:checkedId = R.id.stable_mobiles; break;
                case 44:checkedId = R.id.passive_mobiles; break;
            }
        }else{
            checkedId=R.id.all_mobiles;
        }
        // On a newly inflated view no change listener is attached yet, because setStatusCode runs
        // after this, so checking here does not overwrite statusCode.
        radioGroup.check(checkedId);



    }

    /**
     * set Spinner adaptor.
     */
    private void setSpinner() {

        spinner.setPrompt(getContext().getResources().getString(R.string.selectGroup));

        // prepare array for adapter
        String[] array = new String[Config.groupList.size() + 1];
        // As in the fragment, slot 0 is the prompt and group i of Config.groupList sits at array
        // index i + 1.
        array[0] = getContext().getResources().getString(R.string.selectGroup);
        for (int i = 1; i < array.length; i++) {
            array[i] = Config.groupList.get(i - 1).getGroupValue();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >0) {
                    Config.activeGroup = Config.groupList.get(position - 1);
                    groupName = Config.activeGroup;
                    Config.groupSelected = true;

                } else {
                    Config.groupSelected = false;
                    // Choosing the prompt stores a Group with empty name, key and value rather
                    // than null. The filter listener's null fallback therefore does not replace
                    // it.
                    groupName = new Group();
                    groupName.setGroupName("");
                    groupName.setGroupKey("");
                    groupName.setGroupValue("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Finds the list entry whose key matches the active group and makes that entry the active
        // one, matching by key rather than by object identity. The indexOf below then finds it.
        if (Config.activeGroup != null && Config.isNotNull(Config.activeGroup.getGroupValue())) {
            for (int i = 0; i < Config.groupList.size(); i++) {
                if (Config.groupList.get(i) != null && Config.isNotNull(Config.groupList.get(i).getGroupKey())) {
                    if (Config.groupList.get(i).getGroupKey().equals(Config.activeGroup.getGroupKey())) {
                        // This passes the list index without the +1 shift. Whenever groupSelected
                        // is true, the block further down sets the selection again using indexOf +
                        // 1.
                        spinner.setSelection(i);
                        Config.activeGroup = Config.groupList.get(i);
                        break;
                    }
                }
            }
        }else if (groupName != null){
            // Reached only when there is no active group with a value. The passed group is then
            // matched by key, and groupSelected is set so the final block selects it.
            for (int i = 0; i < Config.groupList.size(); i++) {
                if (Config.groupList.get(i) != null && Config.isNotNull(Config.groupList.get(i).getGroupKey())) {
                    if (Config.groupList.get(i).getGroupKey().equals(groupName.getGroupKey())) {
                        spinner.setSelection(i);
                        Config.groupSelected = true;
                        Config.activeGroup = Config.groupList.get(i);
                        break;
                    }
                }
            }
        }
        // Decides the visible position: the active group's index plus one, or the prompt when no
        // group is selected or the group is not in the list.
        if (Config.groupSelected) {
            spinner.setSelection(Config.groupList.indexOf(Config.activeGroup) + 1);
        } else {
            spinner.setSelection(0);
        }

    }



    /**
     * Static setters used from listeners, so the dialog's own fields can be replaced from inside
     * lambdas and anonymous classes.
     */
    public static void setBehavior(FilterMobilesView filterMobilesView, BottomSheetBehavior mBehavior) {
        filterMobilesView.mBehavior = mBehavior;
    }

    public static void clearDialogView(FilterMobilesView filterMobilesView) {
        filterMobilesView.dialogView = null;
    }
    public void initView(Group groupChoosed,int status) {
        // The inflated view is reused between calls until a dismissal clears it, so the next
        // initView inflates a fresh layout.
        if(dialogView==null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.fragment_filter_mobiles, null);

        }
        llayout = (LinearLayout) dialogView.findViewById(R.id.llayout);
        closeButton = (ImageButton) dialogView.findViewById(R.id.cancelButtonFilterMobiles);
        spinner = (Spinner) dialogView.findViewById(R.id.spinner2);
        filter = (TextView) dialogView.findViewById(R.id.filterMobilesText);
        radioGroup=(RadioGroup)dialogView.findViewById(R.id.myRadioGroup);

        // These must be set before setSpinner and setRadioButtons, which read them to restore the
        // selections.
        groupName=groupChoosed;
        statusCode=status;

        setCloseButtonListener();
        setSpinner();
        setRadioButtons();
        setStatusCode();
        setFilterListener();
        // Outside touches do not close the dialog. The back key makes it cancelable and dismisses
        // it with cancel set to true.
        setCancelable(false);
        setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                cancel=true;
                setCancelable(true);
                dismiss();
            }
            // every key event is consumed here
            return true;
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                clearDialogView(FilterMobilesView.this);
            }
        });

        // Gives the content the full display height in pixels; for example, on a 2400-pixel-tall
        // screen the layout is 2400 pixels high.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDisplayMetrics().heightPixels);
        llayout.setLayoutParams(params);

        dialogView.setMinimumHeight(getContext().getResources().getDisplayMetrics().heightPixels);


        dialogView.setBackgroundColor(Color.TRANSPARENT);
        setContentView(dialogView);

        // The parent only exists after setContentView, which is why the behavior is fetched here
        // and not earlier. Setting the peek height to the full display height makes the sheet open
        // at full height.
        mBehavior = BottomSheetBehavior.from((View) dialogView.getParent());
        mBehavior.setPeekHeight(getContext().getResources().getDisplayMetrics().heightPixels);


        // Once shown, the behavior is replaced by the one on the library's bottom sheet frame, and
        // that frame is made transparent to match the transparent content. If the frame is not
        // found, nothing changes.
        setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet == null) return;
            setBehavior(FilterMobilesView.this, BottomSheetBehavior.from(bottomSheet));
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);

        });
    }

    @SuppressLint("NonConstantResourceId")
    private void setCloseButtonListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

        // Closing marks the result as cancelled and resets groupName to the value from
        // Config.getFilterGroup(), discarding any spinner choice.
        cancel=true;
        groupName=Config.getFilterGroup();
                dismiss();

            }
        });
    }
    private void setFilterListener(){


        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Unlike the fragment, this always marks the list as filtered, even when "all" and
               // no group are chosen. A null group is replaced with Config.getFilterGroup().
               cancel=false;
               Config.mobilesFiltered=true;
                if(groupName==null) {
                    groupName = Config.getFilterGroup();
                }
               dismiss();
            }
        });
    }
    private void setStatusCode(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    // A cleared radio group reports -1, which maps to the "all" status.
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

}
