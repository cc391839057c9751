/*
 * Serializable record for one Item: itemSeq, two name strings, itemImg, itemQty, itemInstu,
 * itemType and itemPeriod as ints, itemCode, the delYn and useYn flags, regDttm, and two prices,
 * prcKrw as an int and prcUsd as a float. Instances start empty through the implicit constructor
 * and are filled field by field. Nothing validates ranges, so quantity, period and both prices
 * accept zero or negative values. toString prints all fourteen fields unquoted.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Item implements Serializable{
	private int itemSeq;
	private String itemNameKo;
	private String itemNameEn;
	private String itemImg;
	private int itemQty;
	private String itemInstu;
	/**
	 * itemType and itemPeriod are raw ints whose meaning is not defined in this class; any value
	 * is accepted.
	 */
	private int itemType;
	private int itemPeriod;
	private String itemCode;
	/**
	 * delYn and useYn are independent String flags; setting one never changes the other.
	 */
	private String delYn;
	private String useYn;
	private String regDttm;
	private int prcKrw;
	/**
	 * Unlike prcKrw, which holds whole numbers, prcUsd is a float, so fractional amounts are
	 * binary approximations: 0.1f is not exactly 0.1, though toString prints the shortest decimal
	 * form, for example 1.99 for 1.99f.
	 */
	private float prcUsd;
	
	public int getItemSeq() {
		return itemSeq;
	}
	public void setItemSeq(int itemSeq) {
		this.itemSeq = itemSeq;
	}
	public String getItemNameKo() {
		return itemNameKo;
	}
	public void setItemNameKo(String itemNameKo) { this.itemNameKo = itemNameKo; }
	public String getItemNameEn() {
		return itemNameEn;
	}
	public void setItemNameEn(String itemNameEn) { this.itemNameEn = itemNameEn; }
	public String getItemImg() {
		return itemImg;
	}
	public void setItemImg(String itemImg) {
		this.itemImg = itemImg;
	}
	public int getItemQty() {
		return itemQty;
	}
	public void setItemQty(int itemQty) {
		this.itemQty = itemQty;
	}
	public String getItemInstu() {
		return itemInstu;
	}
	public void setItemInstu(String itemInstu) { this.itemInstu = itemInstu; }
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public int getItemPeriod() {
		return itemPeriod;
	}
	public void setItemPeriod(int itemPeriod) {
		this.itemPeriod = itemPeriod;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public String getDelYn() {
		return delYn;
	}
	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}
	public String getUseYn() { return useYn; }
	public void setUseYn(String useYn) { this.useYn = useYn; }
	public String getRegDttm() { return regDttm; }
	public void setRegDttm(String regDttm) { this.regDttm = regDttm; }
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
		return "Item [itemSeq=" + itemSeq + ", itemNameKo=" + itemNameKo + ", itemNameEn=" + itemNameEn + ", itemImg=" + itemImg
				+ ", itemQty=" + itemQty + ", itemInstu=" + itemInstu
				+ ", itemType=" + itemType + ", itemPeriod=" + itemPeriod
				+ ", itemCode=" + itemCode + ", delYn=" + delYn	+ ", useYn=" + useYn
				+ ", regDttm=" + regDttm + ", prcKrw=" + prcKrw + ", prcUsd=" + prcUsd + "]";
	}
}
