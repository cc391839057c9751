package com.ralbetor.rdchat.models;

/**
 * One chat partner of the member's roster (GET /member/roster/mbrSeq/{mbrSeq}), parsed by Gson:
 * the partner's member seq, nickname and profile image file name.
 */
public class RosterInfo {

    private int mbrSeq;
    private String ninm;
    private String img;

    public int getMbrSeq() {
        return mbrSeq;
    }

    public String getNinm() {
        return ninm;
    }

    public String getImg() {
        return img;
    }
}
