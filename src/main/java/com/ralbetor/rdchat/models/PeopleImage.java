/*
 * Serializable holder that pairs an int bbsSeq with an img string and three category strings, ctg1
 * to ctg3, exposed through plain getters and setters with no checks.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class PeopleImage implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across builds whose fields remain
     * compatible.
     */
    private static final long serialVersionUID = -3812554520553905272L;
    private int bbsSeq;
    private String img;
    private String ctg1;
    private String ctg2;
    private String ctg3;
    public int getBbsSeq() {
        return bbsSeq;
    }
    public void setBbsSeq(int bbsSeq) {
        this.bbsSeq = bbsSeq;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getCtg1() {
        return ctg1;
    }
    public void setCtg1(String ctg1) {
        this.ctg1 = ctg1;
    }
    public String getCtg2() {
        return ctg2;
    }
    public void setCtg2(String ctg2) {
        this.ctg2 = ctg2;
    }
    public String getCtg3() {
        return ctg3;
    }
    public void setCtg3(String ctg3) {
        this.ctg3 = ctg3;
    }

    /**
     * Quotes each string field and prints bbsSeq bare; a fresh instance prints bbsSeq=0 and each
     * string as 'null'.
     */
    @Override
    public String toString() {
        return "PeopleImage{" +
                "bbsSeq=" + bbsSeq +
                ", img='" + img + '\'' +
                ", ctg1='" + ctg1 + '\'' +
                ", ctg2='" + ctg2 + '\'' +
                ", ctg3='" + ctg3 + '\'' +
                '}';
    }
}
