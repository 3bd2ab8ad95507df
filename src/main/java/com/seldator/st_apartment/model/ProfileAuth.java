/*
 * Holds the identity check a user submits: real name, ID card number and two card pictures. It is
 * Serializable so it can be passed whole. The uid can be set but not read back here.
 */
package com.seldator.st_apartment.model;

import java.io.Serializable;

/**
 * 身份认证信息
 */
public class ProfileAuth implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String truename;
	private String idcard;
	/**
	 * The two card pictures are kept only as strings, and nothing here checks their form.
	 */
	private String cardno_img1;
	private String cardno_img2;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getCardno_img1() {
		return cardno_img1;
	}

	public void setCardno_img1(String cardno_img1) {
		this.cardno_img1 = cardno_img1;
	}

	public String getCardno_img2() {
		return cardno_img2;
	}

	public void setCardno_img2(String cardno_img2) {
		this.cardno_img2 = cardno_img2;
	}
}
