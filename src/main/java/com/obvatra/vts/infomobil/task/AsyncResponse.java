/*
 * Callback that receives a finished task's result as a plain, uncast Object.
 */
package com.obvatra.vts.infomobil.task;

public interface AsyncResponse {

    void processFinish(Object result);
}
