/*
 * Changes the user's password. It keeps the new password and, when call() runs, passes it with the
 * context to a fresh ChangePassword helper. The helper's return value goes straight to the
 * delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.ChangePassword;

public class ChangePasswordTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String newPassword;

    public ChangePasswordTask(Context context, String newPassword, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.newPassword = newPassword;
    }

    @Override
    public Object call() throws Exception {
        ChangePassword changePassword=new ChangePassword();
        // The instance method named ChangePassword does the work, and its return value is the task
        // result.
        return changePassword.ChangePassword(context,newPassword);
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
