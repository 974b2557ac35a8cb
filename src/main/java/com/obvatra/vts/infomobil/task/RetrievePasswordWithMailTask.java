/*
 * Asks for password retrieval for a username and e-mail address through RetrievePasswordWithMail's
 * call. onPostExecute forwards the returned value unchanged to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.RetrievePasswordWithMail;

public class RetrievePasswordWithMailTask extends BaseTask {

    private AsyncResponse delegate;
    private String username, email;
    private Context context;

    public RetrievePasswordWithMailTask (Context context, String username, String email, AsyncResponse delegate){
        this.delegate = delegate;
        this.context  = context;
        this.username = username;
        this.email = email;
    }

    @Override
    public Object call() throws Exception {
        // Both values are passed through as given, with no null or empty check here.
        return new RetrievePasswordWithMail(context, username, email).call();
    }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
