/*
 * Refreshes Config.mobileList with the mobiles of the current filter group and status code through
 * FetchGroupMobilesAccordingToStatus; without a filter group the name is null and no groupname
 * parameter is sent.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;

public class FetchMobiles {
    private Context context;

    public FetchMobiles(Context context) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            call();
        }
    }

    private void call() {
        String group = null;
        if (Config.getFilterGroup() != null)
            group = Config.getFilterGroup().getGroup_Name();

        // Config.mobileList is replaced even when the fetch fails, and in that case it becomes an
        // empty list.
        Config.mobileList = new FetchGroupMobilesAccordingToStatus(this.context, group, Config.filter_status_code).getMobileList();
    }
}
