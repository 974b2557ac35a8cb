/*
 * Applies an alarm setting, given as a key and an integer value, to the user's mobiles through
 * SetAlarmToUserMobiles's call. The returned value goes to the delegate in onPostExecute.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.SetAlarmToUserMobiles;

public class SetAlarmToUserMobilesTask extends BaseTask {

    private AsyncResponse delegate;
    private String key;
    private int value;
    private Context context;

    public SetAlarmToUserMobilesTask (Context context, String key, int value, AsyncResponse delegate){
        this.delegate = delegate;
        this.context  = context;
        this.key      = key;
        this.value    = value;
    }

    @Override
    public Object call() throws Exception {
        // Unlike SetAlarmTask, this invokes call and returns its result rather than the object.
        return new SetAlarmToUserMobiles(context, key, value).call();
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
