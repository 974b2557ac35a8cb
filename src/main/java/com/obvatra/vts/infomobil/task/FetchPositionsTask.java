/*
 * Fetches the positions of the trip's mobile between two times given as strings. The
 * FetchPositions object itself is returned to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchPositions;
import com.obvatra.vts.infomobil.util.Config;

public class FetchPositionsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String startTimePosition;
    private String endTimePosition;

    public FetchPositionsTask(Context context, String startTimePosition, String endTimePosition, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.startTimePosition = startTimePosition;
        this.endTimePosition = endTimePosition;
    }

    @Override
    public Object call() throws Exception {
        // Config.selectedMobileTrip is read when call() runs, not at construction, so it must be
        // set by then. The trailing 0 is passed as given.
        return new FetchPositions(context, Config.selectedMobileTrip.getMobile(),
                this.startTimePosition, this.endTimePosition, 0);
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
