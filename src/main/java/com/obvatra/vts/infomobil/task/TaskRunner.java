package com.obvatra.vts.infomobil.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task's call() on a background thread, then its onPostExecute(result) on the main thread.
 * A call() that throws hands null on, which the tasks already read as "nothing".
 */
public class TaskRunner {

    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <R> void executeAsync(CustomCallable<R> callable) {
        executor.execute(() -> {
            R result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final R output = result;
            handler.post(() -> callable.onPostExecute(output));
        });
    }
}
