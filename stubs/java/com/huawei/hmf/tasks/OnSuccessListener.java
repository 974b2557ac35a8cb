/* Stand-in for Huawei Mobile Services tasks (com.huawei.hmf.tasks.OnSuccessListener), which no
 * reachable registry serves. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
