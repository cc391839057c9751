/*
 * Serializable region entry with an int regionSeq, an int countrySeq and two name strings,
 * regionKo and regionEn, plus plain accessors.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Region implements Serializable {
    private static final long serialVersionUID = 6729351605266643293L;
    private int regionSeq;
    private int countrySeq;
    private String regionKo;
    private String regionEn;

    public Region() {
    }

    /**
     * Sets the sequence and both names but leaves countrySeq at 0, so callers that need it must
     * call setCountrySeq afterwards.
     */
    public Region(int regionSeq, String regionKo, String regionEn) {
        this.regionSeq = regionSeq;
        this.regionKo = regionKo;
        this.regionEn = regionEn;
    }

    public int getRegionSeq() {
        return regionSeq;
    }

    public void setRegionSeq(int regionSeq) {
        this.regionSeq = regionSeq;
    }

    public int getCountrySeq() {
        return countrySeq;
    }

    public void setCountrySeq(int countrySeq) {
        this.countrySeq = countrySeq;
    }

    public String getRegionKo() {
        return regionKo;
    }

    public void setRegionKo(String regionKo) {
        this.regionKo = regionKo;
    }

    public String getRegionEn() {
        return regionEn;
    }

    public void setRegionEn(String regionEn) {
        this.regionEn = regionEn;
    }

    /**
     * Lists regionSeq and both names only; countrySeq does not appear in the output.
     */
    @Override
    public String toString() {
        return "Region [regionSeq=" + regionSeq  + ", regionKo=" + regionKo + ", regionEn=" + regionEn + "]";
    }
}
