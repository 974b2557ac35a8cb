/* Stand-in for Huawei Mobile Services tasks (com.huawei.hmf.tasks.OnCompleteListener), which no
 * reachable registry serves. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
