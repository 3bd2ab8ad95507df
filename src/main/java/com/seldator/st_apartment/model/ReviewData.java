/*
 * Holds one review as read from the server: who wrote it, the text, the rank digits and which side
 * wrote it. Every field can only be read here.
 */
package com.seldator.st_apartment.model;

/**
 * 评价. person 0 is the owner's review, 1 the helper's; rank holds the chosen marks as digits.
 */
public class ReviewData {
	private String uid;
	private String nickname;
	private String img_url;
	private String content;
	private int rank;
	private int person;

	public String getNickname() {
		return nickname;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getContent() {
		return content;
	}

	public int getRank() {
		return rank;
	}

	public int getPerson() {
		return person;
	}
}
