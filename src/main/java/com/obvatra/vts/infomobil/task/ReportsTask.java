/*
 * Builds the grouped report list through FetchReportListWithGroup and gives that object to the
 * delegate once the task completes.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchReportListWithGroup;

public class ReportsTask extends BaseTask {
    private AsyncResponse delegate;
    private Context context;

    public ReportsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // The delegate gets the fetch object, not a list, so report data must be read from it.
        return new FetchReportListWithGroup(context);
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
