/*
 * Returns the app's base storage path: the first app-specific external files directory when
 * external storage is mounted, otherwise the internal files directory.
 */
package com.obvatra.vts.infomobil.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import androidx.core.content.ContextCompat;

public class Utils {
    public static String getRootDirPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Index 0 is the primary external storage volume.
            File file = ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null)[0];
            return file.getAbsolutePath();
        } else {
            return context.getApplicationContext().getFilesDir().getAbsolutePath();
        }
    }
}
