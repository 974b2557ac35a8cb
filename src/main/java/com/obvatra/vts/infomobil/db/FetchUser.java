/*
 * Fetches the user record for Register.userName and stores it in Config.user rather than on the
 * instance, so callers read the result from Config after construction. The GET runs in the
 * constructor and is retried while CallService returns null, up to ServiceConfig.call_count
 * attempts. When calls are off, the app is in the background, or every attempt fails, Config.user
 * keeps its previous value.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.User;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchUser {

    private Context context;
    private String url;
    private int callCount;

    public FetchUser(Context context) {
        url = "";
        callCount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("user");
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);
        urlBuilder.addQueryParameter("username", Register.userName);

        urlBuilder.build();
        url = urlBuilder.toString();

        call();
    }

    private void call() {

        if (callCount >= ServiceConfig.call_count) {
            return;
        }

        try {
            callCount++;

            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                call();
            } else {
                String jsonString = result.toString();
                // The whole response object is mapped onto User and replaces any earlier
                // Config.user.
                Config.user = new Gson().fromJson(jsonString, User.class);
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }
}
