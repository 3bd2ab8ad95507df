/*
 * Carries one helper's reply to an order: who answers, how and where they go, when, and for how
 * much. Gson maps the fields by name, and WechatPay reads go_money when it builds a payment.
 */
package com.seldator.st_apartment.model;

import java.io.Serializable;

/**
 * 接单(应答)详情. Field names are the JSON names; go_time is in seconds.
 */
public class ReciveDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Links the reply to the order it answers. It can be set but not read back in this class.
	 */
	private String dd_id;
	private String uid;
	private String username;
	private String img_url;
	private String go_type;
	private String go_address;
	private long go_time;
	/**
	 * WechatPay formats this to two decimals, so 12.5 becomes "12.50".
	 */
	private float go_money;
	private int go_status;

	public void setDd_id(String dd_id) {
		this.dd_id = dd_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getGo_type() {
		return go_type;
	}

	public void setGo_type(String go_type) {
		this.go_type = go_type;
	}

	public String getGo_address() {
		return go_address;
	}

	public void setGo_address(String go_address) {
		this.go_address = go_address;
	}

	public long getGo_time() {
		return go_time;
	}

	public void setGo_time(long go_time) {
		this.go_time = go_time;
	}

	public float getGo_money() {
		return go_money;
	}

	public void setGo_money(float go_money) {
		this.go_money = go_money;
	}

	public void setGo_status(int go_status) {
		this.go_status = go_status;
	}
}
