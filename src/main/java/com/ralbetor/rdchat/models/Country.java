/*
 * Serializable record of one country entry: an int countrySeq plus two name strings, countryKo and
 * countryEn, all set together by the only constructor and changeable later through setters.
 * Because there is no no-argument constructor, creating an instance requires all three values.
 * toString prints all three unquoted.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Country implements Serializable {

	private static final long serialVersionUID = 6729351605266643293L;
	private int countrySeq;
	private String countryKo;
	private String countryEn;

	public Country(int countrySeq, String countryKo, String countryEn) {
		this.countrySeq = countrySeq;
		this.countryKo = countryKo;
		this.countryEn = countryEn;
	}

    public int getCountrySeq() {
        return countrySeq;
    }

    public void setCountrySeq(int countrySeq) {
        this.countrySeq = countrySeq;
    }

    public String getCountryKo() {
		return countryKo;
	}

	public void setCountryKo(String countryKo) {
		this.countryKo = countryKo;
	}

	public String getCountryEn() {
		return countryEn;
	}

	public void setCountryEn(String countryEn) { this.countryEn = countryEn; }

    @Override
    public String toString() {
        return "Country [countrySeq=" + countrySeq + ", countryKo=" + countryKo + ", countryEn=" + countryEn + "]";
    }
}
