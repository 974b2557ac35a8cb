/*
 * Holds one scored event for a unit: its alias, event name and int score, plus two float measures.
 * The getters round these measures to whole numbers on the way out, while the setters keep the raw
 * values.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PerformanceEvent {

	private String alias="";	
	private String eventName="";	
	private float scm_value=0;
	private int score=0;
	private float scp_ratio=0;
	
	
	public float getScm_value() {
		// Widens the float to double and rounds half up to zero decimals, away from zero on ties:
		// 2.5 gives 3.0, 2.4 gives 2.0 and -2.5 gives -3.0. NaN or infinity makes the BigDecimal
		// constructor throw NumberFormatException.
		return new BigDecimal(scm_value).setScale(0, RoundingMode.HALF_UP).floatValue();
	}
	public float getScp_ratio() {
		return new BigDecimal(scp_ratio).setScale(0, RoundingMode.HALF_UP).floatValue();
	}
	public String getAlias() {
		return Config.isNotNull(alias) ? alias : "";
	}	
	public String getEventName() {
		return Config.isNotNull(eventName) ? eventName : "";
	}
	public int getScore() {
		return score;
	}	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public void setScm_value(float scm_value) {
		this.scm_value = scm_value;
	}	
	public void setScore(int score) {
		this.score = score;
	}
	public void setScp_ratio(float scp_ratio) {
		this.scp_ratio = scp_ratio;
	}
	
}
