/*
 * Deletes a customer point by its string id. call() builds a DeletePoint for that id and runs its
 * call() directly, so the delete outcome or exception passes through unchanged to this task's
 * caller.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.DeletePoint;

public class DeletePointTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String id;


    public DeletePointTask(Context context, String id, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.id = id;
    }

    @Override
    public Object call() throws Exception {
        DeletePoint deletePoint=new DeletePoint(context,id);
        return deletePoint.call();
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
