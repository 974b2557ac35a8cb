/*
 * Shows the list of mobiles in a RecyclerView with search, a group/status filter, pull-to-refresh
 * and a repeating nine-second background reload. handler() uses the view fields filled by
 * setViewRef to wire the listeners and fill the adapter from cached Config data. It then calls
 * MobileTask, which runs either the filtered group/status task or the full mobiles task on the
 * runner, pushes the result into the adapter and the total label, and schedules the next reload.
 * Shared state lives in static Config fields (mobileList, activeGroup, filter values,
 * activeMobile, focus flags), which this class both reads and writes. Tapping an item stores it in
 * Config.activeMobile and opens the map fragment; if the keyboard is open, navigation waits until
 * it closes. onDestroy cancels the timer and nulls the view references, and the null checks in the
 * async callbacks rely on this.
 */
package com.obvatra.vts.infomobil.fragment.mobiles;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.MobilesAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.map.HMSMapFragment;
import com.obvatra.vts.infomobil.fragment.map.MapFragment;
import com.obvatra.vts.infomobil.fragment.menu.AddMobileFragment;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchGroupMobilesAccordingToStatusTask;
import com.obvatra.vts.infomobil.task.MobilesTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.ItemClickSupport;
import com.obvatra.vts.infomobil.util.SearchView;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import java.util.List;

public class MobileFragment extends BaseFragment {
    private TextView addMobileButton;
    private TextView totalMobileNo;
    private RecyclerView recyclerView;
    private MobilesAdapter mAdapter = null;
    private SearchView searchView;
    private AppCompatImageButton searchCloseBtn;
    private ImageButton filter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Unregistrar keyboardVisibilityUnregistar;
    /**
     * True while a fetch is in flight; it blocks a second swipe refresh and stops handler() from
     * starting a duplicate fetch.
     */
    private Boolean isRefresh = false;
    /**
     * Set when an item is tapped while the keyboard is open, so the keyboard listener can navigate
     * once the keyboard has hidden.
     */
    private Boolean clickItem = false;
    /**
     * The single pending auto-refresh countdown; each call to refresh() replaces it.
     */
    private CountDownTimer refreshTimer;

