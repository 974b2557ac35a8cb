/*
 * Carries one event record whose fields are all strings, including position latitude, longitude,
 * speed and timestamps kept as text. Each field starts empty. Each getter returns the stored value
 * only when Config.isNotNull accepts it, and an empty string otherwise. Setters store their
 * argument unchanged, so that getter fallback is the only normalisation applied.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

/**
 * Numeric readings such as posSpeed or posLatitude are held as text, so callers must parse them
 * before doing arithmetic or numeric comparison.
 */
public class Event {
    private String alias;
    private String eventCode;
    private String eventDescription;
    private String eventValue1;
    private String eventValue2;
    private String exceptionDescription;
    private String exceptionNo;
    private String lbsLocation;
    /**
     * The mobile id as text, whereas Mobile and Alarm keep it as a long; compare it with care
     * across those types.
     */
    private String mobile;
    /**
     * Callers that parse coordinates must handle the empty string a getter returns when the stored
     * value is rejected.
     */
    private String posLatitude;
    private String posLongitude;
    private String posSpeed;
    /**
     * Two separate timestamp fields, each set on its own; nothing in this class keeps posTimeStamp
     * and posTimeStr in step with each other.
     */
    private String posTimeStamp;
    private String posTimeStr;
    private String transactionId;

    /**
     * Sets all fifteen fields to empty strings, so a new instance holds no null.
     */
    public Event() {
        alias = "";
        eventCode = "";
        eventDescription = "";
        eventValue1 = "";
        eventValue2 = "";
        exceptionDescription = "";
        exceptionNo = "";
        lbsLocation = "";
        mobile = "";
        posLatitude = "";
        posLongitude = "";
        posSpeed = "";
        posTimeStamp = "";
        posTimeStr = "";
        transactionId = "";
    }

    /**
     * Same rule as every getter in this class: the stored value if Config.isNotNull accepts it,
     * otherwise an empty string.
     */
    public String getAlias() {

        if (Config.isNotNull(alias)) {

            return alias;
        } else {
            return "";
        }
    }

    public String getEventCode() {
        if (Config.isNotNull(eventCode)) {
            return eventCode;

        } else {
            return "";
        }
    }

    public String getEventDescription() {
        if (Config.isNotNull(eventDescription)) {
            return eventDescription;
        } else {
            return "";
        }
    }

    public String getEventValue1() {
        if (Config.isNotNull(eventValue1)) {
            return eventValue1;
        } else {
            return "";
        }
    }

    public String getEventValue2() {
        if (Config.isNotNull(eventValue2)) {
            return eventValue2;
        } else {
            return "";
        }

    }

    public String getExceptionDescription() {
        if (Config.isNotNull(exceptionDescription)) {
            return exceptionDescription;
        } else {
            return "";
        }
    }

    public String getExceptionNo() {
        if (Config.isNotNull(exceptionNo)) {
            return exceptionNo;
        } else {
            return "";
        }
    }

    public String getLbsLocation() {
        if (Config.isNotNull(lbsLocation)) {
            return lbsLocation;
        } else {
            return "";
        }
    }

    public String getMobile() {
        if (Config.isNotNull(mobile)) {
            return mobile;
        } else {
            return "";
        }
    }

    public String getPosLatitude() {
        if (Config.isNotNull(posLatitude)) {
            return posLatitude;
        } else {
            return "";
        }
    }

    public String getPosLongitude() {
        if (Config.isNotNull(posLongitude)) {
            return posLongitude;
        } else {
            return "";
        }
    }

    public String getPosSpeed() {
        if (Config.isNotNull(posSpeed)) {
            return posSpeed;
        } else {
            return "";
        }
    }

    public String getPosTimeStamp() {
        if (Config.isNotNull(posTimeStamp)) {

            return posTimeStamp;

        } else {
            return "";
        }
    }

    public String getPosTimeStr() {
        if (Config.isNotNull(posTimeStr)) {
            return posTimeStr;
        } else {
            return "";
        }
    }

    public String getTransactionId() {
        if (Config.isNotNull(transactionId)) {
            return transactionId;
        } else {
            return "";
        }
    }

    /**
     * Setters store the argument as given, null included, with no trimming or check; the
     * empty-string fallback happens only on read.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public void setEventValue1(String eventValue1) {
        this.eventValue1 = eventValue1;
    }

    public void setEventValue2(String eventValue2) {
        this.eventValue2 = eventValue2;
    }

    public void setExceptionDescription(String exceptionDescription) {
        this.exceptionDescription = exceptionDescription;
    }

    public void setExceptionNo(String exceptionNo) {
        this.exceptionNo = exceptionNo;
    }

    public void setLbsLocation(String lbsLocation) {
        this.lbsLocation = lbsLocation;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPosLatitude(String posLatitude) {
        this.posLatitude = posLatitude;
    }

    public void setPosLongitude(String posLongitude) {
        this.posLongitude = posLongitude;
    }

    public void setPosSpeed(String posSpeed) {
        this.posSpeed = posSpeed;
    }

    public void setPosTimeStamp(String posTimeStamp) {
        this.posTimeStamp = posTimeStamp;
    }

    public void setPosTimeStr(String posTimeStr) {
        this.posTimeStr = posTimeStr;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }


}
