/*
 * Asks the service to change the password by sending a PUT to auth/changepassword, with the token
 * and the new password hash as query parameters and an empty JSON body. It then maps the whole
 * reply onto NewPassword with Gson.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.NewPassword;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword {

	private String url;
	private Context context;
	private NewPassword newPassword;
	private String errorDesc;

	/**
	 * An ordinary method despite its name; it returns null without any request while the service
	 * is off or the app is in the background.
	 */
	public NewPassword ChangePassword(Context context, String newPasswordHash) {

		if (ServiceConfig.call_service && !Config.appBackground) {
			this.context = context;
			this.url = ServiceConfig.serviceURL;

			HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();

			urlBuilder.addPathSegment("auth");
			urlBuilder.addPathSegment("changepassword");
			urlBuilder.addQueryParameter("token", ServiceConfig.Token);
			urlBuilder.addQueryParameter("newPassword", newPasswordHash);
			urlBuilder.build();
			url = urlBuilder.toString();

			return call();
		}

		return null;
	}

	public NewPassword call() {
		try {

			JSONObject jsonRoot;

			jsonRoot = new CallService(this.context).getService(new JSONObject(), "PUT", url);

			if (jsonRoot == null)
				return null;
			String jsonstring = jsonRoot.toString();

			Gson gson = new Gson();

			newPassword = gson.fromJson(jsonstring, NewPassword.class);
			this.errorDesc = newPassword.getErrorDesc();
		} catch (JSONException e) {
			FSLog.setLog(e.getMessage());
		}			
		return newPassword;
	}

	public String getErrorDesc() {
		return errorDesc;
	}
}
