/*
 * Requests a password reminder for a username and email pair with a GET to
 * retrievepasswordwithmail, then maps the JSON reply onto a RetrievePassword model with Gson. The
 * constructor only builds the URL, and call() performs the request.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.RetrievePassword;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordWithMail {
    private Context context;
    private String url = "";
    private int callCount = 0;

    public RetrievePasswordWithMail(Context context, String username, String email) {
        this.context = context;
        this.url = ServiceConfig.serviceURL;
        HttpUrl.Builder b = HttpUrl.get(this.url).newBuilder();
        b.addPathSegment("retrievepasswordwithmail");
        b.addQueryParameter("username", username);
        b.addQueryParameter("email", email);
        b.build();
        this.url = b.toString();
    }

    public RetrievePassword call() {
        JSONObject jsonObject = null;

        if (ServiceConfig.call_service && !Config.appBackground) {
            // Null is returned in four cases: calls are disabled, the app is in the background,
            // the retry budget is spent, or the reply raises a JSON error.
            if (callCount >= ServiceConfig.call_count)
                return null;

            try {
                callCount++;
                jsonObject = new CallService(context).getService(null, "GET", url);

                // A null reply is retried recursively. Each attempt counts against call_count, so
                // with the default of 10 one instance sends at most ten GETs.
                if (jsonObject == null)
                    return call();

                String jsonString = jsonObject.toString();
                Gson gson = new Gson();
                // The reply is turned back into text and parsed by Gson, which fills
                // RetrievePassword fields whose names match the JSON keys.
                RetrievePassword retrievePassword = gson.fromJson(jsonString, RetrievePassword.class);

                return retrievePassword;
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
                return null;
            }
        }else
            return null;
    }
}
