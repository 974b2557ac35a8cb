/*
 * Marks one user notification, identified by rowno and posTimeStamp, through
 * MarkSingleUserNotification's call. onPostExecute forwards the returned value to the delegate
 * unchanged.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.MarkSingleUserNotification;

public class NotificationRemoveTask extends BaseTask {

    private AsyncResponse delegate;
    private String rowno, posTimeStamp;
    private Context context;

    public NotificationRemoveTask(Context context, String rowno, String posTimeStamp, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.rowno = rowno;
        this.posTimeStamp = posTimeStamp;
    }

    @Override
    public Object call() throws Exception {
        // Both identifiers pass through exactly as received; nothing here checks for null or empty
        // values.
        return new MarkSingleUserNotification(context, rowno, posTimeStamp).call();
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
