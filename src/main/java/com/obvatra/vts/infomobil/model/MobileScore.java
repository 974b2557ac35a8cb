/*
 * Pairs an event code with an integer count; the code getter falls back to an empty string when
 * Config.isNotNull rejects it.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class MobileScore {
    private int count;
    private String eventCode;

    public MobileScore() {
        count = 0;
        eventCode = "";
    }

    /**
     * Widens the int count to float on read; counts above 16,777,216 may not be represented
     * exactly.
     */
    public float getCount() {
        return count;
    }

    public String getEventCode() {
        if (Config.isNotNull(eventCode)) {
            return eventCode;
        } else {
            return "";
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

}
