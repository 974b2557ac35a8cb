/*
 * Snapshot of one tracked unit: position, speed and heading, status flags held as floats, sensor
 * strings, address and driver text, point names with distances, and the group name. Every field
 * starts as the empty string or zero. Getters for aciklama, alias, driverInfo, groupname,
 * lbsCustomerPoint, lbsPoint and posTimestampStrtime return the empty string when Config.isNotNull
 * rejects the stored value. Every other getter returns the field as set. Setters only assign, so
 * this class keeps no two fields consistent with each other.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class SingleMobile {
	/**
	 * These five capitalised string fields default to empty and their getters return them
	 * unguarded, so a null set here comes back as null.
	 */
	private String SIsi1 = "";
	private String SKapi = "";
	private String SDisi3 = "";
	private String SIsi2 = "";
	private String SNem = "";
	private String addr1 = "";
	private String addr2 = "";
	private String commId = "";
	private float activityStatus = 0;
	private float posLatitude = 0;
	private float posLongitude = 0;
	private float posSpeed = 0;
	/**
	 * A second timestamp string beside posTimestamp. The two are set separately, and only this
	 * one's getter falls back to the empty string when Config.isNotNull rejects the value.
	 */
	private String posTimestampStrtime = "";
	private String alias = "";
	private String iconUri = "";
	private float posDirectionValue = 0;
	/**
	 * Flag fields such as this one, telemetryFlag, kontakDurumu, motorBlokajFlag and sabitFlag
	 * hold float values that default to 0. Comparing them with ints works through widening, for
	 * example 1 == 1.0f is true.
	 */
	private float msg_flag = 0;
	private String posTimestamp = "";
	private float telemetryFlag = 0;
	private float kontakDurumu = 0;
	private float motorBlokajFlag = 0;
	private String aciklama = "";
	private float speedLimit = 0;
	/**
	 * driver_info bilgisini tutar.
	 */
	private String driverInfo = "";
	private float themeIconId = 0;
	private float cihazMontajTuru = 0;
	/**
	 * Lokasyon bilgisini tutar.
	 */
	private String lbsLocation = "";
	/**
	 * Toplam seyahat edilen mesafeyi tutar.
	 */
	private float totalDistanceTravelled = 0;
	
	/**
	 * Nokta bilgisini tutar.
	 */
	private String lbsPoint = "";
	/**
	 * Nokta uzakligini tutar.
	 */
	private float lbsPointDistance = 0;
	/**
	 * musteri noktasini tutar.
	 */
	private String lbsCustomerPoint = "";
	/**
	 * Musteri noktasinin uzakligini tutar.
	 */
	private float lbsCustomerPointDistance = 0;
	private float sabitFlag=0;
	
	private float icon_type=0;
	
	/**
	 * aracin motor blokaj durumunu tutar.
	 */
	private float motorBlokajStatus=0;
	
	private String groupname = "";
	/**
	 * A long, so values beyond the int range are held exactly.
	 */
	private long mobile = 0;
	
	public String getAciklama() {
		return Config.isNotNull(aciklama) ? aciklama: "";
	}	
	public float getActivityStatus() {
		return activityStatus;
	}
	public String getAddr1() {
		return addr1;
	}
	public String getAddr2() {
		return addr2;
	}
	public String getAlias() {
		return Config.isNotNull(alias) ? alias: "";
	}
	public float getCihazMontajTuru() {
		return cihazMontajTuru;
	}
	public String getCommId() {
		return commId;
	}
	public String getDriverInfo() {
		return Config.isNotNull(driverInfo) ? driverInfo : "";
	}	
	public String getGroupname() {
		return Config.isNotNull(groupname) ? groupname : "";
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
		return Config.isNotNull(lbsCustomerPoint) ? lbsCustomerPoint: "";
	}
	public float getLbsCustomerPointDistance() {
		return lbsCustomerPointDistance;
	}
	/**
	 * Unlike getLbsPoint and getLbsCustomerPoint, this returns the field without the
	 * Config.isNotNull fallback.
	 */
	public String getLbsLocation() {
		return lbsLocation;
	}
	public String getLbsPoint() {
		return Config.isNotNull(lbsPoint) ? lbsPoint: "";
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
	public float getPosDirectionValue() {
		return posDirectionValue;
	}
	public float getPosLatitude() {
		return posLatitude;
	}
	public float getPosLongitude() {
		return posLongitude;
	}
	public float getPosSpeed() {
		return posSpeed;
	}
	/**
	 * Returns the raw posTimestamp; getPosTimestampStrtime is the timestamp getter that falls back
	 * to the empty string.
	 */
	public String getPosTimestamp() {
		return posTimestamp;
	}
	public String getPosTimestampStrtime() {
		return Config.isNotNull(posTimestampStrtime) ? posTimestampStrtime : "";
	}	
	public String getSDisi3() {
		return SDisi3;
	}
	
	public String getSIsi1() {
		return SIsi1;
	}
	public String getSIsi2() {
		return SIsi2;
	}
	
	public String getSKapi() {
		return SKapi;
	}
	
	public String getSNem() {
		return SNem;
	}
	
	public float getSabitFlag() {
		return sabitFlag;
	}
	public float getSpeedLimit() {
		return speedLimit;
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

	public void setAciklama(String aciklama) {
		this.aciklama = aciklama;
	}
	
	public void setActivityStatus(float activityStatus) {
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
	public void setCihazMontajTuru(float cihazMontajTuru) {
		this.cihazMontajTuru = cihazMontajTuru;
	}
	public void setCommId(String commId) {
		this.commId = commId;
	}
	public void setDriverInfo(String driverInfo) {
		this.driverInfo = driverInfo;
	}	
	
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}
	public void setIcon_type(float icon_type) {
		this.icon_type=icon_type;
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
	public void setPosDirectionValue(float posDirectionValue) {
		this.posDirectionValue = posDirectionValue;
	}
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
	public void setSDisi3(String sDisi3) {
		// Plain assignment reaches the field because the parameter name differs from SDisi3 only
		// in the case of its first letter. The same holds for the other S-prefixed setters.
		SDisi3 = sDisi3;
	}
	public void setSIsi1(String sIsi1) {
		SIsi1 = sIsi1;
	}
	
	public void setSIsi2(String sIsi2) {
		SIsi2 = sIsi2;
	}
	public void setSKapi(String sKapi) {
		SKapi = sKapi;
	}
	public void setSNem(String sNem) {
		SNem = sNem;
	}
	public void setSabitFlag(float sabitFlag) {
		this.sabitFlag = sabitFlag;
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
}
