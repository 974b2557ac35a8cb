/*
 * Lets the user pick a vehicle group, a mobile and a date range, then opens TripSelectedFragment
 * with that choice. setViewRef binds the views and the group list adapter, and handler later uses
 * them (recyclerViewMobiles, for one), so setViewRef has to run first. handler rebuilds the
 * selection from static state on Config (selectedGroupTrip, selectedMobileTrip, mobileS,
 * tripGroupSelected), then wires the spinners, bottom sheets, picker dialogs and OK buttons. The
 * adapters and dialogs receive this fragment. The OK listeners turn selectedGroupId and
 * selectedMobileId into Config objects. The list button checks the selection, fills the date
 * fields via setDates and passes them in a Bundle, reformatted to yyyy-MM-dd.
 */
package com.obvatra.vts.infomobil.fragment.trips;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.GroupAdapter;
import com.obvatra.vts.infomobil.adapter.MobileAliasAdapter;
import com.obvatra.vts.infomobil.dialog.TripBottomViewSelectGroup;
import com.obvatra.vts.infomobil.dialog.TripBottomViewSelectMobile;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;
import com.obvatra.vts.infomobil.util.SearchView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TripsFragment extends BaseFragment {

    private Spinner groupSpinner;
    private Spinner mobileSpinner;
    public Spinner dateSpinner;
    private Button listButton;
    private LinearLayout selectDateLayout;
    private TextView startDate, endDate;
    private String[] dateIntervals;
    /**
     * Static, so every instance shares one reference; showGroupSpinner reaches it through the
     * class, and onDestroy sets it to null.
     */
    public static AppBarLayout mobileBottomSheetLayout;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    /**
     * Static like mobileBottomSheetLayout; BottomSheetBehavior.from is applied to it in
     * setGroupBottomSheetLayout.
     */
    private static AppBarLayout groupBottomSheetLayout;
    private BottomSheetBehavior groupBottomSheetBehavior;

    /**
     * Taken from Config.groupList when the instance is built. It stays null if that list was not
     * loaded then, and the group adapter is then never created.
     */
    public List<Group> groupList = Config.groupList;
    public TextView selectedGroup;
    public TextView selectedPlate;
    public TextView okGroupButton;
    public TextView selectedGroupTextView;

    /**
     * The mobiles currently offered in the picker: either the selected group's mobiles or all of
     * Config.mobileList. It is reassigned together with mobileAdapter, so the indices from the
     * adapter match it.
     */
    public List<Mobile> mobileList;
    public MobileAliasAdapter mobileAdapter;

    public TextView okMobileButton;
    /**
     * Recreated with the length of mobileList whenever that list changes; its length 0 stands for
     * a missing list.
     */
    public int[] checkListMobile;
    /**
     * Sized to groupList in setViewRef, and only when groupList is non-null.
     */
    public int[] checkListGroup;


    private ImageButton backButtonGroupSelect, backButtonMobileSelect;
    /**
     * Static accessors take the instance explicitly and return its private view fields; the inner
     * runnables use them.
     */
    public static ImageButton getBackButtonGroupSelect(TripsFragment instance) {
        return instance.backButtonGroupSelect;
    }

    public static ImageButton getBackButtonMobileSelect(TripsFragment instance) {
        return instance.backButtonMobileSelect;
    }

    private FrameLayout selectedGroupConstraint;

    public static FrameLayout getSelectedGroupConstraint(TripsFragment instance) {
        return instance.selectedGroupConstraint;
    }

    public SearchView searchView;
    public TextView selectedMobilesTextView;
    private FrameLayout selectionMobiles;
    public RecyclerView recyclerViewGroups, recyclerViewMobiles;
    private TextView groupT;

    public static TextView getGroupT(TripsFragment instance) {
        return instance.groupT;
    }

    public FrameLayout spinnerGroupFrame;

    private FrameLayout spinnerMobilesFrame;

    public static FrameLayout getSpinnerMobilesFrame(TripsFragment instance) {
        return instance.spinnerMobilesFrame;
    }

    private ImageView arrow;

    public static ImageView getArrow(TripsFragment instance) {
        return instance.arrow;
    }

    public GroupAdapter mAdapter;

    private TextView exp;

    public static TextView getExp(TripsFragment instance) {
        return instance.exp;
    }

    /**
     * Indices into mobileList and groupList; -1 means nothing chosen. The OK listeners read them
     * to decide between clearing the selection and looking the item up.
     */
    public int selectedMobileId = -1;
    public int selectedGroupId = -1;

    public static int getSelectedChoice(TripsFragment instance) {
        return instance.selectedChoice;
    }

    public static String getSelectedStartDate(TripsFragment instance) {
        return instance.selectedStartDate;
    }

    public static String getSelectedEndDate(TripsFragment instance) {
        return instance.selectedEndDate;
    }

    public static TextView getStartDate(TripsFragment instance) {
        return instance.startDate;
    }

    public static TextView getEndDate(TripsFragment instance) {
        return instance.endDate;
    }

    /**
     * selectedChoice is the date spinner position (0 to 4); the start and end strings are
     * dd.MM.yyyy. All three are written by setDates and read by the list button.
     */
    private int selectedChoice;
    private String selectedStartDate;
    private String selectedEndDate;

    /**
     * Shows or hides the custom date row through the private showDateInterval.
     */
    public static void setDateIntervalVisibility(TripsFragment instance, boolean state) {
        instance.showDateInterval(state);
    }

    public static BottomSheetBehavior getGroupBottomSheetBehavior(TripsFragment instance) {
        return instance.groupBottomSheetBehavior;
    }

    public static BottomSheetBehavior getMobileBottomSheetBehavior(TripsFragment instance) {
        return instance.mobileBottomSheetBehavior;
    }

    public TripBottomViewSelectGroup bottomViewSelectGroup;
    public TripBottomViewSelectMobile bottomViewSelectMobile;

    public TripsFragment() {
        // BaseFragment inflates the layout from layoutId.
        layoutId = R.layout.fragment_trip;
    }

    @Override
    public void setViewRef(View view) {

        groupT = view.findViewById(R.id.groupT);
        listButton = view.findViewById(R.id.listButtonTrips);

        spinnerGroupFrame = view.findViewById(R.id.spinnerGroupsTrip);
        spinnerMobilesFrame = view.findViewById(R.id.spinnerMobilesTrip);

        groupSpinner = view.findViewById(R.id.spinner_group);
        mobileSpinner = view.findViewById(R.id.spinner_mobiles);
        dateSpinner = view.findViewById(R.id.spinner2);
        selectDateLayout = view.findViewById(R.id.selectDateLayout);
        startDate = view.findViewById(R.id.startDate);
        endDate = view.findViewById(R.id.endDate);
        // The order here is the contract for setDates and the list button: positions 0 to 3 are
        // preset ranges, and position 4 is the custom interval that needs both date fields.
        dateIntervals = new String[]{getString(R.string.today), getString(R.string.yesterday), getString(R.string.this_week), getString(R.string.last_week), getString(R.string.date_interval)};
        selectionMobiles = view.findViewById(R.id.selectionMobiles);
        recyclerViewGroups = view.findViewById(R.id.recyclerGroups);
        recyclerViewGroups.setHasFixedSize(true);

        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerViewGroups.setLayoutManager(llm);
        // When the group list is missing, mAdapter and checkListGroup stay null, and the group
        // picker has no adapter.
        if(groupList != null){
            mAdapter = new GroupAdapter(TripsFragment.this, groupList);
            recyclerViewGroups.setAdapter(mAdapter);
            checkListGroup = new int[groupList.size()];
        }


        backButtonGroupSelect = view.findViewById(R.id.backButtonGroupSelect);
        backButtonMobileSelect = view.findViewById(R.id.backButtonMobileSelect);

        selectedMobilesTextView = view.findViewById(R.id.selected_mobile);

        okGroupButton = view.findViewById(R.id.okGroup);
        okMobileButton = view.findViewById(R.id.okButton);

        searchView = view.findViewById(R.id.selectMobileSearch);

        mobileBottomSheetLayout = view.findViewById(R.id.bottom_sheet_select_mobile);
        groupBottomSheetLayout = view.findViewById(R.id.bottom_sheet_select_group);
        selectedGroupTextView = view.findViewById(R.id.selected_group);

        // The mobile list gets only its layout manager here; handler attaches the adapter once it
        // knows which mobiles to show.
        recyclerViewMobiles = view.findViewById(R.id.recyclerCars);
        recyclerViewMobiles.setHasFixedSize(true);

        final LinearLayoutManager llm1 = new LinearLayoutManager(getContext());
        recyclerViewMobiles.setLayoutManager(llm1);

        arrow = view.findViewById(R.id.arrow_down);
        exp = view.findViewById(R.id.tripExp);

    }

    /**
     * Restores or picks the group and mobile, then builds all listeners and hides the sheets. It
     * rebuilds listeners and dialogs on every call, so repeated calls replace the previous ones
     * rather than add to them.
     */
    @Override
    public void handler() {
        if(Config.selectedGroupTrip != null) {
            // A remembered group without a mobile list cannot hold the remembered mobile. In that
            // case the mobile's own group takes its place, and selectedGroupId becomes that
            // group's index in Config.groupList, or -1 if it is not there.
            if(Config.selectedGroupTrip.getMobiles() == null && Config.selectedMobileTrip != null){
                if(!Config.selectedGroupTrip.contains(Config.selectedMobileTrip)){
                    Config.selectedGroupTrip = Config.selectedMobileTrip.getMobileGroup();
                    selectedGroupId = Config.groupList.indexOf(Config.selectedGroupTrip);
                }
            }
            // The null check matters because getMobileGroup above may have replaced the group.
            this.mobileList = (Config.selectedGroupTrip != null) ? Config.selectedGroupTrip.getMobiles() : new ArrayList<>();
        } else {
            // With no remembered group, setDefaultGroup chooses one by name or falls back to every
            // mobile.
            setDefaultGroup();
        }
        // Created even when mobileList is null; setSearchView below calls filter on this adapter,
        // so it must exist first.
        mobileAdapter = new MobileAliasAdapter(this, mobileList);
        recyclerViewMobiles.setAdapter(mobileAdapter);

        if(mobileList == null) {
            // A MapIconsTask is constructed with a null second argument only when no mobile list
            // could be found.
            new MapIconsTask(getContext(), null);
        }

        checkListMobile = new int[(mobileList != null) ? mobileList.size() : 0];

        // Looked up here rather than in setViewRef; hideSelectGroupLayout at the end of handler
        // depends on it being set.
        selectedGroupConstraint = view.findViewById(R.id.selectGroupConstraint);

        setSearchView();

        // Every group and mobile gets its selected flag cleared, so the picker lists open
        // unchecked whatever was ticked before.
        if(groupList != null) {
            groupList = Config.groupList;
            for(int i=0; i<groupList.size();i++){
                groupList.get(i).setSelected(false);
            }
        }

        if(mobileList != null) {
            for(int i=0; i<mobileList.size();i++){
                mobileList.get(i).setSelected(false);
            }
        }

        // The "TripsMobile" tag hides the group picker and sets Config.mobileS. Any other tag,
        // while mobileS is still set, restores the group picker, forgets the remembered mobile and
        // group, and resets the date choice to position 0. onPause clears mobileS, so after a
        // pause that reset branch is skipped and the earlier selection stays.
        if (getTag().equals("TripsMobile")) {
            showGroupSpinner(false);
            Config.mobileS = true;
        } else if (Config.mobileS) {
            showGroupSpinner(true);
            Config.selectedMobileTrip = null;
            Config.selectedGroupTrip = null;
            dateSpinner.setSelection(0);
            Config.mobileS = false;
        }

        setListButtonListener();
        showOkMobile(true);
        showOkGroup(true);
        // setDateSpinner selects position 0 itself; setPreviousDates then selects 0 again.
        setDateSpinner(dateSpinner, dateIntervals, startDate, endDate);
        setPreviousDates();

        showTextViews();
        setTextViewGroup();
        setTextViewMobile();

        setOkGroupListener();
        setOkMobileListener();

        // The behaviors are created by these two calls, so they must come before the setState
        // calls below.
        setMobileBottomSheetLayout();
        setGroupBottomSheetLayout();

        // Both sheets start hidden; the picker dialogs opened from the spinner frames do the
        // choosing.
        groupBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mobileBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        setSpinnerClickListeners();

        hideBackButtons();
        hideSelectGroupLayout();
    }

    /**
     * Config.findGroupIdByName returns a Group object. If nothing matches the configured name,
     * every mobile in Config.mobileList is offered and no group is marked. Otherwise the group
     * becomes the remembered trip group, tripGroupSelected is set, and selectedGroupId becomes its
     * index in Config.groupList. The adapter built here is replaced by the one handler creates
     * right after.
     */
    private void setDefaultGroup() {
        String groupName = Config.getGroupName();

        if(Config.findGroupIdByName(groupName) == null){
            mobileList = Config.mobileList;
        } else {
            Config.selectedGroupTrip = Config.findGroupIdByName(groupName);
            Config.tripGroupSelected = true;
            selectedGroupId = Config.groupList.indexOf(Config.findGroupIdByName(groupName));
            Config.selectedGroupTrip = Config.findGroupIdByName(groupName);
            this.mobileList = Config.selectedGroupTrip.getMobiles();
            mobileAdapter = new MobileAliasAdapter(this, mobileList);
            selectedGroupConstraint = view.findViewById(R.id.selectGroupConstraint);
        }
    }

    // Bottom View code
    private void setGroupBottomSheetLayout() {
        // Both callbacks are empty; the callback is registered without changing the group sheet's
        // behavior.
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };
        groupBottomSheetBehavior = BottomSheetBehavior.from(groupBottomSheetLayout);
        groupBottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Forces the mobile sheet to open at almost full screen height.
     */
    private void setMobileBottomSheetLayout() {

        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Screen height minus the top margin dimension; for example, 1920 px with a 200 px
                // margin gives a minimum and peek height of 1720 px. It is recomputed on every
                // state change.
                int height = getContext().getResources().getDisplayMetrics().heightPixels - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
                bottomSheet.setMinimumHeight(height);
                getMobileBottomSheetBehavior(TripsFragment.this).setPeekHeight(height);
                // A collapsed state is pushed straight to expanded, so the sheet never rests in
                // the collapsed position.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    getMobileBottomSheetBehavior(TripsFragment.this).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };

        mobileBottomSheetBehavior = BottomSheetBehavior.from(mobileBottomSheetLayout);
        mobileBottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Clears Config.mobileS so a later instance does not see a stale single-mobile mode. It also
     * drops references to views, adapters, dialogs and lists, including the two static sheet
     * layouts shared by every instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Config.mobileS = false;

        groupSpinner = null;
        mobileSpinner = null;
        dateSpinner = null;
        listButton = null;
        selectDateLayout = null;
        startDate = null;
        endDate = null;
        dateIntervals = null;
        mobileBottomSheetLayout = null;
        mobileBottomSheetBehavior = null;
        groupBottomSheetLayout = null;
        groupBottomSheetBehavior = null;

        groupList = null;
        checkListGroup = null;
        selectedGroup = null;
        selectedPlate = null;
        okGroupButton = null;
        selectedGroupTextView = null;

        mobileList = null;
        mobileAdapter = null;
        okMobileButton = null;
        checkListMobile = null;

        backButtonGroupSelect = null;
        backButtonMobileSelect = null;

        selectedGroupConstraint = null;

        searchView = null;
        selectedMobilesTextView = null;
        selectionMobiles = null;
        recyclerViewGroups = null;
        recyclerViewMobiles = null;
        groupT = null;
        spinnerGroupFrame = null;
        spinnerMobilesFrame = null;
        arrow = null;

        mAdapter = null;
        exp = null;

        selectedStartDate = null;
        selectedEndDate = null;

        bottomViewSelectGroup = null;
        bottomViewSelectMobile = null;
    }

    /**
     * Builds the group and mobile picker dialogs, passing this fragment, and makes the two spinner
     * frames open them. The dismiss listeners do nothing; closing the dialogs and applying the
     * choice happen in the OK button listeners.
     */
    private void setSpinnerClickListeners() {

        bottomViewSelectGroup = new TripBottomViewSelectGroup(getContext(), R.style.CustomBottomSheetDialogTheme, this);
        bottomViewSelectGroup.init();

        bottomViewSelectGroup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        bottomViewSelectMobile = new TripBottomViewSelectMobile(getContext(), R.style.CustomBottomSheetDialogTheme, this);
        bottomViewSelectMobile.init();

        bottomViewSelectMobile.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        spinnerGroupFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog is posted through the activity's runOnUiThread, so
                // getActivity() must be non-null when the frame is clicked.
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                bottomViewSelectGroup.show();
                            }
                        });
            }
        });

        spinnerMobilesFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectMobile.show();
                    }
                });
            }
        });
    }

    /**
     * Shows the remembered group's value or the "select group" prompt.
     */
    private void setTextViewGroup() {
        Group group = Config.selectedGroupTrip;
        if (group != null) {
            selectedGroupTextView.setText(group.getGroupValue());
        } else {
            selectedGroupTextView.setText(getString(R.string.selectGroup));
        }
    }

    /**
     * Fills the classic spinner with a prompt at position 0, followed by the aliases shifted up by
     * one. For the mobiles [A, B], the items are [prompt, A, B], and position 2 maps to
     * mobileList.get(1).
     */
    private void setMobileSpinner(List<Mobile> mobileList) {
        int size = mobileList.size() + 1;
        String[] mobiles = new String[size];
        mobiles[0] = getString(R.string.choose_mobile);
        for (int i = 1; i < size; i++) {
            mobiles[i] = mobileList.get(i - 1).getAlias();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, mobiles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mobileSpinner.setAdapter(adapter);

        if (Config.tripMobileSelected) {
            // indexOf returns -1 when the remembered mobile is not in this list, and adding one
            // falls back to the prompt at position 0.
            mobileSpinner.setSelection(mobileList.indexOf(Config.selectedMobileTrip) + 1);
        } else {
            mobileSpinner.setSelection(0);
        }
        mobileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any real entry stores the mobile and sets tripMobileSelected; the prompt only
                // clears the flag and keeps the last stored mobile.
                if (position != 0) {
                    Config.selectedMobileTrip = mobileList.get(position - 1);
                    Config.tripMobileSelected = true;
                } else if (position == 0) {
                    Config.tripMobileSelected = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Uses the remembered group's mobiles when a group is flagged as selected, otherwise every
     * mobile in Config.mobileList.
     */
    private void setMobileSpinner() {
        if (Config.tripGroupSelected) {
            setMobileSpinner(Config.selectedGroupTrip.getMobiles());
        } else {
            setMobileSpinner(Config.mobileList);
        }
    }

    /**
     * Shows the remembered mobile's alias or the "select mobile" prompt.
     */
    private void setTextViewMobile() {
        Mobile mobile = Config.selectedMobileTrip;
        if (mobile != null) {
            selectedMobilesTextView.setText(mobile.getAlias());
        } else {
            selectedMobilesTextView.setText(getString(R.string.selectMobile));
        }
    }

    public static BaseFragment newInstance() {
        return new TripsFragment();
    }

    /**
     * Only clears the single-mobile flag; see the tag check in handler for how that changes the
     * next restore.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (Config.mobileS) {
            Config.mobileS = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the "trips" entry as the checked item in the main activity.
        MainActivity.Current.checkedItem("trips");
    }

    /**
     * The list button requires a chosen mobile. For the custom interval (position 4) it also
     * requires both dates and a countDays result between 0 and 7 inclusive; anything else shows a
     * toast and stops.
     */
    private void setListButtonListener() {
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.selectedMobileTrip == null) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_mobile), Toast.LENGTH_SHORT).show();
                } else {
                    // When a TripSelectedFragment already exists, its choice is set to 4 before
                    // the dates are checked, so that happens even if the check below fails.
                    if (dateSpinner.getSelectedItemPosition() == 4) {
                        if(TripSelectedFragment.instance != null){
                            TripSelectedFragment.instance.choice = 4;
                        }

                        if(getStartDate(TripsFragment.this).getText().equals("") || getEndDate(TripsFragment.this).getText().equals("")){
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_date), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Both texts are parsed with the dd.MM.yyyy pattern. A result above 7 is
                        // rejected as too long, and a negative result as an end before the start.
                        int countDays = Config.countDays(String.valueOf(getStartDate(TripsFragment.this).getText()), String.valueOf(getEndDate(TripsFragment.this).getText()), new SimpleDateFormat("dd.MM.yyyy"));
                        if(countDays > 7){
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.maxDaysTrip), Toast.LENGTH_LONG).show();
                            return;
                        } else if(countDays < 0){
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.startDaysError), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // Fills selectedChoice and the start and end strings from the spinner before
                    // they are read into the Bundle.
                    setDates(dateSpinner, getStartDate(TripsFragment.this), getEndDate(TripsFragment.this));
                    Bundle bundle = new Bundle();
                    bundle.putInt("choice", getSelectedChoice(TripsFragment.this));
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    // The target format uses Locale.US so that the digits and separators do not
                    // change with the device locale; the day-first string is rewritten year first
                    // with hyphens.
                    DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {
                        Date date1 = dateFormat.parse(getSelectedStartDate(TripsFragment.this));
                        Date date2 = dateFormat.parse(getSelectedEndDate(TripsFragment.this));
                        bundle.putString("startDate", dateFormat2.format(date1));
                        bundle.putString("endDate", dateFormat2.format(date2));
                    } catch (ParseException e) {
                        FSLog.setLog(e.getMessage());
                    }
                    MainActivity.Current.changeFragment(TripSelectedFragment.newInstance(),
                            "TripSelected", "TripSelectedFragment", bundle);
                }
            }
        });
    }

    /**
     * Hides the group sheet and closes the group dialog, then applies selectedGroupId. Both
     * branches replace the mobile list and adapter, rebind the search view, and reset the mobile
     * choice, because a mobile from the old list may not belong to the new one.
     */
    private void setOkGroupListener() {
        okGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGroupBottomSheetBehavior(TripsFragment.this).setState(BottomSheetBehavior.STATE_HIDDEN);
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                bottomViewSelectGroup.dismiss();
                            }
                        });

                // -1 means no group was chosen: the remembered group is cleared and every mobile
                // in Config.mobileList is offered.
                if(selectedGroupId == -1){
                    Config.selectedGroupTrip = null;
                    selectedGroupTextView.setText(getString(R.string.selectGroup));

                    mobileList = Config.mobileList;
                    mobileAdapter = new MobileAliasAdapter(TripsFragment.this, mobileList);
                    recyclerViewMobiles.setAdapter(mobileAdapter);
                    selectedPlate = null;
                    selectedMobileId = -1;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                    checkListMobile = new int[mobileList.size()];
                    setSearchView();
                    Config.selectedMobileTrip = null;
                }
                else {
                    // selectedGroupId indexes this fragment's groupList, which handler re-reads
                    // from Config.groupList.
                    Group selectedGroup = groupList.get(selectedGroupId);
                    Config.selectedGroupTrip = selectedGroup;
                    selectedGroupTextView.setText(selectedGroup.getGroupValue());
                    mobileList = Config.selectedGroupTrip.getMobiles();

                    mobileAdapter = new MobileAliasAdapter(TripsFragment.this, mobileList);
                    recyclerViewMobiles.setAdapter(mobileAdapter);
                    selectedPlate = null;
                    selectedMobileId = -1;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                    // A group without mobiles gives an empty check array and an adapter over null.
                    checkListMobile = new int[(mobileList != null) ? mobileList.size() : 0];
                    setSearchView();
                    Config.selectedMobileTrip = null;
                }
            }
        });
    }

    /**
     * Hides the mobile sheet and closes the mobile dialog, then stores the chosen mobile, or
     * clears it when selectedMobileId is -1.
     */
    private void setOkMobileListener() {
        okMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getMobileBottomSheetBehavior(TripsFragment.this).setState(BottomSheetBehavior.STATE_HIDDEN);
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                bottomViewSelectMobile.dismiss();
                            }
                        });

                if(selectedMobileId == -1) {
                    Config.selectedMobileTrip = null;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                } else {
                    // selectedMobileId has to index the mobileList that the current adapter shows;
                    // both are replaced together in the group OK listener.
                    Mobile selectedMobile = mobileList.get(selectedMobileId);
                    Config.selectedMobileTrip = selectedMobile;
                    selectedMobilesTextView.setText(selectedMobile.getAlias());
                }
            }
        });
    }

    /**
     * Clicking the search view expands it. Submitted and typed text both go to
     * mobileAdapter.filter, and returning true marks the query as handled. The field is read at
     * the moment each event arrives, so the filtering always uses the current adapter.
     */
    public void setSearchView() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                mobileAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                mobileAdapter.filter(newText);
                return true;
            }
        });
    }

    /**
     * Turns the spinner position into a choice code and two dd.MM.yyyy strings; if either text
     * view returns null text, the fields keep their old values. Position 0 is today to today, and
     * 1 is yesterday to yesterday.
     */
    public void setDates(Spinner spinner, TextView startDate, TextView endDate) {
        if(startDate.getText() == null || endDate.getText() == null){
            return;
        } else {
            // This check stands apart from the else-if chain below; position 0 matches none of the
            // later branches, so the result is the same.
            if(spinner.getSelectedItemPosition() == 0){
                selectedChoice = 0;
                selectedStartDate = dayStr(new Date());
                selectedEndDate = dayStr(new Date());
            }
            if(spinner.getSelectedItemPosition() == 1){
                selectedChoice = 1;
                selectedStartDate = dayStr(dayBefore(new Date(), 1));
                selectedEndDate = dayStr(dayBefore(new Date(), 1));
            } else if(spinner.getSelectedItemPosition() == 2){
                selectedChoice = 2;
                Calendar calendar = Calendar.getInstance();
                // Moves to the locale's first day of the current week. With a Monday-first locale
                // on a Thursday, the range runs from that Monday through today.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                selectedStartDate = dayStr(calendar.getTime());
                selectedEndDate = dayStr(new Date());
            } else if(spinner.getSelectedItemPosition() == 3){
                selectedChoice = 3;
                // Six days back up to today, which covers seven calendar days counting both ends.
                selectedStartDate = dayStr(dayBefore(new Date(), 6));
                selectedEndDate = dayStr(new Date());
            } else if(spinner.getSelectedItemPosition() == 4){
                selectedChoice = 4;
                // The custom interval copies the user's text as it stands; the list button has
                // already checked it for position 4.
                selectedStartDate = String.valueOf(startDate.getText());
                selectedEndDate = String.valueOf(endDate.getText());
            }
        }
    }

    private static String dayStr(Date date) {
        // A new formatter on each call, with the pattern only and the default locale.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        return dateFormat.format(date);
    }

    /**
     * Subtracts whole days through Calendar so that month and year boundaries roll over; one day
     * before the 1st of a month gives the last day of the previous month.
     */
    private static Date dayBefore(Date date, int difference) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -difference);
        return cal.getTime();
    }

    /**
     * The fixed one-day form of the static dayBefore.
     */
    private Date dayBefore(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    private void showDateInterval(boolean state) {
        // GONE rather than INVISIBLE, so the date row takes up no space when a preset range is
        // selected.
        selectDateLayout.setVisibility((state) ? View.VISIBLE : View.GONE);
    }

    /**
     * Publishes the interval labels to Config.dateIntervalSelectionTrips as a list, then fills the
     * spinner and resets it to the first entry.
     */
    public void setDateSpinner(Spinner spinner, String[] intervals, TextView startDate, TextView endDate) {

        Config.dateIntervalSelectionTrips = Arrays.asList(intervals);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, intervals);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the custom interval shows the date row and opens two date pickers, one
                // writing into the start view and one into the end view; any other choice hides
                // the row.
                if (position == 4) {
                    showDateInterval(true);
                    Config.showDatePickerDialog(getContext(), true, false, startDate);
                    Config.showDatePickerDialog(getContext(), true, false, endDate);
                } else {
                    showDateInterval(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setPreviousDates() {
        // Resets the date choice to the first entry, the same position setDateSpinner just
        // selected.
        dateSpinner.setSelection(0);
    }

    /**
     * Makes both selection labels visible, posted to the UI thread.
     */
    private void showTextViews() {
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        selectedGroupTextView.setVisibility(View.VISIBLE);
                        selectedMobilesTextView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Switches between choosing by group and the single-mobile mode. Showing enables the group
     * frame, its label and arrow, makes the mobile frame clickable and the mobile sheet visible,
     * and sets the general hint text. Hiding reverses all of that and sets the date-only hint.
     */
    private void showGroupSpinner(boolean show) {
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if(show) {

                            spinnerGroupFrame.setVisibility(View.VISIBLE);

                            getGroupT(TripsFragment.this).setVisibility(View.VISIBLE);
                            getArrow(TripsFragment.this).setVisibility(View.VISIBLE);
                            getSpinnerMobilesFrame(TripsFragment.this).setClickable(true);

                            TripsFragment.mobileBottomSheetLayout.setVisibility(View.VISIBLE);

                            getExp(TripsFragment.this).setText(getString(R.string.select_date_mobile_trip));
                        } else {

                            spinnerGroupFrame.setVisibility(View.GONE);

                            getGroupT(TripsFragment.this).setVisibility(View.GONE);
                            getArrow(TripsFragment.this).setVisibility(View.GONE);
                            getSpinnerMobilesFrame(TripsFragment.this).setClickable(false);

                            TripsFragment.mobileBottomSheetLayout.setVisibility(View.GONE);

                            getExp(TripsFragment.this).setText(getString(R.string.select_date_trip));
                        }
                    }
                });
    }

    /**
     * Toggles the group OK button through the UI thread; handler always calls it with true.
     */
    public void showOkGroup(boolean show) {

        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        if(show) {
                            okGroupButton.setVisibility(View.VISIBLE);
                        } else {
                            okGroupButton.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Toggles the mobile OK button in the same way; handler always passes true.
     */
    public void showOkMobile(boolean show) {
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        if(show) {
                            okMobileButton.setVisibility(View.VISIBLE);
                        } else {
                            okMobileButton.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Both picker back buttons start hidden, posted to the UI thread.
     */
    private void hideBackButtons() {
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        getBackButtonGroupSelect(TripsFragment.this).setVisibility(View.GONE);
                        getBackButtonMobileSelect(TripsFragment.this).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Relies on selectedGroupConstraint, which handler looks up before calling this method.
     */
    private void hideSelectGroupLayout() {
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        getSelectedGroupConstraint(TripsFragment.this).setVisibility(View.GONE);
                    }
                });
    }
}
