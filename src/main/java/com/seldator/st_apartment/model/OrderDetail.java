/*
 * Carries one order between server JSON, the local cache table and other screens, where it is
 * Serializable so it can be passed whole. Gson fills the fields by their names, so renaming a
 * field stops it from being read or sent.
 */
package com.seldator.st_apartment.model;

import java.io.Serializable;

/**
 * 订单(需求)详情. Field names are the JSON names; order_timestamp is in seconds.
 */
public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * dd_id is the id the order endpoints take. The cache DAO keys rows by order_id instead.
	 */
	private String dd_id;
	private String order_id;
	private String uid;
	private String order_title;
	private String order_address;
	private String order_destination;
	private String order_voice;
	private String mobphone;
	private String img_url;
	/**
	 * In seconds since the epoch: multiply by 1000 before building a Date, as the tests do.
	 */
	private long order_timestamp;
	/**
	 * States 1 to 6, read by Constant.getStateString: open, accepted, awaiting payment, review,
	 * done and invalid.
	 */
	private int order_state;
	/**
	 * Two review flags as decimal digits: the ones digit is the owner's review and the tens digit
	 * the helper's. They are read only in state 4.
	 */
	private int order_substate;
	/**
	 * Types 1 to 4 choose the label and icon in Constant.
	 */
	private int order_type;
	/**
	 * Picture URLs in the order the detail pager shows them. The tests post an empty array for an
	 * order without pictures.
	 */
	private String[] order_image;

	public String getDd_id() {
		return dd_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOrder_title() {
		return order_title;
	}

	public void setOrder_title(String order_title) {
		this.order_title = order_title;
	}

	public String getOrder_address() {
		return order_address;
	}

	public void setOrder_address(String order_address) {
		this.order_address = order_address;
	}

	public String getOrder_destination() {
		return order_destination;
	}

	public void setOrder_destination(String order_destination) {
		this.order_destination = order_destination;
	}

	public String getOrder_voice() {
		return order_voice;
	}

	public String getMobphone() {
		return mobphone;
	}

	public String getImg_url() {
		return img_url;
	}

	public long getOrder_timestamp() {
		return order_timestamp;
	}

	public void setOrder_timestamp(long order_timestamp) {
		this.order_timestamp = order_timestamp;
	}

	public int getOrder_state() {
		return order_state;
	}

	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}

	public int getOrder_substate() {
		return order_substate;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public String[] getOrder_image() {
		return order_image;
	}

	public void setOrder_image(String[] order_image) {
		this.order_image = order_image;
	}
}
