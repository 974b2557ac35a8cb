/*
 * Creates a customer point with a PUT to customerpoint, sending the token, region name,
 * coordinates, radius and point type. The constructor only builds the URL. call() sends it,
 * retries recursively on a null reply until the instance's callCount reaches call_count, and
 * returns true only when the reply's status is 0.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCustomerPoint {
    private Context context;
    private String url;
    private int callCount = 0;

    public SetCustomerPoint(Context context, String regionName, String latitude, String longitude,
                            String radius, String pointType) {
        this.context = context;
        HttpUrl.Builder b = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        b.addPathSegment("customerpoint");
        b.addQueryParameter("token", ServiceConfig.Token);
        b.addQueryParameter("regionName", regionName);
        b.addQueryParameter("longitude", longitude);
        b.addQueryParameter("latitude", latitude);
        b.addQueryParameter("radius", radius);
        b.addQueryParameter("pointtype", pointType);
        b.build();
        this.url = b.toString();
    }

    public boolean call() {
        if (ServiceConfig.call_service && !Config.appBackground) {
            // Once the budget is spent, later call() invocations on the same object return false
            // without sending a request.
            if (callCount >= ServiceConfig.call_count)
                return false;

            callCount++;

            JSONObject jsonObject = null;

            try {
                jsonObject = new CallService(context).getService(new JSONObject(), "PUT", url);

                if (jsonObject == null)
                    return call();

                // A missing status, a nonzero status and a JSON error all end at the final return
                // false.
                if (jsonObject.has("status") && jsonObject.getInt("status") == 0)
                    return true;
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }
        return false;
    }

}
