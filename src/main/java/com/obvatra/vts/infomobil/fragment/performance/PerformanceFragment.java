/*
 * Lets the user choose a vehicle group, a vehicle and a date range, then fetches performance
 * scores for that choice and opens a result fragment. The chosen group and vehicle are kept in
 * static fields of Config, which outlive this fragment, so a return to the screen restores the
 * previous choice in handler. setViewRef binds the views, and handler then builds adapters, bottom
 * sheets, dialogs and listeners on top of them, so handler relies on setViewRef having run first.
 * The list button turns the spinner choice into the static startDate and endDate, runs
 * FetchPerformanceScoresTask with them, and passes a non-null result to
 * PerformanceSelectedFragment through its static drivePerformance field before changing fragments.
 */
package com.obvatra.vts.infomobil.fragment.performance;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.GroupAdapter;
import com.obvatra.vts.infomobil.adapter.MobileAliasAdapter;
import com.obvatra.vts.infomobil.dialog.PerformanceBottomViewSelectGroup;
import com.obvatra.vts.infomobil.dialog.PerformanceBottomViewSelectMobile;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.DrivePerformance;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchPerformanceScoresTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;
import com.obvatra.vts.infomobil.util.SearchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose layout comes from layoutId. Several private views are exposed through static
 * getters that take the instance, so anonymous listeners and static helpers all reach the same
 * view objects.
 */
public class PerformanceFragment extends BaseFragment {

    private ImageButton backButtonGroupSelect;
    private ImageButton backButtonMobileSelect;
    public TextView selectedGroup;
    public TextView selectedPlate;
    public TextView okGroupButton;
    public TextView okMobileButton;
    public RecyclerView recyclerViewGroups;
    public RecyclerView recyclerViewMobiles;
    public GroupAdapter mAdapter;
    public MobileAliasAdapter mobileAdapter;
    private SearchView searchView;
    private BottomSheetBehavior groupBottomSheetBehavior;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    private Spinner groupSpinner;
    private Spinner mobileSpinner;
    /**
     * Range bounds in yyyy-MM-dd form, written only by setDates and read when the fetch task is
     * created. They are static, so the last computed range stays until setDates runs again or
     * onDestroy clears them.
     */
    public static String startDate;
    public static String endDate;
    private LinearLayout selectDateLayout;
    /**
     * Static so that the static getDateSpinner can return it. Each call to setViewRef overwrites
     * it with the newest view.
     */
    private static Spinner dateSpinner;
    private TextView startDateTextView;
    private TextView endDateTextView;
    public List<Mobile> mobileList;
    private Button listButton;
    /**
     * Labels for the date spinner. Their order defines the positions used in setDateSpinner,
     * setDates and the list button, where 0 is yesterday, 1 this week, 2 last week and 3 a custom
     * interval.
     */
    private String[] dateIntervals;
    /**
     * Index into mobileList of the vehicle to commit on the mobile OK button. -1 means no vehicle,
     * and the OK listener then clears Config.selectedMobilePerformance.
     */
    public int selectedMobileId = -1;
    /**
     * Index into groupList of the group to commit on the group OK button. -1 makes the OK listener
     * fall back to the full Config.mobileList.
     */
    public int selectedGroupId = -1;
    public TextView selectedMobilesTextView;
    /**
     * Points at the fragment whose view was bound most recently. setViewRef sets it and onDestroy
     * clears it.
     */
    public static PerformanceFragment instance;
    private static int choice;
    private FrameLayout selectionMobiles;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout selectedGroupConstraint;
    private static AppBarLayout mobileBottomSheetLayout;
    private static AppBarLayout groupBottomSheetLayout;
    public TextView selectedGroupTextView;
    public List<Group> groupList;
    /**
     * One slot per entry of the current mobile list. It is reallocated whenever mobileList is
     * replaced, so its length follows that list, and is 0 when the list is null.
     */
    public int[] checkListMobile;
    /**
     * Sized to groupList in setViewRef. It stays null when Config.groupList was null at
     * construction.
     */
    public int[] checkListGroup;
    public PerformanceBottomViewSelectGroup bottomViewSelectGroup;
    public PerformanceBottomViewSelectMobile bottomViewSelectMobile;


