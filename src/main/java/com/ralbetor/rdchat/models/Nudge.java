/*
 * Plain mutable holder for twenty numbered values: the first three are boolean flags and the
 * remaining seventeen are ints. Each value has its own getter and setter, with no validation and
 * no derived state. Nothing links the values to one another, so callers may set them in any order
 * and in any subset. Unset flags read false and unset ints read 0. The class declares no
 * constructor, so only the implicit no-argument one exists, and it does not implement
 * Serializable.
 */
package com.ralbetor.rdchat.models;

public class Nudge {
	
	/**
	 * The boolean fields use is-prefixed getters, while the int fields below use get-prefixed
	 * ones; JavaBeans-style property mapping still derives the names nudge1 to nudge3 from
	 * isNudge1 to isNudge3.
	 */
	private boolean nudge1;
	private boolean nudge2;
	private boolean nudge3;
	
	/**
	 * The int setters accept any value, including negatives and zero, because no range is enforced
	 * anywhere in the class.
	 */
	private int nudge4;
	private int nudge5;
	private int nudge6;
	private int nudge7;
	private int nudge8;
	private int nudge9;
	private int nudge10;
	private int nudge11;
	private int nudge12;
	private int nudge13;
	private int nudge14;
	private int nudge15;
	private int nudge16;
	private int nudge17;
	private int nudge18;
	private int nudge19;
	private int nudge20;
	
	
	public boolean isNudge1() {
		return nudge1;
	}
	
	public void setNudge1(boolean nudge1) {
		this.nudge1 = nudge1;
	}
	
	public boolean isNudge2() {
		return nudge2;
	}
	
	public void setNudge2(boolean nudge2) {
		this.nudge2 = nudge2;
	}
	
	public boolean isNudge3() {
		return nudge3;
	}
	
	public void setNudge3(boolean nudge3) {
		this.nudge3 = nudge3;
	}
	
	public int getNudge4() {
		return nudge4;
	}
	
	public void setNudge4(int nudge4) {
		this.nudge4 = nudge4;
	}
	
	public int getNudge5() {
		return nudge5;
	}
	
	public void setNudge5(int nudge5) {
		this.nudge5 = nudge5;
	}
	
	public int getNudge6() {
		return nudge6;
	}
	
	public void setNudge6(int nudge6) {
		this.nudge6 = nudge6;
	}
	
	public int getNudge7() {
		return nudge7;
	}
	
	public void setNudge7(int nudge7) {
		this.nudge7 = nudge7;
	}
	
	public int getNudge8() {
		return nudge8;
	}
	
	public void setNudge8(int nudge8) {
		this.nudge8 = nudge8;
	}
	
	public int getNudge9() {
		return nudge9;
	}
	
	public void setNudge9(int nudge9) {
		this.nudge9 = nudge9;
	}
	
	public int getNudge10() {
		return nudge10;
	}
	
	public void setNudge10(int nudge10) {
		this.nudge10 = nudge10;
	}
	
	public int getNudge11() {
		return nudge11;
	}
	
	public void setNudge11(int nudge11) {
		this.nudge11 = nudge11;
	}
	
	public int getNudge12() {
		return nudge12;
	}
	
	public void setNudge12(int nudge12) {
		this.nudge12 = nudge12;
	}
	
	public int getNudge13() {
		return nudge13;
	}
	
	public void setNudge13(int nudge13) {
		this.nudge13 = nudge13;
	}
	
	public int getNudge14() {
		return nudge14;
	}
	
	public void setNudge14(int nudge14) {
		this.nudge14 = nudge14;
	}
	
	public int getNudge15() {
		return nudge15;
	}
	
	public void setNudge15(int nudge15) {
		this.nudge15 = nudge15;
	}
	
	public int getNudge16() {
		return nudge16;
	}
	
	public void setNudge16(int nudge16) {
		this.nudge16 = nudge16;
	}
	
	public int getNudge17() {
		return nudge17;
	}
	
	public void setNudge17(int nudge17) {
		this.nudge17 = nudge17;
	}
	
	public int getNudge18() {
		return nudge18;
	}
	
	public void setNudge18(int nudge18) {
		this.nudge18 = nudge18;
	}
	
	public int getNudge19() {
		return nudge19;
	}
	
	public void setNudge19(int nudge19) {
		this.nudge19 = nudge19;
	}
	
	public int getNudge20() {
		return nudge20;
	}
	
	public void setNudge20(int nudge20) {
		this.nudge20 = nudge20;
	}

	/**
	 * Builds a single line listing all twenty values in field order, with booleans printed as true
	 * or false and ints in decimal; a fresh instance prints nudge1=false through nudge3=false,
	 * then nudge4=0 through nudge20=0.
	 */
	@Override
	public String toString() {
		return "Nudge [nudge1=" + nudge1 + ", nudge2=" + nudge2 + ", nudge3="
				+ nudge3 + ", nudge4=" + nudge4 + ", nudge5=" + nudge5
				+ ", nudge6=" + nudge6 + ", nudge7=" + nudge7 + ", nudge8="
				+ nudge8 + ", nudge9=" + nudge9 + ", nudge10=" + nudge10
				+ ", nudge11=" + nudge11 + ", nudge12=" + nudge12
				+ ", nudge13=" + nudge13 + ", nudge14=" + nudge14
				+ ", nudge15=" + nudge15 + ", nudge16=" + nudge16
				+ ", nudge17=" + nudge17 + ", nudge18=" + nudge18
				+ ", nudge19=" + nudge19 + ", nudge20=" + nudge20 + "]";
	}
}
