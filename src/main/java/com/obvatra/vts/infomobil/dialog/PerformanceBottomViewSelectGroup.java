/*
 * Lets the user pick a vehicle group on the performance screen, writing the result into the owning
 * PerformanceFragment's public fields and into Config statics. init inflates the sheet, puts the
 * group RecyclerView and GroupAdapter onto the fragment, sizes the sheet and wires the OK button.
 * On OK, the fragment's selectedGroupId decides the outcome. A value of -1 clears the group and
 * falls back to Config.mobileList. Any other value, when groupNew or groupChanged is set, loads
 * that group's mobiles. Both paths replace the shared PerformanceBottomViewSelectMobile.mobileList
 * and the fragment's mobile adapter, and reset the mobile selection. init must run before show,
 * because it is the only place content is set.
 */
package com.obvatra.vts.infomobil.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.GroupAdapter;
import com.obvatra.vts.infomobil.adapter.MobileAliasAdapter;
import com.obvatra.vts.infomobil.fragment.performance.PerformanceFragment;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

public class PerformanceBottomViewSelectGroup extends BottomSheetDialog {

    /* Group */
    private PerformanceFragment performanceFragment;
    /**
     * The OK listener applies a chosen group only when one of these flags is true. Otherwise a non
     * -1 selection just closes the sheet and leaves the earlier state.
     */
    public boolean groupChanged = false;
    public boolean groupNew = false;

    /* Member */
    private View view;
    public TextView okGroupButton;

    public PerformanceBottomViewSelectGroup(@NonNull Context context, PerformanceFragment p) {
        super(context);
        performanceFragment = p;
    }

    public PerformanceBottomViewSelectGroup(@NonNull Context context, int themeResId) {
        // This constructor leaves performanceFragment unset, while init and the OK listener both
        // read it.
        super(context, themeResId);
    }

    public PerformanceBottomViewSelectGroup(@NonNull Context context, int themeResId, PerformanceFragment p) {
        super(context, themeResId);
        performanceFragment = p;
    }

    /* Group Dialog */
    public void init(){
        // Group
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.bottom_sheet_select_group, null);

        // The recycler view and adapter are stored on the fragment rather than here, so the
        // fragment and GroupAdapter share the same instances.
        performanceFragment.recyclerViewGroups = view.findViewById(R.id.recyclerGroups);
        performanceFragment.recyclerViewGroups.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        performanceFragment.recyclerViewGroups.setLayoutManager(layoutManager);

        performanceFragment.mAdapter = new GroupAdapter(performanceFragment, Config.groupList);
        performanceFragment.recyclerViewGroups.setAdapter(performanceFragment.mAdapter);

        okGroupButton = view.findViewById(R.id.okGroup);

        // Sheet height is the screen height minus the top-margin dimension. For example, a 2000 px
        // screen with a 64 px margin gives 1936 px, which is used as both the minimum view height
        // and the peek height, so the sheet opens almost fully.
        int bottomSheetHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int mLayoutMarginTop = (int)getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        bottomSheetHeight -= mLayoutMarginTop;

        view.setMinimumHeight(bottomSheetHeight);

        // setContentView must come before BottomSheetBehavior.from. The view's parent is the
        // bottom-sheet container that BottomSheetDialog creates in setContentView, and before that
        // call getParent() would not be that container.
        setContentView(view);

        setOkGroupListener();

        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setPeekHeight(bottomSheetHeight);
    }

    @Override
    public void show() {
        try{
            super.show();
        } catch (Exception e){
            FSLog.setLog(e.getMessage());
            this.dismiss();
        }
    }

    public static PerformanceFragment getPerformanceFragment(PerformanceBottomViewSelectGroup pbVSG){
        return pbVSG.performanceFragment;
    }
    private void setOkGroupListener() {
        // Group Dialog
        okGroupButton.setOnClickListener(view -> {
            // A value of -1 means no group is chosen, so filtering is removed and every mobile in
            // Config.mobileList is listed again.
            if (performanceFragment.selectedGroupId == -1) {
                Config.selectedGroupPerformance = null;
                performanceFragment.selectedGroupTextView.setText(getContext().getResources().getString(R.string.selectGroup));
                PerformanceBottomViewSelectMobile.mobileList = Config.mobileList;
                performanceFragment.mobileAdapter = new MobileAliasAdapter(performanceFragment, PerformanceBottomViewSelectMobile.mobileList);
                performanceFragment.recyclerViewMobiles.setAdapter(performanceFragment.mobileAdapter);
                performanceFragment.selectedPlate = null;
                performanceFragment.selectedMobileId = -1;
                performanceFragment.selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                performanceFragment.checkListMobile = new int[PerformanceBottomViewSelectMobile.mobileList.size()];
                performanceFragment.setSearchView();

            } else {
                if (groupNew || groupChanged) {

                    // selectedGroupId is used directly as an index into Config.groupList, so it
                    // must be a position in that list.
                    Config.selectedGroupPerformance = Config.groupList.get(getPerformanceFragment(PerformanceBottomViewSelectGroup.this).selectedGroupId);
                    performanceFragment.selectedGroupTextView.setText(Config.selectedGroupPerformance.getGroupValue());
                    PerformanceBottomViewSelectMobile.mobileList = Config.selectedGroupPerformance.getMobiles();
                    performanceFragment.mobileAdapter = new MobileAliasAdapter(performanceFragment, PerformanceBottomViewSelectMobile.mobileList);
                    performanceFragment.recyclerViewMobiles.setAdapter(performanceFragment.mobileAdapter);
                    performanceFragment.selectedPlate = null;
                    performanceFragment.selectedMobileId = -1;
                    performanceFragment.selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                    performanceFragment.checkListMobile = new int[(PerformanceBottomViewSelectMobile.mobileList != null) ? PerformanceBottomViewSelectMobile.mobileList.size() : 0];

                    performanceFragment.setSearchView();

                    // Any previously selected mobile belongs to the old list, so it is cleared. If
                    // the mobile sheet has already been created, its search box is reset and
                    // unfocused, so the new list is not shown under a stale filter.
                    Config.selectedMobilePerformance = null;
                    if (getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile != null &&
                            (getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.getQuery() != null ||
                                    (!getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.getQuery().equals("")))) {
                        getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.setQuery("", false);
                        getPerformanceFragment(PerformanceBottomViewSelectGroup.this).bottomViewSelectMobile.searchView.clearFocus();
                    }
                }
            }
            // Both branches end here, including a non -1 selection with neither flag set, and the
            // dismissal is posted to the UI thread.
            MainActivity.Current.runOnUiThread(() -> dismiss());
        });
    }
}
