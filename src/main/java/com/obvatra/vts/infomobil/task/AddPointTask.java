/*
 * Saves a customer point. The name, latitude, longitude, radius and point type are kept as strings
 * exactly as given, with no parsing or range checks here, and are passed to SetCustomerPoint.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.SetCustomerPoint;

public class AddPointTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String name;
    private String lat;
    private String lng;
    private String radius;
    private String pointtype;


    public AddPointTask(Context context, String name,String lat,String lng, String radius, String pointtype, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.pointtype = pointtype;
    }

    @Override
    public Object call() throws Exception {
        SetCustomerPoint setCustomerPoint=new SetCustomerPoint(context,name, lat, lng, radius, pointtype);
        // SetCustomerPoint.call() runs directly on the thread running this call(), so its result
        // becomes the task result and any exception it throws propagates unchanged.
        return setCustomerPoint.call();
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
