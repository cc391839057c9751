/*
 * Serializable record for one Comment: ints bbsSeq, cmtSeq and mbrSeq, the cont text, regDttm,
 * display values profileImg, ninm and ctryCd, and two more strings kd and memo. The class has only
 * the implicit no-argument constructor, so all ten fields are filled through setters, and any not
 * set read 0 for ints and null for Strings. toString prints every field unquoted, so an empty and
 * a null value look alike only by the absence of text.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 447212118256837053L;

	/**
	 * bbsSeq links the comment to a Bbs record by value only; no reference to that object is kept
	 * here.
	 */
	private int bbsSeq;
	private int cmtSeq;
	private int mbrSeq;
	private String cont;
	private String regDttm;
	private String profileImg;
	private String ninm;
	private String ctryCd;
	/**
	 * kd and memo are stored as opaque strings; nothing in this class restricts or reads their
	 * values.
	 */
	private String kd;
	private String memo;
	
	public String getProfileImg() {
		return profileImg;
	}
	public void setProfileImg(String profileImg) {
		this.profileImg = profileImg;
	}
	
	public String getNinm() {
		return ninm;
	}
	public void setNinm(String ninm) {
		this.ninm = ninm;
	}
	
	public int getBbsSeq() {
		return bbsSeq;
	}
	public void setBbsSeq(int bbsSeq) {
		this.bbsSeq = bbsSeq;
	}
	public int getCmtSeq() {
		return cmtSeq;
	}
	public void setCmtSeq(int cmtSeq) {
		this.cmtSeq = cmtSeq;
	}
	public int getMbrSeq() {
		return mbrSeq;
	}
	public void setMbrSeq(int mbrSeq) {
		this.mbrSeq = mbrSeq;
	}
	public String getCont() {
		return cont;
	}
	public void setCont(String cont) {
		this.cont = cont;
	}
	public String getRegDttm() {
		return regDttm;
	}
	public void setRegDttm(String regDttm) {
		this.regDttm = regDttm;
	}

	public String getCtryCd() {
		return ctryCd;
	}

	public void setCtryCd(String ctryCd) {
		this.ctryCd = ctryCd;
	}

	public String getKd() {
		return kd;
	}

	public void setKd(String kd) {
		this.kd = kd;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	@Override
	public String toString() {
		return "Comment [bbsSeq=" + bbsSeq + ", cmtSeq=" + cmtSeq
				+ ", mbrSeq=" + mbrSeq + ", cont=" + cont + ", regDttm="
				+ regDttm + ", profileImg=" + profileImg + ", ninm=" + ninm
				+ ", ctryCd=" + ctryCd + ", kd=" + kd + ", memo=" + memo + "]";
	}

}
