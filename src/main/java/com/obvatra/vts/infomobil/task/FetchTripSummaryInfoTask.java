/*
 * Fetches trip summary information for one mobile on one date. Both are strings passed unchanged
 * to FetchTripSummaryInfo, and its getTripSummaryInfo() result is returned.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchTripSummaryInfo;

public class FetchTripSummaryInfoTask extends BaseTask {
    private FetchTripSummaryInfo fetchTripSummaryInfo;
    private AsyncResponse delegate;
    private Context context;
    private String date,mobile;

    public FetchTripSummaryInfoTask(Context context, String date,String mobile, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.date=date;
        this.mobile=mobile;
    }

    @Override
    public Object call() throws Exception {
        fetchTripSummaryInfo = new FetchTripSummaryInfo(context, date,mobile);
        return fetchTripSummaryInfo.getTripSummaryInfo();
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
