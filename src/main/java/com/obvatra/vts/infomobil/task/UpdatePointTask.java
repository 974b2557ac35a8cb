/*
 * Updates a customer point from its name, coordinates, region id, radius and point type through
 * UpdatePoint's call. The returned value is passed to the delegate in onPostExecute.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.UpdatePoint;

public class UpdatePointTask extends BaseTask {

    private AsyncResponse delegate;
    private String name, lat, lng, regionId, radius, pointtype;
    private Context context;

    /**
     * Every value is a string passed straight through in this order. Here lat precedes lng, the
     * opposite of SetAlarmTask, so callers must keep to the order of each constructor.
     */
    public UpdatePointTask (Context context,
                            String name,
                            String lat,
                            String lng,
                            String regionId,
                            String radius,
                            String pointtype,
                            AsyncResponse delegate){
        this.delegate  = delegate;
        this.context   = context;
        this.name      = name;
        this.lat       = lat;
        this.lng       = lng;
        this.regionId  = regionId;
        this.radius    = radius;
        this.pointtype = pointtype;
    }

    @Override
    public Object call() throws Exception {
        return new UpdatePoint(context, name, lat, lng, regionId, radius, pointtype).call();
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
