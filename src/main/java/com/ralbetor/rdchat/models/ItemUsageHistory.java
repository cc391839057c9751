/*
 * Holds one item-usage record as a serializable value object. Its six fields are each read and
 * written through their own getter and setter, with no validation and no derived values, and
 * toString renders them for logging.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class ItemUsageHistory implements Serializable {

    /**
     * Keeping this value unchanged lets default Java serialization read streams written before a
     * compatible change; altering it makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String cl;
    private int qty;
    private String memo;
    private String regDttm;
    private int prcKrw;
    private float prcUsd;
    public String getCl() {
        return cl;
    }
    public void setCl(String cl) {
        this.cl = cl;
    }
    public int getQty() {
        return qty;
    }
    public void setQty(int qty) {
        this.qty = qty;
    }
    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public String getRegDttm() {
        return regDttm;
    }
    public void setRegDttm(String regDttm) {
        this.regDttm = regDttm;
    }
    public int getPrcKrw() {
        return prcKrw;
    }
    public void setPrcKrw(int prcKrw) {
        this.prcKrw = prcKrw;
    }
    public float getPrcUsd() {
        return prcUsd;
    }
    public void setPrcUsd(float prcUsd) {
        this.prcUsd = prcUsd;
    }
    @Override
    public String toString() {
        // Prints the fields unquoted, in declaration order. The float goes through Float.toString,
        // so a prcUsd of 2 appears as "2.0", and a null memo appears as the text null.
        return "ItemUsageHistory [cl=" + cl + ", qty=" + qty + ", memo=" + memo + ", regDttm=" + regDttm + ", prcKrw="
                + prcKrw + ", prcUsd=" + prcUsd + "]";
    }
}
