/*
 * Sets an alarm for one mobile from a distance, a coordinate pair and an alarm type by
 * constructing SetAlarm. onPostExecute forwards the result to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.SetAlarm;

public class SetAlarmTask extends BaseTask {

    private AsyncResponse delegate;
    private String distance, longitude, latitude,alarmType, mobileId;
    private Context context;

    /**
     * All values arrive and stay as strings, and longitude comes before latitude both here and in
     * the SetAlarm call, so callers must keep that order.
     */
    public SetAlarmTask (Context context,
                         String distance,
                         String longitude,
                         String latitude,
                         String alarmType,
                         String mobileId,
                         AsyncResponse delegate){
        this.delegate    = delegate;
        this.context     = context;
        this.distance    = distance;
        this.longitude   = longitude;
        this.latitude    = latitude;
        this.alarmType   = alarmType;
        this.mobileId    = mobileId;
    }

    @Override
    public Object call() throws Exception {
        // The SetAlarm instance is returned rather than a call result, so the delegate receives
        // that object.
        return new SetAlarm(context, distance, longitude, latitude, alarmType, mobileId);
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
