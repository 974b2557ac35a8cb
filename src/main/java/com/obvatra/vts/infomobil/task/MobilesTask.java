/*
 * Fetches groups, mobiles and customer points in turn when the task runs. Only when
 * Config.mobilesFiltered is set, it then fetches the mobiles that match the group name and status
 * code held statically by FilterMobilesFragment. call returns that filtered list or null, and
 * onPostExecute hands whatever call returned to the delegate.
 */
package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.FetchCustomerPoints;
import com.obvatra.vts.infomobil.db.FetchGroupMobilesAccordingToStatus;
import com.obvatra.vts.infomobil.db.FetchGroups;
import com.obvatra.vts.infomobil.db.FetchMobiles;
import com.obvatra.vts.infomobil.fragment.mobiles.FilterMobilesFragment;
import com.obvatra.vts.infomobil.util.Config;

public class MobilesTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private FetchGroupMobilesAccordingToStatus fetchGroupMobilesAccordingToStatus;

    public MobilesTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {

        // These three objects are built and not kept, so whatever they do happens in their
        // constructors.
        new FetchGroups(context);
        new FetchMobiles(context);
        new FetchCustomerPoints(context);

        /**
         * Mobilleri Grup ve Duruma göre filtrele.
         */
        if(Config.mobilesFiltered){
            fetchGroupMobilesAccordingToStatus = new FetchGroupMobilesAccordingToStatus(
                    context, FilterMobilesFragment.groupName, FilterMobilesFragment.statusCode);
        }
        // With the filter flag off, or before any filtered fetch has run, this returns null, and
        // the delegate must accept a null result.
        return fetchGroupMobilesAccordingToStatus != null ? fetchGroupMobilesAccordingToStatus.getMobileList() : null;
        }

    @Override
    public void onPostExecute(Object object) {
        delegate.processFinish(object);
    }
}
