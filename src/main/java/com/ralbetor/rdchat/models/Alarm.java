/*
 * Serializable per-member notification settings record: one int mbrSeq and fifteen String
 * switches, covering alarm, vibration and sound plus separate toggles named after posts, comments,
 * nudges, likes, push, megaphone and votes. Every switch is a String rather than a boolean, so the
 * class keeps whatever text the caller supplies and interprets none of it. Accessors are plain
 * pass-throughs with no validation or defaults, so any switch never set stays null and mbrSeq
 * stays 0. toString lists all sixteen fields.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

public class Alarm implements Serializable{
	/**
	 * A fixed serialVersionUID lets serialized instances be read back after the class is rebuilt,
	 * as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 74975468831481528L;

	/**
	 * Identifies whose settings these are; it reads 0 until setMbrSeq is called.
	 */
	private int mbrSeq;
	private String alarm;
	private String vibration;
	private String sound;
	private String alarmPost;
	private String alarmComment;
	private String alarmNudge;
	private String alarmLike;
	private String alarmPush;
	private String alarmMegaphone;
	private String alarmCommentComment; ///< 내 댓글에대한 덧글 알림
	private String alarmLikeLike;  ///< 내 좋아요에 대한 좋아요 알림
	private String alarmCommentLike;  ///< 내 댓글에대해 누가 좋아요를 누르면 알림
	private String alarmLikeComment; ///< 내가 좋아요한 게시물에 누가 댓글을 달면 알림
	private String alarmVotes; ///< 내 투표 현황 알림
	private String alarmVoteVote; ///< 내가 참여한 투표 현황 알림

	/**
	 * Accessor order does not follow field order; each getter and setter only touches its own
	 * field.
	 */
	public String getAlarmCommentComment() {
		return alarmCommentComment;
	}

	public void setAlarmCommentComment(String alarmCommentComment) {
		this.alarmCommentComment = alarmCommentComment;
	}

	public String getAlarmLikeLike() {
		return alarmLikeLike;
	}

	public void setAlarmLikeLike(String alarmLikeLike) {
		this.alarmLikeLike = alarmLikeLike;
	}

	public String getAlarmCommentLike() {
		return alarmCommentLike;
	}

	public void setAlarmCommentLike(String alarmCommentLike) {
		this.alarmCommentLike = alarmCommentLike;
	}

	public String getAlarmLikeComment() {
		return alarmLikeComment;
	}

	public void setAlarmLikeComment(String alarmLikeComment) {
		this.alarmLikeComment = alarmLikeComment;
	}

	public int getMbrSeq() {
		return mbrSeq;
	}

	public void setMbrSeq(int mbrSeq) {
		this.mbrSeq = mbrSeq;
	}

	public String getAlarm() {
		return alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getVibration() {
		return vibration;
	}

	public void setVibration(String vibration) {
		this.vibration = vibration;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getAlarmPost() {
		return alarmPost;
	}

	public void setAlarmPost(String alarmPost) {
		this.alarmPost = alarmPost;
	}

	public String getAlarmComment() {
		return alarmComment;
	}

	public void setAlarmComment(String alarmComment) {
		this.alarmComment = alarmComment;
	}

	public String getAlarmNudge() {
		return alarmNudge;
	}

	public void setAlarmNudge(String alarmNudge) {
		this.alarmNudge = alarmNudge;
	}

	public String getAlarmLike() {
		return alarmLike;
	}

	public void setAlarmLike(String alarmLike) {
		this.alarmLike = alarmLike;
	}

	public String getAlarmPush() {
		return alarmPush;
	}

	public void setAlarmPush(String alarmPush) {
		this.alarmPush = alarmPush;
	}

	public String getAlarmMegaphone() {
		return alarmMegaphone;
	}

	public void setAlarmMegaphone(String alarmMegaphone) {
		this.alarmMegaphone = alarmMegaphone;
	}

	public String getAlarmVotes() {
		return alarmVotes;
	}

	public void setAlarmVotes(String alarmVotes) {
		this.alarmVotes = alarmVotes;
	}

	public String getAlarmVoteVote() {
		return alarmVoteVote;
	}

	public void setAlarmVoteVote(String alarmVoteVote) {
		this.alarmVoteVote = alarmVoteVote;
	}

	/**
	 * String values are wrapped in single quotes, so a null switch prints as alarm='null' while an
	 * empty one prints as alarm='', which keeps the two cases apart in logs.
	 */
	@Override
	public String
	toString() {
		return "Alarm{" + "mbrSeq=" + mbrSeq + ", alarm='" + alarm + '\'' + ", vibration='" + vibration + '\'' + ", sound='" + sound + '\'' + ", alarmPost='" + alarmPost + '\'' + ", alarmComment='" + alarmComment + '\'' + ", alarmNudge='" + alarmNudge + '\'' + ", alarmLike='" + alarmLike + '\'' + ", alarmPush='" + alarmPush + '\'' + ", alarmMegaphone='" + alarmMegaphone + '\'' + ", alarmCommentComment='" + alarmCommentComment + '\'' + ", alarmLikeLike='" + alarmLikeLike + '\'' + ", alarmCommentLike='" + alarmCommentLike + '\'' + ", alarmLikeComment='" + alarmLikeComment + '\'' + ", alarmVotes='" + alarmVotes + '\'' + ", alarmVoteVote='" + alarmVoteVote + '\'' + '}';
	}
}
