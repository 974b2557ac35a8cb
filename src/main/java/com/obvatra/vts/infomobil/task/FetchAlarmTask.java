/*
 * Queries alarms using a query mode, active flag, mobile id and alarm type. All four are strings
 * passed through unchanged.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchAlarm;

public class FetchAlarmTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String queryMode;
    private String activeFlag;
    private String mobileId;
    private String alarmType;

    public FetchAlarmTask(Context context, String queryMode, String activeFlag, String mobileId, String alarmType, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.queryMode = queryMode;
        this.activeFlag = activeFlag;
        this.mobileId = mobileId;
        this.alarmType = alarmType;
    }
    @Override
    public Object call() throws Exception {
        // The FetchAlarm object itself is the result, so the delegate must read the alarms from it
        // rather than receiving a list.
        return new FetchAlarm(context,queryMode, activeFlag, mobileId,  alarmType);
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
