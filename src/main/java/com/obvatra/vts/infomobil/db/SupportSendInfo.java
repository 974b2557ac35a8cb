/*
 * Sends a support message as a POST to support/sendinfo with the token, type, user email, user GSM
 * number and message text. The request is fired from the constructor, and its outcome is kept in
 * errorDesc for getErrorDesc. That value is the server's errorDesc text, the connection_error
 * string when there is no reply, an exception message, or null when the server answered without an
 * errorDesc. Nothing is sent when service calls are off or the app is in the background, and
 * errorDesc then stays null.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class SupportSendInfo {
    private Context context;
    private String url;
    private String errorDesc;

    public SupportSendInfo(
            Context context,
            String type,
            String userMail,
            String userGsmNo,
            String message) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder b = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
            b.addPathSegment("support");
            b.addPathSegment("sendinfo");
            b.addQueryParameter("token", ServiceConfig.Token);
            b.addQueryParameter("type", type);
            b.addQueryParameter("useremail", userMail);
            b.addQueryParameter("usergsmno", userGsmNo);
            b.addQueryParameter("message", message);
            b.build();
            this.url = b.toString();
            call();
        }
    }

    private void call() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new CallService(context).getService(new JSONObject(), "POST", url);
            errorDesc = (jsonObject != null && jsonObject.has("errorDesc") ? jsonObject.getString("errorDesc") : null);
            // No answer, or one that is not a JSON object, is a failed request.
            if (jsonObject == null)
                errorDesc = context.getResources().getString(R.string.connection_error);
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            // Catches any exception, not only JSON errors. When the exception has no message, its
            // toString is used instead, so errorDesc is not null after a caught failure.
            errorDesc = e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    /**
     * Lets callers overwrite or clear the stored outcome.
     */
    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}
