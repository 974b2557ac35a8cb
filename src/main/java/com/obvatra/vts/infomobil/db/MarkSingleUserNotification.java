/*
 * Marks one user notification on the server with a PUT to
 * usernotification/marksingleusernotification, sending the shared session token, the row number
 * and the position timestamp as query parameters. The constructor only builds the URL. call()
 * sends it and retries on a null reply until the instance's counter reaches
 * ServiceConfig.call_count.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkSingleUserNotification {
    private Context context;
    private  String url = "";
    private int callCount = 0;

    public MarkSingleUserNotification(Context context, String rowno, String posTimeStamp) {
        this.context = context;
        HttpUrl.Builder b = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        b.addPathSegment("usernotification");
        b.addPathSegment("marksingleusernotification");
        b.addQueryParameter("token", ServiceConfig.Token);
        b.addQueryParameter("rowno", rowno);
        b.addQueryParameter("posTimeStamp", posTimeStamp);
        b.build();
        this.url = b.toString();
    }

    public boolean call(){
        if (ServiceConfig.call_service && !Config.appBackground) {
            // The counter belongs to the instance and is never reset. With call_count 10, one
            // object makes at most ten requests in total, counting both retries and repeated
            // call() invocations.
            if (callCount >= ServiceConfig.call_count)
                return false;

            callCount++;

            JSONObject jsonObject;

            try {
                jsonObject = new CallService(context).getService(new JSONObject(), "PUT", url);

                // A null reply triggers a recursive retry. A reply without status, or with a
                // nonzero status, yields false.
                if (jsonObject == null)
                    return call();
                else if (jsonObject.has("status"))
                    if (jsonObject.getInt("status") == 0)
                        return true;
                return false;
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
                return false;
            }
        }else
            return false;
    }
}
