/*
 * Deletes a customer point on the service. The constructor only builds the customerpoint URL with
 * the point as regionId, and call sends the DELETE and reports success.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePoint {

	private String url;
	Context context;

    private int callCount = 0;

	public DeletePoint(Context context, String pointID) {
		this.context = context;
		this.url = ServiceConfig.serviceURL;

		HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();

		urlBuilder.addPathSegment("customerpoint");
		urlBuilder.addQueryParameter("token", ServiceConfig.Token);
		urlBuilder.addQueryParameter("regionId", pointID);
		urlBuilder.build();
		url = urlBuilder.toString();
	}

	public boolean call() {
		if (ServiceConfig.call_service && !Config.appBackground) {
            if (callCount >= ServiceConfig.call_count) {
                return false;
            }
            callCount++;
			try {
				JSONObject jsonRoot;
				jsonRoot = new CallService(context).getService(new JSONObject(), "DELETE", url);

				// Success means a status of exactly 0; any other reply, or none, recurses, so with
				// call_count 2 two failed requests end in false. callCount is never reset, so once
				// the limit is used a later call on the same instance sends nothing.
				if (jsonRoot != null && jsonRoot.has("status") && jsonRoot.getInt("status") == 0)
					return true;
                else
                    return call();
			} catch (JSONException e) {
				FSLog.setLog(e.getMessage());
			}
		}
		return false;
	}
}
