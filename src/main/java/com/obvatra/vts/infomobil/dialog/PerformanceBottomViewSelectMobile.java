/*
 * Lets the user pick one vehicle for the performance screen, reading and writing state on the
 * owning PerformanceFragment and Config. init chooses the source list: the selected group's
 * mobiles if a group is set, otherwise all mobiles. It stores that list in the static mobileList,
 * installs a MobileAliasAdapter on the fragment, wires the search box and OK button, and sizes the
 * sheet. The group sheet may later replace mobileList and the fragment's adapter. The search and
 * OK handlers read those values at click time, so they act on the replacements.
 */
package com.obvatra.vts.infomobil.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.MobileAliasAdapter;
import com.obvatra.vts.infomobil.fragment.performance.PerformanceFragment;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;
import com.obvatra.vts.infomobil.util.SearchView;

import java.util.List;

public class PerformanceBottomViewSelectMobile extends BottomSheetDialog {

    private PerformanceFragment performanceFragment;
    /**
     * This list is static, so it is shared with PerformanceBottomViewSelectGroup, which reassigns
     * it on a group change. selectedMobileId is an index into whichever list is current, and the
     * group sheet resets it to -1 whenever it swaps the list.
     */
    public static List<Mobile> mobileList;

    /* Member */
    private View view;
    public TextView okMobileButton;
    public  SearchView searchView;

    public PerformanceBottomViewSelectMobile(@NonNull Context context, PerformanceFragment p) {
        super(context);
        performanceFragment = p;
    }

    public PerformanceBottomViewSelectMobile(@NonNull Context context, int themeResId, PerformanceFragment p) {
        super(context, themeResId);
        performanceFragment = p;
    }

    public PerformanceBottomViewSelectMobile(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        // This constructor sets no fragment, while init, the search handlers and the OK listener
        // all use performanceFragment.
        super(context, cancelable, cancelListener);
    }

    public void init(){
        // Mobile
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.bottom_sheet_select_mobile, null);

        // Transparent dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        performanceFragment.recyclerViewMobiles = view.findViewById(R.id.recyclerCars);
        performanceFragment.recyclerViewMobiles.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        performanceFragment.recyclerViewMobiles.setLayoutManager(layoutManager);

        // The list is fixed when init runs. It becomes the group's mobiles when a group is
        // selected, and otherwise the full Config.mobileList.
        if (Config.selectedGroupPerformance != null){
            mobileList = Config.selectedGroupPerformance.getMobiles();
        } else {
            mobileList = Config.mobileList;
        }
        performanceFragment.mobileAdapter = new MobileAliasAdapter(performanceFragment, mobileList);
        performanceFragment.recyclerViewMobiles.setAdapter(performanceFragment.mobileAdapter);

        okMobileButton = view.findViewById(R.id.okButton);
        searchView  = view.findViewById(R.id.selectMobileSearch);

        int bottomSheetHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int mLayoutMarginTop = (int)getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        bottomSheetHeight -= mLayoutMarginTop;

        view.setMinimumHeight(bottomSheetHeight);

        setContentView(view);

        setOkMobileListener();
        // Search is wired after searchView is looked up and before the sheet is shown. Each
        // handler fetches the fragment's mobileAdapter afresh, so it always filters the adapter
        // currently installed.
        setSearchView();

        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setPeekHeight(bottomSheetHeight);
    }

    public void setSearchView(){
        // A tap anywhere on the collapsed box expands it for typing.
        searchView .setOnClickListener(view -> searchView .setIconified(false));

        // Car search box.
        searchView .setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and every text change both filter the list, and returning true marks the
                // event as handled.
                getPerformanceFragment(PerformanceBottomViewSelectMobile.this).mobileAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                getPerformanceFragment(PerformanceBottomViewSelectMobile.this).mobileAdapter.filter(newText);
                return true;
            }
        });
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e){
            FSLog.setLog(e.getMessage());
            this.dismiss();
        }
    }

    public static PerformanceFragment getPerformanceFragment(PerformanceBottomViewSelectMobile pbVSM){
        return pbVSM.performanceFragment;
    }
    private void setOkMobileListener() {
        okMobileButton.setOnClickListener(view -> {
            if (performanceFragment.selectedMobileId == -1) {
                Config.selectedMobilePerformance = null;
                performanceFragment.selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
            } else {
                // The selected position is looked up in the shared static list, so it resolves
                // against the list installed most recently.
                Config.selectedMobilePerformance = mobileList.get(getPerformanceFragment(PerformanceBottomViewSelectMobile.this).selectedMobileId);
                performanceFragment.selectedMobilesTextView.setText(Config.selectedMobilePerformance.getAlias());
            }
            MainActivity.Current.runOnUiThread(() -> dismiss());
        });
    }
}
