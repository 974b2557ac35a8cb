/* Stand-in for Huawei Mobile Services (com.huawei.hms.aaid.entity.AAIDResult), which no reachable
 * registry serves: the answer to HmsInstanceId.getAAID(). */
package com.huawei.hms.aaid.entity;

public class AAIDResult {
    private final String id;

    public AAIDResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
