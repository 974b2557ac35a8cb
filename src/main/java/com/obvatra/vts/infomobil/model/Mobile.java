/*
 * Models one tracked unit: its latest position, speed, direction, addresses, sensor readings and
 * flags, and it also acts as a Google Maps cluster item. getPosition builds a LatLng from the
 * stored coordinates on its first call and then caches it. getTitle and getSnippet return the
 * alias when isPoint is false, and read the attached MarkerOptions when it is true. getMobileGroup
 * searches the shared Config.groupList for the first Group that holds this unit by id. Most fields
 * default to zero, false or empty strings, while options, position and posTimestampStrtime start
 * null.
 */
package com.obvatra.vts.infomobil.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.obvatra.vts.infomobil.util.Config;

import java.util.List;

public class Mobile implements ClusterItem {
    /**
     * Five status codes, 40 through 44; setMobileStatus accepts any int and does not check it
     * against these.
     */
    public static int MOBILE_STATUS_ALL = 40;
    public static int MOBILE_STATUS_MOVING = 41;
    public static int MOBILE_STATUS_ROLANTED = 42;
    public static int MOBILE_STATUS_STABLE = 43;
    public static int MOBILE_STATUS_PASSIVE = 44;

    /**
     * Stored as an int but returned widened to float by getMobileStatus; small codes such as 41
     * convert exactly, so comparing against the int constants still holds.
     */
    private int mobileStatus;

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public float getMobileStatus() {
        return mobileStatus;
    }

    /**
     * Numeric id used for identity: Group.contains and so getMobileGroup match units by this
     * value.
     */
    private long mobile = 0;
    private int activityStatus = 0;
    private String alias = "";
    private String driverInfo = "";
    private float icon_type = 0;
    private float telemetryFlag = 0;
    private float msg_flag = 0;
    private float speedLimit = 0;
    private float posDirectionValue = 0;
    private String posTimestamp = "";
    private float themeIconId = 0;
    private float posSpeed = 0;
    private float posLatitude = 0;
    private float posLongitude = 0;
    private String addr1 = "";
    private String addr2 = "";
    private String lbsCustomerPoint = "";
    private float lbsCustomerPointDistance = 0;
    private String lbsPoint = "";
    private float lbsPointDistance = 0;
    private float kontakDurumu = 0;
    private String sKapi = "";
    private String sIsi1 = "";
    private String sIsi2 = "";
    private String sNem = "";
    private String SDisi3 = "";
    private String iconUri = "";
    private float motorBlokajFlag = 0;
    private float motorBlokajStatus = 0;
    private String speedExceedLimit = "";
    private String speedExceedMax = "";
    private String commId = "";
    private String commDescriptor = "";
    private String garantiBaslangicTarihi = "";
    private String garantiBitisTarihi = "";
    private float rfid_flag = 0;
    /**
     * Stored as int, read back as float through getCihazMontajTuru, like activityStatus.
     */
    private int cihazMontajTuru = 0;
    private float totalDistanceTravelled = 0;

    private String rf_id_type = "";
    private float sabitFlag = 0;
    private boolean isSelected = false;
    private String groupname = "";
    /**
     * Transient, so Java serialization skips it. When set, it supplies the alias fallback in
     * getAlias, and the title and snippet for point markers.
     */
    private transient MarkerOptions options;
    /**
     * Cache for getPosition, built lazily from posLatitude and posLongitude and then kept.
     */
    private LatLng position = null;
    /**
     * Decides where getTitle and getSnippet read from: false uses the alias field, true uses
     * options.
     */
    private Boolean isPoint = false;
    private String posTimestampStrtime;

    /**
     * Relies on the field initializers for defaults; mobileStatus starts at 0, which matches none
     * of the status constants.
     */
    public Mobile() {
    }


    public Boolean getPoint() {
        return isPoint;
    }

    public void setPoint(Boolean point) {
        this.isPoint = point;
    }

    public float getActivityStatus() {
        return activityStatus;
    }

    /**
     * The address getters apply the Config.isNotNull fallback, while many other string getters
     * here, such as getIconUri or getCommId, return the field as is.
     */
    public String getAddr1() {
        if (Config.isNotNull(addr1)) {

            return addr1;
        } else {
            return "";
        }
    }

    public String getAddr2() {
        if (Config.isNotNull(addr2)) {
            return addr2;
        } else {
            return "";
        }
    }

    /**
     * Takma ad yoksa işaretçinin başlığını döner.
     */
    public String getAlias() {
        String retVal;
        if (Config.isNotNull(alias)) {
            retVal = alias;
        } else {
            // The title fallback applies only once options have been set; with neither an accepted
            // alias nor options, the result is an empty string.
            if (this.options != null) {
                retVal = options.getTitle();
            } else {
                retVal = "";
            }

        }
        return retVal;
    }

