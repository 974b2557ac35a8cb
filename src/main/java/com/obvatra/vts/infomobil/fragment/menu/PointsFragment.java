/*
 * Lists the customer's points with search, pull-to-refresh and an add button, and caches the
 * fetched list in Config.customerPointList. setViewRef only binds views, and handler does the
 * wiring. handler first shows any cached list, then always starts PointTask. filterVal keeps the
 * last search text so the filter is reapplied after every data update. Adapter selection state is
 * written to and restored from the saved instance state.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.PointAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.PointsTask;
import com.obvatra.vts.infomobil.util.Config;

import java.util.List;

public class PointsFragment extends BaseFragment implements SearchView.OnQueryTextListener{

    /**
     * Set to the fragment whose views were bound last, and cleared in onDestroy.
     */
    public static PointsFragment instance;
    private RecyclerView recyclerView;
    private ImageButton addButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    private com.obvatra.vts.infomobil.util.SearchView pointSearch;
    public PointAdapter mAdapter;

    private Boolean isRefresh = false;
    /**
     * Null until the user types a query; once set, it is reapplied after each list update.
     */
    private String filterVal = null;

    public static PointsFragment newInstance() {
        // Clears the address shared with AddPointFragment before the list screen opens.
        AddPointFragment.addressStr = "";
        Bundle bundle = new Bundle();
        PointsFragment fragment = new PointsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public PointsFragment() {
        layoutId = R.layout.fragment_points;
    }


    @Override
    public void setViewRef(View rootView) {
        instance = this;

        addButton = rootView.findViewById(R.id.addButton);
        pointSearch = rootView.findViewById(R.id.pointSearch);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerPoints);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshPoints);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
    }

    @Override
    public void handler() {
        // Returns early when setViewRef has not bound the views, since every step below uses them.
        if (addButton == null) return;

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(AddPointFragment.newInstance(), "AddPoint", "AddPointFragment",null);
            }
        });
        // The add button is shown only when the current user's geo right is true.
        addButton.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        pointSearch.setOnQueryTextListener(this);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new PointAdapter(getContext());
        recyclerView.setAdapter(mAdapter);

        // Cached points appear at once, and the fetch below replaces them when it returns.
        if(Config.customerPointList != null)
            mAdapter.UpdateData(Config.customerPointList);

        setSwipeRefreshLayoutListener();
        PointTask();

        if(filterVal != null) mAdapter.filter(filterVal);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState!= null){
            // Restores only when an adapter already exists at this point; otherwise the saved
            // state is not applied.
            if(mAdapter!=null)
                mAdapter.restoreStates(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mAdapter!=null)
            mAdapter.saveStates(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        addButton = null;
        pointSearch = null;
        recyclerView = null;
        mAdapter = null;
        swipeRefreshLayout = null;
        isRefresh = false;
        filterVal = null;
        instance = null;
    }

    private void setSwipeRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Ignores pulls while a fetch started by a swipe is still pending.
                        if (isRefresh)
                            return;
                        isRefresh = true;

                        // Refresh items
                        PointTask();

                    }
                });
    }

    /**
     * Unlike the pull listener, this method does not set isRefresh, so a direct call leaves the
     * flag unchanged until the callback clears it.
     */
    public void PointTask() {
        getRunner().executeAsync(new PointsTask(getContext(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

                // The flag is cleared before the destroyed check, so the flag is reset even when
                // the callback returns early.
                isRefresh = false;

                if (swipeRefreshLayout == null)
                    return;

                swipeRefreshLayout.setRefreshing(false);

                // A failed fetch keeps whatever list is already shown.
                if (output == null) {
                    return;
                }
                Config.customerPointList = (List<CustomerPoint>) output;

                mAdapter.UpdateData(Config.customerPointList);
                // Without reapplying the filter, the full new list would show even though the
                // search box still holds text.
                if(filterVal != null) mAdapter.filter(filterVal);


            }
        }));
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is stored even when no adapter exists yet, so handler applies it once the
        // adapter is built. Returning false leaves the SearchView's default submit behaviour in
        // place.
        if(mAdapter!=null)
         mAdapter.filter(query);
        filterVal =query;
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if(mAdapter!=null)
         mAdapter.filter(newText);
        // Filtering on every keystroke keeps the list in step with the search text.
        filterVal =newText;
        return false;
    }

    }