    /**
     * Takes a reference to Config.groupList at construction time, not a copy. Edits made through
     * either reference are seen by both, including the setSelected resets done in handler.
     */
    public PerformanceFragment() {
        this.groupList = Config.groupList;
        layoutId = R.layout.fragment_performance;
    }

    /**
     * The arguments Bundle is empty. All state comes from Config and the static fields.
     */
    public static BaseFragment newInstance() {
        Bundle args = new Bundle();
        PerformanceFragment fragment = new PerformanceFragment();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Registers this fragment as instance before anything else, then binds views. The group
     * adapter and checkListGroup are built only when groupList is non-null, so otherwise both stay
     * null.
     */
    @Override
    public void setViewRef(View view) {
        PerformanceFragment.instance = this;
        selectDateLayout = view.findViewById(R.id.selectDateLayout);
        startDateTextView = view.findViewById(R.id.startDateP);
        endDateTextView = view.findViewById(R.id.endDateP);
        listButton = view.findViewById(R.id.listButtonPerformance);
        groupSpinner = view.findViewById(R.id.spinner_group);
        mobileSpinner = view.findViewById(R.id.spinner_mobiles);
        dateSpinner = view.findViewById(R.id.spinner2);
        // Position 3 must remain the custom interval, because the date-picker flow and setDates
        // compare against that index.
        dateIntervals = new String[]{getString(R.string.yesterday), getString(R.string.this_week), getString(R.string.last_week), getString(R.string.date_interval)};
        selectionMobiles = view.findViewById(R.id.selectionMobiles);
        recyclerViewGroups = view.findViewById(R.id.recyclerGroups);
        recyclerViewGroups.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerViewGroups.setLayoutManager(mLayoutManager);
        if (groupList != null) {
            mAdapter = new GroupAdapter(this, groupList);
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
        recyclerViewMobiles = view.findViewById(R.id.recyclerCars);
        recyclerViewMobiles.setHasFixedSize(true);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshPerformance);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        // Disabled so the user cannot start a refresh by pulling. The list button turns it on only
        // while a fetch runs, and processFinish turns it off again.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Decides which group and vehicle list to show, then wires every control. With no stored group
     * it falls back to setDefaultGroup. With a stored group whose mobile list is null, a stored
     * vehicle that is outside that group makes the vehicle's own group the selected one. Listener
     * wiring follows, and the bottom-sheet behaviours must exist before their state is set.
     */
    @Override
    public void handler() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerViewMobiles.setLayoutManager(mLayoutManager);

        if(Config.selectedGroupPerformance == null){
            setDefaultGroup();
        }else{
            if(Config.selectedGroupPerformance.getMobiles() == null){
                // Moves the selection to the vehicle's own group so that group and vehicle stay
                // consistent, and records that group's index in Config.groupList. That index is -1
                // if the group is not in the list.
                if(Config.selectedMobilePerformance != null && !Config.selectedGroupPerformance.contains(Config.selectedMobilePerformance)){
                    Config.selectedGroupPerformance = Config.selectedMobilePerformance.getMobileGroup();
                    selectedGroupId = Config.groupList.indexOf(Config.selectedGroupPerformance);
                }
            }
            // The group can still be null here if the stored vehicle has no group, so the null
            // check protects the getMobiles call.
            if(Config.selectedGroupPerformance != null) {
                mobileList = Config.selectedGroupPerformance.getMobiles();
            }
        }
        if(Config.selectedMobilePerformance != null){
            // Finds the stored vehicle by alias within the selected group, so selectedMobileId
            // lines up with mobileList when the mobile OK button is pressed.
            selectedMobileId = Config.findMobileIndexByAlias(Config.selectedMobilePerformance.getAlias(), Config.selectedGroupPerformance);
        }
        // Replaces any adapter that setDefaultGroup built. mobileList can be null here, and
        // checkListMobile then gets length 0.
        mobileAdapter = new MobileAliasAdapter(PerformanceFragment.this, mobileList);
        recyclerViewMobiles.setAdapter(mobileAdapter);
        checkListMobile = new int[mobileList != null ? mobileList.size() : 0];
        selectedGroupConstraint = view.findViewById(R.id.selectGroupConstraint);
        setSearchView();
        // Re-reads Config.groupList and clears the selected flag on every group and every vehicle.
        // Highlighting from an earlier visit therefore does not carry over into the lists.
        if(groupList != null) {
            groupList = Config.groupList;
            for (int i = 0; i < groupList.size(); i++) {
                groupList.get(i).setSelected(false);
            }
        }
        if(mobileList != null) {
            for (int i = 0; i < mobileList.size(); i++) {
                mobileList.get(i).setSelected(false);
            }
        }

        setListButtonListener();
        showOkMobile(true);
        showOkGroup(true);
        setDateSpinner(dateSpinner, dateIntervals);
        showTextViews();
        setTextViewGroup();
        setTextViewMobile();
        setOkGroupListener();
        setOkMobileListener();
        // These two calls assign groupBottomSheetBehavior and mobileBottomSheetBehavior. They must
        // run before the setState calls below, which would otherwise hit null fields.
        setMobileBottomSheetLayout();
        setGroupBottomSheetLayout();
        groupBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mobileBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Must come after the text views are bound and after setTextViewGroup and
        // setTextViewMobile, because it attaches click handlers to those same views.
        setSpinnerClickListeners();
        hideBackButtons();
        // selectedGroupConstraint was assigned earlier in handler, so it is set by the time this
        // hides it.
        hideSelectGroupLayout();

    }

    /**
     * Drops view, adapter and dialog references, including the static ones. Static fields would
     * otherwise keep this fragment's views alive after it is destroyed. The static range and
     * instance are cleared too, so a new fragment starts with no computed dates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dateIntervals = null;
        groupSpinner = null;
        mobileSpinner = null;
        dateSpinner = null;
        listButton = null;
        startDate = null;
        endDate = null;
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
        backButtonGroupSelect = null;
        backButtonMobileSelect = null;
        selectedGroupConstraint = null;
        searchView = null;
        selectedMobilesTextView = null;
        selectionMobiles = null;
        recyclerViewGroups = null;
        recyclerViewMobiles = null;
        selectDateLayout = null;
        startDateTextView = null;
        endDateTextView = null;
        mAdapter = null;
        bottomViewSelectGroup = null;
        bottomViewSelectMobile = null;
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, passing the key "performance" to MainActivity.Current.checkedItem.
        MainActivity.Current.checkedItem("performance");
    }

    /**
     * Clicking the search view expands it. Both submit and every text change forward the query to
     * mobileAdapter.filter. The listener reads the mobileAdapter field when each event fires, so
     * it filters whichever adapter is current at that moment.
     */
    public void setSearchView() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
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
     * Publishes the labels to Config.dateIntervalSelectionPerformance and fills the spinner with
     * them. It falls back to MainActivity.Current as the context when the fragment has no context.
     */
    public void setDateSpinner(Spinner dateSpinner, String[] dateIntervals) {
        Config.dateIntervalSelectionPerformance = Arrays.asList(dateIntervals);
        Context c = getContext();
        if (c == null)
            c = MainActivity.Current;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_dropdown_item, dateIntervals);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dataAdapter);
        dateSpinner.setSelection(0);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {
                // Choosing the custom interval shows the date row and opens two pickers, one for
                // the start date and one for the end date, each writing into its own text view.
                // Any other position hides the row.
                if (position == 3) {
                    setDateIntervalVisible(PerformanceFragment.this, true);
                    Config.showDatePickerDialog(getContext(), false, false, getStartDateTextView(PerformanceFragment.this));
                    Config.showDatePickerDialog(getContext(), false, false, getEndDateTextView(PerformanceFragment.this));
                    Config.performanceDateSelected = true;
                }else{
                    setDateIntervalVisible(PerformanceFragment.this, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Looks up the group named by Config.getGroupName. If no group matches, all vehicles are shown
     * and selectedGroupId stays -1. Otherwise the match becomes the stored group, its index is
     * recorded and performanceGroupSelected is set. The lookup is repeated for each use instead of
     * being kept in a local variable.
     */
    private void setDefaultGroup() {
        String groupName = Config.getGroupName();
        if (Config.findGroupIdByName(groupName) == null) {
            mobileList = Config.mobileList;
            return;
        }
        selectedGroupId = Config.groupList.indexOf(Config.findGroupIdByName(groupName));
        Config.selectedGroupPerformance = Config.findGroupIdByName(groupName);

        // The adapter built here is replaced in handler right after this returns. What lasts is
        // mobileList and the Config fields.
        this.mobileList = Config.selectedGroupPerformance.getMobiles();
        mobileAdapter = new MobileAliasAdapter(PerformanceFragment.this, this.mobileList);
        selectedGroupConstraint = view.findViewById(R.id.selectGroupConstraint);
        Config.performanceGroupSelected= true;
    }

    /**
     * Attaches a behaviour to the vehicle sheet container and keeps it so other code can hide the
     * sheet through getMobileBottomSheetBehavior. The callback bodies are empty.
     */
    private void setMobileBottomSheetLayout(){

        mobileBottomSheetBehavior = BottomSheetBehavior.from(mobileBottomSheetLayout);
        mobileBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback(){

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Same as for the vehicle sheet, but for the group sheet container.
     */
    private void setGroupBottomSheetLayout(){
        groupBottomSheetBehavior = BottomSheetBehavior.from(groupBottomSheetLayout);
        groupBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback(){

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Builds both selection dialogs with this fragment as owner and calls init on each before it
     * can be shown. Tapping the group or vehicle text opens the matching dialog. The dismiss
     * listeners do nothing, so the OK buttons alone commit a choice.
     */
    private void setSpinnerClickListeners(){

        bottomViewSelectGroup = new PerformanceBottomViewSelectGroup(getContext(), R.style.CustomBottomSheetDialogTheme, this);
        bottomViewSelectGroup.init();
        bottomViewSelectGroup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        bottomViewSelectMobile = new PerformanceBottomViewSelectMobile(getContext(), R.style.CustomBottomSheetDialogTheme, this);
        bottomViewSelectMobile.init();
        bottomViewSelectMobile.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        selectedGroupTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Click callbacks already run on the UI thread, so runOnUiThread runs this
                // Runnable at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectGroup.show();
                    }
                });
            }
        });
        selectedMobilesTextView.setOnClickListener(new View.OnClickListener() {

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

    private void setMobileSpinner() {
        if(Config.performanceGroupSelected){
            setMobileSpinner(Config.selectedGroupPerformance.getMobiles());
        }else{
            setMobileSpinner(Config.mobileList);
        }
    }

    private void setMobileSpinner(List<Mobile> mobiles){

        String[] mobileString = new String[mobiles.size() + 1];
        mobileString[0] = getString(R.string.choose_mobile);
        int i = 1;
        for(Mobile mobile : mobiles){
            mobileString[i] = mobile.getAlias();
            i++;
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mobileString);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mobileSpinner.setAdapter(dataAdapter);
        if(Config.performanceMobileSelected){
            mobileSpinner.setSelection(mobiles.indexOf(Config.selectedMobilePerformance) + 1);
        }else{
            mobileSpinner.setSelection(0);
        }
        mobileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {

                if(position != 0){
                    Config.selectedMobilePerformance = mobiles.get(position - 1);
                    Config.performanceMobileSelected = true;
                }else if(position == 0){
                    Config.performanceMobileSelected = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Shows the stored group's value, or the select-group prompt when no group is stored.
     */
    private void setTextViewGroup(){
        if(Config.selectedGroupPerformance != null){
            selectedGroupTextView.setText(Config.selectedGroupPerformance.getGroupValue());
        }else{
            selectedGroupTextView.setText(getString(R.string.selectGroup));
        }
    }

    /**
     * Shows the stored vehicle's alias, or the select-vehicle prompt when no vehicle is stored. It
     * returns early if the view is unbound.
     */
    private void setTextViewMobile(){
        if(Config.selectedMobilePerformance != null){

            if(selectedMobilesTextView == null)return;
            selectedMobilesTextView.setText(Config.selectedMobilePerformance.getAlias());
        }else{
            selectedMobilesTextView.setText(getString(R.string.selectMobile));
        }
    }

    /**
     * Hides the group sheet, dismisses the dialog and commits selectedGroupId. Either branch
     * rebuilds the vehicle adapter and the check array for the new list, resets selectedMobileId
     * to -1 and puts the vehicle prompt back, because an index into the old list would point at
     * the wrong vehicle.
     */
    private void setOkGroupListener(){
        okGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGroupBottomSheetBehavior(PerformanceFragment.this).setState(BottomSheetBehavior.STATE_HIDDEN);
                PerformanceFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectGroup.dismiss();
                    }
                });
                // -1 means no group, so the full Config.mobileList becomes the vehicle list.
                if (selectedGroupId == -1) {
                    Config.selectedGroupPerformance = null;
                    selectedGroupTextView.setText(getString(R.string.selectGroup));
                    mobileList = Config.mobileList;
                    mobileAdapter = new MobileAliasAdapter(PerformanceFragment.this,mobileList);
                    recyclerViewMobiles.setAdapter(mobileAdapter);
                    selectedPlate = null;
                    selectedMobileId = -1;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                    checkListMobile = new int[mobileList.size()];
                    setSearchView();
                }else{
                    // Otherwise the index selects from groupList. For example, selectedGroupId 2
                    // commits the third group and shows only that group's vehicles.
                    Config.selectedGroupPerformance = groupList.get(selectedGroupId);
                    selectedGroupTextView.setText(Config.selectedGroupPerformance.getGroupValue());
                    mobileList = Config.selectedGroupPerformance.getMobiles();
                    mobileAdapter = new MobileAliasAdapter(PerformanceFragment.this,mobileList);
                    recyclerViewMobiles.setAdapter(mobileAdapter);
                    selectedPlate = null;
                    selectedMobileId = -1;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                    checkListMobile = new int[mobileList != null ? mobileList.size() : 0];
                    setSearchView();
                }
            }
        });
    }

    /**
     * Hides the vehicle sheet, dismisses the dialog and commits selectedMobileId to
     * Config.selectedMobilePerformance. For example, index 0 stores the first entry of mobileList
     * and shows its alias, while -1 clears the stored vehicle.
     */
    private void setOkMobileListener(){
        okMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMobileBottomSheetBehavior(PerformanceFragment.this).setState(BottomSheetBehavior.STATE_HIDDEN);

                PerformanceFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomViewSelectMobile.dismiss();
                    }
                });
                if (selectedMobileId == -1) {
                    Config.selectedMobilePerformance = null;
                    selectedMobilesTextView.setText(getString(R.string.selectMobile));
                }else {
                    // The index refers to mobileList itself, so it must have been set against that
                    // list and not against a filtered view of it.
                    Mobile mobile = mobileList.get(selectedMobileId);
                    Config.selectedMobilePerformance = mobile;
                    selectedMobilesTextView.setText(mobile.getAlias());
                }
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the hidden date row takes up no layout space.
     */
    private void showDateInterval(boolean value) {
        if (value) {
            selectDateLayout.setVisibility(View.VISIBLE);
        } else {
            selectDateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes both selector text views visible on the UI thread.
     */
    private void showTextViews(){
        PerformanceFragment.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedGroupTextView.setVisibility(View.VISIBLE);
                selectedMobilesTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * These static getters take the fragment and return its private views or behaviours. They give
     * listener and static code one way to reach them and return null after onDestroy.
     */
    public static TextView getStartDateTextView(PerformanceFragment fragment) {
        return fragment.startDateTextView;
    }

    public static TextView getEndDateTextView(PerformanceFragment fragment) {
        return fragment.endDateTextView;
    }

    public static ImageButton getBackButtonGroupSelect(PerformanceFragment fragment){
        return fragment.backButtonGroupSelect;
    }

    public static ImageButton getBackButtonMobileSelect(PerformanceFragment fragment){
        return fragment.backButtonMobileSelect;
    }

    public static BottomSheetBehavior getGroupBottomSheetBehavior(PerformanceFragment fragment){
        return fragment.groupBottomSheetBehavior;
    }

    public static BottomSheetBehavior getMobileBottomSheetBehavior(PerformanceFragment fragment){
        return fragment.mobileBottomSheetBehavior;
    }

    public static SearchView getSearchView(PerformanceFragment fragment) {
        return fragment.searchView;
    }

    public static FrameLayout getSelectedGroupConstraint(PerformanceFragment fragment) {
        return fragment.selectedGroupConstraint;
    }

    /**
     * Shows a dialog with an empty title and the no-trips message from resources. It is called
     * when the fetch returns null.
     */
    private void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("").setMessage(getContext().getResources().getString(R.string.no_trips_message));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showNoTripsAlert(PerformanceFragment fragment) {
        fragment.alert();
    }

    /**
     * Turns the spinner position into the static startDate and endDate. Position 0 uses yesterday
     * for both ends. Position 1 goes from the first day of the current week, as defined by the
     * default locale's Calendar, up to today. Position 2 goes from six days ago to today, seven
     * days counting both ends. Position 3 reads the picker texts. Any other position, or a null
     * string, leaves the previous values untouched.
     */
    public static void setDates(Spinner dateSpinner, TextView startDateTextView, TextView endDateTextView) {
        if (startDateTextView.getText() == null || endDateTextView.getText() == null) return;

        String endDateString = null;
        String startDateString = null;
        if (dateSpinner.getSelectedItemPosition() == 0) {
            startDateString = dayStr(dayBefore(new Date(), 1));
            endDateString = dayStr(dayBefore(new Date(), 1));
        } else if (dateSpinner.getSelectedItemPosition() == 1) {
            Calendar cal = Calendar.getInstance();
            // Setting DAY_OF_WEEK to the locale's first day of the week moves the date to that day
            // within the current week. The time of day is kept, which is harmless because only the
            // date is formatted.
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            startDateString = dayStr(cal.getTime());
            endDateString = dayStr(new Date());
        } else if (dateSpinner.getSelectedItemPosition() == 2) {

            startDateString = dayStr(dayBefore(new Date(), 6));
            endDateString = dayStr(new Date());
        } else if (dateSpinner.getSelectedItemPosition() == 3) {
            startDateString = String.valueOf(startDateTextView.getText());
            endDateString = String.valueOf(endDateTextView.getText());
        }
        if (startDateString == null || endDateString == null) return;

        // Each day is converted from dd.MM.yyyy to yyyy-MM-dd, with day, month and year reordered.
        // The input uses the default locale, matching dayStr. The output is fixed to Locale.US so
        // its digits stay ASCII.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date startDate = inputFormat.parse(startDateString);
            Date endDate = inputFormat.parse(endDateString);
            PerformanceFragment.startDate = outputFormat.format(startDate);
            PerformanceFragment.endDate = outputFormat.format(endDate);
        } catch (ParseException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    /**
     * Calendar.add on DAY_OF_MONTH rolls across month and year ends. One day before the first of a
     * month is the last day of the previous month.
     */
    private static Date dayBefore(Date inputDate, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(inputDate);
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return cal.getTime();
    }


    /**
     * Same dd.MM.yyyy pattern that setDates parses with, so strings from dayStr always round-trip
     * through setDates.
     */
    private static String dayStr(Date d) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.format(d);
    }

    public static void setDateIntervalVisible(PerformanceFragment fragment, boolean visible) {
        fragment.showDateInterval(visible);
    }

    public static void markDateIntervalChoice() {
        choice = 3;
    }

    public static Spinner getDateSpinner() {
        return dateSpinner;
    }

    /**
     * Gives ViewModel factories an empty set of extras, so any ViewModel created with this
     * fragment as owner gets no default arguments from it.
     */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
    /**
     * Checks the input in order and stops at the first problem with a toast. A vehicle must be
     * stored. For a custom interval both dates must be non-empty and span between 0 and 30 days
     * according to Config.countDays. Only then does it compute the range and start the fetch.
     */
    public void setListButtonListener(){
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Config.selectedMobilePerformance == null){
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (getDateSpinner().getSelectedItemPosition() == 3) {
                    PerformanceFragment.markDateIntervalChoice();
                    if (getStartDateTextView(PerformanceFragment.this).getText().equals("") || getEndDateTextView(PerformanceFragment.this).getText().equals("")) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.select_date), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int numDays = Config.countDays(String.valueOf(getStartDateTextView(PerformanceFragment.this).getText()), String.valueOf(getEndDateTextView(PerformanceFragment.this).getText()), new SimpleDateFormat("dd.MM.yyyy"));
                    if(numDays > 30){
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.maxDaysTrip), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(numDays < 0){
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.startDaysError), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // setDates must run before the task is built, because the task receives startDate
                // and endDate as they are at that moment.
                setDates(getDateSpinner(), getStartDateTextView(PerformanceFragment.this), getEndDateTextView(PerformanceFragment.this));
                getSwipeRefreshLayout(PerformanceFragment.this).setEnabled(true);
                // A trigger distance this large means a pull gesture cannot start a second refresh
                // while the indicator shows progress for this fetch.
                PerformanceFragment.getSwipeRefreshLayout(PerformanceFragment.this).setDistanceToTriggerSync(999999);
                PerformanceFragment.getSwipeRefreshLayout(PerformanceFragment.this).setRefreshing(true);
                // Clears the previous result first, so the result fragment cannot show stale data
                // from an earlier run.
                PerformanceSelectedFragment.drivePerformance = null;

                getRunner().executeAsync(new FetchPerformanceScoresTask(getContext(), startDate, endDate,new AsyncResponse() {

                    @Override
                    public void processFinish(Object output) {
                        // Skips all UI work if the view was torn down while the task ran, since
                        // the swipe layout and dialogs would no longer be usable.
                        if(getView() == null)return;
                        PerformanceFragment.getSwipeRefreshLayout(PerformanceFragment.this).setRefreshing(false);
                        PerformanceFragment.getSwipeRefreshLayout(PerformanceFragment.this).setEnabled(false);

                        // A null output is treated as no trips. Any other value is cast to
                        // DrivePerformance, handed over through the static field and followed by
                        // navigation.
                        if (output == null) {
                            PerformanceFragment.showNoTripsAlert(PerformanceFragment.this);
                        } else {
                            PerformanceSelectedFragment.drivePerformance = (DrivePerformance) output;
                            MainActivity.Current.changeFragment(PerformanceSelectedFragment.newInstance(), "PerformanceSelected", "PerformanceSelectedFragment", null);
                        }

                    }

                }));
            }
        });
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(PerformanceFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    /**
     * Shows or hides the group OK button on the UI thread. GONE removes it from the layout.
     */
    public void showOkGroup(final boolean visible){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(visible){
                    okGroupButton.setVisibility(View.VISIBLE);
                }else{
                    okGroupButton.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Same as showOkGroup, for the vehicle OK button.
     */
    public void showOkMobile(final boolean visible){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(visible){
                    okMobileButton.setVisibility(View.VISIBLE);
                }else{
                    okMobileButton.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Hides both sheet back buttons. handler calls this so the sheets first open without them.
     */
    private void hideBackButtons(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBackButtonGroupSelect(PerformanceFragment.this).setVisibility(View.GONE);
                getBackButtonMobileSelect(PerformanceFragment.this).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Hides the group selection container. handler calls it last, after selectedGroupConstraint
     * has been looked up.
     */
    private void hideSelectGroupLayout(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSelectedGroupConstraint(PerformanceFragment.this).setVisibility(View.GONE);
            }
        });
    }

}
