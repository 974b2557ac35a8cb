/*
 * Fetches the user's notifications for a date range through FetchUserNotifications and returns its
 * list. onPostExecute passes that result to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchUserNotifications;

public class NotificationsTask extends BaseTask {

    private AsyncResponse delegate;
    private FetchUserNotifications fetchUserNotifications;
    private String startDate, endDate;
    private Context context;

    public NotificationsTask (Context context,
                              String startDate, String endDate,
                              AsyncResponse delegate){

        this.delegate    = delegate;
        this.startDate   = startDate;
        this.endDate     = endDate;
        this.context     = context;
    }

    @Override
    public Object call() throws Exception {
        // The constructor takes start then end, but they are handed on here as endDate then
        // startDate; changing the order on either side swaps the range bounds.
        this.fetchUserNotifications = new FetchUserNotifications(context, endDate, startDate);
        return this.fetchUserNotifications.getUserNotification();
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
