/*
 * Loads the event list. Each call() builds a new FetchEvents from the context, keeps it in a
 * field, and returns its getEventList().
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchEvents;

public class EventTask extends BaseTask {

    private FetchEvents fetchEvents;
    private AsyncResponse delegate;
    private Context context;

    public EventTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // The field is overwritten on each run, so it holds only the latest fetcher.
        fetchEvents = new FetchEvents(context);
        return fetchEvents.getEventList();
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
