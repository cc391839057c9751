/*
 * Serializable holder for one BlockMember entry: img, ninm, the int tgtMbrSeq and ctryCd, all with
 * plain accessors. toString prints the four fields unquoted, so a null field prints as null and an
 * empty one prints as nothing between separators.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class BlockMember implements Serializable{
	
	private static final long serialVersionUID = -5296769784176234208L;
	private String img;
	private String ninm;
	private int tgtMbrSeq;
	private String ctryCd;
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getNinm() {
		return ninm;
	}
	public void setNinm(String ninm) {
		this.ninm = ninm;
	}
	public int getTgtMbrSeq() {
		return tgtMbrSeq;
	}
	public void setTgtMbrSeq(int tgtMbrSeq) {
		this.tgtMbrSeq = tgtMbrSeq;
	}
	public String getCtryCd() {
		return ctryCd;
	}
	public void setCtryCd(String ctryCd) {
		this.ctryCd = ctryCd;
	}

	@Override
	public String toString() {
		return "BlockMember [img=" + img + ", ninm=" + ninm + ", tgtMbrSeq="
				+ tgtMbrSeq + ", ctryCd=" + ctryCd + "]";
	}
}
