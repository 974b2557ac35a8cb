/*
 * Loads the user's notification settings, stores the list in the shared
 * Config.notificationSettings field and returns it. Along the way it replaces the static adapter
 * on NotificationSettingsFragment with a new one built from the same context. onPostExecute
 * delivers the list to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.adapter.NotificationSettingsAdapter;
import com.obvatra.vts.infomobil.db.FetchNotificationSettings;
import com.obvatra.vts.infomobil.fragment.menu.NotificationSettingsFragment;
import com.obvatra.vts.infomobil.util.Config;

public class NotificationSettingsTask extends BaseTask {

    private AsyncResponse delegate;
    private FetchNotificationSettings fetchNotificationSettings;
    private Context context;

    public NotificationSettingsTask (Context context, AsyncResponse delegate){
        this.delegate = delegate;
        this.context  = context;
    }

    @Override
    public Object call() throws Exception {
        this.fetchNotificationSettings = new FetchNotificationSettings(context);

        /** Recyclerview bildirim sıralamaları doldur */
        NotificationSettingsFragment.mAdapter
                = new NotificationSettingsAdapter(context);

        /** Kullanıcı bildirim ayalarını al */
        Config.notificationSettings = fetchNotificationSettings.getNotificationSettingsList();

        // This returns the same list reference that Config now holds, so the delegate and any
        // later reader of Config share one object.
        return Config.notificationSettings;
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
