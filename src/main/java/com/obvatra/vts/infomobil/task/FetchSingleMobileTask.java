/*
 * Loads the details of one mobile. The mobile is taken from Config.activeMobile at the moment
 * call() runs, so changing it after construction but before execution changes which mobile is
 * fetched.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchSingleMobile;
import com.obvatra.vts.infomobil.util.Config;

public class FetchSingleMobileTask extends BaseTask {

    private FetchSingleMobile fetchSingleMobile;
    private AsyncResponse delegate;
    private Context context;

    public FetchSingleMobileTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        fetchSingleMobile = new FetchSingleMobile(context, Config.activeMobile);
        return fetchSingleMobile.getMobile();
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
