/*
 * Fetches the current record for one mobile, identified by the id of the Mobile passed in, and
 * maps the whole response onto SingleMobile. The GET runs during construction and is retried while
 * CallService returns null, up to ServiceConfig.call_count attempts. getMobile returns null when
 * calls are off, the app is in the background, oldMobile is null, or no attempt returned a result.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchSingleMobile {

    private Context context;
    private String url;
    private int callCount;
    private SingleMobile mobile;

    public FetchSingleMobile(Context context, Mobile oldMobile) {
        url = "";
        callCount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;

        // A null oldMobile leaves no id to request, so no call is made and mobile stays null.
        if (oldMobile == null) {
            return;
        }

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("mobiles");
        urlBuilder.addPathSegment(String.valueOf(oldMobile.getMobile()));
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);

        urlBuilder.build();
        url = urlBuilder.toString();

        getSingleMobile();
    }

    private void getSingleMobile() {
        if (callCount >= ServiceConfig.call_count) {
            return;
        }
        try {
            callCount++;

            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                getSingleMobile();
            } else {
                String jsonString = result.toString();
                // The whole response object is mapped, not a nested key; fields the response lacks
                // keep Gson's defaults.
                mobile = new Gson().fromJson(jsonString, SingleMobile.class);
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public SingleMobile getMobile() {
        return mobile;
    }
}
