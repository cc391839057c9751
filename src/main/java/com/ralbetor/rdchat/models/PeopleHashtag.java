package com.ralbetor.rdchat.models;

/**
 * One row of a member's hashtag cloud (GET /people/{mbrSeq}/hashtags/some/all): the tag without
 * '#', how often the member used it, and its rank by that count (1 = most used).
 */
public class PeopleHashtag {

    private String hashtag;
    private int cnt;
    private int rank;

    public String getHashtag() {
        return hashtag;
    }

    public int getCnt() {
        return cnt;
    }

    public int getRank() {
        return rank;
    }
}
