/*
 * Holds one score type, with an id and a name, and safe-drive and eco-drive values that default to
 * zero. It can also carry a list of further Score objects, attached through setScores.
 */
package com.obvatra.vts.infomobil.model;

import java.util.List;

public class Score {
	private float scoreTypeId=0;
	private String scoreTypeName="";
	/**
	 * Starts null; setScores stores the given list reference itself, so later changes to that list
	 * show here.
	 */
	private List<Score> scoreList;
	private float safeDriveScore=0;
	private float ecoDriveScore=0;
	
	
	public float getEcoDriveScore() {
		return ecoDriveScore;
	}
	public float getSafeDriveScore() {
		return safeDriveScore;
	}
	public float getScoreTypeId() {
		return scoreTypeId;
	}
	public String getScoreTypeName() {
		return scoreTypeName;
	}
	public void setEcoDriveScore(float ecoDriveScore) {
		this.ecoDriveScore = ecoDriveScore;
	}
	public void setSafeDriveScore(float safeDriveScore) {
		this.safeDriveScore = safeDriveScore;
	}
	public void setScoreTypeId(float scoreTypeId) {
		this.scoreTypeId = scoreTypeId;
	}
	public void setScoreTypeName(String scoreTypeName) {
		this.scoreTypeName = scoreTypeName;
	}
	/**
	 * The method name differs from the field name scoreList, but it assigns that field and nothing
	 * else.
	 */
	public void setScores(List<Score> scoreList) {
		this.scoreList = scoreList;
	}
	
	

}
