package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchTrips;

/**
 * Loads trips between a start and end date and unwraps them before handing them to the delegate.
 */
public class FetchTripsTask extends BaseTask {

    private FetchTrips fetchTrips;
    private AsyncResponse delegate;
    private Context context;
    private String startDate;
    private String endDate;

    public FetchTripsTask(Context context, String startDate, String endDate, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object call() throws Exception {
        fetchTrips = new FetchTrips(context, this.startDate, this.endDate);
        // When getTrip() returns null, the result is null rather than a NullPointerException.
        // Otherwise the delegate gets the inner getDataTrip() value.
        return fetchTrips.getTrip() != null ? fetchTrips.getTrip().getDataTrip() : null;
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
