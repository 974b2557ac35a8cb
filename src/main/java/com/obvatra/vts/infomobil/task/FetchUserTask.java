package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchUser;

/**
 * Builds a FetchUser from the context and discards it. call() always returns null, so the delegate
 * receives null and any user data must be read elsewhere.
 */
public class FetchUserTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;

    public FetchUserTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        FetchUser fetchUser = new FetchUser(context);
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
