/*
 * Holds a response made of data text, an error description and a numeric status; both string
 * getters fall back to an empty string when Config.isNotNull rejects the value.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

/**
 * Has no explicit constructor, so data and errorDesc start null and status starts at 0 until the
 * setters run.
 */
public class NewPassword {
    private String data;
    private String errorDesc;
    private float status;

    public String getData() {
        if (Config.isNotNull(data)) {
            return data;
        } else {
            return "";
        }
    }

    public String getErrorDesc() {
        if (Config.isNotNull(errorDesc)) {
            return errorDesc;
        } else {
            return "";
        }
    }

    public float getStatus() {
        return status;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public void setStatus(float status) {
        this.status = status;
    }

}
