/*
 * Lists mobiles by alias and driver text and turns taps into a selection whose rules depend on the
 * host fragment's tag: single choice in a SelectMobileFragment, toggled multi-choice for
 * "SelectionReports", and single choice for "Performance" and "Trips", which also fire the host's
 * OK button on each tap. Each bind installs the click listener for the row and then redraws its
 * checkmark from state held outside the adapter: arrays and fields on the host fragment, flags on
 * Mobile objects and static selections in Config. filter narrows the visible list from the list
 * given to the constructor without changing that list.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.SelectMobileFragment;
import com.obvatra.vts.infomobil.fragment.menu.SelectionReportsFragment;
import com.obvatra.vts.infomobil.fragment.performance.PerformanceFragment;
import com.obvatra.vts.infomobil.fragment.trips.TripsFragment;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

public class MobileAliasAdapter extends RecyclerView.Adapter<MobileAliasAdapter.MobileAliasHolder> {

    /**
     * Rows as currently shown; filter replaces it with a new list, while the constructor and
     * UpdateData store the caller's list itself.
     */
    public List<Mobile> myDataset = new ArrayList<>();

    /**
     * Host fragment whose tag picks the selection mode; the four typed fields below are cast from
     * it only when a row is bound in the matching mode, so they stay null until then.
     */
    private Fragment fragment;
    private SelectMobileFragment selectMobileFragment;
    private PerformanceFragment performanceFragment;
    private SelectionReportsFragment selectionReportsFragment;
    private TripsFragment tripsFragment;
    /**
     * Unfiltered source for filter; it is the constructor's list and UpdateData does not replace
     * it, so filtering after UpdateData works from the constructor's list.
     */
    private List<Mobile> copyList;

    public MobileAliasAdapter(BaseFragment baseFragment, List<Mobile> mobileList) {
        // With no host the adapter keeps its empty list and a null copyList, so it shows nothing
        // and filter does nothing.
        if(baseFragment == null) return;
        this.myDataset = mobileList;
        this.fragment = baseFragment;
        this.copyList = mobileList;
    }

    /**
     * Maps a visible row, which may come from a filtered list, to its index in the reports
     * fragment's mobileList by the first equal alias; showing only "C" out of [A, B, C] maps row 0
     * to index 2. When the list is missing or no alias matches it returns 0, so the tap then acts
     * on the first mobile.
     */
    private int getPos(int position) {
        if (selectionReportsFragment == null || selectionReportsFragment.mobileList == null)
            return 0;
        for (int i = 0; i < selectionReportsFragment.mobileList.size(); i++) {
            if (selectionReportsFragment.mobileList.get(i).getAlias().equals(myDataset.get(position).getAlias())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True when the active mode has nothing selected: the reports check reads Mobile selection
     * flags, the trips and performance checks look for a 1 in checkListMobile. The reports
     * fragment is tested first, and with none of the three set the answer is false.
     */
    private boolean isEmpty() {
        if (selectionReportsFragment != null) {
            for (int i = 0; i < selectionReportsFragment.mobileList.size(); i++) {
                if (selectionReportsFragment.mobileList.get(i).isSelected())
                    return false;
            }
            return true;

        } else if (tripsFragment != null) {
            for (int i = 0; i < tripsFragment.checkListMobile.length; i++) {
                if (tripsFragment.checkListMobile[i] == 1) {
                    return false;
                }
            }
            return true;

        } else if (performanceFragment != null) {
            for (int i = 0; i < performanceFragment.checkListMobile.length; i++) {
                if (performanceFragment.checkListMobile[i] == 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void UpdateData(List<Mobile> myDataset) {
        this.myDataset = myDataset;
        notifyDataSetChanged();
    }

    /**
     * Single selection for a SelectMobileFragment, tracked in its checkList (0 or 1 per row
     * position), selectedPlate (the checked TextView) and selectedAliasId (that row). A tap on the
     * row already checked matches neither branch and does nothing.
     */
    private void selectMobile(final MobileAliasHolder aliasHolder, @SuppressLint("RecyclerView") final int position) {
        selectMobileFragment = (SelectMobileFragment) fragment;
        aliasHolder.aliasCellFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First pick: with nothing chosen, a tap on row 2 sets checkList[2] to 1 and
                // selectedAliasId to 2; a later tap on row 5 then takes the next branch, clearing
                // the old checkmark and checkList[2] before recording row 5.
                if (selectMobileFragment.checkList[position] == 0 && selectMobileFragment.selectedPlate == null) {
                    aliasHolder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectMobileFragment.showOk(true);
                    selectMobileFragment.checkList[position] = 1;
                    selectMobileFragment.selectedPlate = aliasHolder.alias;
                    selectMobileFragment.selectedAliasId = position;
                } else if (selectMobileFragment.selectedPlate != null && selectMobileFragment.checkList[position] == 0) {
                    aliasHolder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectMobileFragment.showOk(true);
                    selectMobileFragment.selectedPlate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    selectMobileFragment.checkList[selectMobileFragment.selectedAliasId] = 0;
                    selectMobileFragment.selectedPlate = aliasHolder.alias;
                    selectMobileFragment.selectedAliasId = position;
                    selectMobileFragment.checkList[position] = 1;

                }
            }
        });
    }

    /**
     * Performance mode stores the first pick in Config.selectedMobilePerformance, and on a tap on
     * a different mobile moves the checkmark; both branches recompute selectedMobileId from the
     * cell's shown text within Config.selectedGroupPerformance.
     */
    private void selectPerformanceMobile(final MobileAliasHolder aliasHolder, @SuppressLint("RecyclerView") final int position) {
        performanceFragment = (PerformanceFragment) fragment;
        aliasHolder.aliasCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.selectedMobilePerformance == null) {
                    Config.selectedMobilePerformance = myDataset.get(position);
                    aliasHolder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    performanceFragment.selectedPlate = aliasHolder.alias;

                    Group selectedGroup = Config.selectedGroupPerformance;
                    performanceFragment.selectedMobileId = Config.findMobileIndexByAlias(String.valueOf(aliasHolder.alias.getText()), selectedGroup);

                } else if (Config.selectedMobilePerformance != null && Config.selectedMobilePerformance.getMobile() != myDataset.get(position).getMobile()) {
                    aliasHolder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    // selectedPlate is set on a first click or while binding the selected row, and
                    // stays null while that row has not been bound.
                    if (performanceFragment.selectedPlate != null) {
                        performanceFragment.selectedPlate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    performanceFragment.selectedPlate = aliasHolder.alias;

                    Group selectedGroup = Config.selectedGroupPerformance;
                    performanceFragment.selectedMobileId = Config.findMobileIndexByAlias(String.valueOf(aliasHolder.alias.getText()), selectedGroup);
                }
               // Runs on every tap, including one on the mobile already chosen where neither
               // branch applies, so the OK button's listener commits the choice at once.
               performanceFragment.bottomViewSelectMobile.okMobileButton.callOnClick();
            }
        });
    }

    /**
     * Reports mode toggles many mobiles; the selected state lives on the Mobile objects of the
     * fragment's mobileList, reached through getPos so a filtered row still finds its mobile.
     */
    private void selectReportsMobile(final MobileAliasHolder aliasHolder, @SuppressLint("RecyclerView") final int position) {
        selectionReportsFragment = (SelectionReportsFragment) fragment;
        aliasHolder.aliasCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getPos(position);
                // Selecting always shows both the OK and remove-selection controls; deselecting
                // rechecks the whole list with isEmpty, and only the remove-selection control
                // follows that result.
                if (!selectionReportsFragment.mobileList.get(pos).isSelected()) {
                    aliasHolder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectionReportsFragment.mobileList.get(pos).setSelected(true);
                    selectionReportsFragment.showOkMobile(true);
                    selectionReportsFragment.showRemoveSelection(true);
                    selectionReportsFragment.isEmpty = false;
                } else {
                    aliasHolder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    selectionReportsFragment.mobileList.get(pos).setSelected(false);
                    if (isEmpty()) {
                        selectionReportsFragment.isEmpty = true;
                        selectionReportsFragment.showRemoveSelection(false);
                    } else {
                        selectionReportsFragment.isEmpty = false;
                        selectionReportsFragment.showRemoveSelection(true);
                    }

                }
            }
        });
    }

    /**
     * Trips mode moves the checkmark and recomputes selectedMobileId within
     * Config.selectedGroupTrip, choosing its branch by comparing against
     * Config.selectedMobileTrip; only the switch branch also marks checkListMobile at the tapped
     * row position.
     */
    private void selectTripMobile(final MobileAliasHolder aliasHolder, @SuppressLint("RecyclerView") final int position) {
        tripsFragment = (TripsFragment) fragment;
        aliasHolder.aliasCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.selectedMobileTrip == null) {
                    aliasHolder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    tripsFragment.selectedPlate = aliasHolder.alias;

                    Group selectedGroup = Config.selectedGroupTrip;
                    tripsFragment.selectedMobileId = Config.findMobileIndexByAlias(String.valueOf(aliasHolder.alias.getText()), selectedGroup);
                } else if (Config.selectedMobileTrip != null && Config.selectedMobileTrip.getMobile() != myDataset.get(position).getMobile()) {
                    aliasHolder.alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);

                    if (tripsFragment.selectedPlate != null) {
                        tripsFragment.selectedPlate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    tripsFragment.selectedPlate = aliasHolder.alias;

                    Group selectedGroup = Config.selectedGroupTrip;
                    tripsFragment.selectedMobileId = Config.findMobileIndexByAlias(String.valueOf(aliasHolder.alias.getText()), selectedGroup);

                    // A zero-length checkListMobile is left unmarked instead of being indexed.
                    if (tripsFragment.checkListMobile.length > 0) {
                        tripsFragment.checkListMobile[position] = 1;
                    }
                }
                tripsFragment.bottomViewSelectMobile.okMobileButton.callOnClick();
            }
        });
    }

    /**
     * Runs on every bind, so the row's listener is replaced with one that captures the current
     * position. A null host or null tag leaves the row without a listener; any tag other than the
     * three named ones takes the default branch, whose cast throws ClassCastException unless the
     * host is a SelectMobileFragment.
     */
    private void setPlateCellFrameListener(final MobileAliasHolder aliasHolder, @SuppressLint("RecyclerView") final int position) {
         if (fragment != null && fragment.getTag() != null) {
             switch (fragment.getTag()){
                 case "Trips":
                     selectTripMobile(aliasHolder,position);
                     break;

                 case "Performance":
                     selectPerformanceMobile(aliasHolder,position);
                     break;

                 case "SelectionReports":
                     selectReportsMobile(aliasHolder,position);
                     break;

                 default:
                     selectMobile(aliasHolder,position);
                     break;
             }
        }
    }

    /**
     * Case-insensitive substring match on the alias and driver text, both lowered with the default
     * locale, so "ab" keeps "Truck AB12". An empty text restores every mobile from copyList. A new
     * list is built each time, so copyList itself is never altered.
     */
    public void filter(final String text) {
        if(copyList == null) return;
        myDataset = new ArrayList<>();
        if (text.isEmpty()) {
            myDataset.addAll(copyList);
        } else {
            for (Mobile mobile : copyList) {
                if (mobile.getAliasAndDriverInfo().toLowerCase().contains(text.toLowerCase())) {
                    myDataset.add(mobile);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MobileAliasHolder mobileViewHolder, @SuppressLint("RecyclerView") int position) {
        setPlateCellFrameListener(mobileViewHolder, position);
        mobileViewHolder.setData(myDataset.get(position));
    }

    @Override
    public MobileAliasHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mobileAliasCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.alias_cell, parent, false);
        return new MobileAliasHolder(mobileAliasCell);
    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }


    public class MobileAliasHolder extends RecyclerView.ViewHolder {
        public TextView alias;
        public View view;
        public FrameLayout aliasCellFrame;

        public MobileAliasHolder(View itemView) {
            super(itemView);
            view = itemView;
            alias = (TextView) itemView.findViewById(R.id.textCellFrame);
            aliasCellFrame = (FrameLayout) itemView.findViewById(R.id.cellFrame);
        }

        /**
         * In performance and trips modes the stored selection is looked up again by alias through
         * Config.findMobileByAlias, and only when that yields a mobile is each row's checkmark set
         * or cleared by alias equality; other modes draw it from the Mobile's own selected flag.
         */
        public void setData(Mobile mobile) {
            alias.setText(mobile.getAliasAndDriverInfo());

            if (fragment.getTag().equals("Performance")) {
                Mobile mobilePerformance = null;

                if (Config.selectedMobilePerformance != null) {
                    mobilePerformance = Config.findMobileByAlias(Config.selectedMobilePerformance.getAlias());
                }
                if (mobilePerformance != null) {
                    if (mobile.getAlias().equals(mobilePerformance.getAlias())) {
                        alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        // Remembers this view as the checked one so a later tap on another row can
                        // clear its checkmark.
                        performanceFragment.selectedPlate = alias;
                    } else {
                        alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }

            } else if (fragment.getTag().equals("Trips")) {

                Mobile mobileTrip = null;
                if (Config.selectedMobileTrip != null) mobileTrip = Config.findMobileByAlias(Config.selectedMobileTrip.getAlias());

                if (mobileTrip != null) {
                    if (mobile.getAlias().equals(mobileTrip.getAlias())) {
                        alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        tripsFragment.selectedPlate = alias;
                    } else {
                        alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } else {
                alias.setCompoundDrawablesWithIntrinsicBounds(0, 0, mobile.isSelected() ? R.drawable.check : 0, 0);
            }
        }
    }
}
