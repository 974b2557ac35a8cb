/*
 * WorkManager job that both messaging services enqueue when a push message carries data.
 * WorkManager builds it through the two-argument constructor, and doWork() reports success
 * immediately.
 */
package com.obvatra.vts.infomobil.service;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class InfomobilWorker extends Worker {
    private static final String TAG = "InfomobilWorker";
    @Override
    public Result doWork() {
        return Result.success();
    }

    public InfomobilWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

}
