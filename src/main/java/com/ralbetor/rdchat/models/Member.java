/*
 * Holds a member's account, profile, device and activity data as one serializable bean. Each
 * instance field has a plain getter and setter that store and return the value as given, with no
 * validation or normalisation. Keeping related fields consistent, such as ctryCd with ctryCdNm or
 * gcm with googleGcm, is left entirely to callers. There are two constructors: an empty one, and
 * one that seeds only mbrSeq, email and pwd, leaving every other field at its Java default.
 * toString dumps the whole state, expanding the interest-tag array element by element.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;
import java.util.Arrays;

public class Member implements Serializable {
    
    /**
     * An explicit UID keeps serialized members readable after compatible edits such as adding a
     * field. Changing it makes every earlier stream fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6522017826739362932L;
    /**
     * Reads 0 when the empty constructor is used and nothing sets it; the three-argument
     * constructor assigns it directly.
     */
    private int mbrSeq;
    private String email;
    private String pwd;
    private String ninm;
    private int age;
    private String gender;
    private String googleToken;
    private String facebookToken;
    private String facebookId;
    /**
     * gcm and googleGcm are two unrelated fields with separate accessors; writing one leaves the
     * other untouched.
     */
    private String gcm;
    private String regDttm;
    private String lastConnDttm;
    private String img;
    private String interest;
    private String ctryCd;
    private String areaCd;
    private String cityCd;
    private String statCd;
    private String authKey;
    private String dvcTpCd;
    private String dvcNum;
    private String phonNum;
    private String mnfr;
    private String telecom;
    private String telecomNm;
    private String mdelNm;
    private String googleGcm;
    private String ctryCdNm;
    private String cityCdNm;
    private String uuid;
    private String lastPwdUpdDttm;
    private String cont;
    /**
     * Stored separately from mbrSeq and never compared with it or derived from it in this class.
     */
    private int tgtMbrSeq;
    private String tmntYn;
    /**
     * The capitalised name is also the label toString prints ("ForgotPwd="), so renaming the field
     * changes that log text too.
     */
    private String ForgotPwd;

    public String getForgotPwd() {
        return ForgotPwd;
    }

    public void setForgotPwd(String forgotPwd) {
        // No "this." is needed because the parameter forgotPwd differs in case from the field.
        // Java names are case sensitive, so the field is not shadowed.
        ForgotPwd = forgotPwd;
    }
    
    /**
     * Reads stage, which is declared further down the class. Java lets methods refer to fields
     * declared later in the class body.
     */
    public int getStage() {
        return stage;
    }
    
    public void setStage(int stage) {
        this.stage = stage;
    }
    
    private String blockYn;
    
    /**
     * Null until set. The setter keeps the caller's array and the getter returns that same
     * reference, so changing an element on either side changes this member's state without any
     * setter call.
     */
    private String[] mbrInterestTag;
    /**
     * These four counters start at 0. Nothing in this class increments them; they change only when
     * a caller passes a new total to the setter.
     */
    private int voltCount;
    private int feedCount;
    private int commentCount;
    private int heartCount;
    //  Stage 단계
    private int stage;
    //    자기소개
    private String intd;
    //  아이템 구분
    private String itemPremium;
    //  Firebase UID
    private String firebaseChatUid;
    /**
     * The only long among the numeric fields. It is 0 by default, and the accessors pass it
     * through without any conversion.
     */
    private long itemPremiumDday;
    //	메가폰에 자기광고 Flag
    private String selfMegaphoneYN;

    public String getSelfMegaphoneYN() {
        return selfMegaphoneYN;
    }

    public void setSelfMegaphoneYN(String selfMegaphoneYN) {
        this.selfMegaphoneYN = selfMegaphoneYN;
    }

    public String getFirebaseChatUid() {
        return firebaseChatUid;
    }

    public void setFirebaseChatUid(String firebaseChatUid) {
        this.firebaseChatUid = firebaseChatUid;
    }

    public int getVoltCount() {
        return voltCount;
    }
    
    public void setVoltCount(int voltCount) {
        this.voltCount = voltCount;
    }
    
    public int getFeedCount() {
        return feedCount;
    }
    
    public void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }
    
    public int getCommentCount() {
        return commentCount;
    }
    
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
    
    public int getHeartCount() {
        return heartCount;
    }
    
    public void setHeartCount(int heartCount) {
        this.heartCount = heartCount;
    }
    
    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGcm() {
        return this.gcm;
    }

    public void setGcm(String gcm) {
        this.gcm = gcm;
    }

    public String getGoogleToken() {
        return this.googleToken;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    public String getFacebookToken() {
        return this.facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public int getMbrSeq() {
        return this.mbrSeq;
    }

    public void setMbrSeq(int mbrSeq) {
        this.mbrSeq = mbrSeq;
    }

    /**
     * Must be written out because declaring the three-argument constructor removes Java's implicit
     * no-argument one; without this, "new Member()" would not compile.
     */
    public Member() {
    }

    /**
     * Seeds only these three fields. Every other field stays at its default: strings and the tag
     * array are null, and ints and the long are 0. For example, new Member(7, e, p).getAge()
     * returns 0.
     */
    public Member(int mbrSeq, String email, String pwd) {
        this.mbrSeq = mbrSeq;
        this.email = email;
        this.pwd = pwd;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return this.pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNinm() {
        return this.ninm;
    }

    public void setNinm(String ninm) {
        this.ninm = ninm;
    }

    public String getRegDttm() {
        return this.regDttm;
    }

    public void setRegDttm(String regDttm) {
        this.regDttm = regDttm;
    }

    public String getStatCd() {
        return this.statCd;
    }

    public void setStatCd(String statCd) {
        this.statCd = statCd;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getDvcTpCd() {
        return this.dvcTpCd;
    }

    public void setDvcTpCd(String dvcTpCd) {
        this.dvcTpCd = dvcTpCd;
    }

    public String getDvcNum() {
        return this.dvcNum;
    }

    public void setDvcNum(String dvcNum) {
        this.dvcNum = dvcNum;
    }

    public String getPhonNum() {
        return this.phonNum;
    }

    public void setPhonNum(String phonNum) {
        this.phonNum = phonNum;
    }

    public String getMnfr() {
        return this.mnfr;
    }

    public void setMnfr(String mnfr) {
        this.mnfr = mnfr;
    }

    public String getTelecom() {
        return telecom;
    }

    public void setTelecom(String telecom) {
        this.telecom = telecom;
    }

    public String getTelecomNm() {
        return this.telecomNm;
    }

    public void setTelecomNm(String telecomNm) {
        this.telecomNm = telecomNm;
    }

    public String getMdelNm() {
        return this.mdelNm;
    }

    public void setMdelNm(String mdelNm) {
        this.mdelNm = mdelNm;
    }

    public String getGoogleGcm() {
        return this.googleGcm;
    }

    public void setGoogleGcm(String googleGcm) {
        this.googleGcm = googleGcm;
    }

    public String getCtryCd() {
        return ctryCd;
    }

    public void setCtryCd(String ctryCd) {
        this.ctryCd = ctryCd;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAreaCd() {
        return areaCd;
    }

    public void setAreaCd(String areaCd) {
        this.areaCd = areaCd;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getLastConnDttm() {
        return lastConnDttm;
    }

    public void setLastConnDttm(String lastConnDttm) {
        this.lastConnDttm = lastConnDttm;
    }

    public String getCityCd() {
        return cityCd;
    }

    public void setCityCd(String cityCd) {
        this.cityCd = cityCd;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public int getTgtMbrSeq() {
        return tgtMbrSeq;
    }

    public void setTgtMbrSeq(int tgtMbrSeq) {
        this.tgtMbrSeq = tgtMbrSeq;
    }

    public String[] getMbrInterestTag() {
        return mbrInterestTag;
    }

    public void setMbrInterestTag(String[] mbrInterestTag) {
        this.mbrInterestTag = mbrInterestTag;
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

    public String getBlockYn() {
        return blockYn;
    }

    public void setBlockYn(String blockYn) {
        this.blockYn = blockYn;
    }

    public String getTmntYn() {
        return tmntYn;
    }

    public void setTmntYn(String tmntYn) {
        this.tmntYn = tmntYn;
    }

    public String getLastPwdUpdDttm() {
        return lastPwdUpdDttm;
    }

    public void setLastPwdUpdDttm(String lastPwdUpdDttm) {
        this.lastPwdUpdDttm = lastPwdUpdDttm;
    }

    public String getIntd() {
        return intd;
    }

    public void setIntd(String intd) {
        this.intd = intd;
    }

    /**
     * These one-line accessors behave exactly like the multi-line ones above: a direct read and a
     * direct write, with no checks.
     */
    public String getItemPremium() { return itemPremium; }

    public void setItemPremium(String itemPremium) { this.itemPremium = itemPremium; }

    public long getItemPremiumDday() { return itemPremiumDday; }

    public void setItemPremiumDday(long itemPremiumDday) { this.itemPremiumDday = itemPremiumDday; }

    /**
     * Covers every instance field, in an order that differs from declaration. Strings print inside
     * single quotes. The tag array goes through Arrays.toString, so {"a","b"} prints as [a, b] and
     * a null array prints as null, rather than an identity hash.
     */
    @Override
    public String toString() {
        return "Member{" +
                "mbrSeq=" + mbrSeq +
                ", email='" + email + '\'' +
                ", pwd='" + pwd + '\'' +
                ", ninm='" + ninm + '\'' +
                ", age=" + age +
                ", gender='" + gender + '\'' +
                ", googleToken='" + googleToken + '\'' +
                ", facebookToken='" + facebookToken + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", gcm='" + gcm + '\'' +
                ", regDttm='" + regDttm + '\'' +
                ", lastConnDttm='" + lastConnDttm + '\'' +
                ", img='" + img + '\'' +
                ", interest='" + interest + '\'' +
                ", ctryCd='" + ctryCd + '\'' +
                ", areaCd='" + areaCd + '\'' +
                ", cityCd='" + cityCd + '\'' +
                ", statCd='" + statCd + '\'' +
                ", authKey='" + authKey + '\'' +
                ", dvcTpCd='" + dvcTpCd + '\'' +
                ", dvcNum='" + dvcNum + '\'' +
                ", phonNum='" + phonNum + '\'' +
                ", mnfr='" + mnfr + '\'' +
                ", telecom='" + telecom + '\'' +
                ", telecomNm='" + telecomNm + '\'' +
                ", mdelNm='" + mdelNm + '\'' +
                ", googleGcm='" + googleGcm + '\'' +
                ", ctryCdNm='" + ctryCdNm + '\'' +
                ", cityCdNm='" + cityCdNm + '\'' +
                ", uuid='" + uuid + '\'' +
                ", lastPwdUpdDttm='" + lastPwdUpdDttm + '\'' +
                ", cont='" + cont + '\'' +
                ", tgtMbrSeq=" + tgtMbrSeq +
                ", tmntYn='" + tmntYn + '\'' +
                ", ForgotPwd='" + ForgotPwd + '\'' +
                ", blockYn='" + blockYn + '\'' +
                ", mbrInterestTag=" + Arrays.toString(mbrInterestTag) +
                ", voltCount=" + voltCount +
                ", feedCount=" + feedCount +
                ", commentCount=" + commentCount +
                ", heartCount=" + heartCount +
                ", itemPremium='" + itemPremium + '\'' +
                ", itemPremiumDday=" + itemPremiumDday +
                ", selfMegaphoneYN='" + selfMegaphoneYN + '\'' +
                ", stage=" + stage +
                ", intd='" + intd + '\'' +
                ", firebaseChatUid='" + firebaseChatUid + '\'' +
                '}';
    }

}
