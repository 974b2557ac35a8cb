/*
 * Adds a device by its IMEI and alias. call() constructs an AddMobile from the stored arguments
 * and returns that object itself, not a value extracted from it. onPostExecute passes the object
 * unchanged to the caller's AsyncResponse.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.AddMobile;

public class AddMobileTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String imei;
    private String alias;

    public AddMobileTask(Context context, String imei,String alias, AsyncResponse delegate) {
        this.imei = imei;
        this.alias = alias;
        this.delegate = delegate;
        this.context = context;
    }
    @Override
    public Object call() throws Exception {
        return new AddMobile(context, imei, alias);
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
