package com.ralbetor.rdchat.models;

/**
 * One row of the member's volt history (GET /member/volts), parsed by Gson from the row's keys:
 * cl ("+" added, "-" spent), qty, memo and regDttm ("yyyy-MM-dd HH:mm:ss").
 */
public class Volt {

    private String cl;
    private int qty;
    private String memo;
    private String regDttm;

    public String getCl() {
        return cl;
    }

    public int getQty() {
        return qty;
    }

    public String getMemo() {
        return memo;
    }

    public String getRegDttm() {
        return regDttm;
    }
}
