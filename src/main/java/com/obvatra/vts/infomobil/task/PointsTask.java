/*
 * Fetches the customer's points and returns the list from FetchCustomerPoints. onPostExecute
 * forwards that list to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchCustomerPoints;

public class PointsTask extends BaseTask {

    private AsyncResponse delegate;
    private FetchCustomerPoints fetchCustomerPoints;
    private Context context;

    public PointsTask (Context context, AsyncResponse delegate){
        this.delegate = delegate;
        this.context  = context;
    }

    @Override
    public Object call() throws Exception {

        // The field is replaced on every call, so each run returns the list from a new fetch
        // object, not a kept one.
        this.fetchCustomerPoints = new FetchCustomerPoints(context);

        return this.fetchCustomerPoints.getCustomerPointList();
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
