/* Stand-in for Huawei Mobile Services tasks (com.huawei.hmf.tasks.OnFailureListener), which no
 * reachable registry serves. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
