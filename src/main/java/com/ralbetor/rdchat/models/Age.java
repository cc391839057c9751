/*
 * Serializable wrapper around a single int, AgeSeq, readable and replaceable through its accessor
 * pair.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Age implements Serializable {

	private static final long serialVersionUID = 6729351605266643293L;
	private int AgeSeq;

	/**
	 * This is the only constructor, so every caller must supply the value up front.
	 */
	public Age(int ageSeq) {
		this.AgeSeq = ageSeq;
	}
	public int getAgeSeq() {
		return AgeSeq;
	}

	public void setAgeSeq(int ageSeq) {
		AgeSeq = ageSeq;
	}
	@Override
	public String toString() {
		return "Age [AgeSeq=" + AgeSeq + "]";
	}

}
