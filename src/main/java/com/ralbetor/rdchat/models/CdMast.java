/*
 * Serializable holder for a CdMast entry made of four Strings: mastCd, mastCdNm, mastCdDesc and
 * delYn, each with a plain getter and setter. delYn is stored as given and never interpreted here,
 * so any filtering on it happens in callers. toString prints all four fields unquoted.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class CdMast implements Serializable {
	private static final long serialVersionUID = -1669095758292785630L;
	private String mastCd;
	private String mastCdNm;
	private String mastCdDesc;
	private String delYn;
	
	public String getMastCd() {
		return mastCd;
	}
	public void setMastCd(String mastCd) {
		this.mastCd = mastCd;
	}
	public String getMastCdNm() {
		return mastCdNm;
	}
	public void setMastCdNm(String mastCdNm) {
		this.mastCdNm = mastCdNm;
	}
	public String getMastCdDesc() {
		return mastCdDesc;
	}
	public void setMastCdDesc(String mastCdDesc) {
		this.mastCdDesc = mastCdDesc;
	}
	public String getDelYn() {
		return delYn;
	}
	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}
	@Override
	public String toString() {
		return "CdMast [mastCd=" + mastCd + ", mastCdNm=" + mastCdNm
				+ ", mastCdDesc=" + mastCdDesc + ", delYn=" + delYn + "]";
	}

}
