package com.obvatra.vts.infomobil.task;

/**
 * Base of every task in the app: call() runs off the main thread and its result is handed to
 * onPostExecute on the main thread (see TaskRunner).
 */
public abstract class BaseTask implements CustomCallable<Object> {
}
