/*
 * Serializable pair of version values: an int verCd and a String verNm, each with a plain getter
 * and setter.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class AppVersion implements Serializable{
	
	private static final long serialVersionUID = -7780830746694937109L;
	private int verCd;
	private String verNm;

	public int getVerCd() {
		return verCd;
	}

	public void setVerCd(int verCd) {
		this.verCd = verCd;
	}

	public String getVerNm() {
		return verNm;
	}

	public void setVerNm(String verNm) {
		this.verNm = verNm;
	}
}
