/*
 * Shows the splash layout for one second, then opens LoginActivity and finishes. Meanwhile it
 * loads settings through Config and records in Config.IS_HMS whether Huawei Mobile Services should
 * be used. It also creates the default notification channel. It then asks either HMS for an AAID
 * or Firebase Messaging for a token, storing the result in Config.deviceID. That ID arrives
 * asynchronously and may land after this activity has already moved on.
 */
package com.obvatra.vts.infomobil.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SplashActivity extends Activity {

    /**
     * Reads the ro.product.manufacturer system property by reflection on
     * android.os.SystemProperties.get, a static method, so the receiver passed to invoke is
     * ignored. Any reflection failure leaves the empty string, making the method return false
     * rather than throw. Upper-casing first lets "Huawei" and "HUAWEI" both match.
     */
    public boolean isDeviceHuaweiManufacturer() {
        String manufacturer = "";
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            String name = "ro.product.manufacturer";
            manufacturer = (String) method.invoke(clazz, name);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        if ("HUAWEI".equals(manufacturer.toUpperCase())) {
            return true;
        }
        return false;

    }

    /* Splash ekranının görünme süresini belirtiyoruz */
    private final int SPLASH_DISPLAY_LENGTH = 1000;

    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);
        Config.getSettings(this);

        // All three must hold: the has_hms resource flag, a Huawei manufacturer and available
        // services; && stops at the first false, so the service check runs only on devices passing
        // the first two.
        Config.IS_HMS = getResources().getBoolean(R.bool.has_hms) && isDeviceHuaweiManufacturer() && isHuaweiMobileServicesAvailable(this);
        // Notification channels exist from Android O on and notifications there need one; this one
        // is created with low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        if (Config.IS_HMS) {
            // On success a non-null AAID becomes the device ID; failures are only logged, leaving
            // Config.deviceID as it was.
            HmsInstanceId.getInstance(this).getAAID().addOnSuccessListener(new OnSuccessListener<AAIDResult>() {
                @Override
                public void onSuccess(AAIDResult aaidResult) {
                    if (aaidResult != null && aaidResult.getId() != null) {
                        Config.deviceID = aaidResult.getId();
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                            FSLog.setLog(e.getMessage());
                        }
                    });
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token request returns early, leaving Config.deviceID unchanged.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    Config.deviceID = task.getResult();

                }
            });
        }

        // The no-argument Handler binds to this thread's Looper, the main thread here, so the
        // runnable runs there after SPLASH_DISPLAY_LENGTH milliseconds; finishing keeps the splash
        // out of the back stack.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent mainIntent = new Intent(SplashActivity.this,
                        LoginActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();

            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    public boolean isHuaweiMobileServicesAvailable(Context context) {
        if (context == null) {
            return false;
        }
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        int resultCode = availability.isHuaweiMobileServicesAvailable(context);

        // Zero is taken as the available result; any other code, or a null context, gives false.
        return resultCode == 0;
    }
}
