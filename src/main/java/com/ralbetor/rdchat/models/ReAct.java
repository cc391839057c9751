/*
 * Serializable record holding an int type, an img string, three int sequence ids (seq, mbrSeq and
 * bbsSeq), a regDttm string, ninm, tmntYn and ctryCd. All fields are set and read through plain
 * accessors, with no checks and no defaults beyond Java's 0 and null.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class ReAct implements Serializable {

	private static final long serialVersionUID = -7833618611753597737L;
	
	private int type;
	private String img;
	private int seq;
	private int mbrSeq;
	private int bbsSeq;
	/**
	 * Kept as a String, so no parsing or format check happens in this class.
	 */
	private String regDttm;
	private String ninm;
	private String tmntYn;
	private String ctryCd;
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getImg() {
		return img;
	}
	
	public void setImg(String img) {
		this.img = img;
	}
	
	public int getSeq() {
		return seq;
	}
	
	public void setSeq(int seq) {
		this.seq = seq;
	}
	
	public int getMbrSeq() {
		return mbrSeq;
	}
	
	public void setMbrSeq(int mbrSeq) {
		this.mbrSeq = mbrSeq;
	}
	
	public int getBbsSeq() {
		return bbsSeq;
	}
	
	public void setBbsSeq(int bbsSeq) {
		this.bbsSeq = bbsSeq;
	}
	
	public String getRegDttm() {
		return regDttm;
	}
	
	public void setRegDttm(String regDttm) {
		this.regDttm = regDttm;
	}
	
	public String getNinm() {
		return ninm;
	}
	
	public void setNinm(String ninm) {
		this.ninm = ninm;
	}
	
	public String getTmntYn() {
		return tmntYn;
	}
	
	public void setTmntYn(String tmntYn) {
		this.tmntYn = tmntYn;
	}
	
	public String getCtryCd() {
		return ctryCd;
	}
	
	public void setCtryCd(String ctryCd) {
		this.ctryCd = ctryCd;
	}

	/**
	 * Prints seq, mbrSeq and bbsSeq first and type last, which differs from the field declaration
	 * order; every string is printed unquoted.
	 */
	@Override
	public String toString() {
		return "ReAct [seq=" + seq + ", mbrSeq=" + mbrSeq + ", bbsSeq="
				+ bbsSeq + ", regDttm=" + regDttm + ", ninm=" + ninm
				+ ", tmntYn=" + tmntYn + ", ctryCd=" + ctryCd + ", img=" + img
				+ ", type=" + type + "]";
	}
	
}
