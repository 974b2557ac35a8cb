/*
 * Shows the notification settings in a list. onViewCreated starts NotificationSettingsTask through
 * the base class runner, and when the task reports a non-null result the callback calls setViewRef
 * on the fragment's view. setViewRef records this instance in the static instance field, sets up
 * the RecyclerView with the static adapter mAdapter and, when Config.notificationSettings is set,
 * hands those settings to the adapter. onDestroy clears the static fields.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.NotificationSettingsAdapter;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.NotificationSettingsTask;
import com.obvatra.vts.infomobil.util.Config;

public class NotificationSettingsFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    /**
     * Static and public, so it is shared with other classes; it must be assigned before setViewRef
     * calls UpdateData on it.
     */
    public static NotificationSettingsAdapter mAdapter;

    public static NotificationSettingsFragment instance = null;
    public NotificationSettingsFragment()
    {
        layoutId = R.layout.fragment_notification_settings;
    }

    public static NotificationSettingsFragment newInstance()
    {
        Bundle args = new Bundle();
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The list is set up only after the settings task finishes, not directly when the view is
        // created.
        NotificationSettingsTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        // Clearing the static fields means any code that reads instance or mAdapter after this
        // sees null.
        mAdapter = null;
        instance = null;

    }

    @Override
    public void setViewRef(View fragmentView)
    {
        // Publishes this fragment through the static field before the list is set up.
        instance = this;
        recyclerView = fragmentView.findViewById(R.id.recyclerNotificationSettings);
        // Keep looking up the list until it is available
        while(recyclerView==null)
        {
            recyclerView = fragmentView.findViewById(R.id.recyclerNotificationSettings);
        }
        // setHasFixedSize tells RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(NotificationSettingsFragment.mAdapter);

        if(Config.notificationSettings!=null)
        {
            // The adapter is refreshed only when settings are already held in Config; otherwise
            // the list keeps its current data.
            NotificationSettingsFragment.mAdapter.UpdateData(Config.notificationSettings);
        }
    }


    public void NotificationSettingsTask()
    {
        NotificationSettingsTask notificationSettingsTask= new NotificationSettingsTask(getContext(), new AsyncResponse()
        {
            @Override
            public void processFinish(Object output)
            {
                // A null result leaves the list untouched; any other result is not read, only used
                // as the signal to rebuild it.
                if(output==null)
                {
                    return;
                }
                setViewRef(view);
                return;
            }
        });

        // Runs the task asynchronously through the base class runner, so the callback arrives
        // after this method has returned.
        getRunner().executeAsync(notificationSettingsTask);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Empty extras leave ViewModel factories without the application, arguments or saved-state
        // owner of this fragment.
        return CreationExtras.Empty.INSTANCE;
    }
}
