/*
 * Callable whose implementer also accepts, through onPostExecute, a result of the same type R.
 */
package com.obvatra.vts.infomobil.task;

import java.util.concurrent.Callable;

public interface CustomCallable<R> extends Callable<R> {
  void onPostExecute(R result);
}
