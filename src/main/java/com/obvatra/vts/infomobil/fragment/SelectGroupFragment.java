/*
 * Group picker screen. setViewRef lists Config.groupList in a RecyclerView through GroupAdapter
 * and reads which bottom navigation tab is selected, then handler posts a main-thread message that
 * hides the OK button and wires the back and OK clicks. OK pops the back stack and stores
 * groupList[selectedGroupId] in Config as the trips, performance or active group, depending on
 * that tab.
 */
package com.obvatra.vts.infomobil.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.GroupAdapter;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.util.Config;

import java.util.List;

public class SelectGroupFragment extends BaseFragment {

    /**
     * Static; each constructor call points it at the newest instance.
     */
    public static SelectGroupFragment instance;
    public int selectedGroupId;
    /**
     * Same list object as Config.groupList at construction time; a later reassignment of
     * Config.groupList is not seen here.
     */
    public List<Group> groupList = Config.groupList;
    /**
     * One slot per group, allocated again on every setViewRef from the current Config.groupList
     * size.
     */
    public int[] checkList;
    public TextView okButton;
    public TextView selectedGroup;
    /**
     * Static copy of the inherited fragmentManager, assigned in setViewRef.
     */
    static FragmentManager FragmentManager;
    RecyclerView recyclerView;
    private ImageButton backButton;
    private String groupTag;
    private Group group;

    public SelectGroupFragment() {
        layoutId = R.layout.fragment_select_group;
        instance = this;
    }

    /**
     * The constructor has already set instance to the new fragment, so the null check finds it set
     * and the method returns that same new fragment with its empty Bundle.
     */
    public static SelectGroupFragment newInstance() {
        Bundle bundle = new Bundle();
        SelectGroupFragment fragment = new SelectGroupFragment();
        fragment.setArguments(bundle);
        if (instance == null) {
            return fragment;
        } else {
            return instance;
        }
    }

    public static void initBackButtonListener(SelectGroupFragment context) {
        context.setBackButtonListener();
    }

    public static void initOkButtonListener(SelectGroupFragment context) {
        context.setOkButtonListener();
    }

    @Override
    public void handler() {
        // Handler on the main looper; the message is queued, so the listeners are wired on a later
        // pass of the main loop, after onViewCreated has returned. The message code 1 is not
        // inspected.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                showOk(false);
                initBackButtonListener(SelectGroupFragment.this);
                initOkButtonListener(SelectGroupFragment.this);
            }
        };
        handler.sendEmptyMessage(1);
    }

    @Override
    public void setViewRef(View view) {
        okButton = (TextView) view.findViewById(R.id.okGroup);
        checkList = new int[Config.groupList.size()];
        backButton = view.findViewById(R.id.backButtonGroupSelect);

        recyclerView = view.findViewById(R.id.recyclerGroups);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Tab order decides the group context: performance first, then trips, otherwise the
        // general active group.
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_performance) {
            groupTag = "SelectGroupPerformance";
            group = Config.selectedGroupPerformance;
        } else if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_trips) {
            groupTag = "SelectGroupTrips";
            group = Config.selectedGroupTrip;
        } else {
            groupTag = "SelectGroup";
            group = Config.activeGroup;
        }
        GroupAdapter adapter = new GroupAdapter(this, groupList);
        recyclerView.setAdapter(adapter);
        FragmentManager = fragmentManager;
    }

    private void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setOkButtonListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStack only enqueues the pop, so the assignment below still runs within
                // this click. selectedGroupId indexes groupList, e.g. 0 picks the first group, and
                // an index outside the list throws.
                getFragmentManager().popBackStack();
                if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_trips) {
                    Config.selectedGroupTrip = groupList.get(selectedGroupId);
                } else if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_performance) {
                    Config.selectedGroupPerformance = groupList.get(selectedGroupId);
                } else {
                    Config.activeGroup = groupList.get(selectedGroupId);
                }
            }
        });
    }

    /**
     * Posts to the UI thread through the activity, so the fragment must be attached when this is
     * called; GONE also frees the button's layout space.
     */
    public void showOk(final boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
            }
        });
    }
}
