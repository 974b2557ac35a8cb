/*
 * Resolves a report link. It wraps the given link string and context in a new FetchReportLink and
 * returns that object, not a string.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchReportLink;

public class FetchReportLinkTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String link;


    public FetchReportLinkTask(Context context, String link, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.link = link;
    }

    @Override
    public Object call() throws Exception {
        return new FetchReportLink(this.context, this.link);
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
