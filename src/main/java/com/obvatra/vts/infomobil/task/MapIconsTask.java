package com.obvatra.vts.infomobil.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.FetchCustomerPoints;
import com.obvatra.vts.infomobil.db.FetchGroups;
import com.obvatra.vts.infomobil.db.FetchMobiles;
import com.obvatra.vts.infomobil.util.Config;

/**
 * Either pauses or refreshes map data, depending on Config.clickClose. When the flag is set,
 * call() waits one second and clears it, so only the next run after it is set skips the reload.
 * Otherwise it builds FetchGroups, FetchMobiles and FetchCustomerPoints, in that order. Both
 * branches return null. onPostExecute then clears Config.newMobileAdded before notifying the
 * delegate.
 */
public class MapIconsTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;

    public MapIconsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        if (Config.clickClose) {
            // The thread running call() is blocked for 1000 ms before the flag is reset.
            Thread.sleep(1000);
            Config.clickClose = false;
        } else {
            // Reload groups, mobiles and customer points
            FetchGroups fetchGroups = new FetchGroups(this.context);
            FetchMobiles fetchMobiles = new FetchMobiles(this.context);
            FetchCustomerPoints fetchCustomerPoints = new FetchCustomerPoints(this.context);
            // The flag is read here but cleared only in onPostExecute, so it stays true for the
            // whole reload.
            if (Config.newMobileAdded) {
                // Toast.makeText needs a Looper, so the notice is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, context.getResources().getString(R.string.updating_mobiles), Toast.LENGTH_SHORT).show());
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        // Clearing the flag after the reload means a later run shows the toast again only if
        // something sets the flag anew.
        Config.newMobileAdded = false;
        delegate.processFinish(o);
    }
}
