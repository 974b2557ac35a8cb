/*
 * Removes an alarm of the given type from one mobile by constructing RemoveAlarm. onPostExecute
 * forwards the result to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.RemoveAlarm;

public class RemoveAlarmTask extends BaseTask {

    private AsyncResponse delegate;
    private String mobileId, alarmType;
    private Context context;

    public RemoveAlarmTask (Context context, String alarmType, String mobileId, AsyncResponse delegate){
        this.delegate   = delegate;
        this.context    = context;
        this.alarmType  = alarmType;
        this.mobileId   = mobileId;
    }

    @Override
    public Object call() throws Exception {
        // The RemoveAlarm instance itself is returned, not a call result, so the delegate receives
        // that object and must read any outcome from it.
        return new RemoveAlarm(context, alarmType, mobileId);
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
