/*
 * Registers a mobile under an alias with the service as soon as it is constructed, sending a GET
 * to addMobileActivation with the shared token. It keeps the status and error text from the
 * reply's drivePerformance object for the getters. Nothing is sent while
 * ServiceConfig.call_service is off or Config.appBackground is set; then statusCode stays 0 and
 * errorDesc null.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMobile {

	private String url;
    private Context context;
    private JSONObject drivePerformance;

	private int statusCode = 0;
	private String errorDesc;
    private int callCount = 0;

	public AddMobile(Context context, String mobile, String alias) {
		if (ServiceConfig.call_service && !Config.appBackground) {
			this.context = context;
			this.url = ServiceConfig.serviceURL;

			HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();

			urlBuilder.addPathSegment("addMobileActivation");
			urlBuilder.addQueryParameter("token", ServiceConfig.Token);
			urlBuilder.addQueryParameter("imei", mobile);
			urlBuilder.addQueryParameter("alias", alias);
			urlBuilder.build();
			url = urlBuilder.toString();
			call();
		}
	}

	private void call() {
        // callCount spans the recursive retries, so with call_count 3 at most three requests go
        // out, and with call_count 0 none do.
        if (callCount >= ServiceConfig.call_count) {
            return;
        }
        callCount++;
        try {
			JSONObject jsonRoot;

			jsonRoot = new CallService(this.context).getService(null, "GET", url);

			// no response: retry until call_count is reached
			if (jsonRoot == null) {
				call();
				return;
			}

			// A reply without drivePerformance leaves statusCode at 0, the same as no reply at
			// all.
			if (jsonRoot.has("drivePerformance") && jsonRoot.getJSONObject("drivePerformance") != null) {
				drivePerformance = jsonRoot.getJSONObject("drivePerformance");
				
				if (drivePerformance.has("status"))
					statusCode = drivePerformance.getInt("status");
				
				if (drivePerformance.has("errorDesc"))
					setErrorDesc(drivePerformance.getString("errorDesc"));
			}

		} catch (JSONException e) {
			FSLog.setLog(e.getMessage());
		}		
	}
	
	public String getErrorDesc() {
		return errorDesc;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
}
