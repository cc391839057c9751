/*
 * Serializable record for one Bbs post as the client holds it: ids, titl and cont text, the
 * registering member sequence with ninm and profileImg, counts for comments, hearts, likes and
 * hates, Yn flags, category and country codes, and media fields such as img, voice and coverImg.
 * Five constructors fill different subsets, from an empty object to a full listing row, and any
 * field a constructor skips keeps its Java default, 0 for ints and null for Strings. Fields ending
 * in Yn are plain Strings that this class never checks. toString prints all twenty-eight fields,
 * quoting the String ones.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Bbs implements Serializable {

    private static final long serialVersionUID = 6729351606266643293L;

    /**
     * seq, bestSeq and bbsSeq are three separate ints; only bbsSeq is set by any constructor, the
     * other two only through setters.
     */
    private int seq;
    /**
     * bestSeq and bestRegDttm are independent of bbsSeq and regDttm; nothing here ties them
     * together or keeps them in step.
     */
    private int bestSeq;
    private int bbsSeq;
    private String titl;
    private String cont;
    private String regDttm;
    private String delYn;
    private String img;
    private int regMbrSeq;
    /**
     * Counters are plain ints with no lower bound; the setters accept any value, including
     * negatives, and nothing recomputes them from other fields.
     */
    private int cmtCnt;
    private int heartCnt;
    private String heartYn;  ///< 자신이 하트눌렀는지!
    private String cmtYn;
    private String ninm;
    private String profileImg;
    private String ctg2;
    private String ctg3;
    private String ctryCd;
    private String ctryCdNm;
    private String link;
    private String bestRegDttm;
    private String voice; // 음성 url
    private String notiYn; // 해당 공지가 최신인지 아닌지 여부 체크용
    private int likeCnt;
    private int hateCnt;
    private String voteYn;
    private String votePossibleYn;
    /**
     * coverImg is separate from img, and neither is validated as a path or link.
     */
    private String coverImg;

    /**
     * Fullest constructor, setting eleven fields including both counts and heartYn; cmtYn, link,
     * category, country and vote fields all stay at their defaults.
     */
    public Bbs(int bbsSeq, String titl, String cont, String regDttm, String img, int regMbrSeq,
               int cmtCnt, int heartCnt, String heartYn, String ninm, String profileImg) {
        this.bbsSeq = bbsSeq;
        this.titl = titl;
        this.cont = cont;
        this.regDttm = regDttm;
        this.img = img;
        this.regMbrSeq = regMbrSeq;
        this.cmtCnt = cmtCnt;
        this.heartCnt = heartCnt;
        this.heartYn = heartYn;
        this.ninm = ninm;
        this.profileImg = profileImg;
    }

    /**
     * Variant without counts or display data, so cmtCnt and heartCnt start at 0 and heartYn, ninm
     * and profileImg at null.
     */
    public Bbs(int bbsSeq, String titl, String cont, String regDttm, String img, int regMbrSeq) {
        this.bbsSeq = bbsSeq;
        this.titl = titl;
        this.cont = cont;
        this.regDttm = regDttm;
        this.img = img;
        this.regMbrSeq = regMbrSeq;
    }

    /**
     * Takes link in place of regMbrSeq, which therefore stays 0 for objects built this way.
     */
    public Bbs(int bbsSeq, String titl, String cont, String regDttm, String img, String link) {
        this.bbsSeq = bbsSeq;
        this.titl = titl;
        this.cont = cont;
        this.regDttm = regDttm;
        this.img = img;
        this.link = link;
    }

    /**
     * No-argument constructor leaving every field at its default so callers can fill the object
     * through setters.
     */
    public Bbs() {
    }

    /**
     * Minimal form carrying only bbsSeq and heartYn, with every other field at its default.
     */
    public Bbs(int bbsSeq, String heartYn) {
        this.bbsSeq = bbsSeq;
        this.heartYn = heartYn;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getBestSeq() {
        return bestSeq;
    }

    public void setBestSeq(int bestSeq) {
        this.bestSeq = bestSeq;
    }

    public int getRegMbrSeq() {
        return regMbrSeq;
    }

    public void setRegMbrSeq(int regMbrSeq) {
        this.regMbrSeq = regMbrSeq;
    }

    public int getCmtCnt() {
        return cmtCnt;
    }

    public void setCmtCnt(int cmtCnt) {
        this.cmtCnt = cmtCnt;
    }

    public int getHeartCnt() {
        return heartCnt;
    }

    public void setHeartCnt(int heartCnt) {
        this.heartCnt = heartCnt;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitl() {
        return titl;
    }

    public void setTitl(String titl) {
        this.titl = titl;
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

    public String getDelYn() {
        return delYn;
    }

    public void setDelYn(String delYn) {
        this.delYn = delYn;
    }

    public int getBbsSeq() {
        return bbsSeq;
    }

    public void setBbsSeq(int bbsSeq) {
        this.bbsSeq = bbsSeq;
    }

    public String getHeartYn() {
        return heartYn;
    }

    public void setHeartYn(String heartYn) {
        this.heartYn = heartYn;
    }

    public String getNinm() {
        return ninm;
    }

    public void setNinm(String ninm) {
        this.ninm = ninm;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public String getCtg2() {
        return ctg2;
    }

    public void setCtg2(String ctg2) {
        this.ctg2 = ctg2;
    }

    public String getCtryCd() {
        return ctryCd;
    }

    public void setCtryCd(String ctryCd) {
        this.ctryCd = ctryCd;
    }

    public String getCtryCdNm() {
        return ctryCdNm;
    }

    public void setCtryCdNm(String ctryCdNm) {
        this.ctryCdNm = ctryCdNm;
    }

    public String getCmtYn() {
        return cmtYn;
    }

    public void setCmtYn(String cmtYn) {
        this.cmtYn = cmtYn;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCtg3() {
        return ctg3;
    }

    public void setCtg3(String ctg3) {
        this.ctg3 = ctg3;
    }

    public String getBestRegDttm() {
        return bestRegDttm;
    }

    public void setBestRegDttm(String bestRegDttm) {
        this.bestRegDttm = bestRegDttm;
    }

    /**
     * 음성파일 url
     */
    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getNotiYn() {
        return notiYn;
    }

    public void setNotiYn(String notiYn) {
        this.notiYn = notiYn;
    }

    /**
     * likeCnt and hateCnt are separate from heartCnt; each counter has its own getter and setter
     * and none derives from another.
     */
    public int getLikeCnt() {
        return likeCnt;
    }

    public int getHateCnt() {
        return hateCnt;
    }

    public String getVoteYn() {
        return voteYn;
    }

    public void setVoteYn(String voteYn) {
        this.voteYn = voteYn;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public void setHateCnt(int hateCnt) {
        this.hateCnt = hateCnt;
    }

    public String getVotePossibleYn() {
        return votePossibleYn;
    }

    public void setVotePossibleYn(String votePossibleYn) {
        this.votePossibleYn = votePossibleYn;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    /**
     * A post whose titl is null prints titl='null', while an empty title prints titl='', so the
     * two are distinguishable in logs.
     */
    @Override
    public String toString() {
        return "Bbs{" +
                "seq=" + seq +
                ", bestSeq=" + bestSeq +
                ", bbsSeq=" + bbsSeq +
                ", titl='" + titl + '\'' +
                ", cont='" + cont + '\'' +
                ", regDttm='" + regDttm + '\'' +
                ", delYn='" + delYn + '\'' +
                ", img='" + img + '\'' +
                ", regMbrSeq=" + regMbrSeq +
                ", cmtCnt=" + cmtCnt +
                ", heartCnt=" + heartCnt +
                ", heartYn='" + heartYn + '\'' +
                ", cmtYn='" + cmtYn + '\'' +
                ", ninm='" + ninm + '\'' +
                ", profileImg='" + profileImg + '\'' +
                ", ctg2='" + ctg2 + '\'' +
                ", ctg3='" + ctg3 + '\'' +
                ", ctryCd='" + ctryCd + '\'' +
                ", ctryCdNm='" + ctryCdNm + '\'' +
                ", link='" + link + '\'' +
                ", bestRegDttm='" + bestRegDttm + '\'' +
                ", voice='" + voice + '\'' +
                ", notiYn='" + notiYn + '\'' +
                ", likeCnt=" + likeCnt +
                ", hateCnt=" + hateCnt +
                ", voteYn='" + voteYn + '\'' +
                ", votePossibleYn='" + votePossibleYn + '\'' +
                ", coverImg='" + coverImg + '\'' +
                '}';
    }
}
