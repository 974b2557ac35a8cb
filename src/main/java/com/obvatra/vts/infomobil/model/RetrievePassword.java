/*
 * Result of a password retrieval request: a float status plus an error text and a data text.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class RetrievePassword {
	/**
	 * Islem durumu, baslangic degeri -1.
	 */
	private float status=-1;
	/**
	 *  Hata mesaji.
	 */
	private String errorDesc;
	/**
	 *  Donen veri.
	 */
	private String data;
	
	/**
	 * errorDesc and data have no initializer, so they start null. Their getters return the empty
	 * string whenever Config.isNotNull rejects the stored value.
	 */
	public String getData() {
		return Config.isNotNull(data) ? data : "";
	}
	public String getErrorDesc() {
		return Config.isNotNull(errorDesc) ? errorDesc : "";
	}
	public float getStatus() {
		return status;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
	public void setStatus(float status) {
		this.status = status;
	}
}
