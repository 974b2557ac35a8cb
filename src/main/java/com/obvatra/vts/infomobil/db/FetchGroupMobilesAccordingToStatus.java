/*
 * Fetches the mobiles of a group, filtered by a status code, from mobiles/groupstatus/{status} and
 * turns the "mobile" array into Mobile objects. The constructor builds the URL and runs call().
 * call() retries a null or incomplete response until ServiceConfig.call_count attempts are used
 * up, and only a successful response fills mobileList. This class stores nothing in Config;
 * callers read the result through getMobileList.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchGroupMobilesAccordingToStatus {
    private List<Mobile> mobileList = new ArrayList<>();
    private String url = "";
    private Context context;
    private JSONArray mobileArray = null;
    /**
     * Counts attempts across the recursive retries of call().
     */
    private int callCount = 0;
    private HttpUrl.Builder urlBuilder;

    public FetchGroupMobilesAccordingToStatus(Context context, String groupName, int filterStatus) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
            // Both branches build the same path and token; only a group name that passes
            // Config.isNotNull adds the groupname query parameter.
            if (Config.isNotNull(groupName) == false) {
                urlBuilder.addPathSegment("mobiles");

                urlBuilder.addPathSegment("groupstatus");

                urlBuilder.addPathSegment(String.valueOf(filterStatus));

                urlBuilder.addQueryParameter("token", ServiceConfig.Token);

                urlBuilder.build();

                this.url = urlBuilder.toString();

                urlBuilder = null;

            } else {
                urlBuilder.addPathSegment("mobiles");

                urlBuilder.addPathSegment("groupstatus");

                urlBuilder.addPathSegment(String.valueOf(filterStatus));

                urlBuilder.addQueryParameter("token", ServiceConfig.Token);

                urlBuilder.addQueryParameter("groupname", groupName);

                urlBuilder.build();

                this.url = urlBuilder.toString();

                urlBuilder = null;
            }
            call();
        }
    }

    private void call() {

        if (callCount >= ServiceConfig.call_count)
            return;

        callCount++;

        JSONObject jsonObject;

        try {

            this.callCount = callCount;

            jsonObject = new CallService(context).getService(null, "GET", url);

            // A null response, a missing "mobile" key or a null "mobile" array is retried by
            // recursion, bounded by the callCount check.
            if (jsonObject == null || !jsonObject.has("mobile") || jsonObject.getJSONArray("mobile") == null) {

                call();

                return;
            }

            this.mobileArray = jsonObject.getJSONArray("mobile");

            createMobileList();

        } catch (JSONException e2) {
            FSLog.setLog(e2.getMessage());
        }
    }

    private void createMobileList() {
        for (int i = 0; i < this.mobileArray.length(); i++) {
            JSONObject data = this.mobileArray.optJSONObject(i);
            Gson gson = new Gson();
            Mobile t = gson.fromJson(data.toString(), Mobile.class);

            // Entries are appended to the field list, which starts empty, so a failed fetch leaves
            // getMobileList returning an empty list rather than null.
            mobileList.add(t);
        }
    }


    public List<Mobile> getMobileList() {
        return mobileList;
    }

}
