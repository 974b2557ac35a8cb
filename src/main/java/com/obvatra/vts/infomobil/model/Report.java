/*
 * Holds one report entry: a float row number and a translated name, whose getter returns the empty
 * string when Config.isNotNull rejects the stored text.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class Report {
	private float rowno=0;
	private String report_name_translated="";
	
	public String getReport_name_translated() {
		return Config.isNotNull(report_name_translated) ? report_name_translated : "";
	}
	public float getRowno() {
		return rowno;
	}
	public void setReport_name_translated(String report_name_translated) {
		this.report_name_translated = report_name_translated;
	}
	public void setRowno(float rowno) {
		this.rowno = rowno;
	}
	
}
