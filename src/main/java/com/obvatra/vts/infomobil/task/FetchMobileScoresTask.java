/*
 * Takes a start and end date and builds a FetchPerformanceScores for that range without reading
 * anything from it. call() returns null, so the delegate receives null.
 * FetchPerformanceScoresTask, by contrast, returns getDrivePerformance().
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchPerformanceScores;

public class FetchMobileScoresTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String startDate;
    private String endDate;

    public FetchMobileScoresTask(Context context, String startDate, String endDate, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object call() throws Exception {
        FetchPerformanceScores performanceScores = new FetchPerformanceScores(context, this.startDate, this.endDate);
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
