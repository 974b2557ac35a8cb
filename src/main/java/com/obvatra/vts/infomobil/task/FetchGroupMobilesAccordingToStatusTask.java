/*
 * Lists the mobiles of one group that have a given status. The group name and integer status code
 * are stored at construction and used only when call() runs.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchGroupMobilesAccordingToStatus;

public class FetchGroupMobilesAccordingToStatusTask extends BaseTask {

    private FetchGroupMobilesAccordingToStatus fetchGroupMobilesAccordingToStatus;
    private AsyncResponse delegate;
    private Context context;
    private String groupName;
    private int statusCode;

    public FetchGroupMobilesAccordingToStatusTask(Context context, String groupName, int statusCode, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.groupName = groupName;
        this.statusCode = statusCode;
    }

    @Override
    public Object call() throws Exception {
        // A new fetcher replaces the field on each call. Its getMobileList() output is returned as
        // is, including null or empty results.
        fetchGroupMobilesAccordingToStatus = new FetchGroupMobilesAccordingToStatus(context, groupName, statusCode);
        return fetchGroupMobilesAccordingToStatus.getMobileList();
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }

}
