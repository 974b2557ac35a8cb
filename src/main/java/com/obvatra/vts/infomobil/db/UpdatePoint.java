/*
 * Updates an existing customer point, identified by regionId, with a PUT to customerpoint/update;
 * it sends the same fields as creation plus the id. call() makes one attempt with no retry. On
 * status 0 it constructs FetchCustomerPoints before returning true. It returns false for a null
 * reply, a missing or nonzero status, a JSON error, or when calls are off or the app is in the
 * background.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePoint {
    private Context context;
    private String url;

    public UpdatePoint(Context context, String regionName, String latitude, String longitude,
                       String regionId, String radius, String pointType) {
        this.context = context;
        HttpUrl.Builder b = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        b.addPathSegment("customerpoint");
        b.addPathSegment("update");
        b.addQueryParameter("token", ServiceConfig.Token);
        b.addQueryParameter("regionId", regionId);
        b.addQueryParameter("regionName", regionName);
        b.addQueryParameter("longitude", longitude);
        b.addQueryParameter("latitude", latitude);
        b.addQueryParameter("radius", radius);
        b.addQueryParameter("pointtype", pointType);
        b.build();
        this.url = b.toString();
    }

    public boolean call(){
        if (ServiceConfig.call_service && !Config.appBackground) {
            JSONObject jsonObject = null;

            try {
                jsonObject = new CallService(context).getService(new JSONObject(), "PUT", url);

                // Unlike SetCustomerPoint, this class does not retry a null reply; it returns
                // false at once.
                if (jsonObject == null)
                    return false;
                else if (jsonObject.has("status"))
                    if (jsonObject.getInt("status") == 0) {
                        // Only a successful update constructs FetchCustomerPoints with the same
                        // context. The new instance is not kept here.
                        new FetchCustomerPoints(context);
                        return true;
                    }
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }
        return false;
    }
}
