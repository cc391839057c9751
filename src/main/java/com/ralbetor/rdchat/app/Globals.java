/*
 * Holds process-wide session state in one lazily created instance: the current and other Member, a
 * Nudge, a Bbs, and strings for inRoom, fcmRegID and a destination activity. Fields start as empty
 * objects or strings rather than null. reset replaces the four model objects but leaves the three
 * strings unchanged.
 */
package com.ralbetor.rdchat.app;

import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.Nudge;

public class Globals {

	private static Globals mInstance;

	private Member member;
	private Member otherMember;
	private Nudge nudge;
	private Bbs bbs;

	private String inRoom;
	private String fcmRegID;
	private String destinationActivity;
	
	/**
	 * Protected rather than private, so subclasses and same-package code can still build a
	 * separate Globals.
	 */
	protected Globals() {
		member = new Member();
		otherMember = new Member();
		nudge = new Nudge();
		bbs = new Bbs();

		// inRoom is a string flag that starts as "false" rather than a boolean.
		inRoom = "false";
		fcmRegID = "";
		destinationActivity = "";		
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized Globals getInstance() {
		if (null == mInstance) {
			mInstance = new Globals();
		}
		return mInstance;
	}
	
	public String getDestinationActivity() {
		return destinationActivity;
	}
	public void setDestinationActivity(String value) {
		destinationActivity = value;
	}
	
	public String getFcmRegID() {
		return fcmRegID;
	}
	public void setFcmRegID(String value) {
		fcmRegID = value;
	}

	public String getInRoom() {
		return inRoom;
	}
	public void setInRoom(String value) {
		inRoom = value;
	}

	public Member getMember() {
		return member;
	}
	public void setMember(Member value) {
		member = value;
	}

	public Bbs getBbs() {
		return bbs;
	}
	public void setBbs(Bbs value) {
		bbs = value;
	}

	public Member getOtherMember() {
		return otherMember;
	}
	public void setOtherMember(Member value) {
		otherMember = value;
	}

	public Nudge getNudge() {
		return nudge;
	}
	public void setNudge(Nudge value) {
		nudge = value;
	}
	

	/**
	 * Objects fetched before reset keep their old data, since only this holder's references are
	 * replaced.
	 */
	public void reset() {
		member = new Member();
		otherMember = new Member();
		bbs = new Bbs();
		nudge = new Nudge();
	}
}
