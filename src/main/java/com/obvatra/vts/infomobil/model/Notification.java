/*
 * Carries one event notification for a tracked unit as a flat bean: who is notified and in which
 * language, the event code, text and three values, the position fix, and place names with
 * distances to nearby points. Every field starts as the empty string or zero, so a property that
 * was never set reads back as that default rather than null. The getters for alias, eventCodeDesc,
 * lbsLocation and posTimeStamp pass the value through Config.isNotNull and return the empty string
 * when that check fails. All other getters return exactly what was last set, including null. Each
 * method reads or changes only its own field.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class Notification {	
	private String nofityUsername="";
	private String notifyLang="";
	private long mobile=0;
	private String alias="";
	/**
	 * Held as a float although its setter takes an int, which Java widens on assignment, so ints
	 * beyond 2^24 in magnitude may not be held exactly: 16777217 reads back as 16777216.
	 */
	private float alarmStatus=0;
	/**
	 * Filled from an int by setRowno, with the same widening to float and the same precision limit
	 * as alarmStatus.
	 */
	private float rowno=0;
	private String recordTimeStamp="";
	private String eventCode="";
	private String eventCodeDesc="";
	private String eventDescription="";
	private String eventValue1="";
	private String eventValue2="";
	private String eventValue3="";
	private String posTimeStamp="";
	private float posLatitude=0;
	private float posLongitude=0;
	private float posSpeed=0;
	/**
	 * Text form of the heading, while posDirectionValue holds a number. Neither setter updates the
	 * other, so callers must keep the two in step themselves.
	 */
	private String posDirection="";
	private String lbsLocation="";
	private String lbsCountry="";
	private String lbsCity="";
	private String lbsTown="";
	private String lbsDistrict="";
	private String lbsStreet="";
	private String lbsPoint="";
	private float lbsPointDistance=0;
	private String lbsPointHeading="";
	private String lbsCustPoint="";	
	private float lbsCustPointDistance=0;
	private String lbsCustPointHeading="";
	private float transactionRowno=0;
	private float posAltitude=0;
	/**
	 * Kept apart from alias, so setting one never changes the other. Unlike getAlias, its getter
	 * returns the stored value with no Config.isNotNull fallback.
	 */
	private String aliasCopy = "";
	private float inWorkingRange=0;
	private float yolSpeedLimit=0;
	private float yolTrafficSpeed=0;
	private float posDirectionValue=0;
	

	public float getAlarmStatus() {
		return alarmStatus;
	}
	public String getAlias() {
		// Falls back to the empty string when Config.isNotNull rejects the stored alias. For the
		// same input, getAliasCopy would return the raw value.
		return Config.isNotNull(alias) ? alias : "";
	}	
	public String getAliasCopy() {
		return aliasCopy;
	}
	public String getEventCode() {
		return eventCode;
	}
	public String getEventCodeDesc() {
		return Config.isNotNull(eventCodeDesc) ? eventCodeDesc : "";
	}
	public String getEventDescription() {
		return eventDescription;
	}
	public String getEventValue1() {
		return eventValue1;
	}
	public String getEventValue2() {
		return eventValue2;
	}
	public String getEventValue3() {
		return eventValue3;
	}
	public float getInWorkingRange() {
		return inWorkingRange;
	}
	public String getLbsCity() {
		return lbsCity;
	}
	public String getLbsCountry() {
		return lbsCountry;
	}
	public String getLbsCustPoint() {
		return lbsCustPoint;
	}
	public float getLbsCustPointDistance() {
		return lbsCustPointDistance;
	}
	public String getLbsCustPointHeading() {
		return lbsCustPointHeading;
	}
	public String getLbsDistrict() {
		return lbsDistrict;
	}
	/**
	 * lokasyon alir, null deger gelirse bos dondurur.
	 */
	public String getLbsLocation() {
		return Config.isNotNull(lbsLocation) ? lbsLocation : "";
	}
	public String getLbsPoint() {
		return lbsPoint;
 	}
	public float getLbsPointDistance() {
		return lbsPointDistance;
	}
	public String getLbsPointHeading() {
		return lbsPointHeading;
	}
	public String getLbsStreet() {
		return lbsStreet;
	}
	public String getLbsTown() {
		return lbsTown;
	}
	public long getMobile() {
		return mobile;
	}
	public String getNofityUsername() {
		return nofityUsername;
	}
	public String getNotifyLang() {
		return notifyLang;
	}
	public float getPosAltitude() {
		return posAltitude;
	}
	public String getPosDirection() {
		return posDirection;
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
	 * tarih alir, null deger gelirse bos dondurur.
	 */
	public String getPosTimeStamp() {
		return Config.isNotNull(posTimeStamp) ? posTimeStamp : "";
	}
	public String getRecordTimeStamp() {
		return recordTimeStamp;
	}	
	public float getRowno() {
		return rowno;
	}
	public float getTransactionRowno() {
		return transactionRowno;
	}
	public float getYolSpeedLimit() {
		return yolSpeedLimit;
	}
	public float getYolTrafficSpeed() {
		return yolTrafficSpeed;
	}
	/**
	 * The int is widened to float here; see alarmStatus for the precision limit that follows.
	 */
	public void setAlarmStatus(int alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setAliasCopy(String aliasCopy) {
		this.aliasCopy = aliasCopy;
	}
	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}
	public void setEventCodeDesc(String eventCodeDesc) {
		this.eventCodeDesc = eventCodeDesc;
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
	public void setEventValue3(String eventValue3) {
		this.eventValue3 = eventValue3;
	}
	public void setInWorkingRange(float inWorkingRange) {
		this.inWorkingRange = inWorkingRange;
	}
	public void setLbsCity(String lbsCity) {
		this.lbsCity = lbsCity;
	}
	public void setLbsCountry(String lbsCountry) {
		this.lbsCountry = lbsCountry;
	}
	public void setLbsCustPoint(String lbsCustPoint) {
		this.lbsCustPoint = lbsCustPoint;
	}
	public void setLbsCustPointDistance(float lbsCustPointDistance) {
		this.lbsCustPointDistance = lbsCustPointDistance;
	}
	public void setLbsCustPointHeading(String lbsCustPointHeading) {
		this.lbsCustPointHeading = lbsCustPointHeading;
	}
	public void setLbsDistrict(String lbsDistrict) {
		this.lbsDistrict = lbsDistrict;
	}
	/**
	 * Stored as given, so a value set here is kept and is only replaced by the empty string on
	 * read, in getLbsLocation.
	 */
	public void setLbsLocation(String lbsLocation) {
		this.lbsLocation = lbsLocation;
	}
	public void setLbsPoint(String lbsPoint) {
		this.lbsPoint = lbsPoint;
	}
	public void setLbsPointDistance(float lbsPointDistance) {
		this.lbsPointDistance = lbsPointDistance;
	}
	public void setLbsPointHeading(String lbsPointHeading) {
		this.lbsPointHeading = lbsPointHeading;
	}
	public void setLbsStreet(String lbsStreet) {
		this.lbsStreet = lbsStreet;
	}
	public void setLbsTown(String lbsTown) {
		this.lbsTown = lbsTown;
	}
	/**
	 * mobile is a long, so values past the int range are kept exactly, unlike the float-typed row
	 * numbers.
	 */
	public void setMobile(long mobile) {
		this.mobile = mobile;
	}
	public void setNofityUsername(String nofityUsername) {
		this.nofityUsername = nofityUsername;
	}
	public void setNotifyLang(String notifyLang) {
		this.notifyLang = notifyLang;
	}
	public void setPosAltitude(float posAltitude) {
		this.posAltitude = posAltitude;
	}
	public void setPosDirection(String posDirection) {
		this.posDirection = posDirection;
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
	/**
	 * Stored as given; the fallback to the empty string happens only on read, in getPosTimeStamp.
	 */
	public void setPosTimeStamp(String posTimeStamp) {
		this.posTimeStamp = posTimeStamp;
	}
	public void setRecordTimeStamp(String recordTimeStamp) {
		this.recordTimeStamp = recordTimeStamp;
	}	
	/**
	 * Accepts only an int, while setTransactionRowno takes a float directly; both values end up in
	 * float fields.
	 */
	public void setRowno(int rowno) {
		this.rowno = rowno;
	}
	public void setTransactionRowno(float transactionRowno) {
		this.transactionRowno = transactionRowno;
	}
	public void setYolSpeedLimit(float yolSpeedLimit) {
		this.yolSpeedLimit = yolSpeedLimit;
	}
	public void setYolTrafficSpeed(float yolTrafficSpeed) {
		this.yolTrafficSpeed = yolTrafficSpeed;
	}	
}
