/*
 * Serializable record for one member, holding a numeric mbrSeq, an int age, string attributes with
 * code and display-name pairs for country and city, a boolean presence flag, an email and a
 * firebaseChatUid string. Every field is private and has a direct getter and setter. None of the
 * setters copies, trims or checks its argument, so null strings pass straight through and toString
 * prints them as null. The fixed serialVersionUID lets previously serialized instances be read
 * back as long as field types stay compatible.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class People implements Serializable {

    /**
     * Changing this value makes streams written under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5159497395708783714L;
    /**
     * One of only two int fields, along with age; it reads 0 until it is set.
     */
    private int mbrSeq;
    private String ninm;
    private int age;
    private String gender;
    private String img;
    private String interest;
    private String ctryCd;
    private String cityCd;
    private String ctryCdNm;
    private String cityCdNm;
    private String intd;
    private String favoriteYn;
    /**
     * This is a primitive boolean, so it reads false until set and cannot represent an unknown
     * state.
     */
    private boolean presence;
    private String email;
    private String firebaseChatUid;

    public String getFavoriteYn() {
        return favoriteYn;
    }
    public void setFavoriteYn(String favoriteYn) {
        this.favoriteYn = favoriteYn;
    }
    public String getIntd() {
        return intd;
    }
    public void setIntd(String intd) {
        this.intd = intd;
    }
    public String getNinm() {
        return ninm;
    }
    public void setNinm(String ninm) {
        this.ninm = ninm;
    }
    public int getMbrSeq() {
        return mbrSeq;
    }
    public void setMbrSeq(int mbrSeq) {
        this.mbrSeq = mbrSeq;
    }
    public int getAge() {
        return age;
    }
    public void setAge(int age) {
        this.age = age;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getInterest() {
        return interest;
    }
    public void setInterest(String interest) {
        this.interest = interest;
    }
    public String getCtryCd() {
        return ctryCd;
    }
    public void setCtryCd(String ctryCd) {
        this.ctryCd = ctryCd;
    }
    public String getCityCd() {
        return cityCd;
    }
    public void setCityCd(String cityCd) {
        this.cityCd = cityCd;
    }
    public String getCtryCdNm() {
        return ctryCdNm;
    }
    public void setCtryCdNm(String ctryCdNm) {
        this.ctryCdNm = ctryCdNm;
    }
    public String getCityCdNm() {
        return cityCdNm;
    }
    public void setCityCdNm(String cityCdNm) {
        this.cityCdNm = cityCdNm;
    }
    public boolean isPresence() {
        return presence;
    }
    public void setPresence(boolean presence) {
        this.presence = presence;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getFirebaseChatUid() {
        return firebaseChatUid;
    }
    public void setFirebaseChatUid(String firebaseChatUid) {
        this.firebaseChatUid = firebaseChatUid;
    }
    /**
     * Wraps every string field in single quotes and leaves the two ints and the boolean bare; a
     * null string therefore prints as 'null' in quotes, for example ninm='null'.
     */
    @Override
    public String toString() {
        return "People{" +
                "mbrSeq=" + mbrSeq +
                ", ninm='" + ninm + '\'' +
                ", age=" + age +
                ", gender='" + gender + '\'' +
                ", img='" + img + '\'' +
                ", interest='" + interest + '\'' +
                ", ctryCd='" + ctryCd + '\'' +
                ", cityCd='" + cityCd + '\'' +
                ", ctryCdNm='" + ctryCdNm + '\'' +
                ", cityCdNm='" + cityCdNm + '\'' +
                ", intd='" + intd + '\'' +
                ", favoriteYn='" + favoriteYn + '\'' +
                ", presence=" + presence +
                ", email='" + email + '\'' +
                ", firebaseChatUid='" + firebaseChatUid + '\'' +
                '}';
    }
}
