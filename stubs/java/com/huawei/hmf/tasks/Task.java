/* Stand-in for Huawei Mobile Services tasks (com.huawei.hmf.tasks.Task), which no reachable
 * registry serves: a task that is already finished when handed out (with a result or an
 * exception); as with the real tasks, each listener added is called on the main looper. */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Stand-in factories (the real tasks come from the services). */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public boolean isCanceled() {
        return false;
    }

    public TResult getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        if (exception == null) main.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) main.post(() -> listener.onFailure(exception));
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        main.post(() -> listener.onComplete(this));
        return this;
    }
}
