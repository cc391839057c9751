/*
 * Holds one notification record as a serializable bean of thirteen fields. Each field has a plain
 * getter and setter with no checks, and no field is derived from another. The two message strings,
 * notiMsgKo and notiMsgEn, must each be set on their own, as must the readYn and viewYn flags.
 * toString renders every field for logging.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure. Adding,
 * removing or renaming a member changes that value, and earlier serialized notifications then fail
 * with InvalidClassException.
 */
public class Notification implements Serializable {
	private int seq;
	private int mbrSeq;
	/**
	 * Accepts any int with no range check and reads 0 until set.
	 */
	private int notiType;
	private int bbsSeq;
	private String profileImg;
	private String bbsImg;
	/**
	 * readYn and viewYn are independent; setting one never changes the other.
	 */
	private String readYn;
	private String viewYn;
	private String regDttm;
	private String notiMsgKo;
	private String notiMsgEn;
	private int actMbrSeq;
	private String actMbrNickName;

	public int getSeq() {
		return this.seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public int getMbrSeq() {
		return this.mbrSeq;
	}
	public void setMbrSeq(int mbrSeq) {
		this.mbrSeq = mbrSeq;
	}
	public int getNotiType() {
		return this.notiType;
	}
	public void setNotiType(int notiType) {
		this.notiType = notiType;
	}
	public int getBbsSeq() {
		return this.bbsSeq;
	}
	public void setBbsSeq(int bbsSeq) {
		this.bbsSeq = bbsSeq;
	}
	public String getProfileImg() {
		return this.profileImg;
	}
	public void setProfileImg(String profileImg) {
		this.profileImg = profileImg;
	}
	public String getBbsImg() { return bbsImg; }
	public void setBbsImg(String bbsImg) { this.bbsImg = bbsImg; }
	public String getReadYn() {
		return this.readYn;
	}
	public void setReadYn(String readYn) {
		this.readYn = readYn;
	}
	public String getViewYn() {
		return this.viewYn;
	}
	public void setViewYn(String viewYn) {
		this.viewYn = viewYn;
	}
	public String getRegDttm() {
		return this.regDttm;
	}
	public void setRegDttm(String regDttm) {
		this.regDttm = regDttm;
	}
	public String getNotiMsgKo() {
		return this.notiMsgKo;
	}
	public void setNotiMsgKo(String notiMsgKo) {
		this.notiMsgKo = notiMsgKo;
	}
	public String getNotiMsgEn() {
		return this.notiMsgEn;
	}
	public void setNotiMsgEn(String notiMsgEn) {
		this.notiMsgEn = notiMsgEn;
	}
	public int getActMbrSeq() {
		return this.actMbrSeq;
	}
	public void setActMbrSeq(int actMbrSeq) {
		this.actMbrSeq = actMbrSeq;
	}
	public String getActMbrNickName() {
		return this.actMbrNickName;
	}
	public void setActMbrNickName(String actMbrNickName) {
		this.actMbrNickName = actMbrNickName;
	}
    /**
     * Quotes every string field except actMbrNickName, which prints bare. A null nickname
     * therefore shows as actMbrNickName=null, while a null profileImg shows as profileImg='null'.
     */
    @Override
    public String toString() {
        return "Notification{" +
                "seq=" + seq +
                ", mbrSeq=" + mbrSeq +
                ", notiType=" + notiType +
                ", bbsSeq=" + bbsSeq +
                ", profileImg='" + profileImg + '\'' +
                ", bbsImg='" + bbsImg + '\'' +
                ", readYn='" + readYn + '\'' +
                ", viewYn='" + viewYn + '\'' +
                ", regDttm='" + regDttm + '\'' +
                ", notiMsgKo='" + notiMsgKo + '\'' +
                ", notiMsgEn='" + notiMsgEn + '\'' +
                ", actMbrSeq=" + actMbrSeq +
                ", actMbrNickName=" + actMbrNickName +
                '}';
    }
}
