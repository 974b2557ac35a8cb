/*
 * Groups reports under an id and a translated name. The list of reports is created empty in the
 * constructor, so getReport is non-null until setReport stores another reference.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

public class ReportGroup {
	private float rgId=0;
	private String rg_name_translated="";
	List<Report> report;
	
	public ReportGroup() {
		this.report = new ArrayList<Report>();
	}
	/**
	 * Returns the live list, not a copy, so adding or removing through it changes this group
	 * directly.
	 */
	public List<Report> getReport() {
		return report;
	}
	public float getRgId() {
		return rgId;
	}
	public String getRg_name_translated() {
		return Config.isNotNull(rg_name_translated) ? rg_name_translated : "";
	}
	/**
	 * Stores the given reference itself; passing null makes getReport return null.
	 */
	public void setReport(List<Report> report) {
		this.report = report;
	}
	public void setRgId(float rgId) {
		this.rgId = rgId;
	}
	public void setRg_name_translated(String rg_name_translated) {
		this.rg_name_translated = rg_name_translated;
	}
	
		
}
