/*
 * Logs a user in, or checks an activation, depending on the static signup flag, which must be set
 * before construction. The constructor picks the path and parameters from the static fields and
 * runs call() at once, so the outcome can be read through getValidation() and getErrorDesc() as
 * soon as construction ends. A successful login stores the returned token in ServiceConfig.Token,
 * which the other request classes in this package add to their URLs.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.LoginActivity;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class Register {
    /**
     * When false, the constructor sends registeractivationpost as a POST. When true, it sends
     * checkactivation as a GET.
     */
    public static Boolean signup = false;
    public static String alias, userName, password, email, imei, phone;
    /**
     * Static, and reset to false by every constructor, so it reflects only the most recent
     * Register instance.
     */
    public static boolean validation = false;
    public String errorDesc;
    private String url = "", urlValidation = "";
    private Context context;
    private int callCount = 0;

    public Register(Context context) {
        validation = false;
        // When service calls are off or the app is in the background, no request is made and
        // validation stays false.
        if (ServiceConfig.call_service && !Config.appBackground) {
            String deviceType = "";

            this.context = context;
            this.url = ServiceConfig.serviceURL;

            deviceType = Config.IS_HMS ? "Huawei" : "Android";

            // When no device id is set yet, it is read from the firebase_token entry of the
            // FB_TOKEN preferences. A missing entry gives an empty string.
            if (!Config.isNotNull(Config.deviceID)){
                SharedPreferences prefs =
                        context.getSharedPreferences("FB_TOKEN", Context.MODE_PRIVATE);

                Config.deviceID = prefs.getString("firebase_token", "");
            }

            if (!signup) {
                HttpUrl.Builder b = HttpUrl.get(this.url).newBuilder();
                b.addPathSegment("registeractivationpost");
                b.addQueryParameter("username", userName);
                b.addQueryParameter("password", password);
                b.addQueryParameter("language", Config.language);
                b.addQueryParameter("deviceType", deviceType);
                b.addQueryParameter("appName", context.getResources().getString(Config.IS_HMS ? R.string.service_name_huawei : R.string.service_name));
                b.addQueryParameter("deviceId", Config.isNotNull(Config.deviceID) ? Config.deviceID : "");
                b.build();
                this.url = b.toString();
            } else {
                HttpUrl.Builder b = HttpUrl.get(this.url).newBuilder();
                b.addPathSegment("checkactivation");
                b.addQueryParameter("email", email);
                b.addQueryParameter("password", password);
                b.addQueryParameter("imei", imei);
                b.addQueryParameter("plate", alias);
                b.addQueryParameter("gsmNo", phone);
                b.build();
                this.url = b.toString();
            }
            call();
        }
    }

    private void call() {
        if (callCount >= ServiceConfig.call_count)
            return;

        JSONObject jsonObject;

        try {
            callCount++;
            // A null reply recurses until callCount reaches call_count. After that, validation
            // keeps the false value the constructor set.
            jsonObject = new CallService(context).getService(new JSONObject(), (signup ? "GET" : "POST"), url);

            if (jsonObject != null) {
                // Overwritten on every non-null reply, and set to null when the reply has no
                // errorDesc field.
                errorDesc = (jsonObject.has("errorDesc") ? jsonObject.getString("errorDesc") : null);

                // Success needs both a status and a token field, status 0 and a token that
                // Config.isNotNull accepts. Any other combination sets validation to false.
                if (jsonObject.has("status") && jsonObject.has("token")) {
                    if (jsonObject.getInt("status") == 0) {
                        if (Config.isNotNull(jsonObject.getString("token"))) {
                            if (signup) {
                                validation = true;
                            } else {
                                // The token is stored globally before the auth/validate GET, whose
                                // reply is ignored. Validation then depends only on whether the
                                // token text contains "failed".
                                ServiceConfig.Token = jsonObject.getString("token");
                                urlValidation = ServiceConfig.serviceURL + "auth/validate?token=" + ServiceConfig.Token;
                                new CallService(context).getService(null, "GET", urlValidation);

                                if (!jsonObject.getString("token").contains("failed"))
                                    validation = true;
                                else
                                    validation = false;
                            }
                        }else
                            validation = false;
                    } else
                        validation = false;
                } else
                    validation = false;
            } else{
                call();
            }
        } catch (JSONException e) {
            // A JSON error in the reply flags a connection error for the login screen and leaves
            // validation unchanged.
            FSLog.setLog(e.getMessage());
            LoginActivity.connectionError = true;
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public Boolean getValidation() {
        return validation;
    }
}
