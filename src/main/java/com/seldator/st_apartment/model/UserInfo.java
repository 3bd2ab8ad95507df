/*
 * Holds the current user as the server sends it. Gson reads and writes it whole, both for server
 * replies and for the copy saved in preferences. A null uid means nobody is logged in.
 */
package com.seldator.st_apartment.model;

/**
 * 用户信息. Field names are the JSON names of the server's user record.
 */
public class UserInfo {
	private String uid;
	private String username;
	private String sex;
	private String sign;
	private String img_url;
	private String mobphone;
	/**
	 * zhen, shan and mei are scores, and the back end test checks that each starts at "0" for a
	 * new user.
	 */
	private String zhen;
	private String shan;
	private String mei;
	/**
	 * rmb and money start at 0 for a new user. There are no setters, so only parsing fills them.
	 */
	private int rmb;
	private int money;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getMobphone() {
		return mobphone;
	}

	public void setMobphone(String mobphone) {
		this.mobphone = mobphone;
	}

	public String getZhen() {
		return zhen;
	}

	public String getShan() {
		return shan;
	}

	public String getMei() {
		return mei;
	}

	public int getRmb() {
		return rmb;
	}

	public int getMoney() {
		return money;
	}

	@Override
	public String toString() {
		// Includes only the uid, name and phone, leaving the other fields out of any printed text.
		return "UserInfo [uid=" + uid + ", username=" + username + ", mobphone=" + mobphone + "]";
	}
}
