/*
 * Marks all user notifications between the given start and end dates by running
 * MarkAllUserNotification's call. onPostExecute passes the returned value to the delegate
 * unchanged.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.MarkAllUserNotification;

public class NotificationRemoveAllTask extends BaseTask {

    private AsyncResponse delegate;
    private String startDate, endDate;
    private Context context;

    public NotificationRemoveAllTask(Context context, String startDate, String endDate, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object call() throws Exception {
        // Dates are forwarded start first, then end, as plain strings, with no parsing or range
        // check here.
        return new MarkAllUserNotification(context, startDate, endDate).call();
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
