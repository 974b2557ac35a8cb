/*
 * Builds a FetchGroups from the context and discards it. call() always returns null, so the
 * delegate receives only null and any loaded groups must be read elsewhere.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchGroups;

public class FetchGroupsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;

    public FetchGroupsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        FetchGroups fetchGroups = new FetchGroups(context);
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
