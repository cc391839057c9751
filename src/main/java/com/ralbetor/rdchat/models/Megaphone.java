/*
 * Carries one megaphone entry as a serializable bean of eighteen private fields. Each getter and
 * setter stores and returns its value unchanged, so nothing is validated, trimmed or derived here.
 * Paired fields such as ctryCd and ctryCdNm, or cityCd and cityCdNm, are stored independently, and
 * setting one never updates the other. toString renders every field for logging.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Megaphone implements Serializable {
    /**
     * A fixed UID keeps instances written before a compatible edit readable; changing it makes
     * earlier serialized megaphones fail to deserialize.
     */
    private static final long serialVersionUID = 5789623791088439645L;
    
    /**
     * 히스토리 Seq
     */
    private int historySeq;
    
    public int getHistorySeq() {
        return historySeq;
    }
    
    public void setHistorySeq(int historySeq) {
        this.historySeq = historySeq;
    }
    
    /**
     * Fields are declared next to their accessors rather than at the top of the class. Java allows
     * any order, so moving a declaration changes nothing at runtime.
     */
    private String cityCd;

    public String getCityCd() {
        return cityCd;
    }

    public void setCityCd(String cityCd) {
        this.cityCd = cityCd;
    }

    private String ninm;

    public String getNinm() {
        return ninm;
    }

    public void setNinm(String ninm) {
        this.ninm = ninm;
    }

    /**
     * 메인키
     */
    private int bbsSeq;
    
    public int getBbsSeq() {
        return bbsSeq;
    }

    public void setBbsSeq(int bbsSeq) {
        this.bbsSeq = bbsSeq;
    }

    /**
     * 이미지
     */
    private String img;
    
    public String getImg() {
        return img;
    }
    
    public void setImg(String img) {
        this.img = img;
    }
    
    /**
     * 등록회원시퀀스
     */
    private int regMbrSeq;

    public int getRegMbrSeq() {
        return regMbrSeq;
    }

    public void setRegMbrSeq(int regMbrSeq) {
        this.regMbrSeq = regMbrSeq;
    }

    /**
     * 국가명
     */
    private String ctryCdNm;

    public String getCtryCdNm() {
        return ctryCdNm;
    }

    public void setCtryCdNm(String ctryCdNm) {
        this.ctryCdNm = ctryCdNm;
    }

    /**
     * 도시명
     */
    private String cityCdNm;

    public String getCityCdNm() {
        return cityCdNm;
    }

    public void setCityCdNm(String cityCdNm) {
        this.cityCdNm = cityCdNm;
    }

    /**
     * history text
     */
    private String cont;
    
    public String getCont() {
        return cont;
    }
    
    public void setCont(String cont) {
        this.cont = cont;
    }

    /**
     * history desc
     */
    private String kd;

    public String getKd() {
        return kd;
    }

    public void setKd(String kd) {
        this.kd = kd;
    }

    /**
     * history memo
     */
    private String memo;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * history folder
     */
    private String folder;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * history category
     */
    private String ctg2;

    public String getCtg2() {
        return ctg2;
    }

    public void setCtg2(String ctg2) {
        this.ctg2 = ctg2;
    }

    /**
     * 성별
     */
    private String genderFg;

    public String getGenderFg() {
        return genderFg;
    }

    public void setGenderFg(String genderFg) {
        this.genderFg = genderFg;
    }

    /**
     * 국가코드
     */
    private String ctryCd;

    public String getCtryCd() {
        return ctryCd;
    }

    public void setCtryCd(String ctryCd) {
        this.ctryCd = ctryCd;
    }

    /**
     * 국가구분
     */
    private String ctryFg;

    public String getCtryFg() {
        return ctryFg;
    }

    public void setCtryFg(String ctryFg) {
        this.ctryFg = ctryFg;
    }

    /**
     * 보이스메시지
     */
    private String voice;

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * 발송자 접속유무
     */
    private boolean presence;

    public boolean isPresence() {
        return presence;
    }

    public void setPresence(boolean presence) {
        this.presence = presence;
    }

    /**
     * Covers every field, but in an order that differs from declaration. Strings are wrapped in
     * single quotes, so a null img prints as img='null' and an empty one as img=''. Ints and the
     * boolean print bare; for example, historySeq 5 gives "Megaphone{historySeq=5, bbsSeq=0, ...".
     */
    @Override
    public String toString() {
        return "Megaphone{" +
                "historySeq=" + historySeq +
                ", bbsSeq=" + bbsSeq +
                ", img='" + img + '\'' +
                ", regMbrSeq=" + regMbrSeq +
                ", ctryCdNm='" + ctryCdNm + '\'' +
                ", cityCdNm='" + cityCdNm + '\'' +
                ", cont='" + cont + '\'' +
                ", kd='" + kd + '\'' +
                ", memo='" + memo + '\'' +
                ", folder='" + folder + '\'' +
                ", ctg2='" + ctg2 + '\'' +
                ", ctryCd='" + ctryCd + '\'' +
                ", cityCd='" + cityCd + '\'' +
                ", ctryFg='" + ctryFg + '\'' +
                ", genderFg='" + genderFg + '\'' +
                ", ninm='" + ninm + '\'' +
                ", voice='" + voice + '\'' +
                ", presence=" + presence +
                '}';
    }
}