    /**
     * Adds " - " and the driver info only when driver info passes Config.isNotNull. Example: alias
     * "34 AB 12" with driver info "D1" gives "34 AB 12 - D1", and rejected driver info gives just
     * "34 AB 12". Group.getMobile matches against either form.
     */
    public String getAliasAndDriverInfo() {
        return getAlias() + ((Config.isNotNull(getDriverInfo())) ? " - " + getDriverInfo() : "");
    }

    public float getCihazMontajTuru() {
        return cihazMontajTuru;
    }

    public String getCommDescriptor() {
        return commDescriptor;
    }

    public String getCommId() {
        return commId;
    }

    public String getDriverInfo() {
        if (Config.isNotNull(driverInfo)) {
            return driverInfo;
        } else {
            return "";
        }
    }

    public String getGarantiBaslangicTarihi() {
        return garantiBaslangicTarihi;
    }

    public String getGarantiBitisTarihi() {
        return garantiBitisTarihi;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getIconUri() {
        return iconUri;
    }

    public float getIcon_type() {
        return icon_type;
    }

    public float getKontakDurumu() {
        return kontakDurumu;
    }

    public String getLbsCustomerPoint() {
        return lbsCustomerPoint;
    }

    public float getLbsCustomerPointDistance() {
        return lbsCustomerPointDistance;
    }

    public String getLbsPoint() {
        return lbsPoint;
    }

    public float getLbsPointDistance() {
        return lbsPointDistance;
    }

    public long getMobile() {
        return mobile;
    }

    public float getMotorBlokajFlag() {
        return motorBlokajFlag;
    }

    public float getMotorBlokajStatus() {
        return motorBlokajStatus;
    }

    public float getMsg_flag() {
        return msg_flag;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public float getPosDirectionValue() {
        return posDirectionValue;
    }

    public float getPosLatitude() {
        return posLatitude;
    }

    public float getPosLongitude() {
        return posLongitude;
    }

    @Override
    public LatLng getPosition() {
        // Computed once: later calls to setPosLatitude or setPosLongitude do not move the cached
        // point, because nothing resets it. The floats are widened to double, so 41.1f reads back
        // as about 41.099998474121094.
        if (position == null) {
            position = new LatLng(this.getPosLatitude(), this.getPosLongitude());
        }
        return position;
    }

    public float getPosSpeed() {
        return posSpeed;
    }

    public String getPosTimestamp() {
        return posTimestamp;
    }

    /**
     * Unlike getPosTimestamp, this getter applies the empty-string fallback, because this field
     * starts null rather than empty.
     */
    public String getPosTimestampStrtime() {
        if (Config.isNotNull(posTimestampStrtime)) {
            return posTimestampStrtime;
        } else {
            return "";
        }

    }

    public String getRf_id_type() {
        return rf_id_type;
    }

    public float getRfid_flag() {
        return rfid_flag;
    }

    public String getSDisi3() {
        return SDisi3;
    }

    public String getSIsi1() {
        return sIsi1;
    }

    public String getSIsi2() {
        return sIsi2;
    }

    public String getSKapi() {
        return sKapi;
    }

    public String getSNem() {
        return sNem;
    }

    public float getSabitFlag() {
        return sabitFlag;
    }

    @Override
    public String getSnippet() {
        // Non-point units return the alias field directly, without the options-title fallback that
        // getAlias applies. Points take the snippet from options, so options must be set before a
        // point is clustered.
        if (!isPoint) {
            return alias;
        }
        return options.getSnippet();
    }

    public String getSpeedExceedLimit() {
        return speedExceedLimit;
    }

    public String getSpeedExceedMax() {
        return speedExceedMax;
    }

    public float getSpeedLimit() {
        return speedLimit;
    }

    /**
     * Same rule as getSnippet, reading the options' title instead of their snippet.
     */
    @Override
    public String getTitle() {
        // Reads the alias field directly here too, so an empty alias gives an empty title even
        // when options carry one.
        if (!isPoint) {
            return alias;
        }
        return options.getTitle();
    }

    public float getTelemetryFlag() {
        return telemetryFlag;
    }

    public float getThemeIconId() {
        return themeIconId;
    }

    public float getTotalDistanceTravelled() {
        return totalDistanceTravelled;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Scans Config.groupList in order and returns the first Group whose contains matches this
     * unit's id, or null when none matches; a unit listed in several groups gets only the first
     * one.
     */
    public Group getMobileGroup() {
        List<Group> groups = Config.groupList;
        Group group = null;
        for (Group currentGroup : groups) {
            if (currentGroup.contains(this)) {
                group = currentGroup;
                break;
            }
        }
        return group;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public void setAddr1(String addr1) {
        this.addr1 = addr1;
    }

    public void setAddr2(String addr2) {
        this.addr2 = addr2;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCihazMontajTuru(int cihazMontajTuru) {
        this.cihazMontajTuru = cihazMontajTuru;
    }

    public void setCommDescriptor(String commDescriptor) {
        this.commDescriptor = commDescriptor;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public void setGarantiBaslangicTarihi(String garantiBaslangicTarihi) {
        this.garantiBaslangicTarihi = garantiBaslangicTarihi;
    }

    public void setGarantiBitisTarihi(String garantiBitisTarihi) {
        this.garantiBitisTarihi = garantiBitisTarihi;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setIcon_type(float icon_type) {
        this.icon_type = icon_type;
    }

    public void setKontakDurumu(float kontakDurumu) {
        this.kontakDurumu = kontakDurumu;
    }

    public void setLbsCustomerPoint(String lbsCustomerPoint) {
        this.lbsCustomerPoint = lbsCustomerPoint;
    }

    public void setLbsCustomerPointDistance(float lbsCustomerPointDistance) {
        this.lbsCustomerPointDistance = lbsCustomerPointDistance;
    }

    public void setLbsPoint(String lbsPoint) {
        this.lbsPoint = lbsPoint;
    }

    public void setLbsPointDistance(float lbsPointDistance) {
        this.lbsPointDistance = lbsPointDistance;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public void setMotorBlokajFlag(float motorBlokajFlag) {
        this.motorBlokajFlag = motorBlokajFlag;
    }

    public void setMotorBlokajStatus(float motorBlokajStatus) {
        this.motorBlokajStatus = motorBlokajStatus;
    }

    public void setMsg_flag(float msg_flag) {
        this.msg_flag = msg_flag;
    }

    /**
     * Setting options changes the getAlias fallback and, while isPoint is true, what getTitle and
     * getSnippet return.
     */
    public void setOptions(MarkerOptions options) {
        this.options = options;
    }

    public void setPosDirectionValue(float posDirectionValue) {
        this.posDirectionValue = posDirectionValue;
    }

    /**
     * Has no effect on the cached LatLng once getPosition has already built it.
     */
    public void setPosLatitude(float posLatitude) {
        this.posLatitude = posLatitude;
    }

    public void setPosLongitude(float posLongitude) {
        this.posLongitude = posLongitude;
    }

    public void setPosSpeed(float posSpeed) {
        this.posSpeed = posSpeed;
    }

    public void setPosTimestamp(String posTimestamp) {
        this.posTimestamp = posTimestamp;
    }


    public void setPosTimestampStrtime(String posTimestampStrtime) {
        this.posTimestampStrtime = posTimestampStrtime;
    }

    public void setRf_id_type(String rf_id_type) {
        this.rf_id_type = rf_id_type;
    }

    public void setRfid_flag(float rfid_flag) {
        this.rfid_flag = rfid_flag;
    }

    /**
     * Assigns the capitalised field SDisi3; the parameter name differs from it only in case, so no
     * this qualifier is needed.
     */
    public void setSDisi3(String sDisi3) {
        SDisi3 = sDisi3;
    }

    public void setSIsi1(String sIsi1) {
        this.sIsi1 = sIsi1;
    }

    public void setSIsi2(String sIsi2) {
        this.sIsi2 = sIsi2;
    }

    public void setSKapi(String sKapi) {
        this.sKapi = sKapi;
    }

    public void setSNem(String sNem) {
        this.sNem = sNem;
    }

    public void setSabitFlag(float sabitFlag) {
        this.sabitFlag = sabitFlag;
    }

    /**
     * Selection flag only; nothing in this class reads it apart from isSelected.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSpeedExceedLimit(String speedExceedLimit) {
        this.speedExceedLimit = speedExceedLimit;
    }

    public void setSpeedExceedMax(String speedExceedMax) {
        this.speedExceedMax = speedExceedMax;
    }

    public void setSpeedLimit(float speedLimit) {
        this.speedLimit = speedLimit;
    }

    public void setTelemetryFlag(float telemetryFlag) {
        this.telemetryFlag = telemetryFlag;
    }

    public void setThemeIconId(float themeIconId) {
        this.themeIconId = themeIconId;
    }

    public void setTotalDistanceTravelled(float totalDistanceTravelled) {
        this.totalDistanceTravelled = totalDistanceTravelled;
    }

}