    public MobileFragment() {
        // Sets the layout resource through the inherited layoutId field.
        layoutId = R.layout.fragment_mobiles;
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static MobileFragment newInstance() {
        Bundle args = new Bundle();
        MobileFragment fragment = new MobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * background=true skips the spinner and is used by the timer's reload. Config.mobilesFiltered
     * picks between the filtered group/status task and the full mobiles task.
     */
    private void MobileTask(Boolean background) {
        isRefresh=true;
        if (!background)
        swipeRefreshLayout.setRefreshing(true);
        if (Config.mobilesFiltered) {
            getRunner().executeAsync(new FetchGroupMobilesAccordingToStatusTask(
                    getContext(),
                    Config.getFilterGroup().getGroupKey(),
                    Config.filter_status_code,
                    new AsyncResponse() {
                @Override
                public void processFinish(Object result) {
                        // onDestroy nulls swipeRefreshLayout, and the result may arrive after
                        // that, so the check is needed.
                        if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                        isRefresh=false;
                        // A null result leaves both Config.mobileList and the adapter unchanged. A
                        // non-null filtered result replaces the global Config.mobileList.
                        if (result == null) return;
                        Config.mobileList = (List) result;
                        if (mAdapter == null) return;
                        mAdapter.UpdateData(Config.mobileList);
                        setTotal("");
                    
                }
            }));
        } else {
            getRunner().executeAsync(new MobilesTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object result) {
						if (swipeRefreshLayout != null)
						swipeRefreshLayout.setRefreshing(false);
						isRefresh=false;
						// On a null result the adapter falls back to cached data: the active
						// group's mobiles when a group is selected, otherwise Config.mobileList.
						if (mAdapter != null) {
							if (result != null) {
									mAdapter.UpdateData((List) result);
							} else {
									if (Config.groupSelected) {
									mAdapter.UpdateData(Config.activeGroup.getMobiles());
									} else {
									mAdapter.UpdateData(Config.mobileList);
									}
							}
							setTotal("");
							}
				        }
            }));
        }
        // Runs right after the task is dispatched, not after it finishes, so the nine-second
        // countdown starts when the request is sent.
        refresh();
    }
	
    private void refresh() {
		// Schedules only while the view exists and the mobiles tab is selected in the bottom
		// navigation. After the user leaves the tab, the loop ends with the current fetch.
		if(recyclerView==null||MainActivity.Current.bottomNavigationView.getSelectedItemId()!=R.id.action_mobiles)return;
		// Cancelling the old timer keeps at most one countdown pending.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = null;
		// The countdown runs 9000 ms with 1000 ms ticks. onTick does nothing; only onFinish has an
		// effect.
		refreshTimer = new CountDownTimer(9000, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				// onDestroy nulls both fields, so a finish that fires after destroy does nothing.
				if(recyclerView==null||refreshTimer==null)return;
				cancel();
				refreshTimer = null;
				// This background fetch calls refresh() again, which keeps the reload loop going.
				MobileTask(true);
			}

		}.start();
    }

    private void setRecyclerView(){
		if (recyclerView == null) return;

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MobilesAdapter(getContext());
        // In filtered mode the adapter stays empty until the task returns. Otherwise it is filled
        // at once from the cached group or global list.
        if (Config.mobilesFiltered) {
            MobileTask(false);
        } else if (Config.groupSelected) {
            mAdapter.UpdateData(Config.activeGroup.getMobiles());
        } else {
            mAdapter.UpdateData(Config.mobileList);
        }
		
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // position indexes the adapter's current dataset, which may already be narrowed by
                // the search query.
                Config.activeMobile = mAdapter.myDataset.get(position);
  
                searchView.clearFocus();

                // With the keyboard open, navigation is handed to the keyboard visibility listener
                // in setSearchView, which fires once the keyboard closes.
                if (KeyboardVisibilityEvent.isKeyboardVisible(getActivity())) {
                    clickItem = true;
                    hideKeyboard();
                } else {
                    Config.focusMobile = true;
                    Config.focusAddress = false;
                    Config.focusPoint = false;
                    Config.fromMobiles = true;
                    if (Config.IS_HMS)
                    MainActivity.Current.changeFragment(HMSMapFragment.instance != null ? HMSMapFragment.instance : HMSMapFragment.newInstance(), "Map", "MapFragment", null);
                    else
                    MainActivity.Current.changeFragment(MapFragment.instance != null ? MapFragment.instance : MapFragment.newInstance(), "Map", "MapFragment", null);
                }

            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSearchView(){
		if (searchView == null) return;

        searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                hideKeyboard();
            }
        });

        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.filter(query);
                setTotal(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The filter button shows only while the query is empty, and the close button only
                // while it is not.
                showFilterButton(query == null || query.length() == 0);
                searchCloseBtn.setVisibility((query != null && query.length() > 0) ? View.VISIBLE : View.GONE);
                mAdapter.filter(query);
                setTotal(query);
                return true;
            }
        });

        // An ACTION_DOWN on the list area collapses and unfocuses the search view and consumes
        // that down event. All other actions return false.
        swipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    searchView.setIconified(true);
                    searchView.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // handler() can run again (for example after a filter change), so the old registration is
        // removed first to keep keyboard listeners from stacking.
        if (keyboardVisibilityUnregistar != null)
        keyboardVisibilityUnregistar.unregister();
        keyboardVisibilityUnregistar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // Navigates only when the keyboard closes after a tap that set clickItem.
                // Resetting the flag stops later keyboard closes from navigating again.
                if (!isOpen && clickItem && Config.activeMobile != null) {
                    searchView.clearFocus();
                    clickItem = false;
                    Config.focusMobile = true;
                    Config.focusAddress = false;
                    Config.focusPoint = false;
                    Config.fromMobiles = true;
                    if (Config.IS_HMS)
                    MainActivity.Current.changeFragment(HMSMapFragment.instance != null ? HMSMapFragment.instance : HMSMapFragment.newInstance(), "Map", "MapFragment", null);
                    else
                    MainActivity.Current.changeFragment(MapFragment.instance != null ? MapFragment.instance : MapFragment.newInstance(), "Map", "MapFragment", null);
                }
            }
        });
    }

    /**
     * query must be non-null because isEmpty is called on it. The label joins the totalMobiles
     * string, the adapter's current item count and the number string, e.g. with 12 matching items:
     * label, " 12 ", unit.
     */
    private void setTotal(String query){
        if (mAdapter == null) return;

        if (query.isEmpty())
            totalMobileNo.setText(getResources().getString(R.string.totalMobiles) + " " + mAdapter.getItemCount() + " " + getResources().getString(R.string.number));
        else
            totalMobileNo.setText(getResources().getString(R.string.totalMobiles) + " " + mAdapter.getItemCount() + " " + getResources().getString(R.string.number));
    }

    @Override
    public void handler() {
        
        setAddMobileButtonListener();
     
        setRecyclerView();
        setSearchView();
        setSwipeRefreshLayoutListener();
		// If these checks return early, the filter button and search restore steps below are
		// skipped.
		if (totalMobileNo == null) return;
        if (getContext() == null) return;

        setTotal("");
        showFilterButton(true);
        setFilterButtonListener();
        setFilterDrawable();
        // A leftover query is submitted again, so the adapter filters the fresh data and the
        // filter button stays hidden.
        if (searchView.getQuery().length() > 0) {
            showFilterButton(false);
            searchView.setQuery(searchView.getQuery(), true);
        } else
            showFilterButton(true);

        // In filtered mode setRecyclerView has already started the fetch. isRefresh skips this
        // call when a fetch is already running.
        if (Config.mobilesFiltered || isRefresh) return;
        MobileTask(false);
    }
    private void setFilterDrawable() {
        // The filter drawable marks an active filter; filter2 is shown otherwise.
        if (Config.mobilesFiltered) {
            filter.setImageDrawable(getResources().getDrawable(R.drawable.filter));
            showFilterButton(true);
        } else
            filter.setImageDrawable(getResources().getDrawable(R.drawable.filter2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the listener is unregistered, references are nulled so late task callbacks and the
        // timer find null and stop.
        if (keyboardVisibilityUnregistar != null)
        keyboardVisibilityUnregistar.unregister();
        totalMobileNo=null;
        mAdapter=null;
        recyclerView=null;
        searchView=null;
        searchCloseBtn=null;
        filter=null;
        swipeRefreshLayout=null;
        keyboardVisibilityUnregistar=null;
        isRefresh = false;
        clickItem = false;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Marks the mobiles item as checked in the main activity.
        MainActivity.Current.checkedItem("mobiles");
    }

    @Override
    public void setViewRef(View findViewById) {
        swipeRefreshLayout = findViewById.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        totalMobileNo = findViewById.findViewById(R.id.totalMobileNumber);
        addMobileButton = findViewById.findViewById(R.id.addMobileButton);
        recyclerView = findViewById.findViewById(R.id.recyclerMobiles);
        searchView = findViewById.findViewById(R.id.mobileSearch);
        searchCloseBtn = findViewById.findViewById(R.id.searchCloseBtn);
        filter = findViewById.findViewById(R.id.filterMobiles);
    }

    private void setAddMobileButtonListener() {
        addMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(AddMobileFragment.newInstance(), "AddMobile", "AddMobileFragment", null);
            }
        });
    }

    private void setFilterButtonListener() {
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a bottom-sheet dialog preset with the current filter group and status
                // code.
                final FilterMobilesView filterMobilesView = new FilterMobilesView(getContext(), R.style.BaseBottomSheetDialog);
                filterMobilesView.initView(Config.getFilterGroup(), Config.filter_status_code);
                filterMobilesView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dialog's cancel flag means it was dismissed without applying a
                        // choice.
                        if (filterMobilesView.cancel) return;
                        // Only when the group key or status code differs are the new values stored
                        // in Config and handler() run again to rebuild the list and listeners.
                        if (!Config.getFilterGroup().getGroupKey().equals(filterMobilesView.groupName.getGroupKey()) || Config.filter_status_code != filterMobilesView.statusCode) {
                            Config.filter_group = filterMobilesView.groupName;
                            Config.filter_status_code = filterMobilesView.statusCode;
                            handler();
                        }
                    }
                });
                filterMobilesView.show();
            }
        });
    }

    private void setSwipeRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
						// A pull gesture is ignored while a fetch is running. The flag is set here
						// and again inside MobileTask.
						if(isRefresh)return;
						isRefresh=true;
                        MobileTask(false);
                    }
                }
        );
    }

    /**
     * true makes the filter button visible; false removes it from the layout (GONE).
     */
    private void showFilterButton(boolean whichButton) {
        filter.setVisibility(whichButton ? View.VISIBLE : View.GONE);
    }

    private void hideKeyboard() {
        // Hides the soft keyboard using the window token of the fragment's root view, so the
        // fragment must have a context and a view.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies empty creation extras in place of the default ones.
        return CreationExtras.Empty.INSTANCE;
    }
}
