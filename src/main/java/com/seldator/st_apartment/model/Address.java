/*
 * Holds one saved address string. toString returns it so a list adapter can show the item
 * directly, and it returns null until the address is set.
 */
package com.seldator.st_apartment.model;

/**
 * 常用地址
 */
public class Address {
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** The address, as the address rows show it. */
	@Override
	public String toString() {
		return address;
	}
}
