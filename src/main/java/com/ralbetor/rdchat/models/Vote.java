/*
 * Serializable holder that pairs a bbsSeq with an image name string, a count and a rank, all ints
 * except the name, with plain accessors.
 */
package com.ralbetor.rdchat.models;

import java.io.Serializable;

/**
 * 인기투표 데이터 객체
 */

public class Vote implements Serializable {

	private int bbsSeq;
	private String voteImgNm;
	private int voteCnt;
	private int voteRank;

	public int getBbsSeq() {
		return bbsSeq;
	}

	public void setBbsSeq(int bbsSeq) {
		this.bbsSeq = bbsSeq;
	}

	public String getVoteImgNm() {
		return voteImgNm;
	}

	public void setVoteImgNm(String voteImgNm) {
		this.voteImgNm = voteImgNm;
	}

	public int getVoteCnt() {
		return voteCnt;
	}

	public void setVoteCnt(int voteCnt) {
		this.voteCnt = voteCnt;
	}

	public int getVoteRank() {
		return voteRank;
	}

	public void setVoteRank(int voteRank) {
		this.voteRank = voteRank;
	}

	/**
	 * Quotes only voteImgNm; a fresh instance prints bbsSeq=0, voteImgNm='null', voteCnt=0,
	 * voteRank=0.
	 */
	@Override
	public String toString() {
		return "Vote{" +
				"bbsSeq=" + bbsSeq +
				", voteImgNm='" + voteImgNm + '\'' +
				", voteCnt=" + voteCnt +
				", voteRank=" + voteRank +
				'}';
	}
}
