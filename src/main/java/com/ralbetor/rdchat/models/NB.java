/*
 * Holds one entry's title, content, registration data, counters and author display fields, and
 * implements Parcelable so Android can move it between components. writeToParcel and
 * readFromParcel are a matched pair. A parcel stores values by position only, with no field names,
 * so the reader must take the same types in the same order the writer produced them. The framework
 * rebuilds instances through CREATOR, which calls the Parcel constructor, which delegates to
 * readFromParcel.
 */
package com.ralbetor.rdchat.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NB implements Parcelable {
    
    
    /**
     * seq
     */
    private int bbsSeq;
    
    public int getBbsSeq() {
        return bbsSeq;
    }
    
    public void setBbsSeq(int bbsSeq) {
        this.bbsSeq = bbsSeq;
    }
    
    /**
     * 제목
     */
    private String titl;

    public String getTitl() {
        return titl;
    }
    
    public void setTitl(String titl) {
        this.titl = titl;
    }
    
    /**
     * 내용
     */
    private String cont;
    
    public String getCont() {
        return cont;
    }
    
    public void setCont(String cont) {
        this.cont = cont;
    }
    
    /**
     * 등록일자
     */
    private String regDttm;
    
    public String getRegDttm() {
        return regDttm;
    }
    
    public void setRegDttm(String regDttm) {
        this.regDttm = regDttm;
    }
    
    /**
     * 삭제여부
     */
    private String delYn;

    public String getDelYn() {
        return delYn;
    }
    
    public void setDelYn(String delYn) {
        this.delYn = delYn;
    }
    
    /**
     * img
     */
    private String img;
    
    public String getImg() {
        return img;
    }
    
    public void setImg(String img) {
        this.img = img;
    }
    
    /**
     * 등록자시퀀스
     */
    private int regMbrSeq;

    public int getRegMbrSeq() {
        return regMbrSeq;
    }
    
    public void setRegMbrSeq(int regMbrSeq) {
        this.regMbrSeq = regMbrSeq;
    }
    
    /**
     * 댓글 카운트
     */
    private int cmtCnt;

    public int getCmtCnt() {
        return cmtCnt;
    }
    
    public void setCmtCnt(int cmtCnt) {
        this.cmtCnt = cmtCnt;
    }
    
    /**
     * 느낌 카운트
     */
    private int heartCnt;
    /**
     * @return the heartCnt
     */
    public int getHeartCnt() {
        return heartCnt;
    }
    /**
     * @param heartCnt the heartCnt to set
     */
    public void setHeartCnt(int heartCnt) {
        this.heartCnt = heartCnt;
    }
    
    /**
     * 느낌 여부
     */
    private String heartYn;
    /**
     * @return the heartYn
     */
    public String getHeartYn() {
        return heartYn;
    }
    /**
     * @param heartYn the heartYn to set
     */
    public void setHeartYn(String heartYn) {
        this.heartYn = heartYn;
    }
    
    private String ninm;

	public String getNinm() {
		return this.ninm;
	}
	public void setNinm(String ninm) {
		this.ninm = ninm;
	}
	
	private String profileImg;
	
	public String getProfileImg() {
		return this.profileImg;
	}
	public void setProfileImg(String profileImg) {
		this.profileImg = profileImg;
	}
	/**
     * category
     */
    private String ctg2;
    
    public String getCtg2() {
        return ctg2;
    }
    
    public void setCtg2(String ctg2) {
        this.ctg2 = ctg2;
    }
    
    /**
     * Returning 0 declares no special contents such as file descriptors, which matches a parcel
     * that holds only ints and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The write order is bbsSeq, then nine strings from titl to ctg2, then regMbrSeq, cmtCnt and
     * heartCnt. regMbrSeq is written after the strings even though it is declared before them. Any
     * new field must go into the same slot here and in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bbsSeq);
        dest.writeString(titl);
        dest.writeString(cont);
        dest.writeString(regDttm);
        dest.writeString(delYn);
        dest.writeString(img);
        dest.writeString(heartYn);
        dest.writeString(ninm);
        dest.writeString(profileImg);
        dest.writeString(ctg2);
        dest.writeInt(regMbrSeq);
        dest.writeInt(cmtCnt);
        dest.writeInt(heartCnt);
    }
    
    /**
     * Leaves every field at its default (ints 0, strings null) so callers can fill it through the
     * setters.
     */
    public NB() {
    }
    public NB(Parcel parcel){
        readFromParcel(parcel);
    }
    
    /**
     * Mirrors writeToParcel step by step. Swapping two strings, such as heartYn and ninm, silently
     * puts each value in the other's field. Reading an int where a string was written misaligns
     * every later read.
     */
    private void readFromParcel(Parcel parcel) {
        bbsSeq = parcel.readInt();
        titl = parcel.readString();
        cont = parcel.readString();
        regDttm = parcel.readString();
        delYn = parcel.readString();
        img = parcel.readString();
        heartYn = parcel.readString();
        ninm = parcel.readString();
        profileImg = parcel.readString();
        ctg2 = parcel.readString();
        regMbrSeq = parcel.readInt();
        cmtCnt = parcel.readInt();
        heartCnt = parcel.readInt();
    }
    
    /**
     * Android locates this through a public static final field named CREATOR. Renaming it or
     * making it non-static stops the framework from rebuilding NB instances.
     */
    public static final Creator<NB> CREATOR = new Creator<NB>() {
        @Override
        public NB createFromParcel(Parcel parcel) {
            return new NB(parcel);
        }
        
        // Returns an array of nulls of the requested length; the framework fills it afterwards.
        @Override
        public NB[] newArray(int size) {
            return new NB[size];
        }
    };
}
