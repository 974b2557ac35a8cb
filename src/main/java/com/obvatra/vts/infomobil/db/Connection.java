package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One synchronous request to the web service through ServiceConfig's client. The URL already
 * carries every parameter in its query string; params, when set, goes as the JSON body of a
 * request other than GET.
 */
public class Connection {
    private Context context;
    private String method;
    private String url;
    private Call call;
    JSONObject params;

    public Connection(Context context, String method, String url) {
        this.context = context;
        this.method = method;
        this.url = url;
    }

    /**
     * Sends the request and returns the response body as a JSON object, or null on any failure
     * (no answer, an HTTP error status, or a body that is not a JSON object); callers retry on null.
     */
    public JSONObject getConnectionMethod() {
        try {
            RequestBody body = params != null && !"GET".equals(method)
                    ? RequestBody.create(params.toString(), MediaType.get("application/json; charset=utf-8"))
                    : requiresBody(method) ? RequestBody.create(new byte[0]) : null;
            Request request = new Request.Builder().url(url).method(method, body).build();
            call = ServiceConfig.getClient().newCall(request);
            try (Response response = call.execute()) {
                if (!response.isSuccessful())
                    return null;
                return new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            return null;
        }
    }

    private static boolean requiresBody(String method) {
        return "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)
                || "PROPPATCH".equals(method) || "REPORT".equals(method);
    }

    public void closeConnection() {
        if (call != null)
            call.cancel();
        ServiceConfig.closedConnection = true;
    }
}
