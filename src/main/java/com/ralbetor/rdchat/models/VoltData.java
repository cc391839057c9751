/*
 * Serializable holder for an int voltCd, two strings titl and instu, and an int voltQty, with
 * plain accessors that store whatever they are given.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class VoltData implements Serializable {
	
	private static final long serialVersionUID = 4883534956175422557L;
	
	private int voltCd;
	private String titl;
	private String instu;
	/**
	 * Reads 0 until set; the setter accepts any int, including negatives.
	 */
	private int voltQty;

	public int getVoltCd() {
		return voltCd;
	}

	public void setVoltCd(int voltCd) {
		this.voltCd = voltCd;
	}

	public String getTitl() {
		return titl;
	}

	public void setTitl(String titl) {
		this.titl = titl;
	}

	public String getInstu() {
		return instu;
	}

	public void setInstu(String instu) {
		this.instu = instu;
	}

	public int getVoltQty() {
		return voltQty;
	}

	public void setVoltQty(int voltQty) {
		this.voltQty = voltQty;
	}

	/**
	 * Prints the four fields in declaration order without quoting the strings.
	 */
	@Override
	public String toString() {
		return "VoltData [voltCd=" + voltCd + ", titl=" + titl + ", instu="
				+ instu + ", voltQty=" + voltQty + "]";
	}
}
