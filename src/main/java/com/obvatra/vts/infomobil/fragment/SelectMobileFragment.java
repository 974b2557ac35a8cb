/*
 * Shows a searchable list of mobiles, writes the one picked to Config for the performance or trips
 * screen, then pops back. setViewRef resolves the group from the selected bottom-navigation tab,
 * sizes checkList and builds the adapter over that group's mobiles, or over Config.mobileList when
 * there is no group. handler() then posts to the main looper to hide OK, attach the button
 * listeners and label the group. When OK is clicked, selectedAliasId is read as an index into the
 * adapter's dataset.
 */
package com.obvatra.vts.infomobil.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.MobileAliasAdapter;
import com.obvatra.vts.infomobil.fragment.performance.PerformanceSelectedFragment;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.SearchView;

import java.util.List;

public class SelectMobileFragment extends BaseFragment {

    private Group group;
    public TextView selectedPlate = null;
    /**
     * Index into mAdapter.myDataset that the OK listener reads; it starts at -1 before any row is
     * chosen.
     */
    public int selectedAliasId = -1;
    public boolean okClicked = false;

    RecyclerView recyclerView;
    MobileAliasAdapter mAdapter = null;
    private SearchView searchView;
    private ImageButton backButton;
    private TextView selectGroup;
    private TextView change;
    public TextView okButton;
    private String groupTag;
    /**
     * Static reference to the most recently constructed instance, assigned in the constructor.
     */
    public static SelectMobileFragment selectMobileFragment;
    /**
     * One slot per mobile in the list the adapter shows, sized in setViewRef from the same source
     * that setRecyclerView uses.
     */
    public int[] checkList;

    public SelectMobileFragment() {
        this.layoutId = R.layout.fragment_select_mobile;
        selectMobileFragment = this;
        setHasOptionsMenu(true);
    }


    public static SelectMobileFragment newInstance() {
        Bundle args = new Bundle();
        SelectMobileFragment fragment = new SelectMobileFragment();
        fragment.setArguments(args);
        // The constructor has just stored the new fragment in selectMobileFragment, so this
        // returns that same new instance with its empty arguments Bundle.
        return selectMobileFragment != null ? selectMobileFragment : fragment;
    }

    /**
     * Picks the group for the current tab: performance uses Config.selectedGroupPerformance, trips
     * uses Config.selectedGroupTrip, and every other tab uses Config.activeGroup, and any of these
     * may be null.
     */
    private void setGroup() {
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_performance) {
            group = Config.selectedGroupPerformance;
        } else if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_trips) {
            group = Config.selectedGroupTrip;
        } else {
            group = Config.activeGroup;
        }
    }

    private void setRecyclerView () {
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // groupTag is set only on the performance and trips tabs. On other tabs it keeps its
        // previous value, which is null on a fresh instance, and it is later passed to
        // changeFragment.
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_performance) {
            groupTag = "SelectGroupPerformance";
        } else if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_trips) {
            groupTag = "SelectGroupTrips";
        }

        // A null group falls back to the full Config.mobileList, matching how checkList was sized.
        if (group != null) {
            List<Mobile> mobileList = group.getMobiles();
            mAdapter = new MobileAliasAdapter(this, mobileList);
        } else {
            List<Mobile> mobileList = Config.mobileList;
            mAdapter = new MobileAliasAdapter(this, mobileList);
        }

        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Tapping anywhere on the search view expands it. Submitting and typing both run the same
     * adapter filter, and returning true marks the query event as handled.
     */
    private void setSearchView () {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.filter(newText);
                return true;
            }
        });
    }

    @Override
    public void handler() {
        // Posting to the main looper defers the listener setup and the group label until the main
        // thread handles the message; the message code 1 is not inspected.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                showOk(false);
                setBackButtonListener();
                setOkButtonListener();
                setChangeGroupListener();
                if (group != null) {
                    selectGroup.setText(group.getGroupValue());
                } else {
                    selectGroup.setText(getString(R.string.selectGroup));
                }
            }
        };
        handler.sendEmptyMessage(1);
    }

    @Override
    public void setViewRef(View view) {
        okButton = (TextView) view.findViewById(R.id.okButton);
        selectGroup = (TextView) view.findViewById(R.id.selectGroup);
        change = (TextView) view.findViewById(R.id.selectGroup2);
        backButton = (ImageButton) view.findViewById(R.id.backButtonMobileSelect);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerCars);
        searchView = (SearchView) view.findViewById(R.id.selectMobileSearch);
        // setGroup must run before checkList is sized and before setRecyclerView, since both read
        // group.
        setGroup();
        if (group != null) {
            checkList = new int[group.getMobiles().size()];
        } else {
            checkList = new int[Config.mobileList.size()];
        }
        setRecyclerView();
        setSearchView();
    }

    private void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setChangeGroupListener() {
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.Current.changeFragment(
                        SelectGroupFragment.newInstance(),
                        groupTag,
                        "SelectGroupFragment",
                        null);
            }
        });
    }

    private void setOkButtonListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okClicked = true;
                // A tag containing Performance stores the pick for the performance screen and
                // clears PerformanceSelectedFragment.drivePerformance. Any other non-null tag
                // stores it for trips. With a null tag nothing is stored, but the back stack is
                // still popped.
                if (getTag() != null) {
                    if (getTag().contains("Performance")) {
                        PerformanceSelectedFragment.drivePerformance = null;
                        Config.selectedMobilePerformance = mAdapter.myDataset.get(selectedAliasId);
                    } else {
                        Config.selectedMobileTrip = mAdapter.myDataset.get(selectedAliasId);
                    }
                }
                getFragmentManager().popBackStack();
            }
        });
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns no extras, so view model factories created through this fragment get an empty
        // CreationExtras.
        return CreationExtras.Empty.INSTANCE;
    }

    public void showOk(boolean showOk){
        // runOnUiThread lets callers on other threads toggle the button; View.GONE removes it from
        // the layout rather than only hiding it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showOk) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
            }
        });
    }
}
