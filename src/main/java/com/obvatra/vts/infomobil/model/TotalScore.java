/*
 * Aggregates an int score and an int error count with a list of MobileScore entries. The list is
 * created empty in the constructor, so getLg is non-null until setLg stores another reference.
 */
package com.obvatra.vts.infomobil.model;

import java.util.ArrayList;
import java.util.List;

public class TotalScore {
	List<MobileScore> lg;
	private int score=0;
	private int errorCount=0;
	
	public TotalScore() {
		lg= new ArrayList<MobileScore>();	
	}
	public int getErrorCount() {
		return errorCount;
	}
	public List<MobileScore> getLg() {
		return lg;
	}
	public int getScore() {
		return score;
	}
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
	/**
	 * Stores the reference as given; passing null makes getLg return null.
	 */
	public void setLg(List<MobileScore> lg) {
		this.lg = lg;
	}
	public void setScore(int score) {
		this.score = score;
	}	
}
