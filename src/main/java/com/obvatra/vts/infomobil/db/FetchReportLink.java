/*
 * Fetches a report link from a URL supplied by the caller, during construction. It retries while
 * CallService returns null, up to ServiceConfig.call_count attempts. The link and any errorDesc
 * are read afterwards through the getters. Both stay null when calls are off, the app is in the
 * background, or no attempt returns a result.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchReportLink {

    private Context context;
    private String url;

    private int callcount;

    private String reportLink;
    private String errorDesc;

    public FetchReportLink(Context context, String url) {
        callcount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;
        // The URL is used exactly as given; unlike the other fetchers, no token or path is added
        // here.
        this.url = url;
        call();
    }

    private void call() {
        if (callcount >= ServiceConfig.call_count) {
            return;
        }

        try {
            callcount++;

            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                call();
            } else {
                // Each non-null response sets errorDesc, to null when the key is absent. The link
                // is taken independently, so a response can carry both.
                setErrorDesc(result.has("errorDesc") ? result.getString("errorDesc") : null);

                if (result.has("link")) {
                    if (result.getString("link") != null) {
                        reportLink = result.getString("link");
                    }
                }
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public String getReportLink() {
        return reportLink;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String error_desc) {
        this.errorDesc = error_desc;
    }
}
