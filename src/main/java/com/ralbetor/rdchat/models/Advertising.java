/*
 * Serializable holder for one Advertising record: an int adSeq, two comment strings named
 * adCommentKo and adCommentEn, and a registration time regDttm. Every field is read and written
 * through plain getters and setters, and toString prints all four fields.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Advertising implements Serializable {
	private int adSeq;
	private String adCommentKo;
	private String adCommentEn;
	/**
	 * Kept as an unparsed String, so no date format is enforced or checked here.
	 */
	private String regDttm;
	
	public int getAdSeq() {
		return adSeq;
	}
	public void setAdSeq(int adSeq) {
		this.adSeq = adSeq;
	}
	public String getAdCommentKo() {
		return adCommentKo;
	}
	public void setAdCommentKo(String adCommentKo) {
		this.adCommentKo = adCommentKo;
	}
	public String getAdCommentEn() {
		return adCommentEn;
	}
	public void setAdCommentEn(String adCommentEn) {
		this.adCommentEn = adCommentEn;
	}
	public String getRegDttm() {
		return regDttm;
	}
	public void setRegDttm(String regDttm) {
		this.regDttm = regDttm;
	}
	@Override
	public String toString() {
		return "Advertising [adSeq=" + adSeq + ", adCommentKo=" + adCommentKo
				+ ", adCommentEn=" + adCommentEn + ", regDttm=" + regDttm + "]";
	}
}
