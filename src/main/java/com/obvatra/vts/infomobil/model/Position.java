/*
 * Describes one reported position, with latitude and longitude as floats and location, event code,
 * event description, speed and timestamp as strings, each starting empty or zero. Only getLocation
 * substitutes the empty string, when Config.isNotNull rejects the value. The other getters return
 * what was set.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class Position {
	private float latitude=0;
	private float longitude=0;
	/**
	 * Pozisyonun lokasyon bilgisi.
	 */
	private String location="";
	/**
	 * Pozisyonun olay kodu.
	 */
	private String eventCode="";
	/**
	 * Eventin aciklamasi.
	 */
	private String eventDescription="";
	/**
	 * pos hizi bilgisi.
	 */
	private String posSpeed="";
	/**
	 * pozisyon tarihi.
	 */
	private String pos_time_stamp="";
	
	public String getEventCode() {
		return eventCode;
	}
	public String getEventDescription() {
		return eventDescription;
	}
	public float getLatitude() {
		return latitude;
	}
	/**
	 * lokasyon alir, null deger gelirse bos dondurur.
	 */
	public String getLocation() {
		return Config.isNotNull(location) ? location : "";
	}
	public float getLongitude() {
		return longitude;
	}
	/**
	 * Speed is kept as text, so this returns it exactly as the setter received it, with no unit
	 * conversion or number formatting.
	 */
	public String getPosSpeed() {
		return posSpeed;
	}
	public String getPos_time_stamp() {
		return pos_time_stamp;
	}
	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}
	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public void setPosSpeed(String posSpeed) {
		this.posSpeed = posSpeed;
	}
	public void setPos_time_stamp(String pos_time_stamp) {
		this.pos_time_stamp = pos_time_stamp;
	}
}
