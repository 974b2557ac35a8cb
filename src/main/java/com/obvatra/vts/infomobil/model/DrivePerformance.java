/*
 * Holds one user's driving score beside the company average. It also holds the user's row position
 * out of a total row count and a list of PerformanceEvent entries.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

public class DrivePerformance {
	private int userRowNumber;
	private int totalRow;
	private String alias;
	private int userScore;
	private int avgCompanyScore;

	/**
	 * Starts as an empty ArrayList so getEvents has a list before setEvents runs; setEvents
	 * replaces this reference and copies nothing.
	 */
	List<PerformanceEvent> events = new ArrayList<PerformanceEvent>();

	public DrivePerformance() {
		alias = "";
		userScore = 0;
		avgCompanyScore = 0;
		userRowNumber = 0;
		totalRow = 0;
	}

	/**
	 * Falls back to an empty string when Config.isNotNull rejects the alias.
	 */
	public String getAlias() {
		if (Config.isNotNull(alias)) {

			return alias;
		} else {
			return "";
		}
	}

	public int getAvgCompanyScore() {
		return avgCompanyScore;
	}

	public List<PerformanceEvent> getEvents() {
		return events;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public int getUserRowNumber() {
		return userRowNumber;
	}

	public int getUserScore() {
		return userScore;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAvgCompanyScore(int avgScore) {
		this.avgCompanyScore = avgScore;
	}

	public void setEvents(List<PerformanceEvent> events) {
		this.events = events;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}

	public void setUserRowNumber(int userRowNo) {
		this.userRowNumber = userRowNo;
	}

	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}

}
