/*
 * Presents a full-height bottom sheet that lists the groups from Config.groupList and, on OK,
 * brings the trips screen's mobile picker in line with the chosen group. init builds the list and
 * writes the RecyclerView and GroupAdapter into fields of the given TripsFragment, so the fragment
 * and the adapter work on the same objects. init must run before show because it sets the content
 * view. The OK handler reads the fragment's selectedGroupId and the groupChanged and groupNew
 * flags. It then replaces the static TripBottomViewSelectMobile.mobileList, rebuilds the
 * fragment's mobile adapter, resets the mobile selection and dismisses.
 */
package com.obvatra.vts.infomobil.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.GroupAdapter;
import com.obvatra.vts.infomobil.adapter.MobileAliasAdapter;
import com.obvatra.vts.infomobil.fragment.trips.TripsFragment;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

public class TripBottomViewSelectGroup extends BottomSheetDialog {
    private View view;
    public TextView okGroupButton;
    /**
     * Public flags read by the OK handler. When both are false and a group is selected, OK only
     * closes the sheet.
     */
    public boolean groupChanged = false;
    public boolean groupNew = false;
    private TripsFragment tripsFragment;

    public TripBottomViewSelectGroup(@NonNull Context context, TripsFragment tripsFragment) {
        super(context);
        this.tripsFragment = tripsFragment;
    }

    public void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.bottom_sheet_select_group, null);
        tripsFragment.recyclerViewGroups = (RecyclerView) view.findViewById(R.id.recyclerGroups);
        tripsFragment.recyclerViewGroups.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        tripsFragment.recyclerViewGroups.setLayoutManager(layoutManager);
        tripsFragment.mAdapter = new GroupAdapter(tripsFragment, Config.groupList);
        tripsFragment.recyclerViewGroups.setAdapter(tripsFragment.mAdapter);
        okGroupButton = (TextView) view.findViewById(R.id.okGroup);
        // Display height minus the top margin dimension, e.g. 2000 px - 96 px = 1904 px. It is
        // used as both the minimum height and the peek height, so the sheet opens almost fully
        // expanded.
        int height = getContext().getResources().getDisplayMetrics().heightPixels - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        view.setMinimumHeight(height);
        setContentView(view);
        setOkGroupListener();
        // The parent container exists only after setContentView, so this must stay below that
        // call.
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setPeekHeight(height);

    }
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }

    public TripBottomViewSelectGroup(@NonNull Context context, int theme, TripsFragment tripsFragment) {
        super(context, theme);
        this.tripsFragment = tripsFragment;

    }

    /**
     * Leaves tripsFragment unset, while init, the OK handler and getTripsFragment all use it.
     */
    public TripBottomViewSelectGroup(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static TripsFragment getTripsFragment(TripBottomViewSelectGroup tripBottomViewSelectGroup) {
        return tripBottomViewSelectGroup.tripsFragment;
    }

    private void setOkGroupListener() {
        okGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no group: the sheet falls back to every mobile in Config.mobileList and
                // clears the group selection.
                if (getTripsFragment(TripBottomViewSelectGroup.this).selectedGroupId == -1) {
                    Config.selectedGroupTrip = null;

                    getTripsFragment(TripBottomViewSelectGroup.this).selectedGroupTextView.setText(getContext().getResources().getString(R.string.selectGroup));

                    // The static list is shared with the mobile sheet, which indexes into it when
                    // its own OK is pressed.
                    TripBottomViewSelectMobile.mobileList = Config.mobileList;
                    getTripsFragment(TripBottomViewSelectGroup.this).mobileAdapter = new MobileAliasAdapter(getTripsFragment(TripBottomViewSelectGroup.this), TripBottomViewSelectMobile.mobileList);
                    getTripsFragment(TripBottomViewSelectGroup.this).recyclerViewMobiles.setAdapter(getTripsFragment(TripBottomViewSelectGroup.this).mobileAdapter);

                    // Resets the mobile selection to none (-1) and the label to its prompt.
                    getTripsFragment(TripBottomViewSelectGroup.this).selectedPlate = null;
                    getTripsFragment(TripBottomViewSelectGroup.this).selectedMobileId = -1;
                    getTripsFragment(TripBottomViewSelectGroup.this).selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                    // One slot per mobile in the new list, e.g. 12 mobiles give an int[12] with
                    // every entry 0.
                    getTripsFragment(TripBottomViewSelectGroup.this).checkListMobile = new int[TripBottomViewSelectMobile.mobileList.size()];
                    getTripsFragment(TripBottomViewSelectGroup.this).setSearchView();
                } else {
                    // Relies on Config.selectedGroupTrip being set whenever either flag is true,
                    // since its value and its mobiles are read directly.
                    if (groupChanged || groupNew) {
                        getTripsFragment(TripBottomViewSelectGroup.this).selectedGroupTextView.setText(Config.selectedGroupTrip.getGroupValue());
                        TripBottomViewSelectMobile.mobileList = Config.selectedGroupTrip.getMobiles();
                        getTripsFragment(TripBottomViewSelectGroup.this).mobileAdapter = new MobileAliasAdapter(getTripsFragment(TripBottomViewSelectGroup.this), TripBottomViewSelectMobile.mobileList);
                        getTripsFragment(TripBottomViewSelectGroup.this).recyclerViewMobiles.setAdapter(getTripsFragment(TripBottomViewSelectGroup.this).mobileAdapter);

                        getTripsFragment(TripBottomViewSelectGroup.this).selectedPlate = null;
                        getTripsFragment(TripBottomViewSelectGroup.this).selectedMobileId = -1;
                        getTripsFragment(TripBottomViewSelectGroup.this).selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                        // A group with a null mobile list gets an empty check array.
                        getTripsFragment(TripBottomViewSelectGroup.this).checkListMobile = new int[(TripBottomViewSelectMobile.mobileList != null) ? TripBottomViewSelectMobile.mobileList.size() : 0];
                        getTripsFragment(TripBottomViewSelectGroup.this).setSearchView();
                        // The chosen mobile is cleared along with the fragment's selection, so
                        // neither one points into the replaced list.
                        Config.selectedMobileTrip = null;
                        // Clears any search text left in the mobile sheet, so its filter does not
                        // carry over to the new group's list.
                        if (getTripsFragment(TripBottomViewSelectGroup.this).bottomViewSelectMobile != null) {
                            if (getTripsFragment(TripBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.getQuery() != null || !getTripsFragment(TripBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.getQuery().equals("")) {
                                getTripsFragment(TripBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.setQuery("", false);
                                getTripsFragment(TripBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.clearFocus();
                            }
                        }
                    }
                }
                // Dismiss is posted through MainActivity.Current onto the UI thread after all
                // state changes.
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

}
