/*
 * Presents a full-height bottom sheet for choosing one mobile for the trips screen, with a search
 * box that filters the list as the user types. init picks the source list: the selected group's
 * mobiles when Config.selectedGroupTrip is set, and Config.mobileList otherwise. It stores that
 * list in the static mobileList shared with the group sheet, and writes the RecyclerView and
 * MobileAliasAdapter into the TripsFragment. On OK, the fragment's selectedMobileId is resolved
 * against that static list into Config.selectedMobileTrip, and its alias is shown before the sheet
 * dismisses.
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
import com.obvatra.vts.infomobil.adapter.MobileAliasAdapter;
import com.obvatra.vts.infomobil.fragment.trips.TripsFragment;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;
import com.obvatra.vts.infomobil.util.SearchView;

import java.util.List;

public class TripBottomViewSelectMobile extends BottomSheetDialog {
    private View view;
    public TextView okMobileButton;
    public SearchView searchView;
    /**
     * Static, so replacing it from the group sheet changes which list OK indexes into, even for a
     * sheet that is already built.
     */
    public static List<Mobile> mobileList;
    private TripsFragment tripsFragment;

    public TripBottomViewSelectMobile(@NonNull Context context, TripsFragment tripsFragment) {
        super(context);
        this.tripsFragment = tripsFragment;

    }

    public void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.bottom_sheet_select_mobile, null);
        tripsFragment.recyclerViewMobiles = (RecyclerView) view.findViewById(R.id.recyclerCars);
        tripsFragment.recyclerViewMobiles.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        tripsFragment.recyclerViewMobiles.setLayoutManager(layoutManager);
        // Chosen at each init, so the sheet reflects whichever group is selected at that moment.
        if (Config.selectedGroupTrip != null) {
            mobileList = Config.selectedGroupTrip.getMobiles();
        } else {
            mobileList = Config.mobileList;
        }
        tripsFragment.mobileAdapter = new MobileAliasAdapter(tripsFragment, mobileList);
        tripsFragment.recyclerViewMobiles.setAdapter(tripsFragment.mobileAdapter);
        okMobileButton = (TextView) view.findViewById(R.id.okButton);
        searchView = (SearchView) view.findViewById(R.id.selectMobileSearch);
        int height = getContext().getResources().getDisplayMetrics().heightPixels - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        view.setMinimumHeight(height);
        setContentView(view);
        setOkMobileListener();
        setSearchView();
        // Needs the parent container that setContentView creates, so it stays after that call.
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setPeekHeight(height);

    }

    /**
     * Both query callbacks look up mobileAdapter through the fragment on every event, so they use
     * whichever adapter the group sheet last installed.
     */
    public void setSearchView() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the search view expands it and opens the text field.
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                getTripsFragment(TripBottomViewSelectMobile.this).mobileAdapter.filter(query);
                // Returning true marks the event as handled, so the search view takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, not only on submit.
                getTripsFragment(TripBottomViewSelectMobile.this).mobileAdapter.filter(newText);
                return true;
            }
        });
    }

    @Override
    public void show() {
        // Showing is skipped while the fragment's group spinner frame is GONE.
        if (tripsFragment.spinnerGroupFrame.getVisibility() == View.GONE) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }

    public TripBottomViewSelectMobile(@NonNull Context context, int themeResId, TripsFragment tripsFragment) {
        super(context, themeResId);
        this.tripsFragment = tripsFragment;
    }

    /**
     * Leaves tripsFragment unset, while init, show and the listeners use it.
     */
    public TripBottomViewSelectMobile(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static TripsFragment getTripsFragment(TripBottomViewSelectMobile tripBottomViewSelectMobile) {
        return tripBottomViewSelectMobile.tripsFragment;
    }

    private void setOkMobileListener() {
        okMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing was picked: the trip mobile is cleared and the label reset to
                // its prompt.
                if (getTripsFragment(TripBottomViewSelectMobile.this).selectedMobileId == -1) {
                    Config.selectedMobileTrip = null;
                    getTripsFragment(TripBottomViewSelectMobile.this).selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                } else {
                    // selectedMobileId is a position in mobileList, e.g. 2 selects the third
                    // mobile.
                    Config.selectedMobileTrip = mobileList.get(getTripsFragment(TripBottomViewSelectMobile.this).selectedMobileId);
                    getTripsFragment(TripBottomViewSelectMobile.this).selectedMobilesTextView.setText(Config.selectedMobileTrip.getAlias());
                }
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }
}
