/*
 * Sends a support message with its type, useremail, usergsmno and message text by constructing
 * SupportSendInfo. onPostExecute hands the result to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.SupportSendInfo;

public class SupportSendInfoTask extends BaseTask {

    private AsyncResponse delegate;
    private String type, useremail, usergsmno, message;
    private Context context;

    public SupportSendInfoTask (Context context,
                                String type,
                                String useremail,
                                String usergsmno,
                                String message,
                                AsyncResponse delegate){

        this.type      = type;
        this.useremail = useremail;
        this.usergsmno = usergsmno;
        this.message   = message;
        this.delegate  = delegate;
        this.context   = context;
    }

    @Override
    public Object call() throws Exception {
        // The SupportSendInfo instance itself is returned, not the result of a call, so the
        // delegate receives that object; all four strings pass through unchecked.
        return new SupportSendInfo(context, type, useremail, usergsmno, message);
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
