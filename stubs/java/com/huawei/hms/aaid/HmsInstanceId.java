/* Stand-in for Huawei Mobile Services (com.huawei.hms.aaid.HmsInstanceId), which no reachable
 * registry serves. getAAID() answers a finished task with an id generated once per process (a
 * random UUID in place of the id the real services hand out). */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.entity.AAIDResult;

import java.util.UUID;

public class HmsInstanceId {
    private static final String AAID = UUID.randomUUID().toString().replace("-", "");

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public Task<AAIDResult> getAAID() {
        return Task.forResult(new AAIDResult(AAID));
    }

    public String getId() {
        return AAID;
    }
}
