/*
 * Holds one alarm record in mutable fields that are read and written through plain getters and
 * setters, with no logic beyond storing values.
 */
package com.obvatra.vts.infomobil.model;

public class Alarm {
	/**
	 * The only long field; every other numeric field here is a float, and this matches the long id
	 * that Mobile uses.
	 */
	private long mobile;
	private String alarm_type;
	private float exception_no;
	private float xcoor;
	private float ycoor;
	private float distance;
	private String notify_username;
	private float active_flag;
	/**
	 * Kept as text; nothing here parses it or checks its format.
	 */
	private String time_stamp;

	/**
	 * Sets every number to zero and every string to empty, so a new instance returns no null until
	 * a setter stores one.
	 */
	public Alarm() {
		mobile = 0;
		alarm_type = "";
		exception_no = 0;
		xcoor = 0;
		ycoor = 0;
		distance = 0;
		notify_username = "";
		active_flag = 0;
		time_stamp = "";
	}

	public float getActive_flag() {
		return active_flag;
	}

	public String getAlarm_type() {
		return alarm_type;
	}

	public float getDistance() {
		return distance;
	}

	public float getException_no() {
		return exception_no;
	}

	public long getMobile() {
		return mobile;
	}

	public String getNotify_username() {
		return notify_username;
	}

	public String getTime_stamp() {
		return time_stamp;
	}

	public float getXcoor() {
		return xcoor;
	}

	public float getYcoor() {
		return ycoor;
	}

	public void setActive_flag(float active_flag) {
		this.active_flag = active_flag;
	}

	public void setAlarm_type(String alarm_type) {
		this.alarm_type = alarm_type;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setException_no(float exception_no) {
		this.exception_no = exception_no;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}

	public void setNotify_username(String notify_username) {
		this.notify_username = notify_username;
	}

	public void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}

	public void setXcoor(float xcoor) {
		this.xcoor = xcoor;
	}

	public void setYcoor(float ycoor) {
		this.ycoor = ycoor;
	}
}
