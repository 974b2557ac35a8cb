/*
 * Writes debug log lines under one tag, only while has_log is true, skipping null or empty
 * messages.
 */
package com.obvatra.vts.infomobil.util;

import android.util.Log;

public class FSLog {

    public static final String TAG = "Infomobil";

    public static final Boolean has_log = false; //log var mı yok mu

    /**
     * With has_log false, every call returns without logging.
     */
    public static void setLog(String str){
        if (has_log){
            if(str!=null&&!str.equals("")){
                Log.d(TAG, str);
            }
        }
    }
}
