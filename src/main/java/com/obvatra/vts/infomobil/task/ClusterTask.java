/*
 * Returns the shared Config.mobileList without fetching anything. The delegate receives the very
 * list instance that other code holds, not a copy.
 */
package com.obvatra.vts.infomobil.task;

import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;

import java.util.List;

public class ClusterTask extends BaseTask {

    private AsyncResponse delegate;
    public ClusterTask(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<Mobile> call() throws Exception {
        return Config.mobileList;
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
