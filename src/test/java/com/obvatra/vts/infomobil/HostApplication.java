package com.obvatra.vts.infomobil;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The host's part of a process start that Robolectric leaves out: Android creates the content
 * providers the manifest declares (highest initOrder first) before Application.onCreate, and that
 * is how Firebase (FirebaseInitProvider) and WorkManager (androidx.startup's InitializationProvider)
 * get initialised. Robolectric creates none, and keeps library statics from one test's "process" to
 * the next, so those are cleared first. Named in src/test/resources/robolectric.properties.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        // Android names the process after the package when the manifest names none; Robolectric
        // leaves it null, and WorkManager runs work only in the app's default process.
        if (getApplicationInfo().processName == null)
            getApplicationInfo().processName = getPackageName();
        try {
            FirebaseApp.clearInstancesForTest();
            clear(WorkManagerImpl.class, "sDefaultInstance");
            clear(WorkManagerImpl.class, "sDelegatedInstance");
            clear(AppInitializer.class, "sInstance");
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo p : providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(Class<?> cls, String field) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
