/*
 * Sets an alarm type for a list of mobiles with one PUT to alarm/set, sending the token and a
 * single alarms parameter. call() retries on a null reply until call_count is reached. It returns
 * the server's errorDesc text only when status is 0, and null for every other outcome.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAlarmToUserMobiles {
    private Context context;
    private String url;
    private JSONObject jsonObject;
    private int callCount = 0;

    public SetAlarmToUserMobiles(Context context, String mobiles, int alarmType) {
        this.context = context;
        HttpUrl.Builder b = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        b.addPathSegment("alarm");
        b.addPathSegment("set");
        b.addQueryParameter("token", ServiceConfig.Token);
        // The alarm type goes after a comma. For example, mobiles "12,34" with type 3 give
        // "12,34,3", which the builder URL-encodes.
        b.addQueryParameter("alarms", mobiles + "," + alarmType);
        b.build();
        this.url = b.toString();
    }

    public String call(){
        if (ServiceConfig.call_service && !Config.appBackground) {
            if (callCount >= ServiceConfig.call_count)
                return null;

            callCount++;

            try {
                jsonObject = new CallService(context).getService(new JSONObject(), "PUT", url);

                if (jsonObject == null)
                    return call();

                // Only a status-0 reply that carries errorDesc returns text. A nonzero status,
                // missing fields or a JSON error all fall through to null, so null alone does not
                // tell success from failure.
                if (jsonObject.has("status") && jsonObject.getInt("status") == 0 && jsonObject.has("errorDesc"))
                    if (jsonObject.getString("errorDesc") != null)
                        return jsonObject.getString("errorDesc");
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }

        return null;
    }
}
